// Stand-in helper of the signalling stand-in server (SignalServer): plays the media server's part
// in SDP. It answers an offer (the shape the org.webrtc stand-in writes: bundled audio and video
// sections) section by section with the inverse direction, and makes the server's ICE candidates.
package stub.signal;

import java.net.InetAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public final class Sdp {
    private static final SecureRandom RANDOM = new SecureRandom();

    private Sdp() {
    }

    /** One m= section of an offer. */
    static final class Section {
        String kind;
        String proto;
        String firstPayload;
        String mid;
        String direction = "sendrecv";
        final List<String> codecLines = new ArrayList<>();
    }

    static List<Section> sections(String sdp) {
        List<Section> sections = new ArrayList<>();
        Section current = null;
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("m=")) {
                String[] parts = line.substring(2).trim().split(" ");
                if (parts.length < 4) {
                    return null;
                }
                current = new Section();
                current.kind = parts[0];
                current.proto = parts[2];
                current.firstPayload = parts[3];
                sections.add(current);
            } else if (current != null) {
                if (line.startsWith("a=mid:")) {
                    current.mid = line.substring(6).trim();
                } else if (line.equals("a=sendrecv") || line.equals("a=sendonly") || line.equals("a=recvonly") || line.equals("a=inactive")) {
                    current.direction = line.substring(2);
                } else if (line.startsWith("a=rtpmap:" + current.firstPayload + " ") || line.startsWith("a=fmtp:" + current.firstPayload + " ")) {
                    current.codecLines.add(line);
                }
            }
        }
        return sections;
    }

    /**
     * The answer to an offer, or null when the offer is no SDP. serverSends: the server sends the
     * stream streamId to the offerer (a viewer's connectroom) rather than receiving it (createroom).
     */
    public static String answer(String offer, boolean serverSends, String streamId) {
        if (offer == null || !offer.startsWith("v=0")) {
            return null;
        }
        List<Section> sections = sections(offer);
        if (sections == null || sections.isEmpty()) {
            return null;
        }
        String ip = InetAddress.getLoopbackAddress().getHostAddress();
        String ufrag = token(4);
        String pwd = token(24);
        String fingerprint = fingerprint();
        StringBuilder bundle = new StringBuilder("a=group:BUNDLE");
        boolean sends = false;
        List<String> directions = new ArrayList<>();
        for (Section section : sections) {
            bundle.append(' ').append(section.mid == null ? "" : section.mid);
            boolean offerSends = section.direction.startsWith("send");
            boolean offerReceives = section.direction.equals("sendrecv") || section.direction.equals("recvonly");
            String direction = serverSends ? (offerReceives ? "sendonly" : "inactive") : (offerSends ? "recvonly" : "inactive");
            sends |= direction.equals("sendonly");
            directions.add(direction);
        }
        StringBuilder sdp = new StringBuilder();
        sdp.append("v=0\r\n");
        sdp.append("o=- ").append(Math.abs(RANDOM.nextLong() % 1000000000000L)).append(" 2 IN IP4 ").append(ip).append("\r\n");
        sdp.append("s=stub-media-server\r\n");
        sdp.append("t=0 0\r\n");
        sdp.append(bundle).append("\r\n");
        sdp.append("a=msid-semantic: WMS").append(sends ? " " + streamId : "").append("\r\n");
        for (int i = 0; i < sections.size(); i++) {
            Section section = sections.get(i);
            sdp.append("m=").append(section.kind).append(" 9 ").append(section.proto).append(' ').append(section.firstPayload).append("\r\n");
            sdp.append("c=IN IP4 ").append(ip).append("\r\n");
            sdp.append("a=rtcp:9 IN IP4 ").append(ip).append("\r\n");
            sdp.append("a=ice-ufrag:").append(ufrag).append("\r\n");
            sdp.append("a=ice-pwd:").append(pwd).append("\r\n");
            sdp.append("a=fingerprint:sha-256 ").append(fingerprint).append("\r\n");
            sdp.append("a=setup:active\r\n");
            if (section.mid != null) {
                sdp.append("a=mid:").append(section.mid).append("\r\n");
            }
            sdp.append("a=").append(directions.get(i)).append("\r\n");
            if (directions.get(i).equals("sendonly")) {
                sdp.append("a=msid:").append(streamId).append(' ').append(streamId).append('-').append(section.kind).append("\r\n");
            }
            sdp.append("a=rtcp-mux\r\n");
            for (String line : section.codecLines) {
                sdp.append(line).append("\r\n");
            }
        }
        return sdp.toString();
    }

    /** The first section's mid of an SDP text ("0" when it names none). */
    public static String firstMid(String sdp) {
        List<Section> sections = sections(sdp);
        return sections == null || sections.isEmpty() || sections.get(0).mid == null ? "0" : sections.get(0).mid;
    }

    /** The server's host candidates for one endpoint: a UDP and a TCP one on the loopback address. */
    public static List<String> candidates() {
        String ip = InetAddress.getLoopbackAddress().getHostAddress();
        int port = 40000 + RANDOM.nextInt(9000);
        List<String> list = new ArrayList<>();
        list.add("candidate:" + (1 + RANDOM.nextInt(99999)) + " 1 UDP 2013266431 " + ip + " " + port + " typ host");
        list.add("candidate:" + (1 + RANDOM.nextInt(99999)) + " 1 TCP 1019216383 " + ip + " 9 typ host tcptype passive");
        return list;
    }

    private static String token(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private static String fingerprint() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(String.format("%02X", RANDOM.nextInt(256)));
        }
        return sb.toString();
    }
}
