package com.fenleto.liveplus;

import static android.Manifest.permission.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.dramedex.signaling.Role;
import app.broadcast.setup.MultiSeatView;
import app.gift.GiftSendSheet;
import app.listener.CallType;
import app.util.UrlResolver;
import app.live.ui.BroadCastMoreDialog;
import app.live.ui.GuestRequesterDialog;
import app.live.ui.GuestToLiveDialog;
import app.live.ui.ProfileSheetFragment;
import app.live.ui.ReportBottomSheet;

import com.fenleto.liveplus.activity.HomeActivity;
import com.fenleto.liveplus.activity.dramedex.DramedexM2MPresenterActivity;
import com.fenleto.liveplus.activity.dramedex.DramedexM2MViewerActivity;
import com.fenleto.liveplus.activity.dramedex.MultiSeatM2MAdminActivity;
import com.fenleto.liveplus.activity.dramedex.MultiSeatM2MViewerActivity;
import com.golive.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import im.ene.toro.exoplayer2.ExoVideoView;

import stub.backend.Store;

/** Watching jobs: viewers of live and recorded broadcasts, opened from the home list. */
@RunWith(RobolectricTestRunner.class)
public class WatchJobsTest extends AppTestBase {

    /** A broadcast on the backend, as the pre-broadcast screen's create request leaves it. */
    private static String broadcast(String authorId, CallType type, String status) {
        Store.Broadcast b = new Store.Broadcast();
        synchronized (backend.store()) {
            b.id = backend.store().nextId();
            b.authorId = authorId;
            b.name = "show " + b.id;
            b.audience = "public";
            b.presenterType = type.value;
            b.status = status;
            b.createdAt = Store.now();
            backend.store().broadcasts.put(b.id, b);
        }
        return b.id;
    }

    /** Signs in as the login does, which also stores the server's profile picture address. */
    private static String login(String user) {
        String id = signIn(user);
        signInAs(id, user);
        return id;
    }

    private static void signInAs(String id, String user) {
        App.getSession().setUserId(id);
        App.getSession().setUserName(user);
        App.getSession().setAccessToken(backend.accessToken(id));
        App.getSession().setProfileImage(backend.baseUrl() + "/uploads/profile/" + id + ".png");
    }

    /** The presenter of a live broadcast, on the app's own presenter screen. */
    private static Activity present(String user, CallType type) throws Exception {
        String id = login(user);
        String b = broadcast(id, type, "live");
        Activity presenter = open(App.createBroadcastIntent(RuntimeEnvironment.getApplication(), b, id, user, type, true));
        idleUntil(() -> signal.streamIds(b).size() == 1);
        return presenter;
    }

    /** The lifecycle of the activity open() built last. */
    private static ActivityController<? extends Activity> opened;

    /** Builds the activity an intent names, as the system starts it. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent i) throws Exception {
        ActivityController<T> controller = Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i);
        opened = controller;
        return controller.setup().get();
    }

    /** Signs the viewer in, opens Home and taps the first row of its list; returns the intent it started. */
    private static Intent openFromHome(String viewer) {
        login(viewer);
        return openFromHome();
    }

