/*
 * Storage contract for accounts, each keyed by a local id string.
 */
package app.voicemail.account;

import java.util.List;

public interface AccountStore {
    List<Account> getAccounts();

    void clear();

    Account getAccount(String localId);

    boolean saveAccount(Account account);
}
