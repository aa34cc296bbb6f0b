// Stand-in for WebRTC's IceCandidate (org.webrtc media engine): one ICE candidate line of a media
// section, as the engine hands it out and takes it in.
package org.webrtc;

public class IceCandidate {
    public final String sdpMid;
    public final int sdpMLineIndex;
    public final String sdp;

    public IceCandidate(String sdpMid, int sdpMLineIndex, String sdp) {
        this.sdpMid = sdpMid;
        this.sdpMLineIndex = sdpMLineIndex;
        this.sdp = sdp;
    }

    public String getSdp() {
        return sdp;
    }

    public String getSdpMid() {
        return sdpMid;
    }

    @Override
    public String toString() {
        return sdpMid + ":" + sdpMLineIndex + ":" + sdp;
    }
}
