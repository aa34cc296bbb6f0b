// Stand-in for WebRTC's AudioSource (org.webrtc media engine): a microphone source that records nothing.
package org.webrtc;

public class AudioSource {
    AudioSource() {
    }

    public void dispose() {
    }
}
