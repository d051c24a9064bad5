/*
 * fastjson target for the impressions one account has received. Each content string is paired with
 * how many times it was given. Parsing fills response, then its impresses list, then each entry
 * through the setters.
 */
package com.synetec.demo.entity;

import java.util.List;

/**
 * 某人收到的各个印象及其次数（/account/{id}/impresses）。
 */
public class GetLableNumEntity {
	private ResponseEntity response;

	public ResponseEntity getResponse() {
		return response;
	}

	public void setResponse(ResponseEntity response) {
		this.response = response;
	}

	public static class ResponseEntity {
		private List<ImpressesEntity> impresses;

		public List<ImpressesEntity> getImpresses() {
			return impresses;
		}

		public void setImpresses(List<ImpressesEntity> impresses) {
			this.impresses = impresses;
		}

		public static class ImpressesEntity {
			private String content;
			/**
			 * A primitive int, so it reads as 0 when the reply omits "count".
			 */
			private int count;

			public String getContent() {
				return content;
			}

			public void setContent(String content) {
				this.content = content;
			}

			public int getCount() {
				return count;
			}

			public void setCount(int count) {
				this.count = count;
			}
		}
	}
}
