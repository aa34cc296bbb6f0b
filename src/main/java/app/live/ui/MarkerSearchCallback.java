/*
 * Handles the responses to UserListRequest for a PeopleSearchFragment. It parses them through the
 * fragment's parsePeople, writes them into the fragment's shared people list and listHolder views,
 * and clears the fragment's isRefreshing flag. The page number given to the constructor decides
 * whether the list is cleared before adding, and whether the full-screen progress may show.
 */
package app.live.ui;

import android.view.View;

import com.golive.android.R;

import app.api.base.Callback;
import app.model.SearchUser;
import app.util.AppUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MarkerSearchCallback implements Callback {
    /**
     * Every method reads searchFragment.listHolder, so the fragment must have built its holder
     * before a response arrives.
     */
    public final PeopleSearchFragment searchFragment;
    public final int                  pageNumber;

    public MarkerSearchCallback(PeopleSearchFragment fragment, int page) {
        this.searchFragment = fragment;
        this.pageNumber     = page;
    }

    @Override
    public void onSuccess(String result) {
        if(result != null && !result.equals("")) {
            try {
                JSONObject json           = new JSONObject(result);
                ArrayList<SearchUser>res  = searchFragment.parsePeople(json);

                // Page 1 replaces the list, and later pages append. For example, page 2 returning
                // 20 users after a first page of 20 leaves 40.
                if(pageNumber == 1){
                    searchFragment.people.clear();
                }

                for (int i = 0; i < res.size(); i++) {
                    searchFragment.people.add(res.get(i));
                }
                // The empty text is decided after merging, so a later page that returns nothing
                // does not show it over earlier results.
                if (searchFragment.people.size() == 0) {
                    searchFragment.listHolder.emptyText.setVisibility(View.VISIBLE);
                } else {
                    searchFragment.listHolder.emptyText.setVisibility(View.GONE);
                }
                // Hides the bottom wheel that the fragment's scroll listener shows when it asks
                // for a later page.
                searchFragment.listHolder.progressWheel.setVisibility(View.GONE);

                searchFragment.listHolder.adapter.notifyDataSetChanged();
                searchFragment.listHolder.refreshLayout.setRefreshing(false);
                searchFragment.isRefreshing = false;
            } catch (JSONException e) {
                e.printStackTrace();
                // Sent to onError so the refresh spinner and flag are reset and the user sees the
                // retry toast.
                onError(e);
            }
        }
    }

    @Override
    public void onError(Exception e) {
        searchFragment.listHolder.refreshLayout.setRefreshing(false);
        searchFragment.isRefreshing = false;
        AppUtils.showToastRes(R.string.str_toast_please_try_again);
    }

    @Override
    public void onLoadingChanged(boolean loading) {
        // Later pages never touch the full-screen overlay. Their progress is the bottom wheel,
        // which is hidden in onSuccess.
        if (pageNumber == 1 ) {
            if (loading) {
                // During a swipe refresh the pull spinner is already showing, so the overlay is
                // skipped.
                if (!searchFragment.isRefreshing) {
                    searchFragment.listHolder.progressLayout.setVisibility(View.VISIBLE);
                }
            } else {
                searchFragment.listHolder.progressLayout.setVisibility(View.GONE);
            }
        }

    }
}
