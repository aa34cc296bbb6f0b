/*
 * Shows the splash layout in portrait and, one second later, opens the login screen when no user
 * id is stored, or the home screen otherwise. The delayed launch is posted on a Handler and
 * removed in onDestroy, so leaving early starts neither screen.
 */
package com.fenleto.liveplus.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppUtils;
import app.util.UserPrefs;

import com.golive.android.R;

public class SplashActivity extends AppCompatActivity {
    public Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        AppUtils.updateSecurityProvider(this);

        // Called before super.onCreate so the first layout is already drawn in portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        handler = new Handler();
        handler.postDelayed(launchRunnable, 1000);
    }

    public Runnable launchRunnable = new Runnable() {
        @Override
        public void run() {
           // An empty stored user id means no one is signed in.
           if(UserPrefs.getInstance(SplashActivity.this).getUserId().equalsIgnoreCase("")) {
               startActivity(new Intent(SplashActivity.this, LoginActivity.class));
               // Both branches finish the splash so Back cannot return to it.
               finish();
           } else{
               Intent i = new Intent(SplashActivity.this, HomeActivity.class);
               startActivity(i);
               finish();
           }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the pending launch if the activity is destroyed before the second passes.
        handler.removeCallbacks(launchRunnable);
    }
}
