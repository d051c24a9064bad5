/*
 * Carries the account-info reply, nested three levels deep: response, then user, then the profile
 * fields. Field and accessor names keep the reply's underscored keys, and the boolean accessors
 * use a get prefix instead of is.
 */
package com.synetec.demo.entity;

/**
 * 用户信息（GET /account/{id}）的回复。
 */
public class UserInfoEntity {
	private ResponseEntity response;

	public ResponseEntity getResponse() {
		return response;
	}

	public void setResponse(ResponseEntity response) {
		this.response = response;
	}

	public static class ResponseEntity {
		private UserEntity user;

		public UserEntity getUser() {
			return user;
		}

		public void setUser(UserEntity user) {
			this.user = user;
		}

		public static class UserEntity {
			/**
			 * id, score and the two allow flags are primitives, so a field that is never set reads
			 * as 0 or false, never null.
			 */
			private int id;
			private String nickname;
			private String cellphone;
			private String email;
			private String avatar_url;
			/**
			 * birthday and horoscope are plain Strings; no date parsing or checking happens here.
			 */
			private String birthday;
			private String horoscope;
			private String sex;
			private String status;
			private String type;
			/**
			 * score is an int, so a fractional or out-of-range value cannot be held here.
			 */
			private int score;
			private boolean allow_notice;
			private boolean allow_score;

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

			public String getCellphone() {
				return cellphone;
			}

			public void setCellphone(String cellphone) {
				this.cellphone = cellphone;
			}

			public String getEmail() {
				return email;
			}

			public void setEmail(String email) {
				this.email = email;
			}

			public String getAvatar_url() {
				return avatar_url;
			}

			public void setAvatar_url(String avatar_url) {
				this.avatar_url = avatar_url;
			}

			public String getBirthday() {
				return birthday;
			}

			public void setBirthday(String birthday) {
				this.birthday = birthday;
			}

			public String getHoroscope() {
				return horoscope;
			}

			public void setHoroscope(String horoscope) {
				this.horoscope = horoscope;
			}

			public String getSex() {
				return sex;
			}

			public void setSex(String sex) {
				this.sex = sex;
			}

			public String getStatus() {
				return status;
			}

			public void setStatus(String status) {
				this.status = status;
			}

			public String getType() {
				return type;
			}

			public void setType(String type) {
				this.type = type;
			}

			public int getScore() {
				return score;
			}

			public void setScore(int score) {
				this.score = score;
			}

			/**
			 * Named getAllow_notice rather than isAllow_notice, so the property name built from
			 * the getter matches the one built from setAllow_notice.
			 */
			public boolean getAllow_notice() {
				return allow_notice;
			}

			public void setAllow_notice(boolean allow_notice) {
				this.allow_notice = allow_notice;
			}

			public boolean getAllow_score() {
				return allow_score;
			}

			public void setAllow_score(boolean allow_score) {
				this.allow_score = allow_score;
			}
		}
	}
}
