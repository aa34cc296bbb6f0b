/*
 * Handles the server reply to a follow or unfollow request sent from a SearchPeopleAdapter row. On
 * a non-empty reply it toasts the JSON message. When status is "true", it updates the user's
 * followStatus and followerCount and then redraws the list. onError shows a retry toast.
 */
package app.broadcast.lists;

import com.golive.android.R;

import org.json.JSONObject;

import app.api.base.Callback;
import app.util.AppUtils;

public class SearchFollowCallback implements Callback {
    public final int position;
    public final SearchPeopleAdapter adapter;

    public SearchFollowCallback(SearchPeopleAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onSuccess(String result) {
        if (result != null && !result.equals("")) {
            try {
                JSONObject replyJson = new JSONObject(result);
                AppUtils.showToast(replyJson.getString("message"));

                if (replyJson.getString("status").equalsIgnoreCase("true")) {
                    // "1" becomes "0" and the count drops by one, for example from 10 to 9. "0"
                    // with privateAccount "1" becomes "2" and the count does not change. "0" with
                    // privateAccount "0" becomes "1" and the count rises by one.
                    if (adapter.users.get(position).followStatus.equalsIgnoreCase("1")) {
                        adapter.users.get(position).followStatus = "0";
                        adapter.users.get(position).followerCount = adapter.users.get(position).followerCount - 1;
                    } else if (adapter.users.get(position).followStatus.equalsIgnoreCase("0")) {
                        if (adapter.users.get(position).privateAccount.equalsIgnoreCase("1")) {
                            adapter.users.get(position).followStatus = "2";
                        } else if (adapter.users.get(position).privateAccount.equalsIgnoreCase("0")) {
                            adapter.users.get(position).followStatus = "1";
                            adapter.users.get(position).followerCount = adapter.users.get(position).followerCount + 1;
                        }
                    }

                    // Rebinding redraws the follow icon and the follower count text from the new
                    // values.
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                // Malformed JSON or a missing key is printed here, and the user's state stays as
                // it was.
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
