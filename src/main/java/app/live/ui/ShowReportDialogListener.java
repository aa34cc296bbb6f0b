/*
 * Opens a ReportBottomSheet for the dialog's shareTarget when its view is clicked.
 */
package app.live.ui;

import android.view.View;

public class ShowReportDialogListener implements View.OnClickListener {
    public final BroadCastMoreDialog fragment;

    public ShowReportDialogListener(BroadCastMoreDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // shareTarget becomes the sheet's userId, the id sent with each report.
        ReportBottomSheet bottomSheet = ReportBottomSheet.newInstance(fragment.shareTarget);
        // getTag() on a sheet not yet added is null, so the sheet is shown untagged through the
        // host activity's fragment manager.
        bottomSheet.show(fragment.getActivity().getSupportFragmentManager(), bottomSheet.getTag());
    }
}
