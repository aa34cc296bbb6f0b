/*
 * Closes the gift sheet, raises HomeActivity's static pendingProfileFragment flag, then finishes
 * the activity hosting the sheet; the sheet's coin balance area uses it.
 */
package app.gift;

import android.view.View;

import com.fenleto.liveplus.activity.HomeActivity;

public class CloseSheetListener implements View.OnClickListener {
    public final GiftSendSheet.SheetViews views;

    public CloseSheetListener(GiftSendSheet.SheetViews views) {
        this.views = views;
    }

    @Override
    public void onClick(View v) {
        views.sheet.dismiss();
        HomeActivity.pendingProfileFragment = true;
        views.sheet.getActivity().finish();
    }
}
