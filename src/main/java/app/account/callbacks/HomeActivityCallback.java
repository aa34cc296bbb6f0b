/*
 * Callback bound to the home screen whose constructor and handlers are all empty, so any request
 * given it discards loading changes, results and errors.
 */
package app.account.callbacks;

import app.api.base.Callback;

import com.fenleto.liveplus.activity.HomeActivity;

public class HomeActivityCallback implements Callback {

    public HomeActivityCallback(HomeActivity homeActivity) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onSuccess(String result) {

    }

    @Override
    public void onError(Exception e) {

    }
}
