/*
 * Shows a yes/no alert when the view is clicked. Yes passes the owning sheet and its loaded
 * profile to the sheet's confirmListener; no only closes the dialog. The dialog is built on the
 * owning fragment's activity, so the holder's fragment must still be attached when the click
 * arrives.
 */
package app.live.ui;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.util.AppUtils;

import com.golive.android.R;

public class ConfirmCloseClickListener implements View.OnClickListener {

    public final ProfileSheetFragment.ProfileSheetHolder holder;

    public ConfirmCloseClickListener(ProfileSheetFragment.ProfileSheetHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(holder.getOwner().getActivity());
        builder.setMessage(AppUtils.getStringSafe(R.string.str_sure_close_cast));
        builder.setPositiveButton(AppUtils.getStringSafe(R.string.str_logout_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The sheet is looked up when yes is pressed, so confirmListener and profile are
                // read as they are at that moment; profile is still null if the fetch has not
                // finished.
                ProfileSheetFragment sheet = holder.getOwner();

                if (sheet.confirmListener != null) {
                    sheet.confirmListener.onUserAction(sheet.sheet, sheet.profile);
                }
            }
        });
        // The empty listener still gives a no button that closes the dialog without calling
        // anything.
        builder.setNegativeButton(R.string.str_logout_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }
}
