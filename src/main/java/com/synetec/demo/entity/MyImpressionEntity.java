/*
 * fastjson target for one page of impression details an account has received. Each entry groups
 * one giver's account with a list of impression texts, so a single entry can carry several
 * contents. per_page and total come with the page in the same way as in the other paged entities.
 */
package com.synetec.demo.entity;

import java.util.List;

/**
 * 某人收到的印象明细，一页（/account/{id}/impress_details）：每行是一个人一次给的印象。
 */
public class MyImpressionEntity {
	private ResponseEntity response;

	public ResponseEntity getResponse() {
		return response;
	}

	public void setResponse(ResponseEntity response) {
		this.response = response;
	}

	public static class ResponseEntity {
		/**
		 * Null if the key is absent; an empty JSON array gives an empty list.
		 */
		private List<ImpressDetailsEntity> impress_details;
		private int per_page;
		/**
		 * Primitive ints, so both read as 0 when the reply omits them.
		 */
		private int total;

		public List<ImpressDetailsEntity> getImpress_details() {
			return impress_details;
		}

		public void setImpress_details(List<ImpressDetailsEntity> impress_details) {
			this.impress_details = impress_details;
		}

		public int getPer_page() {
			return per_page;
		}

		public void setPer_page(int per_page) {
			this.per_page = per_page;
		}

		public int getTotal() {
			return total;
		}

		public void setTotal(int total) {
			this.total = total;
		}

		public static class ImpressDetailsEntity {
			private AccountEntity account;
			/**
			 * For example, a giver who chose two labels appears as one entry with two
			 * ContentsEntity objects.
			 */
			private List<ContentsEntity> contents;

			public AccountEntity getAccount() {
				return account;
			}

			public void setAccount(AccountEntity account) {
				this.account = account;
			}

			public List<ContentsEntity> getContents() {
				return contents;
			}

			public void setContents(List<ContentsEntity> contents) {
				this.contents = contents;
			}

			/**
			 * 给印象的人。
			 */
			public static class AccountEntity {
				/**
				 * Same key names as the score details account, but a separate class, so the two
				 * replies map independently.
				 */
				private int id;
				private String nickname;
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

				public String getAvatar_url() {
					return avatar_url;
				}

				public void setAvatar_url(String avatar_url) {
					this.avatar_url = avatar_url;
				}
			}

			/**
			 * Each label arrives as an object {"content":...} rather than a bare string, which is
			 * why it needs this wrapper.
			 */
			public static class ContentsEntity {
				private String content;

				public String getContent() {
					return content;
				}

				public void setContent(String content) {
					this.content = content;
				}
			}
		}
	}
}
