/*
 * Receives the outcome of BaseApiCall.execute on the main thread, along with loading start and
 * stop notices.
 */
package app.api.base;

public interface Callback {
    void onSuccess(String response);
    void onError(Exception e);
    void onLoadingChanged(boolean isLoading);
}
