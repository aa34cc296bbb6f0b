package app.account.callbacks;

import android.content.Context;
import android.view.View;

import app.util.GoogleSignInHelper;
import app.util.GoogleSignInListener;

import b.w.y;

import c.f.a.b.b.a.d.d.j_2;
import c.f.a.b.d.k.h.m;
import c.f.a.b.d.l.g0;
import c.f.a.b.d.l.h0;
import c.f.a.b.d.l.s;

import com.fenleto.liveplus.activity.LoginActivity;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

public class SignOutClickListener implements View.OnClickListener {

    public final LoginActivity loginActivity;

    public SignOutClickListener(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onClick(View v) {
        // Signs the Google client out and reports completion to the helper's listener
        GoogleSignInHelper helper = loginActivity.googleSignInHelper;
        c.f.a.b.b.a.d.b_2 signInClient = helper.signInClient;
        c.f.a.b.d.k.c_2 apiClient = signInClient.g;
        Context context = signInClient.a;
        // When c() returns 3, the result is completed locally with Status.f and nothing goes
        // through apiClient. Any other value sends a j_2 request through apiClient.a.
        int useStatusResult = signInClient.c() == 3 ? 1 : 0;
        // These run before the branch, so they happen on both paths.
        c.f.a.b.b.a.d.d.i_2.a.a("Signing out");
        c.f.a.b.b.a.d.d.i_2.a(context);
        BasePendingResult result;
        if (useStatusResult != 0) {
            Status status = Status.f;
            y.a(status, "Result must not be null");
            result = new m(apiClient);
            result.a((c.f.a.b.d.k.f_2) status);
        } else {
            result = apiClient.a(new j_2(apiClient));
        }
        // Both branches produce one BasePendingResult, so the same g0 conversion and
        // GoogleSignInListener handle either path.
        h0 resultConverter = new h0();
        s.b_2 statusConverter = s.a;
        c.f.a.b.n.g_2 taskSource = new c.f.a.b.n.g_2<>();
        result.a(new g0(result, taskSource, resultConverter, statusConverter));
        taskSource.a.a(helper.activity, new GoogleSignInListener(helper));
    }
}
