// Stand-in for WebRTC's DataChannel (org.webrtc media engine): the types the peer callbacks name;
// the stand-in engine opens no data channels.
package org.webrtc;

import java.nio.ByteBuffer;

public class DataChannel {

    public enum State {
        CONNECTING, OPEN, CLOSING, CLOSED
    }

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    private final String label;
    private State state = State.CONNECTING;

    DataChannel(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }

    public State state() {
        return state;
    }

    public void close() {
        state = State.CLOSED;
    }
}
