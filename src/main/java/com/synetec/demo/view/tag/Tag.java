/*
 * One label: an id and the title that TagListView shows as text.
 */
package com.synetec.demo.view.tag;

/**
 * One label of a TagListView.
 */
public class Tag {
	private int id;
	private String title;

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
