/*
 * fastjson target for one page of gift plans, used by several endpoints. response holds the plans
 * together with per_page and total. MyCollectionActivity keeps requesting pages while each page is
 * full, comparing the plan count with per_page. PlansEntity is Serializable, so a single plan can
 * travel in an Intent extra to GiftListviewItemDetails.
 */
package com.synetec.demo.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 礼物方案的一页（/plans、/recommend_plans、/account/{id}/collections）。
 */
public class PlanEntity {
	private ResponseEntity response;

	public ResponseEntity getResponse() {
		return response;
	}

	public void setResponse(ResponseEntity response) {
		this.response = response;
	}

	public static class ResponseEntity {
		private List<PlansEntity> plans;
		/**
		 * MyCollectionActivity stops paging when a page's plan count differs from this value, so a
		 * 0 here ends paging after the first page.
		 */
		private int per_page;
		private int total;

		public List<PlansEntity> getPlans() {
			return plans;
		}

		public void setPlans(List<PlansEntity> plans) {
			this.plans = plans;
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

		/**
		 * 一个方案；可序列化，以便放进 Intent 传给详情页。
		 */
		public static class PlansEntity implements Serializable {
			/**
			 * Used by GiftListviewItemDetails to build the /plan/<id>/star and /collect URLs.
			 */
			private int id;
			private String title;
			private String cover_image_url;
			/**
			 * A primitive int; both screens that show it append "" before setText, so it is not
			 * read as a resource id.
			 */
			private int view_count;
			/**
			 * Joined with spaces by MyCollectionActivity into the "tags" extra; null when the
			 * reply omits keywords.
			 */
			private List<String> keywords;

			public int getId() {
				return id;
			}

			public void setId(int id) {
				this.id = id;
			}

			public String getTitle() {
				return title;
			}

			public void setTitle(String title) {
				this.title = title;
			}

			public String getCover_image_url() {
				return cover_image_url;
			}

			public void setCover_image_url(String cover_image_url) {
				this.cover_image_url = cover_image_url;
			}

			public int getView_count() {
				return view_count;
			}

			public void setView_count(int view_count) {
				this.view_count = view_count;
			}

			public List<String> getKeywords() {
				return keywords;
			}

			public void setKeywords(List<String> keywords) {
				this.keywords = keywords;
			}
		}
	}
}
