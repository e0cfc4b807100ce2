/*
 * Contract for reading, updating and clearing stored accounts and the current account.
 */
package app.voicemail.account;

import java.util.List;

public interface AccountManager {

    void updateAccountInfo(Account.AccountUpdate update);

    List<Account> getAccounts();

    void clear();

    Account getAccountInfo();

}
