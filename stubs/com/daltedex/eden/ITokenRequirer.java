// A stand-in for the library's activation SDK (com.daltedex.eden), written from its callers.
package com.daltedex.eden;

/**
 * Receives the answers of {@link EdenActive#getToken}, on a worker thread.
 */
public interface ITokenRequirer {

    void onActivateResult(boolean success);

    void onRecommendAvailable(String url);

    /**
     * @param cookies "auth_token=&lt;token&gt;", or null when the app is not activated
     */
    void onTokenAvailable(String cookies);
}
