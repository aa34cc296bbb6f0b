/*
 * Shows a paged list of groups from the server and lets the user create a new group from a dialog.
 * In create mode the list also offers the create button; otherwise it shows joined groups. The
 * view holder builds the list, requests page 1, and wires pull-to-refresh and scroll paging, which
 * all reset or advance shared paging fields before calling loadGroups. The create dialog keeps
 * selectedMembers, seeded with the current user. A second dialog loads followers page by page, and
 * its done button merges the ticked ones into selectedMembers. createGroup sends the comma-joined
 * ids and, on success, appends the new group to the list locally.
 */
package app.live.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.api.CreateGroupRequest;
import app.api.FollowersList;
import app.api.GroupList;
import app.api.base.Callback;
import app.broadcast.lists.FollowersAdapter;
import app.broadcast.lists.FollowersAdapter2;
import app.broadcast.lists.GroupsAdapter;
import app.model.Account;
import app.model.Contact;
import app.model.Triple;
import app.util.AppUtils;
import app.util.EmptyListener;
import app.util.Observer;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.ui.CompatEditText;
import com.fenleto.liveplus.ui.CompatImageView;
import com.fenleto.liveplus.ui.CompatTextView;
import com.golive.android.R;
import com.pnikosis.materialishprogress.ProgressWheel;

import app.util.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Is its own EmptyListener: onCreateView stores this in listener, and the groups adapter receives
 * it.
 */
public class GroupsFragment extends Fragment implements EmptyListener {

