/*
 * Shows a user's profile and sends taps on it to other screens. The profile is either the
 * logged-in user's own ("own") or another member's ("other"). newInstance stores the mode, member
 * id, token, a one-shot pending action and a group name. onCreateView then builds
 * ProfileViewHolder, which binds the views and wires click and pull-to-refresh listeners, and
 * starts loadProfile and loadCounts. loadProfile parses the server's JSON into profileData and
 * fills the images, name, counts, block label and follow button. It also sets followState, blocked
 * and requested, which the click handlers read to pick follow, unfollow, block or unblock requests
 * on the one shared FollowBlock.
 */
package app.live.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.api.FollowBlock;
import app.api.ProfileInfoRequest;
import app.api.RecentBroadcastsRequest;
import app.broadcast.lists.ImagePagerAdapter;
import app.dialog.LogoutDialog;
import app.listener.CallType;
import app.listener.Callback;
import app.listener.Placeholder;
import app.model.Broadcast;
import app.model.Profile;
import app.util.AppUtils;
import app.util.Observer;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.activity.HomeActivity;
import com.fenleto.liveplus.ui.CompatImageView;
import com.fenleto.liveplus.ui.CompatTextView;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.golive.android.R;
import com.hisham.jazzyviewpagerlib.JazzyViewPager;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Implements Observer so that onCreateView can store the fragment itself in host, which is then
 * handed to GroupsFragment.
 */
public class ProfileFragment extends Fragment implements Observer {

	/**
	 * Created in onCreateView; onPause and every load callback reach the views through it, so it
	 * must exist before any of them runs.
	 */
	public ProfileViewHolder holder;

	/**
	 * Replaced with a fresh empty list each time the view is created.
	 */
	public ArrayList<Broadcast> groupItems;

	/**
	 * Set to this fragment in onCreateView and passed to GroupsFragment.newInstance.
	 */
	public Observer host;

	/**
	 * Filled by newInstance; sourceTag is forwarded as authToken to the follower and following
	 * lists, and pendingAction is consumed once in onCreateView.
	 */
	public String userId, sourceTag, pendingAction;

	/**
	 * Used only by the back button: when pendingUrl is non-empty, going back first relaunches that
	 * broadcast with these values.
	 */
	public String pendingUrl, fromType, fromId, fromName;
	/**
	 * Chooses which broadcast intent the back button builds: true uses the session user's id and
	 * name, false uses fromType, fromId and fromName.
	 */
	public boolean useCache = false;
	public CallType cacheCallback;

	/**
	 * Expected to be "own" or "other", compared case-insensitively; it must be set before
	 * onCreateView, because the holder constructor and every load path call equalsIgnoreCase on
	 * it, and any other value loads nothing.
	 */
	public String profileType;

	/**
	 * Copied from the last loaded profile; "" is treated as not following, "follow" as following,
	 * "request" as requested and "block" as blocked.
	 */
	public String followState = "";
	/**
	 * Both are overwritten on each successful profile load; requested mirrors the profile's
	 * isPrivate flag, and blocked decides whether the block row sends Block or UnBlock.
	 */
	public boolean blocked, requested;
	/**
	 * Stays null until the first successful loadProfile response.
	 */
	public Profile profileData = null;
	public FollowBlock apiRequest = new FollowBlock();
	/**
	 * Passed to GroupsFragment only when pendingAction is "add_group".
	 */
	public String groupName;
	/**
	 * Binds every view of the profile layout, sizes the image pager, hooks up refresh and click
	 * handling, and shows or hides controls by profileType; it is an inner class so its handlers
	 * read and write the fragment's state directly.
	 */
	public class ProfileViewHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
		public final View root;
		public final SwipeRefreshLayout refreshLayout;
		/**
		 * Page index that the prev and next arrows step from.
		 */
		public int currentPage = 0;

		public CircularImageView avatar;
		public CompatImageView menuButton, backButton, prevArrow, nextArrow, followButton,
		requestButton, editButton, backCover;
		public CompatTextView nameText, nameIdText, broadcastCount,
		followerCount, followingCount, groupCount, emptyText, blockText;

