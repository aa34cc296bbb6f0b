/*
 * Marks the client CONNECTED before calling onOpen, so isConnected is already true inside the
 * listener's onOpen and messages queued from there pass the connection check.
 */
package app.websocket;

public class OnOpenTask implements Runnable {
	public OnOpenTask( app.websocket.WebSocketClient.SocketHandler handler,  org.java_websocket.handshake.ServerHandshake handshake ) {
		this.handler = handler ;
		this.handshake = handshake ;
	}

	public final  app.websocket.WebSocketClient.SocketHandler handler ;
	public final  org.java_websocket.handshake.ServerHandshake handshake ;

	@Override public void run() {
		handler.client.readyState = WebSocketClient.ReadyState.CONNECTED ;
		handler.client.listener.onOpen( handshake ) ;
	}
}
