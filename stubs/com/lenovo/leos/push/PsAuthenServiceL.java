/*
 * STAND-IN for the client of the sign-in service, which is not rebuilt here. It reads the
 * signed-in account from Android's AccountManager: an account of type "com.lenovo.lsf" means
 * signed in.
 */
package com.lenovo.leos.push;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class PsAuthenServiceL {
    public static final String ACCOUNT_TYPE = "com.lenovo.lsf";
    /** The status of a signed-in user. */
    public static final int STATUS_SIGNED_IN = 2;
    public static final int STATUS_SIGNED_OUT = 0;

    private static Account account(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
        return accounts.length > 0 ? accounts[0] : null;
    }

    public static int getStatus(Context context) {
        return account(context) != null ? STATUS_SIGNED_IN : STATUS_SIGNED_OUT;
    }

    public static String getUserName(Context context) {
        Account account = account(context);
        return account != null ? account.name : null;
    }
}