    /**
     * Backing list shared with groupsAdapter, so each add or clear must be followed by
     * notifyDataSetChanged for the list to redraw.
     */
    public ArrayList<Account> groups;
    /**
     * Followers shown in the add-member dialog; replaced with a new list each time that dialog
     * opens.
     */
    public ArrayList<Contact> members;
    /**
     * People chosen for the group being created, matched by display name in second; first holds
     * the user id sent to the server.
     */
    public ArrayList<Triple> selectedMembers;
    /**
     * Passed to the groups adapter when the holder is built, then set to an empty string after the
     * first successful load.
     */
    public String groupId;
    public boolean createMode;
    public Observer callback;
    public GroupsAdapter groupsAdapter;
    public FollowersAdapter membersAdapter;
    public FollowersAdapter2 selectedMembersAdapter;
    /**
     * pageNumber pages the groups list and page pages the followers dialog, each starting at 1.
     */
    public int pageNumber = 1, page = 1;
    /**
     * Scroll metrics written by both the groups and the followers scroll listeners; previousTotal
     * is the item count seen when the groups gate last opened.
     */
    public int previousTotal = 0, firstVisibleItem, visibleItemCount, totalItemCount;
    /**
     * Groups paging gate: while true, no further page is requested until the item count grows past
     * previousTotal.
     */
    public boolean loading = true;
    /**
     * Number of rows from the end at which the next page is requested.
     */
    public int visibleThreshold = 1;
    public EmptyListener listener;
    /**
     * True while a reload from page 1 is in flight, so loadGroups keeps progressLayout hidden and
     * only the swipe spinner shows.
     */
    public boolean refreshing = false;
    /**
     * Followers counterpart of previousTotal and loading, so paging the dialog does not disturb
     * the groups list gate.
     */
    private int memberPreviousTotal = 0;
    private boolean memberLoading = true;
    /**
     * Applied to the group name field; returning null accepts the typed text unchanged.
     */
    public InputFilter nameFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Example: typing a single space into an empty field gives source " ", start 0, end 1,
            // dstart 0, so an empty sequence is returned and nothing is inserted.
            if (source.length() > 0) {
                if (dstart == 0 && Character.isWhitespace(source.charAt(end - 1))) {
                    // Trim: a space typed at the start of the name is dropped
                    return source.subSequence(start, end - 1);
                }
            }
            return null;
        }
    };

    /**
     * When created with a callback, tells it to reload once this view goes away. A non-null
     * callback must be a ProfileFragment, or the cast throws ClassCastException.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(callback!=null){
            ((ProfileFragment)callback).refresh(true);
        }
    }

    /**
     * Created in onCreateView; onPause, refresh and createGroup read it, so they need the view to
     * exist.
     */
    public GroupsViewHolder holder;

    @Override
    public void onPause() {
        AppUtils.hideKeyboard(holder.rootView);
        super.onPause();
    }

    /**
     * Stores the arguments in plain fields; groupId and createMode must be set here before
     * onCreateView, because the holder reads them while building the view.
     */
    public static GroupsFragment newInstance(String groupId, boolean createMode, Observer callback){
        GroupsFragment fragment = new GroupsFragment();
        fragment.groupId = groupId;
        fragment.createMode = createMode;
        fragment.callback = callback;
        return fragment;
    }

    /**
     * Returns an empty list unless "status" reads "true" in any case. Each result entry becomes an
     * Account, with missing keys left null. The owner id goes into token and the picture into
     * avatar. If an entry fails to parse, the entries before it are still returned.
     */
    public final ArrayList<Account> parseGroups(JSONObject jsonObj){
        ArrayList<Account> groups = new ArrayList<>();
        try {
            boolean status = jsonObj.has("status") && jsonObj.getString("status").equalsIgnoreCase("true");
            if(status) {
                JSONArray resultArray = jsonObj.getJSONArray("result");
                for (int i = 0; i < resultArray.length(); i++) {
                    Account group = new Account();
                    JSONObject jsonObject = resultArray.getJSONObject(i);
                    group.id = jsonObject.has("group_id")?jsonObject.getString("group_id"):null;
                    group.name = jsonObject.has("group_name")?jsonObject.getString("group_name"):null;
                    String type = jsonObject.has("type")?jsonObject.getString("type"):null;
                    String created_at = jsonObject.has("created_at")?jsonObject.getString("created_at"):null;
                    group.token = jsonObject.has("owner_id")?jsonObject.getString("owner_id"):null;
                    group.avatar = jsonObject.has("profile_pic")?jsonObject.getString("profile_pic"):null;
                    groups.add(group);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groups;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Must come before the holder is built, because the holder passes listener to the groups
        // adapter.
        listener = this;
        holder = new GroupsViewHolder(inflater.inflate(R.layout.groups_frag, container, false));
        return holder.rootView;
    }

    /**
     * Requests one page of groups and appends it to groups, so callers clear the list first when
     * reloading from page 1.
     */
    public final void loadGroups(int page, final RelativeLayout progressLayout, final ProgressWheel progressWheel, final CompatTextView emptyText){
        GroupList groupReq = new GroupList("" + page, createMode);
        groupReq.execute(new Callback() {
            @Override
            public void onSuccess(String response) {
                if(response != null && !response.equals("")) {
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        ArrayList<Account> list = parseGroups(jsonObj);
                        // Appends rather than replaces, which is what lets later pages extend the
                        // list.
                        for (int i=0; i<list.size(); i++){
                            groups.add(list.get(i));
                        }
                        // The empty text is decided from the whole accumulated list, not just this
                        // page.
                        if (groups.size() > 0) {
                            emptyText.setVisibility(View.GONE);
                        } else emptyText.setVisibility(View.VISIBLE);
                        groupsAdapter.notifyDataSetChanged();
                        progressWheel.setVisibility(View.GONE);
                        holder.refreshLayout.setRefreshing(false);
                        refreshing = false;
                        // Cleared after a successful load; the adapter keeps the reference it was
                        // given at construction.
                        groupId = "";
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A malformed reply still stops the spinners, but the paging fields are
                        // left as they are.
                        progressWheel.setVisibility(View.GONE);
                        holder.refreshLayout.setRefreshing(false);
                        refreshing = false;
                    }
                }
            }
            @Override
            public void onError(Exception error) {
                AppUtils.showToastRes(R.string.str_toast_please_try_again);
                progressWheel.setVisibility(View.GONE);
                holder.refreshLayout.setRefreshing(false);
                refreshing = false;
                // Rolls the counter back so the scroll listener can ask for the same page again.
                // Example: page 3 fails, pageNumber becomes 2 and loading false, so the next
                // scroll near the end increments it to 3 and retries. For page 1 only the spinners
                // are stopped.
                if (page > 1) {
                    pageNumber = page - 1;
                    loading = false;
                }
            }
            @Override
            public void onLoadingChanged(boolean isFinished) {
                // A true argument shows progressLayout unless a reload from page 1 is running;
                // false hides it.
                if(isFinished) {
                    if(!refreshing)
                    progressLayout.setVisibility(View.VISIBLE);
                } else progressLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Same reset as the pull-to-refresh handler, but without starting the swipe spinner; false
     * does nothing.
     */
    public void refresh(boolean toRefresh) {
        if(toRefresh) {
            refreshing = true;
            pageNumber = 1;
            groups.clear();
            groupsAdapter.notifyDataSetChanged();
            holder.emptyText.setVisibility(View.GONE);
            // Zeroing previousTotal lets the first page's rows reopen the paging gate.
            previousTotal = 0;
            visibleThreshold = 1;
            firstVisibleItem = 0;
            visibleItemCount = 0;
            loading = true;
            totalItemCount = 0;
            loadGroups(pageNumber, holder.progressLayout, holder.progressWheel, holder.emptyText);
        }
    }

    /**
     * Inner class, so it reads and writes the fragment's fields directly. The constructor finds
     * the views, builds the list, starts the first load and attaches every listener.
     */
    public class GroupsViewHolder {
        public final View rootView;
        public CompatImageView backButton;
        public RelativeLayout createGroupButton;
        public CompatTextView titleText;
        public CompatTextView emptyText;
        public SwipeRefreshLayout refreshLayout;
        public RecyclerView groupsRecycler;
        public RelativeLayout progressLayout;
        public ProgressWheel progressWheel;
        public CompatTextView headerTitle;

        public GroupsViewHolder(View rootView) {
            this.rootView = rootView;
            backButton = (CompatImageView) rootView.findViewById(R.id.grp_back);
            createGroupButton = (RelativeLayout)rootView.findViewById(R.id.create_grp);
            titleText = (CompatTextView) rootView.findViewById(R.id.grp_title);
            emptyText = (CompatTextView)rootView.findViewById(R.id.grp_txtNoData);
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.list_refresh);
            groupsRecycler = (RecyclerView) rootView.findViewById(R.id.groups_Recycler);
            progressLayout = (RelativeLayout) rootView.findViewById(R.id.progress_lay);
            progressWheel = (ProgressWheel) rootView.findViewById(R.id.progress_wheel_bottom);
            headerTitle = (CompatTextView)rootView.findViewById(R.id.txtTitle);

            // createMode decides whether the create button and title show and which header text is
            // used.
            if (createMode){
                createGroupButton.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                headerTitle.setText(getActivity().getResources().getString(R.string.str_val_group));
            } else {
                createGroupButton.setVisibility(View.GONE);
                titleText.setVisibility(View.GONE);
                headerTitle.setText(R.string.str_user_setting_joined_group);
            }
            final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
            groupsRecycler.setLayoutManager(layoutManager);
            groupsRecycler.setHasFixedSize(true);
            groupsRecycler.scrollToPosition(0);
            groupsRecycler.setNestedScrollingEnabled(false);
            // The list is created here, so groups is null until onCreateView has run.
            groups = new ArrayList<>();
            groupsAdapter = new GroupsAdapter(getActivity(),groups, groupId, getFragmentManager(), listener);
            groupsRecycler.setAdapter(groupsAdapter);
            // pageNumber is 1 at this point on a fresh instance, so the first page is requested.
            loadGroups(pageNumber, progressLayout, progressWheel, emptyText);

            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Resets all paging state and empties the list before asking for page 1 again.
                    refreshLayout.setRefreshing(true);
                    refreshing = true;
                    pageNumber = 1;
                    groups.clear();
                    groupsAdapter.notifyDataSetChanged();
                    emptyText.setVisibility(View.GONE);
                    previousTotal = 0;
                    visibleThreshold = 1;
                    firstVisibleItem = 0;
                    visibleItemCount = 0;
                    loading = true;
                    totalItemCount = 0;
                    loadGroups(pageNumber, progressLayout, progressWheel, emptyText);
                }
            });

            groupsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int xx, int yy) {
                    visibleItemCount = groupsRecycler.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                    // Opens the gate once the adapter holds more rows than when it last opened,
                    // that is, once the requested page has arrived.
                    if (loading) {
                        if (totalItemCount > previousTotal) {
                            loading = false;
                            previousTotal = totalItemCount;
                        }
                    }
                    // Requests the next page when the rows not on screen are no more than the
                    // first visible position plus the threshold. Example: 20 rows, 8 visible,
                    // first visible 11, threshold 1: 20 - 8 = 12 <= 11 + 1 = 12, so page 2 is
                    // requested.
                    if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                        pageNumber++;
                        refreshing = false;
                        progressWheel.setVisibility(View.VISIBLE);
                        loadGroups(pageNumber, progressLayout, progressWheel, emptyText);
                        // Closing the gate right after the request stops repeated scroll events
                        // from requesting the same page several times.
                        loading = true;
                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
                }
            });

            // Leaves the screen by popping the activity's fragment back stack.
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });

            createGroupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCreateGroupDialog();
                }
            });
        }
    }

    /**
     * Returns an empty list unless "status" reads "true". Contact fields hold other values here:
     * name holds user_id, email the display name, phone the picture, photo is_private and address
     * user_follow_status. verified starts false and serves as the tick in the dialog.
     */
    public final ArrayList<Contact> parseMembers(JSONObject jsonObj){
        ArrayList<Contact> members = new ArrayList<>();
        try {
            boolean status = jsonObj.has("status") && jsonObj.getString("status").equalsIgnoreCase("true");
            if(status) {
                JSONArray resultArray = jsonObj.getJSONArray("result");
                for (int i = 0; i < resultArray.length(); i++) {
                    Contact member = new Contact();
                    JSONObject jsonObject = resultArray.getJSONObject(i);
                    member.name = jsonObject.has("user_id")?jsonObject.getString("user_id"):null;
                    member.email = jsonObject.has("name")?jsonObject.getString("name"):null;
                    member.phone = jsonObject.has("profile_pic")?jsonObject.getString("profile_pic"):null;
                    String follower_status = jsonObject.has("follower_status")?jsonObject.getString("follower_status"):null;
                    member.photo = jsonObject.has("is_private")?jsonObject.getString("is_private"):null;
                    member.address = jsonObject.has("user_follow_status")?jsonObject.getString("user_follow_status"):null;
                    member.verified = false;
                    members.add(member);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return members;
    }

    /**
     * Requests one page of followers and appends it to members. Unlike loadGroups, an error only
     * shows a toast and leaves the page counter as it is.
     */
    public final void loadMembers(final RelativeLayout progressLayout, final ProgressWheel progressWheel, int page, final CompatTextView txtNoMembers){
        FollowersList membersReq = new FollowersList("","", "" + page, "");
        membersReq.execute(new Callback() {
            @Override
            public void onSuccess(String response) {
                if(response != null && !response.equals("")) {
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        ArrayList<Contact> list = parseMembers(jsonObj);
                        // The same objects are added to members and marked in list below, so
                        // setting verified on list entries also ticks them in members.
                        for (int i=0; i<list.size(); i++){
                            members.add(list.get(i));
                        }
                        // Re-checks this page's members already chosen in an earlier dialog, so
                        // reopening the dialog keeps their ticks, and a tick taken off an earlier
                        // page stays off. The match is on display name, ignoring case, so two
                        // followers with the same name are both checked.
                        if(selectedMembers.size() !=0) {
                            for (int i = 0; i < selectedMembers.size(); i++) {
                                for (int j = 0; j < list.size(); j++) {
                                    if (selectedMembers.get(i).second.equalsIgnoreCase(list.get(j).email)) {
                                        list.get(j).verified = true;
                                    }
                                }
                            }
                        }
                        // The empty text is decided from all followers loaded so far.
                        if (members.size() > 0) {
                            txtNoMembers.setVisibility(View.GONE);
                        } else txtNoMembers.setVisibility(View.VISIBLE);
                        progressWheel.setVisibility(View.GONE);
                        membersAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onError(Exception error) {
                AppUtils.showToastRes(R.string.str_toast_please_try_again);
            }
            @Override
            public void onLoadingChanged(boolean isFinished) {
                // Unlike loadGroups, this ignores refreshing, so a true argument always shows the
                // layout.
                if(isFinished) {
                    progressLayout.setVisibility(View.VISIBLE);
                } else progressLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sends the group name and comma-separated member ids. On a true status it shows the server
     * message, closes the create dialog and appends the new group locally instead of reloading the
     * list. A false status does nothing, so the dialog stays open.
     */
    public final void createGroup(final String groupName, String members, final RelativeLayout progressLayout, final Dialog initDialog){
        CreateGroupRequest createGroup = new CreateGroupRequest(groupName, CreateGroupRequest.GroupType.users, members,"");
        createGroup.execute(new Callback() {
            @Override
            public void onSuccess(String response) {
                if(response != null && !response.equals("")) {
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        // The reply's status is read as a boolean here, while the list parsers
                        // compare it as a string.
                        boolean status = jsonObj.getBoolean("status");
                        if (status) {
                            String message = jsonObj.getString("message");
                            AppUtils.showToast(message);
                            // The dialog is dismissed before group_id is read, so a reply without
                            // group_id closes the dialog but adds no row.
                            initDialog.dismiss();
                            Account group = new Account();
                            String group_id = jsonObj.getString("group_id");
                            group.id = group_id;
                            group.name = groupName;
                            // The new row shows the current user as owner and the current user's
                            // picture.
                            group.token = App.getSession().getUserId();
                            group.avatar = App.getSession().getProfileImage();
                            groups.add(group);
                            groupsAdapter.notifyDataSetChanged();
                            holder.emptyText.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onError(Exception error) {
                AppUtils.showToastRes(R.string.str_toast_please_try_again);
             }
            @Override
            public void onLoadingChanged(boolean isFinished) {
                if(isFinished) {
                    progressLayout.setVisibility(View.VISIBLE);
                } else progressLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Opens the follower picker on top of the create dialog. It relies on selectedMembers and
     * selectedMembersAdapter, which showCreateGroupDialog sets up first.
     */
    public final void showAddMemberDialog(){
        // A fresh list on each open, so ticks shown come only from the pre-check against
        // selectedMembers in loadMembers.
        members = new ArrayList<>();
        final Dialog addMember = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        addMember.requestWindowFeature(Window.FEATURE_NO_TITLE);
        addMember.setContentView(R.layout.addmember_dialog);
        addMember.show();

        final ImageView toolbarImageview = (CompatImageView) addMember.findViewById(R.id.addmemb_popup_back);
        final RecyclerView membersRecycler = (RecyclerView)addMember.findViewById(R.id.followers_Recycler);
        final CompatTextView txtNoMembers = (CompatTextView)addMember.findViewById(R.id.memb_txtNoData);
        final ProgressWheel progressWheel = (ProgressWheel) addMember.findViewById(R.id.progress_wheel_bottom);
        final RelativeLayout progressLayout = (RelativeLayout) addMember.findViewById(R.id.progress_lay);
        final TextView done = (CompatTextView)addMember.findViewById(R.id.done_txt);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        membersRecycler.setLayoutManager(layoutManager);
        membersRecycler.setHasFixedSize(true);
        membersRecycler.scrollToPosition(0);
        membersRecycler.setNestedScrollingEnabled(false);
        membersAdapter = new FollowersAdapter(getActivity(),members);
        membersRecycler.setAdapter(membersAdapter);

        // Restarts the dialog's paging from page 1 with the gate closed until rows arrive.
        page = 1;
        memberPreviousTotal = 0;
        memberLoading = true;
        loadMembers(progressLayout, progressWheel, page, txtNoMembers);

        membersRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int xx, int yy) {

                // Writes the same metric fields as the groups listener; only the gate fields are
                // kept apart.
                visibleItemCount = membersRecycler.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                // Uses its own paging gate, separate from the groups list, with page as its own
                // page counter.
                if (memberLoading) {
                    if (totalItemCount > memberPreviousTotal) {
                        memberLoading = false;
                        memberPreviousTotal = totalItemCount;
                    }
                }
                if (!memberLoading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                    page++;
                    // page is the followers counter, so each request here fetches the next page of
                    // followers.
                    refreshing = false;
                    progressWheel.setVisibility(View.VISIBLE);
                    loadMembers(progressLayout, progressWheel, page, txtNoMembers);
                    memberLoading = true;
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
            }
        });

        toolbarImageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addMember.dismiss();
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first; the merge below still runs in this handler.
                addMember.dismiss();
                for(int i=0; i< members.size();i++){
                    // Adds a ticked follower unless an entry with the same display name, ignoring
                    // case, is already selected.
                    if(members.get(i).verified) {
                        boolean flag = false;
                        for(int j=0;j<selectedMembers.size();j++){
                            if(selectedMembers.get(j).second.equalsIgnoreCase(members.get(i).email)){
                                flag = true;
                            }
                        }
                        if(!flag) {
                            // Copies user id, display name and picture into the selection,
                            // matching the fields that createGroup and FollowersAdapter2 read.
                            Triple peoples = new Triple();
                            peoples.first = members.get(i).name;
                            peoples.second = members.get(i).email;
                            peoples.third = members.get(i).phone;
                            selectedMembers.add(peoples);
                        }
                    } else {
                        if(!members.get(i).verified) {
                            boolean flag = false;
                            int pos = 0;
                            for (int j = 0; j < selectedMembers.size(); j++) {
                                if (selectedMembers.get(j).second.equalsIgnoreCase(members.get(i).email)) {
                                    pos = j;
                                    flag = true;
                                }
                            }
                            if(flag)
                            selectedMembers.remove(pos);
                        }
                    }
                }
                selectedMembersAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Each open starts a new selection, so members picked in an earlier create dialog are not
     * carried over.
     */
    public final void showCreateGroupDialog(){

        selectedMembers = new ArrayList<>();

        final Dialog createGroup = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        createGroup.requestWindowFeature(Window.FEATURE_NO_TITLE);
        createGroup.setContentView(R.layout.create_grp_dialog);
        createGroup.show();

        final ImageView toolbarImageview = (CompatImageView) createGroup.findViewById(R.id.grp_popup_back);
        final CompatEditText groupNameEdit = (CompatEditText)createGroup.findViewById(R.id.grp_name_ed);
        final TextView addMember = (CompatTextView)createGroup.findViewById(R.id.add_memb);
        final RecyclerView selectedRecycler = (RecyclerView)createGroup.findViewById(R.id.selected_Recycler);
        final RelativeLayout progressLayout = (RelativeLayout) createGroup.findViewById(R.id.progress_lay);
        final TextView done = (CompatTextView)createGroup.findViewById(R.id.done_txt);

        // Replaces any filters the field already had with the leading-space filter.
        groupNameEdit.setFilters(new InputFilter[] {nameFilter});

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        selectedRecycler.setLayoutManager(layoutManager);
        selectedRecycler.setHasFixedSize(true);
        selectedRecycler.scrollToPosition(0);
        selectedRecycler.setNestedScrollingEnabled(false);

        // Seeds the selection with the current user, so that user is sent as a member unless the
        // user id is empty.
        Triple peoples = new Triple();
        peoples.first = App.getSession().getUserId();
        peoples.second = App.getSession().getUserName();
        peoples.third = App.getSession().getProfileImage();
        selectedMembers.add(peoples);

        // The adapter shares selectedMembers, so the add-member dialog's changes show after it
        // calls notifyDataSetChanged.
        selectedMembersAdapter = new FollowersAdapter2(getActivity(),selectedMembers);
        selectedRecycler.setAdapter(selectedMembersAdapter);


        addMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddMemberDialog();
            }
        });

        toolbarImageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createGroup.dismiss();
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty check trims the name, but the text sent is the raw field text.
                if(groupNameEdit.getText().toString().trim().isEmpty()) {
                    AppUtils.showToastRes(R.string.str_toast_enter_group_name);
                } else {
                    AppUtils.hideKeyboard(groupNameEdit);
                    StringBuilder sb = new StringBuilder();
                    for(int i=0;i<selectedMembers.size();i++){
                        // Entries with an empty user id are skipped, so only real ids are joined.
                        if(!android.text.TextUtils.isEmpty(selectedMembers.get(i).first)) {
                            sb.append(selectedMembers.get(i).first).append(",");
                        }
                    }
                    // Empty only when every selected entry lacked a user id.
                    if(sb.length() == 0) {
                        AppUtils.showToastRes(R.string.str_toast_please_select_peoples);
                    }else {
                        // progressLayout is shown while createGroup's request runs, so its
                        // visibility acts as the in-flight guard against a second submit.
                        if (progressLayout.getVisibility() == View.VISIBLE) {
                            AppUtils.showToastRes(R.string.pleaseWait);
                        } else {
                            // Removes the trailing comma. Example: ids "12" and "40" build
                            // "12,40," and become "12,40".
                            sb = sb.deleteCharAt(sb.length() - 1);
                            String members = sb.toString();
                            String grpName = groupNameEdit.getText().toString();
                            createGroup(grpName, members, progressLayout, createGroup);
                        }
                    }
                }
            }
        });
    }
}
