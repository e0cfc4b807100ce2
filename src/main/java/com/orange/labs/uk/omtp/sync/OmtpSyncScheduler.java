package com.orange.labs.uk.omtp.sync;

import app.greeting.SyncItem;
import app.notification.Notification;

import com.orange.labs.uk.omtp.sync.model.SyncType;

import java.util.Set;

/**
 * Asks the stack's sync engine for a synchronisation with the server: a full one (the server's
 * voicemails into the local store), a local one (local changes to the server), or of greetings.
 */
public interface OmtpSyncScheduler {

    void requestSync(SyncType syncType);

    /** As requestSync(syncType), and once it has succeeded the notification is sent. */
    void requestSync(SyncType syncType, Notification whenDone);

    void requestGreetingsSync(Set<SyncItem> syncItems);
}
