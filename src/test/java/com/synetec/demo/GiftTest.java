/*
 * Robolectric tests of the gift tab, the plan details screen and the collections screen, each
 * checked against what the server answers through call(). giftTab builds MainActivity for a guest
 * or a signed-in account and waits until ten plans show below the list's header row. The helpers
 * list, pull, search and tapRow all work on the activity held in main, so giftTab, or a test's own
 * build, has to run before them. Server state set up with register and call, such as impressions
 * received and plans collected, decides what the recommended list and the collections screen show.
 * Star and collect results are read back from the server, not from the screen.
 */
package com.synetec.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.synetec.demo.activity.GiftListviewItemDetails;
import com.synetec.demo.activity.LoginActivity;
import com.synetec.demo.activity.MainActivity;
import com.synetec.demo.activity.MyCollectionActivity;
import com.synetec.demo.entity.PlanEntity.ResponseEntity.PlansEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The gift tab, a plan's details, my collections; and the rules they rest on.
 * Plans come from the server's data file: plan 1 "生日惊喜蛋糕礼盒" (320 views, 生日 美食) is the
 * newest first, plan 11 "智能手环" the first of page 2.
 */
public class GiftTest extends AppTestBase {
	/**
	 * Title of the newest plan: plan row 1 of the newest list, and the first row expected after
	 * any reload of that list.
	 */
	private static final String FIRST = "生日惊喜蛋糕礼盒";
	/**
	 * Activity built by the latest giftTab or test; list, pull, search and tapRow read it, so it
	 * is null until one of these sets it.
	 */
	private MainActivity main;

