/*
 * Delegates account storage to an AccountStore and ties updates and lookups of the current account
 * to the id supplied by an AccountIdSource. The id is fetched fresh on every call and is not
 * cached. When the id is null, updates are dropped with a warning and lookups return null.
 */
package app.voicemail.account;

import java.util.List;

import app.voicemail.identity.AccountIdSource;
import com.orange.vvm.util.Logger2;

public class DefaultAccountManager implements AccountManager {
    private static final Logger2 log = Logger2.forClass(DefaultAccountManager.class);
    private final AccountStore accountStore;
    private final AccountIdSource accountIdSource;

    public DefaultAccountManager(AccountStore accountStore, AccountIdSource accountIdSource) {
        this.accountStore = accountStore;
        this.accountIdSource = accountIdSource;
    }

    @Override
    public void updateAccountInfo(Account.AccountUpdate update) {
        String accountId = getAccountId();
        if (accountId != null) {
            // The id must be set before build so that the saved account carries it.
            update.setAccountId(accountId);
            accountStore.saveAccount(update.build());
        } else {
            log.warn("It has not been possible to get account VOICEMAIL_ID (users MSISDN). Account info not updated!");
        }
    }

    @Override
    public List<Account> getAccounts() {
        return accountStore.getAccounts();
    }

    @Override
    public void clear() {
        accountStore.clear();
    }

    @Override
    public Account getAccountInfo() {
        String accountId = getAccountId();
        log.debug("getAccountInfo() : " + accountId);
        // The store is queried only when an id exists, so its lookup never receives null.
        return accountId != null ? accountStore.getAccount(accountId) : null;
    }

    /**
     * Public so callers can read the same id that updates and lookups use.
     */
    public String getAccountId() {
        String accountId = accountIdSource.getAccountId();
        log.debug("getAccountId() : " + accountId);
        return accountId;
    }
}
