/*
 * Carries a refused register reply: only the nested response with its status and a message giving
 * the reason. Unlike RegisterEntity, there is no outer status field.
 */
package com.synetec.demo.entity;

/**
 * 注册失败的回复，message 说明原因（如 "phone exists"）。
 */
public class RegisterErrorEntity {
	private ResponseEntity response;

	public ResponseEntity getResponse() {
		return response;
	}

	public void setResponse(ResponseEntity response) {
		this.response = response;
	}

	public static class ResponseEntity {
		private String status;
		private String message;

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}
	}
}
