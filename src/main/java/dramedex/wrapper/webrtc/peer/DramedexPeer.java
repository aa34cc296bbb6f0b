/*
 * Runs the WebRTC work for a set of connection ids, with every task queued on one worker thread so
 * the connection map, factory and local media fields are only touched in order. start must run
 * before initConnection, which otherwise reports an error. initConnection builds a connection,
 * optionally adds the shared local stream, and creates an offer; the listener gets the offer only
 * after it is set as the local description. processAnswer and addIceCandidate look connections up
 * by id. stopPeer releases local media while leaving connections open, and reset also disposes the
 * connections and factory and then shuts the worker down.
 */
package dramedex.wrapper.webrtc.peer;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.DataChannel;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

/**
 * The WebRTC side of one seat: local camera and microphone media, and one peer connection per
 * connection id (stream id). Offers are made here; answers and remote candidates come from the
 * signalling server. Work runs in order on the peer's own thread; the listener hears the results
 * on the media engine's thread.
 */
public class DramedexPeer {

    /**
     * Callbacks fired from this class are given the ConnectionInfo of the connection they concern,
     * which lets one listener serve many ids.
     */
    public interface PeerListener {
        void onReady();

        void onLocalSdpOfferGenerated(SessionDescription sessionDescription, ConnectionInfo connectionInfo);

        void onLocalSdpAnswerGenerated(SessionDescription sessionDescription, ConnectionInfo connectionInfo);

        void onLocalIceCandidate(IceCandidate iceCandidate, ConnectionInfo connectionInfo);

        void onIceStatusChanged(PeerConnection.IceConnectionState state, ConnectionInfo connectionInfo);

        void onRemoteStreamAdded(MediaStream stream, ConnectionInfo connectionInfo);

        void onRemoteStreamRemoved(MediaStream stream, ConnectionInfo connectionInfo);

        void onPeerConnectionError(String error);

        void onDataChannel(DataChannel dataChannel, ConnectionInfo connectionInfo);

        void onBufferedAmountChange(long previousAmount, ConnectionInfo connectionInfo, DataChannel dataChannel);

        void onStateChanged(ConnectionInfo connectionInfo, DataChannel dataChannel);

        void onMessage(DataChannel.Buffer buffer, ConnectionInfo connectionInfo, DataChannel dataChannel);
    }

    /**
     * Hands a stream's video to a renderer.
     */
    public static class RenderBinder {
        /**
         * Only the stream's first video track is attached; a null renderer, a null stream or a
         * stream with no video tracks does nothing.
         */
        public void attachRemoteStream(SurfaceViewRenderer renderer, MediaStream stream) {
            if (renderer != null && stream != null && !stream.videoTracks.isEmpty()) {
                stream.videoTracks.get(0).addSink(renderer);
            }
        }
    }

    public final PeerConfig config;
    public final Context context;
    public final SurfaceViewRenderer localRenderer;
    public final EglBase.Context eglContext;
    public final PeerListener listener;
    public final RenderBinder renderBinder = new RenderBinder();
    /**
     * True while local media (camera and microphone) runs.
     */
    public volatile boolean started = false;

    /**
     * A single thread runs tasks one at a time in submission order, which is what lets the plain
     * fields below go without locks; being a daemon, it does not keep the process alive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "DramedexPeer");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Plain HashMap: only the worker thread reads or writes it.
     */
    private final Map<String, ConnectionInfo> connections = new HashMap<>();
    private PeerConnectionFactory factory;
    private MediaStream localStream;
    private AudioTrack localAudio;
    private VideoTrack localVideo;
    private AudioSource localAudioSource;
    private VideoSource localVideoSource;

    public DramedexPeer(PeerConfig config, Context context, SurfaceViewRenderer localRenderer,
                        EglBase.Context eglContext, PeerListener listener) {
        this.config = config;
        this.context = context;
        this.localRenderer = localRenderer;
        this.eglContext = eglContext;
        this.listener = listener;
    }

