/*
 * One friend entry: display fields (nickname, contacts_nickname, avatar_url, type, score) keyed by
 * id. It implements Serializable so it can travel as an Intent extra, which needs every field to
 * stay serializable.
 */
package com.synetec.demo.entity;

import java.io.Serializable;

/**
 * 一位好友（人脉）；可序列化，以便放进 Intent。
 */
public class XiaoLiFriendsEntity implements Serializable {
	/**
	 * All fields are ints or Strings, which keeps the object serializable with no extra code.
	 */
	private int id;
	private String nickname;
	private String contacts_nickname;
	private int score;
	private String type;
	private String avatar_url;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getContacts_nickname() {
		return contacts_nickname;
	}

	public void setContacts_nickname(String contacts_nickname) {
		this.contacts_nickname = contacts_nickname;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAvatar_url() {
		return avatar_url;
	}

	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}
}
