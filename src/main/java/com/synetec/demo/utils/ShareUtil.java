/*
 * Keeps the app's login state, profile fields and one-time flags in a private SharedPreferences
 * file, with one getter and setter pair per key. Every setter uses the single editor created in
 * the constructor and calls commit, which writes to disk before returning. Passing null to a
 * string setter removes the key, so its getter then returns that getter's default. For example,
 * setBirthday(null) followed by getBirthday() returns "未设置", while setToken(null) followed by
 * getToken() returns null.
 */
package com.synetec.demo.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ShareUtil {
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	private Context context;
	/**
	 * Base address of the remote API, read once per instance: the JVM system property
	 * "demo.api.url" overrides the built-in default. LogoutDialog appends "/logout" to it.
	 */
	public String url = System.getProperty("demo.api.url", "https://api.service.example/api/v1");

	public ShareUtil(Context context) {
		sharedPreferences = context
				.getSharedPreferences("xiaoli", Context.MODE_PRIVATE);
		// One editor is shared by all setters; because each setter commits right after its single
		// put, no uncommitted change is left behind for another setter to write.
		editor = sharedPreferences.edit();
	}
	
	public boolean isWelcome() {
		// Defaults to true, so a fresh install reports true until setIsWelcome(false) has been
		// stored.
		return sharedPreferences.getBoolean("isWelcome", true);
	}
	
	public void setIsWelcome(boolean isWelcome) {
		editor.putBoolean("isWelcome", isWelcome);
		editor.commit();
	}
	
	public String getMyAddressBook() {
		return sharedPreferences.getString("myAddressBook", null);
	}

	public void setMyAddressBook(String name) {
		editor.putString("myAddressBook", name);
		editor.commit();
	}

	public String getAccount_id() {
		return sharedPreferences.getString("account_id", null);
	}

	public void setAccount_id(String account_id) {
		editor.putString("account_id", account_id);
		editor.commit();
	}

	public boolean isAutologin() {
		return sharedPreferences.getBoolean("isAutologin", false);
	}

	public void setAutologin(boolean isAutologin) {
		editor.putBoolean("isAutologin", isAutologin);
		editor.commit();
	}

	public String getId() {
		return sharedPreferences.getString("id", null);
	}

	public void setId(String id) {
		editor.putString("id", id);
		editor.commit();
	}

	public String getAllow_score() {
		return sharedPreferences.getString("allow_score", null);
	}

	public void setAllow_score(String allow_score) {
		editor.putString("allow_score", allow_score);
		editor.commit();
	}

	public String getStatus() {
		// Returns "未激活" when no status has been stored or after setStatus(null).
		return sharedPreferences.getString("status", "未激活");
	}

	public void setStatus(String status) {
		editor.putString("status", status);
		editor.commit();
	}

	public String getEmail() {
		return sharedPreferences.getString("email", null);
	}

	public void setEmail(String email) {
		editor.putString("email", email);
		editor.commit();
	}

	public String getCellphone() {
		return sharedPreferences.getString("cellphone", null);
	}

	public void setCellphone(String cellphone) {
		editor.putString("cellphone", cellphone);
		editor.commit();
	}

	public String getScore() {
		// The score is stored as a string and defaults to "0" rather than null, so callers parsing
		// it get a number on a fresh install.
		return sharedPreferences.getString("score", "0");
	}

	public void setScore(String score) {
		editor.putString("score", score);
		editor.commit();
	}

	public String getType() {
		return sharedPreferences.getString("type", null);
	}

	public void setType(String type) {
		editor.putString("type", type);
		editor.commit();
	}

	public String getAllow_notice() {
		return sharedPreferences.getString("allow_notice", null);
	}

	public void setAllow_notice(String allow_notice) {
		editor.putString("allow_notice", allow_notice);
		editor.commit();
	}

	public String getToken() {
		return sharedPreferences.getString("token", null);
	}

	public void setToken(String token) {
		editor.putString("token", token);
		editor.commit();
	}

	public String getAvatar_url() {
		return sharedPreferences.getString("avatar_url", null);
	}

	public void setAvatar_url(String avatar_url) {
		editor.putString("avatar_url", avatar_url);
		editor.commit();
	}

	public String getBirthday() {
		// Birthday, horoscope and nickname all default to "未设置", so an unset profile field shows
		// that text rather than null.
		return sharedPreferences.getString("birthday", "未设置");
	}

	public void setBirthday(String birthday) {
		editor.putString("birthday", birthday);
		editor.commit();
	}

	public String getHoroscope() {
		return sharedPreferences.getString("horoscope", "未设置");
	}

	public void setHoroscope(String horoscope) {
		editor.putString("horoscope", horoscope);
		editor.commit();
	}

	public String getNickname() {
		return sharedPreferences.getString("nickname", "未设置");
	}

	public void setNickname(String nickname) {
		editor.putString("nickname", nickname);
		editor.commit();
	}

	public String getSex() {
		// Defaults to "男" when no value has been stored.
		return sharedPreferences.getString("sex", "男");
	}

	public void setSex(String sex) {
		editor.putString("sex", sex);
		editor.commit();
	}

	/**
	 * isFirst, isFirstGetFriend, isFirstComing and isWelcome default to true, while isAutologin,
	 * needNet, hasAccountId and isSongLi default to false.
	 */
	public boolean isFirst() {
		return sharedPreferences.getBoolean("isFirst", true);
	}

	public void setIsFirst(boolean isFrist) {
		editor.putBoolean("isFirst", isFrist);
		editor.commit();
	}

	public int getContactSize() {
		// Stored as an int under its own key and defaults to 0 when it has never been set.
		return sharedPreferences.getInt("contactSize", 0);
	}

	public void setContactSize(int contactSize) {
		editor.putInt("contactSize", contactSize);
		editor.commit();
	}

	public boolean isNeedNet() {
		return sharedPreferences.getBoolean("needNet", false);
	}

	public void setNeedNet(boolean needNet) {
		editor.putBoolean("needNet", needNet);
		editor.commit();
	}
	public boolean isFirstGetFriend() {
		return sharedPreferences.getBoolean("isFirstGetFriend", true);
	}
	public void setIsFirstGetFriend(boolean isFirstGetFriend) {
		editor.putBoolean("isFirstGetFriend", isFirstGetFriend);
		editor.commit();
	}
	public boolean isHasAccountId() {
		return sharedPreferences.getBoolean("hasAccountId", false);
	}
	public void setHasAccountId(boolean isHasAccountId) {
		editor.putBoolean("hasAccountId", isHasAccountId);
		editor.commit();
	}
	public boolean isSongLi() {
		return sharedPreferences.getBoolean("isSongLi", false);
	}
	public void setIsSongLi(boolean isSongLi) {
		editor.putBoolean("isSongLi", isSongLi);
		editor.commit();
	}
	public boolean isFirstComing() {
		return sharedPreferences.getBoolean("isFirstComing", true);
	}

	public void setIsFirstComing(boolean isFirstComing) {
		editor.putBoolean("isFirstComing", isFirstComing);
		editor.commit();
	}
	
}
