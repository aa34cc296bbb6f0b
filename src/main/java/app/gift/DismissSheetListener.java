/*
 * Closes the gift sheet on a tap and leaves the host activity open; the sheet's close button uses
 * it.
 */
package app.gift;

import android.view.View;

public class DismissSheetListener implements View.OnClickListener {
    public final GiftSendSheet.SheetViews views;

    public DismissSheetListener(GiftSendSheet.SheetViews views) {
        this.views = views;
    }

    @Override
    public void onClick(View v) {
        views.sheet.dismiss();
    }
}
