/*
 * Runs the close step for a socket handler. It always marks the client CLOSED, but calls the
 * listener's onClose only when the client was not already in the ERROR state.
 */
package app.websocket;

public class OnCloseTask implements Runnable {

	public OnCloseTask(
			app.websocket.WebSocketClient.SocketHandler handler, int code,
			String reason,
			boolean remote ) {
		this.handler = handler ;
		this.code = code ;
		this.reason = reason ;
		this.remote = remote ;
	}

	public final  app.websocket.WebSocketClient.SocketHandler handler ;
	public final  int code ;
	public final  String reason ;
	public final  boolean remote ;

	@Override public void run() {
		if( handler.client.readyState != WebSocketClient.ReadyState.ERROR ) {
			handler.client.readyState = WebSocketClient.ReadyState.CLOSED ;
			handler.client.listener.onClose( code, reason, remote ) ;
		}else{
			handler.client.readyState = WebSocketClient.ReadyState.CLOSED ;
		}
	}
}
