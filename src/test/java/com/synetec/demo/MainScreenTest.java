/*
 * Drives MainActivity and the screens reached from it through Robolectric, against the server from
 * AppTestBase or a scripted reply from fakeServer. Most tests first create accounts and friend
 * links with register and call, and store a sign-in with signIn. They then start MainActivity with
 * an intent extra that picks its mode, tap views, and wait for the next started activity, a toast
 * or a loaded list. Some tests hold the server's monitor so that replies arrive only after a
 * sequence of taps is done. exitCaught turns the app's System.exit into an exception so that
 * logout can be checked without ending the JVM.
 */
package com.synetec.demo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.synetec.demo.activity.ConnectionManagerFragment;
import com.synetec.demo.activity.ConnectionOurs;
import com.synetec.demo.activity.GiftFragment;
import com.synetec.demo.activity.HisHomeActivity;
import com.synetec.demo.activity.LoginActivity;
import com.synetec.demo.activity.MainActivity;
import com.synetec.demo.activity.MyAddressBookActivity;
import com.synetec.demo.activity.MyCollectionActivity;
import com.synetec.demo.activity.MyFragment;
import com.synetec.demo.activity.MySettingActivity;
import com.synetec.demo.activity.PersonalHomepageActivity;
import com.synetec.demo.activity.SystemNoticeActivity;
import com.synetec.demo.adapter.GetFromAddressBookAdapter;
import com.synetec.demo.entity.XiaoLiFriendsEntity;
import com.synetec.demo.utils.GetContacts;
import com.synetec.demo.utils.ShareUtil;
import com.synetec.demo.utils.dialog.NewImpressionDialog;
import com.synetec.demo.utils.dialog.RankingDialog;
import com.synetec.demo.utils.popupWindow.DetailSharePopWindow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** MainActivity, its connection and my tabs, the address book, logout. */
public class MainScreenTest extends AppTestBase {

	/**
	 * MainActivity reads one string extra to pick its mode. The tests use "login"/"login" for a
	 * signed-in start, "look"/"look" for guest browsing, and the routing values passed to
	 * newIntent.
	 */
	private static Intent intent(String key, String value) {
		return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(key, value);
	}

	private static MainActivity main(String key, String value) {
		return Robolectric.buildActivity(MainActivity.class, intent(key, value)).setup().get();
	}

	/** The fragment in MainActivity's container once pending commits ran. */
	private static Fragment shown(MainActivity main) {
		// Fragment transactions are committed through the main looper, so the container holds the
		// new fragment only after the looper has run its pending tasks.
		shadowOf(Looper.getMainLooper()).idle();
		return main.getFragmentManager().findFragmentById(R.id.main_fragments_container);
	}

