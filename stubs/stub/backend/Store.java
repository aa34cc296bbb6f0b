// Stand-in for the app's backend server (REST, in memory): the state it keeps and the relations between it.
package stub.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** All data of the stand-in server. Callers synchronize on the store. */
public final class Store {

    public static final class User {
        public String id, firstName = "", lastName = "", username = "", email = "", password = "";
        public String state = "", country = "", role = "user", isPrivate = "0", isNotify = "1", autoInvite = "0";
        public String pic = "", authId = "", authType = "", token, deviceToken = "", createdAt;
        /** Purchased coins, spent on gifts. */
        public int coins;
        /** Coins received through gifts, exchanged by withdrawals. */
        public int receivedCoins, giftCount;
        public String payType = "", paypalEmail = "", bankName = "", holderName = "", accountNumber = "",
                routingNumber = "", ifscCode = "", branchCode = "";

        public String name() {
            String n = (firstName + " " + lastName).trim();
            return n.isEmpty() ? username : n;
        }
    }

    public static final class Group {
        public String id, ownerId, name, type, createdAt;
        public final Set<String> members = new LinkedHashSet<>();
    }

    public static final class Broadcast {
        public String id, authorId, name, status = "live", audience, groupId, presenterType, lat, lng, createdAt;
        public final Set<String> invited = new LinkedHashSet<>();
        /** Likes per user (the app sends a running count of taps). */
        public final Map<String, Integer> likes = new LinkedHashMap<>();
        /** Viewers in the order they came, with the time of their first view. */
        public final Map<String, String> viewers = new LinkedHashMap<>();
        public boolean hasThumbnail;

        public int likeCount() {
            int n = 0;
            for (int v : likes.values()) n += v;
            return n;
        }
    }

    public static final class Comment {
        public String id, broadcastId, userId, text, createdAt;
    }

    public static final class FollowRequest {
        public String id, fromId, toId, createdAt;
    }

    public static final class Notification {
        public String id, toId, senderId, type, title, message, objectId, createdAt;
        public boolean read;
    }

    public static final class Gift {
        public String id, name, imageUrl, status = "active", createdAt;
        public int credit;
    }

    public static final class Pack {
        public String id, name, price, sku;
        public int coins;
    }

    public static final class GiftSend {
        public String id, giftId, senderId, receiverId, broadcastId, createdAt;
        public int count, credit;
    }

    public static final class Transaction {
        public String id, userId, packageId, amount, type, detail, createdAt;
        public int coins;
    }

    public static final class Withdrawal {
        public String id, userId, amount, status = "pending", cancelledMsg = "", createdAt;
        public int coins;
    }

    public static final class Upload {
        public final byte[] data;
        public final String contentType;

        public Upload(byte[] data, String contentType) {
            this.data = data;
            this.contentType = contentType;
        }
    }

    public static final class Report {
        public String id, userId, broadcastId, description, createdAt;
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Group> groups = new LinkedHashMap<>();
    public final Map<String, Broadcast> broadcasts = new LinkedHashMap<>();
    public final List<Comment> comments = new ArrayList<>();
    /** "a>b" means a follows b; the value is the time. */
    public final Map<String, String> follows = new LinkedHashMap<>();
    /** "a>b" means a blocked b. */
    public final Set<String> blocks = new LinkedHashSet<>();
    public final Map<String, FollowRequest> requests = new LinkedHashMap<>();
    public final Map<String, Notification> notifications = new LinkedHashMap<>();
    public final Map<String, Gift> gifts = new LinkedHashMap<>();
    public final Map<String, Pack> packs = new LinkedHashMap<>();
    public final List<GiftSend> giftSends = new ArrayList<>();
    public final List<Transaction> transactions = new ArrayList<>();
    public final Map<String, Withdrawal> withdrawals = new LinkedHashMap<>();
    public final List<Report> reports = new ArrayList<>();
    /** Stored files by path under /uploads/ (e.g. "broadcast/12.png"). */
    public final Map<String, Upload> uploads = new LinkedHashMap<>();
    /** Hashtag channels: tag -> id, in the order first seen. */
    public final Map<String, String> channelIds = new LinkedHashMap<>();

    private int seq = 0;

