/*
 * fastjson target for the preset impression labels. The reply's response object holds a list of
 * impresses, and each entry carries only its content text. Fields are matched to JSON keys through
 * the getter and setter names, so renaming one breaks the mapping.
 */
package com.synetec.demo.entity;

import java.util.List;

/**
 * 系统预设的印象标签（/system/preset_impresses）。
 */
public class GetImpressionLableEntity {
	private ResponseEntity response;

	public ResponseEntity getResponse() {
		return response;
	}

	public void setResponse(ResponseEntity response) {
		this.response = response;
	}

	public static class ResponseEntity {
		/**
		 * Null if the reply has no "impresses" key; a JSON [] gives an empty list.
		 */
		private List<ImpressesEntity> impresses;

		public List<ImpressesEntity> getImpresses() {
			return impresses;
		}

		public void setImpresses(List<ImpressesEntity> impresses) {
			this.impresses = impresses;
		}

		public static class ImpressesEntity {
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
