/*
 * A bottom-sheet dialog that shows another user's profile, with follow and guest-live actions.
 * newInstance puts the TextHolder and role into fields and arguments. onCreate restores them from
 * the arguments after recreation and starts the profile fetch, whose callback fills profile and
 * binds it. setupDialog inflates the layout, builds the ProfileSheetHolder, shows placeholder data
 * from the TextHolder and wires the listeners, which reach back to the fragment through getOwner.
 * Those listener and callback classes also change the shared holder, profile and followRequest
 * fields. The sheet dismisses itself when it is dragged hidden.
 */
package app.live.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.api.FollowBlock;
import app.api.ProfileInfoRequest;
import app.dramedex.signaling.Role;
import app.listener.UserActionCallback;
import app.listener.UserActionListener;
import app.model.Profile;
import app.model.TextHolder;
import app.util.AppUtils;

import app.util.AppUtils;
import com.fenleto.liveplus.App;
import com.golive.android.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class ProfileSheetFragment extends BottomSheetDialogFragment {

    /**
     * Set to this in onCreate; ConfirmCloseClickListener passes it to confirmListener along with
     * profile.
     */
    public ProfileSheetFragment sheet;
    /**
     * Input data: text holds the user id and hint holds the user name.
     */
    public TextHolder profileData;
    /**
     * Stays null until ProfileFetchCallback succeeds; bind(null) shows the empty state.
     */
    public Profile profile = null;

    public Role viewerRole = Role.viewer;

    /**
     * Starts empty and is filled from profileData in newInstance or onCreate; FollowClickListener
     * sends it as the member id.
     */
    public String userId = "";

    /**
     * Called with this sheet and profile when the user confirms the close dialog; if it is null,
     * yes does nothing.
     */
    public UserActionListener confirmListener = null;
    public UserActionCallback listener = null;

    /**
     * Null until setupDialog runs; the follow and profile callbacks write to the views through it.
     */
    public ProfileSheetHolder holder = null;

    /**
     * One request object is shared by every follow click on this sheet.
     */
    public FollowBlock followRequest = new FollowBlock();

    /**
     * From data, userId comes from getNonNullText, the avatar key from getAvatarUrl and the user
     * name from hint (the last two are used in setupDialog).
     */
    public static ProfileSheetFragment newInstance(TextHolder data, Role role) {

        ProfileSheetFragment fragment = new ProfileSheetFragment();
        fragment.profileData = data;
        fragment.userId = data.getNonNullText();
        fragment.viewerRole = role;
        Bundle args = new Bundle();
        args.putString("userId", data.getNonNullText());
        args.putString("userName", data.hint);
        // The role is stored as a Serializable and cast back to Role in onCreate.
        args.putSerializable("role", role);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before a confirm click, because the confirm handler passes this field rather
        // than the fragment itself.
        sheet = this;

        Bundle args = getArguments();
        // Fields set by newInstance win; the arguments are read only when profileData was lost, as
        // happens after recreation.
        if (profileData == null && args != null) {
            // Recreated by the system: the inputs come back from the arguments.
            profileData = new TextHolder();
            profileData.text = args.getString("userId");
            profileData.hint = args.getString("userName");
            userId = profileData.getNonNullText();
            viewerRole = (Role) args.getSerializable("role");
        }

        // The fetch starts only while no profile is stored. An empty userId still passes the null
        // check and is requested as it is.
        if (profile == null && userId != null) {
            final String userId = this.userId;

            ProfileInfoRequest profileInfoRequest = new ProfileInfoRequest(AppUtils.concat("", userId));

            // The callback keeps the id captured here and stamps it onto the parsed profile.
            profileInfoRequest.execute(new ProfileFetchCallback(this, userId));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    public ProfileSheetFragment setListener(UserActionCallback listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final BottomSheetBehavior sheetBehavior = BottomSheetBehavior.from(view);

        // Opening fully expanded shows the whole profile without a drag.
        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * setupDialog is a restricted library API; the lint suppression allows it to be overridden
     * here.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.fragment_bottom_sheet_profile, null);
        dialog.setContentView(contentView);

        // Each setup creates a new holder, so the listeners and later callbacks reach the views of
        // this dialog's layout.
        this.holder = new ProfileSheetHolder(contentView);

        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));
        // The content's parent is the bottom-sheet container; its behavior gets sheetCallback so
        // that hiding the sheet by drag dismisses the fragment.
        CoordinatorLayout.Behavior params = ((CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams()).getBehavior();
        if (params != null && (params instanceof BottomSheetBehavior)) {
            ((BottomSheetBehavior) params).setBottomSheetCallback(sheetCallback);
        }

        // Until the fetch returns, only the TextHolder's avatar key and name are shown, and the
        // ID, counts and actions rows are hidden.
        holder.loadAvatar(profileData.getAvatarUrl());
        holder.setUserName(profileData.hint);
        holder.setUserId(null);
        holder.setCounts(null, null, null);
        holder.setActionsVisible(false);

        // The guest-live button appears only for the admin role.
        holder.guestLiveButton.setVisibility(viewerRole == Role.admin? View.VISIBLE : View.GONE);

        // Tapping the avatar opens the close confirmation rather than a profile view.
        holder.avatarView.setOnClickListener(new ConfirmCloseClickListener(holder));

        holder.guestLiveButton.setOnClickListener(new ActionClickListener(holder));

        holder.followButton.setOnClickListener(new FollowClickListener(holder));

        // Binds a profile that arrived before the dialog was set up; while profile is still null
        // this keeps the empty state.
        holder.bind(profile);
    }

    public BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
        }

        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            // Only STATE_HIDDEN dismisses; other states, and slides, are ignored.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                ProfileSheetFragment.this.dismiss();
            }
        }
    };

    /**
     * An inner class, so getOwner can return the enclosing fragment; the listeners hold only the
     * holder and reach the fragment through it. Each setter catches and logs its own exceptions.
     */
    public class ProfileSheetHolder {

        public final ImageView avatarView;
        public final TextView nameView;
        public final TextView ageView;
        public final TextView userNameView;
        public final TextView userIdView;

        public final TextView followButton;
        public final TextView guestLiveButton;

        public final TextView broadcastCountView;
        public final TextView followerCountView;
        public final TextView likesCountView;

        public final View nameLayout;
        public final View countsLayout;
        public final View actionsLayout;

        public ProfileSheetHolder(View v) {
            followButton = v.findViewById(R.id.btnFollow);
            guestLiveButton = v.findViewById(R.id.btnGuestLive);

            userNameView = v.findViewById(R.id.txtUserName);
            userIdView = v.findViewById(R.id.txtUserId);
            avatarView = v.findViewById(R.id.imgProfile);

            v.findViewById(R.id.layoutId);

            this.nameLayout = v.findViewById(R.id.layoutName);
            this.countsLayout = v.findViewById(R.id.layoutCounts);
            this.actionsLayout = v.findViewById(R.id.layoutActions);

            followerCountView = v.findViewById(R.id.txtFollowerCount);
            likesCountView = v.findViewById(R.id.txtLikesCount);
            nameView = v.findViewById(R.id.txtName);
            ageView = v.findViewById(R.id.txtAge);
            broadcastCountView = v.findViewById(R.id.txtBroadcastCount);
        }

        ProfileSheetFragment getOwner() {
            return ProfileSheetFragment.this;
        }

        /**
         * nameLayout stays visible while either name or age shows. Example: name GONE and age null
         * hides it; age "25" shows the age label, a colon and 25.
         */
        public void setAge(String age) {
            try {
                final boolean visible = age != null && !age.isEmpty();
                this.nameLayout.setVisibility(
                        nameView.getVisibility() == View.GONE && !visible ? View.GONE : View.VISIBLE);
                ageView.setVisibility(visible ? View.VISIBLE : View.GONE);
                ageView.setText(visible ? AppUtils.getStringSafe(R.string.str_age) + ":" + age : "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void setUserName(String userName) {
            try {
                // Unlike setName, an empty string keeps the view visible; only null hides it.
                userNameView.setVisibility(userName != null ? View.VISIBLE : View.GONE);
                userNameView.setText(userName != null ? userName : "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void setName(String name) {
            try {
                final boolean visible = name != null && !name.isEmpty();
                this.nameLayout.setVisibility(
                        ageView.getVisibility() == View.GONE && !visible ? View.GONE : View.VISIBLE);
                nameView.setVisibility(visible ? View.VISIBLE : View.GONE);
                nameView.setText(visible ? name : "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The value goes to the app's image loader, a Picasso RequestCreator, with the avatar
         * drawable as both placeholder and error image, scaled to fit avatarView.
         */
        public void loadAvatar(String userId) {
            try {
                com.squareup.picasso.RequestCreator request = App.getImageLoader()
                        .load(userId);
                request.error(R.drawable.ic_avatar);
                request.placeholder(R.drawable.ic_avatar);
                request.fit();
                request.noFade();
                request.into(avatarView, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void setUserId(String userId) {
            try {
                // Visibility needs a non-empty id, but the text is always set, so null yields "ID:
                // null" inside a hidden view.
                userIdView.setVisibility(userId != null && !userId.isEmpty() ? View.VISIBLE : View.GONE);
                userIdView.setText("ID: " + userId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void setCounts(String broadcastCount, String followerCount, String likesCount) {
            try {
                // The row shows if any count is non-null, and each missing count reads "0";
                // setCounts(null, null, null) hides the row.
                countsLayout.setVisibility(
                        broadcastCount != null || followerCount != null || likesCount != null
                                ? View.VISIBLE : View.GONE);
                this.broadcastCountView.setText(broadcastCount != null ? broadcastCount : "0");
                this.followerCountView.setText(followerCount != null ? followerCount : "0");
                this.likesCountView.setText(likesCount != null ? likesCount : "0");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void setActionsVisible(boolean visible) {
            try {
                this.actionsLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * A null profile resets to the empty state. Otherwise every view is filled from the
         * profile, and the follow button's text and tag come from getFollowStatus.
         */
        public void bind(Profile profile) {
            if (profile == null) {
                setName(null);
                setAge(null);
                setCounts(null, null, null);
                setActionsVisible(false);
                return;
            }

            this.nameLayout.setVisibility(View.VISIBLE);
            String broadcastCount = String.valueOf(profile.broadcastCount);
            String followerCount = String.valueOf(profile.followerCount);
            int totalLikeCount = profile.totalLikeCount;
            // Negative like totals are clamped, e.g. -3 shows "0"; the broadcast and follower
            // counts are shown as they are.
            if (totalLikeCount < 0) totalLikeCount = 0;
            String likesCount = String.valueOf(totalLikeCount);

            setCounts(broadcastCount, followerCount, likesCount);
            setActionsVisible(true);
            loadAvatar(profile.getTrimmedUserId());
            // Null userName and uniqueId become "", so the user name stays visible while the ID
            // row hides.
            setUserName(profile.userName != null ? profile.userName : "");
            setUserId(profile.uniqueId != null ? profile.uniqueId : "");
            setName(profile.getFullName());
            // An age of 0 or less hides the age view.
            setAge(profile.age > 0 ? String.valueOf(profile.age) : null);

            // The button is hidden when the follow status is "block" in any casing, or when
            // isBlock is set.
            followButton.setVisibility(profile.getFollowStatus().equalsIgnoreCase("block") ||
                    profile.isBlock ? View.GONE : View.VISIBLE);

            // The tag is the action the next click sends: "follow" gives UnFollow, "request" gives
            // null (a click only toasts), "block" gives UnBlock with the text left as it was, and
            // any other status gives Follw.
            if (profile.getFollowStatus().equalsIgnoreCase("follow")) {
                String followTxt = "- " + AppUtils.getStringSafe(R.string.str_broadcast_unfollow);
                followButton.setText(followTxt);
                followButton.setTag(FollowBlock.FollowAction.UnFollow);
            } else if (profile.getFollowStatus().equalsIgnoreCase("request")) {
                followButton.setText(AppUtils.getStringSafe(R.string.str_val_requested));
                followButton.setTag(null);
            } else if (profile.getFollowStatus().equalsIgnoreCase("block")) {
                followButton.setTag(FollowBlock.FollowAction.UnBlock);
            } else {
                String followTxt = "+ " + AppUtils.getStringSafe(R.string.str_broadcast_follow);
                followButton.setText(followTxt);
                followButton.setTag(FollowBlock.FollowAction.Follw);
            }
        }
    }
}