    public String nextId() {
        return String.valueOf(++seq);
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public User user(String id) {
        return id == null ? null : users.get(id);
    }

    public User byLogin(String login) {
        if (login == null || login.trim().isEmpty()) return null;
        String l = login.trim();
        for (User u : users.values())
            if (u.username.equalsIgnoreCase(l) || (!u.email.isEmpty() && u.email.equalsIgnoreCase(l))) return u;
        return null;
    }

    public User byUsername(String username) {
        for (User u : users.values()) if (u.username.equalsIgnoreCase(username)) return u;
        return null;
    }

    public User byEmail(String email) {
        if (email == null || email.trim().isEmpty()) return null;
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    public User addUser(String username, String email, String password) {
        User u = new User();
        u.id = nextId();
        u.username = username;
        u.email = email == null ? "" : email;
        u.password = password == null ? "" : password;
        u.token = newToken();
        u.createdAt = now();
        users.put(u.id, u);
        return u;
    }

    /** A username not yet taken, built from the wish. */
    public String freeUsername(String wish) {
        String base = wish == null ? "" : wish.replaceAll("[^A-Za-z0-9._]", "");
        if (base.isEmpty()) base = "user";
        String name = base;
        for (int i = 1; byUsername(name) != null; i++) name = base + i;
        return name;
    }

    // ---- relations ----

    public boolean follows(String a, String b) {
        return follows.containsKey(a + ">" + b);
    }

    public boolean blocked(String a, String b) {
        return blocks.contains(a + ">" + b);
    }

    public boolean eitherBlocked(String a, String b) {
        return blocked(a, b) || blocked(b, a);
    }

    public FollowRequest request(String from, String to) {
        for (FollowRequest r : requests.values()) if (r.fromId.equals(from) && r.toId.equals(to)) return r;
        return null;
    }

    /** "1" following, "2" requested, "0" neither. */
    public String followState(String viewer, String other) {
        if (viewer == null) return "0";
        if (follows(viewer, other)) return "1";
        return request(viewer, other) != null ? "2" : "0";
    }

    public List<String> followers(String id) {
        List<String> out = new ArrayList<>();
        for (String k : follows.keySet()) {
            String[] p = k.split(">");
            if (p[1].equals(id) && users.containsKey(p[0])) out.add(p[0]);
        }
        return out;
    }

    public List<String> following(String id) {
        List<String> out = new ArrayList<>();
        for (String k : follows.keySet()) {
            String[] p = k.split(">");
            if (p[0].equals(id) && users.containsKey(p[1])) out.add(p[1]);
        }
        return out;
    }

    public void unlink(String a, String b) {
        follows.remove(a + ">" + b);
        follows.remove(b + ">" + a);
        FollowRequest r1 = request(a, b), r2 = request(b, a);
        if (r1 != null) requests.remove(r1.id);
        if (r2 != null) requests.remove(r2.id);
    }

    public int broadcastCount(String userId) {
        int n = 0;
        for (Broadcast b : broadcasts.values()) if (b.authorId.equals(userId)) n++;
        return n;
    }

    public int ownedGroupCount(String userId) {
        int n = 0;
        for (Group g : groups.values()) if (g.ownerId.equals(userId)) n++;
        return n;
    }

    public Broadcast liveBroadcastOf(String userId) {
        Broadcast found = null;
        for (Broadcast b : broadcasts.values())
            if (b.authorId.equals(userId) && "live".equals(b.status)) found = b;
        return found;
    }

    /** Whether the viewer may see the broadcast: its audience, and no block either way. */
    public boolean canSee(Broadcast b, String viewer) {
        if (viewer != null && viewer.equals(b.authorId)) return true;
        if (viewer != null && eitherBlocked(viewer, b.authorId)) return false;
        if ("group".equals(b.audience)) {
            Group g = groups.get(b.groupId);
            return viewer != null && g != null && (g.members.contains(viewer) || g.ownerId.equals(viewer));
        }
        // "users" with no invited ids is the presenter's followers
        if ("users".equals(b.audience)) return viewer != null && (b.invited.isEmpty() ? followers(b.authorId) : b.invited).contains(viewer);
        return true;
    }

    public Notification notify(String toId, String senderId, String type, String title, String message, String objectId) {
        if (toId == null || toId.equals(senderId) || !users.containsKey(toId)) return null;
        Notification n = new Notification();
        n.id = nextId();
        n.toId = toId;
        n.senderId = senderId;
        n.type = type;
        n.title = title;
        n.message = message;
        n.objectId = objectId;
        n.createdAt = now();
        notifications.put(n.id, n);
        return n;
    }
}
