// Stand-in for the live-streaming signalling server (the room server behind
// wss://*.example:3000/one2many: a Kurento "one2many"-style JSON protocol keyed by "id", extended
// with rooms, guests and seats, chat, likes and gifts). It runs on Java-WebSocket 1.3.0's server,
// bound to the loopback address (port 3000 unless told otherwise), keeps every room in memory and
// relays between the clients as the app's messages imply. The media server's part (SDP answers,
// ICE candidates) is played by Sdp. No Android or org.json classes are used.
package stub.signal;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Imitates the room signalling server in memory: onOpen gives each socket a Client with its own
 * session id, and onMessage parses each JSON text and dispatches it by its "id" field to handlers
 * that keep rooms, published streams with their subscribers, seat requests, allowed guests and
 * offline-room listener sets, then relay events to the room's audience. onOpen, onClose, onMessage
 * and the public state queries all take one private lock, so messages change the state one at a
 * time. SDP answers and ICE candidates come from Sdp, not from a media server. A guest publishes
 * only after the presenter has created the room and then accepted the guest's request or invited
 * the guest.
 */
public class SignalServer extends WebSocketServer {
    public static final int DEFAULT_PORT = 3000;

    /** One socket: its session (= its own stream id) and who it says it is. */
    static final class Client {
        final WebSocket conn;
        final String sessionId;
        String userId = "";
        String userName = "";
        /** The old single presenter: createroom without role; it echoes its own comments. */
        boolean legacy;

        Client(WebSocket conn, String sessionId) {
            this.conn = conn;
            this.sessionId = sessionId;
        }
    }

    /** A published stream (an admin's or a guest's) with its subscribers. */
    static final class Stream {
        final String id;
        final Client owner;
        final String role;
        String isVideo = "1";
        int candidates;
        final Set<Client> subscribers = new LinkedHashSet<>();

        Stream(String id, Client owner, String role) {
            this.id = id;
            this.owner = owner;
            this.role = role;
        }
    }

    /** A viewer's request for a seat. */
    static final class Request {
        final Client client;
        final String userId;
        final String userName;

        Request(Client client, String userId, String userName) {
            this.client = client;
            this.userId = userId;
            this.userName = userName;
        }
    }

    static final class Room {
        final String name;
        Stream admin;
        final Map<String, Stream> streams = new LinkedHashMap<>();
        final Set<Client> members = new LinkedHashSet<>();
        final List<Request> waiting = new ArrayList<>();
        /** User ids accepted or invited by the presenter: they may publish as guests. */
        final Set<String> allowedGuests = new LinkedHashSet<>();
        int likes;
        int comments;

        Room(String name) {
            this.name = name;
        }

        /** Everyone to hear room events: members and every publisher. */
        Set<Client> audience() {
            Set<Client> all = new LinkedHashSet<>(members);
            for (Stream stream : streams.values()) {
                all.add(stream.owner);
            }
            return all;
        }
    }

    private final Map<WebSocket, Client> clients = new HashMap<>();
    private final Map<String, Room> rooms = new HashMap<>();
    private final Map<String, Set<Client>> offlineRooms = new HashMap<>();
    /** Candidates that came before their endpoint: key sessionId + "|" + connectionID. */
    private final Map<String, Integer> pendingCandidates = new HashMap<>();
    private int nextSession = 1;
    /** Guards the state; not the server object, whose monitor stop() holds while it joins. */
    private final Object lock = new Object();

    public SignalServer() {
        this(DEFAULT_PORT);
    }

    public SignalServer(int port) {
        // Binds to the loopback address only, whereas a WebSocketServer given an InetSocketAddress
        // built from a port alone listens on every interface.
        this(InetAddress.getLoopbackAddress().getHostAddress(), port);
    }

    /** On a loopback address of its own, so that several runs can share port 3000. */
    public SignalServer(String host, int port) {
        super(new InetSocketAddress(host, port));
    }

