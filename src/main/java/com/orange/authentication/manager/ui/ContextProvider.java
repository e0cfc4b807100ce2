package com.orange.authentication.manager.ui;

import android.content.Context;

/**
 * Provide a context
 */
public interface ContextProvider {
    /**
     * Get a context
     * @return the context
     */
    Context getContext();
}