		public LinearLayout broadcastTab, followersTab, followingTab, groupsTab, blockLayout;
		public RelativeLayout progressLayout, pagerLayout, recentLayout, imageProgressLayout;
		public LinearLayout tabsLayout;


		public ImagePagerAdapter pagerAdapter;
		public JazzyViewPager imagePager;
		
		/**
		 * Reads profileType, userId and the pending fields of the enclosing fragment, so
		 * newInstance must have set them before onCreateView builds the holder.
		 */
		public ProfileViewHolder(View root) {
			this.root = root;

			backCover = (CompatImageView) root.findViewById(R.id.backProfileImage);
			backButton = (CompatImageView) root.findViewById(R.id.prof_back);
			menuButton = (CompatImageView) root.findViewById(R.id.prof_menu);
			requestButton = (CompatImageView) root.findViewById(R.id.prof_request);
			editButton = (CompatImageView) root.findViewById(R.id.icon_edit);
			imagePager = (JazzyViewPager) root.findViewById(R.id.img_viewpager);
			prevArrow = (CompatImageView) root.findViewById(R.id.prev_arrow);
			nextArrow = (CompatImageView) root.findViewById(R.id.next_arrow);
			avatar = (CircularImageView) root.findViewById(R.id.imguser);

			nameText = (CompatTextView) root.findViewById(R.id.prof_name);
			nameIdText = (CompatTextView) root.findViewById(R.id.prof_nameid);
			broadcastCount = (CompatTextView) root.findViewById(R.id.broad_cnt);
			followerCount = (CompatTextView) root.findViewById(R.id.follower_cnt);
			followingCount = (CompatTextView) root.findViewById(R.id.following_cnt);
			groupCount = (CompatTextView) root.findViewById(R.id.grp_cnt);
			progressLayout = (RelativeLayout) root.findViewById(R.id.progress_lay);
			emptyText = (CompatTextView) root.findViewById(R.id.txtNoData);

			tabsLayout = (LinearLayout) root.findViewById(R.id.proftabs_linear);
			broadcastTab = (LinearLayout) root.findViewById(R.id.broadcast_linear);
			followersTab = (LinearLayout) root.findViewById(R.id.followers_linear);
			followingTab = (LinearLayout) root.findViewById(R.id.following_linear);
			groupsTab = (LinearLayout) root.findViewById(R.id.groups_linear);
			recentLayout = (RelativeLayout) root.findViewById(R.id.recent_rela);
			pagerLayout = (RelativeLayout) root.findViewById(R.id.pager_rela);
			followButton = (CompatImageView) root.findViewById(R.id.follow_unfollow);

			ProgressWheel progressWheel = (ProgressWheel) root.findViewById(R.id.img_progress_wheel);
			imageProgressLayout = (RelativeLayout) root.findViewById(R.id.img_progress_wheel_layout);
			refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipeRefreshLayout);
			blockLayout = (LinearLayout) root.findViewById(R.id.block_linear);
			blockText = (CompatTextView) root.findViewById(R.id.block_txt);

			// The pager is sized to a 4:2 landscape box, so aspectRatio is 2.0.
			int sizeWidth = 4, sizeHeight = 2;
			boolean isLandscape = true;
			double aspectRatio = isLandscape ? (double) sizeWidth / sizeHeight : (double) sizeHeight / sizeWidth;
			String log = "size: " + sizeWidth + " * " + sizeHeight 
					+ " aspectRatio: " + aspectRatio 
					+ " isLandscape : " + isLandscape;

			int width = AppUtils.getScreenWidth();
			// Height is half the screen width, rounded down; for example, a 1080-pixel-wide screen
			// gives a 540-pixel-high pager.
			int height = (int) Math.floor(isLandscape ? (width / aspectRatio) : (width * aspectRatio));

			imagePager.getLayoutParams().width = width;
			imagePager.getLayoutParams().height = height;
			imagePager.setTransitionEffect(JazzyViewPager.TransitionEffect.ZoomIn);

