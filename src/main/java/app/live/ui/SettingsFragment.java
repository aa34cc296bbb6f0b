/*
 * A settings screen with three toggles, for notify, private and automatic group invite, kept in
 * step with the app preferences. The toggles are set from the preferences when the view is
 * created. Each click posts only the clicked setting through UpdateBroadcastSettingsRequest. A
 * true reply writes all three values from details into the preferences. A false status, a
 * malformed reply or a network error toasts and resets the toggles from the preferences, which
 * undoes the click. A progress overlay follows the request's loading state.
 */
package app.live.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import app.api.UpdateBroadcastSettingsRequest;
import app.api.base.Callback;
import app.util.AppUtils;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.ui.CompatImageView;
import com.golive.android.R;

import org.json.JSONObject;

public class SettingsFragment extends Fragment {


    /**
     * Null until onCreateView; onPause, refreshToggles and the request callback all read it.
     */
    public SettingsHolder binding;


    @Override
    public void onPause() {
        // Hides the soft keyboard from the root view before the fragment pauses.
        AppUtils.hideKeyboard(binding.root);
        super.onPause();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = new SettingsHolder(inflater.inflate(R.layout.setting_frag, container, false));

        //toggle settings values
        refreshToggles();


        return binding.root;
    }

    /**
     * Reads the three stored preferences; after a failed post this puts each toggle back to its
     * last stored value.
     */
    public final void refreshToggles() {
        binding.notifyToggle.setChecked(App.getPreferences().isNotify());

        binding.privateToggle.setChecked(App.getPreferences().isPrivate());

        binding.groupInviteToggle.setChecked(App.getPreferences().isAutoInvite());
    }


    /**
     * SettingsHolder.onClick passes the clicked toggle's state in one argument and null in the
     * other two.
     */
    public final void postSettings(Boolean notify, Boolean isPrivate, Boolean autoGroupInvite) {
        UpdateBroadcastSettingsRequest request = new UpdateBroadcastSettingsRequest(
                notify, isPrivate, autoGroupInvite);

        request.execute(new Callback() {
            @Override
            public void onSuccess(String result) {
                // A null or empty reply does nothing: the toggle stays as clicked and the
                // preferences are unchanged.
                if (result != null && !result.equals("")) {
                    try {

                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                            JSONObject details = jsonObject.getJSONObject("details");

                            // A key missing from details is stored as an empty string instead of
                            // keeping the old preference.
                            String notify = details.has("is_notify") ? details.getString("is_notify") : "";
                            String isPrivate = details.has("is_private") ? details.getString("is_private") : "";
                            String isAutoGrpInvite = details.has("is_auto_group_invite") ? details.getString("is_auto_group_invite") : "";

                            // The toggles are not refreshed on success; they already show the
                            // state the user clicked.
                            App.getPreferences().setNotify(notify);
                            App.getPreferences().setPrivate(isPrivate);
                            App.getPreferences().setAutoInvite(isAutoGrpInvite);

                        } else {

                            // getString throws if status_message is missing, and the catch below
                            // then gives the retry toast and the refresh.
                            String error = jsonObject.getString("status_message");
                            AppUtils.showToast(error);
                            refreshToggles();
                        }

                    } catch (Exception e) {
                        // Malformed JSON, or a missing "status" or "details", is logged, a toast is
                        // shown and the toggles are put back to the stored values.
                        e.printStackTrace();
                        AppUtils.showToastRes(R.string.str_toast_please_try_again);
                        refreshToggles();
                    }

                }
            }

            @Override
            public void onError(Exception e) {
                // A network error shows a toast and puts the toggles back to the stored
                // preferences.
                AppUtils.showToastRes(R.string.str_toast_please_try_again);
                refreshToggles();
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                // The progress overlay is shown while the request loads and hidden when it ends.
                if (isLoading) {
                    binding.progressLayout.setVisibility(View.VISIBLE);
                } else {
                    binding.progressLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Looks up the views and acts as the one click listener for back and the three toggles,
     * dispatching on the view id.
     */
    public class SettingsHolder implements View.OnClickListener {
        public final View root;

        public CompatImageView backButton;
        public ToggleButton notifyToggle;
        public ToggleButton privateToggle;
        public ToggleButton groupInviteToggle;

        public RelativeLayout progressLayout;

        public SettingsHolder(View view) {
            root = view;

            backButton = (CompatImageView) view.findViewById(R.id.prof_back);
            progressLayout = view.findViewById(R.id.progress_lay);

            notifyToggle = view.findViewById(R.id.notify_toggle);
            privateToggle = view.findViewById(R.id.private_toggle);
            groupInviteToggle = view.findViewById(R.id.grpinvite_toggle);

            backButton.setOnClickListener(this);
            notifyToggle.setOnClickListener(this);
            privateToggle.setOnClickListener(this);
            groupInviteToggle.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.prof_back:
                    // Back pops the activity's support fragment back stack.
                    getActivity().getSupportFragmentManager().popBackStack();
                    break;
                case R.id.notify_toggle:
                    // A ToggleButton flips its checked state before its click listener runs, so
                    // isChecked is already the new value.
                    postSettings(notifyToggle.isChecked(), null, null);
                    break;
                case R.id.private_toggle:
                    postSettings(null, privateToggle.isChecked(), null);
                    break;
                case R.id.grpinvite_toggle:
                    postSettings(null, null, groupInviteToggle.isChecked());
                    break;

            }
        }
    }
}
