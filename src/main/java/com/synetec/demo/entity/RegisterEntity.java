/*
 * Carries the login and register reply: an outer status plus a nested ResponseEntity with its own
 * status, the account_id and the token. The getter and setter names keep the reply's underscored
 * keys, such as account_id.
 */
package com.synetec.demo.entity;

/**
 * 登录与注册的回复：成功时带 account_id 和 token。
 */
public class RegisterEntity {
	private String status;
	/**
	 * Nested reply body; stays null until it is set.
	 */
	private ResponseEntity response;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public ResponseEntity getResponse() {
		return response;
	}

	public void setResponse(ResponseEntity response) {
		this.response = response;
	}

	public static class ResponseEntity {
		private String status;
		private String account_id;
		private String token;

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getAccount_id() {
			return account_id;
		}

		public void setAccount_id(String account_id) {
			this.account_id = account_id;
		}

		public String getToken() {
			return token;
		}

		public void setToken(String token) {
			this.token = token;
		}
	}
}
