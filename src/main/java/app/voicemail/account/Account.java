package app.voicemail.account;

import app.voicemail.provisioning.ProvisioningStatus;

/**
 * The voicemail account of one subscriber, as the platform last described it (STATUS SMS, IMAP
 * login, mailbox counts). Immutable; built through {@link AccountUpdate}.
 * <p>
 * A field an update leaves unset is null, and the account store keeps the stored value for it, so
 * an update carrying only a new provisioning status changes nothing else.
 */
public final class Account {

    final String accountId;
    final ProvisioningStatus provisioningStatus;
    final String imapUri;
    final String tuiNumber;
    final String v2tStatus;
    final Integer totalCount;
    final Integer unreadCount;
    final Integer maxGreetingLength;
    final Integer maxVoiceSignatureLength;

    private Account(AccountUpdate update) {
        this.accountId = update.accountId;
        this.provisioningStatus = update.provisioningStatus;
        this.imapUri = update.imapUri;
        this.tuiNumber = update.tuiNumber;
        this.v2tStatus = update.v2tStatus;
        this.totalCount = update.totalCount;
        this.unreadCount = update.unreadCount;
        this.maxGreetingLength = update.maxGreetingLength;
        this.maxVoiceSignatureLength = update.maxVoiceSignatureLength;
    }

    /**
     * The local id of the account: the subscriber's MSISDN.
     */
    public String getAccountId() {
        return accountId;
    }

    /**
     * Never null for an account read from the store (SUBSCRIBER_UNKNOWN until the platform said
     * otherwise).
     */
    public ProvisioningStatus getProvisioningStatus() {
        return provisioningStatus;
    }

    /**
     * The IMAP server with the mailbox credentials, e.g. imap://user:password@host:143; null until
     * a STATUS SMS gave them.
     */
    public String getImapUri() {
        return imapUri;
    }

    /**
     * The number that reaches the telephone user interface of the mailbox.
     */
    public String getTuiNumber() {
        return tuiNumber;
    }

    /**
     * The state of the voice-to-text option ("A" when subscribed).
     */
    public String getV2tStatus() {
        return v2tStatus;
    }

    public int getTotalCount() {
        return totalCount != null ? totalCount : 0;
    }

    public int getUnreadCount() {
        return unreadCount != null ? unreadCount : 0;
    }

    /**
     * The longest normal greeting the mailbox takes, in seconds (STATUS g_len); 0 when not given.
     */
    public int getMaxGreetingLength() {
        return maxGreetingLength != null ? maxGreetingLength : 0;
    }

    /**
     * The longest voice signature the mailbox takes, in seconds (STATUS vs_len); 0 when not given.
     */
    public int getMaxVoiceSignatureLength() {
        return maxVoiceSignatureLength != null ? maxVoiceSignatureLength : 0;
    }

    /**
     * The credentials of the IMAP Uri are left out.
     */
    @Override
    public String toString() {
        return "Account[id=" + accountId
                + ", provisioningStatus=" + provisioningStatus
                + ", imapUri=" + (imapUri != null ? "set" : null)
                + ", tuiNumber=" + tuiNumber
                + ", v2tStatus=" + v2tStatus
                + ", totalCount=" + totalCount
                + ", unreadCount=" + unreadCount
                + ", maxGreetingLength=" + maxGreetingLength
                + ", maxVoiceSignatureLength=" + maxVoiceSignatureLength + "]";
    }

    /**
     * The values to write to an account; the unset ones stay null.
     */
    public static class AccountUpdate {
        private String accountId;
        private ProvisioningStatus provisioningStatus;
        private String imapUri;
        private String tuiNumber;
        private String v2tStatus;
        private Integer totalCount;
        private Integer unreadCount;
        private Integer maxGreetingLength;
        private Integer maxVoiceSignatureLength;

        public AccountUpdate setAccountId(String accountId) {
            this.accountId = accountId;
            return this;
        }

        public AccountUpdate setProvisioningStatus(ProvisioningStatus provisioningStatus) {
            this.provisioningStatus = provisioningStatus;
            return this;
        }

        public AccountUpdate setImapUri(String imapUri) {
            this.imapUri = imapUri;
            return this;
        }

        public AccountUpdate setTuiNumber(String tuiNumber) {
            this.tuiNumber = tuiNumber;
            return this;
        }

        public AccountUpdate setV2tStatus(String v2tStatus) {
            this.v2tStatus = v2tStatus;
            return this;
        }

        public AccountUpdate setTotalCount(int totalCount) {
            this.totalCount = totalCount;
            return this;
        }

        public AccountUpdate setUnreadCount(int unreadCount) {
            this.unreadCount = unreadCount;
            return this;
        }

        public AccountUpdate setMaxGreetingLength(int maxGreetingLength) {
            this.maxGreetingLength = maxGreetingLength;
            return this;
        }

        public AccountUpdate setMaxVoiceSignatureLength(int maxVoiceSignatureLength) {
            this.maxVoiceSignatureLength = maxVoiceSignatureLength;
            return this;
        }

        public Account build() {
            return new Account(this);
        }
    }
}
