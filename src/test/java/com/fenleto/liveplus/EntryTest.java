/*
 * Drives the entry screens under Robolectric: splash, login by email, Facebook and Google, forgot
 * password, registration and a tapped push message. Each one runs against the backend and signal
 * servers that AppTestBase starts. Users are made directly in the backend or through signIn, and
 * each check reads one of four things: the intents a screen started, the latest toast, the values
 * in App.getSession(), or the records in backend.store(). Network answers arrive on the main
 * looper, so checks that wait for the server go through idleUntil, while input checks made on the
 * device are asserted right after the click.
 */
package com.fenleto.liveplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.fenleto.liveplus.activity.ForgotPassword;
import com.fenleto.liveplus.activity.HomeActivity;
import com.fenleto.liveplus.activity.LoginActivity;
import com.fenleto.liveplus.activity.SplashActivity;
import com.golive.android.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.ListView;

import app.live.ui2.PeopleFragment;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.fenleto.liveplus.activity.RegisterActivity;
import com.fenleto.liveplus.fcm.FCMCallbackService;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import javax.imageio.ImageIO;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import stub.backend.Store;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Start and account jobs, each from the screen a user reaches it by. */
@RunWith(RobolectricTestRunner.class)
public class EntryTest extends AppTestBase {

    /**
     * Takes the next started intent off the shadow's queue, so each call returns a different one,
     * or null when nothing more was started; waits use peekNextStartedActivity instead so that the
     * intent is still there to check.
     */
    private static Intent next(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void splashOpensLoginOrHome() {
        SplashActivity splash = start(SplashActivity.class);
        // After 900 ms of looper time nothing has been started yet, and after 200 ms more the
        // login screen has been, so the splash delay lies between 900 and 1100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(next(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(LoginActivity.class.getName(), next(splash).getComponent().getClassName());

        // Once the session holds a user id and token, a new splash goes to Home instead of Login.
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

        // Both fields are empty, so the screen refuses before any request is sent and the toast
        // can be checked without idling.
        login.findViewById(R.id.login_txt).performClick();
        assertEquals(login.getString(R.string.str_toast_enter_user_name), ShadowToast.getTextOfLatestToast());

        user.setText("lena@mail.test");
        password.setText("wrong");
        login.findViewById(R.id.login_txt).performClick();
        // A wrong password is refused by the server; its answer is the second toast of this test,
        // and that toast mentions the password.
        idleUntil(() -> ShadowToast.shownToastCount() == 2);
        assertTrue(ShadowToast.getTextOfLatestToast().toLowerCase().contains("password"));
        // A failed login starts no screen.
        assertNull(next(login));

        // The password padded with spaces is accepted as the right one.
        password.setText(" secret ");
        login.findViewById(R.id.login_txt).performClick();
        // peek instead of next, so that the assertion below can still take the intent.
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), next(login).getComponent().getClassName());
        // The session now holds the server's id and token for lena, the values the login callbacks
        // store.
        assertEquals(backend.userIdByUsername("lena"), App.getSession().getUserId());
        assertEquals(backend.accessToken(App.getSession().getUserId()), App.getSession().getAccessToken());
    }

    @Test
    public void forgotPasswordChecksTheAddress() {
        backend.createUser("finn", "finn@mail.test", "secret");
        LoginActivity login = start(LoginActivity.class);
        // The link only starts ForgotPassword; Robolectric does not launch it, so the screen is
        // built on its own below.
        login.findViewById(R.id.forgot_txt).performClick();
        assertEquals(ForgotPassword.class.getName(), next(login).getComponent().getClassName());

        ForgotPassword forgot = start(ForgotPassword.class);
        EditText email = forgot.findViewById(R.id.email_address);
        email.setText("not-an-address");
        forgot.findViewById(R.id.submit_txt).performClick();
        // A malformed address is refused on the device with a toast and no request.
        assertEquals(forgot.getString(R.string.str_toast_pls_enter_valid_email_id), ShadowToast.getTextOfLatestToast());

        email.setText("nobody@mail.test");
        forgot.findViewById(R.id.submit_txt).performClick();
        // An address that no user has gets an answer toast from the server, the second toast here,
        // and the screen stays open.
        idleUntil(() -> ShadowToast.shownToastCount() == 2);
        assertTrue(!forgot.isFinishing());

        email.setText("finn@mail.test");
        forgot.findViewById(R.id.submit_txt).performClick();
        // For a known address the screen finishes itself once the server has answered.
        idleUntil(forgot::isFinishing);

        // an address whose domain has a subdomain, digits, a hyphen and capitals is valid too
        backend.createUser("nina", "nina@Mail-2.golive.test", "secret");
        ForgotPassword again = start(ForgotPassword.class);
        ((EditText) again.findViewById(R.id.email_address)).setText("nina@Mail-2.golive.test");
        again.findViewById(R.id.submit_txt).performClick();
        // The mixed-case address with a hyphen, digits and a subdomain passes the check on the
        // device and reaches the server, which finishes the screen as before.
        idleUntil(again::isFinishing);
    }

    /**
     * Waits until the activity starts a screen, then takes that intent and checks its target
     * class.
     */
    private static void idleUntilStarted(Activity activity, Class<?> type) {
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(type.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void loginWithFacebook() {
        // A preset Facebook token and profile let the button go on without any login UI; the app
        // then signs in with authId fb-42.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "app", "fb-42"));
        Profile.setCurrentProfile(new Profile("fb-42", "Fay", "Book", "Fay Book", "fay@mail.test"));
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.fb_login_txt).performClick();
        idleUntilStarted(login, HomeActivity.class);
        // The backend made a user for the Facebook id, and the profile picture was uploaded to it,
        // so pic is a path under /uploads/.
        Store.User fay = backend.store().user(App.getSession().getUserId());
        assertEquals("fb-42", fay.authId);
        assertTrue(fay.pic.contains("/uploads/"));
        // The session marks the login as a Facebook one with "yes".
        assertEquals("yes", App.getSession().getFbLogin());
    }

    /** Signs the account in with Google from the login screen; the login screen goes on from there. */
    private static LoginActivity signInWithGoogle(GoogleSignInAccount account) {
        // The account is set before the screen is built, so the button's sign-in flow finds it.
        GoogleSignIn.setAccount(account);
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.btnLoginWithGPlus).performClick();
        // The button starts the sign-in screen for a result; that result is fed back as RESULT_OK
        // with the same intent as its data.
        idleUntil(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK, signIn.intent);
        // Also removes the sign-in intent from the started queue, so the next next() call on this
        // screen returns what the login started afterwards.
        assertEquals(signIn.intent, next(login));
        return login;
    }

    @Test
    public void loginWithGoogle() {
        // The photo URL points at an image the backend serves, so the app can fetch it and upload
        // it as the user's picture.
        LoginActivity login = signInWithGoogle(new GoogleSignInAccount("g-77", "gina@mail.test", "Gina Green", "Gina", "Green",
                backend.baseUrl() + "/uploads/gift/1.png"));
        idleUntilStarted(login, HomeActivity.class);
        Store.User gina = backend.store().user(App.getSession().getUserId());
        assertEquals("g-77", gina.authId);
        assertEquals("gina@mail.test", gina.email);
        assertTrue(gina.pic.contains("/uploads/"));
    }

    @Test
    public void loginWithGoogleWhosePhotoCantBeFetched() {
        LoginActivity login = signInWithGoogle(new GoogleSignInAccount("g-78", "gil@mail.test", "Gil Gray", "Gil", "Gray",
                backend.baseUrl() + "/uploads/gift/missing.png"));
        // the login goes on without a picture
        idleUntilStarted(login, HomeActivity.class);
        // The user is still created with the Google id, even though the photo URL gives nothing to
        // fetch.
        assertEquals("g-78", backend.store().user(App.getSession().getUserId()).authId);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the picked picture is decoded for the avatar
    public void registerANewUser() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.signup_linear).performClick();
        assertEquals(RegisterActivity.class.getName(), next(login).getComponent().getClassName());
        RegisterActivity register = start(RegisterActivity.class);
        ((EditText) register.findViewById(R.id.first_name)).setText("Rita");
        ((EditText) register.findViewById(R.id.last_name)).setText("Reg");
        ((EditText) register.findViewById(R.id.user_name)).setText("rita");
        ((EditText) register.findViewById(R.id.password)).setText("secret");
        ((EditText) register.findViewById(R.id.email_address)).setText("rita@mail.test");
        register.findViewById(R.id.register_txt).performClick();
        // Every text field is filled, but the country is not yet picked, so the screen asks for
        // all fields.
        assertEquals(register.getString(R.string.entry_fill_all), ShadowToast.getTextOfLatestToast());

        register.findViewById(R.id.country).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker's list is looked up by android.R.id.list, and if the dialog has no view with
        // that id, by searching the dialog window's views.
        ListView countries = register.registrationForm.getDialog().findViewById(android.R.id.list) != null
                ? register.registrationForm.getDialog().findViewById(android.R.id.list)
                : findList(register.registrationForm.getDialog().getWindow().getDecorView());
        // Picking row 0 writes that row's item into nameField, as the next assertion checks.
        countries.performItemClick(countries.getAdapter().getView(0, null, countries), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(countries.getAdapter().getItem(0), register.nameField.getText().toString());

        // a picture whose upload fails on the network is reported, and the form goes on without it
        File picture = new File(register.getFilesDir(), "pick.png");
        // A real 64x48 PNG in the app's files dir, so that the picked file can be decoded when it
        // comes back.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", picture);
        register.findViewById(R.id.avatar).performClick();
        Intent pick = shadowOf(register).getNextStartedActivityForResult().intent;
        // The picker intent is also removed from the started queue, so that the Home intent is the
        // next one found later.
        assertEquals(pick, next(register));
        // The socket is closed when the block ends, leaving a port on this machine that nothing
        // listens on, so requests to it fail to connect.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Same host as the backend, but the closed port, so the upload started by the picked
        // picture fails on the network.
        App.serverUrl = "http://" + Uri.parse(backend.baseUrl()).getHost() + ":" + closedPort;
        shadowOf(register).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idleUntil(() -> register.getString(R.string.str_toast_please_try_again).equals(ShadowToast.getTextOfLatestToast()));
        // The server URL is set back before the form is sent, so the registration itself reaches
        // the backend.
        App.serverUrl = backend.baseUrl();
        // After the failed upload the progress overlay is hidden again.
        assertEquals(View.GONE, register.progressLayout.getVisibility());

        register.findViewById(R.id.register_txt).performClick();
        idleUntilStarted(register, HomeActivity.class);
        Store.User rita = backend.store().user(backend.userIdByUsername("rita"));
        assertEquals("rita@mail.test", rita.email);
        // The country stored for the user equals the screen's userId field, which the picker
        // filled.
        assertEquals(register.userId, rita.country);
        assertEquals(rita.id, App.getSession().getUserId());
    }

    /**
     * Depth-first search that returns the first ListView found in the tree, or null when there is
     * none.
     */
    private static ListView findList(android.view.View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void pushMessageOpensHomeAndIsReportedRead() {
        String me = signIn("pia");
        String other = backend.createUser("otto", "otto@mail.test", "secret");
        // The notification is put straight into the backend's store and starts out unread; the tap
        // later has to mark it read there.
        Store.Notification note = new Store.Notification();
        note.id = backend.store().nextId();
        note.toId = me;
        note.senderId = other;
        note.type = "follow";
        note.message = "otto follows you";
        backend.store().notifications.put(note.id, note);

        // The data keys the service reads: the push_notification_id is the store's note id, which
        // is what the later read report refers to.
        Map<String, String> data = new HashMap<>();
        data.put("type", "follow");
        data.put("message", note.message);
        data.put("push_notification_id", note.id);
        data.put("object_id", other);
        data.put("sender_user_id", other);
        data.put("sender_user_name", "otto");
        // The service is created by Robolectric and handed the message directly, with no messaging
        // connection in between.
        FCMCallbackService service = Robolectric.buildService(FCMCallbackService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is posted for the one message.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        // The notification's PendingIntent keeps the intent it wraps, which targets Home.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());

        // Home, opened with the tap intent, reports the push as read to the backend and shows the
        // people list for a follow push.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, tap).setup().get();
        idleUntil(() -> note.read);
        assertTrue(home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PeopleFragment));
    }
}
