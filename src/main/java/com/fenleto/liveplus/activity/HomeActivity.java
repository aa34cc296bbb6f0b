/*
 * Hosts the main screen: a bottom bar run by BottomBarController, fragments added into the main
 * container, and routing of push-notification intents. onCreate builds MenuHolder, whose
 * controller reports tab picks to onTabSelected, then hands the launch intent to handleIntent, as
 * onNewIntent does for later ones. Every replaceFragment overload tags its fragment
 * "HomeActivity", and onBackPressed and onResume look that tag up to sync bar icons or reload
 * lists. Static flags are consumed in onResume. Going live needs six runtime permissions;
 * showPermissionDialog requests missing ones with code 1, and onRequestPermissionsResult completes
 * the launch.
 */
package com.fenleto.liveplus.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.api.BroadcastListRequest;
import app.api.NotificationsUpdate;
import app.account.callbacks.HomeActivityCallback;
import app.dialog.BottomBarController;
import app.listener.CallType;
import app.listener.NotifType;
import app.live.ui.BroadcastListFragment;
import app.live.ui.BroadcastSearchFragment;
import app.live.ui.ProfileFragment;
import app.live.ui2.HomeFragment;
import app.live.ui2.LiveFeedFragment;
import app.live.ui2.LiveListFragment;
import app.live.ui2.PeopleFragment;
import app.util.AppUtils;
import app.util.FontProvider;
import app.util.LocaleContextWrapper;
import app.client.core.util.PermissionRequester;
import app.util.UserPrefs;
import app.wallet.CategoryFragment;
import app.wallet.WalletRootFragment;
import app.wallet.WithdrawListFragment;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.activity.dramedex.PreBroadcastActivity;
import com.golive.android.R;

public class HomeActivity extends AppCompatActivity implements BottomBarController.TabListener {

    /**
     * Consumed by the next onResume that has no pending profile fragment; that resume skips the
     * live-broadcast resume check once.
     */
    public static boolean skipNextResume;

    /**
     * Id of the notification last handled; onResume reads it to leave an "otherProfile" launch
     * alone and sets it to null when it runs to its end.
     */
    public String pushNotificationId;
    public PermissionRequester permissionRequester = null;
    /**
     * True for the 2000 ms after a back press on an empty back stack; a second press inside that
     * window lets the activity close.
     */
    public boolean exitPending = false;

    /**
     * listener for bottom menu bar tab selection.
     */
    @Override
    public void onTabSelected(BottomBarController.Tab selectedTab) {
        // Only the goLive tab is handled here; every other tab falls through the switch and does
        // nothing in this method.
        switch (selectedTab) {
            case goLive:

                // All six permissions must already be granted; if any one is missing the dialog
                // opens instead, and its allow button requests them with code 1.
                if(hasPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO})) {

                    startActivity(PreBroadcastActivity.createIntent(this));
                }else{
                    showPermissionDialog();
                }

