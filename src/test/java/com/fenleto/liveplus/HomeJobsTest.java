/*
 * Robolectric tests that drive HomeActivity, its tabs, and the room and broadcast sheets reached
 * from it, against the backend store from the base class. Each test seeds that store directly
 * before starting any screen. A test signs a user in and writes broadcasts, users, follows or
 * notifications into the store under its lock. It then starts HomeActivity, clicks views, waits on
 * idleUntil conditions, and asserts on list contents, the fragment on top and the intents started.
 * A click's target screen is not run by itself: next reads the recorded intent and open builds
 * that activity from it, so a test can keep walking the flow. The App session is one shared
 * object, so a test that plays two users switches its user id and access token before acting as
 * each.
 */
package com.fenleto.liveplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.broadcast.lists.LiveFeedAdapter;
import app.live.ui.*;
import app.live.ui2.HomeFragment;
import app.live.ui2.LiveListFragment;
import app.live.ui2.PeopleFragment;

import com.fenleto.liveplus.activity.HomeActivity;
import com.fenleto.liveplus.activity.dramedex.DramedexM2MPresenterActivity;
import com.fenleto.liveplus.activity.dramedex.DramedexM2MViewerActivity;
import com.fenleto.liveplus.activity.dramedex.PreBroadcastActivity;
import com.golive.android.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.hisham.jazzyviewpagerlib.JazzyViewPager;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Store;

