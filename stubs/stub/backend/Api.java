// Stand-in for the app's backend server (REST, in memory): the endpoints the app calls.
package stub.backend;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import stub.backend.Store.Broadcast;
import stub.backend.Store.FollowRequest;
import stub.backend.Store.Group;
import stub.backend.Store.Notification;
import stub.backend.Store.User;

/**
 * Answers each route ("user/login", "broadcast/home", ...) from the {@link Store}. The caller
 * holds the store's lock. Status is the text "true"/"false", except where the app reads it
 * with getBoolean (then a JSON boolean).
 */
final class Api {
    static final int PAGE_SIZE = 10;
    static final String COIN_VALUE = "0.5";

    private final Store s;
    private final Supplier<String> base;

    Api(Store store, Supplier<String> base) {
        this.s = store;
        this.base = base;
        seed();
    }

    /** Gifts and coin packs the wallet offers (data, not answers). */
    private void seed() {
        Object[][] gifts = {{"Rose", 5, 0xE91E63}, {"Heart", 10, 0xF44336}, {"Star", 20, 0xFFC107},
                {"Cake", 50, 0x8BC34A}, {"Crown", 100, 0x3F51B5}, {"Rocket", 500, 0x009688}};
        for (Object[] g : gifts) {
            Store.Gift gift = new Store.Gift();
            gift.id = s.nextId();
            gift.name = (String) g[0];
            gift.credit = (Integer) g[1];
            gift.createdAt = Store.now();
            s.uploads.put("gift/" + gift.id + ".png", new Store.Upload(png(48, 48, (Integer) g[2]), "image/png"));
            s.gifts.put(gift.id, gift);
        }
        Object[][] packs = {{"Starter", 100, "0.99", "coins_100"}, {"Popular", 550, "4.99", "coins_550"},
                {"Big", 1200, "9.99", "coins_1200"}, {"Huge", 6500, "49.99", "coins_6500"}};
        for (Object[] p : packs) {
            Store.Pack pack = new Store.Pack();
            pack.id = s.nextId();
            pack.name = (String) p[0];
            pack.coins = (Integer) p[1];
            pack.price = (String) p[2];
            pack.sku = (String) p[3];
            s.packs.put(pack.id, pack);
        }
    }

    // ---- helpers ----

    private static String p(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null || v.equals("null") ? "" : v.trim();
    }

    private static Json.Obj result(Object status, String msg) {
        return Json.obj().put("status", status).put("status_message", msg).put("message", msg);
    }

    private static Json.Obj ok(String msg) {
        return result("true", msg);
    }

    private static Json.Obj fail(String msg) {
        return result("false", msg);
    }

    private static Json.Obj okB(String msg) {
        return result(true, msg);
    }

    private static Json.Obj failB(String msg) {
        return result(false, msg);
    }

    private static int toInt(String v, int dflt) {
        try {
            return Integer.parseInt(v.trim());
        } catch (Exception e) {
            return dflt;
        }
    }

