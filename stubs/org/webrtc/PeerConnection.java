// Stand-in for WebRTC's PeerConnection (org.webrtc media engine, whose native library can't load
// here). It writes a real-looking SDP offer (audio opus, video H264/VP8, bundled, direction from the
// local streams and the OfferToReceive* constraints), takes an answer that fits the offer, gathers
// one or two host candidates once the offer is set, and reports ICE CONNECTED when the answer and a
// remote candidate are in. A remote stream is announced for every section the answer sends on.
// No media flows.
package org.webrtc;

import java.net.InetAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class PeerConnection {

    public enum IceConnectionState {
        NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED
    }

    public enum SignalingState {
        STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED
    }

    public static class IceServer {
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onIceCandidate(IceCandidate candidate);

        void onIceConnectionChange(IceConnectionState newState);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    private final PeerConnectionFactory factory;
    private final Observer observer;
    private final List<MediaStream> localStreams = new ArrayList<>();
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private SignalingState signalingState = SignalingState.STABLE;
    private IceConnectionState iceState = IceConnectionState.NEW;

    PeerConnection(PeerConnectionFactory factory, RTCConfiguration config, Observer observer) {
        this.factory = factory;
        this.observer = observer;
    }

    public boolean addStream(MediaStream stream) {
        synchronized (this) {
            return !localStreams.contains(stream) && localStreams.add(stream);
        }
    }

    public void removeStream(MediaStream stream) {
        synchronized (this) {
            localStreams.remove(stream);
        }
    }

    public void createOffer(final SdpObserver sdpObserver, final MediaConstraints constraints) {
        post(() -> {
            if (signalingState == SignalingState.CLOSED) {
                sdpObserver.onCreateFailure("CreateOffer called when PeerConnection is closed.");
                return;
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, writeOffer(constraints)));
        });
    }

    /**
     * Only an offer set in STABLE is accepted here. WebRTC also takes a local answer after a
     * remote offer, so the answering role always fails in this stub.
     */
    public void setLocalDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        post(() -> {
            if (sdp == null || sdp.type != SessionDescription.Type.OFFER || signalingState != SignalingState.STABLE) {
                sdpObserver.onSetFailure("Failed to set local " + (sdp == null ? "null" : sdp.type.canonicalForm())
                        + " sdp: Called in wrong state: " + signalingState);
                return;
            }
            localDescription = sdp;
            signalingState = SignalingState.HAVE_LOCAL_OFFER;
            sdpObserver.onSetSuccess();
            gatherCandidates();
        });
    }

    /**
     * Only an answer to a local offer is accepted here. WebRTC also takes a remote offer in
     * STABLE, which this stub rejects.
     */
    public void setRemoteDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        post(() -> {
            if (sdp == null || sdp.type != SessionDescription.Type.ANSWER || signalingState != SignalingState.HAVE_LOCAL_OFFER) {
                sdpObserver.onSetFailure("Failed to set remote " + (sdp == null ? "null" : sdp.type.canonicalForm())
                        + " sdp: Called in wrong state: " + signalingState);
                return;
            }
            String error = checkAnswer(sdp.description);
            if (error != null) {
                sdpObserver.onSetFailure("Failed to set remote answer sdp: " + error);
                return;
            }
            remoteDescription = sdp;
            signalingState = SignalingState.STABLE;
            sdpObserver.onSetSuccess();
            announceRemoteStream(sdp.description);
            checkConnectivity();
        });
    }

    /**
     * Candidates are queued and accepted even before any remote description. WebRTC rejects
     * candidates added without a remote description, so the order the app uses here may fail on
     * the real engine.
     */
    public boolean addIceCandidate(final IceCandidate candidate) {
        if (candidate == null || candidate.sdp == null || !candidate.sdp.startsWith("candidate:")) {
            return false;
        }
        post(() -> {
            remoteCandidates.add(candidate);
            checkConnectivity();
        });
        return true;
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public IceConnectionState iceConnectionState() {
        return iceState;
    }

    public SignalingState signalingState() {
        return signalingState;
    }

    /**
     * The state change is posted to the signalling thread, so signalingState() read right after
     * close() can still show the old state. WebRTC's close is synchronous.
     */
    public void close() {
        post(() -> {
            if (signalingState == SignalingState.CLOSED) {
                return;
            }
            signalingState = SignalingState.CLOSED;
            setIceState(IceConnectionState.CLOSED);
        });
    }

    /**
     * Only closes here. WebRTC's dispose also removes and disposes the local streams and frees the
     * native connection, so tracks added through addStream stay undisposed in this stub.
     */
    public void dispose() {
        close();
    }

    // ---------------------------------------------------------------------------------------------

    private void post(Runnable task) {
        try {
            factory.signalingThread.execute(task);
        } catch (java.util.concurrent.RejectedExecutionException ignored) {
            // the factory is disposed: the engine is gone, nothing more happens
        }
    }

    private void setIceState(IceConnectionState state) {
        if (iceState != state) {
            iceState = state;
            observer.onIceConnectionChange(state);
        }
    }

    private static String hostAddress() {
        return InetAddress.getLoopbackAddress().getHostAddress();
    }

    private static String token(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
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

    private static boolean wants(MediaConstraints constraints, String key) {
        if (constraints != null) {
            for (MediaConstraints.KeyValuePair pair : constraints.mandatory) {
                if (key.equals(pair.getKey())) {
                    return "true".equalsIgnoreCase(pair.getValue());
                }
            }
            for (MediaConstraints.KeyValuePair pair : constraints.optional) {
                if (key.equals(pair.getKey())) {
                    return "true".equalsIgnoreCase(pair.getValue());
                }
            }
        }
        return false;
    }

    private static String direction(boolean send, boolean receive) {
        return send ? (receive ? "sendrecv" : "sendonly") : (receive ? "recvonly" : "inactive");
    }

    private String writeOffer(MediaConstraints constraints) {
        MediaStream sending = null;
        AudioTrack audio = null;
        VideoTrack video = null;
        synchronized (this) {
            for (MediaStream stream : localStreams) {
                if (audio == null && !stream.audioTracks.isEmpty()) {
                    audio = stream.audioTracks.get(0);
                    sending = stream;
                }
                if (video == null && !stream.videoTracks.isEmpty()) {
                    video = stream.videoTracks.get(0);
                    sending = stream;
                }
            }
        }
        String ufrag = token(4);
        String pwd = token(24);
        String fingerprint = fingerprint();
        String ip = hostAddress();
        StringBuilder sdp = new StringBuilder();
        sdp.append("v=0\r\n");
        sdp.append("o=- ").append(Math.abs(RANDOM.nextLong())).append(" 2 IN IP4 ").append(ip).append("\r\n");
        sdp.append("s=-\r\n");
        sdp.append("t=0 0\r\n");
        sdp.append("a=group:BUNDLE 0 1\r\n");
        sdp.append("a=msid-semantic: WMS").append(sending != null ? " " + sending.getId() : "").append("\r\n");
        appendSection(sdp, "audio", "0", "111", new String[]{"a=rtpmap:111 opus/48000/2", "a=fmtp:111 minptime=10;useinbandfec=1"},
                direction(audio != null, wants(constraints, "OfferToReceiveAudio")),
                audio != null ? sending.getId() + " " + audio.id() : null, ufrag, pwd, fingerprint);
        appendSection(sdp, "video", "1", "102 96", new String[]{"a=rtpmap:102 H264/90000",
                        "a=fmtp:102 level-asymmetry-allowed=1;packetization-mode=1;profile-level-id=42e01f", "a=rtpmap:96 VP8/90000"},
                direction(video != null, wants(constraints, "OfferToReceiveVideo")),
                video != null ? sending.getId() + " " + video.id() : null, ufrag, pwd, fingerprint);
        return sdp.toString();
    }

    private static void appendSection(StringBuilder sdp, String kind, String mid, String payloads, String[] codecLines,
                                      String direction, String msid, String ufrag, String pwd, String fingerprint) {
        sdp.append("m=").append(kind).append(" 9 UDP/TLS/RTP/SAVPF ").append(payloads).append("\r\n");
        sdp.append("c=IN IP4 0.0.0.0\r\n");
        sdp.append("a=rtcp:9 IN IP4 0.0.0.0\r\n");
        sdp.append("a=ice-ufrag:").append(ufrag).append("\r\n");
        sdp.append("a=ice-pwd:").append(pwd).append("\r\n");
        sdp.append("a=fingerprint:sha-256 ").append(fingerprint).append("\r\n");
        sdp.append("a=setup:actpass\r\n");
        sdp.append("a=mid:").append(mid).append("\r\n");
        sdp.append("a=").append(direction).append("\r\n");
        if (msid != null) {
            sdp.append("a=msid:").append(msid).append("\r\n");
        }
        sdp.append("a=rtcp-mux\r\n");
        for (String line : codecLines) {
            sdp.append(line).append("\r\n");
        }
    }

    /** The sections of an SDP text: each is {kind, mid, direction, msid stream id}. */
    private static List<String[]> sections(String sdp) {
        List<String[]> sections = new ArrayList<>();
        String[] current = null;
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("m=")) {
                current = new String[]{line.substring(2).split(" ")[0], null, "sendrecv", null};
                sections.add(current);
            } else if (current != null) {
                if (line.startsWith("a=mid:")) {
                    current[1] = line.substring(6).trim();
                } else if (line.equals("a=sendrecv") || line.equals("a=sendonly") || line.equals("a=recvonly") || line.equals("a=inactive")) {
                    current[2] = line.substring(2);
                } else if (line.startsWith("a=msid:")) {
                    current[3] = line.substring(7).trim().split(" ")[0];
                }
            }
        }
        return sections;
    }

    private String checkAnswer(String answer) {
        if (answer == null || !answer.startsWith("v=0")) {
            return "SessionDescription is NULL or does not start with v=0.";
        }
        List<String[]> offered = sections(localDescription.description);
        List<String[]> answered = sections(answer);
        if (offered.size() != answered.size()) {
            return "The order of m-lines in answer doesn't match order in offer. Rejecting answer.";
        }
        for (int i = 0; i < offered.size(); i++) {
            String[] o = offered.get(i);
            String[] a = answered.get(i);
            if (!o[0].equals(a[0]) || (o[1] != null && !o[1].equals(a[1]))) {
                return "The order of m-lines in answer doesn't match order in offer. Rejecting answer.";
            }
            boolean offerSends = o[2].startsWith("send");
            boolean offerReceives = o[2].equals("sendrecv") || o[2].equals("recvonly");
            boolean answerSends = a[2].startsWith("send");
            boolean answerReceives = a[2].equals("sendrecv") || a[2].equals("recvonly");
            if ((answerSends && !offerReceives) || (answerReceives && !offerSends)) {
                return "Answer direction " + a[2] + " does not fit offer direction " + o[2] + " for mid " + o[1] + ".";
            }
        }
        if (!answer.contains("a=ice-ufrag:") || !answer.contains("a=fingerprint:")) {
            return "Session error code: ERROR_CONTENT. Session error description: Failed to set remote answer sdp: no ICE credentials or fingerprint.";
        }
        return null;
    }

    private void announceRemoteStream(String answer) {
        MediaStream stream = null;
        for (String[] section : sections(answer)) {
            if (!section[2].startsWith("send")) {
                continue;
            }
            if (stream == null) {
                stream = new MediaStream(section[3] != null ? section[3] : "default");
            }
            if (MediaStreamTrack.AUDIO_TRACK_KIND.equals(section[0])) {
                stream.addTrack(new AudioTrack(stream.getId() + "a0"));
            } else if (MediaStreamTrack.VIDEO_TRACK_KIND.equals(section[0])) {
                stream.addTrack(new VideoTrack(stream.getId() + "v0"));
            }
        }
        if (stream != null) {
            observer.onAddStream(stream);
        }
    }

    private void gatherCandidates() {
        List<String[]> sections = sections(localDescription.description);
        if (sections.isEmpty()) {
            return;
        }
        String mid = sections.get(0)[1];
        int port = 49152 + RANDOM.nextInt(16000);
        String ip = hostAddress();
        // bundled: the candidates of the first section serve every section
        observer.onIceCandidate(new IceCandidate(mid, 0,
                "candidate:" + (1 + RANDOM.nextInt(999999999)) + " 1 udp 2122260223 " + ip + " " + port + " typ host generation 0"));
        observer.onIceCandidate(new IceCandidate(mid, 0,
                "candidate:" + (1 + RANDOM.nextInt(999999999)) + " 1 tcp 1518280447 " + ip + " 9 typ host tcptype active generation 0"));
    }

    /**
     * ICE here only goes NEW, CHECKING, CONNECTED (or CLOSED on close). It never reaches
     * COMPLETED, FAILED or DISCONNECTED, which the real engine can report.
     */
    private void checkConnectivity() {
        if (signalingState == SignalingState.CLOSED || remoteDescription == null) {
            return;
        }
        if (iceState == IceConnectionState.NEW) {
            setIceState(IceConnectionState.CHECKING);
        }
        if (!remoteCandidates.isEmpty() && iceState == IceConnectionState.CHECKING) {
            setIceState(IceConnectionState.CONNECTED);
        }
    }
}
