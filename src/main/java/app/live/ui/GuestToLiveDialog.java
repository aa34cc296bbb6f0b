/*
 * Bottom sheet that shows guests and waiting viewers in two horizontal lists, plus a join button
 * shown only to viewers. newInstance builds it: it stores the lists, pending flag, role and join
 * listener. setupDialog then inflates the layout, builds GuestToLiveViews and sets the button's
 * text, visibility and click handler, along with both count labels. A join tap goes through
 * JoinClickListener to actionListener.onJoin. A tap on either list arrives at onValue, which
 * forwards a TextHolder to participantListener.
 */
package app.live.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.broadcast.lists.GuestAdapter;
import app.dramedex.signaling.Role;
import app.listener.ValueCallback;
import app.model.TextHolder;
import app.room.Viewer;

import com.golive.android.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;

public class GuestToLiveDialog extends com.google.android.material.bottomsheet.BottomSheetDialogFragment implements ValueCallback {

    /**
     * Dismissing on STATE_HIDDEN closes the dialog fragment once the sheet is swiped fully down.
     */
    public BottomSheetBehavior.BottomSheetCallback bottomSheetCallback =
        new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                switch (newState) {
                    case BottomSheetBehavior.STATE_HIDDEN:
                        GuestToLiveDialog.this.dismiss();
                        break;
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        };

    /**
     * Receives the dialog and optional extra arguments; JoinClickListener passes only the dialog.
     */
    public interface GuestActionListener {
        void onJoin(GuestToLiveDialog dialog, Object... args);
    }

    public ArrayList<Viewer> guests = new ArrayList<>();
    public ArrayList<Viewer> waitingList = new ArrayList<>();

    public GuestToLiveViews views = null;

    /**
     * Both adapters get this dialog as their callback, so taps in either list reach onValue. Both
     * lists scroll horizontally.
     */
    public class GuestToLiveViews {
        public final View root;
        public final TextView joinButton, waitingCountText, guestCountText;
        public final RecyclerView guestRecycler, waitingRecycler;


        public LinearLayoutManager waitingLayoutManager;
        public LinearLayoutManager guestLayoutManager;

        public GuestAdapter waitingAdapter;
        public GuestAdapter guestAdapter;

        public GuestToLiveViews(View root) {
            this.root = root;
            joinButton = root.findViewById(R.id.txtJoin);
            guestCountText = root.findViewById(R.id.txtGuestListCount);
            final TextView noGuestText = root.findViewById(R.id.txtNoGuest);
            waitingCountText = root.findViewById(R.id.txtWaitingListCount);
            final TextView noWaitingText = root.findViewById(R.id.txtNoWaiting);
            final RelativeLayout guestLayout = root.findViewById(R.id.layoutGustList);
            final RelativeLayout waitingLayout = root.findViewById(R.id.layoutWaitingList);
            guestRecycler = root.findViewById(R.id.recyclerGuest);
            waitingRecycler = root.findViewById(R.id.recyclerWaiting);

            // setup layout managers
            root.getContext();
            guestLayoutManager = new LinearLayoutManager(root.getContext(), LinearLayoutManager.HORIZONTAL, false);
            guestAdapter = new GuestAdapter(guests, GuestToLiveDialog.this);
            guestRecycler.setLayoutManager(guestLayoutManager);
            guestRecycler.setHasFixedSize(true);
            guestRecycler.setNestedScrollingEnabled(false);
            guestRecycler.setAdapter(guestAdapter);

            root.getContext();
            waitingLayoutManager = new LinearLayoutManager(root.getContext(), LinearLayoutManager.HORIZONTAL, false);
            waitingAdapter = new GuestAdapter(waitingList, GuestToLiveDialog.this);
            waitingRecycler.setLayoutManager(waitingLayoutManager);
            waitingRecycler.setHasFixedSize(true);
            waitingRecycler.setNestedScrollingEnabled(false);
            waitingRecycler.setAdapter(waitingAdapter);

        }

        /**
         * Lets JoinClickListener, which holds only the views, reach the dialog's actionListener.
         */
        final GuestToLiveDialog getDialog() {
            return GuestToLiveDialog.this;
        }
    }

    public GuestActionListener actionListener = null;
    public boolean requestPending = false;
    /**
     * Defaults to viewer, the only role for which the join button is shown.
     */
    public Role role = Role.viewer;


    /**
     * The caller's lists are assigned directly, without copying, and a null list becomes a new
     * empty one so setupDialog can call size() on it. A null role hides the join button, because
     * the role == Role.viewer test fails.
     */
    public static GuestToLiveDialog newInstance(ArrayList<Viewer> guests, ArrayList<Viewer> waitingList,
                                                boolean requestPending, Role role, GuestActionListener actionListener) {
        GuestToLiveDialog dialog = new GuestToLiveDialog();
        dialog.guests = (guests == null) ? new ArrayList<Viewer>() : guests;
        dialog.requestPending = requestPending;
        dialog.waitingList = (waitingList == null) ? new ArrayList<Viewer>() : waitingList;
        dialog.role = role;
        dialog.actionListener = actionListener;
        return dialog;
    }

    public ValueCallback<TextHolder> participantListener = null;

    /**
     * The value must be a Viewer. The TextHolder carries its id as text and name as hint, with the
     * subtitle resolved from getNonNullText(). It is forwarded with the same id, and nothing
     * happens when participantListener is null.
     */
    @Override
    public void onValue(Object value, int id, Object[] args) {
        final Viewer holder = (Viewer) value;
        if (participantListener != null) {
            final TextHolder textHolder = new TextHolder();
            textHolder.text = holder.id;
            textHolder.hint = holder.name;
            String subtitle = app.util.UrlResolver.resolveAvatarUrl(textHolder.getNonNullText());
            textHolder.subtitle = subtitle;
            participantListener.onValue(textHolder, id);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(view);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.fragment_guest_to_live_dialog, null);
        dialog.setContentView(contentView);
        views = new GuestToLiveViews(contentView);

        View parent = (View) contentView.getParent();
        parent.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(bottomSheetCallback);
        }

        //set require attributes to views
        views.joinButton.setText((requestPending) ? R.string.str_request_accept : R.string.str_join);
        views.joinButton.setVisibility((role == Role.viewer) ? View.VISIBLE : View.GONE);
        views.joinButton.setOnClickListener(new JoinClickListener(views));
        // Count labels read like "(2)" for two entries and are blank for zero; they are set once,
        // at setup.
        views.guestCountText.setText((guests.size() > 0) ? "(" + guests.size() + ")" : "");
        views.waitingCountText.setText((waitingList.size() > 0) ? "(" + waitingList.size() + ")" : "");
    }

}
