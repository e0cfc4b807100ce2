/*
 * Single-method callback for an action with no arguments or result.
 */
package com.orange.authentication.manager.ui;

public interface ActionCallback {
    void onAction();
}
