/*
 * Handles the server reply to a follow or unfollow request made from a FollowingAdapter row.
 * onSuccess parses the JSON reply and shows its message as a toast. When status is "true", it
 * moves the item's address field to its next follow state, redraws the list and shows titleView
 * only when the list is empty. onError shows a retry toast, and loading changes are ignored.
 */
package app.broadcast.lists;

import android.view.View;

import com.golive.android.R;

import org.json.JSONObject;

import app.api.base.Callback;
import app.util.AppUtils;

public class FollowingCallback implements Callback {
    public final FollowingAdapter adapter;
    public final int position;

    public FollowingCallback(FollowingAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onSuccess(String result) {
        // A null or empty reply is ignored without any toast.
        if (result != null && !result.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // The message is shown before status is checked, so it appears on failure too; a
                // missing key throws and ends in the catch below.
                AppUtils.showToast(jsonObject.getString("message"));

                if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                    // Same transitions as search: "1" becomes "0", and "0" becomes "2" when
                    // photo (is_private) is "1" or "1" when it is "0".
                    if (adapter.items.get(position).address.equalsIgnoreCase("1"))
                        adapter.items.get(position).address = "0";
                    else if (adapter.items.get(position).address.equalsIgnoreCase("0")) {
                        if (adapter.items.get(position).photo.equalsIgnoreCase("1")) {
                            adapter.items.get(position).address = "2";

                        } else if (adapter.items.get(position).photo.equalsIgnoreCase("0"))
                            adapter.items.get(position).address = "1";
                    }

                    // Rebinding every row lets the follow buttons pick up the new address value.
                    adapter.notifyDataSetChanged();
                    if (adapter.items.size() == 0)
                        adapter.titleView.setVisibility(View.VISIBLE);
                    else adapter.titleView.setVisibility(View.GONE);

                }
            } catch (Exception e) {
                // Malformed JSON, a missing key or a position outside the list ends here, and the
                // item keeps its previous state.
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onError(Exception error) {
        AppUtils.showToastRes(R.string.str_toast_please_try_again);
    }

    @Override
    public void onLoadingChanged(boolean showLoader) {
    }
}
