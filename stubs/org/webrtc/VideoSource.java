// Stand-in for WebRTC's VideoSource (org.webrtc media engine): a camera source that captures nothing.
package org.webrtc;

public class VideoSource {
    private final boolean isScreencast;

    VideoSource(boolean isScreencast) {
        this.isScreencast = isScreencast;
    }

    public void dispose() {
    }
}