/** Home jobs and the room sheets, each reached from HomeActivity. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends AppTestBase {
    /**
     * The six permissions that grantAll grants together, also passed as the permission array to
     * onRequestPermissionsResult. Index 2 is CAMERA, which the go-live test denies on its own.
     */
    private static final String[] ALL = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO};
    /**
     * A new int array is all zeros, and PERMISSION_GRANTED is 0, so every entry reads as granted;
     * its length follows ALL. Being shared and static, it is cloned rather than changed when one
     * result must be denied.
     */
    private static final int[] GRANTED = new int[ALL.length];

    /** A broadcast on the server as broadcast/aebroadcast leaves it. */
    private static String broadcast(String authorId, String name, String status) {
        // The store is locked for the whole build and insert, so the id taken from nextId and the
        // put into broadcasts happen as one step, like every other direct store write in these
        // tests.
        synchronized (backend.store()) {
            Store.Broadcast b = new Store.Broadcast();
            // The id is returned so tests can find the broadcast's row by id through ids.
            b.id = backend.store().nextId();
            b.authorId = authorId;
            b.name = name;
            b.status = status;
            b.audience = "public";
            b.presenterType = "1";
            // Every seeded broadcast sits on the same point, so the map test tells markers apart
            // only by title.
            b.lat = b.lng = "16.3";
            // Broadcasts created later are newer; the tests expect the newest first, so a
            // broadcast seeded after others is expected at row 0.
            b.createdAt = Store.now();
            backend.store().broadcasts.put(b.id, b);
            return b.id;
        }
    }

    private static void grantAll() {
        // Granting at the application level makes the app's own permission checks pass; tests call
        // this only after checking what happens without the grants.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ALL);
    }

    private static Intent next(Activity a) {
        // Each call takes the next recorded intent off the shadow's queue and returns null once
        // none is left, so assertNull(next(a)) means nothing was started since the previous call.
        return shadowOf(a).getNextStartedActivity();
    }

    private static int count(RecyclerView r) {
        // Gives -1 when no adapter is set yet, so a wait for count > 0 or == 0 only passes once
        // the list is bound, not before it loads.
        return r.getAdapter() == null ? -1 : r.getAdapter().getItemCount();
    }

    private static List<String> ids(RecyclerView r) {
        // Works only on lists backed by LiveFeedAdapter; it reads that adapter's feeds list, not
        // the rows on screen.
        return ((LiveFeedAdapter) r.getAdapter()).feeds.stream().map(app.model.Broadcast::getId).collect(Collectors.toList());
    }

    /** A row of a list laid out as on a screen. */
    private static View row(RecyclerView r, int position) {
        // A 4000-pixel-tall layout binds rows well past the first screen;
        // findViewHolderForAdapterPosition gives null for an unbound position, and .itemView would
        // then throw.
        layout(r, 4000);
        return r.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void layout(View v, int height) {
        // Both dimensions are EXACTLY, so the list takes a fixed 480-pixel width and the given
        // height however its parent would size it.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, height);
    }

    /** Scrolls a list, laid out on a short screen, to its end, as a user paging on. */
    private static void scrollToEnd(RecyclerView r) {
        // At 800 pixels not every row fits, so the list really has somewhere to scroll. The jump
        // to the last position, then a 50-pixel scrollBy, moves it past its end as a drag would,
        // which the paging tests expect to load the next page.
        layout(r, 800);
        r.scrollToPosition(r.getAdapter().getItemCount() - 1);
        r.scrollBy(0, 50);
    }

    /** The fragment on top of the tab container (every tab screen carries the tag "HomeActivity"). */
    private static Object top(HomeActivity a) {
        // A click may have only committed its fragment transaction; running the pending ones first
        // makes the lookup see the new fragment, not the one it replaced.
        a.getSupportFragmentManager().executePendingTransactions();
        return a.getSupportFragmentManager().findFragmentByTag("HomeActivity");
    }

    private static String text(View v) {
        // Throws ClassCastException if the view is not a TextView.
        return ((TextView) v).getText().toString();
    }

    /** Opens Home and taps the first row of its list, as a viewer does; the screen it opens. */
    private static <T extends Activity> T openFirstRow() throws Exception {
        HomeActivity home = start(HomeActivity.class);
        RecyclerView list = home.findViewById(R.id.feedRecycler);
        // The row tap only works once the feed has loaded rows; the caller's expected type is
        // bound only by an unchecked cast, so a different target activity fails where the result
        // is used.
        idleUntil(() -> count(list) > 0);
        row(list, 0).performClick();
        return open(next(home));
    }

    private static HomeFragment home(HomeActivity a) {
        // The home tab's fragment instance, reached through the bottom menu holder; tests read its
        // videos list to see what the home feed holds.
        return a.menuHolder.bottomMenu.homeFragment;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent i) throws Exception {
        // The class comes from the intent's component name, and the intent is passed along so its
        // extras reach the new activity; setup runs it through create, start and resume. A null
        // intent, as when next found none, throws here.
        return Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
    }

    private static <T extends Fragment> T sheet(AppCompatActivity a, Class<T> type) {
        // Waits until the fragment manager holds a fragment of the type, then returns the first
        // such one; get() cannot fail after the wait.
        idleUntil(() -> a.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        return type.cast(a.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    @Test
    public void homeTabPagesRefreshesSwitchesToWatchedAndOpensViewer() throws Exception {
        // Twelve stopped shows make more than one page: the first page is expected to hold 10, and
        // a scroll to the end must load more.
        String me = signIn("hanna"), bob = backend.createUser("bob", "bob@mail.test", "secret");
        for (int i = 0; i < 12; i++) broadcast(bob, "show " + i, "stop");
        HomeActivity a = start(HomeActivity.class);
        RecyclerView list = a.findViewById(R.id.feedRecycler);
        idleUntil(() -> count(list) == 10);
        scrollToEnd(list);
        idleUntil(() -> count(list) > 10);
        // pull to refresh: page 1 again, the newest first
        String fresh = broadcast(bob, "fresh one", "live");
        pull(a.findViewById(R.id.list_refresh));
        idleUntil(() -> ids(list).size() == 10 && ids(list).get(0).equals(fresh));
        synchronized (backend.store()) {
            // Recording the signed-in user as a viewer of fresh makes it the only broadcast the
            // watched filter should show.
            backend.store().broadcasts.get(fresh).viewers.put(me, Store.now());
        }
        a.findViewById(R.id.layoutWatchedCount).performClick();
        idleUntil(() -> ids(list).equals(List.of(fresh)));
        // Without the grants a row tap opens the app's settings instead of the viewer, as the last
        // test shows.
        grantAll();
        row(list, 0).performClick();
        assertEquals(DramedexM2MViewerActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void liveFeedsTabListsLiveBroadcastsAndMapsThem() {
        signIn("lia");
        String max = backend.createUser("max", "max@mail.test", "secret");
        // One live and one stopped broadcast by the same author: the live tab and its map must
        // show the first and leave out the second.
        String on = broadcast(max, "on air", "live"), over = broadcast(max, "over", "stop");
        HomeActivity a = start(HomeActivity.class);
        a.findViewById(R.id.layoutLiveFeeds).performClick();
        idleUntil(() -> a.findViewById(R.id.livelist_Recycler) != null && ids(a.findViewById(R.id.livelist_Recycler)).contains(on));
        assertFalse(ids(a.findViewById(R.id.livelist_Recycler)).contains(over));
        a.findViewById(R.id.map_tab).performClick();
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) a.findViewById(R.id.mapView)).getMapAsync(g -> map[0] = g);
        idleUntil(() -> map[0] != null && !map[0].getMarkers().isEmpty());
        List<String> titles = map[0].getMarkers().stream().map(m -> m.getTitle()).collect(Collectors.toList());
        assertTrue(titles.contains("on air") && !titles.contains("over"));
    }

    @Test
    public void searchFindsBroadcastsChannelsAndPeople() throws Exception {
        signIn("sami");
        String kim = backend.createUser("kimberlyq", "kimq@mail.test", "secret");
        String kimo = backend.createUser("kimoq", "kimoq@mail.test", "secret");
        // The made-up words appear nowhere else the tests seed, so each search term below is
        // expected to match exactly one item. The name carries the tag #fluteq that links it to
        // the channel.
        String guitar = broadcast(kim, "guitarq #fluteq", "stop");
        broadcast(kim, "cookingq", "live");
        synchronized (backend.store()) {
            // Registers the channel fluteq under a fresh id, so the channel search has one match
            // for "flute".
            backend.store().channelIds.put("fluteq", backend.store().nextId());
        }
        HomeActivity a = start(HomeActivity.class);
        a.findViewById(R.id.livefeed_search).performClick();
        // Before any text is typed the search screen already lists broadcasts; the wait gives it
        // time to load that first list.
        idleUntil(() -> a.findViewById(R.id.broadcast_Recycler) != null && count(a.findViewById(R.id.broadcast_Recycler)) > 0);
        EditText input = a.findViewById(R.id.searchEdit);
        input.setText("guitarq");
        idleUntil(() -> ids(a.findViewById(R.id.broadcast_Recycler)).equals(List.of(guitar)));
        // a channel found by keyword puts its tag into the broadcast search
        a.findViewById(R.id.tab_channel).performClick();
        RecyclerView channels = a.findViewById(R.id.channel_Recycler);
        input.setText("flute");
        idleUntil(() -> count(channels) == 1);
        row(channels, 0).findViewById(R.id.main_rela).performClick();
        // Tapping the channel writes its tag into the shared search box, and the broadcast search
        // then finds the guitarq broadcast through that tag.
        assertEquals("fluteq", text(input));
        idleUntil(() -> ids(a.findViewById(R.id.broadcast_Recycler)).equals(List.of(guitar)));
        a.findViewById(R.id.tab_people).performClick();
        RecyclerView people = a.findViewById(R.id.srchpeople_Recycler);
        // "kimo" matches kimoq but not kimberlyq, hence exactly one row.
        input.setText("kimo");
        idleUntil(() -> count(people) == 1);
        // pull to refresh: the old row leaves the list at once, and the person comes back
        row(people, 0);
        pull((SwipeRefreshLayout) people.getParent());
        layout(people, 4000);
        assertEquals(0, people.getChildCount());
        idleUntil(() -> count(people) == 1);
        // the person found opens that person's profile in place of the search
        row(people, 0).findViewById(R.id.main_rela).performClick();
        // The profile is shown through work posted to the main looper; idling runs it before the
        // top fragment is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(kimo, ((ProfileFragment) top(a)).userId);
    }

    @Test
    public void notificationsPageAndRouteByType() throws Exception {
        String me = signIn("nora"), sid = backend.createUser("sid", "sid@mail.test", "secret");
        String show = broadcast(sid, "old show", "stop");
        // Each pair is a notification type and the value it points to: a broadcast id, a group id
        // or a user id. The first two carry none.
        String[][] kinds = {{"withdraw_approve", ""}, {"gift_send", ""}, {"start_broadcast", show},
                {"add_group", "1"}, {"follow", sid}, {"request_sent", sid}};
        synchronized (backend.store()) {
            // Five follow fillers and then the six typed ones give 11 notifications: 10 on the
            // first page and the 11th after a scroll.
            for (int i = 0; i < 5; i++) backend.store().notify(me, sid, "follow", "Hi", "filler " + i, sid);
            for (String[] k : kinds) backend.store().notify(me, sid, k[0], k[0], "about " + k[0], k[1]);
        }
        HomeActivity a = start(HomeActivity.class);
        a.findViewById(R.id.layoutNotification).performClick();
        idleUntil(() -> a.findViewById(R.id.recycler) != null && count(a.findViewById(R.id.recycler)) == 10);
        RecyclerView list = a.findViewById(R.id.recycler);
        scrollToEnd(list);
        idleUntil(() -> count(list) == 11);
        // The list is newest first, so row 0 is request_sent, the last written. The routes follow
        // the kinds array in reverse: request list, profile, groups, the viewer activity for
        // start_broadcast (null here), the wallet category, then the withdraw list.
        Class<?>[] routes = {RequestListFragment.class, ProfileFragment.class, GroupsFragment.class, null,
                app.wallet.CategoryFragment.class, app.wallet.WithdrawListFragment.class};
        for (int i = 0; i < routes.length; i++) {
            row(list, i).findViewById(R.id.notification_rela).performClick();
            // A start_broadcast row starts an activity rather than a fragment, so there is nothing
            // to go back from and the loop moves on.
            if (routes[i] == null) {
                assertEquals(DramedexM2MViewerActivity.class.getName(), next(a).getComponent().getClassName());
                continue;
            }
            assertEquals(routes[i], top(a).getClass());
            // Back from each routed fragment must land on the notification screen again, which is
            // a LiveListFragment.
            a.onBackPressed();
            assertTrue(top(a) instanceof LiveListFragment);
        }
        // Only the six tapped rows should become read; the five older fillers on rows 6 to 10 are
        // never tapped.
        idleUntil(() -> backend.store().notifications.values().stream().filter(n -> n.toId.equals(me) && n.read).count() == 6);
    }

    @Test
    public void peopleTabAsksPermissionsThenShowsLatestAndTrending() throws Exception {
        String me = signIn("pia");
        for (int i = 0; i < 11; i++) backend.createUser("crowd" + i, "crowd" + i + "@mail.test", "secret");
        // star is created last, so it is the latest user the pager should show first; fan's follow
        // gives star one follower.
        String fan = backend.createUser("fan", "fan@mail.test", "secret"), star = backend.createUser("star", "star@mail.test", "secret");
        synchronized (backend.store()) {
            backend.store().follows.put(fan + ">" + star, Store.now());
        }
        HomeActivity a = start(HomeActivity.class);
        a.findViewById(R.id.layoutPeople).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtAllowPermission).performClick();
        // The people tab asks for permissions with request code 2, the go-live button with code 1.
        // The grant is then fed back by hand with that code.
        assertEquals(2, shadowOf(a).getLastRequestedPermission().requestCode);
        grantAll();
        a.onRequestPermissionsResult(2, ALL, GRANTED);
        assertTrue(top(a) instanceof PeopleFragment);
        // the pager shows the latest user first, with a follow button
        JazzyViewPager pager = a.findViewById(R.id.pple_img_viewpager);
        idleUntil(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
        // star's follower count begins "1 " from the one seeded follow by fan.
        assertTrue(text(a.findViewById(R.id.pager_follower_count)).startsWith("1 "));
        pager.getChildAt(0).findViewById(R.id.follow_linear).performClick();
        idleUntil(() -> backend.store().follows(me, star));
        RecyclerView trending = a.findViewById(R.id.pple_recycler);
        idleUntil(() -> count(trending) == 10);
        scrollToEnd(trending);
        // Like the home feed, trending is expected to page by ten.
        idleUntil(() -> count(trending) > 10);
        row(trending, 1).findViewById(R.id.main_rela).performClick();
        assertTrue(top(a) instanceof ProfileFragment);
        // a "follow" notification opened from outside redirects the people tab to the follower's profile
        HomeActivity b = open(new Intent(a, HomeActivity.class).putExtra("pushnotification_id", "9")
                .putExtra("type", "follow").putExtra("sender_userid", fan).putExtra("sender_username", "fan"));
        assertEquals(fan, ((ProfileFragment) top(b)).userId);
    }

    @Test
    public void goLiveChecksLocationAndPermissionsThenOpensPreBroadcast() {
        signIn("gil");
        HomeActivity a = start(HomeActivity.class);
        LocationManager lm = a.getSystemService(LocationManager.class);
        // With both the GPS and the network provider off, Go Live must stop at the GPS-disabled
        // alert.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        a.findViewById(R.id.layoutGoLive).performClick();
        AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.str_gps_disabled), shadowOf(gps).getMessage().toString());
        gps.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, next(a).getAction());

        // One enabled provider is enough to get past the location check; the next stop is the
        // permission dialog, and nothing is started yet.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        a.findViewById(R.id.layoutGoLive).performClick();
        assertNull(next(a));
        a.permissionDialog.findViewById(R.id.txtAllowPermission).performClick();
        assertEquals(1, shadowOf(a).getLastRequestedPermission().requestCode);
        // Robolectric records the permission request as a started intent; taking it here keeps the
        // next assertNull from seeing it.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, next(a).getAction());
        // storage granted but the camera denied: no broadcast without the camera
        int[] cameraDenied = GRANTED.clone();
        cameraDenied[2] = PackageManager.PERMISSION_DENIED;
        // Storage, location and audio are granted but the camera is not, and nothing may start.
        a.onRequestPermissionsResult(1, ALL, cameraDenied);
        assertNull(next(a));
        grantAll();
        a.onRequestPermissionsResult(1, ALL, GRANTED);
        assertEquals(PreBroadcastActivity.class.getName(), next(a).getComponent().getClassName());
        // Once the grants succeed the dialog is dismissed. A later tap, with the permissions now
        // held, goes straight to PreBroadcastActivity.
        assertFalse(a.permissionDialog.isShowing());
        a.findViewById(R.id.layoutGoLive).performClick();
        assertEquals(PreBroadcastActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void backAsksBeforeExitAndReturnRefreshesOrResumesLive() {
        String me = signIn("bea");
        broadcast(me, "earlier", "stop");
        HomeActivity a = start(HomeActivity.class);
        idleUntil(() -> home(a).videos.size() > 0);
        a.findViewById(R.id.livefeed_search).performClick();
        assertTrue(top(a) instanceof SearchFragment);
        // Back from search returns to the home tab, not out of the activity.
        a.onBackPressed();
        assertTrue(top(a) instanceof HomeFragment);
        a.onBackPressed();
        assertEquals(a.getString(R.string.str_exit_confirmation), ShadowToast.getTextOfLatestToast());
        // Waiting 2100 ms lets the first press lapse: the next press only warns again and the
        // activity stays. A press right after that one finishes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // back from a broadcast, the home list is loaded again
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity b = c.get();
        idleUntil(() -> home(b).videos.size() > 0);
        String fresh = broadcast(me, "just now", "stop");
        // The static flag asks the next resume to load the home list again, so the broadcast
        // written just before shows up first.
        HomeActivity.pendingFragmentRefresh = true;
        c.pause().resume();
        idleUntil(() -> home(b).videos.get(0).getId().equals(fresh));
        // the own live broadcast is resumed, once the permissions are there
        App.getSession().setBroadcastId(fresh);
        // A broadcast id with live set to "yes" makes resume try to go back into that broadcast.
        // Without the grants it shows the permission dialog; with them it starts the presenter.
        App.getSession().setLive("yes");
        c.pause().resume();
        assertTrue(b.permissionDialog.isShowing());
        grantAll();
        c.pause().resume();
        assertEquals(DramedexM2MPresenterActivity.class.getName(), next(b).getComponent().getClassName());
    }

    @Test
    public void roomProfileSheetFollowsInvitesAndOpensProfile() throws Exception {
        // the presenter's live broadcast, resumed from Home
        String pat = signIn("pat"), b = broadcast(pat, "pat live", "live");
        App.getSession().setBroadcastId(b);
        App.getSession().setLive("yes");
        grantAll();
        // With the session marked live, Home's first resume starts the presenter activity, opened
        // from that intent.
        DramedexM2MPresenterActivity presenter = open(next(start(HomeActivity.class)));
        idleUntil(() -> signal.streamIds(b).size() == 1);
        // a viewer comes in from the home list
        App.getSession().setLive("no");
        String val = signIn("val");
        DramedexM2MViewerActivity viewer = openFirstRow();
        idleUntil(() -> signal.viewerCount(b) == 1);
        // the presenter taps the viewer in the strip
        App.getSession().setUserId(pat);
        // Both activities use the one App session, so it is switched back to pat before the
        // presenter acts. Otherwise its requests would go out as val.
        App.getSession().setAccessToken(backend.accessToken(pat));
        RecyclerView viewers = presenter.findViewById(R.id.viewsRecycler);
        idleUntil(() -> count(viewers) == 1);
        row(viewers, 0).performClick();
        ProfileSheetFragment profile = sheet(presenter, ProfileSheetFragment.class);
        Dialog d = profile.getDialog();
        idleUntil(() -> profile.profile != null);
        assertEquals("val", text(d.findViewById(R.id.txtUserName)));
        assertEquals("0", text(d.findViewById(R.id.txtFollowerCount)));
        TextView follow = d.findViewById(R.id.btnFollow);
        follow.performClick();
        // The follow button's text changes to one starting "- " once the follow has gone through;
        // the store must then hold pat following val.
        idleUntil(() -> text(follow).startsWith("- "));
        assertTrue(backend.store().follows(pat, val));
        d.findViewById(R.id.btnGuestLive).performClick();
        // The guest-live button sends an invite that the viewer activity records.
        idleUntil(() -> viewer.inviteReceived);
        // the viewer opens the presenter's profile; its way back re-enters the room with the presenter a gift goes to
        App.getSession().setUserId(val);
        App.getSession().setAccessToken(backend.accessToken(val));
        viewer.findViewById(R.id.imgAuthorPic).performClick();
        idleUntil(() -> sheet(viewer, ProfileSheetFragment.class).profile != null);
        sheet(viewer, ProfileSheetFragment.class).getDialog().findViewById(R.id.imgProfile).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        HomeActivity profileHome = open(next(viewer));
        ((Fragment) top(profileHome)).getView().findViewById(R.id.prof_back).performClick();
        // The profile's back button re-enters the room, with the presenter, who gifts go to, set
        // to pat.
        assertEquals(pat, ((DramedexM2MViewerActivity) open(next(profileHome))).presenterId);
        // The viewer must be counted once again, and must show in the presenter's strip, before
        // the presenter taps it.
        idleUntil(() -> signal.viewerCount(b) == 1 && count(viewers) == 1);
        // the avatar, confirmed, ends the broadcast and opens the viewer's profile on Home
        row(viewers, 0).performClick();
        idleUntil(() -> sheet(presenter, ProfileSheetFragment.class).profile != null);
        sheet(presenter, ProfileSheetFragment.class).getDialog().findViewById(R.id.imgProfile).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // On the presenter side the confirmed avatar ends the broadcast, so the presenter activity
        // finishes and Home opens on val's profile.
        assertTrue(presenter.isFinishing());
        assertEquals(val, ((ProfileFragment) top(open(next(presenter)))).userId);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void broadcastInfoSheetFollowsListsParticipantsSharesAndReports() throws Exception {
        String ada = backend.createUser("ada", "ada@mail.test", "secret"), b = broadcast(ada, "ada replay", "stop");
        synchronized (backend.store()) {
            // One extra viewer, so the viewer totals are compared against a non-empty set.
            backend.store().broadcasts.get(b).viewers.put(backend.createUser("x1", "x1@mail.test", "s"), Store.now());
        }
        String me = signIn("ulf");
        grantAll();
        DramedexM2MViewerActivity viewer = openFirstRow();
        viewer.findViewById(R.id.infoIcon).performClick();
        Dialog info = sheet(viewer, BroadCastMoreDialog.class).getDialog();
        idleUntil(() -> "ada".equals(text(info.findViewById(R.id.usercontent))));
        // The total shown equals the viewer map's size when read; a stopped broadcast is labeled
        // as recorded.
        assertEquals(String.valueOf(backend.store().broadcasts.get(b).viewers.size()), text(info.findViewById(R.id.totalViewer)));
        assertEquals(viewer.getString(R.string.str_val_Recorded), text(info.findViewById(R.id.broadCastTime)));
        // every row is laid out, and its icon is a glyph of the icon font
        idleUntil(() -> IntStream.of(R.id.followLay, R.id.broadCastDetailsLay, R.id.shareBroadCastLay, R.id.reportBroadCastLay)
                .allMatch(id -> info.findViewById(id).getHeight() > 0));
        TextView infoIcon = info.findViewById(R.id.infoIcon);
        assertTrue(infoIcon.getPaint().hasGlyph(text(infoIcon)));
        info.findViewById(R.id.followLay).performClick();
        TextView followText = info.findViewById(R.id.txtFollow);
        idleUntil(() -> text(followText).equals(viewer.getString(R.string.str_val_Followed)));
        assertTrue(backend.store().follows(me, ada));
        // participants
        info.findViewById(R.id.broadCastDetailsLay).performClick();
        Dialog people = sheet(viewer, BroadcastParticipantsDialog.class).getDialog();
        int total = backend.store().broadcasts.get(b).viewers.size();
        idleUntil(() -> count(people.findViewById(R.id.listBroadCastParticipants)) == total);
        assertEquals("Total viewers " + total, text(people.findViewById(R.id.totalViewer)));
        // share
        info.findViewById(R.id.shareBroadCastLay).performClick();
        // The share goes out as a chooser; the actual share intent sits in its EXTRA_INTENT, and
        // its text must carry the broadcast id.
        Intent share = next(viewer).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(b));
        // report: a stale token is refused with the server's message; the signed-in report is kept
        info.findViewById(R.id.reportBroadCastLay).performClick();
        Dialog report = sheet(viewer, ReportBottomSheet.class).getDialog();
        App.getSession().setAccessToken("stale");
        // With a stale token the report is refused; the server's message, mentioning the access
        // token, shows as a toast, and the viewer stays open.
        report.findViewById(R.id.selfHarm).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("access token"));
        assertFalse(viewer.isFinishing());
        App.getSession().setAccessToken(backend.accessToken(me));
        TextView violence = report.findViewById(R.id.txtViolence);
        violence.performClick();
        // A report that succeeds closes the viewer.
        idleUntil(viewer::isFinishing);
        assertEquals(viewer.getString(R.string.str_toast_report_success), ShadowToast.getTextOfLatestToast());
        // reports is indexed by position, so the last entry is the report just made. Its
        // description is the tapped option's text.
        Store.Report r = backend.store().reports.get(backend.store().reports.size() - 1);
        assertEquals(List.of(b, me, text(violence)), List.of(r.broadcastId, r.userId, r.description));
    }

    @Test
    public void emptyListsSayNoDataAndRowsNeedPermissions() {
        signIn("newbie");
        // The only broadcast belongs to someone else and is stopped, so the feed has one row while
        // the signed-in user has watched nothing.
        broadcast(backend.createUser("other", "other@mail.test", "s"), "someone's", "stop");
        HomeActivity a = start(HomeActivity.class);
        RecyclerView list = a.findViewById(R.id.feedRecycler);
        idleUntil(() -> count(list) > 0);
        row(list, 0).performClick();
        // Without the permissions a row tap opens this app's settings page and warns in a toast
        // instead of opening the viewer.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next(a).getAction());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Required permissions are missing"));
        a.findViewById(R.id.layoutWatchedCount).performClick();
        idleUntil(() -> count(list) == 0 && a.findViewById(R.id.txtNoData).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.layoutNotification).performClick();
        // An empty notification list still opens the notification screen, which shows its
        // empty-state text.
        idleUntil(() -> top(a) instanceof LiveListFragment
                && ((LiveListFragment) top(a)).views.emptyText.getVisibility() == View.VISIBLE);
        assertEquals(0, count(a.findViewById(R.id.recycler)));
    }
}
