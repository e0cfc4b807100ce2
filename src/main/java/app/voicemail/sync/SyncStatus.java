package app.voicemail.sync;

/**
 * The state of one message of the mailbox as the server holds it: its identifier (IMAP uid) and
 * whether it was read.
 */
public final class SyncStatus {

    private final String uid;
    private final boolean read;

    public SyncStatus(String uid, boolean read) {
        this.uid = uid;
        this.read = read;
    }

    public String getUid() {
        return uid;
    }

    public boolean isRead() {
        return read;
    }

    @Override
    public String toString() {
        return "SyncStatus[uid=" + uid + ", read=" + read + "]";
    }
}
