/*
 * A no-argument action whose call may throw a checked exception of type E.
 */
package io.didomi.sdk.callback;

@FunctionalInterface
public interface ThrowingCallback<E extends Exception> {
    void call() throws E;
}