    private static Intent openFromHome() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA,
                ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, RECORD_AUDIO);
        HomeActivity home = start(HomeActivity.class);
        RecyclerView list = home.findViewById(R.id.feedRecycler);
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
        row(list).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void viewerWatchesSingleVideo() throws Exception {
        DramedexM2MPresenterActivity presenter = (DramedexM2MPresenterActivity) present("pia", CallType.singleVideo);
        String b = presenter.roomName;
        backend.store().broadcasts.get(b).likes.put("fan", 3);
        Intent i = openFromHome("vic");
        assertEquals(DramedexM2MViewerActivity.class.getName(), i.getComponent().getClassName());
        DramedexM2MViewerActivity viewer = open(i);
        // details, view count, the presenter's stream
        assertEquals("pia", text(viewer, R.id.txtPresenter));
        idleUntil(() -> viewer.findViewById(R.id.txtStatus).getVisibility() == View.GONE);
        assertTrue(viewer.peers.containsKey(signal.streamIds(b).get(0)));
        assertEquals(1, signal.viewerCount(b));
        idleUntil(() -> text(viewer, R.id.heartIcon).endsWith(" 3"));
        assertEquals("1", text(presenter, R.id.txtUserCount));
        assertTrue(backend.store().broadcasts.get(b).viewers.containsKey(App.getSession().getUserId()));
        // chat reaches the presenter and comes back to the viewer
        ((TextView) viewer.findViewById(R.id.edt_comment)).setText("hello there");
        viewer.findViewById(R.id.sendBtn).performClick();
        LinearLayout chat = viewer.findViewById(R.id.myLine), presenterChat = presenter.findViewById(R.id.myLine);
        idleUntil(() -> chat.getChildCount() == 1 && presenterChat.getChildCount() == 1);
        assertEquals("hello there", ((TextView) presenterChat.getChildAt(0).findViewById(R.id.txtContent)).getText().toString());
        assertEquals("hello there", last(backend.store().comments).text);
        // like
        viewer.findViewById(R.id.heartIcon).performClick();
        idleUntil(() -> signal.likeCount(b) == 1);
        idleUntil(() -> backend.store().broadcasts.get(b).likeCount() == 4);
        assertTrue(text(viewer, R.id.heartIcon).endsWith(" 4"));
        // share
        viewer.findViewById(R.id.shareIcon).performClick();
        Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/broadcast/" + b));
        // info
        viewer.findViewById(R.id.infoIcon).performClick();
        fragment(viewer, BroadCastMoreDialog.class);
        // the screen turns with the gift sheet open: the rebuilt sheet has no receivers and closes
        viewer.findViewById(R.id.giftIcon).performClick();
        fragment(viewer, GiftSendSheet.class);
        DramedexM2MViewerActivity turned = (DramedexM2MViewerActivity) opened.recreate().get();
        idleUntil(() -> turned.findViewById(R.id.txtStatus).getVisibility() == View.GONE);
        assertFalse(turned.getSupportFragmentManager().getFragments().stream().anyMatch(GiftSendSheet.class::isInstance));
        // report: the server keeps it, the screen closes
        turned.findViewById(R.id.btnReport).performClick();
        fragment(turned, ReportBottomSheet.class).getDialog().findViewById(R.id.dontLike).performClick();
        idleUntil(turned::isFinishing);
        assertEquals(b, last(backend.store().reports).broadcastId);
    }

    @Test
    public void viewerTakesAGuestSeat() throws Exception {
        DramedexM2MPresenterActivity presenter = (DramedexM2MPresenterActivity) present("gina", CallType.singleVideo);
        String b = presenter.roomName;
        DramedexM2MViewerActivity viewer = open(openFromHome("gus"));
        idleUntil(() -> viewer.peers.size() == 1);
        // ask to join; the presenter hears of it and accepts from its waiting list
        askToJoin(viewer, presenter, "gus", R.id.txtAccept);
        // the guest publishes its own seat, which the presenter shows
        LinearLayout seats = viewer.findViewById(R.id.layoutSingleVideoGuests), presenterSeats = presenter.findViewById(R.id.layoutSingleVideoGuests);
        idleUntil(() -> signal.streamIds(b).size() == 2 && presenterSeats.getChildCount() == 1 && seats.getChildCount() == 1);
        assertEquals(Role.guest, viewer.role);
        // leaving the seat ends the guest stream for everybody
        seats.getChildAt(0).findViewById(R.id.imgHanUp).performClick();
        idleUntil(() -> signal.streamIds(b).size() == 1 && presenterSeats.getChildCount() == 0 && seats.getChildCount() == 0);
        assertEquals(Role.viewer, viewer.role);
        // the presenter invites the viewer from its profile sheet; the invited viewer joins at once
        row(presenter.findViewById(R.id.viewsRecycler)).performClick();
        fragment(presenter, ProfileSheetFragment.class).getDialog().findViewById(R.id.btnGuestLive).performClick();
        idleUntil(() -> viewer.inviteReceived);
        viewer.findViewById(R.id.guestIcon).performClick();
        fragment(viewer, GuestToLiveDialog.class).getDialog().findViewById(R.id.txtJoin).performClick();
        idleUntil(() -> signal.streamIds(b).size() == 2 && presenterSeats.getChildCount() == 1);
        // leaving the broadcast
        viewer.findViewById(R.id.btnStop).performClick();
        assertTrue(viewer.isFinishing());
        idleUntil(() -> signal.viewerCount(b) == 0 && signal.streamIds(b).size() == 1 && presenterSeats.getChildCount() == 0);
    }

    @Test
    public void recordedBroadcastReplays() throws Exception {
        String author = login("rita");
        String b = broadcast(author, CallType.singleVideo, "stop");
        // replay, with the guest seat button gone
        DramedexM2MViewerActivity viewer = open(openFromHome("rex"));
        ExoVideoView video = viewer.findViewById(R.id.offlineVideo);
        assertEquals(UrlResolver.resolveRecordingUrl(b), video.getMedia().toString());
        idleUntil(() -> video.getPlaybackState() == ExoVideoView.STATE_ENDED);
        assertEquals(View.GONE, viewer.findViewById(R.id.guestIcon).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.deleteIcon).getVisibility());
        // offline chat goes through the recording's room
        ((TextView) viewer.findViewById(R.id.edt_comment)).setText("nice replay");
        viewer.findViewById(R.id.sendBtn).performClick();
        LinearLayout chat = viewer.findViewById(R.id.myLine);
        idleUntil(() -> chat.getChildCount() == 1);
        assertEquals("nice replay", ((TextView) chat.getChildAt(0).findViewById(R.id.txtContent)).getText().toString());
        assertEquals(b, last(backend.store().comments).broadcastId);
        viewer.findViewById(R.id.btnStop).performClick();
        assertTrue(viewer.isFinishing());
        // the author deletes her recording from its replay screen
        signInAs(author, "rita");
        DramedexM2MViewerActivity own = open(openFromHome());
        own.findViewById(R.id.deleteIcon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        idleUntil(own::isFinishing);
        assertFalse(backend.store().broadcasts.containsKey(b));
        assertEquals(HomeActivity.class.getName(), shadowOf(own).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void multiSeatViewerTakesASeatAndSendsAGift() throws Exception {
        MultiSeatM2MAdminActivity presenter = (MultiSeatM2MAdminActivity) present("mona", CallType.groupVideo4Seats);
        String b = presenter.roomName, presenterId = App.getSession().getUserId();
        Intent i = openFromHome("max");
        assertEquals(MultiSeatM2MViewerActivity.class.getName(), i.getComponent().getClassName());
        MultiSeatM2MViewerActivity viewer = open(i);
        // the 4-seat grid, the presenter's stream in its admin seat
        ViewGroup grid = (ViewGroup) ((ViewGroup) viewer.findViewById(R.id.layoutSeats)).getChildAt(0);
        RelativeLayout admin = grid.findViewById(R.id.layoutAdmin), seat1 = grid.findViewById(R.id.layoutGuest1);
        assertTrue(grid.findViewById(R.id.layoutGuest3) != null && grid.findViewById(R.id.layoutGuest4) == null);
        idleUntil(() -> admin.getChildCount() == 1 && viewer.findViewById(R.id.txtStatus).getVisibility() == View.GONE);
        // join as guest: ask, the presenter accepts, the own stream fills the first guest seat
        askToJoin(viewer, presenter, "max", R.id.txtAccept);
        ViewGroup hostSeat = presenter.views.seatView.guest1Layout;
        idleUntil(() -> signal.streamIds(b).size() == 2 && seat1.getChildCount() == 1 && hostSeat.getChildCount() == 1);
        // the own seat's retry button sets the own stream up again: the presenter shows it anew, the guest keeps the seat
        View tile = hostSeat.getChildAt(0);
        seat1.findViewById(R.id.imgHanUp).performClick();
        idleUntil(() -> hostSeat.getChildCount() == 1 && hostSeat.getChildAt(0) != tile);
        assertTrue(signal.streamIds(b).size() == 2 && seat1.getChildCount() == 1 && viewer.role == Role.guest);
        // a gift to the presenter is paid on the server and reaches the presenter's screen
        backend.addCoins(App.getSession().getUserId(), 500);
        App.getSession().setCoins(500);
        viewer.findViewById(R.id.giftIcon).performClick();
        GiftSendSheet sheet = fragment(viewer, GiftSendSheet.class);
        RecyclerView gifts = sheet.getView().findViewById(R.id.recycler);
        idleUntil(() -> gifts.getAdapter().getItemCount() > 0);
        row(gifts).performClick();
        // the server's answer comes after the app went to the background
        opened.pause().stop();
        sheet.getView().findViewById(R.id.btnSend).performClick();
        idleUntil(() -> backend.receivedCoins(presenterId) > 0);
        idleUntil(() -> ShadowToast.getTextOfLatestToast().endsWith("Gift from max"));
        opened.restart().resume();
        assertTrue(backend.coins(App.getSession().getUserId()) < 500);
        // the presenter books it as received coins, not as spendable ones
        assertEquals(backend.receivedCoins(presenterId), App.getSession().getReceivedCoins());
        assertEquals(backend.coins(App.getSession().getUserId()), App.getSession().getCoins());
        // the guest leaves the seat by leaving the room
        viewer.findViewById(R.id.btnStop).performClick();
        idleUntil(() -> signal.streamIds(b).size() == 1 && hostSeat.getChildCount() == 0);
    }

    @Test
    public void declinedGuestStaysViewerAndEndedStreamThanks() throws Exception {
        DramedexM2MPresenterActivity presenter = (DramedexM2MPresenterActivity) present("dora", CallType.singleVideo);
        String b = presenter.roomName, presenterId = App.getSession().getUserId();
        DramedexM2MViewerActivity viewer = open(openFromHome("dan"));
        idleUntil(() -> viewer.peers.size() == 1);
        // a declined request: the viewer is told and publishes nothing
        askToJoin(viewer, presenter, "dan", R.id.txtDelete);
        idleUntil(() -> viewer.getString(R.string.str_toast_req_declined).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Role.viewer, viewer.role);
        assertEquals(1, signal.streamIds(b).size());
        // the presenter ends the broadcast: the viewer shows its end message and drops the stream
        signInAs(presenterId, "dora");
        presenter.findViewById(R.id.btnStop).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> viewer.getString(R.string.thank_you).equals(text(viewer, R.id.txtStatus)));
        idleUntil(() -> ((ViewGroup) viewer.findViewById(R.id.layoutAdmin)).getChildCount() == 0);
        assertFalse(signal.hasRoom(b));
        assertEquals("stop", backend.store().broadcasts.get(b).status);
    }

    @Test
    public void sixSeatGridSeatsEveryGuestAndThePlainViewerSeesItsEnd() throws Exception {
        MultiSeatM2MAdminActivity presenter = (MultiSeatM2MAdminActivity) present("omar", CallType.groupVideo6Seats);
        String b = presenter.roomName, presenterId = App.getSession().getUserId();
        MultiSeatM2MViewerActivity viewer = open(openFromHome("ola"));
        idleUntil(() -> viewer.views.seatView.adminLayout.getChildCount() == 1);
        // the guest seats fill in seat order, the fourth and fifth too, and a cleared one is offered again
        MultiSeatView grid = MultiSeatView.inflateSeatLayout(viewer, CallType.groupVideo6Seats);
        for (int id : new int[]{R.id.layoutGuest1, R.id.layoutGuest2, R.id.layoutGuest3, R.id.layoutGuest4, R.id.layoutGuest5}) {
            RelativeLayout seat = grid.findEmptyGuestLayout();
            assertEquals(id, seat.getId());
            seat.addView(new View(viewer));
            seat.setTag("guest" + id);
        }
        assertEquals(null, grid.findEmptyGuestLayout());
        grid.clearSeat("guest" + R.id.layoutGuest5);
        assertEquals(R.id.layoutGuest5, grid.findEmptyGuestLayout().getId());
        // the presenter ends the room: the viewer, who holds no seat, thanks and hides the whole grid
        signInAs(presenterId, "omar");
        presenter.findViewById(R.id.btnStop).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> viewer.getString(R.string.thank_you).equals(text(viewer, R.id.txtStatus)));
        idleUntil(() -> viewer.views.seatView.root.getVisibility() == View.GONE);
        assertFalse(signal.hasRoom(b));
    }

    /** The viewer asks for a seat; the presenter hears of it and answers from its waiting list. */
    private static void askToJoin(AppCompatActivity viewer, AppCompatActivity presenter, String name, int answer) {
        viewer.findViewById(R.id.guestIcon).performClick();
        fragment(viewer, GuestToLiveDialog.class).getDialog().findViewById(R.id.txtJoin).performClick();
        assertEquals(viewer.getString(R.string.str_val_request_Sent), ShadowToast.getTextOfLatestToast());
        idleUntil(() -> ShadowToast.getTextOfLatestToast().endsWith(" " + name));
        presenter.findViewById(R.id.guestIcon).performClick();
        row(fragment(presenter, GuestRequesterDialog.class).getDialog().findViewById(R.id.recyclerWaiting)).findViewById(answer).performClick();
    }

    private static <T extends Fragment> T fragment(AppCompatActivity activity, Class<T> type) {
        idleUntil(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        return type.cast(activity.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    /** The first row of a list, laid out as on screen. */
    private static View row(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    private static <T> T last(java.util.List<T> items) {
        return items.get(items.size() - 1);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
