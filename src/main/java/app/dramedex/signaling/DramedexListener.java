/*
 * Defines the callbacks through which DramedexM2MClient hands each decoded signaling message to
 * the app. Most methods match one incoming message id, while socket open and close share
 * onCommunicationChanged.
 */
package app.dramedex.signaling;

import app.room.AnswerResponse;
import app.room.Comment;
import app.room.RoomCandidate;
import app.room.Viewer;

import java.util.ArrayList;

import org.json.JSONObject;
import org.webrtc.IceCandidate;

public interface DramedexListener {

    void onUnknownMessage(String message);

    void onCommunicationChanged(boolean connected);

    void onParticipantChanged(boolean joined, Viewer viewer, int size);

    /**
     * sessionId here is the client's own sessionId field, whereas onViewerResponse receives the
     * stream id read from the response.
     */
    void onPresenterResponse(AnswerResponse response, String sessionId);

    void onViewerResponse(AnswerResponse response, String sessionId);

    void onError(Exception exception);

    void onIceCandidate(RoomCandidate candidate, String sessionId);

    void onPresenterIceCandidate(IceCandidate candidate, String sessionId);

    void onChatMessage(Comment comment);

    void onLikeMessage(String userid);

    void onDisconnected(String message);

    void onSessionInfo(String value);

    void onInviteToJoin();

    /**
     * Also called with isInvite true, and the stream id and role that the message carries, when
     * "startCommunication" arrives.
     */
    void onCommunicationStopped(boolean isInvite, String streamId, Role role);

    void onJoinRequest(String streamId, String userId, String userName);

    void onWaitingList(ArrayList<? extends Viewer> users);

    void onRequestResult(boolean isAccepted);

    void onNoPresenter();

    /**
     * The client sets enabled to true when the message has no status or its status is "0", so a
     * status of "1" arrives as false.
     */
    void onVideoStatusChanged(String userId, boolean enabled);

    void onStreamReceived(String streamId, Role role, String userId, String userName, boolean isVideo);

    void onConnectionError(String streamId, Role role);

    void onGiftReceived(JSONObject giftData);
}
