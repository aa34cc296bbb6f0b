/*
 * Speaks a JSON room protocol over the socket from AbstractDramedexClient. Each outgoing method
 * builds an object whose "id" names the command and whose "name" carries the room or broadcast id,
 * then queues it through sendToWebSocket. Incoming text arrives in onMessage, is routed on its
 * "id" and handed to every DramedexListener, and user join and leave events are also recorded in
 * userRegistry. connectWebSocket first builds a TLS factory for secure addresses, then defers to
 * the base connect. All listener callbacks run while the lock on the listeners vector is held.
 */
package app.dramedex;

import android.util.Log;

import app.rtc.client.config.ClientConfig;
import app.room.AnswerResponse;
import app.room.Comment;
import app.room.RoomCandidate;
import app.room.Viewer;
import app.room.ViewerRegistry;

import com.fenleto.kurentowrapper.ToastableException;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Vector;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.java_websocket.client.DefaultSSLWebSocketClientFactory;
import org.java_websocket.handshake.ServerHandshake;

import org.json.JSONException;
import org.json.JSONObject;

public class DramedexClient extends AbstractDramedexClient {

	/**
	 * Passed back to listeners with presenter, viewer and ICE messages; it is set only through
	 * setRoom and is not read when sending.
	 */
	public String room ;
	public ViewerRegistry userRegistry = new ViewerRegistry();
	public Vector<DramedexListener> listeners = new Vector<>();
	/**
	 * Starts as an empty key store of the platform's default type and is used for TLS trust only
	 * when useDefaultTrustStore is true.
	 */
	public KeyStore trustStore;
	public boolean useDefaultTrustStore = false;

