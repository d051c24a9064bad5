/*
 * A small replacement of xUtils 2 (com.lidroid.xutils), which is not available here, with only the
 * members the app calls.
 */
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Sets the @ViewInject fields of a handler to their views and binds its @OnClick methods as click
 * listeners of the views with the listed ids.
 */
public class ViewUtils {

	/**
	 * Finds the views in the activity's content view.
	 */
	public static void inject(Activity activity) {
		inject(activity, activity, null);
	}

	/**
	 * Finds the views under the given view.
	 */
	public static void inject(Object handler, View view) {
		inject(handler, null, view);
	}

	private static void inject(final Object handler, Activity activity, View view) {
		// The handler's class and its own superclasses; android and java classes hold no annotations
		for (Class<?> c = handler.getClass(); c != null && !c.getName().startsWith("android")
				&& !c.getName().startsWith("java"); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject viewInject = field.getAnnotation(ViewInject.class);
				if (viewInject != null) {
					field.setAccessible(true);
					try {
						field.set(handler, findView(activity, view, viewInject.value()));
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					}
				}
			}
			for (final Method method : c.getDeclaredMethods()) {
				OnClick onClick = method.getAnnotation(OnClick.class);
				if (onClick == null) {
					continue;
				}
				method.setAccessible(true);
				for (int id : onClick.value()) {
					View v = findView(activity, view, id);
					// a missing view is skipped
					if (v == null) {
						continue;
					}
					v.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View clicked) {
							try {
								method.invoke(handler, clicked);
							} catch (IllegalAccessException e) {
								throw new RuntimeException(e);
							} catch (InvocationTargetException e) {
								// the method's own exception goes on unchanged
								Throwable cause = e.getCause();
								if (cause instanceof RuntimeException) {
									throw (RuntimeException) cause;
								}
								if (cause instanceof Error) {
									throw (Error) cause;
								}
								throw new RuntimeException(cause);
							}
						}
					});
				}
			}
		}
	}

	private static View findView(Activity activity, View view, int id) {
		return activity != null ? activity.findViewById(id) : view.findViewById(id);
	}
}
