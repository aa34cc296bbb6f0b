/*
 * Keeps one WebSocketClient per connection attempt, with itself registered as that socket's
 * listener, and routes setup, connect, send and close through the executor's execute calls. Sends
 * do nothing until connectWebSocket has opened a socket: sendToWebSocket forwards a message only
 * while isConnected reports the CONNECTED ready state, and otherwise drops it.
 */
package app.dramedex;

import android.util.Log;

import app.rtc.client.config.ClientConfig;
import app.websocket.WebSocketClient;

import java.net.URI;

import org.java_websocket.client.WebSocketClient.WebSocketClientFactory;

public abstract class AbstractDramedexClient implements WebSocketClient.WebSocketListener {
	public WebSocketClient webSocket = null;

	public ClientConfig executor = null;
	public String serverUri = null;
	public WebSocketClientFactory sslFactory = null;

	public AbstractDramedexClient( ClientConfig executor, String serverUri ) {
		this.executor = executor;
		this.serverUri = serverUri;
	}

	/**
	 * Replaces any existing socket instead of reusing it: the old one is closed on the executor
	 * and a fresh client is built for serverUri. A malformed serverUri fails in the URI
	 * constructor, is logged, and no new socket is created.
	 */
	public void connectWebSocket() {
		if( isConnected() ) {
			return;
		}
		try {
			if( webSocket != null ) {
				final WebSocketClient previous = webSocket;
				executor.execute( (Runnable) () -> previous.close( false ) );
			}
			webSocket = new WebSocketClient(
					new URI( serverUri ), this,
					executor
			);
			// The SSL factory has to be in place before the socket thread starts below; a wss address
			// that App.rewriteUrl turned into plain ws takes none.
			if( sslFactory != null && "wss".equals( webSocket.socket.getURI().getScheme() ) ) {
				webSocket.socket.setWebSocketFactory( sslFactory );
			}
			final WebSocketClient client = webSocket;
			executor.execute(
					(Runnable) () -> {
						client.prepare();
						client.closed = false;
						client.socket.connect();
					}
			);
		} catch( Exception e ) {
			Log.e( "AbstractDramedexClient", "connectWebSocket", e );
		}
	}

	public void disconnectWebSocket() {
		try {
			if( webSocket != null ) {
				executor.execute( (Runnable) () -> {
					webSocket.close( false );
				} );
			}
		} catch( Exception e ) {
			Log.e( "AbstractDramedexClient", "disconnectWebSocket", e );
		}
	}

	public boolean isConnected() {
		if( webSocket != null ) {
			return webSocket.readyState.equals( WebSocketClient.ReadyState.CONNECTED );
		} else {
			return false;
		}
	}

	public void sendToWebSocket( final String message ) {
		try {
			executor.execute( (Runnable) () -> {
				// The connection check happens when the task runs, not when it is queued, so a
				// message queued just before a close is dropped without any error.
				if( isConnected() ) {

					Log.e( "AbstractDramedexClient", "sendToWebSocket" + "  :" + message );
					webSocket.prepare();
					webSocket.socket.send( message );
				}
			} );
		} catch( Exception e ) {
			Log.e( "AbstractDramedexClient", "send: " + message, e );
		}
	}

}