                break;
        }
    }



    /**
     * Kept in a field so onRequestPermissionsResult can dismiss it after a full grant; each
     * showPermissionDialog call replaces it with a new dialog.
     */
    public Dialog permissionDialog;
    public class MenuHolder  {
        public final FrameLayout menuContainer;
        public final BottomBarController bottomMenu;



        /**
         * Needs setContentView to have run, since it looks views up in the activity's layout;
         * setting the activity as tabListener routes tab picks to onTabSelected.
         */
        public MenuHolder(HomeActivity activity) {
            HomeActivity.this.findViewById(R.id.layoutRoot);
            menuContainer = (FrameLayout) HomeActivity.this.findViewById(R.id.mainMenuContainer);
            FrameLayout subMenuContainer = (FrameLayout) HomeActivity.this.findViewById(R.id.subMenuContainer);

            bottomMenu = new BottomBarController(activity, menuContainer);
            bottomMenu.tabListener = activity;
            bottomMenu.resetTabs();


        }
    }

    /**
     * Built in onCreate; handleIntent, onBackPressed and onRequestPermissionsResult reach
     * bottomMenu through it, so they rely on onCreate having run first.
     */
    public MenuHolder menuHolder;

    /**
     * When set, the next onResume adds a WalletRootFragment to the main container and clears the
     * flag, taking precedence over skipNextResume and the live check.
     */
    public static boolean pendingProfileFragment;
    @Override
    public void attachBaseContext(Context base) {
        // On Android N and later the context is wrapped with the saved language code; older
        // versions keep the base context.
        super.attachBaseContext(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? LocaleContextWrapper.wrap(base, UserPrefs.getInstance(base).getLanguage().code)
                : base);
    }



    /**
     * Every extra falls back to an empty string when its key is absent, except cast_type, which
     * defaults to singleVideo's value.
     */
    public final void handleIntent(Intent intent) {
        String pushNotificationId = (intent.hasExtra("pushnotification_id")) ? intent.getStringExtra("pushnotification_id") : "";

        NotifType notifType = NotifType.fromValue((intent.hasExtra("type")) ? intent.getStringExtra("type") : "");

        String objectId = (intent.hasExtra("object_id")) ? intent.getStringExtra("object_id") : "";

        String senderId = (intent.hasExtra("sender_userid")) ? intent.getStringExtra("sender_userid") : "";

        String senderName = (intent.hasExtra("sender_username")) ? intent.getStringExtra("sender_username") : "";

        CallType castType = CallType.fromValue((intent.hasExtra("cast_type")) ? intent.getStringExtra("cast_type") : CallType.singleVideo.value);
        // Stored before the emptiness check, so onResume sees even an empty id; an empty id skips
        // all routing below.
        this.pushNotificationId = pushNotificationId;

        if (!TextUtils.isEmpty(pushNotificationId)) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // The count is read once and one pop is queued per entry, so the whole back stack is
            // emptied before the notification's screen is shown.
            int backStackCount = fragmentManager.getBackStackEntryCount();
            for (int i = 0; i < backStackCount; i++) {

                fragmentManager.popBackStack();
            }

            // Branch order matters: a startedBroadcast type wins even when the id is
            // "otherProfile", and an "otherProfile" id wins over the gift and withdraw types.
            if (notifType == NotifType.startedBroadcast) {

                Intent i = App.createBroadcastIntent(this, objectId, senderId, senderName, String.valueOf(0), castType);
                startActivity(i);

            } else if (pushNotificationId.equalsIgnoreCase("otherProfile")) {

                // These extras are read only for this branch, with the same empty-string fallback;
                // isAdmin is false when the key is absent.
                String broadcastId = (intent.hasExtra("broadcastId")) ? intent.getStringExtra("broadcastId") : "";

                String presenterID = (intent.hasExtra("presenterID")) ? intent.getStringExtra("presenterID") : "";

                String presenterName = (intent.hasExtra("presenterName")) ? intent.getStringExtra("presenterName") : "";

                boolean isAdmin = (intent.hasExtra("isAdmin")) && intent.getBooleanExtra("isAdmin", false);

                String viewCount = (intent.hasExtra("viewsCount")) ? intent.getStringExtra("viewsCount") : "";

                // Starts a go-live through the bottom bar with the sender, broadcast and presenter
                // details; no NotificationsUpdate is sent for this id.
                menuHolder.bottomMenu.startGoLive(senderId, senderName, broadcastId, presenterID, presenterName, isAdmin, viewCount, castType);

            } else if (notifType == NotifType.giftReceived) {

                HomeActivity.replaceFragment(getSupportFragmentManager(), CategoryFragment.newInstance());
            } else if (notifType == NotifType.withdrawApproved || notifType == NotifType.withdrawCancelled) {

                HomeActivity.replaceFragment(getSupportFragmentManager(), WithdrawListFragment.newInstance());
            } else {

                // highlight only the people tab and open it for this notification
                BottomBarController bottomMenu = menuHolder.bottomMenu;
                // Any other type, an unknown one included, lands here; its value, the object and
                // the sender go into a new PeopleFragment, and the icons are recoloured by hand
                // before selectTab opens it.
                String type = notifType.value;
                bottomMenu.homeIcon.setColorFilter(AppUtils.getColorSafe(R.color.bottomBarIcUnSelected));
                bottomMenu.liveFeedsIcon.setColorFilter(AppUtils.getColorSafe(R.color.bottomBarIcUnSelected));
                bottomMenu.goLiveIcon.setColorFilter(AppUtils.getColorSafe(R.color.bottomBarIcUnSelected));
                bottomMenu.notificationIcon.setColorFilter(AppUtils.getColorSafe(R.color.bottomBarIcUnSelected));
                bottomMenu.peopleIcon.setColorFilter(AppUtils.getColorSafe(R.color.bottomBarIcSelected));
                bottomMenu.peopleFragment = PeopleFragment.newInstance(type, objectId, senderId, senderName);
                bottomMenu.selectTab(BottomBarController.Tab.people);
            }

            // Every handled notification except "otherProfile" is reported through
            // NotificationsUpdate, with a HomeActivityCallback bound to this activity for the
            // reply.
            if (!pushNotificationId.equalsIgnoreCase("otherProfile")) {
                new NotificationsUpdate(pushNotificationId).execute(new HomeActivityCallback(this));

            }

        }
    }

    /**
     * Static, so one reference is shared by all instances of the activity.
     */
    public static RelativeLayout resumeLayout;
    public TextView resumeTaskText;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        AppUtils.updateSecurityProvider(this);
        // setContentView must come before MenuHolder, which looks its views up in this layout.
        setContentView(R.layout.activity_home);

        menuHolder = new MenuHolder(this);

        resumeLayout = (RelativeLayout)findViewById(R.id.resumeLay);

        resumeTaskText = (TextView)findViewById(R.id.resumeTask);

        resumeTaskText.setTypeface(App.getFonts().getPoppins());

        // Covers coarse and fine location under request code 500; its results arrive through
        // onRequestPermissionsResult, which forwards them before the activity's own handling.
        permissionRequester = new PermissionRequester(this, new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
        }, 500);





        if(UserPrefs.getInstance(this).getLive().equalsIgnoreCase("yes")){


            String[] PERMISSIONS = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.RECORD_AUDIO,

            };
        }

        // The launch intent goes through the same routing as later intents from onNewIntent, and
        // only after the menu exists, since several branches use it.
        handleIntent(getIntent());
    }

    /**
     * When set, the next onResume reloads the list in the visible tagged fragment and then clears
     * it.
     */
    public static boolean pendingFragmentRefresh;
   @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // handleIntent receives the new intent directly; getIntent() is not updated here, so it
        // still returns the launch intent.
        handleIntent(intent);
    }

    // request handler
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The requester sees every result first, whatever the code; the activity's own branches
        // run after it.
        if (permissionRequester != null) {
            permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        try {
            // Request code 1 comes from the dialog's allow button, and every permission it asked
            // for must be granted. Every other code, including 500 from permissionRequester,
            // falls to the people-tab branch, where only grantResults[0], the first permission
            // asked for, decides. An empty array from an interrupted request grants nothing, and
            // in that branch it throws and the catch below absorbs it.
            if (requestCode == 1) {
                if (PermissionRequester.allGranted(grantResults)) {
                    // Starts PreBroadcastActivity, then dismisses the dialog if one was shown; a
                    // partial grant leaves the dialog open.
                    startActivity(PreBroadcastActivity.createIntent(this));
                    if (permissionDialog != null) {
                        permissionDialog.dismiss();
                    }
                }
            } else {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PeopleFragment peopleFragment = PeopleFragment.newInstance("", "", "", "");
                    // The boolean array fills the varargs parameter, so the first overload adds
                    // the PeopleFragment on top of the main container and keeps it on the back
                    // stack.
                    replaceFragment(getSupportFragmentManager(), peopleFragment, R.id.mainMenuContainer, new boolean[]{true});
                    menuHolder.bottomMenu.selectTab(BottomBarController.Tab.people);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }



    }

    @Override
    public void onBackPressed() {

        // Looks up the fragment under the shared tag so the bar highlights the tab it belongs to:
        // LiveListFragment maps to the notification tab, and PeopleFragment and ProfileFragment
        // both map to the people tab. Icons are updated before super pops anything.
        Fragment fragmentName=getSupportFragmentManager().findFragmentByTag("HomeActivity");
        int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();

        if(fragmentName!=null){
            if (fragmentName instanceof HomeFragment){
                BottomBarController bottomMenu=menuHolder.bottomMenu;
                bottomMenu.updateIcons(BottomBarController.Tab.home);
            }else if (fragmentName instanceof LiveFeedFragment){

                menuHolder.bottomMenu.updateIcons(BottomBarController.Tab.liveFeeds);

            }else if (fragmentName instanceof LiveListFragment){

                menuHolder.bottomMenu.updateIcons(BottomBarController.Tab.notification);

            }else if (fragmentName instanceof PeopleFragment || fragmentName instanceof ProfileFragment){

                menuHolder.bottomMenu.updateIcons(BottomBarController.Tab.people);

            }

        }




        // With an empty back stack the first press only shows a toast and arms exitPending, and a
        // second press within 2000 ms reaches super, which closes the activity; with entries on
        // the stack every press goes to super. Example: a press at 0 ms toasts, one at 1500 ms
        // exits, one at 2500 ms would toast again.
        if(!exitPending && backStackEntryCount<=0){

            exitPending = true;
            AppUtils.showToastRes(R.string.str_exit_confirmation);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        }else{
            super.onBackPressed();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingFragmentRefresh) {

            Fragment fragmentName=getSupportFragmentManager().findFragmentByTag("HomeActivity");
            if(fragmentName!=null
                    && fragmentName instanceof HomeFragment ){

                HomeFragment homeFragment=(HomeFragment)fragmentName;
                try{
                    // Resetting the scroll listener first makes currentPage the starting page, so
                    // the chosen tab is fetched from the beginning; any exception from these
                    // fields is printed and the resume goes on.
                    homeFragment.views.scrollListener.reset();

                    // The tab is compared case-insensitively with localized resource strings; a
                    // tab matching neither recent nor watched is not reloaded.
                    if(homeFragment.currentTab.equalsIgnoreCase(AppUtils.getStringSafe(R.string.str_val_recent))) {

                        homeFragment.loadRecent(homeFragment.views.scrollListener.currentPage);
                    }else if(homeFragment.currentTab.equalsIgnoreCase(AppUtils.getStringSafe(R.string.str_val_watched))) {

                        homeFragment.loadWatched(homeFragment.views.scrollListener.currentPage);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }else if(fragmentName!=null
                    && fragmentName instanceof BroadcastSearchFragment ){

                BroadcastSearchFragment broadcastSearchFragment=(BroadcastSearchFragment)fragmentName;
                try{
                    broadcastSearchFragment.views.scrollListener.reset();
                    // A null search box reloads with an empty query.
                    String searchText=broadcastSearchFragment.searchInput!=null?broadcastSearchFragment.searchInput.getText().toString():"";

                    broadcastSearchFragment.loadBroadcasts(searchText,broadcastSearchFragment.views.scrollListener.currentPage);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }else if(fragmentName!=null
                    && fragmentName instanceof BroadcastListFragment ){

                BroadcastListFragment broadcastListFragment=(BroadcastListFragment)fragmentName;

                try{
                    broadcastListFragment.holder.scrollListener.reset();
                    // This list always reloads the Mybroadcast listing.
                    broadcastListFragment.loadBroadcasts(BroadcastListRequest.ListingType.Mybroadcast,broadcastListFragment.holder.scrollListener.currentPage);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }


            // Cleared even when no tagged fragment matched, so a refresh request lasts for one
            // resume only.
            pendingFragmentRefresh = false;
        }
        // The three branches are exclusive: a pending wallet fragment wins, then one skipped
        // resume, then the live-resume check.
        if (pendingProfileFragment) {
            WalletRootFragment walletRootFragment = new WalletRootFragment();

            replaceFragment(getSupportFragmentManager(), walletRootFragment, R.id.mainMenuContainer);

            pendingProfileFragment = false;
        } else if (skipNextResume) {
            skipNextResume = false;
        } else {

            if(UserPrefs.getInstance(this).getLive().equalsIgnoreCase("yes")){
                // While the live preference is "yes", an "otherProfile" id skips the resume and
                // falls through to clearing the id; otherwise the broadcast is resumed from the
                // session's ids when all six permissions are granted, or the dialog is shown. Both
                // of those return early and keep pushNotificationId.
                if(pushNotificationId != null && pushNotificationId.equalsIgnoreCase("otherProfile")){
                }else if(hasPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO})) {

                    Intent i = App.createResumeBroadcastIntent(this, App.getSession().getBroadcastId(), App.getSession().getUserId(), App.getSession().getUserName(), String.valueOf(0), true);
                    startActivity(i);
                    return;
                }else{
                    showPermissionDialog();
                    return;
                }

            }

            // Reached unless the live branch returned early, so the id only affects resumes until
            // one runs to completion.
            pushNotificationId = null;
        }

    }

    /**
     * Returns true for a null or empty array and stops at the first permission not granted; with
     * camera denied, for example, the loop ends at camera and returns false.
     */
    public boolean hasPermissions(String[] permissionArray){
        boolean permission = true;
        if(permissionArray != null) {
            for (String pPermission : permissionArray) {
                int res = ContextCompat.checkSelfPermission(this, pPermission);
                if(res != PackageManager.PERMISSION_GRANTED){
                    permission = false;
                    break;
                }
            }
        }
        return permission;
    }

    public static void replaceFragment(FragmentManager fragmentmanager, Fragment fragment, int containerId, boolean... addToBackStack) {
        try {
            // The back stack is used unless the first flag is false: no flags or {true} give true,
            // {false} gives false, and any flags after the first are ignored.
            boolean shouldAddtoStack = !(addToBackStack.length > 0 && !addToBackStack[0]);
            // A null fragment commits nothing; any exception from building or committing the
            // transaction is printed and swallowed.
            if (fragment != null) {

                // The "HomeActivity" tag given to every added fragment is what onBackPressed and
                // onResume look up.
                FragmentTransaction transaction = fragmentmanager.beginTransaction();
                transaction.setCustomAnimations(
                        R.anim.fade_in,
                        R.anim.shrink_to_middle,
                        R.anim.grow_from_middle,
                        R.anim.trans_left_out);
                // op 1 adds the fragment to the container
                transaction.add(containerId, fragment, "HomeActivity");
                if (shouldAddtoStack) {
                    transaction.addToBackStack(null);
                }
                transaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void replaceFragment(FragmentManager fragmentmanager, Fragment fragment, boolean... addToBackStack) {
        // Forwards with insertMode false, so this form also adds rather than replaces, always into
        // the main container.
        replaceFragment(fragmentmanager, fragment, R.id.mainMenuContainer, false, addToBackStack);
    }

    public static void replaceFragment(FragmentManager fragmentmanager, Fragment fragment, int containerId, boolean insertMode,
                                       boolean... addToBackStack) {
        try {
            boolean shouldAddtoStack = !(addToBackStack.length > 0 && !addToBackStack[0]);
            if (fragment != null) {

                FragmentTransaction transaction = fragmentmanager.beginTransaction();
                transaction.setCustomAnimations(
                        R.anim.fade_in,
                        R.anim.shrink_to_middle,
                        R.anim.grow_from_middle,
                        R.anim.trans_left_out);
                // op 2 replaces the container's content, op 1 adds on top of it
                if (insertMode) {
                    // Only the replace path checks for a zero container id; the add path passes it
                    // straight to the transaction.
                    if (containerId == 0) {
                        throw new IllegalArgumentException("Must use non-zero containerViewId");
                    }
                    transaction.replace(containerId, fragment, "HomeActivity");
                } else {
                    transaction.add(containerId, fragment, "HomeActivity");
                }

                if (shouldAddtoStack) {
                    transaction.addToBackStack(null);
                }
                transaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Other screens' name for replaceFragment (add on top of the container, kept on the back stack). */
    public static void openFragment(FragmentManager fragmentmanager, Fragment fragment, int... containerId) {
        // Without an id it uses the main container, and ids after the first are ignored; the call
        // resolves to the first overload, so the fragment is added and kept on the back stack.
        replaceFragment(fragmentmanager, fragment, containerId.length > 0 ? containerId[0] : R.id.mainMenuContainer);
    }

    /** Other screens' name for replaceFragment. */
    public static void showFragment(FragmentManager fragmentmanager, Fragment fragment, int containerId) {
        // Same as the three-argument replaceFragment: adds into containerId and keeps the fragment
        // on the back stack.
        replaceFragment(fragmentmanager, fragment, containerId);
    }

    public void showPermissionDialog(){

        // A new dialog is built on each call and stored in permissionDialog, replacing the earlier
        // reference.
        permissionDialog = new Dialog(this, R.style.NewDialog);
        permissionDialog.setContentView(R.layout.permission_dialog);

        Window window = permissionDialog.getWindow();
        // The dialog wraps its content and is centred, with the screen behind it dimmed to 0.7.
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        // Setting window dim level
        permissionDialog.getWindow().getAttributes().dimAmount = 0.7f;
        // Enabling dim on window
        permissionDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        TextView locationIc = (TextView) permissionDialog.findViewById(R.id.locationIcon);
        TextView cameraIc = (TextView) permissionDialog.findViewById(R.id.cameraIcon);
        TextView folderIc = (TextView) permissionDialog.findViewById(R.id.folderIcon);
        TextView microphoneIcon = (TextView) permissionDialog.findViewById(R.id.microPhoneIcon);
        TextView permReq = (TextView) permissionDialog.findViewById(R.id.perm_required);
        TextView descPerm = (TextView) permissionDialog.findViewById(R.id.descPerm);

        TextView txtAllow = (TextView) permissionDialog.findViewById(R.id.txtAllowPermission);


        // The four icon views use the FontAwesome face and the three text views use Poppins.
        locationIc.setTypeface(FontProvider.getInstance(this).getFontAwesome());
        cameraIc.setTypeface(FontProvider.getInstance(this).getFontAwesome());
        folderIc.setTypeface(FontProvider.getInstance(this).getFontAwesome());
        microphoneIcon.setTypeface(FontProvider.getInstance(this).getFontAwesome());
        permReq.setTypeface(FontProvider.getInstance(this).getPoppins());
        descPerm.setTypeface(FontProvider.getInstance(this).getPoppins());
        txtAllow.setTypeface(FontProvider.getInstance(this).getPoppins());


        txtAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String[] PERMISSIONS = {
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.RECORD_AUDIO
                        };
                // Requests only when something is missing, under code 1, so
                // onRequestPermissionsResult can launch once all are granted; if everything is
                // already granted it starts PreBroadcastActivity at once and the dialog stays
                // showing.
                if (!hasPermissions(PERMISSIONS)) {
                    ActivityCompat.requestPermissions(HomeActivity.this, PERMISSIONS, 1);

                } else {
                    startActivity(PreBroadcastActivity.createIntent(HomeActivity.this));

                }
            }
        });

        permissionDialog.show();


    }
}