	private static boolean checked(MainActivity main, int tab) {
		return ((CompoundButton) main.findViewById(tab)).isChecked();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The gift tab's title, and the title on the first row of its list once loaded. */
	private static String[] giftTab(MainActivity main) {
		View tab = main.findViewById(R.id.main_fragments_container);
		// The wait needs a count above 1 because position 0 is skipped and position 1 is read as
		// the first row.
		waitFor(() -> tab.findViewById(R.id.fragment_gift_listView) != null
				&& listIn(tab.findViewById(R.id.fragment_gift_listView)).getCount() > 1);
		View first = row(listIn(tab.findViewById(R.id.fragment_gift_listView)), 1);
		return new String[] { text(tab, R.id.gift_title), text(first, R.id.gift_title) };
	}

	private static void back(MainActivity main) {
		// Calls onKeyDown directly with only a key-down event, which is enough for MainActivity's
		// back handling.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void browseWithoutAccountOpensOnGiftTab() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		tap(login, R.id.login_bt_suibian);
		Intent next = waitForNext(login, MainActivity.class);
		// Guest browsing hands MainActivity the same "look" extra that main("look", "look")
		// builds.
		assertEquals("look", next.getStringExtra("look"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertTrue(checked(main, R.id.main_present));
		assertTrue(shown(main) instanceof GiftFragment);
		assertArrayEquals(new String[] { "最新", "生日惊喜蛋糕礼盒" }, giftTab(main));
	}

	@Test
	public void mainLoadsProfileShowsEachTabAndExitsOnDoubleBack() {
		// register returns the account id at index 0 and the token at index 1, which is how every
		// call below uses it.
		ShareUtil shareUtil = signIn(register("13800000001", "小明"));
		MainActivity main = main("login", "login");
		// The profile arrives asynchronously after launch, so the stored nickname is polled rather
		// than checked at once.
		waitFor(() -> "小明".equals(shareUtil.getNickname()));
		assertEquals("13800000001", shareUtil.getCellphone());
		assertEquals("true", shareUtil.getAllow_score());
		assertTrue(shown(main) instanceof ConnectionManagerFragment);
		tap(main, R.id.main_present);
		assertTrue(shown(main) instanceof GiftFragment);
		tap(main, R.id.main_my);
		assertTrue(shown(main) instanceof MyFragment);
		tap(main, R.id.main_connection);
		assertTrue(shown(main) instanceof ConnectionManagerFragment);

		// The first back press only shows the toast; the second one finishes the activity.
		back(main);
		assertEquals("连续按两次退出应用程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		back(main);
		assertTrue(main.isFinishing());
	}

	@Test
	public void guestPickingConnectionOrMyTabIsSentToLogin() {
		// Each tab gets a fresh guest activity because the first tap already finishes the previous
		// one.
		for (int tab : new int[] { R.id.main_connection, R.id.main_my }) {
			MainActivity main = main("look", "look");
			tap(main, tab);
			assertEquals("请您先登陆", ShadowToast.getTextOfLatestToast());
			waitForNext(main, LoginActivity.class);
			assertTrue(main.isFinishing());
		}
	}

	@Test
	public void newIntentRoutesToMyConnectionOrRecommendedGifts() {
		String[] me = register("13800000001", "小明");
		signIn(me);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				intent("login", "login")).setup();
		MainActivity main = controller.get();
		// "personhomeback" routes to the my tab, "unlogin" to the connection tab, and a keyId to
		// the gift tab with recommendations for that account.
		controller.newIntent(intent("look", "personhomeback"));
		assertTrue(checked(main, R.id.main_my));
		assertTrue(shown(main) instanceof MyFragment);
		controller.newIntent(intent("login", "unlogin"));
		assertTrue(checked(main, R.id.main_connection));
		assertTrue(shown(main) instanceof ConnectionManagerFragment);
		controller.newIntent(intent("keyId", me[0]));
		assertTrue(checked(main, R.id.main_present));
		// /recommend_plans for an account without impressions: all plans, most viewed first
		assertArrayEquals(new String[] { "推荐", "无线降噪耳机" }, giftTab(main));
	}

	@Test
	public void connectionTabListsFriendsWhoseRowsOpenTheirHomeOrGifts() {
		String[] me = register("13800000001", "小明"), friend = register("13900000002", "小红");
		// The import stores 红红 as the contact name, and the score 8 and impression 运动 are given to
		// the friend. The row at 233 and the recommendation at 250 depend on these values.
		call("POST", "/account/" + me[0] + "/import_friends",
				"{\"contacts\":[{\"phone\":\"13900000002\",\"name\":\"红红\",\"email\":\"\"}]}", me[1]);
		call("POST", "/account/" + me[0] + "/score", "target_account_id=" + friend[0] + "&score=8", me[1]);
		call("POST", "/account/" + me[0] + "/impress", "target_account_id=" + friend[0] + "&content[]=运动", me[1]);
		signIn(me);
		MainActivity main = main("login", "login");
		// isFirst is not cleared here, unlike tests that call setIsFirst(false) first, so a dialog
		// appears on launch and its confirm button opens MyAddressBookActivity.
		Dialog warn = ShadowDialog.getLatestDialog();
		assertTrue(warn.isShowing());
		warn.findViewById(R.id.update_sure).performClick();
		waitForNext(main, MyAddressBookActivity.class);

		ListView list = listIn(main.findViewById(R.id.connection_listview));
		// A count of 2 is position 0 plus the one friend, who sits at position 1.
		waitFor(() -> list.getCount() == 2);
		View row = row(list, 1);
		// The row shows the account nickname, then the name from the imported contact, then the
		// score.
		assertEquals("小红 红红 8", text(row, R.id.xiaoli_list_name) + " " + text(row, R.id.xiaoli_list_mingzi) + " "
				+ text(row, R.id.xiaoli_list_score));
		// The score area opens HisHomeActivity without the "hisimpression" extra, while the name,
		// head and person areas below all set it.
		row.findViewById(R.id.xiaoli_list_score_layout).performClick();
		Intent home = waitForNext(main, HisHomeActivity.class);
		assertEquals(friend[0], ((XiaoLiFriendsEntity) home.getSerializableExtra("friend")).getId() + "");
		assertNull(home.getStringExtra("hisimpression"));
		for (int id : new int[] { R.id.xiaoli_list_name, R.id.xiaoli_list_head, R.id.xiaoli_list_person_layout }) {
			row.findViewById(id).performClick();
			home = waitForNext(main, HisHomeActivity.class);
			assertEquals("hisimpression", home.getStringExtra("hisimpression"));
			assertEquals(friend[0], ((XiaoLiFriendsEntity) home.getSerializableExtra("friend")).getId() + "");
		}

		// The gift area switches to the gift tab and sets keyId to the friend's id instead of
		// starting an activity.
		row.findViewById(R.id.xiaoli_list_present_layout).performClick();
		assertTrue(checked(main, R.id.main_present));
		assertEquals(friend[0], main.getKeyId());
		// /recommend_plans for the friend: the plans tagged with the friend's impression 运动, most viewed first
		assertArrayEquals(new String[] { "推荐", "智能手环" }, giftTab(main));
	}

	@Test
	public void myTabShowsNameAndEachRowOpensItsScreen() {
		String[] me = register("13800000001", "小明");
		ShareUtil shareUtil = signIn(me);
		// Cleared so that no first-run dialog covers the tab.
		shareUtil.setIsFirst(false);
		MainActivity main = main("login", "login");
		waitFor(() -> "小明".equals(shareUtil.getNickname()));
		tap(main, R.id.main_my);
		assertTrue(shown(main) instanceof MyFragment);
		assertEquals("小明", text(main.findViewById(R.id.main_fragments_container), R.id.my_name));

		// Changes the nickname only on the server. The assertion after the tap shows that the
		// profile row reloads the account and stores 大明 before PersonalHomepageActivity opens.
		call("PUT", "/account/" + me[0], "nickname=大明", me[1]);
		tap(main, R.id.fragment_my_one);
		waitForNext(main, PersonalHomepageActivity.class);
		assertEquals("大明", shareUtil.getNickname());
		// rows and screens are paired by index, so both arrays must keep the same length and
		// order.
		int[] rows = { R.id.fragment_my_two, R.id.fragment_my_three, R.id.fragment_my_four, R.id.fragment_my_five,
				R.id.fragment_my_connection };
		Class<?>[] screens = { SystemNoticeActivity.class, MyCollectionActivity.class, MyAddressBookActivity.class,
				MySettingActivity.class, ConnectionOurs.class };
		for (int i = 0; i < rows.length; i++) {
			tap(main, rows[i]);
			waitForNext(main, screens[i]);
		}
		// Row six asks for confirmation in a dialog; logout is checked in its own test further
		// down.
		tap(main, R.id.fragment_my_six);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// the profile's account comes after the tab is left (the stand-in answers once both taps are done): nothing opens
		synchronized (server) {
			tap(main, R.id.fragment_my_one);
			tap(main, R.id.main_present);
		}
		giftTab(main);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void profileRowReportsAnUnreadableAccountAndOpensNothing() throws Exception {
		// A made-up id and token: every reply now comes from fakeServer, not from a registered
		// account.
		signIn(new String[] { "1", "token" });
		// A 200 status whose response object has no account fields, so the profile row reports a
		// read error.
		fakeServer(new String[] { "200", "{\"status\":\"ok\",\"response\":{}}" });
		// Although the extra is "look", the stored sign-in lets the my tab open.
		// guestPickingConnectionOrMyTabIsSentToLogin signs nobody in and is sent to login instead.
		MainActivity main = main("look", "look");
		tap(main, R.id.main_my);
		assertTrue(shown(main) instanceof MyFragment);
		tap(main, R.id.fragment_my_one);
		waitForToast("读取数据出错");
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void uploadReportsAFailureAndARetrySendsEachContactOnce() throws Exception {
		signIn(new String[] { "1", "token" }).setCellphone("13800000001");
		// fakeServer reads this array at each request, so changing reply[0] at 315 turns later
		// replies from status 0 into 200. sent collects the request bodies.
		String[] reply = { "0", "" };
		List<String> sent = fakeServer(reply);
		MyAddressBookActivity book = Robolectric.buildActivity(MyAddressBookActivity.class).setup().get();
		// no address book to read
		tap(book, R.id.myaddressbook_upload);
		waitForToast("对不起，权限不足无法获取您的通讯录");
		// Each failure path must also dismiss the progress dialog, or the next tap would be hidden
		// behind it.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		FakeContacts.install(new String[] { "红红", "13900000002", null });
		tap(book, R.id.myaddressbook_upload);
		waitForToast("上传失败");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		reply[0] = "200";
		tap(book, R.id.myaddressbook_upload);
		waitForToast("上传成功");
		// The first and last bodies match, so the retry resends the same single contact rather
		// than adding it again.
		assertEquals(sent.get(0), sent.get(sent.size() - 1));
		// and no upload thread is left waiting
		waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
				.anyMatch(frame -> frame.getClassName().startsWith(MyAddressBookActivity.class.getName()))));
	}

	/** Uploads the given address book on MyAddressBookActivity for account 13800000001 until it is done. */
	private MyAddressBookActivity upload(String[] me, String[]... contacts) {
		FakeContacts.install(contacts);
		// as MainActivity's profile load leaves it
		signIn(me).setCellphone("13800000001");
		MyAddressBookActivity book = Robolectric.buildActivity(MyAddressBookActivity.class).setup().get();
		tap(book, R.id.myaddressbook_upload);
		waitForToast("上传成功");
		return book;
	}

	/** The names under which the server now holds the account's friends. */
	private String friends(String[] me) {
		// Returns a string such as "[红红, 刚子]", with the names from the contacts that created each
		// friendship, in server order.
		JSONArray friends = call("GET", "/account/" + me[0] + "/friends", null, me[1]).getJSONObject("response")
				.getJSONArray("friends");
		List<String> names = new ArrayList<>();
		for (int i = 0; i < friends.size(); i++) {
			names.add(friends.getJSONObject(i).getString("contacts_nickname"));
		}
		return names.toString();
	}

	@Test
	public void uploadAddressBookMakesFriendsOfContactsWithAccounts() {
		String[] me = register("13800000001", "小明");
		register("13900000002", "小红");
		register("13700000003", "小刚");
		signIn(me);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				intent("login", "login")).setup();
		waitForToast("暂无好友，快去上传通讯录吧");
		// Paused and stopped so the same instance can come back through newIntent, restart and
		// resume at 363.
		controller.pause().stop();
		MyAddressBookActivity book = upload(me, new String[] { "红红", "13900000002", "hong@example.com" },
				new String[] { "刚子", "13700000003", null }, new String[] { "路人", "13600000004", null });
		// After the upload the book sends the user back to MainActivity with login=unlogin and
		// clears isFirst.
		Intent back = waitForNext(book, MainActivity.class);
		assertEquals("unlogin", back.getStringExtra("login"));
		assertFalse(new ShareUtil(book).isFirst());
		// 路人's number has no account, so only two friends result.
		assertEquals("[红红, 刚子]", friends(me));
		// the connection tab, shown again, lists them without a pull
		controller.newIntent(back).restart().resume();
		ListView list = listIn(controller.get().findViewById(R.id.connection_listview));
		// 3 is position 0 plus the two new friends, reached without a pull-to-refresh.
		waitFor(() -> list.getCount() == 3);
	}

	@Test
	public void uploadSkipsBadNumbersNamelessContactsAndOwnNumberAndCleansNumbers() {
		String[] me = register("13800000001", "小明");
		register("12800000002", "坏号");
		register("13900000003", "无名");
		register("13700000004", "小刚");
		upload(me, new String[] { "坏号", "12800000002", null }, new String[] { null, "13900000003", null },
				new String[] { "我", "13800000001", null }, new String[] { "刚子", "137-0000 0004", null });
		assertEquals("[刚子]", friends(me));
	}

	/**
	 * Runs the action with System.exit turned into a SecurityException, and checks that it tried to exit;
	 * atExit runs when it tries.
	 */
	private static void exitCaught(Runnable action, Runnable atExit) {
		// checkPermission is emptied so that installing this manager and all other checks still
		// pass. Only checkExit refuses, after running atExit. fail throws an AssertionError, which
		// is not caught here, so a missing exit fails the test. The old manager is restored in
		// every case.
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				atExit.run();
				throw new SecurityException("exit " + status);
			}
		});
		try {
			action.run();
			fail("no exit");
		} catch (SecurityException e) {
			// the app ended the process here
		} finally {
			System.setSecurityManager(old);
		}
	}

	@Test
	public void logoutClearsAccountAndEndsProcessWhileCancelKeepsIt() {
		String[] me = register("13800000001", "小明");
		ShareUtil shareUtil = signIn(me);
		shareUtil.setIsFirst(false);
		MainActivity main = main("login", "login");
		waitFor(() -> "13800000001".equals(shareUtil.getCellphone()));
		tap(main, R.id.main_my);
		assertTrue(shown(main) instanceof MyFragment);
		tap(main, R.id.fragment_my_six);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.update_cancle).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(me[1], shareUtil.getToken());
		assertTrue(shareUtil.isAutologin());

		tap(main, R.id.fragment_my_six);
		Dialog logout = ShadowDialog.getLatestDialog();
		exitCaught(() -> {
			// the server stand-in answers only once the tap is done
			synchronized (server) {
				logout.findViewById(R.id.update_sure).performClick();
			}
			// The stored account is cleared on the tap itself, before the process ends.
			assertNull(shareUtil.getToken());
			assertFalse(shareUtil.isAutologin());
			assertNull(shareUtil.getCellphone());
			assertNull(shareUtil.getId());
			assertEquals("未设置", shareUtil.getNickname());
			assertTrue(main.isFinishing());
			// This condition never holds, so the action ends only when the app calls System.exit
			// while the test waits and the SecurityException is thrown.
			waitFor(() -> false);
		}, () -> {
			// the process ends once the server has answered, and has dropped the token
			assertFalse(Thread.holdsLock(server));
			// The server answers the old token with an error, so logout also ended the session on
			// the server side.
			assertEquals("error", call("GET", "/account/" + me[0], null, me[1]).getString("status"));
		});
	}

	@Test
	public void partsNoScreenOpensStillWork() {
		// GetContacts at 475 reads these two entries, in this order.
		FakeContacts.install(new String[] { "红红", "13900000002", null }, new String[] { "刚子", "13700000003", null });
		MainActivity main = main("look", "look");
		new RankingDialog(main).show();
		Dialog ranking = ShadowDialog.getLatestDialog();
		assertTrue(ranking.isShowing());
		ranking.findViewById(R.id.rank_sure).performClick();
		assertFalse(ranking.isShowing());

		List<String> impressions = new ArrayList<>();
		new NewImpressionDialog(main, impressions).show();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A blank text and seventeen characters are rejected with the matching toast and the
		// dialog stays open. 热心肠 is accepted, added to the list and closes the dialog, so no toast
		// is checked for it.
		String[] inputs = { " ", "一二三四五六七八九十一二三四五六七", "热心肠" };
		String[] toasts = { "印象内容不能为空", "最多只能输入8个汉字" };
		for (int i = 0; i < inputs.length; i++) {
			((TextView) dialog.findViewById(R.id.newfile_filename)).setText(inputs[i]);
			dialog.findViewById(R.id.newfile_sure).performClick();
			if (i < toasts.length) {
				assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			}
		}
		assertEquals("[热心肠]", impressions.toString());
		assertFalse(dialog.isShowing());

		new DetailSharePopWindow(main, main.findViewById(R.id.main_rg)).show();
		GridView grid = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.popupwindow_gird);
		// The grid fills in after layout. Its ten cells run from 10分 in the first cell down to 1分
		// in the last.
		waitFor(() -> grid.getChildCount() == 10);
		assertEquals("10分", text(grid.getChildAt(0), R.id.popupwindow_score_textscore));
		assertEquals("1分", text(grid.getChildAt(9), R.id.popupwindow_score_textscore));

		assertEquals("[红红, 刚子]", new GetContacts(main).getAllContact().toString());

		XiaoLiFriendsEntity friend = new XiaoLiFriendsEntity();
		friend.setId(2);
		friend.setContacts_nickname("红红");
		friend.setScore(8);
		List<XiaoLiFriendsEntity> friends = new ArrayList<>();
		friends.add(friend);
		// A null convertView makes the adapter inflate a new row. Tapping its person area opens
		// HisHomeActivity with the same extras as the connection tab rows.
		View row = new GetFromAddressBookAdapter(friends, main).getView(0, null, new ListView(main));
		assertEquals("红红 8", text(row, R.id.friend_list_name) + " " + text(row, R.id.friend_list_score));
		row.findViewById(R.id.friend_list_person_layout).performClick();
		Intent home = waitForNext(main, HisHomeActivity.class);
		assertEquals("hisimpression", home.getStringExtra("hisimpression"));
		assertEquals(2, ((XiaoLiFriendsEntity) home.getSerializableExtra("friend")).getId());
	}
}
