/*
 * Handles the server reply to a follow or unfollow request started from a PeoplePagerAdapter page.
 * onSuccess parses the JSON reply and toasts its message. When status is "true", it advances the
 * user's footer follow state and redraws that page's button image and label through the views it
 * holds, then notifies the owner. onError shows a retry toast.
 */
package app.broadcast.lists;

import com.fenleto.liveplus.ui.CompatImageView;
import com.fenleto.liveplus.ui.CompatTextView;
import com.golive.android.R;

import org.json.JSONObject;

import app.api.base.Callback;
import app.util.AppUtils;

public class PagerFollowCallback implements Callback {
    public final int position;
    /**
     * These are the page's follow icon and label, captured at click time so the result can be
     * drawn without rebuilding the page.
     */
    public final CompatImageView imageView;
    public final CompatTextView statusText;
    public final PeoplePagerAdapter owner;

    public PagerFollowCallback(PeoplePagerAdapter peoplePagerAdapter, int position, CompatImageView imageView, CompatTextView statusText) {
        this.owner = peoplePagerAdapter;
        this.position = position;
        this.imageView = imageView;
        this.statusText = statusText;
    }

    @Override
    public void onSuccess(String result) {
        if (result != null && !result.equals("")) {
            try {
                JSONObject replyJson = new JSONObject(result);
                AppUtils.showToast(replyJson.getString("message"));

                if (replyJson.getString("status").equalsIgnoreCase("true")) {
                    // Footer "1" becomes "0" with the Follow look. Footer "0" with link "1"
                    // becomes "2" (requested), and with link "0" it becomes "1" (following). Any
                    // other value leaves the page as it is.
                    if (owner.users.get(position).footer.equalsIgnoreCase("1")) {
                        imageView.setImageResource(R.drawable.ic_follow);
                        statusText.setText(owner.context.getResources().getString(R.string.str_val_Follow));
                        owner.users.get(position).footer = "0";

                    } else if (owner.users.get(position).footer.equalsIgnoreCase("0")) {
                        if (owner.users.get(position).link.equalsIgnoreCase("1")) {
                            imageView.setImageResource(R.drawable.ic_request);
                            statusText.setText(owner.context.getResources().getString(R.string.str_val_requested));
                            owner.users.get(position).footer = "2";
                        } else if (owner.users.get(position).link.equalsIgnoreCase("0")) {
                            imageView.setImageResource(R.drawable.ic_unfollow);
                            statusText.setText(owner.context.getResources().getString(R.string.str_val_following));
                            owner.users.get(position).footer = "1";
                        }
                    }
                    // The views were already updated above, so this call only tells the pager that
                    // its data changed.
                    owner.notifyDataSetChanged();

                }
            } catch (Exception e) {
                // Malformed JSON or a missing key is printed here, and the page keeps its previous
                // state.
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
