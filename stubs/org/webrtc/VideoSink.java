// Stand-in for WebRTC's VideoSink (org.webrtc media engine): where a video track would hand frames.
package org.webrtc;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
