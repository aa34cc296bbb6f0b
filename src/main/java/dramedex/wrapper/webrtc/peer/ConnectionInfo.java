package dramedex.wrapper.webrtc.peer;

import org.webrtc.PeerConnection;

/**
 * One peer connection of a DramedexPeer, known by its connection id (the stream id it carries).
 */
public class ConnectionInfo {
    public final String connectionId;
    public final PeerConnection peerConnection;

    public ConnectionInfo(String connectionId, PeerConnection peerConnection) {
        this.connectionId = connectionId;
        this.peerConnection = peerConnection;
    }

    @Override
    public String toString() {
        return "ConnectionInfo{" + connectionId + "}";
    }
}
