/*
 * Checks the chosen gift and the coin balance when Send or Next is tapped. It then either sends at
 * once through GiftSendSheet.sendGifts or opens the receiver picker inside the sheet. For
 * non-singleVideo calls, the button's label, set in onViewCreated, decides which of the two
 * happens.
 */
package app.gift;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import app.broadcast.setup.VideoSeatSession;
import app.model.TextHolder;
import app.util.AppUtils;

import androidx.fragment.app.FragmentTransaction;
import app.util.UrlResolver;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.activity.HomeActivity;
import com.golive.android.R;

import app.listener.CallType;

import java.util.ArrayList;
import java.util.Map;

public class SendClickListener implements View.OnClickListener {
    public final GiftSendSheet.SheetViews views;

    public SendClickListener(GiftSendSheet.SheetViews views) {
        this.views = views;
    }

    @Override
    public void onClick(View v) {
        final Gift selectedGift = views.adapter.selectedItem;
        // A gift whose credit is zero or won't parse counts as not selected.
        if (selectedGift == null || selectedGift.getCreditAmount() <= 0) {
            AppUtils.showToastRes(R.string.str_select_gift);
            return;
        }
        // Blocks the send when the balance is 0 or the total cost exceeds it; for example, credit
        // 50 times count 10 is 500, which exceeds 300 coins. A cost equal to the balance goes
        // through.
        if (App.getUserSession().getCoins() == 0 || selectedGift.getCreditAmount() * views.sheet.selectedCount > App.getUserSession().getCoins()) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(views.sheet.getActivity());
            builder.setMessage(AppUtils.getStringSafe(R.string.str_dont_have_coins));
            // Purchase closes the dialog and the sheet, raises HomeActivity's
            // pendingProfileFragment flag and finishes the host, as CloseSheetListener does.
            builder.setPositiveButton(AppUtils.getStringSafe(R.string.str_purchase), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    views.sheet.dismiss();
                    HomeActivity.pendingProfileFragment = true;
                    views.sheet.getActivity().finish();
                }
            });
            // Cancel closes only the dialog and leaves the sheet open with its choice.
            builder.setNegativeButton(AppUtils.getStringSafe(R.string.str_report_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
            return;
        }

        // Compares the label with the send string ignoring case, so the check uses the same
        // localized resource that onViewCreated set.
        if (views.sheet.sendType == CallType.singleVideo || views.sendButton.getText().toString().equalsIgnoreCase(AppUtils.getStringSafe(R.string.str_report_send))) {
            final ArrayList<String> userIds = new ArrayList<>();
            // singleVideo sends to videoId. Otherwise the first entry of userMap is the receiver,
            // which is the only entry whenever the label reads send; an empty map sends nothing.
            if (views.sheet.sendType == CallType.singleVideo) {
                userIds.add(views.sheet.videoId);
            } else if (!views.sheet.userMap.entrySet().iterator().hasNext())
                return;
            else
                userIds.add(views.sheet.userMap.entrySet().iterator().next().getValue().userId);
            views.sheet.sendGifts(views.sheet.liveId, userIds, selectedGift, views.sheet.selectedCount);
        } else {
            // Shows the picker container and makes the gift grid invisible, which keeps its space
            // in the layout.
            views.setListVisible(true);
            views.giftList.setVisibility(View.INVISIBLE);
            final FragmentTransaction transition = views.sheet.getChildFragmentManager().beginTransaction();
            final GiftListFragment fragment = new GiftListFragment();
            // Hands the picker the sheet and one row per receiver: the id as text, the name as
            // hint and the avatar URL built from the id as subtitle.
            fragment.sendSheet = views.sheet;
            if (views.sheet.userMap != null) {
                for (Map.Entry<String, VideoSeatSession> m : views.sheet.userMap.entrySet()) {
                    final TextHolder holder = new TextHolder();
                    holder.text = m.getValue().userId;
                    holder.hint = m.getValue().userName;
                    holder.subtitle = UrlResolver.resolveAvatarUrl(holder.getNonNullText());
                    fragment.selectedUsers.add(holder);
                }
            }

            // Added to the child back stack under one tag, so popping that stack removes the
            // picker.
            transition.replace(R.id.layoutUserListContainer, fragment, "FragBottomGiftRoot");
            transition.addToBackStack("FragBottomGiftRoot");
            transition.commit();
        }
    }
}
