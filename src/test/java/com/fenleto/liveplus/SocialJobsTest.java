/*
 * Robolectric tests that drive the profile and social screens of HomeActivity by clicks, the way a
 * user reaches them, against a stub backend whose Store the tests seed and inspect directly. The
 * seeding helpers write follows, broadcasts and groups into the Store, and login fills in the
 * session. openProfileScreen, openOwnProfile or openSettings then navigate from the People tab.
 * Each test finally checks both the widgets and the Store. Navigation relies on the shared home
 * field and on top(), so any screen helper works only after openProfileScreen has run. The
 * RecyclerView helpers force a fixed layout so that rows have view holders to click.
 */
package com.fenleto.liveplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.listener.Language;
import app.live.ui.*;

import com.fenleto.liveplus.activity.HomeActivity;
import com.fenleto.liveplus.activity.LoginActivity;
import com.fenleto.liveplus.activity.dramedex.DramedexM2MViewerActivity;
import com.fenleto.liveplus.activity.dramedex.PreBroadcastActivity;
import com.golive.android.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Store;

/** Profile and social jobs, each reached from Home (People tab, profile, settings) as a user gets there. */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest extends AppTestBase {
    /**
     * Assigned only in openProfileScreen. Every test reaches it through that method,
     * openOwnProfile or openSettings before top, find or open are used.
     */
    private HomeActivity home;

    /**
     * The current screen is whatever fragment the home activity holds under the tag
     * "HomeActivity". Every screen these tests move to is looked up under that one tag, and the
     * result is null before the first one is added.
     */
    private Fragment top() {
        return home.getSupportFragmentManager().findFragmentByTag("HomeActivity");
    }

    /**
     * Searches only the current screen's view, so ids inside dialogs or on screens further back
     * are not found here. It throws if the screen has no view yet, which is why callers wait
     * through awaitTop first.
     */
    private View find(int id) {
        return top().getView().findViewById(id);
    }

    /**
     * Waits for a view as well as the type, because a fragment can be the tagged one before its
     * view exists. Once the wait ends, the cast cannot fail.
     */
    private <T extends Fragment> T awaitTop(Class<T> type) {
        idleUntil(() -> type.isInstance(top()) && top().getView() != null);
        return type.cast(top());
    }

    /** Clicks a view of the current screen and waits for the screen of the given type. */
    private <T extends Fragment> T open(int id, Class<T> type) {
        find(id).performClick();
        return awaitTop(type);
    }

    /** Home, People tab (permissions granted), its profile icon: the own profile. */
    private ProfileFragment openOwnProfile() {
        // profileData is non-null once the profile has loaded. aWrongAccessTokenIsRefused calls
        // openProfileScreen instead, because there it never loads.
        ProfileFragment p = openProfileScreen();
        idleUntil(() -> p.profileData != null);
        return p;
    }

    private ProfileFragment openProfileScreen() {
        // The storage, camera, audio and location permissions are granted on the shadow
        // application before HomeActivity starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        home = start(HomeActivity.class);
        home.findViewById(R.id.layoutPeople).performClick();
        // The People screen must show its people_icon before the click, otherwise find would hit a
        // missing view.
        idleUntil(() -> top() != null && top().getView() != null && find(R.id.people_icon) != null);
        return open(R.id.people_icon, ProfileFragment.class);
    }

    /** The settings menu from the profile; every row below the change-password one is laid out, tappable. */
    private void openSettings() {
        openOwnProfile();
        open(R.id.prof_menu, UserSettingsFragment.class);
        // A row counts as laid out once its height is above zero. chg_pass is left out because it
        // can be GONE (see logoutClearsTheSessionAndOpensLogin), and a GONE row would keep this
        // wait from ever ending.
        idleUntil(() -> IntStream.of(R.id.update_set, R.id.follow_req, R.id.joined_grp, R.id.blocked, R.id.layoutLanguage,
                R.id.terms, R.id.privacyPolicy, R.id.helpCenter, R.id.log_out).allMatch(id -> find(id).getHeight() > 0));
    }

    /**
     * findViewHolderForAdapterPosition gives null for positions that were not laid out, so layout
     * runs first. A position beyond the 4000-pixel area still gives null and throws here.
     */
    private static View row(RecyclerView rv, int i) {
        layout(rv);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * Lays the list out at exactly 1080 by 4000 pixels, independent of the window. Calling it
     * again inside a wait lets rows for newly added items bind.
     */
    private static void layout(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
    }

    private static void click(RecyclerView rv, int i, int id) {
        row(rv, i).findViewById(id).performClick();
    }

    /**
     * Reads 0 while no adapter is set, so a wait for a positive count also covers the time before
     * the list loads.
     */
    private static int count(RecyclerView rv) {
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /**
     * The most recent dialog shown, so once a nested dialog opens this returns the inner one. The
     * groups test keeps its own reference to the outer one for that reason.
     */
    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Text of the most recent toast. A wait on a given text is also satisfied by an earlier toast
     * with the same text.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** signIn plus the profile fields the login callbacks store. */
    private static String login(String name) {
        // Session values set here: private "0", notify "1", auto-invite "0".
        // settingsTogglesReachTheServer flips each of them and expects "1 0 1".
        String id = signIn(name);
        App.getSession().setProfileImage(backend.baseUrl() + "/uploads/profile/" + id + ".png");
        App.getSession().setNotify("1");
        App.getSession().setPrivate("0");
        App.getSession().setAutoInvite("0");
        return id;
    }

    private static String user(String name) {
        // Returns the new user's id. The mail address is derived from the name, and every user
        // gets the same password "x".
        return backend.createUser(name, name + "@mail.test", "x");
    }

    private static Store store() {
        return backend.store();
    }

    /**
     * The key "a>b" records a as following b. For example, follow(pat, me) gives me one follower,
     * and the own profile then shows followerCount "1".
     */
    private static void follow(String a, String b) {
        // Each seeding helper locks the store while it changes the store's maps.
        synchronized (store()) {
            store().follows.put(a + ">" + b, Store.now());
        }
    }

    /**
     * Creates a public, recorded broadcast by the author, named after its fresh id. The caller can
     * add viewers to the returned object.
     */
    private static Store.Broadcast broadcast(String author) {
        synchronized (store()) {
            Store.Broadcast b = new Store.Broadcast();
            b.id = store().nextId();
            b.authorId = author;
            b.name = "Show " + b.id;
            b.audience = "public";
            b.status = "recorded";
            b.presenterType = "1";
            b.createdAt = Store.now();
            store().broadcasts.put(b.id, b);
            return b;
        }
    }

    /**
     * Creates a group of type "users". The owner is not put into members, only the listed ids are.
     */
    private static Store.Group group(String owner, String name, String... members) {
        synchronized (store()) {
            Store.Group g = new Store.Group();
            g.id = store().nextId();
            g.ownerId = owner;
            g.name = name;
            g.type = "users";
            for (String m : members) g.members.add(m);
            store().groups.put(g.id, g);
            return g;
        }
    }

    @Test
    public void ownProfileShowsCountsAvatarAndRecentBroadcasts() throws Exception {
        String me = login("olga"), pat = user("pat");
        // pat follows me, and pat's broadcast has me as a viewer. The broadcast then shows in my
        // recently watched pager, but not in my broadcastCount, which stays "0" because it is
        // pat's.
        follow(pat, me);
        broadcast(pat).viewers.put(me, Store.now());
        ProfileFragment p = openOwnProfile();
        assertEquals("olga@mail.test", p.holder.nameIdText.getText().toString());
        assertEquals("1", p.holder.followerCount.getText().toString());
        assertEquals("0", p.holder.broadcastCount.getText().toString());
        assertEquals(View.VISIBLE, p.holder.editButton.getVisibility());
        assertEquals(View.GONE, p.holder.followButton.getVisibility());
        assertTrue(p.profileData.profilePic.endsWith("/uploads/profile/" + me + ".png"));
        // the pager shows the recently watched broadcasts
        idleUntil(() -> p.holder.imagePager.getAdapter() != null);
        assertEquals(1, p.holder.imagePager.getAdapter().getCount());

        // A second follower is added after loading. Only a pull-to-refresh brings the count from
        // "1" to "2", and the wait also needs the refresh indicator to stop.
        follow(user("quinn"), me);
        pull(p.holder.refreshLayout);
        idleUntil(() -> p.holder.followerCount.getText().toString().equals("2") && !p.holder.refreshLayout.isRefreshing());
    }

    @Test
    public void followUnfollowRequestAndBlockFromAProfile() {
        String me = login("mona"), pete = user("pete");
        follow(pete, me);
        openOwnProfile();
        FollowersFragment mine = open(R.id.followers_linear, FollowersFragment.class);
        idleUntil(() -> count(mine.recyclerView) == 1);
        click(mine.recyclerView, 0, R.id.main_rela);
        // Tapping the single follower row opens pete's profile. The wait checks profileData on
        // that new fragment.
        idleUntil(() -> top() instanceof ProfileFragment && ((ProfileFragment) top()).profileData != null);
        ProfileFragment p = (ProfileFragment) top();
        assertEquals(pete, p.userId);
        // On another user's profile the groups tab is hidden, and followButton replaces the edit
        // button.
        assertEquals(View.GONE, p.holder.groupsTab.getVisibility());

        // Following sets followState to "follow", and pete's followerCount becomes "1" (me).
        p.holder.followButton.performClick();
        idleUntil(() -> "follow".equals(p.followState));
        assertTrue(store().follows(me, pete));
        assertEquals("1", p.holder.followerCount.getText().toString());
        FollowersFragment his = open(R.id.followers_linear, FollowersFragment.class);
        idleUntil(() -> count(his.recyclerView) == 1);
        // The list item's name field holds the user id, which is why it is compared with me.
        assertEquals(me, his.users.get(0).name);
        // Popping back makes pete's profile current again, so its holder widgets respond to the
        // clicks below.
        home.getSupportFragmentManager().popBackStackImmediate();

        p.holder.followButton.performClick();
        idleUntil(() -> "".equals(p.followState));
        assertFalse(store().follows(me, pete));

        // The menu opens first, then blockLayout toggles the block. While blocked, the row reads
        // the unblock string, and a second tap removes the block.
        p.holder.menuButton.performClick();
        p.holder.blockLayout.performClick();
        idleUntil(() -> p.blocked);
        assertTrue(store().blocked(me, pete));
        assertEquals(home.getString(R.string.str_val_unblock), p.holder.blockText.getText().toString());
        p.holder.blockLayout.performClick();
        idleUntil(() -> !p.blocked);
        assertFalse(store().blocked(me, pete));

        // a private account gets a follow request instead
        store().user(pete).isPrivate = "1";
        p.profileData = null;
        p.refresh(true);
        idleUntil(() -> p.profileData != null);
        // For a private account the tap stores a follow request and no follow edge, and
        // followState becomes "request".
        p.holder.followButton.performClick();
        idleUntil(() -> "request".equals(p.followState));
        assertFalse(store().follows(me, pete));
        assertTrue(store().request(me, pete) != null);
    }

    @Test
    public void ownFollowersAndFollowingLists() {
        // The data gives two followers (a1, a2) and one followed user (b1), so the lists must hold
        // 2 and 1 rows.
        String me = login("nina");
        follow(user("a1"), me);
        follow(user("a2"), me);
        follow(me, user("b1"));
        openOwnProfile();
        FollowersFragment followers = open(R.id.followers_linear, FollowersFragment.class);
        idleUntil(() -> count(followers.recyclerView) == 2);
        // find searches only the current screen, so the followers list is popped before tapping
        // following_linear on the profile.
        home.getSupportFragmentManager().popBackStackImmediate();
        FollowingsFragment following = open(R.id.following_linear, FollowingsFragment.class);
        idleUntil(() -> count(following.recyclerView) == 1);
    }

    @Test
    public void followRequestsAcceptAndDecline() {
        // sam and tom each send a request to me, stored without a follow.
        String me = login("rita"), a = user("sam"), b = user("tom");
        for (String from : new String[]{a, b}) {
            synchronized (store()) {
                Store.FollowRequest r = new Store.FollowRequest();
                r.id = store().nextId();
                r.fromId = from;
                r.toId = me;
                store().requests.put(r.id, r);
            }
        }
        openSettings();
        RequestListFragment requests = open(R.id.follow_req, RequestListFragment.class);
        RecyclerView rv = requests.views.requestRecycler;
        idleUntil(() -> count(rv) == 2);
        // Accepting row 0 creates tom's follow, so tom's later request is listed first. The list
        // then goes from 2 rows to 1.
        click(rv, 0, R.id.accept_txt);
        idleUntil(() -> count(rv) == 1);
        assertTrue(store().follows(b, me));
        assertEquals(home.getString(R.string.str_toast_accept_success), toast());
        // Declining the remaining row (sam's) deletes the request without adding a follow, which
        // leaves the list empty.
        click(rv, 0, R.id.decline_txt);
        idleUntil(() -> count(rv) == 0);
        assertFalse(store().follows(a, me));
        assertNull(store().request(a, me));
    }

    @Test
    public void blockedUsersListAndUnblock() {
        String me = login("uma"), v = user("vic");
        // Same "blocker>blocked" key form that store().blocked(me, v) reads.
        store().blocks.add(me + ">" + v);
        openSettings();
        BlockListFragment blocked = open(R.id.blocked, BlockListFragment.class);
        idleUntil(() -> count(blocked.recycler) == 1);
        click(blocked.recycler, 0, R.id.unblock_txt);
        idleUntil(() -> count(blocked.recycler) == 0);
        assertFalse(store().blocked(me, v));
    }

    @Test
    public void aUsersBroadcastsPageAndOpen() {
        String me = login("walt");
        // Twelve broadcasts exceed the first page of 10. Laying out row 9 and scrolling 100 pixels
        // loads the remaining 2.
        for (int i = 0; i < 12; i++) broadcast(me);
        openOwnProfile();
        RecyclerView rv = open(R.id.broadcast_linear, BroadcastListFragment.class).holder.recyclerView;
        idleUntil(() -> count(rv) == 10);
        row(rv, 9);
        rv.scrollBy(0, 100);
        idleUntil(() -> count(rv) == 12);
        // Tapping a broadcast row starts the viewer activity. getNextStartedActivity returns that
        // intent.
        row(rv, 0).performClick();
        assertEquals(DramedexM2MViewerActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void groupsCreateRenameAndDelete() throws Exception {
        String me = login("xena"), y = user("yuri"), z = user("zoe");
        // yuri, zoe and nine fans give 11 followers. The picker therefore loads 10 first and 11
        // after its second page.
        follow(y, me);
        follow(z, me);
        for (int i = 0; i < 9; i++) follow(user("fan" + i), me);
        openOwnProfile();
        GroupsFragment groups = open(R.id.groups_linear, GroupsFragment.class);
        // The empty text shows because this user owns no groups yet.
        idleUntil(() -> groups.holder.emptyText.getVisibility() == View.VISIBLE);
        groups.holder.createGroupButton.performClick();
        Dialog create = dialog();
        // Done with no name is refused with a toast, and the dialog stays open for the steps
        // below.
        create.findViewById(R.id.done_txt).performClick();
        assertEquals(home.getString(R.string.str_toast_enter_group_name), toast());
        // typed key by key: a leading space is dropped, the one between the words stays
        EditText name = create.findViewById(R.id.grp_name_ed);
        for (char c : " My friends".toCharArray()) name.getText().append(c);
        create.findViewById(R.id.add_memb).performClick();
        // yuri is ticked; reopened, he is unticked for zoe on the first page, and that holds
        // while the next page loads
        for (int opened = 0; opened < 2; opened++) {
            // On the first opening, row 0 (yuri) is ticked. On the second, rows 0 and 1 are
            // clicked, which unticks yuri and ticks zoe. Each opening waits for the list to grow
            // from 10 to 11 while relaying out row 0.
            RecyclerView candidates = dialog().findViewById(R.id.followers_Recycler);
            idleUntil(() -> count(candidates) == 10);
            for (int i = 0; i <= opened; i++) click(candidates, i, R.id.check);
            idleUntil(() -> {
                row(candidates, 0);
                return count(candidates) == 11;
            });
            dialog().findViewById(R.id.done_txt).performClick();
            // After the first opening the picker is reopened from the create dialog, which create
            // still refers to.
            if (opened == 0) create.findViewById(R.id.add_memb).performClick();
        }
        create.findViewById(R.id.done_txt).performClick();
        idleUntil(() -> !create.isShowing());
        Store.Group g = null;
        // Only one group in the Store belongs to me, so the loop finds that one.
        for (Store.Group x : store().groups.values()) if (x.ownerId.equals(me)) g = x;
        assertEquals("My friends", g.name);
        assertTrue(g.members.contains(z) && !g.members.contains(y));
        assertEquals(1, count(groups.holder.groupsRecycler));
        // pull to refresh: the old row leaves the list at once, and the reloaded one comes back
        RecyclerView list = groups.holder.groupsRecycler;
        // Lays out row 0 so the list has a child. Right after the pull, a new layout shows no
        // children, and the reloaded row then returns.
        row(list, 0);
        pull(groups.holder.refreshLayout);
        layout(list);
        assertEquals(0, list.getChildCount());
        idleUntil(() -> count(list) == 1);

        click(groups.holder.groupsRecycler, 0, R.id.main_rela);
        awaitTop(GroupDetailFragment.class);
        find(R.id.grp_more).performClick();
        // The more menu opens a dialog, and its rename entry opens a further dialog holding the
        // name field and OK.
        dialog().findViewById(R.id.rename_linear).performClick();
        ((EditText) dialog().findViewById(R.id.rename_grp)).setText("Best friends");
        dialog().findViewById(R.id.rename_ok).performClick();
        idleUntil(() -> top() == groups && groups.groups.size() == 1 && "Best friends".equals(groups.groups.get(0).name));
        // The Store's group object is changed in place, so the reference g reads the new name.
        assertEquals("Best friends", g.name);

        click(groups.holder.groupsRecycler, 0, R.id.main_rela);
        awaitTop(GroupDetailFragment.class);
        find(R.id.grp_more).performClick();
        dialog().findViewById(R.id.delete_linear).performClick();
        dialog().findViewById(R.id.btn_yes).performClick();
        // The id is copied into its own final local for the lambda. The wait ends when the delete
        // has removed that key from the Store.
        String id = g.id;
        idleUntil(() -> !store().groups.containsKey(id));
    }

    @Test
    public void leaveAJoinedGroup() {
        String me = login("gil");
        // hal owns Hikers and me is its only member, so the group appears under joined groups in
        // settings.
        Store.Group g = group(user("hal"), "Hikers", me);
        openSettings();
        GroupsFragment joined = open(R.id.joined_grp, GroupsFragment.class);
        idleUntil(() -> count(joined.holder.groupsRecycler) == 1);
        click(joined.holder.groupsRecycler, 0, R.id.main_rela);
        awaitTop(GroupDetailFragment.class);
        // A member who is not the owner gets no add-member control.
        assertEquals(View.GONE, find(R.id.add_memb).getVisibility());
        find(R.id.grp_more).performClick();
        dialog().findViewById(R.id.leave_linear).performClick();
        dialog().findViewById(R.id.btn_yes).performClick();
        // The leave toast names the group, here "You left the group Hikers".
        idleUntil(() -> "You left the group Hikers".equals(toast()));
        assertFalse(g.members.contains(me));
    }

    @Test
    public void groupDetailMembersAndGoLiveToTheGroup() {
        String me = login("ivy"), f1 = user("jon"), f2 = user("kim");
        follow(f1, me);
        follow(f2, me);
        Store.Group g = group(me, "Team", f1);
        openOwnProfile();
        GroupsFragment groups = open(R.id.groups_linear, GroupsFragment.class);
        idleUntil(() -> count(groups.holder.groupsRecycler) == 1);
        click(groups.holder.groupsRecycler, 0, R.id.main_rela);
        awaitTop(GroupDetailFragment.class);
        RecyclerView members = (RecyclerView) find(R.id.grp_memb_Recycler);
        // Two rows show for a group with one member, jon, added.
        idleUntil(() -> count(members) == 2);

        // the picker shows the followers with the members ticked: swap jon for kim
        find(R.id.add_memb).performClick();
        Dialog add = dialog();
        RecyclerView followers = add.findViewById(R.id.followers_Recycler);
        idleUntil(() -> count(followers) == 2);
        // Both followers are clicked. jon starts ticked as a member and kim unticked, so the two
        // clicks swap them.
        for (int i = 0; i < 2; i++) click(followers, i, R.id.check);
        add.findViewById(R.id.done_txt).performClick();
        idleUntil(() -> "Group updated successfully".equals(toast()));
        assertTrue(g.members.contains(f2) && !g.members.contains(f1));
        idleUntil(() -> count(members) == 2);
        // with more followers than a page: a tick taken off on the first page stays off while the
        // later pages load (kim swapped back for jon), and a reopened picker pages through all again
        for (int i = 0; i < 23; i++) follow(user("fan" + i), me);
        for (int opened = 0; opened < 2; opened++) {
            find(R.id.add_memb).performClick();
            Dialog picker = dialog();
            RecyclerView all = picker.findViewById(R.id.followers_Recycler);
            idleUntil(() -> count(all) == 10);
            // Only the first opening clicks rows 0 and 1, swapping kim back for jon, and saves
            // with done. The second opening just pages through all 25 and closes with back, which
            // leaves membership as saved.
            if (opened == 0) for (int i = 0; i < 2; i++) click(all, i, R.id.check);
            idleUntil(() -> {
                row(all, 0);
                return count(all) == 25;
            });
            picker.findViewById(opened == 0 ? R.id.done_txt : R.id.addmemb_popup_back).performClick();
            idleUntil(() -> !picker.isShowing());
        }
        assertTrue(g.members.contains(f1) && !g.members.contains(f2));

        find(R.id.goLiveToGroup).performClick();
        // The go-live intent targets PreBroadcastActivity. The group id appears somewhere in its
        // extras.
        Intent live = shadowOf(home).getNextStartedActivity();
        assertEquals(PreBroadcastActivity.class.getName(), live.getComponent().getClassName());
        assertTrue(live.getExtras().toString().contains(g.id));
    }

    @Test
    public void editProfileFieldsCountryAndAvatar() throws Exception {
        String me = login("lou");
        openOwnProfile();
        EditProfileFragment edit = open(R.id.icon_edit, EditProfileFragment.class);
        // A first name made only of a space is refused like an empty one.
        edit.views.firstNameInput.setText(" ");
        find(R.id.update_txt).performClick();
        assertEquals(home.getString(R.string.str_toast_enter_first_name), toast());
        edit.views.firstNameInput.setText("Lou");
        edit.views.lastNameInput.setText("Reed");
        edit.views.stateInput.setText("Bavaria");
        find(R.id.update_txt).performClick();
        // With first name, last name and state filled in, the country is still required.
        assertEquals(home.getString(R.string.str_toast_enter_country), toast());
        find(R.id.country).performClick();
        idleUntil(() -> edit.countryDialog.getDialog() != null);
        edit.countryDialog.filter("germany");
        // The listener is called directly with the code of the first entry left after filtering
        // for "germany".
        edit.countryDialog.countrySelectedListener.onCountrySelected("Germany", edit.countryDialog.shown.get(0).getCode(), "");
        assertEquals("Germany", edit.views.countryText.getText().toString());

        // gallery -> cropper -> upload -> save
        File picture = new File(home.getFilesDir(), "pick.png");
        // A 64 by 48 pixel PNG in the app's files directory is the picked image.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", picture);
        find(R.id.camera_rela).performClick();
        ((AlertDialog) dialog()).getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Cropping uploads the image and saves the profile. The toast marks the end of that chain.
        dialog().findViewById(R.id.crop_button).performClick();
        idleUntil(() -> "Profile updated successfully".equals(toast()));
        assertEquals("Lou", App.getSession().getFirstname());
        Store.User u = store().user(me);
        // The Store keeps the country as the dialog's code, which is compared upper-cased.
        assertEquals("Reed Bavaria DE", u.lastName + " " + u.state + " " + u.country.toUpperCase());
        assertTrue(u.pic.contains("/uploads/profile/"));
    }

    @Test
    public void changePasswordChecksAndSaves() {
        String me = login("zoe");
        openSettings();
        open(R.id.chg_pass, ChangePasswordFragment.class);
        EditText old = (EditText) find(R.id.old_password), again = (EditText) find(R.id.cnfrm_password);
        // new and confirm differ here, so the mismatch toast comes at once, without waiting on the
        // server.
        old.setText("wrong");
        ((EditText) find(R.id.new_password)).setText("better1");
        again.setText("better2");
        find(R.id.submit_txt).performClick();
        assertEquals(home.getString(R.string.str_toast_did_not_match), toast());
        again.setText("better1");
        find(R.id.submit_txt).performClick();
        // With matching new passwords, the wrong old password is refused by the backend.
        idleUntil(() -> "Old password is incorrect".equals(toast()));
        old.setText("secret");
        find(R.id.submit_txt).performClick();
        idleUntil(() -> home.getString(R.string.str_toast_pass_changed).equals(toast()));
        assertEquals("better1", store().user(me).password);
        // After the change, the session's access token must equal the backend's token for me.
        assertEquals(backend.accessToken(me), App.getSession().getAccessToken());
    }

    @Test
    public void settingsTogglesReachTheServer() {
        Store.User me = store().user(login("abe"));
        openSettings();
        open(R.id.update_set, SettingsFragment.class);
        // Each toggle flips one of the values set in login, from private 0, notify 1, auto-invite
        // 0 to 1, 0, 1. Each wait reads the local preference, and the final assertion reads the
        // server copy.
        find(R.id.private_toggle).performClick();
        idleUntil(() -> App.getPreferences().isPrivate());
        find(R.id.notify_toggle).performClick();
        idleUntil(() -> !App.getPreferences().isNotify());
        find(R.id.grpinvite_toggle).performClick();
        idleUntil(() -> App.getPreferences().isAutoInvite());
        assertEquals("1 0 1", me.isPrivate + " " + me.isNotify + " " + me.autoInvite);
    }

    @Test
    public void languageChoiceRestartsInThatLocale() {
        login("bea");
        openSettings();
        open(R.id.layoutLanguage, LanguageFragment.class);
        find(R.id.rdoFrench).performClick();
        // Confirming the choice stores French, finishes home and starts HomeActivity again.
        dialog().findViewById(R.id.btn_yes).performClick();
        assertEquals(Language.french, App.getPreferences().getLanguage());
        assertTrue(home.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void termsPrivacyAndHelpOpenTheirPages() {
        login("cid");
        openSettings();
        for (int id : new int[]{R.id.terms, R.id.privacyPolicy, R.id.helpCenter}) {
            find(id).performClick();
            // getNextStartedActivity takes each intent off the queue, so every pass reads the
            // intent started by its own row.
            Intent view = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertTrue(view.getDataString().startsWith("https://"));
        }
    }

    @Test
    public void logoutClearsTheSessionAndOpensLogin() {
        login("dan");
        // With this flag set, the change-password row is hidden.
        App.getSession().setFbLogin("yes");
        openSettings();
        assertEquals(View.GONE, find(R.id.chg_pass).getVisibility());
        find(R.id.log_out).performClick();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled so the logout started by the positive button completes before
        // the next activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", App.getSession().getUserId());
    }

    @Test
    public void aWrongAccessTokenIsRefused() {
        login("eve");
        // The session token no longer matches the backend's. openProfileScreen is used because
        // openOwnProfile would wait for profile data that never arrives.
        App.getSession().setAccessToken("stale");
        ProfileFragment p = openProfileScreen();
        idleUntil(() -> "Invalid access token. Please log in again.".equals(toast()));
        assertNull(p.profileData);
    }
}
