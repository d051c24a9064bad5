/*
 * fastjson target for the comments an account has received. Each entry carries the commenter's
 * display name as a plain string and the comment text, with no account object and no paging
 * fields.
 */
package com.synetec.demo.entity;

import java.util.List;

/**
 * 某人收到的评论（/account/{id}/comments）。
 */
public class PingLunEntity {
	private ResponseEntity response;

	public ResponseEntity getResponse() {
		return response;
	}

	public void setResponse(ResponseEntity response) {
		this.response = response;
	}

	public static class ResponseEntity {
		private List<CommentsEntity> comments;

		public List<CommentsEntity> getComments() {
			return comments;
		}

		public void setComments(List<CommentsEntity> comments) {
			this.comments = comments;
		}

		public static class CommentsEntity {
			/**
			 * Maps to the JSON key "operator_name" through the accessor names; renaming either
			 * side breaks the mapping.
			 */
			private String operator_name;
			private String content;

			public String getOperator_name() {
				return operator_name;
			}

			public void setOperator_name(String operator_name) {
				this.operator_name = operator_name;
			}

			public String getContent() {
				return content;
			}

			public void setContent(String content) {
				this.content = content;
			}
		}
	}
}
