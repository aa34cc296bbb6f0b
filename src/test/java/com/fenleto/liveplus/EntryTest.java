package com.fenleto.liveplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.fenleto.liveplus.activity.ForgotPassword;
import com.fenleto.liveplus.activity.HomeActivity;
import com.fenleto.liveplus.activity.LoginActivity;
import com.fenleto.liveplus.activity.SplashActivity;
import com.golive.android.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Start and account jobs, each from the screen a user reaches it by. */
@RunWith(RobolectricTestRunner.class)
public class EntryTest extends AppTestBase {

    private static Intent next(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void splashOpensLoginOrHome() {
        SplashActivity splash = start(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(next(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(LoginActivity.class.getName(), next(splash).getComponent().getClassName());

        signIn("splashy");
        splash = start(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(HomeActivity.class.getName(), next(splash).getComponent().getClassName());
    }

    @Test
    public void loginWithEmailAndPassword() {
        backend.createUser("lena", "lena@mail.test", "secret");
        LoginActivity login = start(LoginActivity.class);
        EditText user = login.findViewById(R.id.email_address), password = login.findViewById(R.id.password);

        login.findViewById(R.id.login_txt).performClick();
        assertEquals(login.getString(R.string.str_toast_enter_user_name), ShadowToast.getTextOfLatestToast());

        user.setText("lena@mail.test");
        password.setText("wrong");
        login.findViewById(R.id.login_txt).performClick();
        idleUntil(() -> ShadowToast.shownToastCount() == 2);
        assertTrue(ShadowToast.getTextOfLatestToast().toLowerCase().contains("password"));
        assertNull(next(login));

        password.setText(" secret ");
        login.findViewById(R.id.login_txt).performClick();
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), next(login).getComponent().getClassName());
        assertEquals(backend.userIdByUsername("lena"), App.getSession().getUserId());
        assertEquals(backend.accessToken(App.getSession().getUserId()), App.getSession().getAccessToken());
    }

    @Test
    public void forgotPasswordChecksTheAddress() {
        backend.createUser("finn", "finn@mail.test", "secret");
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.forgot_txt).performClick();
        assertEquals(ForgotPassword.class.getName(), next(login).getComponent().getClassName());

        ForgotPassword forgot = start(ForgotPassword.class);
        EditText email = forgot.findViewById(R.id.email_address);
        email.setText("not-an-address");
        forgot.findViewById(R.id.submit_txt).performClick();
        assertEquals(forgot.getString(R.string.str_toast_pls_enter_valid_email_id), ShadowToast.getTextOfLatestToast());

        email.setText("nobody@mail.test");
        forgot.findViewById(R.id.submit_txt).performClick();
        idleUntil(() -> ShadowToast.shownToastCount() == 2);
        assertTrue(!forgot.isFinishing());

        email.setText("finn@mail.test");
        forgot.findViewById(R.id.submit_txt).performClick();
        idleUntil(forgot::isFinishing);
    }
}
