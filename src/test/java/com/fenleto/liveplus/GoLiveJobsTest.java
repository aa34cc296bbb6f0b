/*
 * Covers going live: the setup screen, the single-video and multi-seat presenter screens, the
 * older DramedexPresenterActivity, and the viewers and guests of their rooms. Presenter and viewer
 * screens run side by side in one process, so user and as switch the stored session between the
 * parties before each acts. Checks read the signal server's room state (stream ids, viewer and
 * like counts, whether the room exists), the backend store, toasts and the views on each screen.
 * Everything the servers send comes back on the main looper, so each check waits through
 * idleUntil.
 */
package com.fenleto.liveplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.listener.CallType;
import app.live.ui.BroadCastMoreDialog;
import app.live.ui.GuestRequesterDialog;
import app.live.ui.GuestToLiveDialog;
import app.live.ui.ProfileSheetFragment;

import com.fenleto.liveplus.activity.HomeActivity;
import com.fenleto.liveplus.activity.dramedex.DramedexM2MPresenterActivity;
import com.fenleto.liveplus.activity.dramedex.DramedexM2MViewerActivity;
import com.fenleto.liveplus.activity.dramedex.DramedexPresenterActivity;
import com.fenleto.liveplus.activity.dramedex.MultiSeatM2MAdminActivity;
import com.fenleto.liveplus.activity.dramedex.MultiSeatM2MViewerActivity;
import com.fenleto.liveplus.activity.dramedex.PreBroadcastActivity;
import com.golive.android.R;
import com.wonderkiln.camerakit.CameraView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Store;

