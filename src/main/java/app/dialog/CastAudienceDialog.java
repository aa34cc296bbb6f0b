/*
 * Shows a dialog for choosing who a broadcast goes to (everyone, the user's followers, or chosen
 * groups) and reports the choice through AudienceSelectionListener. Three check boxes act as a
 * single choice. On OK, the public option reports at once, while followers and groups first fetch
 * their list from the server into the followers or groups field. After that fetch the code either
 * reports directly or opens a second dialog through showAudienceList to pick entries. The
 * comma-separated id and name strings built there, together with selectedAudience, are kept in
 * fields and passed to the listener.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.FollowersList;
import app.api.MyGroupList;
import app.api.base.Callback;
import app.broadcast.lists.BroadcastBlockedAdapter;
import app.broadcast.lists.BroadcastGroupsAdapter;
import app.listener.Visibility;
import app.model.Account;
import app.model.Contact;
import app.util.AppUtils;

import com.golive.android.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CastAudienceDialog extends Dialog {
    public AppCompatCheckBox publicCheck;
    public AppCompatCheckBox followersCheck;
    public AppCompatCheckBox groupCheck;
    public View progressView;

    /**
     * Set this before showing to preselect a box; onCreate falls back to public when it is null.
     */
    public Visibility selectedAudience;

    /**
     * Filled by loadFollowers and loadGroups, each cleared only once a successful response is
     * being parsed.
     */
    public ArrayList<Contact> followers = new ArrayList<>();
    public ArrayList<Account> groups = new ArrayList<>();
    /**
     * Comma-separated ids and display names; a picker selection sets one id string and clears the
     * other, so only the chosen kind carries ids.
     */
    public String followerIds = "";
    public String groupIds = "";
    public String extraTags = "";
    public String groupName = "";
    public String followerName = "";

    public AudienceSelectionListener listener;

    public CastAudienceDialog(Context context) {
        super(context);
    }

    /**
     * Fetches the follower list and, only when the response has status true, rebuilds followers
     * and passes it to callback. Any other status, a parse failure or a network error leaves
     * callback uncalled and the dialog open. This must run after onCreate, since the progress view
     * it toggles is bound there.
     */
    public final void loadFollowers(final AudienceLoadCallback callback) {
        final FollowersList apiCall = new FollowersList("", "", null, "all");

        apiCall.execute(new Callback() {
            @Override
            public void onLoadingChanged(boolean isLoading) {
                // The progress view follows the request's loading state.
                progressView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);

                    if (json.has("status")) {
                        String status = json.getString("status");

                        // Compared ignoring case, so true in any casing counts as success.
                        if (status.equalsIgnoreCase("true")) {
                            JSONArray arrMessages = json.getJSONArray("result");

                            followers.clear();

                            for (int i = 0; i < arrMessages.length(); i++) {
                                Contact contact = new Contact();

                                JSONObject obj = arrMessages.getJSONObject(i);
                                // Contact fields are reused for follower data: name holds user_id,
                                // email the display name, phone the profile picture, photo
                                // is_private and address the follow status. showAudienceList later
                                // reads name as the id and email as the label. Missing keys become
                                // null.
                                contact.name = obj.has("user_id") ? obj.getString("user_id") : null;
                                contact.email = obj.has("name") ? obj.getString("name") : null;
                                contact.phone = obj.has("profile_pic") ? obj.getString("profile_pic") : null;
                                String follower_status2 = obj.has("follower_status") ? obj.getString("follower_status") : null;
                                contact.photo = obj.has("is_private") ? obj.getString("is_private") : null;
                                contact.address = obj.has("user_follow_status") ? obj.getString("user_follow_status") : null;
                                // verified is read as the selected flag in the picker and starts
                                // false, so no follower is preselected.
                                contact.verified = false;

                                followers.add(contact);
                            }

                            // callback receives the same followers list object, so callers may
                            // read either the argument or the field.
                            if (null != callback) {
                                callback.onLoaded(FollowersList.class.getSimpleName(), followers);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onError(Exception error) {
                // A failed request only shows a retry toast; the callback is not called.
                AppUtils.showToastRes(R.string.str_toast_please_try_again);
            }
        });
    }

    /**
     * Same flow as loadFollowers for the user's groups, except that a null or empty response is
     * skipped before parsing.
     */
    public final void loadGroups(final AudienceLoadCallback callback) {

        final MyGroupList apiCall = new MyGroupList(null);

        apiCall.execute(new Callback() {
            @Override
            public void onLoadingChanged(boolean isLoading) {
                progressView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    if (result != null && !result.equals("")){
                        JSONObject json = new JSONObject(result);

                        if (json.has("status")) {
                            String status = json.getString("status");

                            if (status.equalsIgnoreCase("true")) {
                                JSONArray arrMessages = json.getJSONArray("result");
                                groups.clear();
                                for (int i = 0; i < arrMessages.length(); i++) {
                                    Account account = new Account();

                                    JSONObject obj = arrMessages.getJSONObject(i);
                                    // Only the group id and name are kept; active is the picker's
                                    // selected flag and starts off.
                                    account.id = obj.has("group_id") ? obj.getString("group_id") : null;
                                    account.name = obj.has("group_name") ? obj.getString("group_name") : null;
                                    String group_type = obj.has("type") ? obj.getString("type") : null;
                                    String created_at = obj.has("created_at") ? obj.getString("created_at") : null;
                                    account.setActive(false);

                                    groups.add(account);
                                }

                                if (null != callback) {
                                    callback.onLoaded(MyGroupList.class.getSimpleName(), groups);
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onError(Exception error) {
                AppUtils.showToastRes(R.string.str_toast_please_try_again);
            }
        });
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_cast_audience_dialog);

        // Defaults to public so one box is checked when the dialog opens.
        if (null == selectedAudience) {
            selectedAudience = Visibility.toPublic;
        }

        View closeIcon = findViewById(R.id.icClose);
        View okIcon = findViewById(R.id.icOk);

        publicCheck = findViewById(R.id.chkPublic);
        followersCheck = findViewById(R.id.chkFollowers);
        groupCheck = findViewById(R.id.chkGroup);

        progressView = findViewById(R.id.progress);
        progressView.setVisibility(View.GONE);

        switch (selectedAudience) {
            case toPublic:
                publicCheck.setChecked(true);
                break;

            case toFollowers:
                followersCheck.setChecked(true);
                break;

            case toGroup:
                groupCheck.setChecked(true);
                break;
        }

        closeIcon.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                }
        );

        okIcon.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // OK acts on whichever box is checked; with none checked it does nothing.
                        if (publicCheck.isChecked()) {
                            selectedAudience = Visibility.toPublic;

                            // Public needs no server call, so the current id and name fields are
                            // reported as they are and the dialog closes.
                            if (null != listener) {
                                listener.onAudienceSelected(
                                        selectedAudience,
                                        followerIds, groupIds,
                                        followerName, groupName, extraTags);
                            }

                            dismiss();
                        } else if (followersCheck.isChecked()) {
                            // Followers are fetched first. An empty list shows a toast and
                            // switches the boxes back to public. Otherwise the audience is
                            // reported with a fixed followers label and whatever followerIds
                            // already holds, without opening the picker.
                            loadFollowers(new AudienceLoadCallback() {
                                @Override
                                public void onLoaded(String action, ArrayList list) {
                                    if (followers.isEmpty()) {
                                        AppUtils.showToastRes(R.string.str_no_follower);
                                        setAudienceChecks(CastAudienceDialog.this, Visibility.toPublic);
                                    } else {
                                        selectedAudience = Visibility.toFollowers;
                                        followerName = AppUtils.getStringSafe(R.string.str_only_to_followers);

                                        if (null != listener) {
                                            listener.onAudienceSelected(
                                                    selectedAudience,
                                                    followerIds, groupIds,
                                                    followerName, groupName, extraTags);
                                        }

                                        dismiss();
                                    }
                                }
                            });
                        } else if (groupCheck.isChecked()) {
                            // Groups go through the picker in showAudienceList, which reports and
                            // closes both dialogs once at least one group is chosen; an empty
                            // result falls back to public.
                            loadGroups(new AudienceLoadCallback() {
                                @Override
                                public void onLoaded(String action, ArrayList list) {
                                    if (groups.isEmpty()) {
                                        AppUtils.showToastRes(R.string.str_no_group);
                                        setAudienceChecks(CastAudienceDialog.this, Visibility.toPublic);
                                    } else {
                                        showAudienceList(groups, Visibility.toGroup);
                                    }
                                }
                            });
                        }
                    }
                }
        );

        // Checking one box unchecks the other two. The resulting uncheck events come back here
        // with checked false and fall through, so there is no loop. Unchecking a box by hand
        // leaves all three unchecked.
        CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean checked) {
                if (checked && view == publicCheck) {
                    followersCheck.setChecked(false);
                    groupCheck.setChecked(false);
                    return;
                }

                if (checked && view == followersCheck) {
                    publicCheck.setChecked(false);
                    groupCheck.setChecked(false);
                    return;
                }

                if (checked && view == groupCheck) {
                    publicCheck.setChecked(false);
                    followersCheck.setChecked(false);
                    return;
                }
            }
        };

        publicCheck.setOnCheckedChangeListener(checkListener);
        followersCheck.setOnCheckedChangeListener(checkListener);
        groupCheck.setOnCheckedChangeListener(checkListener);
    }

    /**
     * Checks exactly the box matching audience and clears the rest; each change runs the
     * mutual-exclusion listener set in onCreate.
     */
    public static void setAudienceChecks(CastAudienceDialog dialog, Visibility audience) {
        dialog.publicCheck.setChecked(audience == Visibility.toPublic);
        dialog.followersCheck.setChecked(audience == Visibility.toFollowers);
        dialog.groupCheck.setChecked(audience == Visibility.toGroup);
    }

    /**
     * action is the simple class name of the API call that produced the list.
     */
    public interface AudienceLoadCallback {
        public void onLoaded(String action, ArrayList list);
    }

    /**
     * Receives the chosen audience plus the comma-separated ids and names; after a picker
     * selection, the id string for the kind not chosen is empty.
     */
    public interface AudienceSelectionListener {
        public void onAudienceSelected(Visibility selected,
                                       String followerIds, String groupIds,
                                       String followerName, String groupName, String extraTags
        );
    }

    /**
     * Opens a second dialog listing the entries in a RecyclerView. list must be non-empty, because
     * its first element decides the adapter: Contact items get BroadcastBlockedAdapter and Account
     * items get BroadcastGroupsAdapter.
     */
    public final void showAudienceList(ArrayList list, final Visibility audience) {
        final Dialog dialog2 = new Dialog(getContext());
        dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog2.setContentView(R.layout.layout_cast_audience_users_dialog);

        TextView title = dialog2.findViewById(R.id.txtTitle);
        // Only toFollowers gets the followers heading; any other audience gets the groups heading.
        title.setText(audience == Visibility.toFollowers ? R.string.str_people_followers : R.string.str_go_live_groups);

        dialog2.findViewById(R.id.icClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog2.dismiss();
            }
        });

        final RecyclerView recycler = dialog2.findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recycler.setHasFixedSize(true);
        recycler.setNestedScrollingEnabled(false);

        if (list.get(0) instanceof Contact) {
            BroadcastBlockedAdapter adapter = new BroadcastBlockedAdapter(list);
            recycler.setAdapter(adapter);
        } else if (list.get(0) instanceof Account) {
            BroadcastGroupsAdapter adapter = new BroadcastGroupsAdapter(list);
            recycler.setAdapter(adapter);
        }

        dialog2.findViewById(R.id.icOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Joins the ids (name) of followers whose verified flag is set with commas; for
                // example, selected ids 12 and 40 give 12,40 once the trailing comma is removed.
                if (recycler.getAdapter() != null && recycler.getAdapter() instanceof BroadcastBlockedAdapter) {
                    BroadcastBlockedAdapter blockedAdapter = (BroadcastBlockedAdapter) recycler.getAdapter();
                    StringBuilder stringBuilder = new StringBuilder();

                    for (int i = 0; i < blockedAdapter.items.size(); i++) {
                        if (blockedAdapter.items.get(i).verified) {
                            stringBuilder.append(blockedAdapter.items.get(i).name).append(",");
                        }
                    }
                    if (stringBuilder.length() > 0)
                        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                    String iUserIds = stringBuilder.toString();
                    // With nothing selected, the picker stays open and shows a prompt.
                    if (TextUtils.isEmpty(iUserIds)) {
                        AppUtils.showToastRes(R.string.str_select_follower);
                    } else {
                        groupIds = "";
                        followerIds = iUserIds;

                        // FollowerNames.
                        StringBuilder builder2 = new StringBuilder();

                        for (int i = 0; i < blockedAdapter.items.size(); i++) {
                            if (blockedAdapter.items.get(i).verified) {
                                builder2.append(blockedAdapter.items.get(i).email).append(",");
                            }
                        }
                        // Reaching this branch means at least one follower was selected, so
                        // builder2 ends in a comma and removing it cannot fail.
                        builder2.deleteCharAt(builder2.length() - 1);

                        followerName = builder2.toString();


                        // Both dialogs close and the listener fires only for toFollowers with a
                        // listener set; otherwise the fields are updated but the picker stays
                        // open.
                        if (audience == Visibility.toFollowers) {
                            if (null != listener) {
                                dialog2.dismiss();
                                CastAudienceDialog.this.dismiss();
                                listener.onAudienceSelected(
                                        audience,
                                        followerIds, groupIds,
                                        followerName, groupName, extraTags);
                            }
                        }
                    }

                } else if (recycler.getAdapter() != null && recycler.getAdapter() instanceof BroadcastGroupsAdapter) {
                    BroadcastGroupsAdapter groupsAdapter = (BroadcastGroupsAdapter) recycler.getAdapter();
                    StringBuilder stringBuilder = new StringBuilder();

                    // Same joining for groups, with getActive as the selected flag and id as the
                    // value.
                    for (int i = 0; i < groupsAdapter.items.size(); i++) {
                        if (groupsAdapter.items.get(i).getActive()) {
                            stringBuilder.append(groupsAdapter.items.get(i).id).append(",");
                        }
                    }
                    if (stringBuilder.length() > 0)
                        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                    String iGroupIds = stringBuilder.toString();
                    if (TextUtils.isEmpty(iGroupIds)) {
                        AppUtils.showToastRes(R.string.str_select_group);
                    } else {
                        followerIds = "";
                        groupIds = iGroupIds;

                        // GroupNames
                        StringBuilder builder2 = new StringBuilder();
                        for (int i = 0; i < groupsAdapter.items.size(); i++) {
                            if (groupsAdapter.items.get(i).getActive()) {
                                builder2.append(groupsAdapter.items.get(i).name).append(",");
                            }
                        }
                        // A non-empty iGroupIds guarantees a trailing comma to remove here as
                        // well.
                        builder2.deleteCharAt(builder2.length() - 1);
                        groupName = builder2.toString();

                        // Unlike the follower branch, selectedAudience is updated and both dialogs
                        // close before the listener check, so they close even when no listener is
                        // set.
                        selectedAudience = Visibility.toGroup;
                        dialog2.dismiss();
                        CastAudienceDialog.this.dismiss();

                        if (null != listener) {
                            listener.onAudienceSelected(
                                    audience,
                                    followerIds, groupIds,
                                    followerName, groupName, extraTags);
                        }
                    }
                }
            }
        });

        dialog2.show();
    }
}