	/** Opens the gift tab: a guest as "随便看看" does, an account by checking the tab; 10 plans shown. */
	private ListView giftTab(String[] account) {
		// A guest is marked by the "look" extra. An account is signed in before the activity is
		// built, so the session is in place when setup runs.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		if (account == null) {
			intent.putExtra("look", "look");
		} else {
			signIn(account);
		}
		main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		if (account != null) {
			// Only the signed-in path taps the gift tab; the guest intent opens on it without a
			// tap.
			tap(main, R.id.main_present);
		}
		return shows(10, FIRST);
	}

	/**
	 * Null while the fragment's list view is not yet there, so the waitFor condition in shows
	 * stays false instead of throwing.
	 */
	private ListView list() {
		View view = main.findViewById(R.id.fragment_gift_listView);
		return view == null ? null : listIn(view);
	}

	/** Waits until the tab lists that many plans, the first with that title. */
	private ListView shows(int plans, String first) {
		// Position 0 is the pull-to-refresh header, which is why the count is plans + 1 and the
		// first plan sits at row 1. Example: shows(10, FIRST) waits for 11 rows with FIRST at
		// position 1. list() is looked up again on each poll because the tab may rebuild its view.
		waitFor(() -> list() != null && list().getCount() == plans + 1 && first.equals(text(row(list(), 1), R.id.gift_title)));
		return list();
	}

	/**
	 * A null row gives a null text, so first.equals(...) in shows returns false while the row is
	 * not laid out.
	 */
	private static String text(View view, int id) {
		return view == null ? null : ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Scrolls to the last row and waits for the list to hold that many rows. */
	private static void lastRow(ListView list, int rows) {
		// Selecting the last row pages on. In the newest list this goes 11 → 21 rows for page 2
		// (ten plans) and 21 → 26 for page 3 (five plans).
		list.setSelection(list.getCount() - 1);
		waitFor(() -> list.getCount() == rows);
	}

	/** Scrolls the list up to its refresh header, pulls it down and lets go. */
	private void pull() {
		// Select row 1 and lay it out so the list is at its top, then scroll 200 pixels up to
		// expose the header.
		list().setSelection(1);
		row(list(), 1);
		list().scrollListBy(-200);
		View view = main.findViewById(R.id.fragment_gift_listView);
		// A drag at x 100: down at y 50, move to y 450, up at y 450, which is 400 pixels downward.
		// obtain takes downTime, eventTime, action, x, y and metaState.
		for (int[] move : new int[][] { { MotionEvent.ACTION_DOWN, 50 }, { MotionEvent.ACTION_MOVE, 450 }, { MotionEvent.ACTION_UP, 450 } }) {
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, move[0], 100, move[1], 0));
		}
	}

	/** Taps a choice of the latest popup window. */
	private static void choose(int id) {
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	/** Taps a row's star or collect icon and waits for that toast. */
	private static void tapIcon(ListView list, int position, int icon, String toast) {
		// Clears earlier toasts so waitForToast cannot match one from a previous tap with the same
		// text, as with the two "点赞成功" taps in a row below.
		ShadowToast.reset();
		row(list, position).findViewById(icon).performClick();
		waitForToast(toast);
	}

	private void search(String text) {
		tap(main, R.id.gift_search);
		type(main, R.id.connection_search, text);
		tap(main, R.id.gift_search_content);
	}

	private PlansEntity tapRow(ListView list, int position) {
		list.performItemClick(row(list, position), position, position);
		// The plan travels to the details screen as the "entity" extra of the intent the tap
		// starts.
		return (PlansEntity) waitForNext(main, GiftListviewItemDetails.class).getSerializableExtra("entity");
	}

	/** The plans the server holds collected by that account. */
	private JSONObject collections(String[] account) {
		// account[0] goes into the path and account[1] is passed as the call's token; the same
		// layout is used by every helper that takes an account.
		return call("GET", "/account/" + account[0] + "/collections?page=1", null, account[1]).getJSONObject("response");
	}

	/** Whether the server held the plan starred by that account: a star toggles, so one more takes it back. */
	private boolean starred(String[] account, int plan) {
		// This leaves the star flipped on the server. A second call for the same plan in one test
		// therefore answers the opposite.
		return !call("POST", "/plan/" + plan + "/star", "account_id=" + account[0], account[1])
				.getJSONObject("response").getBooleanValue("starred");
	}

	@Test
	public void newestPlansPageOnAtTheLastRowAndRefresh() {
		ListView list = giftTab(null);
		// The first plan of the server's page 1 must match row 1's title and view count.
		JSONObject first = call("GET", "/plans?page=1", null, null).getJSONObject("response").getJSONArray("plans").getJSONObject(0);
		assertEquals(first.getString("title"), text(row(list, 1), R.id.gift_title));
		assertEquals(first.getString("view_count"), text(row(list, 1), R.id.gift_view));
		lastRow(list, 21);
		// Position 11 is the first row of page 2.
		list.setSelection(11);
		assertEquals("智能手环", text(row(list, 11), R.id.gift_title));
		lastRow(list, 26);
		// At 26 rows (header plus 25 plans), selecting the end again brings the no-more toast and
		// no new rows.
		list.setSelection(25);
		waitForToast("没有更多数据了");
		assertEquals(26, list.getCount());
		// A pull reloads only page 1, so the list drops back to 11 rows.
		pull();
		shows(10, FIRST);
	}

	@Test
	public void switchBetweenNewestAndRecommended() {
		// The friend's impression of me with 运动 is what the recommended list filters on.
		String[] friend = register("13800000001", "小明"), me = register("13800000002", "小红");
		call("POST", "/account/" + friend[0] + "/impress", "target_account_id=" + me[0] + "&content[]=运动", friend[1]);
		giftTab(me);
		// gift_show opens the popup with the newest and recommended choices.
		tap(main, R.id.gift_show);
		choose(R.id.popupwindow_recommend);
		// the 4 plans with the keyword 运动, most viewed first
		shows(4, "智能手环");
		// Looked up from the activity rather than from a row, so this reads the tab's heading.
		assertEquals("推荐", text(main, R.id.gift_title));
		tap(main, R.id.gift_show);
		choose(R.id.popupwindow_new);
		shows(10, FIRST);
		assertEquals("最新", text(main, R.id.gift_title));
		tap(main, R.id.gift_show);
		choose(R.id.popupwindow_recommend);
		shows(4, "智能手环");
		// a refresh shows the recommendations as they now are: 数码 adds 4 plans
		call("POST", "/account/" + friend[0] + "/impress", "target_account_id=" + me[0] + "&content[]=数码", friend[1]);
		pull();
		// 运动 or 数码 now match eight plans, and the most viewed of them is first.
		shows(8, "无线降噪耳机");
	}

	@Test
	public void searchByKeywordIdOrByText() {
		giftTab(null);
		search("7");
		// gift_click_search is shown while a search is active.
		assertEquals(View.VISIBLE, main.findViewById(R.id.gift_click_search).getVisibility());
		// keyword 7 (数码): plans 4, 7, 11, 16 and 21
		assertEquals(4, tapRow(shows(5, "复古黑胶唱片机"), 1).getId());
		// A non-numeric text searches plan text; row 2 of its five results is plan 10.
		search("手");
		assertEquals(10, tapRow(shows(5, "手写情书与干花相框"), 2).getId());
	}

	@Test
	public void starAndCollectOnARowHoldThatRowsPlan() {
		String[] me = register("13800000001", "小明");
		ListView list = giftTab(me);
		// Star on row 1 (plan 1) and collect on row 2 (plan 2); the server must hold exactly that:
		// plan 1 starred, one collection, plan 2.
		tapIcon(list, 1, R.id.gift_dianzan, "点赞成功");
		tapIcon(list, 2, R.id.gift_collection, "收藏成功");
		assertTrue(starred(me, 1));
		assertEquals(2, collections(me).getJSONArray("plans").getJSONObject(0).getIntValue("id"));
		assertEquals(1, collections(me).getIntValue("total"));
	}

	@Test
	public void rowOpensPlanDetailsWithItsPlanAndTags() {
		ListView list = giftTab(null);
		// performItemClick takes the row view, its position and its id, here both 2.
		list.performItemClick(row(list, 2), 2, 2);
		Intent next = waitForNext(main, GiftListviewItemDetails.class);
		assertEquals("手写情书与干花相框", ((PlansEntity) next.getSerializableExtra("entity")).getTitle());
		// The tags extra is the plan's keywords joined by a space.
		assertEquals("浪漫 文艺", next.getStringExtra("tags"));
	}

	@Test
	public void comingBackToTheTabShowsTheCachedListWhichOpensAndPagesOn() {
		ListView list = giftTab(null);
		// Two pages are loaded before leaving, so the cached list holds 20 plans.
		lastRow(list, 21);
		// a guest tapping 我的 is sent to login, then browses again: the plans come from the cache
		tap(main, R.id.main_my);
		waitForNext(main, LoginActivity.class);
		// Rebuilt with the same "look" intent, as a guest coming back.
		main = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().get();
		// The cached 20 plans come back; row 2 still opens plan 2, and paging continues with page
		// 3 (plan 21 at position 21).
		list = shows(20, FIRST);
		assertEquals(2, tapRow(list, 2).getId());
		lastRow(list, 26);
		list.setSelection(21);
		assertEquals("机械键盘", text(row(list, 21), R.id.gift_title));
	}

	/** Opens the details of the first newest plan by tapping its row. */
	private GiftListviewItemDetails details(String[] account) {
		ListView list = giftTab(account);
		list.performItemClick(row(list, 1), 1, 1);
		// The details screen is built from the very intent the row tap started, so it receives the
		// same entity and tags.
		return Robolectric.buildActivity(GiftListviewItemDetails.class, waitForNext(main, GiftListviewItemDetails.class)).setup().get();
	}

	private static void menu(Activity details, int choice) {
		tap(details, R.id.details_more);
		choose(choice);
	}

	@Test
	public void planDetailsShowTitleViewsAndTags() {
		GiftListviewItemDetails details = details(null);
		assertEquals(FIRST, text(details, R.id.details_title));
		// Plan 1's view count as the details screen prints it.
		assertEquals("320", text(details, R.id.details_view));
		assertEquals("生日 美食", text(details, R.id.details_tags));
	}

	@Test
	public void detailsMenuStarsAndCollects() {
		String[] me = register("13800000001", "小明");
		GiftListviewItemDetails details = details(me);
		menu(details, R.id.detail_support);
		waitForToast("点赞成功");
		// Collect toggles: the first tap collects plan 1 and the second takes it back, leaving the
		// total at 0.
		menu(details, R.id.detail_collect);
		waitForToast("收藏成功");
		assertTrue(starred(me, 1));
		assertEquals(1, collections(me).getJSONArray("plans").getJSONObject(0).getIntValue("id"));
		menu(details, R.id.detail_collect);
		waitForToast("取消收藏");
		assertEquals(0, collections(me).getIntValue("total"));
	}

	@Test
	public void detailsShareTheTitleToWeixinOrItsCircle() {
		GiftListviewItemDetails details = details(null);
		menu(details, R.id.detail_share);
		// The share popup must sit at the bottom and be centred horizontally.
		View shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
				((WindowManager.LayoutParams) shown.getRootView().getLayoutParams()).gravity);
		choose(R.id.weixin_share);
		// Read at once, without waiting, right after the choice.
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		menu(details, R.id.detail_share);
		choose(R.id.weixin_friend);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		// The share calls log under the "ShareAction" tag in call order: WEIXIN first,
		// WEIXIN_CIRCLE second, each with the plan title.
		assertEquals("share to WEIXIN: " + FIRST, ShadowLog.getLogsForTag("ShareAction").get(0).msg);
		assertEquals("share to WEIXIN_CIRCLE: " + FIRST, ShadowLog.getLogsForTag("ShareAction").get(1).msg);
	}

	@Test
	public void myCollectionsListCollectedPlansNewestFirstAndOpenThem() {
		String[] me = register("13800000001", "小明");
		// 13 plans: more than one page
		for (int id : new int[] { 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 3, 1 }) {
			call("POST", "/plan/" + id + "/collect", "account_id=" + me[0], me[1]);
		}
		signIn(me);
		MyCollectionActivity collections = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
		ListView list = collections.findViewById(R.id.collection_listview);
		// This list has no header row, so its count equals the number of plans once both pages are
		// loaded.
		waitFor(() -> list.getCount() == 13);
		assertEquals(FIRST, text(row(list, 0), R.id.collection_item_title));
		assertEquals("320", text(row(list, 0), R.id.collection_item_views));
		assertEquals("多功能保温杯", text(row(list, 1), R.id.collection_item_title));
		list.performItemClick(row(list, 1), 1, 1);
		Intent next = waitForNext(collections, GiftListviewItemDetails.class);
		assertEquals(3, ((PlansEntity) next.getSerializableExtra("entity")).getId());
		assertEquals("实用", next.getStringExtra("tags"));
	}

	@Test
	public void anEmptyCollectionsPageWithoutPerPageEndsTheReading() throws Exception {
		// A made-up session and a stub answering 200 with an empty plans list and no per_page or
		// total; the screen must still end with the no-collections toast.
		signIn(new String[] { "1", "token" });
		fakeServer(new String[] { "200", "{\"status\":\"ok\",\"response\":{\"plans\":[]}}" });
		Robolectric.buildActivity(MyCollectionActivity.class).setup();
		waitForToast("您还没有收藏方案");
	}

	@Test
	public void searchRefusesEmptyTextReportsNoMatchAndTheXRestoresTheNewest() {
		giftTab(null);
		// Empty text is refused with a toast before any search, and an unknown text gives the
		// no-match toast.
		search("");
		waitForToast("对不起，搜索内容不能为空");
		search("不存在");
		waitForToast("对不起，暂时无此方案");
		search("手");
		shows(5, "手写情书与干花相框");
		// gift_back, the X, brings back the unsearched bar.
		tap(main, R.id.gift_back);
		assertEquals(View.VISIBLE, main.findViewById(R.id.unclick_search).getVisibility());
		// the newest rows open and page as themselves, not as the search's
		assertEquals(1, tapRow(shows(10, FIRST), 1).getId());
		lastRow(list(), 21);
		// a search after the X, and a second text search, show their own result
		search("套");
		shows(4, "诗集与书签套装");
		search("生日");
		shows(2, FIRST);
	}

	@Test
	public void searchResultsPageAndRefreshAsThemselves() {
		giftTab(null);
		// keyword 8 (温馨): 11 plans, one on the second page
		search("8");
		lastRow(shows(10, "进口零食大礼包"), 12);
		// The pull reloads the search's own page 1, not the newest list.
		pull();
		shows(10, "进口零食大礼包");
		// a text search refreshes with its text encoded as the first page sent it
		search("手");
		shows(5, "手写情书与干花相框");
		ShadowToast.reset();
		pull();
		// Row 0 is the header; its text returning to "下拉刷新" marks the end of the pull.
		waitFor(() -> "下拉刷新".equals(((TextView) row(list(), 0)).getText().toString()));
		// A text search reloaded with its encoded text finds its five plans again (6 rows), with
		// no toast.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(6, list().getCount());
	}

	@Test
	public void guestIsSentToLoginToStarOrCollect() {
		// details(null) also leaves main and its list in place, so the list row icons can be tried
		// after the details screen.
		GiftListviewItemDetails details = details(null);
		row(list(), 1).findViewById(R.id.gift_dianzan).performClick();
		waitForNext(main, LoginActivity.class);
		row(list(), 1).findViewById(R.id.gift_collection).performClick();
		waitForNext(main, LoginActivity.class);
		menu(details, R.id.detail_support);
		waitForNext(details, LoginActivity.class);
		menu(details, R.id.detail_collect);
		waitForNext(details, LoginActivity.class);
	}

	@Test
	public void noCollectionsSaysSo() {
		signIn(register("13800000001", "小明"));
		Robolectric.buildActivity(MyCollectionActivity.class).setup();
		waitForToast("您还没有收藏方案");
	}

	@Test
	public void rowStarAndCollectToastTheNewStateOfTheirOwnPlan() {
		String[] me = register("13800000001", "小明");
		ListView list = giftTab(me);
		// Plan 1 is starred and then unstarred, plan 2 starred; plan 1 collected, plan 2 collected
		// and then uncollected.
		tapIcon(list, 1, R.id.gift_dianzan, "点赞成功");
		tapIcon(list, 2, R.id.gift_dianzan, "点赞成功");
		tapIcon(list, 1, R.id.gift_dianzan, "取消点赞");
		tapIcon(list, 1, R.id.gift_collection, "收藏成功");
		tapIcon(list, 2, R.id.gift_collection, "收藏成功");
		tapIcon(list, 2, R.id.gift_collection, "取消收藏");
		// Each starred() call toggles once more, but on a different plan, so both reads stand.
		assertFalse(starred(me, 1));
		assertTrue(starred(me, 2));
		assertEquals(1, collections(me).getJSONArray("plans").getJSONObject(0).getIntValue("id"));
		assertEquals(1, collections(me).getIntValue("total"));
	}

	@Test
	public void switchingBackToAListPagesItFromItsStart() {
		giftTab(register("13800000001", "小明"));
		// The newest list is paged to 21 rows first, to show that the switch does not carry that
		// paging over.
		lastRow(list(), 21);
		tap(main, R.id.gift_show);
		choose(R.id.popupwindow_recommend);
		// with no impression received: every plan, most viewed first
		lastRow(shows(10, "无线降噪耳机"), 21);
		tap(main, R.id.gift_show);
		choose(R.id.popupwindow_new);
		lastRow(shows(10, FIRST), 21);
		// Back on newest, row 11 is again the first plan of newest page 2.
		list().setSelection(11);
		assertEquals("智能手环", text(row(list(), 11), R.id.gift_title));
		tap(main, R.id.gift_show);
		choose(R.id.popupwindow_recommend);
		lastRow(shows(10, "无线降噪耳机"), 21);
		// In the recommended list, row 11 is that list's own page 2 start.
		list().setSelection(11);
		assertEquals("机械键盘", text(row(list(), 11), R.id.gift_title));
	}

	@Test
	public void theXBeforeTheNewestListAnswersShowsItWhenItComes() {
		giftTab(null);
		// The newest list is asked for, then the search opens and the X closes it before the
		// answer arrives; the list must still show when it comes.
		tap(main, R.id.gift_show);
		choose(R.id.popupwindow_new);
		tap(main, R.id.gift_search);
		tap(main, R.id.gift_back);
		shows(10, FIRST);
	}

	@Test
	public void aPlanWithoutKeywordsOpensWithNoTags() throws Exception {
		// The stub serves one plan whose keywords array is empty.
		fakeServer(new String[] { "200", "{\"status\":\"ok\",\"response\":{\"plans\":[{\"id\":1,\"title\":\"空\","
				+ "\"view_count\":0,\"keywords\":[]}],\"per_page\":10,\"total\":1}}" });
		main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("look", "look")).setup().get();
		ListView list = shows(1, "空");
		list.performItemClick(row(list, 1), 1, 1);
		// With no keywords, the tags extra is an empty string.
		assertEquals("", waitForNext(main, GiftListviewItemDetails.class).getStringExtra("tags"));
	}

	@Test
	public void rowsScrolledIntoViewShowTheirOwnCollectIcon() {
		ListView list = giftTab(register("13800000001", "小明"));
		tapIcon(list, 1, R.id.gift_collection, "收藏成功");
		// two jumps down: the second lays its rows out in the row views the first one set aside
		for (int position : new int[] { 4, 7 }) {
			list.setSelection(position);
			row(list, position);
		}
		for (int i = 0; i < list.getChildCount(); i++) {
			View icon = list.getChildAt(i).findViewById(R.id.gift_collection);
			assertEquals(R.mipmap.collect_gray_icon, shadowOf(icon.getBackground()).getCreatedFromResId());
		}
	}

	@Test
	public void pagingStopsWhenTheLastPageIsFull() {
		// The friend gives me two impressions, 实用 and 文艺, to recommend from.
		String[] friend = register("13800000001", "小明"), me = register("13800000002", "小红");
		// 实用 and 文艺 match 10 plans: one full page, nothing after it
		call("POST", "/account/" + friend[0] + "/impress", "target_account_id=" + me[0] + "&content[]=实用&content[]=文艺", friend[1]);
		giftTab(me);
		tap(main, R.id.gift_show);
		choose(R.id.popupwindow_recommend);
		shows(10, "无线降噪耳机");
		// Selecting the end of exactly ten plans gives the no-more toast and no second request
		// adds rows; the count stays at header plus 10.
		list().setSelection(10);
		waitForToast("没有更多数据了");
		assertEquals(11, list().getCount());
	}
}