/** Going live: the setup screen, the presenter screens and their guests, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class GoLiveJobsTest extends AppTestBase {

    /**
     * Takes the next started intent off the queue, so a second call returns the one after it, or
     * null.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Fails on the class name first if the intent leads somewhere else, and only then builds and
     * sets up the screen with that intent.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Grants storage, camera, location and audio together, so none of the screens here asks for
     * permission.
     */
    private static void grantAll() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.RECORD_AUDIO);
    }

    /** Signs a new user in with the picture URL the login answer carries. */
    private static String user(String username) {
        String id = signIn(username);
        // The picture URL has the form <baseUrl>/uploads/profile/<id>.png, the shape the login
        // answer gives it.
        App.getSession().setProfileImage(backend.baseUrl() + "/uploads/profile/" + id + ".png");
        return id;
    }

    /** Switches the stored sign-in between the two phones this test plays. */
    private static void as(String username) {
        // Only switches the session to a user that already exists; it makes no new user and no new
        // token.
        String id = backend.userIdByUsername(username);
        App.getSession().setUserId(id);
        App.getSession().setUserName(username);
        App.getSession().setAccessToken(backend.accessToken(id));
    }

    /** Home's go-live tab -> setup screen -> broadcast created with thumbnail -> presenter screen. */
    private PreBroadcastActivity setupScreen(String user) {
        user(user);
        grantAll();
        HomeActivity home = start(HomeActivity.class);
        home.findViewById(R.id.layoutGoLive).performClick();
        // The go-live tab starts the setup screen, which is then built from that intent.
        return open(PreBroadcastActivity.class, next(home));
    }

    @Test
    public void preBroadcastCreatesTheBroadcastAndOpensThePresenter() {
        // The name gina is also used in EntryTest; AppTestBase gives each test class a new
        // backend, so the two users never meet.
        PreBroadcastActivity setup = setupScreen("gina");
        CameraView camera = setup.findViewById(R.id.cameraView);
        // The switch button changes the camera's facing from 1 to 0.
        assertEquals(1, camera.getFacing());
        setup.findViewById(R.id.imgSwitchCamera).performClick();
        assertEquals(0, camera.getFacing());
        // The screen sets up its locationManager later, so the simulated fix can only be sent once
        // it exists.
        idleUntil(() -> setup.locationManager != null);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        // Only the latitude is set, and the broadcast later stores it as the string "48.2".
        here.setLatitude(48.2);
        shadowOf(setup.locationManager).simulateLocation(here);
        ((EditText) setup.findViewById(R.id.editDescription)).setText("Morning run #park");

        // audience: followers without any follower falls back to public
        setup.findViewById(R.id.layoutPrivacy).performClick();
        android.app.Dialog audience = ShadowDialog.getLatestDialog();
        audience.findViewById(R.id.chkFollowers).performClick();
        audience.findViewById(R.id.icOk).performClick();
        // The follower count comes from the server, so the toast is waited for.
        idleUntil(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(setup.getString(R.string.str_no_follower), ShadowToast.getTextOfLatestToast());
        audience.findViewById(R.id.icOk).performClick();
        assertEquals(setup.getString(R.string.str_presenter_public),
                ((TextView) setup.findViewById(R.id.txtAudience)).getText().toString());
        // with a follower it goes out to the followers
        String fay = backend.createUser("fay", "fay@mail.test", "secret");
        // The follow is added under the store's lock, with a key of the form follower>followed:
        // here fay follows the signed-in gina.
        synchronized (backend.store()) {
            backend.store().follows.put(fay + ">" + App.getSession().getUserId(), Store.now());
        }
        setup.findViewById(R.id.layoutPrivacy).performClick();
        android.app.Dialog toFollowers = ShadowDialog.getLatestDialog();
        toFollowers.findViewById(R.id.chkFollowers).performClick();
        toFollowers.findViewById(R.id.icOk).performClick();
        // With one follower the server accepts the choice, and the label switches once its answer
        // arrives.
        idleUntil(() -> setup.getString(R.string.str_only_to_followers).equals(((TextView) setup.findViewById(R.id.txtAudience)).getText().toString()));

        setup.findViewById(R.id.layoutStartLive).performClick();
        idleUntil(() -> shadowOf(setup).peekNextStartedActivity() != null);
        Intent live = next(setup);
        assertEquals(DramedexM2MPresenterActivity.class.getName(), live.getComponent().getClassName());
        // The presenter intent carries the new broadcast's id as roomName, and that id is the
        // broadcast's key in the store.
        String id = live.getStringExtra("roomName");
        Store.Broadcast broadcast = backend.store().broadcasts.get(id);
        assertEquals("Morning run #park", broadcast.name);
        // The followers-only choice is stored as audience "users".
        assertEquals("users", broadcast.audience);
        assertEquals("48.2", broadcast.lat);
        assertTrue(broadcast.hasThumbnail);
        assertEquals("yes", App.getSession().getLive());
        assertTrue(setup.isFinishing());
        // the follower is told and finds it in Home's list
        assertTrue(backend.store().notifications.values().stream().anyMatch(n -> n.toId.equals(fay) && id.equals(n.objectId)));
        as("fay");
        RecyclerView feed = start(HomeActivity.class).findViewById(R.id.feedRecycler);
        // Signed in as fay, Home's live feed fills from the server and comes to include the
        // broadcast.
        idleUntil(() -> ((app.broadcast.lists.LiveFeedAdapter) feed.getAdapter()).feeds.stream().anyMatch(f -> id.equals(f.getId())));
    }

    /** Starts from the setup screen: single video, or the seat room of the given radio button. */
    private Intent goLive(String user, int seatsRadio) {
        PreBroadcastActivity setup = setupScreen(user);
        // With seatsRadio 0 the start button on multiGuestFragment's page is used; any other value
        // moves to page 1, liveFragment's page, and clicks that radio button first.
        View page = setup.views.pagerAdapter.multiGuestFragment.getView();
        if (seatsRadio != 0) {
            ((ViewPager) setup.findViewById(R.id.viewPager)).setCurrentItem(1);
            page = setup.views.pagerAdapter.liveFragment.getView();
            page.findViewById(seatsRadio).performClick();
        }
        page.findViewById(R.id.layoutStartLive).performClick();
        idleUntil(() -> shadowOf(setup).peekNextStartedActivity() != null);
        return next(setup);
    }

    @Test
    public void presenterGoesLiveWithAViewer() throws Exception {
        // A one-slot array lets the helper hand back the viewer screen along with the presenter.
        DramedexM2MViewerActivity[] viewers = new DramedexM2MViewerActivity[1];
        DramedexM2MPresenterActivity presenter = presenterWithViewer("paul", viewers);
        DramedexM2MViewerActivity viewer = viewers[0];
        String room = presenter.roomName, paul = backend.userIdByUsername("paul");
        // The count on the presenter's screen shows the one viewer.
        assertEquals("1", ((TextView) presenter.findViewById(R.id.txtUserCount)).getText().toString());
        // while live, Home reopens this presenter screen
        assertEquals(room, next(start(HomeActivity.class)).getStringExtra("roomName"));

        // the viewer's like floats a heart on the presenter's screen
        java.util.List<View> hearts = new java.util.ArrayList<>();
        // Records each view added to heartLayout, so the floating heart can be counted.
        presenter.views.heartLayout.setOnHierarchyChangeListener(new android.view.ViewGroup.OnHierarchyChangeListener() {
            public void onChildViewAdded(View parent, View child) { hearts.add(child); }
            public void onChildViewRemoved(View parent, View child) { }
        });
        viewer.findViewById(R.id.heartIcon).performClick();
        // The like is counted by the signal server for the room and shows up as one heart on the
        // presenter.
        idleUntil(() -> signal.likeCount(room) == 1 && hearts.size() == 1);
        // a gift to the presenter
        DramedexM2MViewerActivity.sessionClient.sendGift(room, paul, "vera",
                new JSONObject().put("gift_id", "1").put("gift_name", "Rose").put("gift_credit", "5"), 2);
        idleUntil(() -> ShadowToast.shownToastCount() > 0 && ShadowToast.getTextOfLatestToast().contains("from vera"));
        assertEquals("You have received 2 Gifts from vera", ShadowToast.getTextOfLatestToast());

        // the presenter's chat reaches both screens
        as("paul");
        ((EditText) presenter.findViewById(R.id.edt_comment)).setText("Hello all");
        presenter.findViewById(R.id.sendBtn).performClick();
        LinearLayout viewerChat = viewer.findViewById(R.id.myLine);
        // The one comment shows up as one row on each of the two screens.
        idleUntil(() -> presenter.views.commentLine.getChildCount() == 1 && viewerChat.getChildCount() == 1);
        assertEquals("Hello all", ((TextView) viewerChat.getChildAt(0).findViewById(R.id.txtContent)).getText().toString());

        // live, the bottom controls (share, guests, info, camera, sound, like) are back
        idleUntil(() -> presenter.findViewById(R.id.layoutBottomControls).getVisibility() == View.VISIBLE);
        presenter.findViewById(R.id.shareIcon).performClick();
        // The share button starts a chooser; the intent it wraps has text that contains the room
        // id.
        Intent share = next(presenter).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(room));
        presenter.findViewById(R.id.infoIcon).performClick();
        TextView watching = shown(presenter, BroadCastMoreDialog.class).getDialog().findViewById(R.id.totalViewer);
        // The info dialog's viewer total fills in from the room and ends in 1.
        idleUntil(() -> watching.getText().toString().endsWith("1"));
        presenter.findViewById(R.id.tglCamera).performClick();
        // The camera toggle turns frontCamera off.
        assertTrue(!presenter.frontCamera);
        // a 2G network lowers the video quality
        shadowOf((ConnectivityManager) presenter.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true, NetworkInfo.State.CONNECTED));
        presenter.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // The broadcast reaches the presenter's network receiver, and the 2G class sets
        // App.videoQuality to 1.
        assertEquals(1, App.videoQuality);
        // a later mobile-network change closes the socket and presents again in the room, which keeps its viewer
        String first = signal.streamIds(room).get(0);
        app.dramedex.signaling.DramedexM2MClient old = DramedexM2MPresenterActivity.socketClient;
        presenter.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // the screen hears its old socket close before it goes on: heard later, it closes the new stream too
        for (int i = 0; i < 1000 && old.webSocket.readyState != app.websocket.WebSocketClient.ReadyState.CLOSED; i++) Thread.sleep(10);
        java.util.concurrent.CountDownLatch heard = new java.util.concurrent.CountDownLatch(1);
        old.executor.execute(heard::countDown);
        // Waits up to 10 seconds for a task queued on the old client's executor to run, before the
        // room is checked.
        assertTrue(heard.await(10, java.util.concurrent.TimeUnit.SECONDS));
        // The room again holds exactly one stream, and its id differs from the first, so the
        // presenter published anew.
        idleUntil(() -> signal.streamIds(room).size() == 1 && !first.equals(signal.streamIds(room).get(0)));
        assertEquals(1, signal.viewerCount(room));

        presenter.findViewById(R.id.btnStop).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Stop asks for confirmation; after the positive button the screen finishes and the signal
        // server drops the room.
        idleUntil(() -> presenter.isFinishing() && !signal.hasRoom(room));
        assertEquals("stop", backend.store().broadcasts.get(room).status);
        assertEquals("no", App.getSession().getLive());
        // With the broadcast stopped and live set to "no", Home no longer reopens a presenter
        // screen.
        assertNull(next(start(HomeActivity.class)));
    }

    /** The presenter's single-video room with one viewer (vera) in it. */
    private DramedexM2MPresenterActivity presenterWithViewer(String host, DramedexM2MViewerActivity[] viewer) {
        Intent live = goLive(host, 0);
        // hostId is read while the host is still signed in; user("vera") below replaces the
        // session.
        String room = live.getStringExtra("roomName"), hostId = App.getSession().getUserId();
        DramedexM2MPresenterActivity presenter = open(DramedexM2MPresenterActivity.class, live);
        // The viewer is only opened once the presenter's stream is in the room.
        idleUntil(() -> signal.streamIds(room).size() == 1);
        user("vera");
        viewer[0] = open(DramedexM2MViewerActivity.class,
                App.createBroadcastIntent(presenter, room, hostId, host, "0", CallType.singleVideo));
        // Waits until the signal server counts the viewer and the presenter's viewer strip lists
        // her.
        idleUntil(() -> signal.viewerCount(room) == 1 && presenter.viewersAdapter.getItemCount() == 1);
        return presenter;
    }

    /** The dialog fragment of the given type once the activity shows it. */
    private static <T> T shown(AppCompatActivity activity, Class<T> type) {
        // Dialog fragments are added on the main looper after the click, so this waits for one of
        // the type, then returns the first match.
        idleUntil(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        return type.cast(activity.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    /** The viewer asks for a seat from her guest dialog. */
    private static void askToJoin(AppCompatActivity viewer) {
        viewer.findViewById(R.id.guestIcon).performClick();
        shown(viewer, GuestToLiveDialog.class).getDialog().findViewById(R.id.txtJoin).performClick();
        // Runs the main looper so the join request is sent before the presenter answers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The presenter opens the waiting list and answers its only row. */
    private static void answerRequest(AppCompatActivity presenter, int button) {
        presenter.findViewById(R.id.guestIcon).performClick();
        RecyclerView waiting = shown(presenter, GuestRequesterDialog.class).getDialog().findViewById(R.id.recyclerWaiting);
        // The dialog's list is measured and laid out by hand so that its row view exists for
        // getChildAt(0).
        waiting.measure(0, 0);
        waiting.layout(0, 0, 1000, 1000);
        // Exactly one waiting request, so row 0 is that viewer's.
        assertEquals(1, waiting.getAdapter().getItemCount());
        waiting.getChildAt(0).findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void presenterAnswersGuestsAndInvitesAViewer() {
        DramedexM2MViewerActivity[] viewer = new DramedexM2MViewerActivity[1];
        DramedexM2MPresenterActivity presenter = presenterWithViewer("hugo", viewer);
        String room = presenter.roomName;

        askToJoin(viewer[0]);
        idleUntil(() -> ShadowToast.getTextOfLatestToast().startsWith(presenter.getString(R.string.str_toast_received_join_req)));
        // Decline: the presenter is toasted and the room keeps only its own stream.
        answerRequest(presenter, R.id.txtDelete);
        idleUntil(() -> presenter.getString(R.string.str_toast_req_declined).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, signal.streamIds(room).size());

        askToJoin(viewer[0]);
        answerRequest(presenter, R.id.txtAccept);
        // Accept: the guest publishes a second stream, and her tile appears in guestsLayout.
        idleUntil(() -> signal.streamIds(room).size() == 2 && presenter.views.guestsLayout.getChildCount() == 1);

        // hang the guest up from her tile
        presenter.views.guestsLayout.getChildAt(0).findViewById(R.id.imgHanUp).performClick();
        // Hanging up removes her stream and her tile.
        idleUntil(() -> signal.streamIds(room).size() == 1 && presenter.views.guestsLayout.getChildCount() == 0);

        // invite her from the viewers strip's profile sheet
        presenter.viewersRecycler.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shown(presenter, ProfileSheetFragment.class).getDialog().findViewById(R.id.btnGuestLive).performClick();
        idleUntil(() -> presenter.getString(R.string.str_toast_has_guest_invite).equals(ShadowToast.getTextOfLatestToast()));
        // The invite reaches the viewer screen, which records it in inviteReceived.
        assertTrue(viewer[0].inviteReceived);
    }

    @Test
    public void multiSeatAdminSeatsAGuest() {
        // The 6-seat radio button on the second page sets the broadcast's presenterType to
        // groupVideo6Seats.value.
        Intent live = goLive("mona", R.id.rdo6Seats);
        String room = live.getStringExtra("roomName"), mona = App.getSession().getUserId();
        assertEquals(CallType.groupVideo6Seats.value, backend.store().broadcasts.get(room).presenterType);
        MultiSeatM2MAdminActivity admin = open(MultiSeatM2MAdminActivity.class, live);
        idleUntil(() -> signal.streamIds(room).size() == 1);

        user("vera");
        MultiSeatM2MViewerActivity viewer = open(MultiSeatM2MViewerActivity.class,
                App.createBroadcastIntent(admin, room, mona, "mona", "0", CallType.groupVideo6Seats));
        idleUntil(() -> signal.viewerCount(room) == 1 && admin.viewersAdapter.getItemCount() == 1);
        assertEquals("1", ((TextView) admin.findViewById(R.id.txtUserCount)).getText().toString());
        admin.findViewById(R.id.infoIcon).performClick();
        TextView watching = shown(admin, BroadCastMoreDialog.class).getDialog().findViewById(R.id.totalViewer);
        idleUntil(() -> watching.getText().toString().endsWith("1"));
        viewer.findViewById(R.id.heartIcon).performClick();
        idleUntil(() -> signal.likeCount(room) == 1);

        // the viewer asks for a seat, the admin accepts: her stream fills the first guest seat
        askToJoin(viewer);
        answerRequest(admin, R.id.txtAccept);
        // The accepted guest's stream is the room's second one, and it lands in guest1Layout.
        idleUntil(() -> signal.streamIds(room).size() == 2 && admin.views.seatView.guest1Layout.getChildCount() == 1);

        admin.findViewById(R.id.btnStop).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> admin.isFinishing() && !signal.hasRoom(room));
        assertEquals("no", App.getSession().getLive());
    }

    @Test
    public void oldPresenterStartsReopensChatsAndStops() {
        user("olga");
        grantAll();
        // The camera feature and one CameraInfo for id 0 let the older screen find and open a
        // camera.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ActivityController<DramedexPresenterActivity> first = Robolectric.buildActivity(DramedexPresenterActivity.class).setup();
        DramedexPresenterActivity old = first.get();
        // The surface callback is called by hand, so the screen goes on as if its preview surface
        // had been created.
        old.surfaceCreated(old.views.localSurfaceView.getHolder());
        ((EditText) old.findViewById(R.id.addBroadCastName)).setText("Old style");
        old.findViewById(R.id.layoutStartLive).performClick();
        // broadcastId is set only after the server answers, and the room has a stream only once
        // the screen has published.
        idleUntil(() -> old.broadcastId != null && signal.streamIds(old.broadcastId).size() == 1);
        String room = old.broadcastId, stream = signal.streamIds(room).get(0);
        assertEquals("Old style", backend.store().broadcasts.get(room).name);
        assertEquals("yes", App.getSession().getLive());

        LinearLayout[] chats = new LinearLayout[2];
        String[] names = {"vera", "vic"};
        for (int i = 0; i < 2; i++) {
            user(names[i]);
            DramedexM2MViewerActivity viewer = open(DramedexM2MViewerActivity.class,
                    App.createBroadcastIntent(old, room, backend.userIdByUsername("olga"), "olga", "0", CallType.singleVideo));
            chats[i] = viewer.findViewById(R.id.myLine);
            // The count the screen shows is compared as text: "1" after the first viewer, "2"
            // after the second.
            String count = String.valueOf(i + 1);
            idleUntil(() -> count.equals(old.views.viewerCountText.getText().toString()));
            viewer.findViewById(R.id.heartIcon).performClick();
        }
        idleUntil(() -> signal.viewerCount(room) == 2 && signal.likeCount(room) == 2);

        // paused, the screen finishes itself and goes without Stop; opened again, it takes its room back
        as("olga");
        // The whole lifecycle is run to destroy without Stop; the signal server then sees the
        // presenter gone, while the room and its viewers stay.
        first.pause().stop().destroy();
        idleUntil(() -> !signal.presenterConnected(room));
        DramedexPresenterActivity again = start(DramedexPresenterActivity.class);
        // The new screen takes the same room back as presenter with a stream id other than the
        // earlier one.
        idleUntil(() -> signal.presenterConnected(room) && !stream.equals(signal.streamIds(room).get(0)));
        idleUntil(() -> "2".equals(again.views.viewerCountText.getText().toString()));
        // Both viewers are still counted in the room after the presenter came back.
        assertEquals(2, signal.viewerCount(room));

        again.views.commentInput.setText("Hi");
        again.views.sendButton.performClick();
        // The comment reaches the new screen's own line and both viewers' chat lines.
        idleUntil(() -> again.views.commentLine.getChildCount() == 1 && chats[0].getChildCount() == 1 && chats[1].getChildCount() == 1);

        again.views.stopButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> again.isFinishing() && !signal.hasRoom(room));
        // Stop marks the broadcast "stop" in the backend and clears the live flag.
        assertEquals("stop", backend.store().broadcasts.get(room).status);
        assertEquals("no", App.getSession().getLive());
    }

    @Test
    public void oneRoomHasOnePresenterAndCommentsNeedText() {
        Intent live = goLive("sam", 0);
        String room = live.getStringExtra("roomName");
        DramedexM2MPresenterActivity presenter = open(DramedexM2MPresenterActivity.class, live);
        idleUntil(() -> signal.streamIds(room).size() == 1);
        String first = signal.streamIds(room).get(0);
        presenter.findViewById(R.id.sendBtn).performClick();
        // An empty comment is refused on the device with a toast.
        assertEquals(presenter.getString(R.string.str_toast_enter_mess), ShadowToast.getTextOfLatestToast());

        // a second presenter for the live room is refused; the first one's stream stays
        user("ivan");
        // ivan asks to present in sam's live room with the same kind of intent the presenter uses.
        DramedexM2MPresenterActivity intruder = open(DramedexM2MPresenterActivity.class, DramedexM2MPresenterActivity.newIntent(
                presenter, room, App.getSession().getUserId(), "ivan", CallType.singleVideo, true));
        TextView status = intruder.findViewById(R.id.txtStatus);
        idleUntil(() -> status.getText().toString().contains("Another user is currently acting as presenter"));
        // The refusal leaves the room with exactly sam's first stream.
        assertEquals(java.util.Collections.singletonList(first), signal.streamIds(room));
    }
}
