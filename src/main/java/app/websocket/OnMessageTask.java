/*
 * Delivers one received text to the client's listener only while the client is CONNECTED; text
 * arriving before open, or after close or error, is dropped.
 */
package app.websocket;

public class OnMessageTask implements Runnable {

	public OnMessageTask( app.websocket.WebSocketClient.SocketHandler handler,  String message ) {
		this.handler = handler ;
		this.message = message ;
	}

	public final  app.websocket.WebSocketClient.SocketHandler handler ;
	public final  String message ;

	@Override public void run() {
		if( handler.client.readyState == WebSocketClient.ReadyState.CONNECTED ) {
			handler.client.listener.onMessage( message ) ;
		}
	}
}
