// Stand-in for WebRTC's RendererCommon (org.webrtc media engine): only the renderer-events type.
package org.webrtc;

public class RendererCommon {

    public interface RendererEvents {
        void onFirstFrameRendered();

        void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
    }
}
