/*
 * Handles the response for one page of a PeopleFragment follower list and keeps the page number it
 * was created for. A parsed page is appended to the fragment's followers, then the no-data text
 * and the adapter are updated. The page number decides which spinner shows the loading state.
 */
package app.live.ui2;

import android.view.View;

import app.api.base.Callback;
import app.util.AppUtils;

import com.golive.android.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class PagedLoadCallback implements Callback {

    public final PeopleFragment fragment;
    public final int pageNumber;

    public PagedLoadCallback(PeopleFragment fragment, int pageNumber) {
        this.fragment = fragment;
        this.pageNumber = pageNumber;
    }

    @Override
    public void onSuccess(String response) {
        if (response != null && !response.equals("")) {

            try {

                JSONObject jResponse = new JSONObject(response);

                // Rows are appended one by one, so earlier pages stay. Any exception here leaves
                // followers with whatever was added before it.
                ArrayList data = fragment.parseFollowerList(jResponse);

                for (int i = 0; i < data.size(); i++) {
                    ((ArrayList) fragment.followers).add(data.get(i)) ;
                }

                if(fragment.followers.size() == 0) {
                    fragment.peopleView.noDataText.setVisibility(View.VISIBLE);
                } else {
                    fragment.peopleView.noDataText.setVisibility(View.GONE);
                }

                fragment.peopleView.listAdapter.notifyDataSetChanged();

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    @Override
    public void onError(Exception ex) {
        AppUtils.showToastRes(R.string.str_toast_please_try_again);
    }

    @Override
    public void onLoadingChanged(boolean loading) {

        // Page 1 uses the full-screen progress layout, and later pages use the small wheel. The
        // wheel is hidden for page 1 and whenever loading ends.
        if (this.pageNumber == 1) {
            if (loading) {
                fragment.peopleView.progressLayout.setVisibility(View.VISIBLE);
            } else {
                fragment.peopleView.progressLayout.setVisibility(View.GONE);
            }
        }

        fragment.peopleView.progressWheel.setVisibility(loading && this.pageNumber > 1 ? View.VISIBLE : View.GONE);
    }
}
