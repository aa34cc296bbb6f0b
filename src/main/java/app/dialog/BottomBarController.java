/*
 * Drives a five-tab bottom navigation bar inside HomeActivity. It looks up each tab's icon and
 * layout from the activity's view tree, handles taps on the layouts, and swaps the matching
 * fragment into the main menu container. A tap goes to onClick, which either builds a fresh
 * fragment or runs a gate first (location providers for go-live, runtime permissions for people),
 * and then calls selectTab. selectTab recolors the icons through updateIcons, shows the fragment
 * through showFragment and, unless told not to, notifies tabListener. The fragment fields are
 * shared with PermissionClickListener, which fills peopleFragment once the permissions are
 * granted.
 */
package app.dialog;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;

import app.live.ui.ProfileFragment;
import app.live.ui2.HomeFragment;
import app.live.ui2.LiveFeedFragment;
import app.live.ui2.LiveListFragment;
import app.live.ui2.PeopleFragment;
import app.listener.CallType;
import app.util.AppUtils;
import app.util.FontProvider;

import com.fenleto.liveplus.activity.HomeActivity;
import com.golive.android.R;

/**
 * Holds no views of its own; every reference comes from the activity passed in, so it must be
 * built after the activity's content view containing these ids has been set.
 */
public class BottomBarController implements View.OnClickListener {
    /**
     * One value per bottom-bar layout; selectTab and updateIcons switch on these to pick the
     * fragment and the highlighted icon.
     */
    public enum Tab {
        home,
        liveFeeds,
        goLive,
        notification,
        people
    }

    /**
     * Called from selectTab when firing is requested; goLive has no fragment here, so this
     * callback is the only effect of selecting it.
     */
    public interface TabListener {
        void onTabSelected(Tab tab);
    }

    /**
     * Public and null by default; assign it after construction to receive tab changes, since every
     * notify site checks for null.
     */
    public TabListener tabListener = null;
    public HomeActivity activity;
    public FragmentManager fragmentManager;

    public final AppCompatImageView homeIcon, liveFeedsIcon, goLiveIcon, notificationIcon, peopleIcon;
    public final LinearLayout homeTab, liveFeedsTab, goLiveTab, notificationTab, peopleTab;

    /**
     * Each field holds the fragment its tab last created; onClick replaces them with new instances
     * on every tap, and selectTab shows whatever instance is stored, which is null for all but
     * homeFragment until onClick or PermissionClickListener assigns it.
     */
    public HomeFragment homeFragment;
    public LiveFeedFragment liveFeedsFragment;
    public LiveListFragment notificationFragment;
    public PeopleFragment peopleFragment;

    public BottomBarController(HomeActivity activity, FrameLayout frMainMenu) {
        this.activity = activity;
        this.fragmentManager = activity.getSupportFragmentManager();

        homeIcon = activity.findViewById(R.id.icHome);
        liveFeedsIcon = activity.findViewById(R.id.icLiveFeeds);
        goLiveIcon = activity.findViewById(R.id.icGoLive);
        notificationIcon = activity.findViewById(R.id.icNotification);
        peopleIcon = activity.findViewById(R.id.icPeople);

        homeTab = activity.findViewById(R.id.layoutHomeTab);
        liveFeedsTab = activity.findViewById(R.id.layoutLiveFeeds);
        goLiveTab = activity.findViewById(R.id.layoutGoLive);
        notificationTab = activity.findViewById(R.id.layoutNotification);
        peopleTab = activity.findViewById(R.id.layoutPeople);

        // Registering this controller on all five layouts routes every tap into onClick, which
        // tells them apart by view id.
        homeTab.setOnClickListener(this);
        liveFeedsTab.setOnClickListener(this);
        goLiveTab.setOnClickListener(this);
        notificationTab.setOnClickListener(this);
        peopleTab.setOnClickListener(this);


        // Only the home fragment exists up front, so resetTabs and selectTab(Tab.home) have
        // something to show before any tap.
        homeFragment = new HomeFragment();

        if (tabListener != null) {
            tabListener.onTabSelected(Tab.home);
        }
    }

