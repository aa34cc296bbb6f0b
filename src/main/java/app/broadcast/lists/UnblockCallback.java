/*
 * Handles the reply to an unblock request for one blocked-users row. It shows emptyLayout while
 * the request loads and toasts the server's message. On a true status it removes that user and
 * redraws the whole list; on an error it shows a try-again toast.
 */
package app.broadcast.lists;

import android.view.View;

import com.golive.android.R;

import org.json.JSONObject;

import app.api.base.Callback;
import app.model.InfoBundle;
import app.util.AppUtils;

public class UnblockCallback implements Callback {

    public final BlockedUsersAdapter adapter;
    public final int position;
    private final InfoBundle user;

    public UnblockCallback(BlockedUsersAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
        // The user is taken when the tap happens, so the removal matches by object (through
        // equals) rather than by an index that may have shifted by the time the reply arrives.
        this.user = adapter.users.get(position);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        if (isLoading) {
            adapter.emptyLayout.setVisibility(View.VISIBLE);
        } else {
            adapter.emptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSuccess(String response) {
        // Null or empty replies are ignored entirely, with no toast.
        if (response != null && !response.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                AppUtils.showToast(jsonObject.getString("message"));
                // Status is read as a string, so both a JSON true and the string "true" pass this
                // check.
                if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                    // Removes the user captured when the row was bound.
                    adapter.users.remove(user);
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onError(Exception e) {
        AppUtils.showToastRes(R.string.str_toast_please_try_again);
    }
}