			// Pulling down reloads the profile the same way onCreateView does.
			refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					refreshLayout.setRefreshing(true);
					emptyText.setVisibility(View.GONE);
					if (profileType.equalsIgnoreCase("other")) {
						loadProfile(userId);
					} else if (profileType.equalsIgnoreCase("own")) {
						loadProfile("");
					}
					// Counts reload with page 1 for the stored userId in both modes, even though
					// an own profile loads its details with an empty id.
					loadCounts(1, userId);
				}
			});

			/************************ Set Click Listeners ******************************/
			backButton.setOnClickListener(this);
			menuButton.setOnClickListener(this);
			requestButton.setOnClickListener(this);
			editButton.setOnClickListener(this);
			prevArrow.setOnClickListener(this);
			nextArrow.setOnClickListener(this);
			broadcastTab.setOnClickListener(this);
			followersTab.setOnClickListener(this);
			followingTab.setOnClickListener(this);
			groupsTab.setOnClickListener(this);
			blockLayout.setOnClickListener(this);
			followButton.setOnClickListener(this);
			/************************ Set Views for profileType ************************/

			try {
				// Another member's profile gets no edit button and no groups tab, so the tab row's
				// weight sum drops to 3 for the three tabs left; an own profile shows all four
				// tabs.
				if (profileType.equalsIgnoreCase("other")) {
					menuButton.setVisibility(View.VISIBLE);
					requestButton.setVisibility(View.GONE);
					editButton.setVisibility(View.GONE);
					groupsTab.setVisibility(View.GONE);
					tabsLayout.setWeightSum(3);
				} else if (profileType.equalsIgnoreCase("own")) {
					menuButton.setVisibility(View.VISIBLE);
					requestButton.setVisibility(View.GONE);
					editButton.setVisibility(View.VISIBLE);
					recentLayout.setVisibility(View.VISIBLE);
					pagerLayout.setVisibility(View.VISIBLE);
					broadcastTab.setVisibility(View.VISIBLE);
					groupsTab.setVisibility(View.VISIBLE);
					tabsLayout.setWeightSum(4);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		/**
		 * Dispatches by view id; each branch either opens another fragment in mainMenuContainer,
		 * moves the pager, or sends a follow or block request.
		 */
		@Override
		public void onClick(View view) {
			int i = view.getId();
			if (i == R.id.prof_back) {
					/* If a pending broadcast is set, go back into it and reset it. */
					if (pendingUrl != null && !pendingUrl.isEmpty()) {
						// pendingUrl is cleared after the launch so that a later back press does
						// not open the same broadcast again; the back stack is popped in either
						// case.
						if (useCache) {
							startActivity(App.createBroadcastIntent(getActivity(), pendingUrl, App.getSession().getUserId(),
									App.getSession().getUserName(), cacheCallback, true));
						} else {
							startActivity(App.createBroadcastIntent(getActivity(), pendingUrl, fromType, fromId, fromName, cacheCallback));
						}
						pendingUrl = null;
					}

					getActivity().getSupportFragmentManager().popBackStack();
				} else if (i == R.id.icon_edit) {
					// The edit screen receives this fragment's listener, whose onProfileLoaded
					// reloads the avatar, cover and name shown here.
					Placeholder l = profileLoadListener;
					EditProfileFragment fragment = new EditProfileFragment();
					fragment.profileData = l;
					HomeActivity.replaceFragment(getFragmentManager(), fragment, R.id.mainMenuContainer);

				} else if (i == R.id.broadcast_linear) {

					// A local userId shadows the field: an own profile uses the session's user id,
					// and another profile uses the fragment's userId.
					String userId;
					if (profileType.equalsIgnoreCase("own")) {
						userId = App.getSession().getUserId();
					} else {
						userId = ProfileFragment.this.userId;
					}

					BroadcastListFragment fragment = new BroadcastListFragment();
					fragment.currentUserId = userId;
					HomeActivity.replaceFragment(getFragmentManager(), fragment, R.id.mainMenuContainer);

				} else if (i == R.id.prev_arrow) {
					// Moves one page back or forward from currentPage.
					imagePager.setCurrentItem(currentPage - 1);

				} else if (i == R.id.next_arrow) {
					imagePager.setCurrentItem(currentPage + 1);

				} else if (i == R.id.follow_unfollow) {
					// Which request is sent depends on followState from the last load: "" sends
					// Follow, "follow" sends UnFollow, and "request" with requested set only shows
					// a toast. Any other state, such as "block" or "request" with requested false,
					// does nothing.
					if (requested && followState.equalsIgnoreCase("request")) {
						AppUtils.showToast("Already Requested");
					} else if (followState.equalsIgnoreCase("")) {
						apiRequest.action = FollowBlock.FollowAction.Follw;
						// apiRequest is one shared instance; action and memberId are overwritten
						// before every execute.
						apiRequest.memberId = userId;
						apiRequest.execute(new BlockFollowCallback(ProfileFragment.this, false,
								new Callback() {

							@Override
							public void run(Object... ps) {
								// On success the follower count text is bumped locally instead of
								// reloading; "12" becomes "13". Non-numeric text throws
								// NumberFormatException, which is caught, so the label stays as it
								// was.
								try {
									String text = followerCount.getText().toString();
									int bCount = Integer.parseInt(text) + 1;
									followerCount.setText(String.valueOf(bCount));

								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
							}
						}));

					} else if (followState.equalsIgnoreCase("follow")) {
						// Unfollow mirrors follow but subtracts one from the displayed follower
						// count; "12" becomes "11".
						apiRequest.action = FollowBlock.FollowAction.UnFollow;
						apiRequest.memberId = userId;
						apiRequest.execute(new BlockFollowCallback(ProfileFragment.this, false,
								new Callback() {

							@Override
							public void run(Object... ps) {
								try {
									String text = followerCount.getText().toString();
									int bCount = Integer.parseInt(text) - 1;
									followerCount.setText(String.valueOf(bCount));

								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
							}
						}));
					}

				} else if (i == R.id.followers_linear) {
					// Both list tabs pass the profile mode as listType together with the member id
					// and the token stored as sourceTag.
					FollowersFragment fragment = new FollowersFragment();
					fragment.listType = profileType;
					fragment.userId = userId;
					fragment.authToken = sourceTag;
					HomeActivity.replaceFragment(getFragmentManager(), fragment, R.id.mainMenuContainer);

				} else if (i == R.id.following_linear) {
					FollowingsFragment fragment = new FollowingsFragment();
					fragment.listType = profileType;
					fragment.userId = userId;
					fragment.authToken = sourceTag;
					HomeActivity.replaceFragment(getFragmentManager(), fragment, R.id.mainMenuContainer);

				} else if (i == R.id.groups_linear) {
					// Opens groups with an empty group name and true; the pending "add_group" path
					// passes groupName and false instead.
					GroupsFragment fragment = GroupsFragment.newInstance("", true, host);
					HomeActivity.replaceFragment(getFragmentManager(), fragment, R.id.mainMenuContainer);

				} else if (i == R.id.prof_menu) {
					// On another member's profile the menu button toggles the block row between
					// VISIBLE and GONE; INVISIBLE matches neither branch and stays as it is.
					if (profileType.equalsIgnoreCase("other")) {
						if (blockLayout.getVisibility() == View.VISIBLE) {
							blockLayout.setVisibility(View.GONE);
						} else if (blockLayout.getVisibility() == View.GONE) {
							blockLayout.setVisibility(View.VISIBLE);
						}
					} else if (profileType.equalsIgnoreCase("own")) {
						// On an own profile the menu opens user settings with no profile attached.
						UserSettingsFragment fragment = new UserSettingsFragment();
						fragment.profile = null;
						HomeActivity.replaceFragment(getFragmentManager(), fragment, R.id.mainMenuContainer);
					}
				} else if (i == R.id.prof_request) {
					HomeActivity.replaceFragment(getFragmentManager(), new RequestListFragment(), R.id.mainMenuContainer);

				} else if (i == R.id.block_linear) {
					// blocked comes from the last profile load, so the row sends UnBlock for a
					// blocked member and Block otherwise; both pass true as the callback's second
					// argument, while follow requests pass false.
					if (blocked) {
						apiRequest.action = FollowBlock.FollowAction.UnBlock;
						apiRequest.memberId = userId;
						apiRequest.execute(new BlockFollowCallback(ProfileFragment.this, true, null));
					} else if (!blocked) {
						apiRequest.action = FollowBlock.FollowAction.Block;
						apiRequest.memberId = userId;
						apiRequest.execute(new BlockFollowCallback(ProfileFragment.this, true, null));
					}
				}
		}
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// Only the logout item is handled; it shows the logout dialog and returns true to
			// consume the click.
			switch (item.getItemId()) {
			case R.id.logout:
				LogoutDialog dialog = new LogoutDialog(getActivity());
				dialog.show();
				return true;


			default:
				break;
			}

			// Any other item is left unhandled.
			return false;
		}
	}

	/**
	 * body becomes profileType and token becomes sourceTag; nothing is placed in the fragment
	 * arguments, so these values live only in the instance fields.
	 */
	public static ProfileFragment newInstance(String body, String id, String token, String pendingAction, String groupName) {

		ProfileFragment fragment = new ProfileFragment();
		fragment.profileType = body;
		fragment.userId = id;
		fragment.sourceTag = token;
		fragment.pendingAction = pendingAction;
		fragment.groupName = groupName;
		return fragment;
	}

	@Override
	public void onPause() {
		// Uses the holder's root view, so this expects onCreateView to have run.
		AppUtils.hideKeyboard(holder.root);
		super.onPause();
	}

	/**
	 * Reloads only when force is true; otherwise the call does nothing. Exceptions are printed and
	 * swallowed.
	 */
	public void refresh(boolean force) {
		if (force) {
			try {
				if (profileType.equalsIgnoreCase("other")) {
					loadProfile(userId);
					loadCounts(1, userId);
				} else if (profileType.equalsIgnoreCase("own")) {
					loadProfile("");
					loadCounts(1, userId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewgroup, Bundle bundle) {
		// host must be set before the pending "add_group" branch below passes it to
		// GroupsFragment.
		host = this;

		holder = new ProfileViewHolder(inflater.inflate(R.layout.profile_frag, viewgroup, false));

		groupItems = new ArrayList<Broadcast>();

		// Both modes fetch page 1 of counts for userId; an own profile asks for its details with
		// an empty id.
		try {
			if (profileType.equalsIgnoreCase("other")) {
				loadProfile(userId);
				loadCounts(1, userId);
			} else if (profileType.equalsIgnoreCase("own")) {
				loadProfile("");
				loadCounts(1, userId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A pending action opens its target screen once and is then reset to "", so rebuilding the
		// view does not navigate again. Only "request_sent" is matched case-sensitively; the other
		// three ignore case.
		if (pendingAction != null && !pendingAction.equalsIgnoreCase("")) {
			if (pendingAction.equals("request_sent")) {
				HomeActivity.replaceFragment(getFragmentManager(), new RequestListFragment(), R.id.mainMenuContainer);
				pendingAction = "";

			} else if (pendingAction.equalsIgnoreCase("follow")) {
				FollowersFragment fragment = new FollowersFragment();
				fragment.listType = profileType;
				fragment.userId = userId;
				fragment.authToken = sourceTag;
				HomeActivity.replaceFragment(getFragmentManager(), fragment, R.id.mainMenuContainer);
				pendingAction = "";

			} else if (pendingAction.equalsIgnoreCase("request_accept")) {
				FollowingsFragment fragment = new FollowingsFragment();
				fragment.listType = profileType;
				fragment.userId = userId;
				fragment.authToken = sourceTag;
				HomeActivity.replaceFragment(getFragmentManager(), fragment, R.id.mainMenuContainer);
				pendingAction = "";

			} else if (pendingAction.equalsIgnoreCase("add_group")) {
				GroupsFragment fragment = GroupsFragment.newInstance(groupName, false, host);
				HomeActivity.replaceFragment(getFragmentManager(), fragment, R.id.mainMenuContainer);
				pendingAction = "";
			}
		}
		return holder.root;
	}

	/**
	 * Refreshes the avatar, cover and name from a Profile passed in by another screen; both images
	 * are keyed by the trimmed user id.
	 */
	public Placeholder profileLoadListener = new Placeholder() {

		@Override
		public void onProfileLoaded(Profile profile, Object... args) {
			try {
				// The cached image for the key is dropped first, and both requests skip memory and
				// HTTP caches on read and write, so a just-changed picture is fetched fresh.
				App.getImageLoader().invalidate(profile.getTrimmedUserId());
				RequestCreator avatarRequest = App.getImageLoader().load(profile.getTrimmedUserId());
				avatarRequest.fit();
				avatarRequest.centerCrop();
				avatarRequest.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
				avatarRequest.networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE);
				avatarRequest.placeholder(R.drawable.ic_avatar);
				avatarRequest.error(R.drawable.ic_avatar);
				// Whichever image finishes first, with success or error, hides the shared image
				// spinner.
				avatarRequest.into(holder.avatar, new com.squareup.picasso.Callback() {

					@Override
					public void onSuccess() {
						holder.imageProgressLayout.setVisibility(View.GONE);
					}

					@Override
					public void onError(Exception e) {
						holder.imageProgressLayout.setVisibility(View.GONE);
					}
				});

				RequestCreator coverRequest = App.getImageLoader().load(profile.getTrimmedUserId());
				coverRequest.fit();
				coverRequest.centerCrop();
				coverRequest.placeholder(R.drawable.ic_avatar);
				coverRequest.error(R.drawable.ic_avatar);
				coverRequest.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
				coverRequest.networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE);
				coverRequest.into(holder.backCover, new com.squareup.picasso.Callback() {

					@Override
					public void onSuccess() {
						holder.imageProgressLayout.setVisibility(View.GONE);
					}

					@Override
					public void onError(Exception e) {
						holder.imageProgressLayout.setVisibility(View.GONE);
					}
				});

				holder.nameText.setText(profile.getFullName());

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * The request and its callback run asynchronously; the callback writes profileData,
	 * followState, blocked and requested before touching the holder's views.
	 */
	public final void loadProfile(String memberId) {

		// An empty memberId loads the logged-in user's own profile.
		new ProfileInfoRequest("" + memberId).execute(new app.api.base.Callback() {

			// A null or empty body returns early and changes nothing.
			@Override
			public void onSuccess(String dataString) {
				if (dataString == null || dataString.equals(""))
					return;
				try {
					JSONObject jsonObject = new JSONObject(dataString);

					// Reading status_message first means a body without it throws JSONException;
					// that is caught below and only printed.
					String msg = jsonObject.getString("status_message");

					// Only a status of "true", ignoring case, is treated as success; any other
					// status shows the server's message as a toast.
					if (jsonObject.getString("status").equalsIgnoreCase("true")) {
						JSONObject object = jsonObject.getJSONObject("details");
						profileData = Profile.fromJson(object);

						followState = profileData.getFollowStatus();

						Picasso instance = App.getImageLoader();
						// A null profilePic is replaced with a fixed string so load always gets a
						// non-null path; the placeholder and error images are both the avatar
						// icon.
						RequestCreator avatarRequest = instance.load(profileData.profilePic != null ? profileData.profilePic : "url-not-found");
						avatarRequest.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
						avatarRequest.networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE);
						avatarRequest.fit();
						avatarRequest.centerCrop();
						avatarRequest.placeholder(R.drawable.ic_avatar);
						avatarRequest.error(R.drawable.ic_avatar);
						avatarRequest.into(holder.avatar, new com.squareup.picasso.Callback() {

							@Override
							public void onSuccess() {
								holder.imageProgressLayout.setVisibility(View.GONE);
							}

							@Override
							public void onError(Exception e) {
								holder.imageProgressLayout.setVisibility(View.GONE);
							}
						});

						Picasso instance2 = App.getImageLoader();
						RequestCreator coverRequest = instance2.load(profileData.profilePic != null ? profileData.profilePic : "url-not-found");
						coverRequest.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
						coverRequest.networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE);
						coverRequest.fit();
						coverRequest.centerCrop();
						coverRequest.placeholder(R.drawable.ic_avatar);
						coverRequest.error(R.drawable.ic_avatar);
						coverRequest.into(holder.backCover, new com.squareup.picasso.Callback() {

							@Override
							public void onSuccess() {
								holder.imageProgressLayout.setVisibility(View.GONE);
							}

							@Override
							public void onError(Exception e) {
								holder.imageProgressLayout.setVisibility(View.GONE);
							}
						});

						holder.nameText.setText(profileData.getFullName());

						// The email line is shown only when the value is neither empty nor the
						// literal text "null"; otherwise it is hidden.
						if (!profileData.getEmail().equalsIgnoreCase("") && profileData.getEmail()
								.equalsIgnoreCase("null") == false) {
							holder.nameIdText.setText(profileData.getEmail());
						} else {
							holder.nameIdText.setVisibility(View.GONE);
						}

						holder.broadcastCount.setText(String.valueOf(profileData.broadcastCount));
						holder.followerCount.setText(String.valueOf(profileData.followerCount));
						holder.followingCount.setText(String.valueOf(profileData.followingCount));
						holder.groupCount.setText(String.valueOf(profileData.groupCount));

						// These flags drive the block-row and follow-button click handlers until
						// the next load.
						blocked = profileData.isBlock;
						requested = profileData.isPrivate;

						// The block row label shows the opposite action: "unblock" for a blocked
						// member, "block" otherwise.
						if (profileData.isBlock) {
							holder.blockText.setText(getActivity().getResources().getString(R.string.str_val_unblock));

						} else if (profileData.isBlock == false) {
							holder.blockText.setText(getActivity().getResources().getString(R.string.str_val_block));
						}

						// On an own profile the request button ends up hidden whatever isPrivate
						// is.
						if (profileType.equalsIgnoreCase("own")) {
							if (profileData.isPrivate == true) {
								holder.requestButton.setVisibility(View.GONE);
							} else if (profileData.isPrivate == false) {
								holder.requestButton.setVisibility(View.GONE);
							}
						}

						// The follow button's icon follows followState: "follow" shows unfollow,
						// "" shows follow, "request" shows request, and "block" hides it. Any
						// other value leaves the button as it was.
						if (profileType.equalsIgnoreCase("other")) {
							if (followState.equalsIgnoreCase("follow")) {
								holder.followButton.setImageResource(R.drawable.ic_unfollow);
								holder.followButton.setVisibility(View.VISIBLE);

							} else if (followState.equalsIgnoreCase("")) {
								holder.followButton.setImageResource(R.drawable.ic_follow);
								holder.followButton.setVisibility(View.VISIBLE);

							} else if (followState.equalsIgnoreCase("request")) {
								holder.followButton.setImageResource(R.drawable.ic_request);
								holder.followButton.setVisibility(View.VISIBLE);

							} else if (followState.equalsIgnoreCase("block")) {
								holder.followButton.setVisibility(View.GONE);
							}
						} else {
							// An own profile never shows the follow button.
							holder.followButton.setVisibility(View.GONE);
						}
					} else {
						AppUtils.showToast(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Exception exception) {
				AppUtils.showToastRes(R.string.str_toast_please_try_again);
			}

			// When loading ends, the image spinner is hidden too, so it cannot stay up when the
			// response fails or holds no profile.
			@Override
			public void onLoadingChanged(boolean isLoading) {
				if (isLoading) {
					holder.progressLayout.setVisibility(View.VISIBLE);
				} else {
					holder.progressLayout.setVisibility(View.GONE);
					holder.imageProgressLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * pageNo goes to the request as a string and is also handed to ListLoadCallback; every call
	 * here passes page 1.
	 */
	public final void loadCounts(int pageNo, String memberId) {
		new RecentBroadcastsRequest(String.valueOf(pageNo), memberId).execute(new ListLoadCallback(this, pageNo));
	}
}
