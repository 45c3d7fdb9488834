package com.nd.overseas.account;

import android.text.TextUtils;

import com.nd.overseas.common.crypto.ByteCipher;
import com.nd.overseas.util.codec.TextCodec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class Account.
 */
public class Account {

	/** The id. */
	private String id;

	/** The name. */
	private String name;

	/** The sign. */
	private String sign;

	/** Nick name. */
	private String nick;

	/** ACCOUNT TYPE. */
	private int accountType;

	/** PLATFORM TYPE. */
	private int platform;

	/** The timestamp. */
	private long timestamp;

	/** The count. */
	private int count;

	/** The recommended. */
	private boolean recommended;

	/** The key. */
	private static final String KEY = "{<?.@#)&^";

	/**
	 * Builds an account with only name and sign; the other fields keep their zero, false or null
	 * defaults.
	 */
	public Account(String name, String sign) {
		super();
		this.name = name;
		this.sign = sign;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Gets the name.
	 * 
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Gets the sign.
	 * 
	 * @return the sign
	 */
	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	/**
	 * @return the nick
	 */
	public String getNick() {
		return nick;
	}

	/**
	 * @param nick
	 *            the nick to set
	 */
	public void setNick(String nick) {
		this.nick = nick;
	}

	/**
	 * @return the type
	 */
	public int getAccountType() {
		return accountType;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setAccountType(int type) {
		this.accountType = type;
	}

	/**
	 * @return the platform
	 */
	public int getPlatform() {
		return platform;
	}

	/**
	 * @param platform
	 *            the platform to set
	 */
	public void setPlatform(int platform) {
		this.platform = platform;
	}

	/**
	 * Gets the timestamp.
	 * 
	 * @return the timestamp
	 */
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * Sets the timestamp.
	 * 
	 * @param timestamp
	 *            the new timestamp
	 */
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Gets the count.
	 * 
	 * @return the count
	 */
	public int getCount() {
		return count;
	}

	/**
	 * Sets the count.
	 * 
	 * @param count
	 *            the new count
	 */
	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Gets the recommended.
	 * 
	 * @return the recommended
	 */
	public boolean getRecommended() {
		return recommended;
	}

	/**
	 * Sets the recommended.
	 * 
	 * @param recommended
	 *            the new recommended
	 */
	public void setRecommended(boolean recommended) {
		this.recommended = recommended;
	}

	/**
	 * Builds an account from its stored json, decrypting name, id and sign.
	 * 
	 * @param json
	 *            the stored json
	 */
	public Account(final JSONObject json) {
		// Name, id and sign are stored encrypted; a missing key or a failed decrypt gives ""
		// instead of an exception.
		this.name = decrypt(json.optString("name", ""));
		this.id = decrypt(json.optString("id", ""));
		this.sign = decrypt(json.optString("sign", ""));
		this.nick = json.optString("nick", "");
		this.accountType = json.optInt("accountType", 0);
		this.platform = json.optInt("platform", 0);
		// The fallback is the field's current value, which is still 0 while the constructor runs.
		this.timestamp = json.optLong("timestamp", timestamp);
		this.count = json.optInt("count", 0);
	}

	/**
	 * To json.
	 * 
	 * @return the jSON object
	 * @throws JSONException
	 *             the jSON exception
	 */
	public JSONObject toJson() throws JSONException {
		final JSONObject json = new JSONObject();
		// Only id, name and sign are encrypted; the other fields are written as plain values. The
		// recommended flag is never written and is recomputed after load.
		json.put("id", encrypt(this.id));
		json.put("name", encrypt(this.name));
		json.put("sign", encrypt(this.sign));
		json.put("nick", this.nick);
		json.put("accountType", this.accountType);
		json.put("platform", this.platform);
		json.put("timestamp", this.timestamp);
		json.put("count", this.count);
		return json;
	}

	@Override
	public String toString() {
		// Prints id, name and sign unencrypted.
		return new StringBuilder().append("Account{id:").append(this.id)
				.append(",name:").append(this.name).append(",sign:")
				.append(this.sign).append(",nick:").append(this.nick)
				.append(",accountType:").append(this.accountType)
				.append(",platform:").append(this.platform)
				.append(",timestamp:").append(this.timestamp)
				.append(",count:").append(this.count).append("}").toString();
	}

	/**
	 * Encrypt.
	 * 
	 * @param text
	 *            the text
	 * @return the encoded cipher text, or "" on empty input or failure
	 */
	private static String encrypt(final String text) {
		if (TextUtils.isEmpty(text)) {
			return "";
		}

		// Encrypt and decrypt build their cipher from the same KEY; changing it leaves saved data
		// unreadable, and those fields then load as "".
		final ByteCipher cipher = new ByteCipher(KEY);
		try {
			// getBytes uses the platform charset and decrypt's new String uses the same, so both
			// sides must change together.
			return TextCodec.encode(cipher.encrypt(text.getBytes()));
		} catch (final Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Decrypt.
	 * 
	 * @param text
	 *            the text
	 * @return the string
	 */
	private static String decrypt(final String text) {
		if (TextUtils.isEmpty(text)) {
			return "";
		}

		final ByteCipher cipher = new ByteCipher(KEY);
		try {
			return new String(cipher.decrypt(TextCodec.decode(text)));
		} catch (final Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
