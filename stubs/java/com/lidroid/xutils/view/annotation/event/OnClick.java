/*
 * A small replacement of xUtils 2 (com.lidroid.xutils), which is not available here, with only the
 * members the app calls.
 */
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method that ViewUtils.inject calls with the clicked view when one of the views with the
 * given ids is clicked.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
	int[] value();
}
