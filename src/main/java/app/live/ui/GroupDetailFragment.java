/*
 * Shows one group's members and the actions on that group in a fragment, and makes the server
 * calls that rename, leave, delete, add members to, or start a broadcast for the group.
 * onCreateView builds a GroupDetailHolder, whose constructor sets up the views and calls
 * loadGroupDetails, which fills the shared members list with the owner followed by the listed
 * members. The groupName, groupId, currentUserId and groupListener fields are read during that
 * construction and by the click handlers, so the caller sets them before the view is created. The
 * owner's menu and confirm dialogs call CreateGroupRequest, LeaveGroup or GroupDelete, and their
 * success handlers either refresh the GroupsFragment and pop the back stack, or clear members and
 * reload. The add-member dialog pages followers through loadFollowers and pre-selects those
 * already in members.
 */
package app.live.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.CreateGroupRequest;
import app.api.FollowersList;
import app.api.GroupDelete;
import app.api.GroupView;
import app.api.LeaveGroup;
import app.api.base.Callback;
import app.broadcast.lists.FollowersAdapter;
import app.broadcast.lists.GroupMembersAdapter;
import app.util.AppUtils;
import app.model.Contact;
import app.model.Link;
import app.util.AppUtils;
import app.util.EmptyListener;
import app.util.FontProvider;
import app.util.UserPrefs;

import androidx.core.app.ActivityCompat;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.activity.dramedex.PreBroadcastActivity;
import com.fenleto.liveplus.ui.CompatEditText;
import com.fenleto.liveplus.ui.CompatImageView;
import com.fenleto.liveplus.ui.CompatTextView;
import com.golive.android.R;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment for one group: the holder builds the page, and every network result updates the shared
 * lists and adapters held in the fields below.
 */
public class GroupDetailFragment extends Fragment {


    /**
     * Display name of the group, read by the holder constructor, so it must be non-null before
     * onCreateView; it also seeds the rename text box and is sent back on add-member calls.
     */
    public String groupName;
    /**
     * Server id of the group, passed to every group request this fragment makes and to the group
     * broadcast intent.
     */
    public String groupId;
    /**
     * Notified only through a cast to GroupsFragment, whose refresh(true) runs before this page is
     * popped, so the object set here must be a GroupsFragment.
     */
    public EmptyListener groupListener;
    /**
     * Adapter over members; it is created once in the holder and told to redraw after each group
     * detail load.
     */
    public GroupMembersAdapter membersAdapter;
    /**
     * Adapter over followers, recreated each time the add-member dialog opens, because followers
     * is replaced then too.
     */
    public FollowersAdapter followersAdapter;

    /**
     * Current page of the followers list.
     */
    public int pageNumber = 1;
    /**
     * Holds the previous total.
     */
    public int previousTotal = 0;

    /**
     * True while waiting for the next page of followers to arrive.
     */
    public boolean loading = true, loadingDone;

    /**
     * Scroll state used for paging.
     */
    public int visibleThreshold = 1, firstVisibleItem, visibleItemCount, totalItemCount;

    /**
     * Owner entry first, then group members, each as a Link whose id is the user id, url the user
     * name and title the profile picture; loadFollowers compares its ids to mark followers already
     * in the group.
     */
    public ArrayList<Link> members;
    /**
     * Followers shown in the add-member dialog; verified on each Contact is used as the row's
     * selected flag and name holds the user id.
     */
    public ArrayList<Contact> followers;
    /**
     * Checked for null before the current-user check in the holder, but not in showGroupMenu.
     */
    public String currentUserId;

    /**
     * Holder for the inflated page; onPause reaches the root through it, so it exists from
     * onCreateView on.
     */
    public GroupDetailHolder holder;



    /**
     * Inflates the page without attaching it and lets the holder constructor do all the view setup
     * and start the first detail load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        holder = new GroupDetailHolder(inflater.inflate(R.layout.group_detailpage, container, false));
        return holder.root;
    }



    /**
     * Hides the soft keyboard against the page root before pausing, so it is not left open over
     * the next screen.
     */
    @Override
    public void onPause() {
        AppUtils.hideKeyboard(holder.root);
        super.onPause();
    }

