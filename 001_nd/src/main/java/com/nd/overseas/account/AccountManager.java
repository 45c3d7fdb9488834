package com.nd.overseas.account;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nd.overseas.core.SdkManager;
import com.nd.overseas.util.PrefsStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class AccountManager.
 */
public class AccountManager {

	/**
	 * Log tag used by every message from this manager.
	 */
	private static final String TAG = "c";

	/** The store. */
	private static AccountStore store = null;

	/**
	 * Gets the store.
	 * 
	 * @return the store
	 */
	private static AccountStore getStore(Context context) {
		// Created on first use with the first context passed in. Not synchronized, so concurrent
		// first calls could build two stores.
		if (store == null) {
			store = new AccountStore(context);
		}
		return store;
	}

	/**
	 * Account by name.
	 * 
	 * @param cxt
	 *            the cxt
	 * @param name
	 *            the name
	 * @return the account
	 */
	public static Account getAccount(final Context cxt, final String name) {
		return getStore(cxt).getAccountByName(name);
	}

	/**
	 * Adds the.
	 * 
	 * @param cxt
	 *            the cxt
	 * @param account
	 *            the account
	 * @return true, if successful
	 */
	public static boolean addAccount(final Context cxt, final Account account) {
		if (null == account) {
			return false;
		}
		AccountStore store = getStore(cxt);
		final boolean success = store.add(account);
		if (success) {
			// The store is only written after a successful add; add currently always reports
			// success.
			store.save(cxt);
		}
		return success;
	}

	/**
	 * Removes the.
	 * 
	 * @param cxt
	 *            the cxt
	 * @param name
	 *            the name
	 * @return true, if successful
	 */
	public static boolean removeAccount(final Context cxt, final String name) {
		if (TextUtils.isEmpty(name)) {
			return false;
		}
		AccountStore store = getStore(cxt);
		// Saves and returns true even when no account had that name.
		store.removeByName(name);
		store.save(cxt);
		return true;
	}

	/**
	 * 删除指定平台、账号类型为 2 的账号
	 * 
	 * @param cxt
	 *            the cxt
	 * @param platform
	 *            the platform
	 * @return true
	 */
	public static boolean removeAccountsByPlatform(final Context cxt,
			final int platform) {
		final AccountStore store = getStore(cxt);
		final List<Account> accounts = store.getAccounts();

		// 不能直接accounts中删除同时remove(account)
		final List<Account> removeAccounts = new ArrayList<Account>();
		for (final Account account : accounts) {
			if (null == account) {
				continue;
			}
			if (account.getAccountType() == 2
					&& account.getPlatform() == platform) {
				removeAccounts.add(account);
			}
		}

		for (final Account account : removeAccounts) {
			store.remove(account);
		}
		store.save(cxt);
		return true;
	}

	/**
	 * 账号类型为 1 的本地帐号名（最多 10 个）
	 * 
	 * @param cxt
	 *            the cxt
	 * @return the account names
	 */
	public static List<String> getLocalAccountNames(final Context cxt) {
		final List<Account> list = getStore(cxt).getAccounts();
		final int size = list.size();
		final List<String> accounts = new ArrayList<String>();
		if (size > 0) {
			for (int i = 0; i < size; ++i) {
				final Account account = list.get(i);
				int type = account.getAccountType();
				String name = account.getName();
				if (type == 1
						&& !TextUtils.isEmpty(name) && accounts.size() < 10) {
					accounts.add(name);
				}
			}
		}
        Log.d(TAG, "local account size:" + size);
		return accounts;
	}

	/**
	 * Complete accounts (at most 10); type 0 only when guest login is shown.
	 * 
	 * @param cxt
	 *            the cxt
	 * @return the accounts
	 */
	public static List<Account> getAccounts(final Context cxt) {
		final AccountStore store = getStore(cxt);
		final List<Account> list = store.getAccounts();
		final List<Account> accounts = new ArrayList<Account>();

		final int size = list.size();
		int type;
		String name, nick, sign;
		for (int i = 0; i < size; ++i) {
			final Account account = list.get(i);
			type = account.getAccountType();

			name = account.getName();
			nick = account.getNick();
			sign = account.getSign();

			// Accounts missing a name, nick or sign are skipped and do not count toward the cap of
			// 10.
			if (name == null || name.length() == 0 || nick == null
					|| nick.length() == 0 || sign == null || sign.length() == 0) {
				// 数据不完备，不算做已有帐号
				continue;
			}
			if (type == 0) {
				if (!SdkManager.getInstance().getAppInfo().isShowGuestLogin()) {
					continue;
				}
			}
			if (accounts.size() < 10) {
				accounts.add(account);
			}
		}
		return accounts;
	}

	public static boolean hasCompleteAccount(final Context cxt) {
		final AccountStore store = getStore(cxt);
		final List<Account> list = store.getAccounts();
		String name, nick, sign;
		for (final Account account : list) {
			name = account.getName();
			nick = account.getNick();
			sign = account.getSign();
			if (name != null && name.length() > 0 && nick != null
					&& nick.length() > 0 && sign != null && sign.length() > 0) {
				// 存在一个数据完备的帐号
				return true;
			}
		}
		return false;
	}

	/**
	 * Gets the default account.
	 * 
	 * @param cxt
	 *            the cxt
	 * @return the default account
	 */
	public static Account getDefaultAccount(final Context cxt) {
		String sign = PrefsStore.getAutoToken(cxt);
		String name = PrefsStore.getUserName(cxt);
		if (TextUtils.isEmpty(sign) || TextUtils.isEmpty(name)) {
			return null;
		}

		final List<Account> list = getStore(cxt).getAccounts();
		Account account = null;
		final int size = list.size();
		// With no stored accounts, this builds a fresh account from the saved token and name. It
		// uses type -1 and its count is raised by one. The account is not added to the store.
		if (size == 0) {
			account = getAccount(cxt, name);
			if (null == account) {
				account = new Account(name, sign);
			} else {
				account.setSign(sign);
			}
			account.setTimestamp(System.currentTimeMillis());
			account.setAccountType(-1);
			account.setCount(account.getCount() + 1);
			return account;
		}
		// Otherwise the newest account is the default. A guest account (type 0) is returned as is
		// when guest login is shown, even without a name or sign.
		account = list.get(0);
		if (SdkManager.getInstance().getAppInfo().isShowGuestLogin()
				&& account.getAccountType() == 0) {
			return account;
		}
		sign = account.getSign();
		name = account.getName();
		if (TextUtils.isEmpty(sign) || TextUtils.isEmpty(name)) {
			return null;
		}
		return account;
	}

	/**
	 * Gets the max accounts.
	 * 
	 * @return the max accounts
	 */
	static int getMaxAccounts() {
		// Cap used by add when trimming the stored list.
		return 10;
	}

}
