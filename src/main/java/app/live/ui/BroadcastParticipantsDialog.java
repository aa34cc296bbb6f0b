/*
 * Bottom sheet that lists a broadcast's viewers. It opens at full screen height and dismisses
 * itself when dragged hidden. setupDialog inflates the layout and sizes the sheet to the display
 * height. It then binds the list to the participants field and sends one request for page `page`
 * of broadcastId, handled by a StatusResponseHandler that wraps this dialog. parseParticipants
 * appends parsed rows and then calls updateTotalViewers to set the count label and the empty
 * message. broadcastId must be set before the dialog is set up, because setupDialog reads it.
 */
package app.live.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ParticipantsRequest;
import app.broadcast.lists.UserListAdapter;
import app.util.AppUtils;
import app.model.TextHolder;
import app.util.AppUtils;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import com.golive.android.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BroadcastParticipantsDialog extends BottomSheetDialogFragment implements View.OnClickListener {
    /**
     * Sent with the request, and read by updateTotalViewers so the empty message is decided only
     * for the first page.
     */
    public int page = 1;
    public String broadcastId;
    public RecyclerView participantsList;
    public UserListAdapter adapter;

    public ArrayList<TextHolder> participants = new ArrayList<>();
    public TextView noViewerText;
    public LinearLayoutManager layoutManager;
    public TextView totalViewersText;

    /**
     * Dismissing on STATE_HIDDEN closes the dialog fragment once the sheet is swiped fully down,
     * so no hidden dialog is left open.
     */
    public BottomSheetBehavior.BottomSheetCallback bottomSheetCallback =
        new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                switch (newState) {
                    case BottomSheetBehavior.STATE_HIDDEN:
                        BroadcastParticipantsDialog.this.dismiss();
                        break;
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }
        };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Requests the expanded state so the sheet opens fully rather than at its peek height.
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(view);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

    }

    /**
     * total_count and status are read with getString, so if either is missing the exception skips
     * both the rows and the count update. Entries are appended, never replacing existing rows.
     * userID goes to text, user_pic to subtitle and userName to hint, with absent fields left
     * null. A status other than "true" shows a retry toast, but the total is still updated.
     */
    public void parseParticipants(String jsonStr) {
        try {
            JSONObject object = new JSONObject(jsonStr);
            String totalCount = object.getString("total_count");
            String str = object.getString("status");
            boolean responseStatus = str.equalsIgnoreCase("true");
            if (responseStatus) {
                JSONArray serverResponse = object.getJSONArray("result");
                for (int i = 0; i < serverResponse.length(); i++) {
                    JSONObject blockJObj = serverResponse.getJSONObject(i);
                    final TextHolder bundle = new TextHolder();

                    bundle.text = (blockJObj.has("userID") ? blockJObj.getString("userID") : null);
                    bundle.subtitle = (blockJObj.has("user_pic") ? blockJObj.getString("user_pic") : null);
                    bundle.hint = (blockJObj.has("userName") ? blockJObj.getString("userName") : null);
                    String viewerCountry = (blockJObj.has("user_country") ? blockJObj.getString("user_country") : null);
                    String viewerTime = (blockJObj.has("created_at") ? blockJObj.getString("created_at") : null);
                    participants.add(bundle);
                }
                adapter.notifyDataSetChanged();
            } else {
                AppUtils.showToastRes(R.string.str_toast_please_try_again);
            }

            updateTotalViewers(totalCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        return dialog;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.broadcast_participants, null);
        dialog.setContentView(contentView);

        // The parent is the sheet container of the bottom sheet dialog. Its background is made
        // transparent so the inflated layout's own background shows, and its behavior gets the
        // hide-to-dismiss callback.
        View parent = (View) contentView.getParent();
        parent.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();

        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(bottomSheetCallback);
        }

        parent.setFitsSystemWindows(true);
        BottomSheetBehavior mBehavior = BottomSheetBehavior.from((View) contentView.getParent());
        contentView.measure(0, 0);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Both the peek height and the container height are set to the display height in pixels.
        // Even the collapsed sheet spans the screen: on a 1920 px display, peek and height are
        // both 1920.
        int height = displayMetrics.heightPixels;
        mBehavior.setPeekHeight(height);

        behavior = params.getBehavior();
        if (behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(bottomSheetCallback);
        }
        params.height = height;
        parent.setLayoutParams(params);

        // The adapter is given the same participants list that parseParticipants appends to, so
        // the notifyDataSetChanged there shows the new rows.
        adapter = new UserListAdapter(getActivity(), participants);

        totalViewersText = contentView.findViewById(R.id.totalViewer);
        noViewerText = contentView.findViewById(R.id.noViewerTxt);
        participantsList = contentView.findViewById(R.id.listBroadCastParticipants);
        layoutManager = new LinearLayoutManager(getActivity());
        RelativeLayout progressLayout = contentView.findViewById(R.id.progress_lay);
        participantsList.setLayoutManager(layoutManager);

        participantsList.setAdapter(adapter);

        AppUtils.styleText(totalViewersText);
        AppUtils.styleText(noViewerText);

        // Only this one page is requested; page is turned into its decimal string for the request.
        String apiPage = String.valueOf(page);
        ParticipantsRequest request = new ParticipantsRequest(broadcastId, apiPage);
        request.execute(new StatusResponseHandler(BroadcastParticipantsDialog.this));
    }

    /**
     * The empty message is shown only on page 1, and only when totalStr is exactly "0". The label
     * is the resource string followed directly by totalStr, with no separator added.
     */
    public void updateTotalViewers(String totalStr) {
        if (page == 1) {
            if (totalStr.equalsIgnoreCase("0")) {
                noViewerText.setVisibility(View.VISIBLE);
            } else {
                noViewerText.setVisibility(View.GONE);
            }
        }
        totalViewersText.setText(getActivity().getResources().getString(R.string.str_val_total_viewers) + totalStr);
    }

    @Override
    public void onClick(View v) {
    }
}
