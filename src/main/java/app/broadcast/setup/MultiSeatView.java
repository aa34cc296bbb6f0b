/*
 * Wraps a seat layout inflated for the call type and tracks which video view sits in which seat.
 * The caller attaches the root to a container, then places views into the admin seat or into a
 * free guest seat found by scanning. Later it clears a seat by matching the occupant id stored in
 * that seat's tag. Occupancy is read straight from each layout's child count and tag, so no
 * separate bookkeeping is kept. Every method that changes views prints and swallows its own
 * exceptions.
 */
package app.broadcast.setup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fenleto.liveplus.ui.SquareLinearLayout;
import com.golive.android.R;

import app.listener.CallType;

/**
 * A square seat grid with one admin seat and its guest seats looked up by id. A seat is occupied
 * when it has children, and its tag holds the occupant's user id.
 */
public class MultiSeatView {

    public final SquareLinearLayout root;
    public final RelativeLayout adminLayout;
    public final RelativeLayout guest1Layout;
    public final RelativeLayout guest2Layout;
    /**
     * Only the first three guest seats are exposed as fields; seats four to eight are reachable
     * only through guestLayouts.
     */
    public final RelativeLayout guest3Layout;
    /**
     * Holds eight guest seats in seat order. An entry is null where the inflated layout has no
     * view with that id, which is why every scan skips nulls.
     */
    private final RelativeLayout[] guestLayouts;

    /**
     * Picks the 9-seat layout for groupVideo9Seats and the 6-seat layout for groupVideo6Seats. Any
     * other type, including null, gets the 4-seat layout.
     */
    public static MultiSeatView inflateSeatLayout(Context context, CallType type) {
        // Inflating with a null parent leaves the view detached and without parent layout params;
        // attachToGroup supplies them later.
        final View view = LayoutInflater.from(context)
                .inflate(type == CallType.groupVideo9Seats ?
                        R.layout.layout_m2m_9seats :
                        type == CallType.groupVideo6Seats ? R.layout.layout_m2m_6seats : R.layout.layout_m2m_4seats,
                        null);
        return new MultiSeatView(view);
    }

    public MultiSeatView(View rootView) {
        // The cast requires the layout's root to be a SquareLinearLayout; any other root type
        // throws ClassCastException here.
        root = (SquareLinearLayout) rootView;
        adminLayout = (RelativeLayout) rootView.findViewById(R.id.layoutAdmin);
        guest1Layout = (RelativeLayout) rootView.findViewById(R.id.layoutGuest1);
        guest2Layout = (RelativeLayout) rootView.findViewById(R.id.layoutGuest2);
        guest3Layout = (RelativeLayout) rootView.findViewById(R.id.layoutGuest3);

        final RelativeLayout layoutGuest4 = (RelativeLayout) rootView.findViewById(R.id.layoutGuest4);
        final RelativeLayout layoutGuest5 = (RelativeLayout) rootView.findViewById(R.id.layoutGuest5);
        final RelativeLayout layoutGuest6 = (RelativeLayout) rootView.findViewById(R.id.layoutGuest6);
        final RelativeLayout layoutGuest7 = (RelativeLayout) rootView.findViewById(R.id.layoutGuest7);
        final RelativeLayout layoutGuest8 = (RelativeLayout) rootView.findViewById(R.id.layoutGuest8);
        guestLayouts = new RelativeLayout[] {guest1Layout, guest2Layout, guest3Layout, layoutGuest4, layoutGuest5, layoutGuest6, layoutGuest7, layoutGuest8};
    }

    /**
     * Lists only the admin seat and the first three guest seats; seats four to eight are left out.
     */
    @Override
    public String toString() {
        return "MultiSeatView{" +
                "layoutAdmin=" + adminLayout +
                ", layoutGuest1=" + guest1Layout +
                ", layoutGuest2=" + guest2Layout +
                ", layoutGuest3=" + guest3Layout +
                '}';
    }

    public void setVisible(boolean isVisible) {
        try {
            root.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Returns the first childless guest seat in seat order. Returns null when all guest seats are
     * occupied or absent.
     */
    public RelativeLayout findEmptyGuestLayout() {
        for (RelativeLayout layout : guestLayouts) {
            // Example: if guest 1 holds a view while guests 2 and 3 are empty, guest 2 is
            // returned.
            if (layout != null && layout.getChildCount() == 0) {
                return layout;
            }
        }
        return null;
    }

    /**
     * Adds root full width and centred. If root already has a parent, addView throws
     * IllegalStateException, which is printed and ignored.
     */
    public void attachToGroup(ViewGroup viewGroup) {
        try {
            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            viewGroup.addView(root, layoutParams);
        } catch (Exception e) { e.printStackTrace(); }
    }

    public void addToAdminLayout(View view, String admin) {
        try {
            // The child is sized to the seat's current pixel size. Called before the seat has been
            // laid out, both values are 0, giving a 0×0 child.
            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(adminLayout.getWidth(), adminLayout.getHeight());
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            adminLayout.addView(view, layoutParams);
            // The tag records the occupant id that clearSeat later matches.
            adminLayout.setTag(admin);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * No occupancy check is made here: a seat that is already taken gets a second child, and its
     * tag is replaced with userId.
     */
    public void addToLayout(RelativeLayout layout, View view, String userId) {
        try {
            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(layout.getWidth(), layout.getHeight());
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            layout.addView(view, layoutParams);
            layout.setTag(userId);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Removing the children and nulling the tag together mark the seat free, both for
     * findEmptyGuestLayout and for clearSeat.
     */
    public final void clearGroup(ViewGroup group) {
        try {
            group.removeAllViews();
            group.setTag(null);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Matches userId case-insensitively against admin, then guests in seat order, and clears only the
     * first match. With no match, null reaches clearGroup, its exception is printed, and nothing
     * changes.
     */
    public void clearSeat(String userId) {
        try {
            ViewGroup rootToClear = null;

            // The tag is cast to String, so a tag of any other type throws and aborts the clear.
            // equalsIgnoreCase returns false for a null userId, and a userId of "ABC" matches a
            // seat tagged "abc".
            if (adminLayout != null && adminLayout.getTag() != null && ((String) adminLayout.getTag()).equalsIgnoreCase(userId)) {
                rootToClear = adminLayout;
            } else {
                for (RelativeLayout layout : guestLayouts) {
                    if (layout != null && layout.getTag() != null && ((String) layout.getTag()).equalsIgnoreCase(userId)) {
                        rootToClear = layout;
                        break;
                    }
                }
            }

            clearGroup(rootToClear);
        } catch (Exception e) { e.printStackTrace(); }
    }
}
