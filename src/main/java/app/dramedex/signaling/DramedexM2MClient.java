/*
 * Signaling client that talks to a room server over a WebSocket for presenters, viewers and
 * guests. Most outgoing requests are built as a new JSON object whose "id" names the action and
 * are sent through the inherited sendToWebSocket. A JSONException is either swallowed or printed,
 * so no request method reports failure to its caller. Incoming text reaches onMessage, is parsed,
 * switched on its "id" and turned into calls on every registered DramedexListener, and userJoined
 * and userLeft also update the participants registry. connectWebSocket prepares a TLS factory for
 * secure URLs before the base class connects, and open, close and error events are forwarded to
 * the listeners while holding the listener list's lock.
 */
package app.dramedex.signaling;

import android.util.Log;

import app.dramedex.AbstractDramedexClient;
import app.room.AnswerResponse;
import app.room.Comment;
import app.room.RoomCandidate;
import app.room.Viewer;
import app.room.ViewerRegistry;

import app.rtc.client.config.ClientConfig;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Vector;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.java_websocket.client.DefaultSSLWebSocketClientFactory;
import org.java_websocket.handshake.ServerHandshake;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DramedexM2MClient extends AbstractDramedexClient {

    /**
     * Only read in this class: onMessage passes it as the session id to onPresenterResponse and
     * onPresenterIceCandidate.
     */
    public String sessionId;
    // When set, only certificates from trustStore are trusted
    public boolean useCustomTrust = false;
    /**
     * Starts as an empty, loaded store. Certificates must be added before connectWebSocket() runs for
     * useCustomTrust to accept any server.
     */
    public KeyStore trustStore;
    /**
     * Updated from userJoined and userLeft. A listener hears of a change only when add or remove
     * returns true, and it receives the registry size after that change.
     */
    public ViewerRegistry participants = new ViewerRegistry();
    /**
     * Each callback iterates this list while holding its monitor. The constructor's listener is
     * the first entry.
     */
    public Vector<DramedexListener> listeners = new Vector<>();

    /**
     * If KeyStore.getInstance fails, trustStore stays null. If load fails, the store exists but is
     * not loaded. In both cases the error is only printed and the constructor still returns.
     */
    public DramedexM2MClient(ClientConfig clientConfig, String serverUrl, DramedexListener listener) {
        super(clientConfig, serverUrl);
        listeners.add(listener);

        try {
            trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading from a null stream creates an empty store, and a store must be loaded before
            // certificates can be added to it.
            trustStore.load(null, null);
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the candidate's own JSON unchanged, instead of wrapping fields in a new object as the
     * other requests do.
     */
    public void sendIceCandidate(RoomCandidate candidate) {
        sendToWebSocket(candidate.toJson());
    }

    /**
     * Unlike connectRoom, this request carries no SDP, only the room name and the user's id and
     * name.
     */
    public void joinRoom(String room, String userId, String userName) {
        try {
            JSONObject json = new JSONObject();
            json.put("id", "joinroom");
            json.put("name", room);
            json.put("userID", userId);
            json.put("userName", userName);
            sendToWebSocket(json.toString());
        } catch (JSONException ignored) {
        }
    }

    /**
     * The value passed as sdpAnswer is sent under the "like" key, next to the room name and the
     * user id.
     */
    public void sendLikeToRoom(String room, String sdpAnswer, String userid) {
        try {
            JSONObject json = new JSONObject();
            json.put("id", "sendLikeToRoom");
            json.put("name", room);
            json.put("like", sdpAnswer);
            json.put("userid", userid);
            sendToWebSocket(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getSession() {
        try {
            JSONObject json = new JSONObject();
            json.put("id", "getSession");
            sendToWebSocket(json.toString());
        } catch (JSONException ignored) {
        }
    }

    /**
     * Uses "leftforofflineroom", as opposed to leaveRoom's "leftroom" and leaveRoomAsGuest's
     * "leftroomguest".
     */
    public void leaveOfflineRoom(String room) {
        try {
            JSONObject json = new JSONObject();
            json.put("id", "leftforofflineroom");
            json.put("name", room);
            sendToWebSocket(json.toString());
        } catch (JSONException ignored) {
        }
    }

    public void leaveRoom(String room) {
        try {
            JSONObject json = new JSONObject();
            json.put("id", "leftroom");
            json.put("name", room);
            sendToWebSocket(json.toString());
        } catch (JSONException ignored) {
        }
    }

    /**
     * The role goes out as its enum constant name, so the server receives the exact spelling of
     * the Java constant.
     */
    public void createRoom(String room, String sdpOffer, String userID, String userName, Role role) {
        try {
            JSONObject json = new JSONObject();
            json.put("id", "createroom");
            json.put("name", room);
            json.put("sdpOffer", sdpOffer);
            json.put("userID", userID);
            json.put("userName", userName);
            json.put("role", role.name());
            sendToWebSocket(json.toString());
        } catch (JSONException ignored) {
        }
    }

    public void joinOfflineRoom(String room) {
        try {
            JSONObject json = new JSONObject();
            json.put("id", "joinofflineroom");
            json.put("name", room);
            sendToWebSocket(json.toString());
        } catch (JSONException ignored) {
        }
    }

    public void leaveRoomAsGuest(String room, String streamId) {
        try {
            JSONObject json = new JSONObject();
            json.put("id", "leftroomguest");
            json.put("name", room);
            json.put("streamid", streamId);
            sendToWebSocket(json.toString());
        } catch (JSONException ignored) {
        }
    }

    /**
     * The server sets the stream up again for this client: its own stream through "sessionInfo",
     * another's through "streamID".
     */
    public void reconnectStream(String room, String streamId) {
        try {
            JSONObject json = new JSONObject();
            json.put("id", "reconnectStream");
            json.put("name", room);
            json.put("streamid", streamId);
            sendToWebSocket(json.toString());
        } catch (JSONException ignored) {
        }
    }

    public void getWaitingList(String room) {
        try {
            JSONObject json = new JSONObject();
            json.put("id", "getWaitingList");
            json.put("name", room);
            sendToWebSocket(json.toString());
        } catch (JSONException ignored) {
        }
    }

    public void sendLikeToOfflineRoom(String room, String sdpAnswer, String userid) {
        try {
            JSONObject json = new JSONObject();
            json.put("id", "sendLikeToOfflineRoom");
            json.put("name", room);
            json.put("like", sdpAnswer);
            json.put("userid", userid);
            sendToWebSocket(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The counter is written into the caller's own gift object before that object is nested, so
     * the caller's JSONObject is changed by this call. If that put throws, nothing is sent.
     */
    public void sendGift(String room, String userid, String sender, JSONObject gift, int giftCounter) {
        try {
            JSONObject json = new JSONObject();
            gift.put("counter", giftCounter);
            json.put("id", "sendGiftToUser");
            json.put("name", room);
            json.put("user_id", userid);
            json.put("sender", sender);
            json.put("gift", gift);
            sendToWebSocket(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The room name is taken from the comment's broadcast id, and the whole comment is nested as
     * JSON under "comment". sendMessage does the same for live rooms.
     */
    public void sendOfflineMessage(Comment comment) {
        try {
            JSONObject json = new JSONObject();
            json.put("id", "sendMessageToOfflineRoom");
            json.put("name", comment.getBroadcastId());
            json.put("comment", comment.toJson());
            sendToWebSocket(json.toString());
        } catch (JSONException ignored) {
        }
    }

    /**
     * The sdpAnswer parameter is sent under the "sdpOffer" key, the same key createRoom uses for
     * its offer.
     */
    public void connectRoom(String webinar, String userID, String userName, String presenter, String sdpAnswer) {
        try {
            JSONObject json = new JSONObject();
            json.put("id", "connectroom");
            json.put("name", webinar);
            json.put("userID", userID);
            json.put("userName", userName);
            json.put("presenter", presenter);
            json.put("sdpOffer", sdpAnswer);
            sendToWebSocket(json.toString());
        } catch (JSONException ignored) {
        }
    }

    public void sendMessage(Comment comment) {
        try {
            JSONObject json = new JSONObject();
            json.put("id", "sendMessageToRoom");
            json.put("name", comment.getBroadcastId());
            json.put("comment", comment.toJson());
            sendToWebSocket(json.toString());
        } catch (JSONException ignored) {
        }
    }

    /**
     * The stream id goes under "name" and the userid parameter under "sessionId". The flag becomes
     * a string, so status false sends "status":"0".
     */
    public void sendVideoStatus(String streamId, boolean status, String userid) {
        try {
            JSONObject json = new JSONObject();
            json.put("id", "videoStatus");
            json.put("name", streamId);
            json.put("status", (status)?"1":"0");
            json.put("sessionId", userid);
            sendToWebSocket(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The sessionId parameter is sent under "userID".
     */
    public void inviteToJoin(String roomName, String sessionId) {
        try {
            JSONObject json = new JSONObject();
            json.put("id", "inviteToJoinAction");
            json.put("name", roomName);
            json.put("userID", sessionId);
            sendToWebSocket(json.toString());
        } catch (JSONException ignored) {
        }
    }

    public void sendJoinRequest(String streamId, String userId, String userName) {
        try {
            JSONObject json = new JSONObject();
            json.put("id", "joinRequestByViewer");
            json.put("name", streamId);
            json.put("userID", userId);
            json.put("userName", userName);
            sendToWebSocket(json.toString());
        } catch (JSONException ignored) {
        }
    }

    /**
     * Only InviteDecision.accepted maps to "1". Any other decision is sent as "0".
     */
    public void sendWaitingListAction(String roomName, String streamId, InviteDecision status) {
        try {
            JSONObject json = new JSONObject();
            json.put("id", "waitingListAction");
            json.put("name", roomName);
            json.put("acceptedID", streamId);
            json.put("status", status == InviteDecision.accepted ? "1" : "0");
            sendToWebSocket(json.toString());
        } catch (JSONException ignored) {
        }
    }

    /**
     * A TLS context is built only for https or wss URLs. It is assigned to sslFactory before the
     * base connect runs. A parse or TLS error is only logged, and the base connect still runs with sslFactory left as it was.
     */
    @Override
    public void connectWebSocket() {
        // A client that is already connected returns at once, leaving sslFactory and the socket
        // untouched.
        if (isConnected()) return;
        try {
            String scheme = new URI(serverUri).getScheme();
            if (scheme.equals("https") || scheme.equals("wss")) {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                if (useCustomTrust) {
                    TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    // Initialising from trustStore makes it the only source of trusted
                    // certificates, so an empty store accepts no server certificate.
                    trustManagerFactory.init(trustStore);
                    sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
                } else {
                    // Platform default trust managers
                    sslContext.init(null, null, null);
                }
                // Set before super.connectWebSocket runs, so the base connect sees the new
                // factory.
                sslFactory = new DefaultSSLWebSocketClientFactory(sslContext);
            }
        } catch (URISyntaxException | NoSuchAlgorithmException | KeyStoreException | KeyManagementException e) {
            e.printStackTrace();
        }
        // Runs on every path past the early return, including after a logged parse or TLS error.
        super.connectWebSocket();
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        synchronized (listeners) {
            // Every listener receives true here, and onClose reports false to each listener in the
            // same way.
            for (DramedexListener listener : listeners) listener.onCommunicationChanged(true);
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        synchronized (listeners) {
            for (DramedexListener listener : listeners) listener.onCommunicationChanged(false);
        }
    }

    @Override
    public void onMessage(String message) {
        // Each raw frame is logged at error level before it is parsed.
        Log.e("KurentoM2MClient", "onWsResponse: " + message);
        synchronized (listeners) {
            // Text that is not valid JSON leaves jsonObject null. Reading "id" then throws, the
            // catch below logs it for each listener, and no listener is told.
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(message);
            } catch (Exception ignored) {
            }

            for (DramedexListener listener : listeners) {
                try {
                    RoomCandidate candidate;
                    Comment comment;
                    ArrayList<Viewer> list;
                    String string;
                    // The switch sits inside the loop, so for each listener the message is decoded
                    // again and fresh objects such as AnswerResponse or Viewer are built. The
                    // participants add and remove calls also run once per listener for the same
                    // message.
                    switch (jsonObject.getString("id")) {
                        case "presenterResponse":
                            AnswerResponse response = new AnswerResponse(message);
                            // A response that carries an error goes to onError instead, so
                            // onPresenterResponse only receives answers without an error.
                            if (response.error != null) listener.onError(response.error);
                            else listener.onPresenterResponse(response, sessionId);
                            break;
                        case "viewerResponse":
                            AnswerResponse response1 = new AnswerResponse(message);
                            if (response1.error != null) listener.onError(response1.error);
                            else listener.onViewerResponse(response1, response1.streamId);
                            break;
                        case "userJoined":
                            Viewer viewer = Viewer.fromJson(message);
                            // A null result from fromJson, or an add that returns false, means the
                            // listener is not told.
                            if (viewer != null && participants.add(viewer))
                                listener.onParticipantChanged(true, viewer, participants.size());
                            break;
                        case "userLeft":
                            viewer = Viewer.fromJson(message);
                            if (viewer != null && participants.remove(viewer))
                                listener.onParticipantChanged(false, viewer, participants.size());
                            break;
                        case "commentMessage":
                            try {
                                // A comment that fails to parse is replaced by an empty Comment,
                                // so onChatMessage is still called.
                                comment = Comment.fromJson(new JSONObject(message));
                            } catch (Exception e) {
                                e.printStackTrace();
                                comment = new Comment();
                            }
                            listener.onChatMessage(comment);
                            break;
                        case "iceCandidate":
                            candidate = RoomCandidate.fromJson(message);
                            // A candidate that fromJson cannot build comes back null and is
                            // dropped without a callback.
                            if (candidate != null)
                                listener.onIceCandidate(candidate, candidate.getStreamId());
                            break;
                        case "iceCandidatePresenter":
                            candidate = RoomCandidate.fromJson(message);

                            if (candidate != null)
                                listener.onPresenterIceCandidate(candidate, sessionId);
                            break;
                        case "likeMessage":
                            // A missing userid throws JSONException. The outer catch prints it and
                            // moves on to the next listener.
                            listener.onLikeMessage(new JSONObject(message).getString("userid"));
                            break;
                        case "disconnected":
                            // The whole raw message is passed, not a single field.
                            listener.onDisconnected(message);
                            break;
                        case "sessionInfo":
                            listener.onSessionInfo(jsonObject.getString("value"));
                            break;
                        case "inviteToJoin":
                            listener.onInviteToJoin();
                            break;
                        case "stopCommunication":
                            // Missing fields default to empty strings, and Role.parse receives ""
                            // when no role is present. connectionError reads its fields the same
                            // way.
                            listener.onCommunicationStopped(false, jsonObject.has("streamid") ? jsonObject.getString("streamid") : "", Role.parse(jsonObject.has("role") ? jsonObject.getString("role") : ""));
                            break;
                        case "nopresenter":
                            listener.onNoPresenter();
                            break;
                        case "connectionError":
                            listener.onConnectionError(jsonObject.has("streamid") ? jsonObject.getString("streamid") : "", Role.parse(jsonObject.has("role") ? jsonObject.getString("role") : ""));
                            break;
                        // This message is reported through onCommunicationStopped. It always
                        // passes true, with the stream id and role the message carries.
                        case "startCommunication":
                            String v = (jsonObject.has("streamid") ? jsonObject.getString("streamid") : "");
                            Role role = Role.parse(jsonObject.has("role") ? jsonObject.getString("role") : "");
                            listener.onCommunicationStopped(true, v, role);
                            break;
                        case "sendJoinRequestByViewer":
                            // The user id is read from lower-case "userid" here, whereas streamID
                            // reads "userID".
                            listener.onJoinRequest(jsonObject.has("streamid") ? jsonObject.getString("streamid") : "", jsonObject.has("userid") ? jsonObject.getString("userid") : "", jsonObject.has("userName") ? jsonObject.getString("userName") : "");
                            break;
                        case "waitingList":
                            // Entries are parsed in order. If one lacks userid, userName or
                            // streamid, the loop stops there and the viewers built so far are
                            // still delivered. For example, with three entries and the second
                            // missing streamid, only the first is passed on.
                            list = new ArrayList<>();
                            if (jsonObject.has("data")) {
                                try {
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jo = jsonArray.getJSONObject(i);
                                        Viewer v1 = new Viewer(jo.getString("userid"), jo.getString("userName"));
                                        v1.streamId = jo.getString("streamid");
                                        list.add(v1);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // A missing "data" key still triggers the callback, with an empty
                            // list.
                            listener.onWaitingList(list);
                            break;
                        case "requestAcceptedByPresenter":
                            listener.onRequestResult(true);
                            break;
                        case "requestDeclinedByPresenter":
                            listener.onRequestResult(false);
                            break;
                        case "enableVideo":
                            string = jsonObject.has("streamid") ? jsonObject.getString("streamid") : "";
                            // enable is true when status is missing or equals "0" in any case. For
                            // example, a status of "1" yields false.
                            boolean enable = !jsonObject.has("status") || jsonObject.getString("status").equalsIgnoreCase("0");
                            listener.onVideoStatusChanged(string, enable);
                            break;
                        case "streamID":
                            // isVideo defaults to true when the key is absent. Otherwise it is
                            // true only for "1".
                            boolean isVideo = !jsonObject.has("isVideo") || jsonObject.getString("isVideo").equalsIgnoreCase("1");
                            // The stream id comes from "value", and a missing field is passed on
                            // as "".
                            listener.onStreamReceived(jsonObject.has("value") ? jsonObject.getString("value") : "", Role.parse(jsonObject.has("role") ? jsonObject.getString("role") : ""), jsonObject.has("userID") ? jsonObject.getString("userID") : "", jsonObject.has("userName") ? jsonObject.getString("userName") : "", isVideo);
                            break;
                        case "giftReceived":
                            // The full message object is handed over, including its "id" field.
                            listener.onGiftReceived(new JSONObject(message));
                            break;
                        default:
                            // An id with no case here sends the raw text to onUnknownMessage. A
                            // message without an id throws instead and is only printed.
                            listener.onUnknownMessage(message);
                    }
                } catch (Exception e) {
                    // A failure for one listener does not stop delivery to the remaining listeners
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onError(Exception e) {
        synchronized (listeners) {
            // A null exception or a null message gives "", so the contains check below cannot
            // throw.
            String message = e != null && e.getMessage() != null ? e.getMessage() : "";
            for (DramedexListener listener : listeners) {
                // An error whose message contains "refused" is reported as a
                // SocketTimeoutException with the same text. For example, "Connection refused"
                // reaches listeners as a timeout, while any other error is passed through
                // unchanged.
                listener.onError(message.contains("refused") ? new SocketTimeoutException(e.getMessage()) : e);
            }
        }
    }
}
