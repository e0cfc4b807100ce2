/*
 * Checked exception a launcher badger throws when it cannot set a badge count, optionally wrapping
 * a cause.
 */
package com.orange.shortcutbadge;

/**
 * Short cut badge exception.
 */
public class ShortcutBadgeException extends Exception {

    public ShortcutBadgeException(String message) {
        super(message);
    }

    public ShortcutBadgeException(String message, Exception cause) {
        super(message, cause);
    }

}
