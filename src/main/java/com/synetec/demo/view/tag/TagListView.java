package com.synetec.demo.view.tag;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.synetec.demo.R;

import java.util.List;

/**
 * Shows impression labels, one TextView per Tag, in wrapping rows.
 */
public class TagListView extends FlowLayout {

	public TagListView(Context context) {
		super(context);
	}

	public TagListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Replaces the labels shown with the titles of the given tags.
	 */
	public void setTags(List<Tag> tags) {
		removeAllViews();
		for (Tag tag : tags) {
			TextView tv = new TextView(getContext());
			tv.setBackgroundResource(R.drawable.tag_impression_bg);
			tv.setPadding(20, 10, 20, 10);
			tv.setTextColor(getResources().getColor(R.color.login_text_white));
			tv.setText(tag.getTitle());
			addView(tv);
		}
	}
}