    /**
     * Finds the page views, shows owner-only controls, sets up the members list and attaches every
     * click handler; all this runs in the constructor, once per onCreateView.
     */
    public class GroupDetailHolder {
        public final View root;

        public CompatImageView backButton, moreButton;
        public CompatTextView groupNameText, addMemberButton;
        public RecyclerView membersList;
        public RelativeLayout progressLayout;
        public LinearLayout goLiveLayout;

        /**
         * Runs inside onCreateView, so getActivity and the outer fields are already usable here;
         * it also starts the network load for the members.
         */
        public GroupDetailHolder(View itemView) {
            root = itemView;
            backButton = (CompatImageView) root.findViewById(R.id.grp_popup_back);
            groupNameText = (CompatTextView) root.findViewById(R.id.grp_name);
            moreButton = (CompatImageView) root.findViewById(R.id.grp_more);
            addMemberButton = (CompatTextView) root.findViewById(R.id.add_memb);
            progressLayout = (RelativeLayout) root.findViewById(R.id.progress_lay);
            membersList = (RecyclerView) root.findViewById(R.id.grp_memb_Recycler);
            goLiveLayout = (LinearLayout) root.findViewById(R.id.layoutGoLive);

            // Add member and go live are shown only when the session user matches currentUserId,
            // ignoring case; a null currentUserId falls to the hidden branch.
            if (currentUserId != null && App.getSession().getUserId().equalsIgnoreCase(currentUserId)) {
                addMemberButton.setVisibility(View.VISIBLE);
                goLiveLayout.setVisibility(View.VISIBLE);
            } else {
                addMemberButton.setVisibility(View.GONE);
                goLiveLayout.setVisibility(View.GONE);
            }

            // Turns any encoded spaces in the name back into spaces before showing it, for example
            // "My%20Group" becomes "My Group".
            groupNameText.setText(groupName.replace("%20", " "));

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            membersList.setLayoutManager(layoutManager);
            // The list size does not depend on its content, which lets RecyclerView skip relayout
            // when the adapter changes.
            membersList.setHasFixedSize(true);
            membersList.scrollToPosition(0);
            // Nested scrolling is off so the list scrolls together with its enclosing layout
            // rather than on its own.
            membersList.setNestedScrollingEnabled(false);


            // A fresh list is bound to the adapter before the load, so the callback in
            // loadGroupDetails appends into the very list the adapter draws.
            members = new ArrayList<>();
            membersAdapter = new GroupMembersAdapter(getActivity(), members, getFragmentManager());
            membersList.setAdapter(membersAdapter);



            // Asynchronous: the members appear when the callback runs, and the progress layout
            // shows while the request is in flight.
            loadGroupDetails(groupId, progressLayout);

            // Going back first asks the groups list to refresh, then pops this fragment from the
            // activity back stack.
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((GroupsFragment) groupListener).refresh(true);
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });

