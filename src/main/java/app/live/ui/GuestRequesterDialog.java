/*
 * Bottom sheet that shows current guests in a horizontal list and waiting requesters in a vertical
 * list, and dismisses itself when swiped hidden. setupDialog inflates the layout, then builds
 * GuestRequesterViews, which hands guests, waitingList and guestActionHandler to the adapters.
 * Callers therefore assign those fields before setup. The waiting adapter's itemClickListener and
 * the guest adapter's callback are both this dialog, so item events reach onValue. onValue turns
 * the Viewer into a TextHolder and forwards it to participantListener.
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
import app.broadcast.lists.GuestRequestAdapter;
import app.listener.ValueCallback;
import app.model.TextHolder;
import app.room.Viewer;

import com.golive.android.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;

public class GuestRequesterDialog extends com.google.android.material.bottomsheet.BottomSheetDialogFragment implements ValueCallback {

    /**
     * Dismissing on STATE_HIDDEN closes the dialog fragment once the sheet is swiped fully down.
     */
    public BottomSheetBehavior.BottomSheetCallback bottomSheetCallback =
        new BottomSheetBehavior.BottomSheetCallback() {


            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                switch (newState) {
                    case BottomSheetBehavior.STATE_HIDDEN:
                        GuestRequesterDialog.this.dismiss();
                        break;
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        };

    public ArrayList<Viewer> guests = new ArrayList<>();

    /**
     * Passed to the waiting adapter when the views holder is built; assigning it after setupDialog
     * does not reach that adapter.
     */
    public GuestRequestAdapter.GuestActionListener guestActionHandler = null;

    public GuestRequesterViews views = null;

    /**
     * Binds the two lists and builds their adapters over the dialog's guests and waitingList. The
     * adapters hold references to those lists, so replacing a field afterwards leaves the adapter
     * on the old list.
     */
    public class GuestRequesterViews {
        public final View root;
        public final TextView waitingCountText, guestCountText;
        public final RecyclerView guestRecycler, waitingRecycler;
        public LinearLayoutManager waitingLayoutManager;
        public LinearLayoutManager guestLayoutManager;

        public GuestRequestAdapter waitingAdapter;
        public GuestAdapter guestAdapter;

        public GuestRequesterViews(View root) {
            this.root = root;
            waitingCountText = root.findViewById(R.id.txtWaitingListCount);
            final TextView noWaitingText = root.findViewById(R.id.txtNoWaiting);
            final RelativeLayout waitingLayout = root.findViewById(R.id.layoutWaitingList);
            waitingRecycler = root.findViewById(R.id.recyclerWaiting);
            guestRecycler = root.findViewById(R.id.recyclerGuest);
            final TextView noGuestText = root.findViewById(R.id.txtNoGuest);
            guestCountText = root.findViewById(R.id.txtGuestListCount);
            // setup layout managers
            root.getContext();
            guestLayoutManager = new LinearLayoutManager(root.getContext(), LinearLayoutManager.HORIZONTAL, false);
            guestAdapter = new GuestAdapter(guests, GuestRequesterDialog.this);
            guestRecycler.setLayoutManager(guestLayoutManager);
            guestRecycler.setHasFixedSize(true);
            guestRecycler.setNestedScrollingEnabled(false);
            guestRecycler.setAdapter(guestAdapter);
            root.getContext();
            waitingLayoutManager = new LinearLayoutManager(root.getContext(), LinearLayoutManager.VERTICAL, false);
            // waitingList is an instance field initialized when the dialog is constructed, so it
            // already exists here even though it is declared further down.
            waitingAdapter = new GuestRequestAdapter(GuestRequesterDialog.this, waitingList, guestActionHandler);
            waitingAdapter.itemClickListener = GuestRequesterDialog.this;
            waitingRecycler.setLayoutManager(waitingLayoutManager);
            waitingRecycler.setHasFixedSize(true);
            waitingRecycler.setNestedScrollingEnabled(false);
            waitingRecycler.setAdapter(waitingAdapter);
        }
    }

    public ArrayList<Viewer> waitingList = new ArrayList<>();

    public ValueCallback<TextHolder> participantListener = null;

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.fragment_guest_requester_dialog, null);
        dialog.setContentView(contentView);
        // The holder is built right after setContentView, and contentView.getParent() below relies
        // on setContentView having attached the view to the sheet container.
        views = new GuestRequesterViews(contentView);

        View parent = (View) contentView.getParent();
        parent.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(bottomSheetCallback);
        }

        //set require attributes to views
        views.waitingCountText.setText((waitingList.size() > 0) ? "(" + waitingList.size() + ")" : "");
        views.guestCountText.setText((guests.size() > 0) ? "(" + guests.size() + ")" : "");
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

    @Override
    public void onValue(Object value, int id, Object[] args) {
        // The value must be a Viewer, or the cast throws ClassCastException.
        final Viewer holder = (Viewer) value;
        if (participantListener != null) {
            // The TextHolder carries the viewer id as text and name as hint. Its subtitle is the
            // avatar URL that UrlResolver resolves from getNonNullText(). The same id is
            // forwarded, and args are dropped. Nothing happens when participantListener is null.
            final TextHolder textHolder = new TextHolder();
            textHolder.text = holder.id;
            textHolder.hint = holder.name;
            String subtitle = app.util.UrlResolver.resolveAvatarUrl(textHolder.getNonNullText());
            textHolder.subtitle = subtitle;
            participantListener.onValue(textHolder, id);
        }
    }

}
