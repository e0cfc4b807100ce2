/*
 * Persists a list of login strings in private shared preferences as a single comma-joined value.
 * loadAccounts splits and trims that value. addAccount and removeAccount each load the list,
 * change it and rewrite the whole value through saveAccounts. containsAccount reports whether a
 * login is in the list and treats any load failure as absent. Every write removes the key first,
 * so an empty list leaves no key at all.
 */
package com.orange.authentication.manager.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.orange.authentication.manager.highLevelApi.client.impl.ClientAuthenticationApiConfigImpl;

import java.util.ArrayList;

public class AccountStore {

    private static String PREFS_NAME = "UNENROL_ACCOUNTS";
    private static String KEY_ACCOUNTS = "ACCOUNTS_KEY";

    protected static void clearAccounts(Context context) {
        // Passing null makes saveAccounts only remove the key, so later loads return an empty
        // list.
        saveAccounts(context, null);
    }

    private static void saveAccounts(Context context, String[] accounts) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The key is removed within the same edit, so a null or empty array leaves nothing stored
        // instead of an empty string.
        editor.remove(KEY_ACCOUNTS);
        if (accounts != null && accounts.length > 0) {
            StringBuffer buffer = new StringBuffer();
            // Example: {" a ", "b"} is stored as "a,b"; a login containing a comma would come back
            // as two entries on the next load.
            buffer.append(accounts[0].trim());
            for (int i = 1; i < accounts.length; i++) {
                buffer.append(",");
                buffer.append(accounts[i].trim());
            }
            editor.putString(KEY_ACCOUNTS, buffer.toString());
        }
        // commit writes synchronously, so the value is on disk before the caller continues.
        editor.commit();
    }

    protected static void addAccount(ClientAuthenticationApiConfigImpl config, String login, Context context) {
        try {
            ArrayList<String> accounts = loadAccounts(context);
            // Duplicates are not checked, so adding a login already present stores it twice.
            accounts.add(login);
            saveAccounts(context, accounts.toArray(new String[accounts.size()]));
        } catch (Exception ex) {
            String error = "unable to uneroll account:" + ex.getMessage();
        }
    }

    protected static boolean containsAccount(String login, Context context) {
        boolean result;
        try {
            ArrayList<String> accounts = loadAccounts(context);
            // Matching is exact and case-sensitive against trimmed stored values, and the given
            // login is not trimmed.
            result = accounts.contains(login);
        } catch (Exception ex) {
            // A failed load reads as "not stored".
            result = false;
        }
        return result;
    }

    private static ArrayList<String> loadAccounts(Context context) throws Exception {
        ArrayList<String> result = new ArrayList<>();
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String accounts = prefs.getString(KEY_ACCOUNTS, null);
        // A missing or empty value yields an empty list, and split drops trailing empty pieces, so
        // "a,b," loads as [a, b].
        if (accounts != null && accounts.length() > 0) {
            String[] entries = accounts.split(",");
            for (int i = 0; i < entries.length; i++) {
                result.add(entries[i].trim());
            }
        }
        return result;
    }

    protected static void removeAccount(String login, Context context) {
        try {
            ArrayList<String> accounts = loadAccounts(context);
            // ArrayList.remove(Object) drops only the first equal entry, so a login stored twice
            // remains once.
            accounts.remove(login);
            saveAccounts(context, accounts.toArray(new String[accounts.size()]));
        } catch (Exception ex) {
            String error = "unable to reset uneroll account:" + ex.getMessage();
        }
    }
}
