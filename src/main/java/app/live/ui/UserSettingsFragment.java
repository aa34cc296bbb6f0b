/*
 * A settings menu screen. Its holder binds each row to a click that opens another fragment in the
 * home container, opens an external page, or shows the logout dialog. The holder is built in
 * onCreateView. It also sets the language label from the stored language and hides the
 * change-password rows when the stored FbLogin value is "yes". The profile field is passed to
 * EditProfileFragment when edit profile is tapped, so it must be set before that click to carry
 * data.
 */
package app.live.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.dialog.LogoutDialog;
import app.listener.Placeholder;
import app.util.AppUtils;
import app.util.UserPrefs;
import app.wallet.WalletRootFragment;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.activity.HomeActivity;
import com.fenleto.liveplus.ui.CompatImageView;
import com.fenleto.liveplus.ui.CompatTextView;
import com.golive.android.R;

public class UserSettingsFragment extends Fragment {


    /**
     * Null until onCreateView; onPause needs it to find the root view.
     */
    public UserSettingsHolder binding;
    /**
     * Passed as it is to EditProfileFragment.profileData; it stays null unless whoever creates
     * this fragment sets it.
     */
    public Placeholder profile;

    @Override
    public void onPause() {
        // Hides the soft keyboard from the root view before pausing.
        AppUtils.hideKeyboard(binding.root);
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        binding = new UserSettingsHolder(inflater.inflate(R.layout.usersetting_frag, container,
                false));

        return binding.root;
    }

    /**
     * Uses an ACTION_VIEW intent; startActivity throws ActivityNotFoundException if no app on the
     * device can open the URL.
     */
    public void openUrl(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }

    /**
     * Finds every row and acts as the one click listener for all of them, dispatching on the view
     * id.
     */
    public class UserSettingsHolder implements View.OnClickListener {
        public final View root;

        public CompatImageView backButton;
        public CompatTextView editProfileView;
        public CompatTextView changePasswordView;
        public CompatTextView updateSettingsView;
        public CompatTextView followRequestView;
        public CompatTextView joinedGroupView;
        public CompatTextView blockedView;
        public CompatTextView termsView;
        public CompatTextView walletView;
        public CompatTextView privacyPolicyView;
        public CompatTextView helpCenterView;
        public CompatTextView logoutView;
        public View changePasswordContainer;
        public CompatTextView languageLayoutText;
        public View languageLayout;

