package app.live.ui;

import android.view.View;

import c.a.a.b_2;
import c.a.a.g_2;

import app.util.AppUtils;

import com.golive.android.R;

/**
 * Avatar tap opens a confirm dialog. The first handler calls confirmListener with the sheet and
 * its profile, and the second does nothing.
 */
public class ConfirmCloseClickListener implements View.OnClickListener {

    public final ProfileSheetFragment.ProfileSheetHolder holder;

    public ConfirmCloseClickListener(ProfileSheetFragment.ProfileSheetHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        g_2.a_2 builder = new g_2.a_2(holder.getOwner().h());
        builder.a(AppUtils.getStringSafe(R.string.str_sure_close_cast));
        builder.m = AppUtils.getStringSafe(R.string.str_logout_yes);
        builder.d(R.string.str_logout_no);
        builder.a(R.color.white100);
        builder.A = new g_2.j_2() {
            @Override
            public void a(g_2 dialog, b_2 which) {

                ProfileSheetFragment sheet = holder.getOwner();

                // Skipped when no listener is set. The profile passed may still be null if the
                // fetch has not returned.
                if (sheet.confirmListener != null) {
                    sheet.confirmListener.onUserAction(sheet.sheet, sheet.profile);
                }
            }
        };
        builder.B = new g_2.j_2() {
            @Override
            public void a(g_2 dialog, b_2 which) {

            }
        };
        builder.e(holder.getOwner().s().getColor(R.color.clr_black));
        builder.c(holder.getOwner().s().getColor(R.color.clr_black));
        builder.b(holder.getOwner().s().getColor(R.color.clr_black));
        builder.a();
    }
}
