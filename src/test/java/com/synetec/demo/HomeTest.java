/*
 * Robolectric tests of the profile, system notices, settings, a friend's home, my home, adding
 * impressions and scoring, run on a tall screen so the home lists lay out every row. Accounts are
 * made with register, and act has them impress, score or comment on each other through the server
 * before a screen opens. Screens are built directly with start, and what they show or post is
 * compared with response() reads from the server. friend() needs the other account registered
 * first and returns the first friend the server lists. loggedIn runs MainActivity once so the
 * stored profile is loaded, and tests use it before screens that read the saved nickname or score.
 */
package com.synetec.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.synetec.demo.activity.AddNewImpressionActivity;
import com.synetec.demo.activity.HisHomeActivity;
import com.synetec.demo.activity.MainActivity;
import com.synetec.demo.activity.MyHomeActivity;
import com.synetec.demo.activity.MySettingActivity;
import com.synetec.demo.activity.PersonalHomepageActivity;
import com.synetec.demo.activity.PersonalHomepageActivityNichen;
import com.synetec.demo.activity.ScoreToHimActivity;
import com.synetec.demo.activity.SystemNoticeActivity;
import com.synetec.demo.entity.XiaoLiFriendsEntity;
import com.synetec.demo.utils.ShareUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Profile, notices, settings, a friend's and my home, impressions, scores. A tall
 * screen lets the home lists lay out all their rows.
 */
@Config(qualifiers = "h1200dp")
public class HomeTest extends AppTestBase {