	/**
	 * A failure to create or load the key store is only printed, which leaves trustStore null or
	 * unloaded.
	 */
	public DramedexClient(
			ClientConfig executor,
			String serverUri,
			DramedexListener parent_listener
	) {
		super( executor, serverUri ) ;
		listeners.add( parent_listener ) ;
		try {
			trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			trustStore.load( null, null );
		} catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
			e.printStackTrace();
		}
	}

	public void sendIceCandidate( RoomCandidate candidate ) {
		sendToWebSocket( candidate.toJson() );
	}

	/**
	 * Serialization failures from JSONObject.put are swallowed, so nothing is sent and the caller
	 * is not told; the same holds for the join, leave and room comment builders below.
	 */
	public void sendCommentToOfflineRoom( Comment comment ) {
		try {
			JSONObject jsonObject = new JSONObject() ;
			jsonObject.put( "id", "sendMessageToOfflineRoom" ) ;
			jsonObject.put( "name", comment.getBroadcastId() ) ;
			jsonObject.put( "comment", comment.toJson() ) ;
			sendToWebSocket( jsonObject.toString() ) ;
		} catch (JSONException e) {

		}
	}

	public void joinOfflineRoom( String broadcastId ) {
		try {
			JSONObject jsonObject = new JSONObject() ;
			jsonObject.put( "id", "joinofflineroom" ) ;
			jsonObject.put( "name", broadcastId ) ;
			sendToWebSocket( jsonObject.toString() ) ;
		} catch (JSONException ignored) {

		}
	}

	public void leaveOfflineRoom( String broadcastId ) {
		try {
			JSONObject jsonObject = new JSONObject() ;
			jsonObject.put( "id", "leftofflineroom" ) ;
			jsonObject.put( "name", broadcastId ) ;
			sendToWebSocket( jsonObject.toString() ) ;
		} catch (JSONException ignored) {
		}
	}

	public void leaveRoom( String broadcastId ) {
		try {
			JSONObject jsonObject = new JSONObject() ;
			jsonObject.put( "id", "leftroom" ) ;
			jsonObject.put( "name", broadcastId ) ;
			sendToWebSocket( jsonObject.toString() ) ;
		} catch (JSONException e) {

		}
	}

	public void setRoom( String room ) {
		this.room = room ;
	}

	public void sendCommentToRoom( Comment comment ) {
		try {
			JSONObject jsonObject = new JSONObject() ;
			jsonObject.put( "id", "sendMessageToRoom" ) ;
			jsonObject.put( "name", comment.getBroadcastId() ) ;
			jsonObject.put( "comment", comment.toJson() ) ;
			sendToWebSocket( jsonObject.toString() ) ;
		} catch (JSONException e) {

		}
	}

	/**
	 * The date argument travels in the "like" field, and this method's room parameter is the
	 * target, not the room field.
	 */
	public void sendLikeToOfflineRoom( String room,  String date, String userid ) {

		JSONObject jobj;
		try {

			jobj = new JSONObject();
			jobj.put("id","sendLikeToOfflineRoom");
			jobj.put("name",room);
			jobj.put("like",date);
			jobj.put("userid",userid);

			sendToWebSocket(jobj.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void sendLikeToRoom( String room,  String date, String userid ){
		JSONObject jobj;

		try {
			System.out.println("Sending Likes "+date);
			jobj = new JSONObject();
			jobj.put("id","sendLikeToRoom");
			jobj.put("name",room);
			jobj.put("like",date);
			jobj.put("userid",userid);
			sendToWebSocket(jobj.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a fresh TLS factory on every call for https and wss addresses. Other schemes leave
	 * any earlier sslFactory in place, and the base installs it only for a wss socket URI. Setup
	 * failures are printed, and the connect still goes ahead.
	 */
	@Override public void connectWebSocket() {
		if( isConnected() ) {
			return;
		}
		try {
			String protocol = new URI( serverUri ).getScheme();
			if( protocol.equals( "https" ) || protocol.equals( "wss" ) ) {
				SSLContext context = SSLContext.getInstance( "TLS" );
				// When true, trust comes only from the certificates in trustStore; the else branch
				// passes a null KeyStore, which the JSSE factory treats as the platform's default
				// trust.
				if( useDefaultTrustStore ) {
					TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance( TrustManagerFactory.getDefaultAlgorithm() );
					trustManagerFactory.init( trustStore );
					context.init( null, trustManagerFactory.getTrustManagers(), null );
				} else {
					TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance( TrustManagerFactory.getDefaultAlgorithm() );
					trustManagerFactory.init( (KeyStore) null );
					context.init( null, trustManagerFactory.getTrustManagers(), null );
				}
				DefaultSSLWebSocketClientFactory sslSocketFactory = new DefaultSSLWebSocketClientFactory( context );
				sslFactory = sslSocketFactory;
			}
		} catch( URISyntaxException | NoSuchAlgorithmException | KeyStoreException | KeyManagementException e ) {
			e.printStackTrace();
		}
		super.connectWebSocket();
	}

	@Override public void onOpen( ServerHandshake handshake ) {
		synchronized( listeners ) {
			for( DramedexListener observer : listeners ) {
				observer.onOpen();
			}
		}
	}

	/**
	 * The close code, reason and remote flag are not forwarded to listeners.
	 */
	@Override public void onClose( int code, String reason, boolean remote ) {
		synchronized( listeners ) {
			for( DramedexListener observer : listeners ) {
				observer.onClosed();
			}
		}
	}

	/**
	 * Parses the text once for routing, but lets each case re-parse the raw text. If the text is
	 * not valid JSON, json_object stays null and every listener's switch throws into the catch
	 * below. Such messages therefore reach no listener, not even onUnknownMessage.
	 */
	@Override public void onMessage( String jsonMessage ) {
		Log.e( "DramedexClient", "onWsResponse: " + jsonMessage );
		synchronized( listeners ) {
			JSONObject json_object = null;
			// Null until the first listener handles a join or leave, so the registry changes only
			// once per message and the remaining listeners reuse that result. For example, with
			// two listeners and a new viewer, add runs once and returns true, and both listeners
			// get onUserChanged with the same size. When add reports no change, no listener is
			// told.
			Boolean registryChanged = null;
			try {
				json_object = new JSONObject( jsonMessage );
			} catch( Exception ignored ) {

			}
			for( DramedexListener dramedexClientObserver : listeners ) {
				try {
					// Each listener gets its own freshly parsed objects; error responses go to onError
					// as the ToastableException with the server text.
					switch( json_object.getString( "id" ) ) {
						case "presenterResponse":
							AnswerResponse presenterResponse = new AnswerResponse( jsonMessage );
							if( presenterResponse.error != null ) {
								dramedexClientObserver.onError( presenterResponse.error );
							} else {
								dramedexClientObserver.onPresenterResponse( presenterResponse, room );
							}
							break;
						case "viewerResponse":
							AnswerResponse viewerResponse = new AnswerResponse( jsonMessage );
							if( viewerResponse.error != null ) {
								dramedexClientObserver.onError( viewerResponse.error );
							} else {
								dramedexClientObserver.onViewerResponse( viewerResponse, room );
							}
							break;
						case "stopCommunication":
							dramedexClientObserver.onCommunicationChanged( false );
							break;
						case "nopresenter":
							dramedexClientObserver.onNoPresenter();
							break;
						case "connectionError":
							dramedexClientObserver.onError( new ToastableException( "Communication error" ) );
							break;
						case "startCommunication":
							dramedexClientObserver.onCommunicationChanged( true );
							break;
						case "iceCandidate":
							RoomCandidate candidate = RoomCandidate.fromJson( jsonMessage );
							if( candidate != null ) {
								dramedexClientObserver.onIceCandidate( candidate, room );
							}
							break;
						case "userJoined":
							Viewer joinedUser = Viewer.fromJson( jsonMessage );
							if( joinedUser != null ) {
								if( registryChanged == null ) {
									registryChanged = userRegistry.add( joinedUser );
								}
								if( registryChanged ) {
									dramedexClientObserver.onUserChanged( true, joinedUser, userRegistry.size() );
								}
							}
							break;
						case "userLeft":
							Viewer leftUser = Viewer.fromJson( jsonMessage );
							if( leftUser != null ) {
								if( registryChanged == null ) {
									registryChanged = userRegistry.remove( leftUser );
								}
								if( registryChanged ) {
									dramedexClientObserver.onUserChanged( false, leftUser, userRegistry.size() );
								}
							}
							break;
						case "commentMessage":
							Comment comment;
							try {
								comment = Comment.fromJson( new JSONObject( jsonMessage ) );
							} catch( Exception e ) {
								e.printStackTrace();
								// A comment that cannot be parsed is still delivered, as an empty
								// Comment.
								comment = new Comment();
							}
							dramedexClientObserver.onComment( comment );
							break;
						case "disconnected":
							dramedexClientObserver.onDisconnected( jsonMessage );
							break;
						case "likeMessage":
							// A missing "userid" throws, and this listener gets no like.
							dramedexClientObserver.onLike(new JSONObject( jsonMessage ).getString( "userid" ));
							break;
						default:
							dramedexClientObserver.onUnknownMessage( jsonMessage );
							break;
					}
				} catch( Exception e ) {
					// a failure for one listener does not stop delivery to the remaining listeners
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Recasts connection-refused errors for listeners: a message such as "Connection refused"
	 * reaches each one as a new SocketTimeoutException carrying that text. Other errors, including
	 * null, pass through as given.
	 */
	@Override public void onError( Exception e ) {
		synchronized( listeners ) {
			String msg = "";
			if( e != null && e.getMessage() != null ) {
				msg = e.getMessage();
			}
			for( DramedexListener observer : listeners ) {
				Exception observerException = msg.contains( "refused" ) ? new SocketTimeoutException( e.getMessage() ) : e;
				observer.onError( observerException );
			}
		}
	}
}
