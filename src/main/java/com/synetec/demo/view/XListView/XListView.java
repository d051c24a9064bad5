package com.synetec.demo.view.XListView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The ListView used for the comment lists inside the rows of the home screens.
 */
public class XListView extends ListView {

	public XListView(Context context) {
		super(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