    /** One page of size PAGE_SIZE (pages from 1); an absent or non-numeric page gives everything. */
    private static <T> List<T> page(List<T> all, Map<String, String> params) {
        String raw = p(params, "page_no");
        if (raw.isEmpty() || !raw.matches("-?\\d+")) return all;
        int page = Math.max(1, Integer.parseInt(raw));
        int from = (page - 1) * PAGE_SIZE;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    private static <T> List<T> newestFirst(Iterable<T> items) {
        List<T> out = new ArrayList<>();
        for (T t : items) out.add(0, t);
        return out;
    }

    private static boolean matches(String keyword, String... fields) {
        if (keyword.isEmpty()) return true;
        String k = keyword.toLowerCase(Locale.ROOT);
        for (String f : fields) if (f != null && f.toLowerCase(Locale.ROOT).contains(k)) return true;
        return false;
    }

    private String pic(User u) {
        return u.pic.isEmpty() ? base.get() + "/uploads/profile/" + u.id + ".png" : u.pic;
    }

    private String uid(Map<String, String> params) {
        String id = p(params, "user_id");
        return id.isEmpty() ? p(params, "userid") : id;
    }

    /** The member named by member_id, else by username, else the caller. */
    private User member(Map<String, String> params, User me) {
        String id = p(params, "member_id");
        if (!id.isEmpty()) return s.user(id);
        String name = p(params, "username");
        if (!name.isEmpty() && s.byUsername(name) != null) return s.byUsername(name);
        return me;
    }

    private Json.Obj loginDetails(User u) {
        return Json.obj().put("id", u.id).put("user_id", u.id).put("first_name", u.firstName).put("last_name", u.lastName)
                .put("username", u.username).put("email", u.email).put("access_token", u.token)
                .put("state", u.state).put("country", u.country).put("role", u.role)
                .put("is_private", u.isPrivate).put("is_notify", u.isNotify).put("auto_invite", u.autoInvite)
                .put("is_auto_group_invite", u.autoInvite)
                .put("follower_count", s.followers(u.id).size()).put("following_count", s.following(u.id).size())
                .put("broadcast_count", s.broadcastCount(u.id)).put("group_count", s.ownedGroupCount(u.id))
                .put("profile_pic", pic(u)).put("coins", u.coins);
    }

    private Json.Obj userItem(User u, User me) {
        return Json.obj().put("user_id", u.id).put("first_name", u.firstName).put("last_name", u.lastName)
                .put("name", u.name()).put("username", u.username).put("email", u.email).put("state", u.state)
                .put("country", u.country).put("role", u.role).put("profile_pic", pic(u))
                .put("follower_count", s.followers(u.id).size()).put("following_count", s.following(u.id).size())
                .put("broadcast_count", s.broadcastCount(u.id)).put("group_count", s.ownedGroupCount(u.id))
                .put("is_private", u.isPrivate).put("is_notify", u.isNotify).put("is_auto_group_invite", u.autoInvite)
                .put("user_follow_status", s.followState(me.id, u.id)).put("is_block", s.blocked(me.id, u.id));
    }

    private Json.Obj contact(User u, User me) {
        return Json.obj().put("user_id", u.id).put("name", u.name()).put("username", u.username)
                .put("profile_pic", pic(u)).put("follower_status", s.follows(u.id, me.id) ? "1" : "0")
                .put("is_private", u.isPrivate).put("user_follow_status", s.followState(me.id, u.id));
    }

    private Json.Obj broadcastItem(Broadcast b) {
        User a = s.user(b.authorId);
        return Json.obj().put("broadcast_id", b.id).put("broadcast_name", b.name).put("broadcast_status", b.status)
                .put("author_id", b.authorId).put("author_name", a == null ? "" : a.name())
                .put("author_pic", a == null ? "" : pic(a)).put("author_country", a == null ? "" : a.country)
                .put("latitude", b.lat).put("longitude", b.lng).put("like_count", b.likeCount())
                .put("viewer_count", b.viewers.size()).put("created_at", b.createdAt)
                .put("presenter_type", b.presenterType).put("type", b.audience);
    }

    private Json.Obj broadcastList(List<Broadcast> list, Map<String, String> params, boolean boolStatus) {
        List<Object> out = Json.arr();
        for (Broadcast b : page(list, params)) out.add(broadcastItem(b));
        String msg = out.isEmpty() ? "No broadcasts found" : "Broadcasts";
        return (boolStatus ? okB(msg) : ok(msg)).put("result", out);
    }

    private List<Broadcast> visible(User me, String keyword) {
        List<Broadcast> out = new ArrayList<>();
        for (Broadcast b : newestFirst(s.broadcasts.values())) {
            User a = s.user(b.authorId);
            if (s.canSee(b, me == null ? null : me.id) && matches(keyword, b.name, a == null ? "" : a.name(),
                    a == null ? "" : a.username)) out.add(b);
        }
        return out;
    }

    private Broadcast broadcastOf(Map<String, String> params) {
        String id = p(params, "broadcast_id");
        // Recorded items send "mediaUrl,id".
        if (id.contains(",")) id = id.substring(id.lastIndexOf(',') + 1).trim();
        return s.broadcasts.get(id);
    }

    // ---- dispatch ----

    Json.Obj handle(String route, Map<String, String> params, Map<String, BackendServer.Part> files) {
        switch (route) {
            case "user/login": return login(params);
            case "user/register": return register(params);
            case "user/oauth": return oauth(params);
            case "user/forgotpassword": return forgotPassword(params);
            case "fileupload": return fileUpload(params, files);
            case "broadcast/channels": return channels(params);
            case "broadcast/home": return home(params);
            case "broadcast/suggested": return suggested(params);
            default:
                break;
        }
        User me = s.user(uid(params));
        if (me == null || !me.token.equals(p(params, "access_token"))) {
            String msg = "Invalid access token. Please log in again.";
            return fail(msg).put("result", Json.arr());
        }
        switch (route) {
            case "user/change_password": return changePassword(params, me);
            case "user/edit_profile": return editProfile(params, me);
            case "user/profileinfo": return profileInfo(params, me);
            case "user/update_broadcast_settings": return settings(params, me);
            case "user/follow_unfollow_block": return followBlock(params, me);
            case "admin/postresponsestatus": return respondRequest(params, me);
            case "admin/getrequestlist": return requestList(params, me);
            case "user/followers_list": return followList(params, me, true);
            case "user/following_list": return followList(params, me, false);
            case "user/block_list": return blockList(params, me);
            case "user/user_list": return userList(params, me);
            case "broadcast/aegroup": return saveGroup(params, me);
            case "broadcast/group_delete": return deleteGroup(params, me);
            case "broadcast/leftgroup": return leaveGroup(params, me);
            case "broadcast/mygroup": return groupList(params, me, true);
            case "broadcast/membergroup": return groupList(params, me, false);
            case "admin/groupview": return groupView(params, me);
            case "broadcast/aebroadcast": return saveBroadcast(params, me);
            case "broadcast/actionbt": return action(params, me);
            case "broadcast/details": return details(params, me);
            case "broadcast/listing": return listing(params, me);
            case "broadcast/live": return live(params, me);
            case "broadcast/myrecentbt": return recent(params, me);
            case "broadcast/participants": return participants(params, me);
            case "broadcast/report": return report(params, me);
            case "user/notifications": return notifications(params, me);
            case "user/notifications_update": return notificationsUpdate(params, me);
            case "user/giftlists": return giftList(params);
            case "user/sendgift": return sendGift(params, me);
            case "user/packlists": return packList(params, me);
            case "user/savetransaction": return saveTransaction(params, me);
            case "user/receivedcoindetails": return coinDetails(me);
            case "user/receivedgiftlists": return receivedGifts(params, me);
            case "user/transactionlist": return transactionList(params, me);
            case "user/savebankdetails": return saveBankDetails(params, me);
            case "user/sendwithdrawreq": return withdraw(params, me);
            case "user/withdrawreqlist": return withdrawList(params, me);
            default: return null;
        }
    }

    // ---- account ----

    private Json.Obj login(Map<String, String> params) {
        String login = p(params, "username");
        if (login.isEmpty() || p(params, "password").isEmpty()) return fail("Please enter username and password");
        User u = s.byLogin(login);
        if (u == null) return fail("No account found for " + login);
        if (!u.password.equals(params.get("password"))) return fail("Incorrect password");
        u.deviceToken = p(params, "device_token");
        return ok("Login successful").put("details", loginDetails(u));
    }

    private Json.Obj register(Map<String, String> params) {
        String username = p(params, "username"), email = p(params, "email"), password = params.get("password");
        if (username.isEmpty() || email.isEmpty() || password == null || password.isEmpty())
            return fail("Username, e-mail and password are required");
        if (s.byUsername(username) != null) return fail("This username is already taken");
        if (s.byEmail(email) != null) return fail("This e-mail is already registered");
        User u = s.addUser(username, email, password);
        fillProfile(u, params);
        u.deviceToken = p(params, "device_token");
        return ok("Registration successful").put("details", loginDetails(u));
    }

    private void fillProfile(User u, Map<String, String> params) {
        if (params.containsKey("first_name")) u.firstName = p(params, "first_name");
        if (params.containsKey("last_name")) u.lastName = p(params, "last_name");
        if (params.containsKey("state")) u.state = p(params, "state");
        if (params.containsKey("country")) u.country = p(params, "country");
        String picture = p(params, "profile_pic");
        // The app may send back the avatar address it was given; that keeps the current picture.
        if (!picture.isEmpty() && !picture.endsWith("/uploads/profile/" + u.id + ".png")) u.pic = picture;
    }

    private Json.Obj oauth(Map<String, String> params) {
        String authId = p(params, "auth_id"), authType = p(params, "auth_type");
        if (authId.isEmpty()) return failB("Sign-in failed: no account id");
        User u = null;
        for (User x : s.users.values()) if (x.authId.equals(authId) && x.authType.equals(authType)) u = x;
        String email = p(params, "email");
        if (u == null && !email.isEmpty() && (u = s.byEmail(email)) != null) {
            u.authId = authId;
            u.authType = authType;
        }
        if (u == null) {
            u = s.addUser(s.freeUsername(p(params, "username")), email, "");
            u.authId = authId;
            u.authType = authType;
            fillProfile(u, params);
        } else if (!p(params, "profile_pic").isEmpty()) {
            fillProfile(u, Map.of("profile_pic", p(params, "profile_pic")));
        }
        u.deviceToken = p(params, "device_token");
        return okB("Login successful").put("details", loginDetails(u));
    }

    private Json.Obj forgotPassword(Map<String, String> params) {
        User u = s.byEmail(p(params, "email"));
        if (u == null) return fail("No account found with this e-mail");
        return ok("A link to reset your password has been sent to " + u.email);
    }

    private Json.Obj changePassword(Map<String, String> params, User me) {
        if (!me.password.equals(params.get("old_password"))) return failB("Old password is incorrect");
        String pw = params.get("new_password");
        if (pw == null || pw.isEmpty()) return failB("Please enter a new password");
        me.password = pw;
        me.token = Store.newToken();
        return okB("Password changed successfully").put("access_token", me.token);
    }

    private Json.Obj editProfile(Map<String, String> params, User me) {
        fillProfile(me, params);
        return ok("Profile updated successfully").put("details", loginDetails(me));
    }

    private Json.Obj profileInfo(Map<String, String> params, User me) {
        User u = member(params, me);
        if (u == null) return fail("User not found");
        int likes = 0;
        for (Broadcast b : s.broadcasts.values()) if (b.authorId.equals(u.id)) likes += b.likeCount();
        String state = s.blocked(me.id, u.id) ? "block" : s.follows(me.id, u.id) ? "follow"
                : s.request(me.id, u.id) != null ? "request" : "";
        Broadcast live = s.liveBroadcastOf(u.id);
        Json.Obj d = Json.obj().put("user_id", u.id).put("first_name", u.firstName).put("last_name", u.lastName)
                .put("username", u.username).put("email", u.email).put("profile_pic", pic(u))
                .put("state", u.state).put("country", u.country).put("dob", "").put("age", "")
                .put("total_like_count", String.valueOf(likes)).put("uniqid", "@" + u.username)
                .put("broadcast_count", String.valueOf(s.broadcastCount(u.id)))
                .put("follower_count", String.valueOf(s.followers(u.id).size()))
                .put("following_count", String.valueOf(s.following(u.id).size()))
                .put("group_count", String.valueOf(s.ownedGroupCount(u.id)))
                .put("is_private", u.isPrivate).put("is_block", s.blocked(me.id, u.id))
                .put("is_follow", s.follows(me.id, u.id)).put("follow_status", state)
                .put("presenter_type", live == null ? "" : live.presenterType)
                .put("broadcast_id", live == null ? "" : live.id);
        return ok("Profile details").put("details", d);
    }

    private Json.Obj settings(Map<String, String> params, User me) {
        String n = p(params, "is_notify"), pr = p(params, "is_private"), g = p(params, "is_auto_group_invite");
        if (!n.isEmpty()) me.isNotify = n;
        if (!g.isEmpty()) me.autoInvite = g;
        if (!pr.isEmpty()) {
            me.isPrivate = pr;
            // Going public lets the waiting requests in.
            if (pr.equals("0")) for (FollowRequest r : new ArrayList<>(s.requests.values()))
                if (r.toId.equals(me.id)) acceptRequest(r, me);
        }
        return ok("Settings updated").put("details", Json.obj().put("is_notify", me.isNotify)
                .put("is_private", me.isPrivate).put("is_auto_group_invite", me.autoInvite));
    }

    // ---- follow, requests, block ----

    private Json.Obj followBlock(Map<String, String> params, User me) {
        User u = s.user(p(params, "member_id"));
        if (u == null) return fail("User not found");
        if (u.id.equals(me.id)) return fail("You cannot do this to yourself");
        String msg;
        switch (p(params, "type")) {
            case "1":
                if (s.blocked(me.id, u.id)) return fail("Unblock " + u.name() + " first");
                if (s.blocked(u.id, me.id)) return fail("You cannot follow " + u.name());
                if (s.follows(me.id, u.id)) msg = "You already follow " + u.name();
                else if (s.request(me.id, u.id) != null) msg = "Follow request already sent";
                else if ("1".equals(u.isPrivate)) {
                    FollowRequest r = new FollowRequest();
                    r.id = s.nextId();
                    r.fromId = me.id;
                    r.toId = u.id;
                    r.createdAt = Store.now();
                    s.requests.put(r.id, r);
                    s.notify(u.id, me.id, "request_sent", "Follow request", me.name() + " wants to follow you", me.id);
                    msg = "Follow request sent";
                } else {
                    s.follows.put(me.id + ">" + u.id, Store.now());
                    s.notify(u.id, me.id, "follow", "New follower", me.name() + " started following you", me.id);
                    msg = "You are now following " + u.name();
                }
                break;
            case "2":
                s.unlink(me.id, u.id);
                s.blocks.add(me.id + ">" + u.id);
                msg = u.name() + " is blocked";
                break;
            case "3":
                FollowRequest r = s.request(me.id, u.id);
                if (r != null) s.requests.remove(r.id);
                s.follows.remove(me.id + ">" + u.id);
                msg = "You unfollowed " + u.name();
                break;
            case "4":
                s.blocks.remove(me.id + ">" + u.id);
                msg = u.name() + " is unblocked";
                break;
            default:
                return fail("Unknown action");
        }
        return ok(msg).put("user_follow_status", s.followState(me.id, u.id))
                .put("is_block", s.blocked(me.id, u.id) ? "1" : "0")
                .put("follower_count", s.followers(u.id).size());
    }

    private void acceptRequest(FollowRequest r, User me) {
        s.requests.remove(r.id);
        s.follows.put(r.fromId + ">" + r.toId, Store.now());
        s.notify(r.fromId, me.id, "request_accept", "Request accepted", me.name() + " accepted your follow request", me.id);
    }

    private Json.Obj respondRequest(Map<String, String> params, User me) {
        FollowRequest r = s.requests.get(p(params, "connect_id"));
        if (r == null) r = s.request(p(params, "follower_id"), me.id);
        if (r == null || !r.toId.equals(me.id)) return failB("Request not found").put("result", Json.obj().put("message", ""));
        boolean accept = p(params, "status").equals("1");
        if (accept) acceptRequest(r, me);
        else s.requests.remove(r.id);
        return okB(accept ? "Request accepted" : "Request declined")
                .put("result", Json.obj().put("message", accept ? "accept" : "decline"));
    }

    private Json.Obj requestList(Map<String, String> params, User me) {
        List<FollowRequest> mine = new ArrayList<>();
        for (FollowRequest r : newestFirst(s.requests.values())) if (r.toId.equals(me.id) && s.user(r.fromId) != null) mine.add(r);
        List<Object> out = Json.arr();
        for (FollowRequest r : page(mine, params)) {
            User u = s.user(r.fromId);
            out.add(Json.obj().put("connect_id", r.id).put("id", u.id).put("user_id", u.id).put("name", u.name())
                    .put("username", u.username).put("profile_pic", pic(u)).put("created_at", r.createdAt));
        }
        return okB(out.isEmpty() ? "No requests" : "Requests").put("result", out);
    }

    private Json.Obj followList(Map<String, String> params, User me, boolean followers) {
        User u = member(params, me);
        if (u == null) return fail("User not found").put("result", Json.arr());
        List<Object> out = Json.arr();
        for (String id : page(followers ? s.followers(u.id) : s.following(u.id), params)) out.add(contact(s.user(id), me));
        return ok(out.isEmpty() ? "No users found" : "Users").put("result", out);
    }

    private Json.Obj blockList(Map<String, String> params, User me) {
        List<User> list = new ArrayList<>();
        for (String k : s.blocks) {
            String[] pair = k.split(">");
            if (pair[0].equals(me.id) && s.user(pair[1]) != null) list.add(s.user(pair[1]));
        }
        List<Object> out = Json.arr();
        for (User u : page(list, params))
            out.add(Json.obj().put("id", u.id).put("user_id", u.id).put("name", u.name()).put("username", u.username)
                    .put("profile_pic", pic(u)));
        return ok(out.isEmpty() ? "No blocked users" : "Blocked users").put("result", out);
    }

    private Json.Obj userList(Map<String, String> params, User me) {
        String keyword = p(params, "keyword"), sort = p(params, "sort");
        List<User> list = new ArrayList<>();
        for (User u : s.users.values())
            if (!u.id.equals(me.id) && !s.blocked(u.id, me.id)
                    && matches(keyword, u.username, u.firstName, u.lastName, u.name(), u.email)) list.add(u);
        Comparator<User> newest = Comparator.comparing((User u) -> Integer.parseInt(u.id)).reversed();
        if (sort.equals("1")) list.sort(newest);
        else if (sort.equals("2"))
            list.sort(Comparator.comparing((User u) -> s.followers(u.id).size()).reversed().thenComparing(newest));
        List<Object> out = Json.arr();
        for (User u : page(list, params)) out.add(userItem(u, me));
        return ok(out.isEmpty() ? "No users found" : "Users").put("result", out);
    }

    // ---- groups ----

    private Json.Obj saveGroup(Map<String, String> params, User me) {
        String name = p(params, "group_name").replace("%20", " ").trim();
        String groupId = p(params, "group_id");
        List<String> ids = new ArrayList<>();
        for (String id : p(params, "user_ids").split(","))
            if (!id.trim().isEmpty() && s.user(id.trim()) != null && !id.trim().equals(me.id)) ids.add(id.trim());
        Group g;
        String msg;
        if (groupId.isEmpty()) {
            if (name.isEmpty()) return failB("Please enter a group name");
            g = new Group();
            g.id = s.nextId();
            g.ownerId = me.id;
            g.createdAt = Store.now();
            g.name = name;
            g.type = p(params, "type").isEmpty() ? "users" : p(params, "type");
            s.groups.put(g.id, g);
            msg = "Group created successfully";
        } else {
            g = s.groups.get(groupId);
            if (g == null) return failB("Group not found");
            if (!g.ownerId.equals(me.id)) return failB("Only the owner can change this group");
            if (!name.isEmpty()) g.name = name;
            msg = "Group updated successfully";
            // A non-empty list is the new member list (the app sends all selected users).
            if (!ids.isEmpty()) g.members.retainAll(ids);
        }
        for (String id : ids)
            if (g.members.add(id))
                s.notify(id, me.id, "add_group", "Group", me.name() + " added you to the group " + g.name, g.id);
        return okB(msg).put("group_id", g.id);
    }

    private Json.Obj deleteGroup(Map<String, String> params, User me) {
        Group g = s.groups.get(p(params, "group_id"));
        if (g == null) return failB("Group not found");
        if (!g.ownerId.equals(me.id)) return failB("Only the owner can delete this group");
        s.groups.remove(g.id);
        return okB("Group deleted successfully");
    }

    private Json.Obj leaveGroup(Map<String, String> params, User me) {
        Group g = s.groups.get(p(params, "group_id"));
        if (g == null) return failB("Group not found");
        if (g.ownerId.equals(me.id)) return failB("The owner cannot leave the group; delete it instead");
        if (!g.members.remove(me.id)) return failB("You are not a member of this group");
        return okB("You left the group " + g.name);
    }

    private Json.Obj groupList(Map<String, String> params, User me, boolean owned) {
        User u = owned ? member(params, me) : me;
        if (u == null) return fail("User not found").put("result", Json.arr());
        boolean all = owned && p(params, "type").equals("all");
        List<Group> list = new ArrayList<>();
        for (Group g : newestFirst(s.groups.values())) {
            boolean own = g.ownerId.equals(u.id), in = g.members.contains(u.id);
            if (owned ? (own || (all && in)) : in) list.add(g);
        }
        List<Object> out = Json.arr();
        for (Group g : page(list, params)) {
            User o = s.user(g.ownerId);
            out.add(Json.obj().put("group_id", g.id).put("group_name", g.name).put("type", g.type)
                    .put("created_at", g.createdAt).put("owner_id", g.ownerId)
                    .put("owner_username", o == null ? "" : o.username).put("profile_pic", o == null ? "" : pic(o))
                    .put("member_count", g.members.size()));
        }
        return ok(out.isEmpty() ? "No groups found" : "Groups").put("result", out);
    }

    private Json.Obj groupView(Map<String, String> params, User me) {
        Group g = s.groups.get(p(params, "id"));
        if (g == null) g = s.groups.get(p(params, "group_id"));
        if (g == null) return failB("Group not found");
        if (!g.ownerId.equals(me.id) && !g.members.contains(me.id)) return failB("You are not a member of this group");
        User o = s.user(g.ownerId);
        List<Object> members = Json.arr();
        for (String id : g.members) {
            User u = s.user(id);
            if (u != null) members.add(Json.obj().put("user_id", u.id).put("profile_pic", pic(u))
                    .put("user_name", u.name()).put("username", u.username));
        }
        return okB("Group details").put("result", Json.obj().put("group_id", g.id).put("group_created_by", g.ownerId)
                .put("owner_username", o == null ? "" : o.username).put("owner_profile_pic", o == null ? "" : pic(o))
                .put("group_name", g.name).put("type", g.type).put("created_at", g.createdAt)
                .put("member_details", members));
    }

    // ---- broadcasts ----

    private Json.Obj saveBroadcast(Map<String, String> params, User me) {
        Broadcast b = broadcastOf(params);
        boolean created = b == null;
        if (created) {
            b = new Broadcast();
            b.id = s.nextId();
            b.authorId = me.id;
            b.createdAt = Store.now();
        } else if (!b.authorId.equals(me.id)) {
            return fail("Only the presenter can change this broadcast");
        }
        String name = p(params, "broadcast_name");
        if (created || !name.isEmpty()) b.name = name;
        String type = p(params, "type");
        if (created || !type.isEmpty()) b.audience = type.isEmpty() ? "public" : type;
        if (created || params.containsKey("group_id")) b.groupId = p(params, "group_id");
        if (created || params.containsKey("presenter_type"))
            b.presenterType = p(params, "presenter_type").isEmpty() ? "1" : p(params, "presenter_type");
        if (created || params.containsKey("lat")) b.lat = coordinate(p(params, "lat"));
        if (created || params.containsKey("long")) b.lng = coordinate(p(params, "long"));
        if (params.containsKey("invite_user_id")) {
            b.invited.clear();
            for (String id : p(params, "invite_user_id").split(",")) if (!id.trim().isEmpty()) b.invited.add(id.trim());
        }
        if ("group".equals(b.audience) && !s.groups.containsKey(b.groupId)) return fail("Group not found");
        if (created) {
            s.broadcasts.put(b.id, b);
            for (String tag : hashtags(b.name)) s.channelIds.computeIfAbsent(tag, t -> s.nextId());
            announce(b, me);
        }
        return ok(created ? "Broadcast created" : "Broadcast updated").put("broadcast_id", b.id)
                .put("details", broadcastItem(b));
    }

    private static String coordinate(String v) {
        try {
            Double.parseDouble(v);
            return v;
        } catch (Exception e) {
            return "0";
        }
    }

    /** Tells the audience that the broadcast started. */
    private void announce(Broadcast b, User me) {
        List<String> to = new ArrayList<>();
        if ("group".equals(b.audience)) {
            Group g = s.groups.get(b.groupId);
            to.add(g.ownerId);
            to.addAll(g.members);
        } else if ("users".equals(b.audience) && !b.invited.isEmpty()) {
            to.addAll(b.invited);
        } else {
            to.addAll(s.followers(me.id));
        }
        for (String id : to) {
            User u = s.user(id);
            if (u != null && !"0".equals(u.isNotify) && !s.eitherBlocked(id, me.id))
                s.notify(id, me.id, "start_broadcast", "Live now", me.name() + " is live: " + b.name, b.id);
        }
    }

    private static List<String> hashtags(String text) {
        List<String> out = new ArrayList<>();
        Matcher m = Pattern.compile("#(\\w+)").matcher(text == null ? "" : text);
        while (m.find()) if (!out.contains(m.group(1).toLowerCase(Locale.ROOT))) out.add(m.group(1).toLowerCase(Locale.ROOT));
        return out;
    }

    private Json.Obj action(Map<String, String> params, User me) {
        Broadcast b = broadcastOf(params);
        if (b == null) return fail("Broadcast not found").put("is_live", "false");
        boolean author = b.authorId.equals(me.id);
        Json.Obj out;
        switch (p(params, "action_type")) {
            case "1":
                if (!author) return fail("Only the presenter can delete this broadcast");
                s.broadcasts.remove(b.id);
                s.uploads.remove("broadcast/" + b.id + ".png");
                out = ok("Broadcast deleted");
                break;
            case "2":
                if (!author) return fail("Only the presenter can stop this broadcast");
                b.status = "stop";
                out = ok("Broadcast stopped");
                break;
            case "3":
                out = ok("live".equals(b.status) ? "Broadcast is live" : "Broadcast has ended");
                break;
            case "4":
                int taps = toInt(p(params, "like_count"), 1);
                int before = b.likes.getOrDefault(me.id, 0);
                b.likes.put(me.id, taps > before ? taps : before + (taps <= 0 ? 0 : 1));
                out = ok("Liked");
                break;
            case "5":
                String text = params.getOrDefault("cmt_desc", "");
                if (text.trim().isEmpty()) return fail("Please enter a comment");
                Store.Comment c = new Store.Comment();
                c.id = s.nextId();
                c.broadcastId = b.id;
                c.userId = me.id;
                c.text = text;
                c.createdAt = Store.now();
                s.comments.add(c);
                out = ok("Comment added").put("comment_id", c.id);
                break;
            case "6":
                if (!author) {
                    // Kept in the order of the latest view, with its time.
                    b.viewers.remove(me.id);
                    b.viewers.put(me.id, Store.now());
                }
                out = ok("Viewed");
                break;
            default:
                return fail("Unknown action");
        }
        return out.put("broadcast_id", b.id).put("is_live", "live".equals(b.status) ? "true" : "false")
                .put("like_count", b.likeCount()).put("viewer_count", b.viewers.size());
    }

    private Json.Obj details(Map<String, String> params, User me) {
        Broadcast b = broadcastOf(params);
        if (b == null || !s.canSee(b, me.id)) return fail("Broadcast not found").put("result", Json.arr());
        Json.Obj item = broadcastItem(b);
        boolean follow = s.follows(me.id, b.authorId), block = s.blocked(me.id, b.authorId);
        boolean requested = s.request(me.id, b.authorId) != null;
        item.put("like_count", String.valueOf(b.likeCount())).put("viewer_count", String.valueOf(b.viewers.size()))
                .put("is_like", b.likes.containsKey(me.id) ? "true" : "false")
                .put("is_follow", String.valueOf(follow)).put("is_block", String.valueOf(block))
                .put("is_requested", String.valueOf(requested))
                .put("is_follow_button", String.valueOf(!follow && !block && !requested))
                .put("comment_count", String.valueOf(commentCount(b.id)));
        List<Object> result = Json.arr();
        result.add(item);
        return ok("Broadcast details").put("result", result);
    }

    private int commentCount(String broadcastId) {
        int n = 0;
        for (Store.Comment c : s.comments) if (c.broadcastId.equals(broadcastId)) n++;
        return n;
    }

    /** type: 1 a member's, 2 suggestion, 3 recent, 4 live, 5 featured, 6 group. */
    private Json.Obj listing(Map<String, String> params, User me) {
        String type = p(params, "type");
        List<Broadcast> list = new ArrayList<>();
        User member = member(params, me);
        for (Broadcast b : visible(me, p(params, "keyword"))) {
            boolean keep;
            switch (type) {
                case "1": keep = member != null && b.authorId.equals(member.id); break;
                case "2": keep = !b.authorId.equals(me.id) && !s.follows(me.id, b.authorId); break;
                case "4": keep = "live".equals(b.status); break;
                case "6": keep = "group".equals(b.audience); break;
                default: keep = true;
            }
            if (keep) list.add(b);
        }
        if (type.equals("5")) list.sort(Comparator.comparing(Broadcast::likeCount).reversed());
        return broadcastList(list, params, true);
    }

    /** type: 1 all broadcasts, 2 those of people I follow, 3 live ones; keyword and hashtag filter. */
    private Json.Obj home(Map<String, String> params) {
        User me = s.user(uid(params));
        String type = p(params, "type"), tag = p(params, "hashtag").replaceFirst("^#", "").toLowerCase(Locale.ROOT);
        List<Broadcast> list = new ArrayList<>();
        for (Broadcast b : visible(me, p(params, "keyword"))) {
            if (!tag.isEmpty() && !hashtags(b.name).contains(tag)) continue;
            if (type.equals("3") && !"live".equals(b.status)) continue;
            if (type.equals("2") && (me == null || !s.follows(me.id, b.authorId))) continue;
            list.add(b);
        }
        return broadcastList(list, params, false);
    }

    /** The live broadcasts the user may watch. */
    private Json.Obj suggested(Map<String, String> params) {
        User me = s.user(uid(params));
        List<Broadcast> list = new ArrayList<>();
        for (Broadcast b : visible(me, "")) if ("live".equals(b.status)) list.add(b);
        return broadcastList(list, params, false);
    }

    private Json.Obj live(Map<String, String> params, User me) {
        List<Broadcast> list = new ArrayList<>();
        for (Broadcast b : visible(me, p(params, "keyword"))) if ("live".equals(b.status)) list.add(b);
        return broadcastList(list, params, true);
    }

    /** A member's broadcasts; without member_id, the broadcasts the caller watched (latest view first). */
    private Json.Obj recent(Map<String, String> params, User me) {
        List<Broadcast> list = new ArrayList<>();
        if (p(params, "member_id").isEmpty()) {
            List<String[]> seen = new ArrayList<>();
            for (Broadcast b : s.broadcasts.values())
                if (b.viewers.containsKey(me.id) && s.canSee(b, me.id)) seen.add(new String[]{b.id, b.viewers.get(me.id)});
            seen.sort(Comparator.comparing((String[] x) -> x[1]).thenComparing(x -> Integer.parseInt(x[0])).reversed());
            for (String[] x : seen) list.add(s.broadcasts.get(x[0]));
        } else {
            for (Broadcast b : visible(me, "")) if (b.authorId.equals(p(params, "member_id"))) list.add(b);
        }
        return broadcastList(list, params, false);
    }

    private Json.Obj participants(Map<String, String> params, User me) {
        Broadcast b = broadcastOf(params);
        if (b == null) return fail("Broadcast not found").put("total_count", "0").put("result", Json.arr());
        List<Map.Entry<String, String>> all = new ArrayList<>(b.viewers.entrySet());
        List<Object> out = Json.arr();
        for (Map.Entry<String, String> e : page(all, params)) {
            User u = s.user(e.getKey());
            if (u != null) out.add(Json.obj().put("userID", u.id).put("user_pic", pic(u)).put("userName", u.name())
                    .put("user_country", u.country).put("created_at", e.getValue()));
        }
        return ok("Participants").put("total_count", String.valueOf(all.size())).put("result", out);
    }

    private Json.Obj report(Map<String, String> params, User me) {
        Broadcast b = broadcastOf(params);
        if (b == null) return fail("Broadcast not found");
        Store.Report r = new Store.Report();
        r.id = s.nextId();
        r.userId = me.id;
        r.broadcastId = b.id;
        r.description = p(params, "description");
        r.createdAt = Store.now();
        s.reports.add(r);
        return ok("Thank you, the broadcast has been reported");
    }

    private Json.Obj channels(Map<String, String> params) {
        String keyword = p(params, "keyword").replaceFirst("^#", "");
        List<Object> all = Json.arr();
        for (Map.Entry<String, String> e : s.channelIds.entrySet()) {
            if (!matches(keyword, e.getKey())) continue;
            int count = 0;
            String first = null, last = null;
            for (Broadcast b : s.broadcasts.values())
                if (hashtags(b.name).contains(e.getKey())) {
                    count++;
                    if (first == null) first = b.createdAt;
                    last = b.createdAt;
                }
            if (count > 0) all.add(Json.obj().put("channel_id", e.getValue()).put("channel_name", e.getKey())
                    .put("channel_count", String.valueOf(count)).put("created_at", first).put("updated_at", last));
        }
        List<Object> out = page(all, params);
        return ok(out.isEmpty() ? "No channels found" : "Channels").put("result", out);
    }

    // ---- notifications ----

    private Json.Obj notifications(Map<String, String> params, User me) {
        List<Notification> mine = new ArrayList<>();
        for (Notification n : newestFirst(s.notifications.values())) if (n.toId.equals(me.id)) mine.add(n);
        List<Object> out = Json.arr();
        for (Notification n : page(mine, params)) {
            User from = s.user(n.senderId);
            Broadcast b = n.type.equals("start_broadcast") ? s.broadcasts.get(n.objectId) : null;
            out.add(Json.obj().put("notification_id", n.id).put("title", n.title).put("type", n.type)
                    .put("object_id", n.objectId).put("message", n.message).put("sender_id", n.senderId)
                    .put("author_name", from == null ? "" : from.name()).put("profile_pic", from == null ? "" : pic(from))
                    .put("created_at", n.createdAt).put("presenter_type", b == null ? "" : b.presenterType)
                    .put("status", n.type.equals("start_broadcast") ? (b == null ? "stop" : b.status) : "")
                    .put("is_read", n.read ? "1" : "0"));
        }
        int unread = 0;
        for (Notification n : mine) if (!n.read) unread++;
        return ok(out.isEmpty() ? "No notifications" : "Notifications").put("unread_count", unread).put("result", out);
    }

    private Json.Obj notificationsUpdate(Map<String, String> params, User me) {
        String id = p(params, "notification_id");
        int n = 0;
        for (Notification x : s.notifications.values())
            if (x.toId.equals(me.id) && (id.isEmpty() || id.equals("all") || id.equals(x.id))) {
                x.read = true;
                n++;
            }
        return n == 0 ? failB("Notification not found") : okB("Notification updated");
    }

    // ---- gifts, coins, wallet ----

    private Json.Obj giftList(Map<String, String> params) {
        List<Store.Gift> list = new ArrayList<>();
        for (Store.Gift g : s.gifts.values()) if (matches(p(params, "keyword"), g.name)) list.add(g);
        List<Object> out = Json.arr();
        for (Store.Gift g : page(list, params))
            out.add(Json.obj().put("gift_id", g.id).put("gift_name", g.name).put("gift_credit", String.valueOf(g.credit))
                    .put("gift_image_url", base.get() + "/uploads/gift/" + g.id + ".png").put("gift_status", g.status)
                    .put("gift_created", g.createdAt));
        return ok("Gifts").put("result", out);
    }

    private Json.Obj sendGift(Map<String, String> params, User me) {
        Store.Gift gift = s.gifts.get(p(params, "gift_id"));
        if (gift == null) return fail("Gift not found").put("total_coins", String.valueOf(me.coins));
        List<User> receivers = new ArrayList<>();
        for (String id : p(params, "receiver_ids").split(",")) {
            User u = s.user(id.trim());
            if (u != null && !u.id.equals(me.id) && !receivers.contains(u)) receivers.add(u);
        }
        if (receivers.isEmpty()) return fail("Please choose who receives the gift").put("total_coins", String.valueOf(me.coins));
        int count = Math.max(1, toInt(p(params, "sent_count"), 1));
        int cost = gift.credit * count * receivers.size();
        if (me.coins < cost)
            return fail("Not enough coins: this gift needs " + cost + ", you have " + me.coins)
                    .put("total_coins", String.valueOf(me.coins));
        me.coins -= cost;
        Broadcast b = broadcastOf(params);
        for (User u : receivers) {
            Store.GiftSend g = new Store.GiftSend();
            g.id = s.nextId();
            g.giftId = gift.id;
            g.senderId = me.id;
            g.receiverId = u.id;
            g.broadcastId = b == null ? p(params, "broadcast_id") : b.id;
            g.count = count;
            g.credit = gift.credit * count;
            g.createdAt = Store.now();
            s.giftSends.add(g);
            u.receivedCoins += g.credit;
            u.giftCount += count;
            s.notify(u.id, me.id, "gift_send", "Gift", me.name() + " sent you " + count + " " + gift.name, g.id);
        }
        return ok("Gift sent successfully").put("total_coins", String.valueOf(me.coins));
    }

    private Json.Obj packList(Map<String, String> params, User me) {
        List<Store.Pack> list = new ArrayList<>();
        for (Store.Pack k : s.packs.values()) if (matches(p(params, "keyword"), k.name)) list.add(k);
        List<Object> out = Json.arr();
        for (Store.Pack k : page(list, params))
            out.add(Json.obj().put("package_id", k.id).put("package_name", k.name).put("no_of_coins", k.coins)
                    .put("package_price", k.price).put("product_identifier", k.sku));
        return ok("Packages").put("wallet_coin_count", me.coins).put("result", out);
    }

    private Json.Obj saveTransaction(Map<String, String> params, User me) {
        Store.Pack pack = s.packs.get(p(params, "package_id"));
        if (pack == null)
            for (Store.Pack k : s.packs.values()) if (k.sku.equals(p(params, "product_identifier"))) pack = k;
        if (pack == null) return fail("Package not found").put("total_coins", String.valueOf(me.coins));
        if (!p(params, "transaction_status").isEmpty() && !p(params, "transaction_status").equals("completed"))
            return fail("The payment is not completed").put("total_coins", String.valueOf(me.coins));
        String detail = p(params, "transaction_detail");
        // A repeated order (Volley may send a POST twice) is not credited again.
        for (Store.Transaction t : s.transactions)
            if (!detail.isEmpty() && t.userId.equals(me.id) && t.detail.equals(detail))
                return ok("Transaction already saved").put("total_coins", String.valueOf(me.coins));
        Store.Transaction t = new Store.Transaction();
        t.id = s.nextId();
        t.userId = me.id;
        t.packageId = pack.id;
        t.amount = pack.price;
        t.coins = pack.coins;
        t.type = "purchase";
        t.detail = detail;
        t.createdAt = Store.now();
        s.transactions.add(t);
        me.coins += pack.coins;
        return ok(pack.coins + " coins added").put("total_coins", String.valueOf(me.coins));
    }

    private Json.Obj coinDetails(User me) {
        Json.Obj pay = Json.obj().put("type", me.payType).put("paypal_email", me.paypalEmail).put("bank_name", me.bankName)
                .put("holder_name", me.holderName).put("account_number", me.accountNumber)
                .put("routing_number", me.routingNumber).put("ifsc_code", me.ifscCode).put("branch_code", me.branchCode);
        return ok("Coin details").put("details", Json.obj().put("coin_count", String.valueOf(me.receivedCoins))
                .put("gift_count", String.valueOf(me.giftCount)).put("wallet_coin_count", String.valueOf(me.coins))
                .put("coin_value", COIN_VALUE).put("payment_details", pay));
    }

    private Json.Obj receivedGifts(Map<String, String> params, User me) {
        List<Store.GiftSend> list = new ArrayList<>();
        for (Store.GiftSend g : s.giftSends) if (g.receiverId.equals(me.id)) list.add(g);
        if (!p(params, "order").equalsIgnoreCase("asc")) list = newestFirst(list);
        List<Object> out = Json.arr();
        for (Store.GiftSend g : page(list, params)) {
            User from = s.user(g.senderId);
            Store.Gift gift = s.gifts.get(g.giftId);
            out.add(Json.obj().put("gift_purchase_id", g.id).put("gift_id", g.giftId).put("gift_sender_id", g.senderId)
                    .put("gift_receiver_id", g.receiverId).put("broadcast_id", g.broadcastId).put("send_date", g.createdAt)
                    .put("gift_credit", String.valueOf(gift == null ? 0 : gift.credit)).put("gift_purchase_status", "completed")
                    .put("gift_name", gift == null ? "" : gift.name)
                    .put("sender_username", from == null ? "" : from.username).put("sender_email", from == null ? "" : from.email)
                    .put("sender_firstname", from == null ? "" : from.firstName)
                    .put("sender_lastname", from == null ? "" : from.lastName).put("profile_pic", from == null ? "" : pic(from))
                    .put("sent_count", String.valueOf(g.count)).put("total_coins", String.valueOf(g.credit)));
        }
        return ok(out.isEmpty() ? "No gifts received" : "Received gifts").put("result", out);
    }

    private Json.Obj transactionList(Map<String, String> params, User me) {
        List<Store.Transaction> list = new ArrayList<>();
        for (Store.Transaction t : newestFirst(s.transactions)) if (t.userId.equals(me.id)) list.add(t);
        List<Object> out = Json.arr();
        for (Store.Transaction t : page(list, params))
            out.add(Json.obj().put("transaction_id", t.id).put("transaction_amount", t.amount)
                    .put("transaction_type", t.type).put("transaction_coins", String.valueOf(t.coins))
                    .put("created_at", t.createdAt));
        return ok(out.isEmpty() ? "No transactions" : "Transactions").put("result", out);
    }

    private Json.Obj saveBankDetails(Map<String, String> params, User me) {
        boolean paypal = p(params, "type").equals("2");
        if (paypal && p(params, "paypal_email").isEmpty()) return fail("Please enter your PayPal e-mail");
        if (!paypal && (p(params, "bank_name").isEmpty() || p(params, "holder_name").isEmpty()
                || p(params, "account_number").isEmpty())) return fail("Please enter the bank name, holder and account number");
        me.payType = paypal ? "paypal" : "bank";
        me.bankName = p(params, "bank_name");
        me.holderName = p(params, "holder_name");
        me.accountNumber = p(params, "account_number");
        me.routingNumber = p(params, "routing_number");
        me.ifscCode = p(params, "ifsc_code");
        me.branchCode = p(params, "branch_code");
        me.paypalEmail = p(params, "paypal_email");
        return ok(paypal ? "PayPal details saved" : "Bank details saved");
    }

    private Json.Obj withdraw(Map<String, String> params, User me) {
        int coins = toInt(p(params, "withdraw_coins"), 0);
        if (coins <= 0) return failB("Please enter the number of coins");
        if (coins > me.receivedCoins) return failB("You have only " + me.receivedCoins + " coins to exchange");
        if (me.payType.isEmpty()) return failB("Please add your payment details first");
        me.receivedCoins -= coins;
        Store.Withdrawal w = new Store.Withdrawal();
        w.id = s.nextId();
        w.userId = me.id;
        w.coins = coins;
        w.amount = String.format(Locale.ROOT, "%.2f", coins * Double.parseDouble(COIN_VALUE));
        w.createdAt = Store.now();
        s.withdrawals.put(w.id, w);
        return okB("Your withdrawal request has been sent").put("withdraw_id", w.id);
    }

    private Json.Obj withdrawList(Map<String, String> params, User me) {
        List<Store.Withdrawal> list = new ArrayList<>();
        for (Store.Withdrawal w : newestFirst(s.withdrawals.values())) if (w.userId.equals(me.id)) list.add(w);
        List<Object> out = Json.arr();
        for (Store.Withdrawal w : page(list, params))
            out.add(Json.obj().put("withdraw_id", w.id).put("withdraw_coins", String.valueOf(w.coins))
                    .put("withdraw_amount", w.amount).put("withdraw_status", w.status)
                    .put("cancelled_msg", w.cancelledMsg).put("withdraw_created", w.createdAt));
        return ok(out.isEmpty() ? "No withdrawal requests" : "Withdrawal requests").put("result", out);
    }

    // ---- files ----

    private Json.Obj fileUpload(Map<String, String> params, Map<String, BackendServer.Part> files) {
        BackendServer.Part file = files.get("file");
        if (file == null && !files.isEmpty()) file = files.values().iterator().next();
        if (file == null || file.data == null || file.data.length == 0) return fail("No file uploaded");
        String type = p(params, "type").replaceAll("[^A-Za-z0-9_-]", "");
        if (type.isEmpty()) type = "image";
        String name = file.fileName == null ? "" : file.fileName.replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
        String stem = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".png";
        String key;
        if (type.equals("broadcast") && !stem.isEmpty()) {
            // The presenter uploads the thumbnail under the broadcast id.
            key = "broadcast/" + stem + ".png";
            Broadcast b = s.broadcasts.get(stem);
            if (b != null) b.hasThumbnail = true;
        } else {
            key = type + "/up" + s.nextId() + "-" + (stem.isEmpty() ? "file" : stem) + ext;
        }
        String contentType = file.contentType == null ? "application/octet-stream" : file.contentType;
        s.uploads.put(key, new Store.Upload(file.data, contentType));
        String url = base.get() + "/uploads/" + key;
        return ok("File uploaded").put("url", url).put("file_name", key.substring(key.lastIndexOf('/') + 1));
    }

    private static final byte[] RECORDING = "stand-in recording (no media)".getBytes(StandardCharsets.UTF_8);

    /** The file under /uploads/ (the key is the rest of the path), or null. */
    Store.Upload file(String key) {
        Matcher m = Pattern.compile("profile/(\\d+)\\.png").matcher(key);
        if (m.matches() && s.user(m.group(1)) != null) {
            String picture = s.user(m.group(1)).pic;
            int at = picture.indexOf("/uploads/");
            if (at >= 0) return s.uploads.get(picture.substring(at + "/uploads/".length()));
            if (picture.startsWith("http")) return new Store.Upload(new byte[0], "redirect:" + picture);
            return null;
        }
        m = Pattern.compile("recording/(\\d+)\\.mp4").matcher(key);
        if (m.matches()) {
            Broadcast b = s.broadcasts.get(m.group(1));
            return b != null && "stop".equals(b.status) ? new Store.Upload(RECORDING, "video/mp4") : null;
        }
        return s.uploads.get(key);
    }

    /** A solid-colour PNG. */
    static byte[] png(int w, int h, int rgb) {
        try {
            byte[] raw = new byte[h * (1 + w * 3)];
            for (int y = 0, i = 0; y < h; y++) {
                raw[i++] = 0;
                for (int x = 0; x < w; x++) {
                    raw[i++] = (byte) (rgb >> 16);
                    raw[i++] = (byte) (rgb >> 8);
                    raw[i++] = (byte) rgb;
                }
            }
            Deflater d = new Deflater();
            d.setInput(raw);
            d.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            while (!d.finished()) z.write(buf, 0, d.deflate(buf));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", new byte[]{0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws java.io.IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        int n = data.length;
        out.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }
}
