/*
 * Result contract that delivers either a typed value or an exception.
 */
package app.voicemail.callback;

public interface Callback<T> {

    void onSuccess(T value);

    void onError(Exception ex);

}