    /**
     * Once reset has shut the executor down, execute throws; the call is logged and dropped
     * instead of reaching the caller.
     */
    private void post(Runnable task) {
        try {
            executor.execute(task);
        } catch (RejectedExecutionException e) {
            Log.w("DramedexPeer", "peer already reset, call dropped");
        }
    }

    /**
     * Makes the media factory; the listener's onReady follows.
     */
    public void start() {
        post(() -> {
            // The factory is made once, so a repeated start only fires onReady again.
            if (factory == null) {
                factory = PeerConnectionFactory.builder().createPeerConnectionFactory();
            }
            listener.onReady();
        });
    }

    /**
     * Opens a connection for connectionId and makes its offer: sending the local media when
     * includeLocalMedia, else only receiving.
     */
    public void initConnection(final String connectionId, final boolean includeLocalMedia) {
        post(() -> {
            if (factory == null) {
                listener.onPeerConnectionError("initConnection before start: " + connectionId);
                return;
            }
            // A repeated id sets its connection up again: the old one is closed first.
            if (connections.containsKey(connectionId)) {
                PeerConnection old = connections.remove(connectionId).peerConnection;
                if (localStream != null) {
                    old.removeStream(localStream);
                }
                old.dispose();
            }
            // The observer is built before its ConnectionInfo exists, so callbacks read holder[0]
            // when they fire rather than capturing a value now.
            final ConnectionInfo[] holder = new ConnectionInfo[1];
            PeerConnection peerConnection = factory.createPeerConnection(
                    new PeerConnection.RTCConfiguration(new ArrayList<>()), new PeerConnection.Observer() {
                        @Override
                        public void onIceCandidate(IceCandidate candidate) {
                            listener.onLocalIceCandidate(candidate, holder[0]);
                        }

                        @Override
                        public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
                            listener.onIceStatusChanged(newState, holder[0]);
                        }

                        @Override
                        public void onAddStream(MediaStream stream) {
                            listener.onRemoteStreamAdded(stream, holder[0]);
                        }

                        @Override
                        public void onRemoveStream(MediaStream stream) {
                            listener.onRemoteStreamRemoved(stream, holder[0]);
                        }

                        @Override
                        public void onDataChannel(DataChannel dataChannel) {
                            listener.onDataChannel(dataChannel, holder[0]);
                        }
                    });
            final ConnectionInfo connection = new ConnectionInfo(connectionId, peerConnection);
            holder[0] = connection;
            connections.put(connectionId, connection);
            // startLocalMedia returns early if media already runs, so every sending connection
            // shares one local stream.
            if (includeLocalMedia) {
                startLocalMedia();
                peerConnection.addStream(localStream);
            }
            MediaConstraints constraints = new MediaConstraints();
            // The receive flags are the inverse of includeLocalMedia: a sending connection (true)
            // offers "false" for audio and video reception, while a receive-only one (false)
            // offers "true".
            constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", String.valueOf(!includeLocalMedia)));
            constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", String.valueOf(!includeLocalMedia)));
            // Offer path: createOffer succeeds, the offer is set as the local description, and
            // only onSetSuccess passes it to the listener; a create failure or a set failure goes
            // to onPeerConnectionError, and the other callbacks do nothing.
            peerConnection.createOffer(new SdpObserver() {
                @Override
                public void onCreateSuccess(final SessionDescription offer) {
                    connection.peerConnection.setLocalDescription(new SdpObserver() {
                        @Override
                        public void onCreateSuccess(SessionDescription sdp) {
                        }

                        @Override
                        public void onSetSuccess() {
                            listener.onLocalSdpOfferGenerated(offer, connection);
                        }

                        @Override
                        public void onCreateFailure(String error) {
                        }

                        @Override
                        public void onSetFailure(String error) {
                            listener.onPeerConnectionError(error);
                        }
                    }, offer);
                }

                @Override
                public void onSetSuccess() {
                }

                @Override
                public void onCreateFailure(String error) {
                    listener.onPeerConnectionError(error);
                }

                @Override
                public void onSetFailure(String error) {
                }
            }, constraints);
        });
    }

    /**
     * Runs only inside worker tasks after the factory null check in initConnection, so factory is
     * non-null here; the stream, both sources and both tracks are created together, which later
     * code relies on when it disposes them.
     */
    private void startLocalMedia() {
        if (localStream != null) {
            return;
        }
        localStream = factory.createLocalMediaStream("ARDAMS");
        localAudioSource = factory.createAudioSource(new MediaConstraints());
        localVideoSource = factory.createVideoSource(false);
        localAudio = factory.createAudioTrack("ARDAMSa0", localAudioSource);
        localVideo = factory.createVideoTrack("ARDAMSv0", localVideoSource);
        localStream.addTrack(localAudio);
        localStream.addTrack(localVideo);
        // The local preview is optional; without a renderer the video track still goes out on
        // connections.
        if (localRenderer != null) {
            localVideo.addSink(localRenderer);
        }
        started = true;
    }

    /**
     * Applies the remote answer to the connection made for connectionId; an unknown id or a null
     * answer is reported as an error, as is a failure to set the description.
     */
    public void processAnswer(final SessionDescription answer, final String connectionId) {
        post(() -> {
            ConnectionInfo connection = connections.get(connectionId);
            if (connection == null || answer == null) {
                listener.onPeerConnectionError("no connection or answer for " + connectionId);
                return;
            }
            connection.peerConnection.setRemoteDescription(new SdpObserver() {
                @Override
                public void onCreateSuccess(SessionDescription sdp) {
                }

                @Override
                public void onSetSuccess() {
                }

                @Override
                public void onCreateFailure(String error) {
                }

                @Override
                public void onSetFailure(String error) {
                    listener.onPeerConnectionError(error);
                }
            }, answer);
        });
    }

    /**
     * Unlike processAnswer, an unknown id or a null candidate is ignored without reporting.
     */
    public void addIceCandidate(final IceCandidate candidate, final String connectionId) {
        post(() -> {
            ConnectionInfo connection = connections.get(connectionId);
            if (connection != null && candidate != null) {
                connection.peerConnection.addIceCandidate(candidate);
            }
        });
    }

    /**
     * Stops the local camera and microphone.
     */
    public void stopPeer() {
        post(() -> {
            // Without local media there is nothing to release, so repeated calls are harmless.
            if (localStream == null) {
                return;
            }
            // Every connection drops the stream before it is disposed; the connections themselves
            // stay open and can still receive.
            for (ConnectionInfo connection : connections.values()) {
                connection.peerConnection.removeStream(localStream);
            }
            if (localRenderer != null) {
                // localVideo is non-null here because it is created together with localStream.
                localVideo.removeSink(localRenderer);
            }
            localStream.dispose();
            localAudioSource.dispose();
            localVideoSource.dispose();
            // Nulling the fields lets a later initConnection with local media build a fresh stream
            // through startLocalMedia.
            localAudioSource = null;
            localVideoSource = null;
            localStream = null;
            localAudio = null;
            localVideo = null;
            started = false;
        });
    }

    /**
     * Closes every connection, stops local media and ends the peer.
     */
    public void reset() {
        // Order matters: the stopPeer task is queued first, then the disposal task, then shutdown,
        // which still runs both queued tasks but rejects anything posted afterwards.
        stopPeer();
        post(() -> {
            for (ConnectionInfo connection : connections.values()) {
                connection.peerConnection.dispose();
            }
            connections.clear();
            // Null check because reset may run without start ever having made a factory.
            if (factory != null) {
                factory.dispose();
                factory = null;
            }
        });
        executor.shutdown();
    }

    public void toggleCamera() {
        // Flips only the config field, on the worker thread: FRONT becomes BACK, and any other
        // value becomes FRONT.
        post(() -> config.cameraFacing = config.cameraFacing == PeerConfig.CameraFacing.FRONT
                ? PeerConfig.CameraFacing.BACK : PeerConfig.CameraFacing.FRONT);
    }

    public void toggleAudio() {
        // Mutes or unmutes the local audio track by flipping its enabled flag; with no local media
        // running it does nothing.
        post(() -> {
            if (localAudio != null) {
                localAudio.setEnabled(!localAudio.enabled());
            }
        });
    }
}
