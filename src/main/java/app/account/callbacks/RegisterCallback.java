/*
 * Receives a selection from the country picker and writes it into the registration screen: the
 * first argument goes into nameField, userId is stored on the activity, and the registrationForm
 * dialog is dismissed.
 */
package app.account.callbacks;

import com.fenleto.liveplus.activity.RegisterActivity;

import app.util.CountryPicker;

public class RegisterCallback implements CountryPicker.OnCountrySelectedListener {

    public final RegisterActivity registerActivity;

    public RegisterCallback(RegisterActivity registerActivity) {
        this.registerActivity = registerActivity;
    }

    @Override
    public void onDataReceived(String method, String userId, String userName) {
        registerActivity.nameField.setText(method);
        registerActivity.userId = userId;
        registerActivity.registrationForm.dismiss();
    }
}
