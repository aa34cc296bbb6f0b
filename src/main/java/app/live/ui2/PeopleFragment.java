/*
 * Shows a people screen with a swipeable banner pager of users at the top and a paged vertical
 * list below. On its first view it can also jump straight to a profile, depending on the action it
 * was created with. onCreateView builds PeopleViewHolder first, which resets the shared lists and
 * paging fields. It then fires a Latest request, whose PeopleResultHandler fills users and the
 * pager, and a Trending page request through loadFollowers. The list's scroll listener raises
 * currentPage and calls loadFollowers again near the bottom, using loading and previousTotal so
 * only one page is requested each time the list grows.
 */
package app.live.ui2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.api.SortedUserListRequest;
import app.broadcast.lists.PeoplePagerAdapter;
import app.broadcast.lists.SearchPeopleAdapter;
import app.live.ui.ProfileFragment;
import app.live.ui.SearchFragment;
import app.model.Banner;
import app.model.SearchUser;
import app.util.AppUtils;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.activity.HomeActivity;
import com.fenleto.liveplus.ui.CompatImageView;
import com.fenleto.liveplus.ui.CompatTextView;
import com.golive.android.R;
import com.hisham.jazzyviewpagerlib.JazzyViewPager;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeopleFragment extends Fragment {

    /**
     * Navigation hint read once in onCreateView and then cleared; the three target fields feed the
     * profile it opens.
     */
    public String action;
    public String targetUserId;
    public String targetName;
    public String targetInfo;

    /**
     * Banner entries for the top pager, appended by PeopleResultHandler and indexed by pager
     * position; followers is the list handed to the list adapter.
     */
    public ArrayList<Banner> users;
    public ArrayList<SearchUser> followers;

    public PeopleViewHolder peopleView;
    /**
     * Infinite-scroll state: currentPage is the last page asked for, previousTotal is the item
     * count seen when the last load finished, loading is true while a page is awaited, and
     * visibleThreshold is how close to the end the next page is requested.
     */
    public int currentPage = 1;
    public int firstVisibleItem, visibleItemCount, totalItemCount;
    public int previousTotal = 0;
    public boolean loading = true;
    public int visibleThreshold = 1;
    public boolean reachedEnd = false;


    /**
     * The values go straight into fields, not into fragment arguments, so they exist only on this
     * instance.
     */
    public static PeopleFragment newInstance(String action, String targetUserId, String targetName, String targetInfo) {
        PeopleFragment fragment = new PeopleFragment();
        fragment.action = action;
        fragment.targetUserId = targetUserId;
        fragment.targetName = targetName;
        fragment.targetInfo = targetInfo;
        return fragment;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    public interface PeopleHost {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override public void onAttach(Context ctx) {
        super.onAttach(ctx);
        if (ctx instanceof PeopleHost) {
            PeopleHost hst = (PeopleHost) ctx;
        }
    }

    /**
     * Requests one page of the Trending order with an empty first argument; the page number is
     * sent as a string and also passed, with this fragment, to PagedLoadCallback.
     */
    public final void loadFollowers(int currentPage) {
        SortedUserListRequest request = new SortedUserListRequest("", SortedUserListRequest.SortOrder.Trending, "" + currentPage);
        request.execute(new PagedLoadCallback(this, currentPage));

    }

    /**
     * Maps each entry of result into a Banner, reusing its generic fields: title and body hold
     * first and last name, imageUrl the username, count the follower count, link is_private and
     * footer user_follow_status. Missing keys give null, 0 or an empty string. If status is absent
     * or not "true" in any case, the list is empty; a JSONException, such as a non-integer count,
     * stops the loop and returns the entries parsed so far.
     */
    public ArrayList<Banner> parseUsers(JSONObject jsonObject) {

        ArrayList<Banner> searchUserArrayList = new ArrayList<Banner>();
        try {
            boolean status = jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("true") ? true : false;
            if (status) {
                JSONArray jsonResultArray = jsonObject.getJSONArray("result");
                for (int i = 0; i < jsonResultArray.length(); i++) {
                    Banner searchUser = new Banner();
                    JSONObject obj = jsonResultArray.getJSONObject(i);

                    searchUser.id = obj.has("user_id") ? obj.getString("user_id") : null;
                    searchUser.title = obj.has("first_name") ? obj.getString("first_name") : null;
                    searchUser.body = obj.has("last_name") ? obj.getString("last_name") : null;
                    searchUser.imageUrl = obj.has("username") ? obj.getString("username") : null;
                    // Email, state, country, role and the flags below are read into locals and
                    // dropped, but the getInt calls still throw on a non-integer value and end
                    // parsing.
                    String email = obj.has("email") ? obj.getString("email") : null;
                    String state = obj.has("state") ? obj.getString("state") : null;
                    String country = obj.has("country") ? obj.getString("country") : null;
                    searchUser.count = obj.has("follower_count") ? obj.getInt("follower_count") : 0;
                    int following_count = obj.has("following_count") ? obj.getInt("following_count") : 0;
                    int broadcast_count = obj.has("broadcast_count") ? obj.getInt("broadcast_count") : 0;
                    int group_count = obj.has("group_count") ? obj.getInt("group_count") : 0;
                    String role = obj.has("role") ? obj.getString("role") : null;
                    searchUser.link = obj.has("is_private") ? obj.getString("is_private") : "";
                    String is_notify = obj.has("is_notify") ? obj.getString("is_notify") : null;
                    String is_auto_group_invite = obj.has("is_auto_group_invite") ? obj.getString("is_auto_group_invite") : null;
                    searchUser.footer = obj.has("user_follow_status") ? obj.getString("user_follow_status") : "";
                    searchUserArrayList.add(searchUser);

                }
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return searchUserArrayList;
    }

    /**
     * Same walk as parseUsers but into SearchUser's named fields plus the is_block flag; the same
     * status rule and the same partial result on a JSONException apply.
     */
    public ArrayList<SearchUser> parseFollowerList(JSONObject jsonObject) {

        ArrayList<SearchUser> searchUserArrayList = new ArrayList<SearchUser>();
        try {
            boolean status = jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("true") ? true : false;
            if (status) {
                JSONArray jsonResultArray = jsonObject.getJSONArray("result");
                for (int i = 0; i < jsonResultArray.length(); i++) {
                    SearchUser searchUser = new SearchUser();
                    JSONObject obj = jsonResultArray.getJSONObject(i);

                    searchUser.id = obj.has("user_id") ? obj.getString("user_id") : null;
                    searchUser.firstName = obj.has("first_name") ? obj.getString("first_name") : null;
                    searchUser.lastName = obj.has("last_name") ? obj.getString("last_name") : null;
                    searchUser.username = obj.has("username") ? obj.getString("username") : null;
                    String email = obj.has("email") ? obj.getString("email") : null;
                    String state = obj.has("state") ? obj.getString("state") : null;
                    String country = obj.has("country") ? obj.getString("country") : null;
                    searchUser.followerCount = obj.has("follower_count") ? obj.getInt("follower_count") : 0;
                    int following_count = obj.has("following_count") ? obj.getInt("following_count") : 0;
                    int broadcast_count = obj.has("broadcast_count") ? obj.getInt("broadcast_count") : 0;
                    int group_count = obj.has("group_count") ? obj.getInt("group_count") : 0;
                    String role = obj.has("role") ? obj.getString("role") : null;
                    searchUser.privateAccount = obj.has("is_private") ? obj.getString("is_private") : "";
                    String is_notify = obj.has("is_notify") ? obj.getString("is_notify") : null;
                    String is_auto_group_invite = obj.has("is_auto_group_invite") ? obj.getString("is_auto_group_invite") : null;
                    // Blocked defaults to false when is_block is absent; getBoolean throws on a
                    // value it cannot read as a boolean, which ends the loop.
                    boolean is_blocked = false;
                    if(obj.has("is_block")) {
                        is_blocked = obj.getBoolean("is_block");
                    }
                    searchUser.blocked = is_blocked;
                    searchUser.followStatus = obj.has("user_follow_status") ? obj.getString("user_follow_status") : "";
                    searchUserArrayList.add(searchUser);

                }
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return searchUserArrayList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The holder must be built before the requests, since its constructor creates the users
        // and followers lists the callbacks append to and resets the paging fields.
        peopleView = new PeopleViewHolder(inflater.inflate(R.layout.people_frag, container, false));

        // Page 1 of the Latest order feeds the top banner pager, while loadFollowers(1) starts the
        // list with the Trending order.
        SortedUserListRequest request = new SortedUserListRequest("", SortedUserListRequest.SortOrder.Latest, "1");
        request.execute(new PeopleResultHandler(this));

        loadFollowers(1);

        try {

            // Only request_sent is compared case-sensitively; the other three actions ignore case.
            // Own-profile actions open the signed-in user's profile with the action and
            // targetUserId, and follow-type actions open the other user's profile. Action is then
            // cleared so a later onCreateView does not navigate again. A null action throws here
            // and is swallowed by the catch, so no navigation happens.
            if (action.equals("request_sent") || action.equalsIgnoreCase("add_group")) {
                ProfileFragment profileFragment = ProfileFragment.newInstance("own", "", App.getSession().getUserId(), action, targetUserId);
                HomeActivity.replaceFragment(getFragmentManager(), profileFragment, R.id.mainMenuContainer);
                action = "";
            } else if (action.equalsIgnoreCase("follow") || action.equalsIgnoreCase("request_accept")) {
                ProfileFragment profileFragment = ProfileFragment.newInstance("other", targetName, targetInfo, "", "");
                HomeActivity.replaceFragment(getFragmentManager(), profileFragment, R.id.mainMenuContainer);
                action = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return peopleView.root;
    }

    /**
     * Finds the views, sizes the pager, creates the list adapter and wires the click, scroll and
     * page listeners; as an inner class it reads and writes the fragment's fields directly.
     */
    public class PeopleViewHolder implements View.OnClickListener {

        public final View root;
        public CompatImageView peopleIcon, searchIcon;
        public JazzyViewPager imagePager;
        public CircleIndicator pagerIndicator;
        public RelativeLayout pagerLayout;
        public CompatTextView followerCountText;
        public PeoplePagerAdapter adapter;
        public RecyclerView peopleRecycler;
        public CompatTextView noDataText;
        public com.pnikosis.materialishprogress.ProgressWheel progressWheel;
        public RelativeLayout progressLayout;
        public SearchPeopleAdapter listAdapter;
        public LinearLayoutManager layoutManager;


        public PeopleViewHolder(View view) {
            this.root = view;
            peopleIcon = (CompatImageView) view.findViewById(R.id.people_icon);
            searchIcon = (CompatImageView) view.findViewById(R.id.srch_icon);
            pagerLayout = (RelativeLayout) view.findViewById(R.id.pager_rela);
            noDataText = (CompatTextView) view.findViewById(R.id.list_txtNoData);
            followerCountText = (CompatTextView) view.findViewById(R.id.pager_follower_count);
            peopleRecycler = (RecyclerView) view.findViewById(R.id.pple_recycler);
            imagePager = (JazzyViewPager) view.findViewById(R.id.pple_img_viewpager);
            pagerIndicator = (CircleIndicator) view.findViewById(R.id.indicator);
            progressLayout = (RelativeLayout) view.findViewById(R.id.progress_lay);
            progressWheel = (ProgressWheel) view.findViewById(R.id.progress_wheel_bottom);
            progressWheel.setVisibility(View.GONE);

            imagePager.setTransitionEffect(JazzyViewPager.TransitionEffect.ZoomIn);

            // Pager height is the screen width divided by a 4:2 aspect ratio
            double size = 4;
            double aspectRatio = size / 2;

            int w = AppUtils.getScreenWidth();
            double g = AppUtils.getScreenWidth();

            // With the 4/2 ratio, a 1080-pixel-wide screen gives a height of floor(1080 / 2.0) =
            // 540.
            int h = (int) Math.floor(g / aspectRatio);

            pagerLayout.getLayoutParams().width = w;
            pagerLayout.getLayoutParams().height = h;

            // Reset on every view creation, so a recreated view starts from page 1 with fresh
            // lists rather than appending to old data.
            users = new ArrayList<Banner>();
            followers = new ArrayList<SearchUser>();
            currentPage = 1;
            previousTotal = 0;
            loading = true;

            layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

            listAdapter = new SearchPeopleAdapter(getActivity(), followers, getFragmentManager(), "peoplefrag");
            peopleRecycler.setAdapter(listAdapter);
            peopleRecycler.setLayoutManager(layoutManager);
            // Tells the RecyclerView that its own size does not depend on the adapter's contents.
            peopleRecycler.setHasFixedSize(true);
            peopleRecycler.scrollToPosition(0);
            peopleRecycler.setNestedScrollingEnabled(false);

            peopleIcon.setOnClickListener(this);
            searchIcon.setOnClickListener(this);

            peopleRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // The outer fields are written here and then read unqualified below; both name
                    // the same fragment fields.
                    outerFragment().visibleItemCount = peopleRecycler.getChildCount();
                    outerFragment().totalItemCount = layoutManager.getItemCount();
                    outerFragment().firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                    // A load counts as finished once the item count grows past previousTotal; if a
                    // page adds no items, loading stays true and no further page is requested.
                    if (loading) {
                        if (totalItemCount > previousTotal) {
                            loading = false;
                            previousTotal = totalItemCount;
                        }
                    }
                    // Fires when the items left below the visible window are within
                    // visibleThreshold of the first visible position: with 20 items, 8 visible and
                    // the first at 11, 20 - 8 = 12 <= 11 + 1, so currentPage goes from 1 to 2 and
                    // page 2 is requested.
                    if (!loading && (totalItemCount - visibleItemCount)
                            <= (firstVisibleItem + visibleThreshold)) {
                        // End has been reached

                        currentPage++;

                        reachedEnd = false;
                        loadFollowers(currentPage);
                        // Set after the call so later scroll events wait for the list to grow
                        // before asking again.
                        loading = true;
                    }

                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                }
            });

            imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Shows the follower count of the banner now selected, using the page position
                    // as an index into users.
                    followerCountText.setText(users.get(position).count + " " + AppUtils.getStringSafe(R.string.str_people_followers));
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }
            });

        }

        final PeopleFragment outerFragment() {
            return PeopleFragment.this;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The people icon opens the signed-in user's own profile with no action; the
                // search icon opens SearchFragment in the sub-menu container rather than the main
                // one.
                case R.id.people_icon:
                    ProfileFragment profileFragment = ProfileFragment.newInstance("own", "", App.getSession().getUserId(), "", "");
                    HomeActivity.replaceFragment(getFragmentManager(), profileFragment, R.id.mainMenuContainer);
                    break;

                case R.id.srch_icon:

                    SearchFragment searchFragment = new SearchFragment();
                    HomeActivity.replaceFragment(getFragmentManager(), searchFragment, R.id.subMenuContainer);
                    break;
            }
        }
    }

}
