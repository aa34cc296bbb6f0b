/*
 * Loads one page of the profile's broadcast list into ProfileFragment. Page 1 replaces groupItems
 * and later pages append to it. After each parsed reply, the empty text, recent layout and pager
 * layout are set from the list size, and the image pager gets a fresh adapter over the list. Only
 * page 1 drives the progress layout and ends pull-to-refresh.
 */
package app.live.ui;

import android.view.View;

import app.api.base.Callback;
import app.broadcast.lists.ImagePagerAdapter;
import app.model.Broadcast;
import app.util.AppUtils;

import com.golive.android.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ListLoadCallback implements Callback {

    public final ProfileFragment fragment;

    public final int page;

    public ListLoadCallback(ProfileFragment fragment, int page) {
        this.fragment = fragment;
        this.page = page;
    }

    @Override
    public void onSuccess(String response) {
        if (response != null && !response.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // A missing "status" counts as false, so the list keeps its items while the views
                // below are still refreshed.
                boolean status = jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("true");

                if (status) {
                    ArrayList<Broadcast> broadcastList = Broadcast.fromJsonArray(jsonObject.getJSONArray("result"));
                    // Clearing happens only after a successful parse, so a failed refresh keeps
                    // the old items on screen.
                    if (page == 1) {
                        fragment.groupItems.clear();
                    }
                    fragment.groupItems.addAll(broadcastList);
                }
                if (fragment.groupItems.size() == 0) {
                    fragment.holder.emptyText.setVisibility(View.VISIBLE);
                } else {
                    fragment.holder.emptyText.setVisibility(View.GONE);
                }
                // Both layouts need at least one item; for example, 0 items hides them and shows
                // the empty text.
                fragment.holder.recentLayout.setVisibility(fragment.groupItems.size() >= 1 ? View.VISIBLE : View.GONE);
                fragment.holder.pagerLayout.setVisibility(fragment.groupItems.size() >= 1 ? View.VISIBLE : View.GONE);

                // A new adapter is built over the shared list on every reply, replacing the
                // pager's adapter instead of notifying the old one.
                fragment.holder.pagerAdapter = new ImagePagerAdapter(fragment.getActivity(), fragment.groupItems);
                fragment.holder.imagePager.setAdapter(fragment.holder.pagerAdapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(Exception e) {
        // Errors only toast; the list and views stay as they were.
        AppUtils.showToastRes(R.string.str_toast_please_try_again);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // Later pages show no progress and leave the refresh indicator alone.
        if (page == 1) {
            if (isLoading) {
                fragment.holder.progressLayout.setVisibility(View.VISIBLE);
            } else {
                if (fragment.holder.refreshLayout.isRefreshing()) {
                    fragment.holder.refreshLayout.setRefreshing(false);
                }
                fragment.holder.progressLayout.setVisibility(View.GONE);
            }
        }
    }
}
