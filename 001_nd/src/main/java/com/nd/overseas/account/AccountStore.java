package com.nd.overseas.account;

import android.content.Context;
import android.util.Log;

import com.nd.overseas.core.SdkManager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class AccountStore.
 */
class AccountStore {

	/**
	 * Log tag used by every message from this store.
	 */
	private static final String TAG = "b";

	/** The accounts. */
	private Vector<Account> accounts = new Vector<Account>();

	/** The accounts by name. */
	private Map<String, Account> accountsByName = new ConcurrentHashMap<String, Account>();

	/**
	 * Loads the stored accounts.
	 * 
	 * @param context
	 *            the context
	 */
	AccountStore(Context context) {
		// A missing or unreadable file leaves the store empty rather than throwing.
		load(context);
	}

	/**
	 * Gets the pref file name.
	 * 
	 * @return the pref file name
	 */
	private String getPrefFileName() {
		// Debug and release builds keep separate files, so their account lists never mix.
		if (SdkManager.getInstance().getAppInfo().isDebug()) {
			return "nd_pref_account_debug";
		} else {
			return "nd_pref_account_release";
		}
	}

	/**
	 * Load.
	 * 
	 * @param context
	 *            the context
	 */
	private void load(final Context context) {
		try {
			// Both collections are cleared first, so a failed read still leaves an empty,
			// consistent store.
			accounts.clear();
			accountsByName.clear();
			final FileInputStream in = context
					.openFileInput(getPrefFileName());
			final String content = readStream(in);
			Log.d(TAG, "load:" + content.length());
			in.close();
			final JSONObject json = new JSONObject(content);
			// Any failure to open, read or parse is swallowed and the store stays empty.
			parseAccounts(json);
		} catch (final Exception e) {
		}
	}

	/**
	 * Save.
	 * 
	 * @param context
	 *            the context
	 */
	void save(final Context context) {
		// Write errors are swallowed; the caller gets no sign that a save failed.
		try {
			Log.d(TAG, "save begin");
			final String content = toJson().toString();
			Log.d(TAG, "save:" + content.length());
			final FileOutputStream out = context.openFileOutput(
					getPrefFileName(), Context.MODE_PRIVATE);
			try {
				out.write(content.getBytes("UTF-8"));
			} finally {
				out.close();
			}
			Log.d(TAG, "save success");
		} catch (final Exception e) {
		}
	}

	/**
	 * Gets the list.
	 * 
	 * @return the list
	 */
	List<Account> getAccounts() {
		Log.d(TAG, "getList()");
		if (null != accounts) {
			for (final Account a : accounts) {
				Log.d(TAG, "getList:" + a.getName());
			}
		}
		// Returns the live Vector, not a copy; callers must not change it while they iterate.
		return accounts;
	}

	/**
	 * Account by name.
	 * 
	 * @param name
	 *            the name
	 * @return the account
	 */
	Account getAccountByName(final String name) {
		return accountsByName.get(name);
	}

	/**
	 * Puts the account first, replacing one with the same name, and trims the
	 * list to the maximum size.
	 * 
	 * @param account
	 *            the account
	 */
	boolean add(final Account account) {
		Log.d(TAG, "add:" + account.getName());
		// Accounts are keyed by name, so an account with the same name replaces the older one.
		final Account oldAcc = getAccountByName(account.getName());
		if (null != oldAcc) {
			accounts.remove(oldAcc);
		}
		// The newest account goes to index 0; trimming then drops from the tail. For example, an
		// 11th account evicts the one at index 10.
		accounts.add(0, account);
		accountsByName.put(account.getName(), account);
		while (accounts.size() > AccountManager.getMaxAccounts()) {
			final Account last = accounts.remove(accounts.size() - 1);
			if (null != last) {
				accountsByName.remove(last.getName());
			}
		}
		updateRecommended();
		return true;
	}

	/**
	 * Removes the by name.
	 * 
	 * @param name
	 *            the name
	 * @return true, if successful
	 */
	boolean removeByName(String name) {
		final Account account = getAccountByName(name);
		return remove(account);
	}

	/**
	 * Removes the.
	 * 
	 * @param account
	 *            the account
	 * @return true, if successful
	 */
	boolean remove(final Account account) {
		if (null == account) {
			return false;
		}
		Log.d(TAG, "remove:" + account.getName());
		// The name map and the list must stay in step; each removal updates both.
		accountsByName.remove(account.getName());
		final boolean removed = accounts.remove(account);
		updateRecommended();
		return removed;
	}

	/**
	 * Parses the accounts.
	 * 
	 * @param json
	 *            the json
	 * @throws JSONException
	 *             the jSON exception
	 */
	private void parseAccounts(final JSONObject json) throws JSONException {
		final JSONArray array = json.optJSONArray("array");
		if (null == array) {
			return;
		}
		final int length = array.length();
		for (int i = 0; i < length; ++i) {
			final JSONObject jsonObj = array.getJSONObject(i);
			final Account account = new Account(jsonObj);
			accounts.add(account);
			accountsByName.put(account.getName(), account);
		}

		// newest first
		Collections.sort(accounts, new Comparator<Account>() {
			public int compare(Account o1, Account o2) {
				final long a = o1.getTimestamp();
				final long b = o2.getTimestamp();
				if (a == b) {
					return 0;
				} else {
					if (b - a > 0) {
						return 1;
					} else {
						return -1;
					}
				}
			}
		});
		// Only the first account in list order with the highest count is flagged, so ties go to
		// the newest.
		updateRecommended();
	}

	/**
	 * To json.
	 * 
	 * @return the jSON object
	 * @throws JSONException
	 *             the jSON exception
	 */
	private JSONObject toJson() throws JSONException {
		final JSONArray array = new JSONArray();
		for (final Account account : accounts) {
			array.put(account.toJson());
		}
		JSONObject json = new JSONObject();
		json.put("array", array);
		return json;
	}

	private static String readStream(final InputStream is) throws IOException {
		byte[] data = new byte[1024];
		int length = 0;
		while (true) {
			// Fills the free tail of the buffer. When it fills up, the buffer grows by 1024 bytes
			// and keeps its contents, so input of any size fits.
			int read = is.read(data, length, data.length - length);
			if (read == -1) {
				break;
			}
			length += read;
			if (data.length == length) {
				final byte[] copy = new byte[data.length + 1024];
				System.arraycopy(data, 0, copy, 0, data.length);
				data = copy;
			}
		}
		// The bytes are decoded as UTF-8, matching the encoding save writes.
		return new String(data, 0, length, "UTF-8");
	}

	/**
	 * Update recommended.
	 */
	private void updateRecommended() {
		// max starts at 0; if every count is 0, the first account is still recommended.
		int max = 0;
		for (final Account a : accounts) {
			a.setRecommended(false);
			max = Math.max(a.getCount(), max);
		}
		for (final Account a : accounts) {
			if (a.getCount() == max) {
				a.setRecommended(true);
				break;
			}
		}
	}
}
