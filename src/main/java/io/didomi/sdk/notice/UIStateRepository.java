/*
 * Mutable holder for one flag that records whether the notice was hidden, false by default.
 * Equality and hash code follow that flag alone, so two instances are equal whenever their flags
 * match.
 */
package io.didomi.sdk.notice;

public final class UIStateRepository {
    private boolean noticeWasHidden;

    public UIStateRepository(boolean noticeWasHidden) {
        this.noticeWasHidden = noticeWasHidden;
    }

    public final boolean getNoticeWasHidden() {
        return this.noticeWasHidden;
    }

    /**
     * Changing the flag also changes equals and hashCode, so an instance must not be updated while
     * it sits in a hash-based collection.
     */
    public final void setNoticeWasHidden(boolean noticeWasHidden) {
        this.noticeWasHidden = noticeWasHidden;
    }

    public UIStateRepository() {
        this(false);
    }

    @Override
    public String toString() {
        return "UIStateRepository(noticeWasHidden=" + noticeWasHidden + ")";
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof UIStateRepository) {
                UIStateRepository other = (UIStateRepository)o;
                if (this.noticeWasHidden == other.noticeWasHidden) {
                    return true;
                }
                return false;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        // hash is 1 for true and 0 for false, and the next line maps any nonzero value to 1, so
        // the result stays 1 or 0.
        int hash = this.noticeWasHidden ? 1 : 0;
        return hash != 0 ? 1 : hash;
    }
}
