/*
 * Shows a bottom sheet of actions for a live broadcast: follow the author, open the participants
 * list, share a link and report. newInstance stores the user type, share target and broadcast id,
 * and onCreate restores them from the arguments when the fields are empty. setupDialog inflates
 * the layout, sizes the sheet to the screen height, wires the click handlers, hides rows for
 * presenters and starts a BroadcastDetailsRequest for shareTarget. onClick reads broadCastInfo and
 * shareTarget, and its share branch may overwrite shareTarget. Hiding the sheet dismisses the
 * fragment through bottomSheetCallback.
 */
package app.live.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.api.BroadcastDetailsRequest;
import app.api.FollowBlock;
import app.model.BroadCastInfo;
import app.util.AppUtils;

import com.fenleto.liveplus.activity.dramedex.DramedexPresenterActivity;
import com.golive.android.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class BroadCastMoreDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    public RelativeLayout followLay;
    public RelativeLayout broadCastDetailsLay;
    public RelativeLayout shareBroadCastLay;
    public RelativeLayout hideChatLay;
    public RelativeLayout reportBroadCastLay;
    public TextView userContentView;
    /**
     * Compared case-insensitively with "presenter" both when the rows are set up and when sharing.
     */
    public String userType;
    public TextView broadCastTimeView;
    public BroadCastInfo broadCastInfo;
    public TextView followText;
    public TextView hideChatText;
    public TextView reportCastText;
    public TextView txtBroadCastDetail;
    public TextView txtShareBroadCast;
    public TextView userIconView;
    public TextView userPlusIconView;
    public TextView infoIconView;
    public TextView shareIconView;
    public TextView totalViewerView;
    public TextView chatIconView;
    public TextView reportIconView;
    public String shareTarget;
    public String broadCastId;
    public LinearLayout broadDetailLay;
    public RelativeLayout broadCastUserLay;
    public View aboveDetailView;

    public ImageView userImageView;

    /**
     * One FollowBlock is reused for every follow click; its action and memberId are set before
     * each execute.
     */
    public FollowBlock followManager = new FollowBlock();

    /**
     * Values are stored on the fields and also in an arguments Bundle, so they survive
     * recreation. userType and shareTarget are read later without null checks.
     */
    public static BroadCastMoreDialog newInstance(final String userType,
            final String shareTarget, final String broadCastId) {
        BroadCastMoreDialog f = new BroadCastMoreDialog();
        f.userType = userType;
        f.shareTarget = shareTarget;
        f.broadCastId = broadCastId;
        Bundle args = new Bundle();
        args.putString("userType", userType);
        args.putString("shareTarget", shareTarget);
        args.putString("broadCastId", broadCastId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // A fresh instance from newInstance already has userType set, so the arguments are read
        // only when the fields are empty, as after the fragment is recreated.
        if (args != null && userType == null) {
            userType = args.getString("userType");
            shareTarget = args.getString("shareTarget");
            broadCastId = args.getString("broadCastId");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is returned unchanged; its content is attached later in setupDialog.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        return dialog;

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.followLay:

                // Follow only runs when isFollowButton equals "true", ignoring case. Any other
                // value makes the click do nothing.
                if ("true"
                        .equalsIgnoreCase(broadCastInfo.isFollowButton)) {
                    FollowBlock.FollowAction action = FollowBlock.FollowAction.Follw;
                    String memberId = broadCastInfo.authorId;
                    followManager.action = action;
                    followManager.memberId = memberId;
                    // FollowCallback is handed this fragment.
                    followManager
                            .execute(new FollowCallback(this));
                }

                break;
            case R.id.broadCastDetailsLay:

                BroadcastParticipantsDialog broadCastDialog = new BroadcastParticipantsDialog();
                // The participants dialog receives shareTarget as its id, not the broadCastId
                // field.
                broadCastDialog.broadcastId = shareTarget;
                broadCastDialog.show(getActivity().getSupportFragmentManager(),
                        broadCastDialog.getTag());
                break;

            case R.id.shareBroadCastLay:

                // userType must be non-null here, or this call throws a NullPointerException.
                if (userType.equalsIgnoreCase("presenter")) {
                    // For presenters, a static flag is set on DramedexPresenterActivity before the
                    // share chooser starts.
                    DramedexPresenterActivity.skipFinishOnPause = true;
                }

                if (!shareTarget.startsWith("http://")) {
                    String tmpStr = app.util.UrlResolver.resolveShareLink(shareTarget);
                    shareLink(tmpStr);
                } else {

                    // "<link>,<value>": share the link, keep the second part
                    String[] str = shareTarget.split(",");

                    String link = str[0];
                    shareTarget = str[1];
                    shareLink(link);
                }
                break;
        }
    }

    public BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            // Dismissing the fragment, not just hiding the sheet, means that dragging the sheet
            // away removes the fragment.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                BroadCastMoreDialog.this.dismiss();
            }

        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {

        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        BottomSheetBehavior behavior = BottomSheetBehavior.from(view);
        // Opens the sheet fully expanded rather than at its peek height.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        // Inflated with no parent and then set as the dialog content, so its parent becomes the
        // sheet container that carries CoordinatorLayout params.
        View contentView = View.inflate(getContext(),
                R.layout.broad_cast_more, null);
        dialog.setContentView(contentView);

        // BottomSheetBehavior
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(
                android.R.color.transparent));
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView
                .getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior)
                    .setBottomSheetCallback(bottomSheetCallback);
        }
        View parent = (View) contentView.getParent();

        parent.setFitsSystemWindows(true);

        BottomSheetBehavior mBehavior = BottomSheetBehavior
                .from(parent);
        contentView. measure(0,0);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        // Example: on a 1080x2340 screen the height is 2340, so even the collapsed peek state
        // shows the whole sheet.
        int height = displayMetrics.heightPixels;
        mBehavior.setPeekHeight(height);

        behavior = params.getBehavior();
        if (behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior)
                    .setBottomSheetCallback(bottomSheetCallback);
        }

        // The container is also made full-screen tall; setLayoutParams below applies this change.
        params.height = height;

        parent.setLayoutParams(params);

        // Views
        aboveDetailView = contentView.findViewById(R.id.aboveDetailView);
        broadDetailLay = contentView.findViewById(R.id.broadDetailLay);
        broadCastUserLay = contentView.findViewById(R.id.broadCastUserLay);
        // Until something replaces this empty object, a follow click sees a null isFollowButton,
        // and "true".equalsIgnoreCase(null) is false, so the click does nothing.
        broadCastInfo = new BroadCastInfo();

        broadCastTimeView = contentView.findViewById(R.id.broadCastTime);
        totalViewerView = contentView.findViewById(R.id.totalViewer);
        userContentView = contentView.findViewById(R.id.usercontent);

        followLay = contentView.findViewById(R.id.followLay);
        broadCastDetailsLay = contentView
                .findViewById(R.id.broadCastDetailsLay);

        shareBroadCastLay = contentView
                .findViewById(R.id.shareBroadCastLay);

        hideChatLay = contentView.findViewById(R.id.hideChatLay);
        reportBroadCastLay = contentView.findViewById(R.id.reportBroadCastLay);

        userImageView = contentView.findViewById(R.id.userImage);
        userIconView = contentView.findViewById(R.id.userIcon);
        userPlusIconView = contentView.findViewById(R.id.userPlusIcon);
        infoIconView = contentView.findViewById(R.id.infoIcon);
        shareIconView = contentView.findViewById(R.id.shareIcon);
        chatIconView = contentView.findViewById(R.id.chatIcon);
        reportIconView = contentView.findViewById(R.id.reportIcon);

        txtBroadCastDetail = contentView
                .findViewById(R.id.txtBroadCastDetail);
        txtShareBroadCast = contentView.findViewById(R.id.txtShareBroadCast);

        hideChatText = contentView.findViewById(R.id.txtHideChat);
        reportCastText = contentView.findViewById(R.id.txtReportCast);
        followText = contentView.findViewById(R.id.txtFollow);

        // Styling
        AppUtils.styleText(followText);
        AppUtils.styleText(broadCastTimeView);
        AppUtils.styleText(totalViewerView);

        AppUtils.styleText(txtBroadCastDetail);
        AppUtils.styleText(txtShareBroadCast);

        AppUtils.styleText(hideChatText);
        AppUtils.styleText(reportCastText);
        AppUtils.styleText(userContentView);

        AppUtils.styleIcon(userIconView);
        AppUtils.styleIcon(userPlusIconView);
        AppUtils.styleIcon(shareIconView);
        AppUtils.styleIcon(infoIconView);
        AppUtils.styleIcon(chatIconView);
        AppUtils.styleIcon(reportIconView);

        // The report row gets its own listener, while follow, details and share go through
        // onClick. The hide-chat row is hidden and gets no listener.
        reportBroadCastLay
                .setOnClickListener(new ShowReportDialogListener(this));

        followLay.setOnClickListener(this);

        broadCastDetailsLay.setOnClickListener(this);
        shareBroadCastLay.setOnClickListener(this);
        hideChatLay.setVisibility(View.GONE);
        // If userType is null, the exception is caught and printed, and the report and follow rows
        // keep the visibility set in the layout.
        try {
            // Matches "presenter" in any case, the same check used in onClick.
            if (userType.equalsIgnoreCase("Presenter")) {
                reportBroadCastLay.setVisibility(View.GONE);
                followLay.setVisibility(View.GONE);
                broadCastTimeView.setText(getActivity().getResources()
                        .getString(R.string.str_val_live_txt));
            }
            else
                reportBroadCastLay.setVisibility(View.VISIBLE);

        } catch (Exception e) {

            e.printStackTrace();
        }

        // The detail, user and divider sections start hidden.
        broadDetailLay.setVisibility(View.GONE);
        broadCastUserLay.setVisibility(View.GONE);
        aboveDetailView.setVisibility(View.GONE);

        // The request is keyed by shareTarget, not broadCastId, and is sent each time setupDialog
        // runs.
        BroadcastDetailsRequest broadRequest = new BroadcastDetailsRequest(shareTarget);
        broadRequest.execute(new BroadcastInfoCallback(this));
    }

    public final void shareLink(String value) {
        // Builds a plain-text send intent with the link as its body and an empty subject.
        // FLAG_ACTIVITY_NEW_DOCUMENT opens the target in its own document task.
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, value);
        // The chooser is started from the fragment, so the fragment must still be attached to an
        // activity.
        startActivity(Intent.createChooser(sharingIntent,
                "Share link!"));
    }

}
