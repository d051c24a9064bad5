/*
 * fastjson target for a reply that carries a status string at the top level and another inside
 * response. The two are kept in separate fields, so a caller can read either one.
 */
package com.synetec.demo.entity;

/**
 * 通用回复：外层 status 与 response.status（"ok" 或 "error"）。
 */
public class MessageEntity {
	private String status;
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
		/**
		 * Filled from response.status and independent of the outer status field.
		 */
		private String status;

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}
	}
}