            // The menu offers rename and delete to the owner and leave to everyone else, and
            // reuses this page's progress layout for those requests.
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showGroupMenu(progressLayout);
                }
            });

            // Opens the follower picker for this group; the selected ids are sent together with
            // the current name and group id.
            addMemberButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAddMemberDialog(groupName, groupId);
                }
            });

            CompatTextView txtGoLive = root.findViewById(R.id.goLiveToGroup);
            txtGoLive.setTypeface(App.getInstance().getTypeface());

            CompatTextView txtMembers = root.findViewById(R.id.txtMembers);
            txtMembers.setTypeface(App.getInstance().getTypeface());

            addMemberButton.setTypeface(App.getInstance().getTypeface());

            // Going live needs every listed permission; if any one is missing an explanation
            // dialog is shown instead of asking straight away.
            txtGoLive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String[] requiredPermissions = new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.RECORD_AUDIO
                    };


                    // Check for Permissions
                    if (!hasPermissions(requiredPermissions)) {
                        showPermissionDialog();
                    } else {
                        // Stores "group" as the live mode before the broadcast screen starts, so
                        // that screen knows this is a group broadcast.
                        UserPrefs.getInstance(getActivity()).setLive("group");
                        startActivity(PreBroadcastActivity.createGroupIntent(getActivity(), groupId,groupName));
                    }

                }
            });


        }
    }


    /**
     * Kept as a field so the allow button's listener can dismiss this dialog before it asks for
     * permissions.
     */
    public Dialog permissionDialog;

    /**
     * Builds a centred, content-sized dialog over a 70% dim that explains the permissions; its
     * allow button either asks the system for them or, if they are already all granted, starts the
     * group broadcast.
     */
    public void showPermissionDialog() {

        permissionDialog = new Dialog(getActivity(), R.style.NewDialog);
        permissionDialog.setContentView(R.layout.permission_dialog);
        Window window = permissionDialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        // The dim value only takes effect together with FLAG_DIM_BEHIND added on the next line.
        permissionDialog.getWindow().getAttributes().dimAmount = 0.7f;
        permissionDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        TextView locationIcon,cameraIcon,folderIcon,
                microPhoneIcon,permRequired,descPerm,allowPermission;


        locationIcon = permissionDialog.findViewById(R.id.locationIcon);
        cameraIcon = permissionDialog.findViewById(R.id.cameraIcon);
        folderIcon = permissionDialog.findViewById(R.id.folderIcon);
        microPhoneIcon = permissionDialog.findViewById(R.id.microPhoneIcon);
        permRequired = permissionDialog.findViewById(R.id.perm_required);
        descPerm = permissionDialog.findViewById(R.id.descPerm);
        allowPermission = permissionDialog.findViewById(R.id.txtAllowPermission);


        // The icon views use the FontAwesome face so their text renders as glyphs; the text views
        // below use Poppins.
        locationIcon.setTypeface(FontProvider.getInstance(getActivity()).getFontAwesome());
        cameraIcon.setTypeface(FontProvider.getInstance(getActivity()).getFontAwesome());
        folderIcon.setTypeface(FontProvider.getInstance(getActivity()).getFontAwesome());
        microPhoneIcon.setTypeface(FontProvider.getInstance(getActivity()).getFontAwesome());

        permRequired.setTypeface(FontProvider.getInstance(getActivity()).getPoppins());
        descPerm.setTypeface(FontProvider.getInstance(getActivity()).getPoppins());
        allowPermission.setTypeface(FontProvider.getInstance(getActivity()).getPoppins());


        allowPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionDialog.dismiss();
                // The same six permissions as the go-live check; the two lists must stay in step
                // or one path would pass while the other asks again.
                String[] requiredPermissions = new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.RECORD_AUDIO
                };


                // Check for Permissions
                if (!hasPermissions(requiredPermissions)) {
                    // Request code 1 identifies this request in the activity's permission result;
                    // the broadcast does not start from this branch.
                    ActivityCompat.requestPermissions(getActivity(), requiredPermissions, 1);

                } else {
                    startActivity(PreBroadcastActivity.createGroupIntent(getActivity(), groupId,groupName));
                }

            }
        });

        permissionDialog.show();

    }


    /**
     * Fetches the group, appends the owner and then each member to members, and redraws the
     * adapter. Nothing is cleared here, so a caller that reloads must empty members first, as
     * removeMembers does.
     */
    public final void loadGroupDetails(String groupId, RelativeLayout progressLayout) {

        new GroupView(groupId).execute(new Callback() {
            @Override
            public void onSuccess(String responseData) {
                // An empty or null body is ignored, and members stays as it was.
                if (responseData != null && !responseData.equals("")) {

                    try {
                        JSONObject responseObject;

                        responseObject = new JSONObject(responseData);
                        // Only a response whose status is true is used; any other body leaves the
                        // list as it was.
                        if (responseObject.has("status") && responseObject.getBoolean("status")) {


                            JSONObject resultObject = null;

                            if (responseObject.has("result"))
                                resultObject = responseObject.getJSONObject("result");


                            // Missing owner fields fall back to empty strings, so the owner row is
                            // still added with blanks.
                            String group_created_by = "";
                            if (resultObject.has("group_created_by"))
                                group_created_by = resultObject.getString("group_created_by");

                            String owner_username = "";
                            if (resultObject.has("owner_username"))
                                owner_username = resultObject.getString("owner_username");

                            String owner_profile_pic = "";
                            if (resultObject.has("owner_profile_pic"))
                                owner_profile_pic = resultObject.getString("owner_profile_pic");

                            if (resultObject.has("group_name"))
                                resultObject.getString("group_name");

                            if (resultObject.has("type"))
                                resultObject.getString("type");


                            // The owner row goes first so it heads the list, using the same Link
                            // field layout as the members from parseMembers.
                            Link link = new Link();
                            link.id = group_created_by;
                            link.url = owner_username;
                            link.title = owner_profile_pic;
                            members.add(link);

                            // parseMembers reads the same response object again, so the member
                            // rows follow the owner in server order.
                            ArrayList<Link> temp = parseMembers(responseObject);

                            for (int i = 0; i < temp.size(); i++)
                                members.add(temp.get(i));


                            // One full redraw after all rows are appended, rather than one per
                            // row.
                            membersAdapter.notifyDataSetChanged();


                        }


                    } catch (Exception e) {
                        // Any JSON error is printed and the list keeps whatever rows were added
                        // before the failure.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Exception error) {
                // A failed request only shows a retry toast; the list and the progress layout are
                // left to onLoadingChanged.
                AppUtils.showToastRes(R.string.str_toast_please_try_again);
            }

            // The progress overlay follows the request's loading state, so it shows at the start
            // and hides at the end.
            @Override
            public void onLoadingChanged(boolean isLoading) {
                if (isLoading) {
                    progressLayout.setVisibility(View.VISIBLE);
                } else {
                    progressLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Converts each entry of result.member_details into a Link, using empty strings for absent
     * fields; on any JSON error the rows parsed so far are returned.
     */
    public final ArrayList<Link> parseMembers(JSONObject responseObject) {
        ArrayList<Link> temp = new ArrayList<>();
        try {
            if (responseObject.has("status") && responseObject.getBoolean("status")) {


                JSONObject resultObject = null;

                if (responseObject.has("result"))
                    resultObject = responseObject.getJSONObject("result");

                JSONArray members = null;
                if (resultObject.has("member_details")) {
                    members = resultObject.getJSONArray("member_details");
                }

                // Entries keep server order, so the adapter's rows match the server list after the
                // owner.
                for (int i = 0; i < members.length(); i++) {


                    Link link = new Link();
                    JSONObject jsonObject = members.getJSONObject(i);
                    // Field mapping: user_id to id, profile_pic to title and user_name to url, the
                    // same layout as the owner row built in loadGroupDetails.
                    link.id = jsonObject.has("user_id") ? jsonObject.getString("user_id") : "";
                    link.title = jsonObject.has("profile_pic") ? jsonObject.getString("profile_pic") : "";
                    link.url = jsonObject.has("user_name") ? jsonObject.getString("user_name") : "";
                    temp.add(link);
                }

            }
        } catch (Exception e) {
            // The error is only printed, so the caller gets a partial or empty list rather than an
            // exception.
            e.printStackTrace();
        }

        return temp;
    }
    /**
     * Shows a full-screen transparent menu whose entries depend on ownership: the owner gets
     * rename and delete, anyone else gets leave.
     */
    public final void showGroupMenu(RelativeLayout progressLayout) {
        final Dialog menu = new Dialog(getActivity(), R.style.NewDialog);
        menu.requestWindowFeature(Window.FEATURE_NO_TITLE);
        menu.setContentView(R.layout.group_menu);
        menu.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        menu.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // The menu is shown before its views are looked up; findViewById on a dialog works once
        // its content view is set.
        menu.show();

        LinearLayout rename = (LinearLayout)menu.findViewById(R.id.rename_linear);
        LinearLayout exit = (LinearLayout) menu.findViewById(R.id.leave_linear);
        LinearLayout delete = (LinearLayout) menu.findViewById(R.id.delete_linear);

        // Ownership is decided here by comparing the session user id to currentUserId, ignoring
        // case, as in the holder.
        if(App.getSession().getUserId().equalsIgnoreCase(currentUserId)){
            rename.setVisibility(View.VISIBLE);
            exit.setVisibility(View.GONE);
            delete.setVisibility(View.VISIBLE);
        } else {
            rename.setVisibility(View.GONE);
            exit.setVisibility(View.VISIBLE);
            delete.setVisibility(View.GONE);
        }


        // Each entry closes the menu first so only one dialog is on screen when the next one
        // opens.
        rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu.dismiss();
                showRenameDialog(groupId, progressLayout);
            }
        });
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu.dismiss();
                showRemoveGroupConfirm(groupId , progressLayout);
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu.dismiss();
                showDeleteConfirm(groupId , progressLayout);
            }
        });

    }

    /**
     * Shows a rename box prefilled with the current name; an input that is blank after trimming
     * only shows a toast and keeps the dialog open.
     */
    public final void showRenameDialog(String groupId, RelativeLayout mProgressLayout) {

        final Dialog dialog = new Dialog(getActivity(), R.style.NewDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rename_dialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();

        final CompatEditText input = (CompatEditText) dialog.findViewById(R.id.rename_grp);
        final CompatTextView done = (CompatTextView) dialog.findViewById(R.id.rename_ok);

        input.setText(groupName);

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // For example "   " trims to empty and is refused, while " Team " passes and is
                // sent with its spaces kept, because only this check trims.
                if (input.getText().toString().trim().isEmpty()) {
                    AppUtils.showToastRes(R.string.str_rename_group);
                } else {
                    dialog.dismiss();
                    // Sends the new name for this group through removeGroupMember, which on
                    // success refreshes the groups list and leaves this page.
                    removeGroupMember(groupId, input.getText().toString(), mProgressLayout);
                }
            }
        });
    }

    /**
     * Sends CreateGroupRequest with the given name, an empty member id string and the existing
     * group id; on a true status it shows the server message, refreshes the groups list and pops
     * this page.
     */
    public final void removeGroupMember(String grpId, String newGroupName, RelativeLayout mProgressLayout) {
        new CreateGroupRequest(newGroupName, CreateGroupRequest.GroupType.users, "", grpId).execute(new Callback() {
            @Override
            public void onSuccess(String responseData) {
                if (responseData != null && !responseData.equals("")) {

                    try {
                        JSONObject responseObject = new JSONObject(responseData);
                        // getBoolean throws if status is missing; that lands in the catch below,
                        // and the page stays open.
                        if (responseObject.getBoolean("status")) {
                            AppUtils.showToast(responseObject.getString("message"));
                            ((GroupsFragment) groupListener).refresh(true);
                            getActivity().getSupportFragmentManager().popBackStack();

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
            public void onLoadingChanged(boolean isLoading) {
                if (isLoading) {
                    mProgressLayout.setVisibility(View.VISIBLE);
                } else {
                    mProgressLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Asks the user to confirm leaving the group; yes closes the dialog and calls exitGroup, no
     * only closes it.
     */
    public final void showRemoveGroupConfirm(String grpId, RelativeLayout mProgressLayout) {

        final Dialog dialog = new Dialog(getActivity(), R.style.NewDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.confirm_popup);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();

        final CompatTextView confTxt = (CompatTextView) dialog.findViewById(R.id.confirm_txt);
        final Button done = (Button) dialog.findViewById(R.id.btn_yes);
        final Button cancel = (Button) dialog.findViewById(R.id.btn_no);

        // Shares the confirm_popup layout with the delete dialog; only this text and the yes
        // action differ.
        confTxt.setText(getActivity().getResources().getString(R.string.str_Val_remove_this_group));

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                exitGroup(grpId, mProgressLayout);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

    }
    /**
     * Sends LeaveGroup for the id; on a true status it shows the server message, refreshes the
     * groups list and closes this page, otherwise nothing changes.
     */
    public final void exitGroup(String groupId, RelativeLayout mProgressLayout) {
        new LeaveGroup(groupId).execute(new Callback() {
            @Override
            public void onSuccess(String responseData) {
                if (responseData != null && !responseData.equals("")) {

                    try {
                        JSONObject responseObject = new JSONObject(responseData);
                        if (responseObject.getBoolean("status")) {
                            AppUtils.showToast(responseObject.getString("message"));
                            ((GroupsFragment) groupListener).refresh(true);
                            // The page is popped only after the list refresh is asked for, so the
                            // list shows the group change when this page closes.
                            getActivity().getSupportFragmentManager().popBackStack();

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
            public void onLoadingChanged(boolean isLoading) {
                if (isLoading) {
                    mProgressLayout.setVisibility(View.VISIBLE);
                } else {
                    mProgressLayout.setVisibility(View.GONE);
                }
            }
        });
    }
    /**
     * Asks the user to confirm deleting the group, using the same confirm layout as leaving, with
     * deleteGroup as the yes action.
     */
    public final void showDeleteConfirm(String groupId, RelativeLayout mProgressLayout) {
        final Dialog dialog = new Dialog(getActivity(), R.style.NewDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.confirm_popup);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();

        final CompatTextView confTxt = (CompatTextView) dialog.findViewById(R.id.confirm_txt);
        final Button done = (Button) dialog.findViewById(R.id.btn_yes);
        final Button cancel = (Button) dialog.findViewById(R.id.btn_no);

        confTxt.setText(getActivity().getResources().getString(R.string.str_val_delete_confirmation));

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                deleteGroup(groupId, mProgressLayout);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Sends GroupDelete for the id and, on a true status, shows the server message, refreshes the
     * groups list and closes this page; a false status or bad JSON leaves the page open.
     */
    public final void deleteGroup(String groupId, RelativeLayout mProgressLayout) {
        new GroupDelete(groupId).execute(new Callback() {
            @Override
            public void onSuccess(String responseData) {
                if (responseData != null && !responseData.equals("")) {

                    try {
                        JSONObject responseObject = new JSONObject(responseData);
                        if (responseObject.getBoolean("status")) {
                            AppUtils.showToast(responseObject.getString("message"));
                            ((GroupsFragment) groupListener).refresh(true);
                            getActivity().getSupportFragmentManager().popBackStack();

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
            public void onLoadingChanged(boolean isLoading) {
                if (isLoading) {
                    mProgressLayout.setVisibility(View.VISIBLE);
                } else {
                    mProgressLayout.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Opens a full-screen picker of the user's followers for this group. It resets the paging
     * state, loads page 1, loads more pages as the list nears its end, and on done sends the
     * ticked user ids.
     */
    public final void showAddMemberDialog(String groupName, String groupId) {

        // A new list per dialog, so followers from an earlier opening do not carry over; the
        // adapter below is bound to this list.
        followers = new ArrayList<>();

        // Uses the platform translucent no-title theme rather than the app dialog style, so the
        // picker covers the page.
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.addmember_dialog);
        dialog.show();

        CompatImageView back = (CompatImageView) dialog.findViewById(R.id.addmemb_popup_back);
        RecyclerView followersList = (RecyclerView) dialog.findViewById(R.id.followers_Recycler);
        CompatTextView followersTxt = (CompatTextView) dialog.findViewById(R.id.memb_txtNoData);

        final ProgressWheel progressBottom = (ProgressWheel) dialog.findViewById(R.id.progress_wheel_bottom);
        final RelativeLayout progressLayout = (RelativeLayout) dialog.findViewById(R.id.progress_lay);
        // The done view is cast to CompatTextView but held as a plain TextView; only its click
        // listener is used.
        final TextView done = (CompatTextView) dialog.findViewById(R.id.done_txt);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        followersList.setLayoutManager(layoutManager);
        followersList.setHasFixedSize(true);
        followersList.scrollToPosition(0);
        followersList.setNestedScrollingEnabled(false);

        followersAdapter = new FollowersAdapter(getActivity(), followers);
        followersList.setAdapter(followersAdapter);


        // The page counter and the paging state restart for each dialog.
        pageNumber = 1;
        // previousTotal and loading start as if page 1 were pending, so scrolling cannot request
        // page 2 until page 1 has grown the list.
        previousTotal = 0;
        loading = true;
        loadFollowers(progressLayout, progressBottom, pageNumber, followersTxt);


        // Load the next page when the list is scrolled near its end
        RecyclerView.OnScrollListener pageScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Paging example: after page 1 gives 20 rows with 8 visible, total 20 exceeds
                // previousTotal 0, so loading turns false and previousTotal becomes 20; when the
                // first visible row reaches 11, 20 minus 8 gives 12, which is at most 11 plus 1,
                // so page 2 is asked for.
                visibleItemCount = followersList.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                if (loading) {
                    // A larger item count means the last asked-for page has arrived; until then
                    // loading stays true and no further page is asked for.
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }
                if (!loading && (totalItemCount - visibleItemCount)
                        <= (firstVisibleItem + visibleThreshold)) {
                    // The page number goes up before the call, so each request asks for the next
                    // page; loading is set again after the call, and the next rise in item count
                    // clears it.
                    pageNumber++;
                    loadingDone = false;
                    progressBottom.setVisibility(View.VISIBLE);
                    loadFollowers(progressLayout, progressBottom, pageNumber, followersTxt);
                    loading = true;
                }

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {}
        };
        // The listener is attached only after the first load starts; it fires on scrolls and
        // layout changes, so every check reads fresh counts.
        followersList.addOnScrollListener(pageScrollListener);


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Collects the user id of every ticked follower into a comma-joined string; with nothing
        // ticked it only shows a toast and keeps the dialog open.
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < followers.size(); i++) {

                    if (followers.get(i).verified) {
                        sb.append(followers.get(i).name);
                        sb.append(",");
                    }
                }

                if (sb.length() == 0)
                    AppUtils.showToastRes(R.string.str_toast_select_members);
                else {
                    // Drops the trailing comma, so ticked ids 12 and 40 give "12,40" rather than
                    // "12,40,".
                    sb.deleteCharAt(sb.length() - 1);
                    // Sends the current name, the group id and the id list; removeMembers closes
                    // this dialog only on success.
                    removeMembers(groupName,
                            groupId,
                            sb.toString(), progressLayout, dialog);
                }
            }
        });

    }

    /**
     * Appends one page of followers, then marks each follower of that page whose user id matches a
     * member id (case-insensitive) as selected.
     */
    public final void loadFollowers(RelativeLayout mProgressLayout,
                               ProgressWheel mBottomLayout,
                               final int page,
                               CompatTextView noDataText) {

        // Only the page number argument is filled, as its decimal string, for example page 3
        // becomes "3"; the other three arguments are empty strings.
        new FollowersList("", "", "" + page, "").execute(new Callback() {
            @Override
            public void onSuccess(String responseData) {
                // An empty body leaves the list unchanged and also leaves the bottom spinner
                // shown, because it is hidden only on the success path below.
                if (responseData != null && !responseData.equals("")) {


                    try {
                        JSONObject responseObject = new JSONObject(responseData);
                        ArrayList<Contact> temp = parseFollowers(responseObject);

                        // New rows go to the end of followers, so earlier pages keep their
                        // positions and selection flags.
                        for (int i = 0; i < temp.size(); i++)
                            followers.add(temp.get(i));


                        // Marks only the new page's rows, so a tick the user took off an earlier
                        // row stays off. Marks are only ever set to true here.
                        for (int i = 0; i < temp.size(); i++) {
                            boolean isAvailable = false;
                            // Compares every member id with the follower's user id, so the cost is
                            // the page size times the member count; a match anywhere ticks the
                            // row.
                            for (int j = 0; j < members.size(); j++) {
                                if (members.get(j).id.equalsIgnoreCase(temp.get(i).name)) {
                                    isAvailable = true;
                                }
                            }
                            if (isAvailable) {
                                temp.get(i).verified = true;
                            }
                        }

                        // The no-data text is shown only when the whole list, not just this page,
                        // is empty.
                        if (followers.size() > 0)
                            noDataText.setVisibility(View.GONE);
                        else
                            noDataText.setVisibility(View.VISIBLE);


                        // Hides the bottom spinner shown when a later page was asked for; for page
                        // 1 it is already hidden.
                        mBottomLayout.setVisibility(View.GONE);

                        followersAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            }

            // An error only shows a toast; the bottom spinner stays shown and loading stays true,
            // so no further page is asked for until the list grows.
            @Override
            public void onError(Exception error) {
                AppUtils.showToastRes(R.string.str_toast_please_try_again);
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                if (isLoading) {
                    mProgressLayout.setVisibility(View.VISIBLE);
                } else {
                    mProgressLayout.setVisibility(View.GONE);
                }
            }
        });
    }
    /**
     * Converts each entry of the result array into a Contact with its selection flag cleared; a
     * missing key gives null for that field, and a JSON error returns the rows parsed so far.
     */
    public final ArrayList<Contact> parseFollowers(JSONObject responseObject) {
        ArrayList<Contact> temp = new ArrayList<>();
        try {
            // status is read as text and compared with "true" ignoring case, so both a JSON true
            // and the string "true" pass.
            if (responseObject.has("status") && responseObject.getString("status").equalsIgnoreCase("true")) {


                JSONArray members = responseObject.getJSONArray("result");

                for (int i = 0; i < members.length(); i++) {


                    Contact contact = new Contact();
                    JSONObject resultObject = members.getJSONObject(i);
                    // Fields are stored by position rather than by meaning: user_id goes to name,
                    // name to email, profile_pic to phone, is_private to photo and
                    // user_follow_status to address. The adapter and the matching code depend on
                    // this layout.
                    contact.name = resultObject.has("user_id") ? resultObject.getString("user_id") : null;
                    contact.email = resultObject.has("name") ? resultObject.getString("name") : null;
                    contact.phone = resultObject.has("profile_pic") ? resultObject.getString("profile_pic") : null;
                    if (resultObject.has("follower_status"))
                        resultObject.getString("follower_status");
                    contact.photo = resultObject.has("is_private") ? resultObject.getString("is_private") : null;
                    contact.address = resultObject.has("user_follow_status") ? resultObject.getString("user_follow_status") : null;


                    // Every parsed row starts unticked; loadFollowers then ticks those already in
                    // the group.
                    contact.verified = false;
                    temp.add(contact);


                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp;
    }

    /**
     * Sends CreateGroupRequest with the group name, the comma-joined member ids and the group id.
     * On a true status it shows the server message, closes the picker, clears members and reloads
     * the group so the list is rebuilt from the server.
     */
    public final void removeMembers(String groupname,
                               String grpid,
                               String memberIds,
                               RelativeLayout mProgressLayout,
                               Dialog dialog) {

        new CreateGroupRequest(groupname,
                CreateGroupRequest.GroupType.users,
                memberIds, grpid).execute(new Callback() {
            @Override
            public void onSuccess(String responseData) {
                if (responseData != null && !responseData.equals("")) {

                    try {
                        JSONObject responseObject = new JSONObject(responseData);
                        if (responseObject.getBoolean("status")) {
                            AppUtils.showToast(responseObject.getString("message"));
                            dialog.dismiss();
                            // members must be emptied before the reload, because loadGroupDetails
                            // only appends and would otherwise list everyone twice.
                            members.clear();

                            loadGroupDetails(grpid, mProgressLayout);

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
            public void onLoadingChanged(boolean isLoading) {
                if (isLoading) {
                    mProgressLayout.setVisibility(View.VISIBLE);
                } else {
                    mProgressLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Returns false at the first permission that is not granted and true when all are granted; a
     * null or empty array also returns true.
     */
    public boolean hasPermissions(String[] permissions) {
        if (permissions != null) {
            for (String permission : permissions) {
                if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }


}
