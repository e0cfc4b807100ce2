package app.voicemail.account;

import android.content.Context;
import android.content.SharedPreferences;

import app.voicemail.provisioning.ProvisioningStatus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps the accounts in the "stack_accounts" preferences, each value under "<account id>.<field>".
 * Saving writes only the values the account carries, so the others keep their stored value.
 */
public class SharedPrefsAccountStore implements AccountStore {

    private static final String KEY_IDS = "account_ids";
    private static final String PROVISIONING_STATUS = "provisioning_status";
    private static final String IMAP_URI = "imap_uri";
    private static final String TUI_NUMBER = "tui_number";
    private static final String V2T_STATUS = "v2t_status";
    private static final String TOTAL_COUNT = "total_count";
    private static final String UNREAD_COUNT = "unread_count";
    private static final String MAX_GREETING_LENGTH = "max_greeting_length";
    private static final String MAX_VOICE_SIGNATURE_LENGTH = "max_voice_signature_length";

    private final SharedPreferences preferences;

    public SharedPrefsAccountStore(Context context) {
        preferences = context.getSharedPreferences("stack_accounts", Context.MODE_PRIVATE);
    }

    private static String key(String accountId, String field) {
        return accountId + "." + field;
    }

    @Override
    public synchronized List<Account> getAccounts() {
        List<Account> accounts = new ArrayList<>();
        for (String accountId : preferences.getStringSet(KEY_IDS, new HashSet<String>())) {
            accounts.add(getAccount(accountId));
        }
        return accounts;
    }

    @Override
    public synchronized void clear() {
        preferences.edit().clear().commit();
    }

    /**
     * Null when no account was saved under this id. The provisioning status reads
     * SUBSCRIBER_UNKNOWN until one was saved.
     */
    @Override
    public synchronized Account getAccount(String localId) {
        if (localId == null || !preferences.getStringSet(KEY_IDS, new HashSet<String>()).contains(localId)) {
            return null;
        }
        Account.AccountUpdate update = new Account.AccountUpdate()
                .setAccountId(localId)
                .setProvisioningStatus(readProvisioningStatus(localId))
                .setImapUri(preferences.getString(key(localId, IMAP_URI), null))
                .setTuiNumber(preferences.getString(key(localId, TUI_NUMBER), null))
                .setV2tStatus(preferences.getString(key(localId, V2T_STATUS), null))
                .setTotalCount(preferences.getInt(key(localId, TOTAL_COUNT), 0))
                .setUnreadCount(preferences.getInt(key(localId, UNREAD_COUNT), 0))
                .setMaxGreetingLength(preferences.getInt(key(localId, MAX_GREETING_LENGTH), 0))
                .setMaxVoiceSignatureLength(preferences.getInt(key(localId, MAX_VOICE_SIGNATURE_LENGTH), 0));
        return update.build();
    }

    private ProvisioningStatus readProvisioningStatus(String accountId) {
        String name = preferences.getString(key(accountId, PROVISIONING_STATUS), null);
        if (name != null) {
            try {
                return ProvisioningStatus.valueOf(name);
            } catch (IllegalArgumentException e) {
                // an unknown stored name reads as unknown
            }
        }
        return ProvisioningStatus.SUBSCRIBER_UNKNOWN;
    }

    /**
     * Returns false for an account without id.
     */
    @Override
    public synchronized boolean saveAccount(Account account) {
        if (account == null || account.accountId == null) {
            return false;
        }
        String id = account.accountId;
        Set<String> ids = new HashSet<>(preferences.getStringSet(KEY_IDS, new HashSet<String>()));
        ids.add(id);
        SharedPreferences.Editor editor = preferences.edit().putStringSet(KEY_IDS, ids);
        if (account.provisioningStatus != null) {
            editor.putString(key(id, PROVISIONING_STATUS), account.provisioningStatus.name());
        }
        if (account.imapUri != null) {
            editor.putString(key(id, IMAP_URI), account.imapUri);
        }
        if (account.tuiNumber != null) {
            editor.putString(key(id, TUI_NUMBER), account.tuiNumber);
        }
        if (account.v2tStatus != null) {
            editor.putString(key(id, V2T_STATUS), account.v2tStatus);
        }
        if (account.totalCount != null) {
            editor.putInt(key(id, TOTAL_COUNT), account.totalCount);
        }
        if (account.unreadCount != null) {
            editor.putInt(key(id, UNREAD_COUNT), account.unreadCount);
        }
        if (account.maxGreetingLength != null) {
            editor.putInt(key(id, MAX_GREETING_LENGTH), account.maxGreetingLength);
        }
        if (account.maxVoiceSignatureLength != null) {
            editor.putInt(key(id, MAX_VOICE_SIGNATURE_LENGTH), account.maxVoiceSignatureLength);
        }
        return editor.commit();
    }
}
