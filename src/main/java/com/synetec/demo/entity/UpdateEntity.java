/*
 * Carries the reply to a profile update, which holds nothing but the nested response's status.
 */
package com.synetec.demo.entity;

/**
 * 修改个人信息（PUT /account/{id}）的回复。
 */
public class UpdateEntity {
	private ResponseEntity response;

	public ResponseEntity getResponse() {
		return response;
	}

	public void setResponse(ResponseEntity response) {
		this.response = response;
	}

	public static class ResponseEntity {
		private String status;

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}
	}
}
