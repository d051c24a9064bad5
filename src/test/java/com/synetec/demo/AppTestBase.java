package com.synetec.demo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.synetec.demo.utils.ShareUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;

import server.ApiServer;

/**
 * Starts a fresh server stand-in for every test and points ShareUtil.url at it, as the start command
 * does; helpers drive the main looper while worker threads and the server answer.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected ApiServer server;
	private HttpServer fake;

	@Before
	public void startServer() {
		server = ApiServer.start(0);
		System.setProperty("demo.api.url", server.url());
	}

	@After
	public void stopServer() {
		server.stop();
		if (fake != null) {
			fake.stop(0);
		}
	}

	/**
	 * For replies the stand-in never gives: screens made after this call talk to a server that answers every
	 * request with the status reply[0] and the body reply[1] as they stand then ("0" drops the connection
	 * unanswered). Returns the request bodies it was sent.
	 */
	protected List<String> fakeServer(String[] reply) throws IOException {
		List<String> bodies = Collections.synchronizedList(new ArrayList<>());
		fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		fake.createContext("/", ex -> {
			bodies.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			if (reply[0].equals("0")) {
				throw new IOException("dropped");
			}
			byte[] body = reply[1].getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(Integer.parseInt(reply[0]), body.length == 0 ? -1 : body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		fake.start();
		System.setProperty("demo.api.url", "http://127.0.0.1:" + fake.getAddress().getPort() + "/api/v1");
		return bodies;
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	protected static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	/** Waits for a toast with that text. */
	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for the activity to start another screen, and returns that intent. */
	protected static Intent waitForNext(Activity activity, Class<?> screen) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		if (!next[0].getComponent().getClassName().equals(screen.getName())) {
			fail("started " + next[0].getComponent().getClassName());
		}
		return next[0];
	}

	/** A request to the server stand-in, as the app makes it; returns the reply's envelope. */
	protected JSONObject call(String method, String path, String form, String token) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
			c.setRequestMethod(method);
			if (token != null) {
				c.addRequestProperty("Cookie", "token=" + token);
			}
			if (form != null) {
				c.setDoOutput(true);
				try (OutputStream out = c.getOutputStream()) {
					out.write(form.getBytes(StandardCharsets.UTF_8));
				}
			}
			InputStream in = c.getResponseCode() == 200 ? c.getInputStream() : c.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			return JSON.parseObject(body.toString("UTF-8"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Registers an account through the SMS and register calls; returns its id and token. */
	protected String[] register(String phone, String nickname) {
		call("POST", "/send_security_code", "phone=" + phone, null);
		JSONObject reply = call("POST", "/register", "phone=" + phone + "&password=secret&password2=secret"
				+ "&security_code=" + server.lastCode(phone) + "&nickname=" + nickname, null).getJSONObject("response");
		return new String[] { reply.getString("account_id"), reply.getString("token") };
	}

	/** Leaves ShareUtil as a login as that account does. */
	protected static ShareUtil signIn(String[] account) {
		ShareUtil shareUtil = new ShareUtil(RuntimeEnvironment.getApplication());
		shareUtil.setAccount_id(account[0]);
		shareUtil.setToken(account[1]);
		shareUtil.setAutologin(true);
		return shareUtil;
	}

	/** Types into a text field, or taps a view, of the activity. */
	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** The ListView inside a PullToRefreshListView (its first child). */
	protected static ListView listIn(View pullToRefresh) {
		return (ListView) ((ViewGroup) pullToRefresh).getChildAt(0);
	}

	/** Row views of a list laid out by the looper, header rows included. */
	protected static View row(ListView list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}
}
