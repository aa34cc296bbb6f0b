/*
 * Receives socket lifecycle events and decoded server messages from DramedexClient. Room arguments
 * carry the client's room field, and the size given to onUserChanged is the registry size after
 * the join or leave was applied.
 */
package app.dramedex;

import app.room.AnswerResponse;
import app.room.Comment;
import app.room.Viewer;

import org.webrtc.IceCandidate;

/**
 * Callbacks are invoked while DramedexClient holds the lock on its listener list.
 */
public interface DramedexListener {
	void onClosed();

	void onOpen();

	void onPresenterResponse( AnswerResponse response, String room );

	void onViewerResponse( AnswerResponse response, String room );

	void onIceCandidate( IceCandidate candidate, String room );

	void onUserChanged( boolean added, Viewer user, int size );

	void onDisconnected( String message );

	void onError( Exception e );

	void onUnknownMessage( String message );

	void onComment( Comment message );

	void onLike(String userId);

	void onCommunicationChanged( boolean started );

	void onNoPresenter();
}
