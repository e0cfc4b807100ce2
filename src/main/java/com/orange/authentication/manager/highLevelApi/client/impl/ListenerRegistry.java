package com.orange.authentication.manager.highLevelApi.client.impl;

import com.orange.authentication.manager.highLevelApi.client.api.ClientAuthenticationApiListener;

import java.util.Hashtable;

/**
 * Registry of listener needed at callbacks when each App starts an intent to
 * fire authentication UI.
 * The listeners are kept in memory only, keyed by the caller uid.
 */

public class ListenerRegistry {

    /**
     * Created lazily; holds one listener per uid, so a new put replaces the previous one.
     */
    private static Hashtable<Integer, ClientAuthenticationApiListener> listeners;

    /**
     * Retrieves the listener linked to the caller uid
     *
     * @param uid the caller uid
     * @return the listener or null
     */
    public static ClientAuthenticationApiListener getListener(int uid) {
        if (listeners != null) {
            Object listener = listeners.get(uid);
            if (listener != null) {
                return (ClientAuthenticationApiListener) listener;
            }
        }
        return null;
    }


    /**
     * Adds a no null listener to the registry
     *
     * @param uid the caller uid
     * @param listener the listener
     */
    protected static void putListener(int uid, ClientAuthenticationApiListener listener) {
        if (listeners == null) {
            listeners = new Hashtable<>();
        }
        // Hashtable rejects null, so a null listener throws NullPointerException.
        listeners.put(uid, listener);
    }


    /**
     * Removes the listener linked to the caller uid
     *
     * @param uid the caller uid
     */
    public static void removeListener(int uid) {
        if (listeners == null) {
            listeners = new Hashtable<>();
        }
        // Removing a uid with no entry has no effect.
        listeners.remove(Integer.valueOf(uid));
    }
}
