/*
 * Receives the Latest user list reply for PeopleFragment and turns it into the top banner pager.
 * The response is parsed with the fragment's parseUsers and appended to fragment.users. A new
 * PeoplePagerAdapter over that list is then set on the pager and tied to the circle indicator, and
 * the first user's follower count is shown.
 */
package app.live.ui2;

import app.api.base.Callback;
import app.broadcast.lists.PeoplePagerAdapter;
import app.model.Banner;
import app.util.AppUtils;

import com.golive.android.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class PeopleResultHandler implements Callback {

    public final PeopleFragment fragment;

    public PeopleResultHandler(PeopleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadingChanged(boolean show) {
    }

    @Override
    public void onSuccess(String result) {
        // Null or empty responses are ignored silently; an empty user list makes users.get(0)
        // throw, which lands in the catch and shows the retry toast.
        if (result != null && !result.equals("")) {
            try {
                JSONObject jsonResponse = new JSONObject(result);
                ArrayList<Banner> newUsers = fragment.parseUsers(jsonResponse);
                for (int i = 0; i < newUsers.size(); i++) {
                    fragment.users.add(newUsers.get(i));
                }

                fragment.peopleView.followerCountText.setText(fragment.users.get(0).count + " " + AppUtils.getStringSafe(R.string.str_people_followers));
                fragment.peopleView.adapter = new PeoplePagerAdapter(fragment.getActivity(), fragment.getFragmentManager(), fragment.users);

                fragment.peopleView.imagePager.setAdapter(fragment.peopleView.adapter);

                fragment.peopleView.pagerIndicator.setViewPager(fragment.peopleView.imagePager);
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showToastRes(R.string.str_toast_please_try_again);
            }
        }
    }

    @Override
    public void onError(Exception e) {
        AppUtils.showToastRes(R.string.str_toast_please_try_again);
    }


}