        public UserSettingsHolder(View view) {
            root = view;

            backButton = view.findViewById(R.id.user_sett_back);

            editProfileView = view.findViewById(R.id.edit_profile);
            changePasswordView = view.findViewById(R.id.chg_pass);
            updateSettingsView = view.findViewById(R.id.update_set);
            followRequestView = view.findViewById(R.id.follow_req);
            joinedGroupView = view.findViewById(R.id.joined_grp);
            blockedView = view.findViewById(R.id.blocked);
            termsView = view.findViewById(R.id.terms);
            walletView = view.findViewById(R.id.txtWallet);
            privacyPolicyView = view.findViewById(R.id.privacyPolicy);
            helpCenterView = view.findViewById(R.id.helpCenter);
            logoutView = view.findViewById(R.id.log_out);
            changePasswordContainer = view.findViewById(R.id.view_chg_pass);

            languageLayoutText = view.findViewById(R.id.language);

            // language label by position of the selected language
            switch (App.getPreferences().getLanguage().ordinal()) {
                // Enum positions 0 to 4 map to fixed labels, and any later position shows the
                // literal "Un-defined", so reordering the language enum changes which label
                // appears.
                case 0:
                    languageLayoutText.setText(AppUtils.getStringSafe(R.string.lang_eng));
                    break;
                case 1:
                    languageLayoutText.setText(AppUtils.getStringSafe(R.string.lang_indonesia));
                    break;
                case 2:
                    languageLayoutText.setText(AppUtils.getStringSafe(R.string.lang_arabic));
                    break;
                case 3:
                    languageLayoutText.setText(AppUtils.getStringSafe(R.string.lang_french));
                    break;
                case 4:
                    languageLayoutText.setText(AppUtils.getStringSafe(R.string.lang_german));
                    break;
                default:
                    languageLayoutText.setText("Un-defined");
                    break;
            }

            languageLayout = view.findViewById(R.id.layoutLanguage);
            // The language row is always shown, whatever the stored language.
            languageLayout.setVisibility(View.VISIBLE);

            // The stored FbLogin value is compared with "yes" ignoring case; a match hides both
            // the change-password row and its container.
            if (UserPrefs.getInstance(getActivity()).getFbLogin().equalsIgnoreCase("yes")) {
                changePasswordContainer.setVisibility(View.GONE);
                changePasswordView.setVisibility(View.GONE);
            } else {
                changePasswordContainer.setVisibility(View.VISIBLE);
                changePasswordView.setVisibility(View.VISIBLE);
            }

            backButton.setOnClickListener(this);

            editProfileView.setOnClickListener(this);
            changePasswordView.setOnClickListener(this);
            updateSettingsView.setOnClickListener(this);
            followRequestView.setOnClickListener(this);
            joinedGroupView.setOnClickListener(this);
            blockedView.setOnClickListener(this);
            termsView.setOnClickListener(this);
            privacyPolicyView.setOnClickListener(this);
            helpCenterView.setOnClickListener(this);
            // The listener is on the language row, not on its label text, so its clicks arrive
            // with the layoutLanguage id.
            languageLayout.setOnClickListener(this);
            logoutView.setOnClickListener(this);
            walletView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.user_sett_back:
                    // Back pops the activity's support fragment back stack.
                    getActivity().getSupportFragmentManager().popBackStack();
                    break;
                case R.id.txtWallet:
                    // Every navigation row goes through HomeActivity.showFragment with this
                    // fragment's fragment manager and the mainMenuContainer target.
                    HomeActivity.showFragment(getFragmentManager(),
                            new WalletRootFragment(), R.id.mainMenuContainer);
                    break;
                case R.id.edit_profile:
                    EditProfileFragment editProfileFragment = new EditProfileFragment();
                    // The edit screen receives whatever profile holds at click time, which may be
                    // null.
                    editProfileFragment.profileData = profile;

                    HomeActivity.showFragment(getFragmentManager(),
                            editProfileFragment, R.id.mainMenuContainer);
                    break;
                case R.id.chg_pass:
                    HomeActivity.showFragment(getFragmentManager(),
                            new ChangePasswordFragment(), R.id.mainMenuContainer);
                    break;
                case R.id.update_set:
                    HomeActivity.showFragment(getFragmentManager(),
                            new SettingsFragment(), R.id.mainMenuContainer);
                    break;
                case R.id.follow_req:
                    HomeActivity.showFragment(getFragmentManager(),
                            new RequestListFragment(), R.id.mainMenuContainer);
                    break;
                case R.id.joined_grp:
                    HomeActivity.showFragment(getFragmentManager(),
                            GroupsFragment.newInstance("", false, null), R.id.mainMenuContainer);
                    break;
                case R.id.blocked:
                    HomeActivity.showFragment(getFragmentManager(),
                            new BlockListFragment(), R.id.mainMenuContainer);
                    break;
                case R.id.layoutLanguage:
                    HomeActivity.showFragment(getFragmentManager(),
                            new LanguageFragment(), R.id.mainMenuContainer);
                    break;
                case R.id.terms:
                    // Terms, privacy policy and help center all open the same page.
                    openUrl("https://streaming.example/#/blog/privacy-policy");
                    break;
                case R.id.privacyPolicy:
                    openUrl("https://streaming.example/#/blog/privacy-policy");
                    break;
                case R.id.helpCenter:
                    openUrl("https://streaming.example/#/blog/privacy-policy");
                    break;
                case R.id.log_out:
                    // Logout is handed entirely to LogoutDialog, which is built on the hosting
                    // activity.
                    new LogoutDialog(getActivity()).show();
                    break;
            }
        }
    }
}
