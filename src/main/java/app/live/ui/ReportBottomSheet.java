/*
 * Bottom sheet that lets the user report the target identified by userId by picking a reason.
 * setupDialog inflates the report layout, clears the container background, and hooks sheetCallback
 * so that a sheet hidden by dragging is dismissed. It also binds the reason views and registers
 * this fragment as their click listener. onClick sends the tapped view's text through sendReport,
 * which runs a ReportBroadcastRequest for userId, shows progress while it runs, and on success
 * finishes the host activity.
 */
package app.live.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.api.base.Callback;
import app.api.ReportBroadcastRequest;
import app.util.AppUtils;
import app.util.AppUtils;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import com.golive.android.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportBottomSheet extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * These views are bound in setupDialog and are null until the dialog is set up.
     */
    public TextView describeIssue;
    public TextView selfHarm;
    public TextView txtViolence;
    public TextView content;
    public TextView txtSafety;
    public TextView dontLike;
    public RelativeLayout progressLayout;

    /**
     * Set through newInstance and sent as the reported id with every report.
     */
    public String userId;

    public static ReportBottomSheet newInstance(String userId) {
        ReportBottomSheet instance = new ReportBottomSheet();
        instance.userId = userId;
        return instance;
    }

    /**
     * Kept as a field so that this one callback instance is attached to the sheet behavior in
     * setupDialog.
     */
    public BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
        }

        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            // 5 is the hidden state
            if (newState == 5) {
                // Dismissing removes the fragment instead of leaving an invisible sheet in place
                // after a drag down.
                ReportBottomSheet.this.dismiss();
            }
        }

    };

    /**
     * setupDialog is restricted API, hence the suppression; the content is built here rather than
     * in onCreateView.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        @SuppressLint("InflateParams")
        View contentView = View.inflate(getContext(), R.layout.report_lay, null);
        dialog.setContentView(contentView);

        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));

        // The parent is cast to a CoordinatorLayout child's params, and the callback is attached
        // only when its behavior is a BottomSheetBehavior.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();

        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(sheetCallback);
        }

        progressLayout = contentView.findViewById(R.id.progress_lay);

        describeIssue = contentView.findViewById(R.id.describeIssue);
        selfHarm = contentView.findViewById(R.id.selfHarm);
        txtViolence = contentView.findViewById(R.id.txtViolence);
        content = contentView.findViewById(R.id.content);
        txtSafety = contentView.findViewById(R.id.txtSafety);
        dontLike = contentView.findViewById(R.id.dontLike);

        AppUtils.styleText(describeIssue);
        AppUtils.styleText(selfHarm);
        AppUtils.styleText(txtViolence);
        AppUtils.styleText(content);
        AppUtils.styleText(txtSafety);
        AppUtils.styleText(dontLike);


        describeIssue.setOnClickListener(this);
        selfHarm.setOnClickListener(this);
        txtViolence.setOnClickListener(this);
        content.setOnClickListener(this);
        txtSafety.setOnClickListener(this);
        dontLike.setOnClickListener(this);
    }

    /**
     * Views are bound in setupDialog, so nothing is needed here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }


    @Override
    public void onClick(View v) {

        // The reason sent is the tapped view's displayed text, so it follows the layout's wording
        // and locale.
        switch (v.getId()) {
            case R.id.selfHarm:
                sendReport(selfHarm.getText().toString());
                break;
            case R.id.txtViolence:
                sendReport(txtViolence.getText().toString());
                break;
            case R.id.content:
                sendReport(content.getText().toString());
                break;
            case R.id.txtSafety:
                sendReport(txtSafety.getText().toString());
                break;
            case R.id.dontLike:
                sendReport(dontLike.getText().toString());
                break;
        }
    }

    public void sendReport(String reason){
        // Each call starts a new request, so taps made while one is running send further reports.
        new ReportBroadcastRequest(userId, reason).execute(new Callback() {

            @Override
            public void onSuccess(String response) {
                if (response != null && !response.equals("")) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // "status_message" is read before the status check. Without it,
                        // an empty message is used.
                        String statusMessage = jsonObject.optString("status_message");
                        // Success needs a "status" of "true"; any other reply shows statusMessage.
                        boolean status = jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("true");
                        if (status) {
                            AppUtils.showToastRes(R.string.str_toast_report_success);
                            // Skipped when getActivity() returns null.
                            if(ReportBottomSheet.this.getActivity()!=null){
                                // On success the whole host activity finishes, not just this
                                // sheet.
                                ReportBottomSheet.this.getActivity().finish();
                            }
                        } else {
                            AppUtils.showToast(statusMessage);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                AppUtils.showToastRes(R.string.str_toast_please_try_again);
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                // The progress layout follows the request's loading state.
                if (isLoading) {
                    progressLayout.setVisibility(View.VISIBLE);
                } else {
                    progressLayout.setVisibility(View.GONE);
                }
            }
        });
    }

}
