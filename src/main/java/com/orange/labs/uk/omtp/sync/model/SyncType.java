package com.orange.labs.uk.omtp.sync.model;

/** A full sync reads the server's mailbox; a local sync pushes local changes to the server. */
public enum SyncType {
    FULL_SYNCHRONIZATION,
    LOCAL_SYNCHRONIZATION
}
