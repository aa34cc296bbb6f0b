package app.live.ui;

import android.view.View;

/**
 * Guest-live button of the profile sheet: hands the sheet and its profile to the sheet's action
 * listener (for example the presenter's invite handler), which closes the sheet itself.
 */
public class ActionClickListener implements View.OnClickListener {

    public final ProfileSheetFragment.ProfileSheetHolder holder;

    public ActionClickListener(ProfileSheetFragment.ProfileSheetHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        ProfileSheetFragment sheet = holder.getOwner();
        if (sheet.listener != null) {
            sheet.listener.onUserAction(sheet.sheet, sheet.profile);
        }
    }
}
