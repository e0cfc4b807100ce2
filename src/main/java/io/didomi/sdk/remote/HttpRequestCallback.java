package io.didomi.sdk.remote;

public interface HttpRequestCallback {
    void onSuccess(String response);

    void onFailure(String error);
}
