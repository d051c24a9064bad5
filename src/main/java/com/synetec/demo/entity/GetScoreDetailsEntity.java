/*
 * fastjson target for one page of scores an account has received. Each entry pairs the score with
 * the giving account's id, nickname and avatar URL. per_page and total come with the page in the
 * same way as in PlanEntity, which MyCollectionActivity uses to page through collections.
 */
package com.synetec.demo.entity;

import java.util.List;

/**
 * 某人收到的打分，一页（/account/{id}/score_details）。
 */
public class GetScoreDetailsEntity {
	private ResponseEntity response;

	public ResponseEntity getResponse() {
		return response;
	}

	public void setResponse(ResponseEntity response) {
		this.response = response;
	}

	public static class ResponseEntity {
		private List<ScoreDetailsEntity> score_details;
		/**
		 * Primitive ints, so both read as 0 when the reply omits them; in the paging test
		 * MyCollectionActivity applies to plans, a per_page of 0 ends the loop after the first
		 * page.
		 */
		private int per_page;
		private int total;

		public List<ScoreDetailsEntity> getScore_details() {
			return score_details;
		}

		public void setScore_details(List<ScoreDetailsEntity> score_details) {
			this.score_details = score_details;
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

		public static class ScoreDetailsEntity {
			/**
			 * A primitive int, so a missing score reads as 0 rather than null.
			 */
			private int score;
			private AccountEntity account;

			public int getScore() {
				return score;
			}

			public void setScore(int score) {
				this.score = score;
			}

			public AccountEntity getAccount() {
				return account;
			}

			public void setAccount(AccountEntity account) {
				this.account = account;
			}

			/**
			 * 打分的人。
			 */
			public static class AccountEntity {
				/**
				 * Copied from the nested "account" object; names mirror the JSON keys exactly,
				 * underscores included.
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
		}
	}
}
