package app.websocket;

import com.fenleto.liveplus.App;

import app.rtc.client.config.ClientConfig;

import java.net.URI;

import org.java_websocket.handshake.ServerHandshake;

/**
 * One WebSocket connection whose events reach the listener on the executor's thread, in order.
 * The *.example address is mapped to the server setting by App.rewriteUrl (plain ws).
 */
public class WebSocketClient {

    public enum ReadyState {
        NEW, CONNECTING, CONNECTED, CLOSED, ERROR
    }

    public interface WebSocketListener {
        void onOpen(ServerHandshake handshake);

        void onClose(int code, String reason, boolean remote);

        void onMessage(String message);

        void onError(Exception e);
    }

    /**
     * The library socket; its callbacks run on its own thread and are handed to the executor.
     */
    public static class SocketHandler extends org.java_websocket.client.WebSocketClient {
        public final WebSocketClient client;

        public SocketHandler(URI uri, WebSocketClient client) {
            super(uri);
            this.client = client;
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            client.executor.execute(new OnOpenTask(this, handshake));
        }

        @Override
        public void onMessage(String message) {
            client.executor.execute(new OnMessageTask(this, message));
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            client.executor.execute(new OnCloseTask(this, code, reason, remote));
        }

        @Override
        public void onError(final Exception e) {
            client.executor.execute(new Runnable() {
                @Override
                public void run() {
                    client.readyState = ReadyState.ERROR;
                    client.listener.onError(e);
                }
            });
        }
    }

    public final SocketHandler socket;
    public final WebSocketListener listener;
    public final ClientConfig executor;
    public volatile ReadyState readyState = ReadyState.NEW;
    public volatile boolean closed = false;

    public WebSocketClient(URI uri, WebSocketListener listener, ClientConfig executor) {
        this.listener = listener;
        this.executor = executor;
        this.socket = new SocketHandler(URI.create(App.rewriteUrl(uri.toString())), this);
    }

    /**
     * Checks that the caller runs on the executor's thread, where the socket is driven.
     */
    public void prepare() {
        if (!executor.isOnLooperThread()) {
            throw new IllegalStateException("WebSocketClient used off the executor thread");
        }
        if (readyState == ReadyState.NEW) {
            readyState = ReadyState.CONNECTING;
        }
    }

    /**
     * Closes the connection; with waitForClose the call returns once the socket is closed.
     */
    public void close(boolean waitForClose) {
        if (closed) {
            return;
        }
        closed = true;
        if (waitForClose) {
            try {
                socket.closeBlocking();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } else {
            socket.close();
        }
    }
}