    /** Starts the server thread and returns once the port takes connections (at most 5 s). */
    @Override
    public void start() {
        // Unlike WebSocketServer.start(), which returns as soon as the server thread is launched,
        // this probes the port with a plain socket every 20 ms for up to 5 s. If the port never
        // opens, or the thread is interrupted, it still returns and reports no error.
        super.start();
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            try (Socket probe = new Socket(getAddress().getAddress(), getPort())) {
                return;
            } catch (Exception e) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /** Tells every client the server goes away, then closes all sockets and the server. */
    @Override
    public void stop() {
        // Before the library's stop(1000) closes the connections, each connected client is first
        // sent a "disconnected" message, which the library's stop alone does not send.
        synchronized (lock) {
            for (Client client : new ArrayList<>(clients.values())) {
                send(client, Json.obj("id", "disconnected", "message", "server stopped"));
            }
        }
        try {
            super.stop(1000);
        } catch (Exception e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void main(String[] args) throws Exception {
        SignalServer server = new SignalServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        server.start();
        System.out.println("signalling stand-in on ws://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getPort() + "/one2many");
    }

    // ---- state queries for tests and the launcher ----

    public boolean hasRoom(String name) {
        synchronized (lock) {
            return rooms.containsKey(name);
        }
    }

    /** Members of a room that are not its presenter. */
    public int viewerCount(String name) {
        synchronized (lock) {
            Room room = rooms.get(name);
            if (room == null) {
                return 0;
            }
            int count = 0;
            for (Client member : room.members) {
                if (!isAdmin(room, member)) {
                    count++;
                }
            }
            return count;
        }
    }

    /** Ids of the streams live in a room (presenter first). */
    public List<String> streamIds(String name) {
        synchronized (lock) {
            Room room = rooms.get(name);
            return room == null ? new ArrayList<>() : new ArrayList<>(room.streams.keySet());
        }
    }

    /** Whether the room's presenter still holds the socket it presented on. */
    public boolean presenterConnected(String name) {
        synchronized (lock) {
            Room room = rooms.get(name);
            return room != null && room.admin != null && clients.containsKey(room.admin.owner.conn);
        }
    }

    public int likeCount(String name) {
        synchronized (lock) {
            Room room = rooms.get(name);
            return room == null ? 0 : room.likes;
        }
    }

    /** Ends every room and drops every client, as a restart of the server would. */
    public void dropAll() {
        List<WebSocket> open;
        synchronized (lock) {
            open = new ArrayList<>(clients.keySet());
            clients.clear();
            rooms.clear();
            offlineRooms.clear();
            pendingCandidates.clear();
        }
        // closed outside the lock: a socket's close holds the socket while its onClose waits for the lock
        for (WebSocket conn : open) {
            conn.close(1001);
        }
    }

    // ---- WebSocketServer ----

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        synchronized (lock) {
            clients.put(conn, new Client(conn, "S" + (nextSession++) + "-" + Integer.toHexString(conn.hashCode())));
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        synchronized (lock) {
            Client client = clients.remove(conn);
            if (client == null) {
                return;
            }
            for (Room room : new ArrayList<>(rooms.values())) {
                // a presenter's socket that closes without "leftroom" leaves the room to its return
                if (isAdmin(room, client)) {
                    room.members.remove(client);
                } else {
                    leave(client, room);
                }
            }
            for (Set<Client> members : offlineRooms.values()) {
                members.remove(client);
            }
            pendingCandidates.keySet().removeIf(key -> key.startsWith(client.sessionId + "|"));
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        synchronized (lock) {
            Client client = clients.get(conn);
            if (client == null) {
                return;
            }
            Map<String, Object> msg;
            try {
                msg = Json.parseObject(message);
            } catch (RuntimeException e) {
                send(client, Json.obj("id", "error", "message", "Invalid message " + message));
                return;
            }
            String id = str(msg, "id");
            switch (id) {
                case "getSession":
                    send(client, Json.obj("id", "sessionInfo", "value", client.sessionId));
                    break;
                case "createroom":
                    createRoom(client, msg);
                    break;
                case "connectroom":
                    connectRoom(client, msg);
                    break;
                case "joinroom":
                    joinRoom(client, msg);
                    break;
                case "joinofflineroom":
                    offlineRooms.computeIfAbsent(str(msg, "name"), k -> new LinkedHashSet<>()).add(client);
                    break;
                case "leftforofflineroom":
                case "leftofflineroom": {
                    Set<Client> members = offlineRooms.get(str(msg, "name"));
                    if (members != null) {
                        members.remove(client);
                        if (members.isEmpty()) {
                            offlineRooms.remove(str(msg, "name"));
                        }
                    }
                    break;
                }
                case "onIceCandidateForRoom":
                    iceCandidate(client, msg);
                    break;
                case "sendMessageToRoom":
                    comment(client, msg, false);
                    break;
                case "sendMessageToOfflineRoom":
                    comment(client, msg, true);
                    break;
                case "sendLikeToRoom":
                    like(client, msg, false);
                    break;
                case "sendLikeToOfflineRoom":
                    like(client, msg, true);
                    break;
                case "sendGiftToUser":
                    gift(client, msg);
                    break;
                case "videoStatus":
                    videoStatus(client, msg);
                    break;
                case "joinRequestByViewer":
                    joinRequest(client, msg);
                    break;
                case "getWaitingList":
                    waitingList(client, msg);
                    break;
                case "waitingListAction":
                    waitingListAction(client, msg);
                    break;
                case "inviteToJoinAction":
                    invite(client, msg);
                    break;
                case "leftroom": {
                    Room room = rooms.get(str(msg, "name"));
                    if (room != null) {
                        leave(client, room);
                    }
                    break;
                }
                case "leftroomguest":
                    leaveGuest(client, msg);
                    break;
                case "reconnectStream":
                    reconnectStream(client, msg);
                    break;
                default:
                    send(client, Json.obj("id", "error", "message", "Invalid message " + message));
            }
        }
    }

    // ---- handlers ----

    private void createRoom(Client client, Map<String, Object> msg) {
        String name = str(msg, "name");
        boolean legacy = !msg.containsKey("role");
        String role = legacy ? "admin" : roleOf(str(msg, "role"));
        remember(client, msg);
        client.legacy |= legacy;
        String offer = str(msg, "sdpOffer");
        if (name.isEmpty()) {
            reject(client, "presenterResponse", client.sessionId, "Room name is missing");
            return;
        }
        Room room = rooms.get(name);
        if (role.equals("admin")) {
            if (room != null && room.admin != null && room.admin.owner != client) {
                boolean connected = clients.containsKey(room.admin.owner.conn);
                if (connected && (!room.admin.owner.userId.equals(client.userId) || client.userId.isEmpty())) {
                    reject(client, "presenterResponse", client.sessionId,
                            "Another user is currently acting as presenter. Try again later ...");
                    return;
                }
                // the same presenter again on a new socket, or any presenter once the old one's
                // socket has closed: the old stream ends and the room is taken over
                unpublish(room, room.admin);
            }
            if (room == null) {
                room = new Room(name);
                rooms.put(name, room);
            }
        } else if (role.equals("guest")) {
            if (room == null || room.admin == null) {
                reject(client, "presenterResponse", client.sessionId, "No active presenter. Try again later...");
                return;
            }
            if (!room.allowedGuests.contains(client.userId)) {
                reject(client, "presenterResponse", client.sessionId, "The presenter has not accepted this guest");
                return;
            }
        } else {
            reject(client, "presenterResponse", client.sessionId, "A viewer cannot publish in the room");
            return;
        }
        String answer = Sdp.answer(offer, false, client.sessionId);
        if (answer == null) {
            reject(client, "presenterResponse", client.sessionId, "Invalid SDP offer");
            return;
        }
        Stream old = room.streams.get(client.sessionId);
        if (old != null) {
            unpublish(room, old);
        }
        Stream stream = new Stream(client.sessionId, client, role);
        stream.candidates = takePending(client, stream.id);
        room.streams.put(stream.id, stream);
        if (role.equals("admin")) {
            room.admin = stream;
        }
        if (legacy && room.members.add(client)) {
            // like a joiner, the presenter hears who is in the room already
            for (Client member : room.members) {
                if (member != client) {
                    send(client, userMessage("userJoined", member));
                }
            }
        }
        send(client, Json.obj("id", "presenterResponse", "response", "accepted", "sdpAnswer", answer, "streamid", stream.id));
        String mid = Sdp.firstMid(offer);
        for (String candidate : Sdp.candidates()) {
            Map<String, Object> ice = Json.obj("candidate", candidate, "sdpMid", mid, "sdpMLineIndex", 0);
            if (legacy) {
                send(client, Json.obj("id", "iceCandidate", "candidate", ice, "streamid", stream.id));
            } else {
                send(client, Json.obj("id", "iceCandidatePresenter", "candidate", ice));
            }
        }
        Map<String, Object> announce = streamMessage(stream);
        for (Client other : room.audience()) {
            if (other != client) {
                send(other, announce);
            }
        }
    }

    private void connectRoom(Client client, Map<String, Object> msg) {
        remember(client, msg);
        String streamId = str(msg, "presenter");
        Room room = rooms.get(str(msg, "name"));
        Stream stream = room == null ? null : room.streams.get(streamId);
        if (stream == null) {
            reject(client, "viewerResponse", streamId, room == null || room.admin == null
                    ? "No active presenter. Try again later..." : "No live stream " + streamId + " for this viewer");
            return;
        }
        if (stream.owner == client) {
            reject(client, "viewerResponse", streamId, "A viewer cannot watch its own stream");
            return;
        }
        String offer = str(msg, "sdpOffer");
        String answer = Sdp.answer(offer, true, stream.id);
        if (answer == null) {
            reject(client, "viewerResponse", streamId, "Invalid SDP offer");
            return;
        }
        stream.subscribers.add(client);
        takePending(client, streamId);
        send(client, Json.obj("id", "viewerResponse", "response", "accepted", "sdpAnswer", answer, "streamid", stream.id));
        String mid = Sdp.firstMid(offer);
        for (String candidate : Sdp.candidates()) {
            send(client, Json.obj("id", "iceCandidate",
                    "candidate", Json.obj("candidate", candidate, "sdpMid", mid, "sdpMLineIndex", 0), "streamid", stream.id));
        }
    }

    private void joinRoom(Client client, Map<String, Object> msg) {
        remember(client, msg);
        String name = str(msg, "name");
        if (name.isEmpty()) {
            return;
        }
        Room room = rooms.computeIfAbsent(name, Room::new);
        if (room.members.contains(client)) {
            return;
        }
        // the joiner first hears who is here already, then everyone hears of the joiner
        for (Client member : room.members) {
            if (!isAdmin(room, member)) {
                send(client, userMessage("userJoined", member));
            }
        }
        room.members.add(client);
        if (!isAdmin(room, client)) {
            Map<String, Object> joined = userMessage("userJoined", client);
            for (Client member : room.members) {
                send(member, joined);
            }
        }
        if (room.admin == null) {
            send(client, Json.obj("id", "nopresenter"));
        }
        for (Stream stream : room.streams.values()) {
            if (stream.owner != client) {
                send(client, streamMessage(stream));
            }
        }
    }

    private void iceCandidate(Client client, Map<String, Object> msg) {
        String connectionId = str(msg, "connectionID");
        Object value = msg.get("candidate");
        String candidate = value instanceof Map ? str(asMap(value), "candidate") : "";
        Stream stream = findStream(connectionId);
        String role = stream == null ? "viewer" : stream.role;
        if (!candidate.startsWith("candidate:")) {
            send(client, Json.obj("id", "connectionError", "streamid", connectionId, "role", role));
            return;
        }
        if (stream != null && (stream.owner == client || stream.subscribers.contains(client))) {
            stream.candidates++;
        } else {
            pendingCandidates.merge(client.sessionId + "|" + connectionId, 1, Integer::sum);
        }
    }

    private void comment(Client client, Map<String, Object> msg, boolean offline) {
        String name = str(msg, "name");
        Object comment = msg.get("comment");
        if (!(comment instanceof Map)) {
            send(client, Json.obj("id", "error", "message", "Comment missing"));
            return;
        }
        Collection<Client> audience;
        if (offline) {
            audience = offlineRooms.getOrDefault(name, new LinkedHashSet<>());
        } else {
            Room room = rooms.get(name);
            if (room == null) {
                send(client, Json.obj("id", "error", "message", "No room " + name));
                return;
            }
            room.comments++;
            audience = room.audience();
        }
        Map<String, Object> relay = Json.obj("id", "commentMessage", "cmt", comment);
        for (Client other : audience) {
            if (other != client || !client.legacy) {
                send(other, relay);
            }
        }
    }

    private void like(Client client, Map<String, Object> msg, boolean offline) {
        String name = str(msg, "name");
        Collection<Client> audience;
        if (offline) {
            audience = offlineRooms.getOrDefault(name, new LinkedHashSet<>());
        } else {
            Room room = rooms.get(name);
            if (room == null) {
                return;
            }
            room.likes++;
            audience = room.audience();
        }
        Map<String, Object> relay = Json.obj("id", "likeMessage", "userid", str(msg, "userid"), "like", str(msg, "like"));
        for (Client other : audience) {
            if (other != client) {
                send(other, relay);
            }
        }
    }

    private void gift(Client client, Map<String, Object> msg) {
        Room room = rooms.get(str(msg, "name"));
        String receiver = str(msg, "user_id");
        int delivered = 0;
        if (room != null) {
            Map<String, Object> relay = Json.obj("id", "giftReceived", "sender", msg.get("sender"),
                    "user_id", receiver, "gift", msg.get("gift"));
            for (Client other : room.audience()) {
                if (!receiver.isEmpty() && receiver.equals(other.userId)) {
                    send(other, relay);
                    delivered++;
                }
            }
        }
        if (delivered == 0) {
            send(client, Json.obj("id", "error", "message", "Gift receiver " + receiver + " is not in the room"));
        }
    }

    private void videoStatus(Client client, Map<String, Object> msg) {
        Room room = rooms.get(str(msg, "name"));
        String streamId = str(msg, "sessionId");
        Stream stream = room == null ? null : room.streams.get(streamId);
        if (stream == null || stream.owner != client) {
            return;
        }
        stream.isVideo = "1".equals(str(msg, "status")) ? "1" : "0";
        Map<String, Object> relay = Json.obj("id", "enableVideo", "streamid", streamId, "status", stream.isVideo);
        for (Client other : room.audience()) {
            if (other != client) {
                send(other, relay);
            }
        }
    }

    private void joinRequest(Client client, Map<String, Object> msg) {
        remember(client, msg);
        Room room = rooms.get(str(msg, "name"));
        if (room == null || room.admin == null) {
            send(client, Json.obj("id", "nopresenter"));
            return;
        }
        for (Request request : room.waiting) {
            if (request.client == client) {
                return;
            }
        }
        room.waiting.add(new Request(client, client.userId, client.userName));
        send(room.admin.owner, Json.obj("id", "sendJoinRequestByViewer",
                "streamid", client.sessionId, "userid", client.userId, "userName", client.userName));
    }

    private void waitingList(Client client, Map<String, Object> msg) {
        Room room = rooms.get(str(msg, "name"));
        List<Object> data = new ArrayList<>();
        if (room != null) {
            for (Request request : room.waiting) {
                data.add(Json.obj("userid", request.userId, "userName", request.userName, "streamid", request.client.sessionId));
            }
        }
        send(client, Json.obj("id", "waitingList", "data", data));
    }

    private void waitingListAction(Client client, Map<String, Object> msg) {
        Room room = rooms.get(str(msg, "name"));
        if (room == null || !isAdmin(room, client)) {
            send(client, Json.obj("id", "error", "message", "Only the presenter answers join requests"));
            return;
        }
        String accepted = str(msg, "acceptedID");
        for (Iterator<Request> it = room.waiting.iterator(); it.hasNext(); ) {
            Request request = it.next();
            if (request.client.sessionId.equals(accepted) || request.userId.equals(accepted)) {
                it.remove();
                if ("1".equals(str(msg, "status"))) {
                    room.allowedGuests.add(request.userId);
                    send(request.client, Json.obj("id", "requestAcceptedByPresenter", "name", room.name));
                } else {
                    send(request.client, Json.obj("id", "requestDeclinedByPresenter", "name", room.name));
                }
                return;
            }
        }
        send(client, Json.obj("id", "error", "message", "No join request " + accepted));
    }

    private void invite(Client client, Map<String, Object> msg) {
        Room room = rooms.get(str(msg, "name"));
        String userId = str(msg, "userID");
        if (room == null || !isAdmin(room, client)) {
            send(client, Json.obj("id", "error", "message", "Only the presenter invites guests"));
            return;
        }
        int delivered = 0;
        for (Client member : room.members) {
            if (!userId.isEmpty() && userId.equals(member.userId) && member != client) {
                send(member, Json.obj("id", "inviteToJoin", "name", room.name));
                delivered++;
            }
        }
        if (delivered == 0) {
            send(client, Json.obj("id", "error", "message", "User " + userId + " is not in the room"));
        } else {
            room.allowedGuests.add(userId);
        }
    }

    private void leaveGuest(Client client, Map<String, Object> msg) {
        Room room = rooms.get(str(msg, "name"));
        Stream stream = room == null ? null : room.streams.get(str(msg, "streamid"));
        if (stream == null || stream == room.admin) {
            return;
        }
        if (stream.owner != client && !isAdmin(room, client)) {
            send(client, Json.obj("id", "error", "message", "Only the guest or the presenter ends a guest stream"));
            return;
        }
        room.allowedGuests.remove(stream.owner.userId);
        Map<String, Object> stop = Json.obj("id", "stopCommunication", "streamid", stream.id, "role", stream.role);
        Set<Client> audience = room.audience();
        room.streams.remove(stream.id);
        for (Client other : audience) {
            send(other, stop);
        }
    }

    /**
     * Sets a stream up again for the asking client: its own stream is published anew after
     * "sessionInfo" (createroom replaces the old one), another's is subscribed anew after "streamID".
     */
    private void reconnectStream(Client client, Map<String, Object> msg) {
        Room room = rooms.get(str(msg, "name"));
        String streamId = str(msg, "streamid");
        Stream stream = room == null ? null : room.streams.get(streamId);
        if (room != null && streamId.equals(client.sessionId)) {
            send(client, Json.obj("id", "sessionInfo", "value", client.sessionId));
        } else if (stream != null) {
            send(client, streamMessage(stream));
        } else {
            send(client, Json.obj("id", "error", "message", "No live stream " + streamId));
        }
    }

    // ---- leaving ----

    /** A client leaves a room: as presenter it ends the room; as guest its streams stop. */
    private void leave(Client client, Room room) {
        if (isAdmin(room, client)) {
            Map<String, Object> stop = Json.obj("id", "stopCommunication", "streamid", room.admin.id, "role", "admin");
            Set<Client> audience = room.audience();
            for (Stream stream : room.streams.values()) {
                audience.addAll(stream.subscribers);
            }
            audience.remove(client);
            rooms.remove(room.name);
            for (Client other : audience) {
                send(other, stop);
            }
            return;
        }
        for (Stream stream : new ArrayList<>(room.streams.values())) {
            stream.subscribers.remove(client);
            if (stream.owner == client) {
                unpublish(room, stream);
            }
        }
        room.waiting.removeIf(request -> request.client == client);
        if (room.members.remove(client)) {
            Map<String, Object> left = userMessage("userLeft", client);
            for (Client member : room.members) {
                send(member, left);
            }
        }
        if (room.admin == null && room.members.isEmpty() && room.streams.isEmpty()) {
            rooms.remove(room.name);
        }
    }

    private void unpublish(Room room, Stream stream) {
        room.streams.remove(stream.id);
        if (room.admin == stream) {
            room.admin = null;
        }
        Set<Client> audience = room.audience();
        audience.addAll(stream.subscribers);
        audience.remove(stream.owner);
        Map<String, Object> stop = Json.obj("id", "stopCommunication", "streamid", stream.id, "role", stream.role);
        for (Client other : audience) {
            send(other, stop);
        }
    }

    // ---- helpers ----

    private boolean isAdmin(Room room, Client client) {
        return room.admin != null && room.admin.owner == client;
    }

    private Stream findStream(String streamId) {
        for (Room room : rooms.values()) {
            Stream stream = room.streams.get(streamId);
            if (stream != null) {
                return stream;
            }
        }
        return null;
    }

    private int takePending(Client client, String connectionId) {
        Integer count = pendingCandidates.remove(client.sessionId + "|" + connectionId);
        return count == null ? 0 : count;
    }

    private static void remember(Client client, Map<String, Object> msg) {
        if (!str(msg, "userID").isEmpty()) {
            client.userId = str(msg, "userID");
        }
        if (msg.containsKey("userName")) {
            client.userName = str(msg, "userName");
        }
    }

    private static String roleOf(String role) {
        if (role.equalsIgnoreCase("admin")) {
            return "admin";
        }
        return role.equalsIgnoreCase("guest") ? "guest" : "viewer";
    }

    private static Map<String, Object> userMessage(String id, Client client) {
        return Json.obj("id", id, "userID", client.userId, "userName", client.userName);
    }

    private static Map<String, Object> streamMessage(Stream stream) {
        return Json.obj("id", "streamID", "value", stream.id, "role", stream.role,
                "userID", stream.owner.userId, "userName", stream.owner.userName, "isVideo", stream.isVideo);
    }

    private void reject(Client client, String id, String streamId, String message) {
        send(client, Json.obj("id", id, "response", "rejected", "message", message, "streamid", streamId));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object value) {
        return (Map<String, Object>) value;
    }

    private static String str(Map<String, Object> msg, String key) {
        Object value = msg.get(key);
        if (value == null) {
            return "";
        }
        if (value instanceof Double && ((Double) value) == Math.rint((Double) value)) {
            return String.valueOf(((Double) value).longValue());
        }
        return String.valueOf(value);
    }

    private static void send(Client client, Map<String, Object> message) {
        try {
            client.conn.send(Json.write(message));
        } catch (Exception ignored) {
            // the socket is closing; its onClose cleans up
        }
    }
}
