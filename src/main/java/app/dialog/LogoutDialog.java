package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.activity.LoginActivity;
import com.golive.android.R;

/**
 * Asks whether to log out. Yes clears the stored session (UserPrefs.clear) and opens the login
 * screen as a new task, so the back button does not return to the signed-in screens.
 */
public class LogoutDialog {

    public final Context context;

    public LogoutDialog(Context context) {
        this.context = context;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setMessage(R.string.str_logout_confirm)
                .setPositiveButton(R.string.str_logout_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                    }
                })
                .setNegativeButton(R.string.str_logout_no, null)
                .show();
    }

    public void logout() {
        App.getSession().clear();
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