	/** Signs in and lets MainActivity load the profile into ShareUtil, as after a login. */
	private ShareUtil loggedIn(String[] account) {
		// signIn returns the ShareUtil the screens read; MainActivity with the "login" extra
		// fetches the profile, and the wait ends when the account id has been stored.
		ShareUtil shareUtil = signIn(account);
		Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("login", "login")).setup();
		waitFor(() -> account[0].equals(shareUtil.getId()));
		return shareUtil;
	}

	/** Makes the phone's account a friend of me and returns it as the connection tab passes it. */
	private XiaoLiFriendsEntity friend(String[] me, String phone) {
		// Imports one contact with that phone as the body. The friend is found only if an account
		// with that phone is registered, and get(0) takes the first friend listed, which is that
		// contact when it is the only one.
		call("POST", "/account/" + me[0] + "/import_friends", "{\"contacts\":[{\"phone\":\"" + phone
				+ "\",\"name\":\"红红\"}]}", me[1]);
		return JSON.parseArray(response("GET", "/account/" + me[0] + "/friends", null, me[1]).getString("friends"),
				XiaoLiFriendsEntity.class).get(0);
	}

	private JSONObject response(String method, String path, String form, String token) {
		// Unwraps the "response" object of any call.
		return call(method, path, form, token).getJSONObject("response");
	}

	/** One account impresses, scores or comments on another through the server. */
	private void act(String[] from, String what, String[] to, String params) {
		// Example: act(a, "score", him, "score=9") posts "target_account_id=<him's id>&score=9" to
		// /account/<a's id>/score with a's token.
		call("POST", "/account/" + from[0] + "/" + what, "target_account_id=" + to[0] + "&" + params, from[1]);
	}

	private static String text(Activity activity, int id) {
		// Searches the activity's whole window from its decor view.
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The texts of a group's children, each followed by a space. */
	private static String texts(View group) {
		// Each child must be a TextView. Every text is followed by a space, so expected strings
		// end in one, as in "靠谱+2 幽默+1 ".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ((ViewGroup) group).getChildCount(); i++) {
			sb.append(((TextView) ((ViewGroup) group).getChildAt(i)).getText()).append(' ');
		}
		return sb.toString();
	}

	private static View popup() {
		// Content of the most recent popup window shown by the application.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup takes the activity through create, start and resume before it is returned.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	@Test
	public void profileShowsTheSavedAccountAndChangesTheNickname() {
		String[] me = register("13800000001", "小明");
		ShareUtil shareUtil = signIn(me);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("login", "login")).setup();
		waitFor(() -> me[0].equals(shareUtil.getId()));
		// MainActivity itself switches to the my tab; the profile screen is then built on its own
		// from an empty intent.
		tap(main.get(), R.id.main_my);
		PersonalHomepageActivity profile = start(PersonalHomepageActivity.class, new Intent());
		assertEquals("小明", text(profile, R.id.personal_nickname));
		assertEquals("13800000001", text(profile, R.id.personal_cellphone));
		// A new account has no email and a score of 0.
		assertEquals("", text(profile, R.id.personal_email));
		assertEquals("0", text(profile, R.id.personal_score));
		tap(profile, R.id.personal_nickname_layout);
		// The nickname row starts the edit screen for a result, and that intent is reused to build
		// it.
		ShadowActivity.IntentForResult asked = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(PersonalHomepageActivityNichen.class.getName(), asked.intent.getComponent().getClassName());
		PersonalHomepageActivityNichen nichen = start(PersonalHomepageActivityNichen.class, asked.intent);
		tap(nichen, R.id.sava_nichen);
		// Saving with nothing typed is refused by a toast, and the screen stays open.
		waitForToast("对不起昵称不能为空");
		type(nichen, R.id.edit_nichen, "小亮");
		tap(nichen, R.id.sava_nichen);
		waitFor(nichen::isFinishing);
		// A successful save finishes with result code 1, and the new nickname is already on the
		// server.
		assertEquals(1, shadowOf(nichen).getResultCode());
		assertEquals("小亮", response("GET", "/account/" + me[0], null, me[1]).getJSONObject("user").getString("nickname"));
		// Hands the result back to the profile by hand. Both the profile text and the ShareUtil
		// copy take the new name.
		shadowOf(profile).receiveResult(asked.intent, 1, shadowOf(nichen).getResultIntent());
		assertEquals("小亮", text(profile, R.id.personal_nickname));
		assertEquals("小亮", shareUtil.getNickname());
		// back: the my tab shows the new name
		tap(profile, R.id.personal_back);
		// The MainActivity intent that the back tap started is delivered to the existing main
		// activity, whose my tab must then show the new name.
		main.newIntent(waitForNext(profile, MainActivity.class));
		waitFor(() -> "小亮".equals(text(main.get(), R.id.my_name)));
	}

	@Test
	public void systemNoticesListTheServersNotices() {
		SystemNoticeActivity notices = start(SystemNoticeActivity.class, new Intent());
		ListView list = (ListView) notices.findViewById(R.id.notice_listview);
		// An adapter appears only once the notices have loaded.
		waitFor(() -> list.getAdapter() != null);
		JSONArray served = response("GET", "/system/notices", null, null).getJSONArray("notices");
		assertEquals(served.size(), list.getCount());
		for (int i = 0; i < served.size(); i++) {
			// getView with no view to reuse builds every row, including ones off screen, so each
			// notice is checked against its server entry.
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(served.getJSONObject(i).getString("title"), text(row, R.id.notice_item_title));
			assertEquals(served.getJSONObject(i).getString("content"), text(row, R.id.notice_item_content));
		}
	}

	@Test
	public void settingsShowSwitchAndSaveTheAllowancesAndClearTheCache() throws Exception {
		String[] me = register("13800000001", "小明");
		signIn(me);
		MySettingActivity settings = start(MySettingActivity.class, new Intent());
		// The settings screen loads both allowances from the server, and a new account starts with
		// both "是".
		waitFor(() -> "是".equals(text(settings, R.id.setting_score)));
		assertEquals("是", text(settings, R.id.setting_xiaoxi));
		// a tap turns each switch off from the "on" it was given
		tap(settings, R.id.setting_open_score);
		tap(settings, R.id.setting_open_msg);
		// Each switch flips its label on a tap; score is left off and msg is turned back on.
		assertEquals("否 否", text(settings, R.id.setting_score) + " " + text(settings, R.id.setting_xiaoxi));
		tap(settings, R.id.setting_open_msg);
		assertEquals("是", text(settings, R.id.setting_xiaoxi));
		// Save posts the pair: allow_score false and allow_notice true.
		tap(settings, R.id.setting_sure);
		waitForToast("设置成功");
		JSONObject user = response("GET", "/account/" + me[0], null, me[1]).getJSONObject("user");
		assertEquals(false, user.getBoolean("allow_score"));
		assertEquals(true, user.getBoolean("allow_notice"));

		// A stray file in the cache dir must be gone after the clear.
		assertTrue(new File(settings.getCacheDir(), "old").createNewFile());
		tap(settings, R.id.personal_homepage_layout3);
		waitForToast("清除成功");
		assertEquals(0, settings.getCacheDir().list().length);
		tap(settings, R.id.setting_back);
		assertTrue(settings.isFinishing());
	}

	/**
	 * Taps impression row 1 (given by the account "b", which "a" commented on): it opens with b's comments, row 2
	 * stays shut, and row 1's comment control posts to b, then opens my home.
	 */
	private void openRowOneAndComment(Activity home, ListView list, int open, int comments, int name, int content,
			int control, String[] b) {
		// Position 1 with id 0. Only the tapped row opens, and its inner list loads the comments
		// of the account that gave that impression.
		list.performItemClick(row(list, 1), 1, 0);
		ListView inner = (ListView) row(list, 1).findViewById(comments);
		// Row 1 is b's impression, and b has one comment (from 小刚), so the inner list holds
		// exactly one entry.
		waitFor(() -> inner.getAdapter() != null && inner.getCount() == 1);
		assertEquals(View.VISIBLE, row(list, 1).findViewById(open).getVisibility());
		assertEquals(View.GONE, row(list, 2).findViewById(open).getVisibility());
		View comment = inner.getAdapter().getView(0, null, inner);
		assertEquals("小刚", text(comment, name));
		assertEquals("你真热心", text(comment, content));
		// The row's comment control opens a popup; posting with empty text gives a toast and stays
		// put.
		row(list, 1).findViewById(control).performClick();
		View popup = popup();
		popup.findViewById(R.id.pinglun_pinglun).performClick();
		waitForToast("对不起，内容不能为空");
		((TextView) popup.findViewById(R.id.pinglun_content)).setText("你好");
		// A posted comment opens MyHomeActivity with the "impression" extra.
		popup.findViewById(R.id.pinglun_pinglun).performClick();
		assertEquals("impression", waitForNext(home, MyHomeActivity.class).getStringExtra("impression"));
		// Index 0 is the newest of b's comments, written by the signed-in account, 小明.
		JSONObject last = response("GET", "/account/" + b[0] + "/comments", null, null).getJSONArray("comments")
				.getJSONObject(0);
		assertEquals("小明 你好", last.getString("operator_name") + " " + last.getString("content"));
	}

	@Test
	public void friendsHomeListsScoresAndImpressionsAndARowOpensWithItsComments() {
		String[] me = register("13800000001", "小明");
		String[] him = register("13800000002", "小红");
		String[] a = register("13800000003", "小刚");
		String[] b = register("13800000004", "小丽");
		act(a, "impress", him, "content[]=靠谱&content[]=幽默");
		act(b, "impress", him, "content[]=靠谱");
		// Scores 9 and 7 average to 8; 靠谱 appears twice, so it heads the impressions.
		act(a, "score", him, "score=9");
		act(b, "score", him, "score=7");
		act(a, "comment", b, "content=你真热心");
		signIn(me);
		HisHomeActivity home = start(HisHomeActivity.class, new Intent().putExtra("friend", friend(me, "13800000002")));
		assertEquals("小红 8 靠谱", text(home, R.id.hishome_name) + " " + text(home, R.id.hishome_score) + " "
				+ text(home, R.id.hishome_impression));
		ListView scores = listIn(home.findViewById(R.id.hishome_scorelist));
		// Header plus two scores; row 1 is b's 7, given after a's 9, so the later score comes
		// first.
		waitFor(() -> scores.getCount() == 3);
		assertEquals("7分 小丽", text(row(scores, 1), R.id.hisscore_score) + " "
				+ text(row(scores, 1), R.id.hisscore_content));
		assertEquals("9分 小刚", text(row(scores, 2), R.id.hisscore_score) + " "
				+ text(row(scores, 2), R.id.hisscore_content));

		// Switches to the impressions tab; 小丽's single impression is newer and so is row 1.
		tap(home, R.id.hishome_hisimpression);
		ListView list = listIn(home.findViewById(R.id.hishome_impressionlist));
		waitFor(() -> list.getCount() == 3);
		// Tag counts are summed across givers: 靠谱 from both, 幽默 from 小刚 only.
		assertEquals("靠谱+2 幽默+1 ", texts(home.findViewById(R.id.hishome_list_tagview)));
		assertEquals("小丽", text(row(list, 1), R.id.hisimpression_name));
		assertEquals("小刚", text(row(list, 2), R.id.hisimpression_name));
		assertEquals("靠谱 幽默 ", texts(row(list, 2).findViewById(R.id.hisimpression_list_tagview)));
		// b, 小丽, is the account 小刚 commented on, which is what the helper reads back.
		openRowOneAndComment(home, list, R.id.hisimpression_openlayout, R.id.hisimpression_zi_list,
				R.id.hisscore_zi_name, R.id.hisscore_zi_content, R.id.hisimpression_zi_pinglun, b);
	}

	@Test
	public void friendsHomeButtonsOpenAddImpressionScoreAndGifts() {
		String[] me = register("13800000001", "小明");
		String[] him = register("13800000002", "小红");
		signIn(me);
		HisHomeActivity home = start(HisHomeActivity.class, new Intent().putExtra("friend", friend(me, "13800000002"))
				.putExtra("hisimpression", "hisimpression"));
		tap(home, R.id.hishome_bt_impression);
		Intent next = waitForNext(home, AddNewImpressionActivity.class);
		// Impression and score screens receive the friend as "target"; his id is compared as a
		// string.
		assertEquals(him[0], "" + ((XiaoLiFriendsEntity) next.getSerializableExtra("target")).getId());
		tap(home, R.id.hishome_bt_score);
		next = waitForNext(home, ScoreToHimActivity.class);
		assertEquals(him[0], "" + ((XiaoLiFriendsEntity) next.getSerializableExtra("target")).getId());
		tap(home, R.id.hishome_layoutsongli);
		next = waitForNext(home, MainActivity.class);
		// The gifts button opens MainActivity with look, login and keyId set to the friend's id.
		assertEquals("look login " + him[0], next.getStringExtra("look") + " " + next.getStringExtra("login") + " "
				+ next.getStringExtra("keyId"));
	}

	private AddNewImpressionActivity addImpressions(Intent intent) {
		AddNewImpressionActivity add = start(AddNewImpressionActivity.class, intent);
		// Waits until the preset tags have been laid out as children of the layout.
		waitFor(() -> ((ViewGroup) add.findViewById(R.id.addimpress_layout)).getChildCount() > 0);
		return add;
	}

	private static void tapTag(Activity add, int i) {
		((ViewGroup) add.findViewById(R.id.addimpress_layout)).getChildAt(i).performClick();
	}

	/** Types own text in the dialog that addimpress_add opens, and confirms it. */
	private static void ownText(Activity add, String text) {
		tap(add, R.id.addimpress_add);
		// addimpress_add opens a dialog; its filename field holds the text and newfile_sure
		// confirms it.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.newfile_filename)).setText(text);
		dialog.findViewById(R.id.newfile_sure).performClick();
	}

	@Test
	public void addImpressionsFromPresetTagsAndOwnTextForAFriendOrForOneself() {
		String[] me = register("13800000001", "小明");
		String[] him = register("13800000002", "小红");
		signIn(me);
		// With a "target" extra the impression is for that friend; the preset tags appear in the
		// server's order.
		AddNewImpressionActivity add = addImpressions(new Intent().putExtra("target", friend(me, "13800000002")));
		StringBuilder presets = new StringBuilder();
		for (Object preset : response("GET", "/system/preset_impresses", null, null).getJSONArray("impresses")) {
			presets.append(((JSONObject) preset).getString("content")).append(' ');
		}
		assertEquals(presets.toString(), texts(add.findViewById(R.id.addimpress_layout)));
		// Presets 0 and 1 are 靠谱 and 幽默; the own text is added after them, joined by commas.
		tapTag(add, 0);
		tapTag(add, 1);
		ownText(add, "很有才华");
		assertEquals("靠谱,幽默,很有才华", text(add, R.id.addimpress_content));
		tap(add, R.id.addimpress_bt_publish);
		waitForToast("添加印象成功");
		// Publishing for a friend goes back to his home, passing him as "friend".
		Intent next = waitForNext(add, HisHomeActivity.class);
		assertEquals(him[0], "" + ((XiaoLiFriendsEntity) next.getSerializableExtra("friend")).getId());
		// The server stores the three contents of this one impression together.
		assertEquals("[{\"content\":\"靠谱\"},{\"content\":\"幽默\"},{\"content\":\"很有才华\"}]",
				response("GET", "/account/" + him[0] + "/impress_details", null, me[1]).getJSONArray("impress_details")
						.getJSONObject(0).getString("contents"));

		// With no "target" the impression is my own, and publishing opens MyHomeActivity.
		add = addImpressions(new Intent());
		tapTag(add, 2);
		tap(add, R.id.addimpress_bt_publish);
		waitForNext(add, MyHomeActivity.class);
		assertEquals("热心", response("GET", "/account/" + me[0] + "/impresses", null, me[1]).getJSONArray("impresses")
				.getJSONObject(0).getString("content"));
	}

	/** Opens the row's score popup and taps that cell of its grid ("10分" first). */
	private static void pick(Activity score, int row, int cell) {
		// The popup grid has ten cells, "10分" at cell 0, so cell n gives 10 − n points. Example:
		// cell 2 is 8分, as checked below.
		tap(score, row);
		GridView grid = (GridView) popup().findViewById(R.id.popupwindow_gird);
		waitFor(() -> grid.getChildCount() == 10);
		grid.getChildAt(cell).performClick();
	}

	@Test
	public void scoreAFriendPostsTheWholeNumberAverageOfAllFiveRows() {
		String[] me = register("13800000001", "小明");
		String[] him = register("13800000002", "小红");
		signIn(me);
		ScoreToHimActivity score = start(ScoreToHimActivity.class,
				new Intent().putExtra("target", friend(me, "13800000002")));
		// Rows one to four get 10, 9, 9 and 8.
		pick(score, R.id.scoretohime_first, 0);
		pick(score, R.id.scoretohime_second, 1);
		pick(score, R.id.scoretohime_three, 1);
		pick(score, R.id.scoretohime_four, 2);
		assertEquals("8分", text(score, R.id.scoretohime_four));
		tap(score, R.id.scoretohime_sure);
		// With the fifth row unscored, confirming is refused by a toast.
		waitForToast("亲，您还有选项未打分喔~");
		pick(score, R.id.scoretohime_five, 2);
		tap(score, R.id.scoretohime_sure);
		waitForToast("打分成功");
		Intent next = waitForNext(score, HisHomeActivity.class);
		assertEquals(him[0], "" + ((XiaoLiFriendsEntity) next.getSerializableExtra("friend")).getId());
		// 10, 9, 9, 8, 8: 44 / 5 = 8
		JSONObject given = response("GET", "/account/" + him[0] + "/score_details", null, me[1])
				.getJSONArray("score_details").getJSONObject(0);
		assertEquals("8 小明", given.getString("score") + " " + given.getJSONObject("account").getString("nickname"));
		// His account score is the one posted, 8, which is the fractional 8.8 dropped to a whole
		// number.
		assertEquals(8, response("GET", "/account/" + him[0], null, him[1]).getJSONObject("user").getIntValue("score"));
	}

	@Test
	public void myHomeListsMyScoresAndImpressionsAndSendsGiftsForMe() {
		String[] me = register("13800000001", "小明");
		String[] a = register("13800000003", "小刚");
		String[] b = register("13800000004", "小丽");
		act(a, "impress", me, "content[]=靠谱");
		act(b, "impress", me, "content[]=幽默");
		act(a, "score", me, "score=6");
		act(a, "comment", b, "content=你真热心");
		loggedIn(me);
		MyHomeActivity home = start(MyHomeActivity.class, new Intent().putExtra("impression", "impression"));
		// Name and score come from the profile loaded by loggedIn; the score is a's single 6.
		assertEquals("小明 6", text(home, R.id.my_hone_name) + " " + text(home, R.id.my_hone_score));
		ListView list = listIn(home.findViewById(R.id.my_home_impressionlist));
		waitFor(() -> list.getCount() == 3);
		// One 靠谱 from a and one 幽默 from b; row 1 is b, the later giver.
		assertEquals("靠谱+1 幽默+1 ", texts(home.findViewById(R.id.list_tagview)));
		assertEquals("小丽", text(row(list, 1), R.id.myimpression_zi_name));
		assertEquals("靠谱 ", texts(row(list, 2).findViewById(R.id.myimpression_list_tagview)));
		openRowOneAndComment(home, list, R.id.myimpression_openlayout, R.id.myimpression_zi_list,
				R.id.myscore_zi_name, R.id.myscore_zi_content, R.id.myimpression_zi_pinglun, b);

		// Scores tab: header plus a's single score.
		tap(home, R.id.my_home_myscore);
		ListView scores = listIn(home.findViewById(R.id.my_home_list));
		waitFor(() -> scores.getCount() == 2);
		assertEquals("6分 小刚", text(row(scores, 1), R.id.myscore_score) + " "
				+ text(row(scores, 1), R.id.myscore_text));
		tap(home, R.id.myhome_bt_impression);
		// Adding an impression from my home passes no target, so the impression is for myself.
		assertEquals(null, waitForNext(home, AddNewImpressionActivity.class).getSerializableExtra("target"));
		tap(home, R.id.my_home_layoutsongli);
		Intent next = waitForNext(home, MainActivity.class);
		// The gifts button passes look and my own id as keyId.
		assertEquals("look " + me[0], next.getStringExtra("look") + " " + next.getStringExtra("keyId"));
	}

	@Test
	public void impressionsAreAtMostFourTagsAndOwnTextNotEmptyNorOverSixteenCharacters() {
		signIn(register("13800000001", "小明"));
		AddNewImpressionActivity add = addImpressions(new Intent());
		// The fifth tag tap is refused with a toast. The content keeps four tags, each followed by
		// a comma.
		for (int i = 0; i < 5; i++) {
			tapTag(add, i);
		}
		waitForToast("最多只能添加4个印象");
		assertEquals("靠谱,幽默,热心,细心,", text(add, R.id.addimpress_content));
		// Blank text, a single space, is refused, and so are 17 characters; 16 are accepted and
		// appended after the tags.
		ownText(add, " ");
		waitForToast("印象内容不能为空");
		ownText(add, "12345678901234567");
		waitForToast("最多只能输入8个汉字");
		ownText(add, "1234567890123456");
		assertEquals("靠谱,幽默,热心,细心,1234567890123456", text(add, R.id.addimpress_content));
	}

	@Test
	public void failedRequestsAreReportedAndStopTheWaiting() {
		String[] me = register("13800000001", "小明");
		register("13800000002", "小红");
		loggedIn(me);
		XiaoLiFriendsEntity friend = friend(me, "13800000002");
		AddNewImpressionActivity add = addImpressions(new Intent().putExtra("target", friend));
		// Both screens are filled in before the server stops, so only their requests can fail.
		tapTag(add, 0);
		ScoreToHimActivity score = start(ScoreToHimActivity.class, new Intent().putExtra("target", friend));
		for (int row : new int[] { R.id.scoretohime_first, R.id.scoretohime_second, R.id.scoretohime_three,
				R.id.scoretohime_four, R.id.scoretohime_five }) {
			pick(score, row, 0);
		}
		// The server is stopped, so every later request fails.
		server.stop();
		tap(add, R.id.addimpress_bt_publish);
		waitForToast("请求未响应");
		tap(score, R.id.scoretohime_sure);
		waitForToast("打分失败");
		// The score screen's waiting dialog is closed after the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// a friend's home on either tab, and my home's impressions
		HisHomeActivity his = start(HisHomeActivity.class, new Intent().putExtra("friend", friend));
		// Each screen reports the failed load and closes its waiting dialog. Toasts are reset
		// between checks so the same text is matched again.
		waitForToast("数据请求失败");
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		ShadowToast.reset();
		tap(his, R.id.hishome_hisimpression);
		waitForToast("数据请求失败");
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		ShadowToast.reset();
		start(MyHomeActivity.class, new Intent().putExtra("impression", "impression"));
		waitForToast("数据请求失败");
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Pages the list on to its second page; its tab, tapped again, shows the first page alone. */
	private static void tabShowsPageOneAgain(Activity home, int list, int tab) {
		// 11 rows means header plus a first page of ten.
		ListView rows = listIn(home.findViewById(list));
		waitFor(() -> rows.getCount() == 11);
		// Selecting row 10 pages on; the eleventh entry makes 12 rows.
		rows.setSelection(10);
		waitFor(() -> rows.getCount() == 12);
		// back at the top, so that the reload does not page on by itself
		rows.setSelection(0);
		row(rows, 0);
		// Tapping the tab again reloads page 1 alone, so the count falls back to 11.
		tap(home, tab);
		waitFor(() -> rows.getCount() == 11);
	}

	@Test
	public void homeTabsTappedAgainStartFromTheFirstPage() {
		String[] me = register("13800000001", "小明");
		String[] him = register("13800000002", "小红");
		// Eleven accounts, phones ending 10 to 20, each impress and score both me and him, which
		// fills one page of ten and one more entry.
		for (int i = 10; i <= 20; i++) {
			String[] a = register("138000000" + i, "友" + i);
			for (String[] to : new String[][] { me, him }) {
				act(a, "impress", to, "content[]=靠谱");
				act(a, "score", to, "score=5");
			}
		}
		loggedIn(me);
		HisHomeActivity his = start(HisHomeActivity.class, new Intent().putExtra("friend", friend(me, "13800000002")));
		// Each of the four lists is checked on its own tab, switching with the impressions tab
		// first where it is not shown.
		tabShowsPageOneAgain(his, R.id.hishome_scorelist, R.id.hishome_hisscore);
		tap(his, R.id.hishome_hisimpression);
		tabShowsPageOneAgain(his, R.id.hishome_impressionlist, R.id.hishome_hisimpression);
		MyHomeActivity mine = start(MyHomeActivity.class, new Intent());
		tabShowsPageOneAgain(mine, R.id.my_home_list, R.id.my_home_myscore);
		tap(mine, R.id.my_home_myimpression);
		tabShowsPageOneAgain(mine, R.id.my_home_impressionlist, R.id.my_home_myimpression);
	}

	@Test
	public void friendsScoresPageByTenUntilNoneAreLeft() {
		String[] me = register("13800000001", "小明");
		String[] him = register("13800000002", "小红");
		for (int i = 10; i <= 20; i++) {
			act(register("138000000" + i, "友" + i), "score", him, "score=5");
		}
		signIn(me);
		HisHomeActivity home = start(HisHomeActivity.class, new Intent().putExtra("friend", friend(me, "13800000002")));
		ListView scores = listIn(home.findViewById(R.id.hishome_scorelist));
		// Ten scores on page 1; selecting row 10 loads the eleventh.
		waitFor(() -> scores.getCount() == 11);
		scores.setSelection(10);
		waitFor(() -> scores.getCount() == 12);
		scores.setSelection(11);
		// Row 11 is 友10, the first to score, because the latest scores come first.
		assertEquals("友10", text(row(scores, 11), R.id.hisscore_content));
		// Paging past the end gives the no-data toast and no new rows.
		waitForToast("亲,暂时无数据哦~~");
		assertEquals(12, scores.getCount());
	}
}