    @Override
    public void onClick(View source) {
        // Each content tab gets a new fragment instance before selectTab shows it, so reselecting
        // a tab rebuilds its screen instead of restoring the previous one.
        switch (source.getId()) {
            case R.id.layoutHomeTab:
                homeFragment = new HomeFragment();
                selectTab(Tab.home);
                break;

            case R.id.layoutLiveFeeds:
                liveFeedsFragment = new LiveFeedFragment();
                selectTab(Tab.liveFeeds);
                break;

            case R.id.layoutGoLive: {
                LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                boolean gps_enabled = false;
                boolean network_enabled = false;

                // Either lookup may throw; the empty catch leaves that provider counted as
                // disabled.
                try {
                    gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                } catch (Exception ignored) {
                }

                try {
                    network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                } catch (Exception ignored) {
                }

                // Go-live is only reached when at least one of GPS or network location is on;
                // otherwise the user is offered the system location settings screen and the tab
                // stays unchanged.
                if (!gps_enabled && !network_enabled) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(AppUtils.getStringSafe(R.string.str_gps_disabled));
                    builder.setPositiveButton(AppUtils.getStringSafe(R.string.str_loc_settings), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                            Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            activity.startActivity(myIntent);
                        }
                    });
                    // The empty handler leaves the dialog's default dismissal as the button's only
                    // effect.
                    builder.setNegativeButton(AppUtils.getStringSafe(R.string.str_delete_confirmation_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        }
                    });
                    builder.show();
                } else {
                    selectTab(Tab.goLive);
                }

                break;
            }

            case R.id.layoutNotification:
                notificationFragment = new LiveListFragment();
                selectTab(Tab.notification);
                break;

            case R.id.layoutPeople:
                // The same six permissions are checked again in PermissionClickListener; the two
                // lists must stay in step.
                String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.RECORD_AUDIO};

                // If any one permission is missing, an explanation dialog is shown instead of
                // switching tabs; its allow button delegates to PermissionClickListener, which
                // either requests the permissions or opens the people tab.
                if (!hasPermissions(permissions)) {
                    Dialog dialog = new Dialog(activity, R.style.NewDialog);
                    dialog.setContentView(R.layout.permission_dialog);
                    Window window = dialog.getWindow();
                    window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    window.setGravity(Gravity.CENTER);
                    // Dims the activity behind the dialog, with 0.7 as the dim amount.
                    dialog.getWindow().getAttributes().dimAmount = 0.7f;
                    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

                    TextView locationIcon;
                    TextView cameraIcon;
                    TextView folderIcon;
                    TextView microPhoneIcon;
                    TextView perm_required;
                    TextView descPerm;
                    TextView txtAllowPermission;
                    locationIcon = dialog.findViewById(R.id.locationIcon);
                    cameraIcon = dialog.findViewById(R.id.cameraIcon);
                    folderIcon = dialog.findViewById(R.id.folderIcon);
                    microPhoneIcon = dialog.findViewById(R.id.microPhoneIcon);
                    perm_required = dialog.findViewById(R.id.perm_required);
                    descPerm = dialog.findViewById(R.id.descPerm);
                    txtAllowPermission = dialog.findViewById(R.id.txtAllowPermission);
                    //Set Font
                    locationIcon.setTypeface(FontProvider.getInstance(activity).getFontAwesome());
                    cameraIcon.setTypeface(FontProvider.getInstance(activity).getFontAwesome());
                    folderIcon.setTypeface(FontProvider.getInstance(activity).getFontAwesome());
                    microPhoneIcon.setTypeface(FontProvider.getInstance(activity).getFontAwesome());
                    perm_required.setTypeface(FontProvider.getInstance(activity).getPoppins());
                    descPerm.setTypeface(FontProvider.getInstance(activity).getPoppins());
                    txtAllowPermission.setTypeface(FontProvider.getInstance(activity).getPoppins());

                    txtAllowPermission.setOnClickListener(new PermissionClickListener(this, dialog));
                    dialog.show();
                    // Returning here skips the tab switch until the permission dialog's button
                    // handles it.
                    return;
                } else {
                    // With all permissions granted, the people fragment is created with four empty
                    // arguments and shown.
                    peopleFragment = PeopleFragment.newInstance("", "", "", "");
                    selectTab(Tab.people);
                }

                break;
        }
    }

    /**
     * Returns false at the first permission not granted; a null or empty array skips the loop and
     * yields true.
     */
    public boolean hasPermissions(String[] permissions) {
        if (permissions != null) {
            for (String permission : permissions) {
                if (androidx.core.content.ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Puts the bar back on home, reusing the stored home fragment and never notifying tabListener.
     */
    public void resetTabs() {
        updateIcons(Tab.home);
        showFragment(homeFragment, false);
    }

    /**
     * The optional boolean controls whether tabListener is told. Only its first value is read and
     * it defaults to true, so selectTab(tab) notifies and selectTab(tab, false) does not.
     */
    public void selectTab(Tab tab, boolean... fireListener) {
        boolean fire = true;

        if (fireListener.length > 0) {
            fire = fireListener[0];
        }

        switch (tab) {
            case home:
                updateIcons(tab);
                showFragment(homeFragment, false);

                if (fire) {
                    if (tabListener != null) {
                        tabListener.onTabSelected(tab);
                    }
                }

                break;

            case liveFeeds:
                updateIcons(tab);
                showFragment(liveFeedsFragment, false);

                if (fire) {
                    if (tabListener != null) {
                        tabListener.onTabSelected(tab);
                    }
                }

                break;

            // Go-live changes no fragment or icon here; with firing off, this case does nothing at
            // all.
            case goLive:
                if (fire) {
                    if (tabListener != null) {
                        tabListener.onTabSelected(tab);
                    }
                }

                break;


            case notification:
                updateIcons(tab);
                showFragment(notificationFragment, false);

                if (fire) {
                    if (tabListener != null) {
                        tabListener.onTabSelected(tab);
                    }
                }

                break;

            case people:
                updateIcons(tab);
                showFragment(peopleFragment, false);

                if (fire) {
                    if (tabListener != null) {
                        tabListener.onTabSelected(tab);
                    }
                }

                break;
        }
    }

    /**
     * Exactly one icon, the one matching tab, gets the selected tint and the other four get the
     * unselected tint, so no earlier highlight needs clearing first.
     */
    public void updateIcons(Tab tab) {
        homeIcon.setColorFilter(AppUtils.getColorSafe(
                tab == Tab.home ? R.color.bottomBarIcSelected : R.color.bottomBarIcUnSelected));
        liveFeedsIcon.setColorFilter(AppUtils.getColorSafe(
                tab == Tab.liveFeeds ? R.color.bottomBarIcSelected : R.color.bottomBarIcUnSelected));
        goLiveIcon.setColorFilter(AppUtils.getColorSafe(
                tab == Tab.goLive ? R.color.bottomBarIcSelected : R.color.bottomBarIcUnSelected));
        notificationIcon.setColorFilter(AppUtils.getColorSafe(
                tab == Tab.notification ? R.color.bottomBarIcSelected : R.color.bottomBarIcUnSelected));
        peopleIcon.setColorFilter(AppUtils.getColorSafe(
                tab == Tab.people ? R.color.bottomBarIcSelected : R.color.bottomBarIcUnSelected));
    }

    /**
     * Forwards into HomeActivity.replaceFragment targeting mainMenuContainer, always passing true
     * as the fourth argument and handing the optional flags through unchanged.
     */
    public void showFragment(Fragment fragment, boolean...sheetFragment) {
        HomeActivity.replaceFragment(fragmentManager, fragment, R.id.mainMenuContainer, true, sheetFragment);
    }

    /**
     * Opens a ProfileFragment with profileType other in the main container and highlights the
     * people icon, without touching the stored tab fragments or calling tabListener.
     */
    public void startGoLive(String iProfileType, String iUserId, String
            iCalledFrom, String group_name, String group_id,
                            boolean iProfileApiCallRequired, String fromName, CallType call) {

        // Arguments are copied by position: the first goes to userId, the second to sourceTag, the
        // third to pendingUrl, then fromType, fromId, useCache, fromName and cacheCallback, with
        // pendingAction cleared.
        ProfileFragment pf = new ProfileFragment();
        pf.profileType = "other";
        pf.userId = iProfileType;
        pf.sourceTag = iUserId;
        pf.pendingUrl = iCalledFrom;
        pf.pendingAction = "";
        pf.fromType = group_name;
        pf.fromId = group_id;
        pf.useCache = iProfileApiCallRequired;
        pf.fromName = fromName;
        pf.cacheCallback = call;

        // Uses the three-argument replaceFragment, unlike showFragment.
        HomeActivity.replaceFragment(activity.getSupportFragmentManager(), pf, R.id.mainMenuContainer);

        updateIcons(Tab.people);
    }
}
