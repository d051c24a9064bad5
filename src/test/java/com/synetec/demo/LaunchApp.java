/*
 * Runs the app against a local ApiServer for a look at the login screen rather than as an
 * assertion test. The server starts on a free port and its URL goes into a system property before
 * LoginActivity is created under Robolectric. The window's view tree is then printed as text and
 * drawn into a PNG, and the server is stopped last.
 */
package com.synetec.demo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synetec.demo.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import server.ApiServer;

/**
 * The start command (see README): starts the server stand-in on 127.0.0.1, points ShareUtil.url at it,
 * launches LoginActivity under Robolectric, prints the texts on screen and saves target/login.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	@Test
	public void start() throws Exception {
		ApiServer server = ApiServer.start(0);
		// Set before the activity is built at the next step, so the property is already in place
		// when the app starts and reads it.
		System.setProperty("demo.api.url", server.url());
		System.out.println("server stand-in: " + server.url());
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		// The decor view has its size only after setup() laid it out; Bitmap.createBitmap rejects
		// a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/login.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen saved: target/login.png");
		server.stop();
	}

	/**
	 * Walks the view tree depth first in child order. Visibility is checked on each TextView only,
	 * so TextViews inside a hidden group are still printed. An empty text prints the hint in
	 * brackets instead, e.g. "[hint]".
	 */
	private static void printTexts(View view) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			TextView text = (TextView) view;
			System.out.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
