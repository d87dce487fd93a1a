/*
 * Drives the app's message screens under Robolectric against a fresh Backend per test:
 * notification lists and the items they open, chat between the two seeded users, and the
 * app-update check on the about page. The setup seeds a team with a boss and one colleague, and
 * each test logs in as one of them and moves from screen to screen through TestSupport's next,
 * waiting with waitFor or waitForAnswer before asserting. The private helpers at the bottom either
 * reach a screen from the main activity or read a list row. announce and release write data
 * straight into the backend. Several tests check the backend store's rows as well as the views.
 */
package com.talvalor.officetwo;

import static com.talvalor.officetwo.TestSupport.call;
import static com.talvalor.officetwo.TestSupport.click;
import static com.talvalor.officetwo.TestSupport.clickInDialog;
import static com.talvalor.officetwo.TestSupport.count;
import static com.talvalor.officetwo.TestSupport.list;
import static com.talvalor.officetwo.TestSupport.login;
import static com.talvalor.officetwo.TestSupport.memberOf;
import static com.talvalor.officetwo.TestSupport.next;
import static com.talvalor.officetwo.TestSupport.person;
import static com.talvalor.officetwo.TestSupport.returnTo;
import static com.talvalor.officetwo.TestSupport.row;
import static com.talvalor.officetwo.TestSupport.teamOf;
import static com.talvalor.officetwo.TestSupport.text;
import static com.talvalor.officetwo.TestSupport.type;
import static com.talvalor.officetwo.TestSupport.waitFor;
import static com.talvalor.officetwo.TestSupport.waitForAnswer;
import static com.talvalor.officetwo.TestSupport.waitForToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvalor.officetwo.activity.MainActivity;
import com.talvalor.officetwo.activity.message.SelectChatActivity;
import com.talvalor.officetwo.activity.message.SystemNotificationActivity02;
import com.talvalor.officetwo.activity.setting.AboutUsActivity;
import com.talvalor.officetwo.activity.work.comp_announcement.CompAnnounInfoActivity;
import com.talvalor.officetwo.activity.work.report.ReportInfoActivity;
import com.talvalor.officetwo.hx.chatuidemo.activity.BaiduMapActivity;
import com.talvalor.officetwo.hx.chatuidemo.activity.ChatActivity;
import com.talvalor.officetwo.hx.chatuidemo.activity.ShowNormalFileActivity;
import com.talvalor.officetwo.server.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** The message jobs: system notifications, chat with a colleague, the app update. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

	/**
	 * Mobile numbers double as the login names of the two seeded accounts; both use PASSWORD, so
	 * either side of a conversation can log in within one test.
	 */
	private static final String BOSS = "13700000001";
	private static final String COLLEAGUE = "13700000002";
	private static final String PASSWORD = "secret1";

	/**
	 * Rebuilt by startBackend before every test, so no test sees another's teams, messages or
	 * releases.
	 */
	private Backend backend;
	private String team;
	private String boss;
	private String colleague;

	@Before
	public void startBackend() throws Exception {
		// The order matters: the team must exist before memberOf can add the colleague to it. The
		// boss's id is read back from the store's user table by mobile because teamOf returns the
		// team's id, not the user's.
		backend = Backend.start();
		team = teamOf(backend, BOSS, PASSWORD, "王经理", "星光科技");
		boss = backend.store.find("user", "mobile", BOSS).getString("id");
		colleague = memberOf(backend, team, COLLEAGUE, PASSWORD, "李同事");
	}

	@Test
	public void notificationsOpenTheirItemsAndLoseTheirDots() throws Exception {
		// The task is created after the announcement, so it is the newer item and sits at row 0
		// while the announcement sits at row 1; both start with their unread dot shown.
		String notice = announce("五一放假");
		call("user-task/create-task", "userid", boss, "companyid", team, "content", "整理合同", "end_time",
				"2030-01-01 18:00:00", "users", colleague);
		MainActivity main = login(COLLEAGUE, PASSWORD);
		ListView list = notifications(main);
		assertEquals(2, count(list));
		assertEquals("新任务", rowText(list, 0, R.id.tv_msg_title));
		assertEquals("王经理给您发布了任务: 整理合同", rowText(list, 0, R.id.tv_content));
		assertEquals("公司通告", rowText(list, 1, R.id.tv_msg_title));
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.img_show_ornot).getVisibility());

		Activity screen = (Activity) list.getContext();
		row(list, 1).findViewById(R.id.rl_02).performClick();
		// Opening the announcement must pass its id, as the "ID" extra, to the detail screen.
		Activity detail = next(screen, CompAnnounInfoActivity.class);
		assertEquals(notice, detail.getIntent().getStringExtra("ID"));
		// The news row is looked up by both user and item. waitFor then polls this same
		// JSONObject, so the check passes only once the backend has set its flag to "1" on the row
		// the store holds.
		JSONObject news = backend.store.where("news", row -> colleague.equals(row.getString("user_id"))
				&& notice.equals(row.getString("item_id"))).get(0);
		waitFor(() -> "1".equals(news.getString("flag")));

		// Reopening the screen fetches the list again, so the dots now reflect the server: only
		// the opened announcement loses its dot, and the unopened task keeps it.
		list = notifications(main);
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.img_show_ornot).getVisibility());
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.img_show_ornot).getVisibility());
	}

	@Test
	public void notificationsComeTenAPage() throws Exception {
		// Eleven announcements make one page more than the ten a page holds. Newest first means
		// row 0 is the eleventh, and after loading more the single extra row, at position 10, is
		// the first.
		for (int i = 1; i <= 11; i++) {
			announce("通告" + i);
		}
		ListView list = notifications(login(COLLEAGUE, PASSWORD));
		assertFalse(((Activity) list.getContext()).findViewById(R.id.tv_today).isShown());
		assertEquals(10, count(list));
		assertEquals("通告11", rowText(list, 0, R.id.tv_content));
		((SystemNotificationActivity02) list.getContext()).onLoadMore();
		// Load-more posts its work on the main looper with a delay. Idling it for 500 ms runs that
		// work before the count is polled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		waitFor(() -> count(list) == 11);
		assertEquals("通告1", rowText(list, 10, R.id.tv_content));
	}

	@Test
	public void theNotificationsPastTheFirstPageStayReachableAfterOneIsOpened() throws Exception {
		// Thirteen announcements need a second page. The test opens a row, returns to the list,
		// and then expects paging to still reach all thirteen rows.
		for (int i = 1; i <= 13; i++) {
			announce("通告" + i);
		}
		ListView list = notifications(login(COLLEAGUE, PASSWORD));
		Activity screen = (Activity) list.getContext();
		TestSupport.pagesAgainAfter(() -> {
			TestSupport.touchRow(list, 1);
			next(screen, CompAnnounInfoActivity.class);
			TestSupport.resume(screen);
		}, list, 13, 13);
	}

	@Test
	public void reportNewsOpensTheReport() throws Exception {
		// A weekly report from the colleague reaches the boss as a work-report notification. Its
		// detail screen loads the summary asynchronously, hence the wait before checking the
		// author's name.
		call("work-report/add-work-report", "user_id", colleague, "company_id", team, "report_type", "1",
				"begin_date", "2030-03-02", "summary", "拜访三家客户");
		ListView list = notifications(login(BOSS, PASSWORD));
		assertEquals("工作汇报", rowText(list, 0, R.id.tv_msg_title));
		row(list, 0).findViewById(R.id.rl_02).performClick();
		Activity report = next((Activity) list.getContext(), ReportInfoActivity.class);
		waitFor(() -> "拜访三家客户".equals(text(report, R.id.tv_summary)));
		assertEquals("李同事", text(report, R.id.tv_name));
	}

	@Test
	public void textShowsInBothConversations() {
		// The sender sees their own message prefixed with the fixed label for themselves.
		ChatActivity chat = chatWith(login(COLLEAGUE, PASSWORD), "王经理");
		type(chat, R.id.et_sendmessage, "明天九点开会");
		click(chat, R.id.btn_send);
		assertEquals("我: 明天九点开会", lastMessage(chat));

		// Logging in again in the same test switches to the boss. On that side both the chat title
		// and the sender label show the colleague's mobile rather than a display name.
		ChatActivity other = chatWith(login(BOSS, PASSWORD), "李同事");
		assertEquals(COLLEAGUE, text(other, R.id.titlebar_title));
		assertEquals(COLLEAGUE + ": 明天九点开会", lastMessage(other));
	}

	/**
	 * Picking oneself in the chat picker is refused with a toast. Sending with an empty input is
	 * refused too, and the message count stays as it was.
	 */
	@Test
	public void chatRefusesOneselfAndEmptyText() {
		MainActivity main = login(BOSS, PASSWORD);
		click(main, R.id.tv_chat);
		Activity select = next(main, SelectChatActivity.class);
		person(list(select, R.id.lv), "王经理").performClick();
		waitForToast("不能跟自己聊天");

		ChatActivity chat = chatWith(main, "李同事");
		int before = ((ListView) chat.findViewById(R.id.lv)).getCount();
		click(chat, R.id.btn_send);
		waitForToast("请输入消息内容");
		assertEquals(before, ((ListView) chat.findViewById(R.id.lv)).getCount());
	}

	@Test
	public void placeAndFileOpenTheirScreens() throws Exception {
		ChatActivity chat = chatWith(login(BOSS, PASSWORD), "李同事");
		// The location picker's send button shows only once the map screen is ready. Sending
		// returns to the chat, which then lists a location message with the picker's address.
		click(chat, R.id.btn_location);
		Activity picker = next(chat, BaiduMapActivity.class);
		waitFor(() -> picker.findViewById(R.id.btn_send).isShown());
		click(picker, R.id.btn_send);
		returnTo(picker, chat);
		waitFor(() -> lastMessage(chat).equals("我: [位置] 上海市黄浦区人民大道200号"));

		File file = File.createTempFile("合同书", ".txt");
		Files.write(file.toPath(), "合同正文".getBytes(StandardCharsets.UTF_8));
		click(chat, R.id.btn_file);
		// The file button starts an ACTION_GET_CONTENT picker. Feeding back a file: Uri as its
		// result makes the chat send a file message named after that file.
		Intent pick = shadowOf(chat).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		waitFor(() -> lastMessage(chat).equals("我: [文件] " + file.getName()));

		// The location and the file were the last two messages sent, so they sit at count minus
		// two and count minus one.
		int sent = ((ListView) chat.findViewById(R.id.lv)).getCount();
		openMessage(chat, sent - 2);
		Activity place = next(chat, BaiduMapActivity.class);
		assertEquals("上海市黄浦区人民大道200号", text(place, R.id.tv_address));
		// The file is deleted before its message is opened, so the bytes read back at the end
		// prove that ShowNormalFileActivity downloaded the content again to that same path before
		// it finished and started a view intent on it.
		file.delete();
		openMessage(chat, sent - 1);
		Activity download = next(chat, ShowNormalFileActivity.class);
		waitFor(download::isFinishing);
		Intent view = shadowOf(download).getNextStartedActivity();
		assertEquals(Uri.fromFile(file), view.getData());
		assertArrayEquals("合同正文".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(file.toPath()));
	}

	@Test
	public void aFileThatThePickerGivesAsContentIsSent() throws Exception {
		ChatActivity chat = chatWith(login(BOSS, PASSWORD), "李同事");
		// A content: Uri carries no file name. The faked cursor answers every column with the
		// display name, and the registered stream supplies the bytes, so the message must be
		// titled from the cursor.
		Uri picked = Uri.parse("content://com.android.providers.downloads.documents/document/7");
		shadowOf(chat.getContentResolver()).setCursor(picked, new BaseCursor() {
			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public String getString(int column) {
				return "合同书.txt";
			}

			// Left empty so the app can close the cursor without touching real database state.
			@Override
			public void close() {
			}
		});
		shadowOf(chat.getContentResolver()).registerInputStream(picked,
				new ByteArrayInputStream("合同正文".getBytes(StandardCharsets.UTF_8)));
		click(chat, R.id.btn_file);
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(picked));
		waitFor(() -> lastMessage(chat).equals("我: [文件] 合同书.txt"));
	}

	@Test
	public void newerVersionIsOfferedAndDownloaded() throws Exception {
		byte[] apk = "officetwo 1.0.1".getBytes(StandardCharsets.UTF_8);
		// A release newer than the installed app must be offered in a dialog showing its version
		// and note. Confirming must download the stored apk and start an install intent with the
		// package-archive type, and the bytes on disk must match the stored apk.
		release("1.0.1", apk);
		Activity about = aboutUs(login(BOSS, PASSWORD));
		click(about, R.id.tv_version);
		// Polls until the latest dialog is the offer, recognised by its version view, before
		// reading it.
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.version_tv) != null);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("1.0.1", ((TextView) offer.findViewById(R.id.version_tv)).getText().toString());
		assertEquals("新版本 1.0.1", ((TextView) offer.findViewById(R.id.note_tv)).getText().toString());
		clickInDialog(R.id.ok);

		waitFor(() -> shadowOf(about).peekNextStartedActivity() != null);
		Intent install = shadowOf(about).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void sameVersionIsNotOffered() throws Exception {
		// A release whose version the test treats as the installed one must produce the alert that
		// there is no new version, not an offer.
		release("1.0.0", new byte[] {1});
		Activity about = aboutUs(login(BOSS, PASSWORD));
		click(about, R.id.tv_version);
		waitFor(() -> "没有新版本".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
	}

	/** The boss announces to the whole team; gives the announcement's id. */
	private String announce(String title) throws Exception {
		// The notice endpoint answers JSON whose "result" is the new announcement's id. Its
		// content is derived from the title so each announcement stays distinct.
		return JSON.parseObject(call("admin-notice/admin-notice", "user_id", boss, "company_id", team, "title", title,
				"content", title + "的内容")).getString("result");
	}

	/** The list of system notifications, from the main screen's entry, once it has come. */
	private static ListView notifications(MainActivity main) {
		// The list is returned only after waitForAnswer, so callers see the rows from the server
		// rather than an empty list.
		click(main, R.id.tv_systemNotice);
		Activity screen = next(main, SystemNotificationActivity02.class);
		waitForAnswer();
		return (ListView) screen.findViewById(R.id.lv);
	}

	private static String rowText(ListView list, int position, int id) {
		// Reads one TextView inside the row view that TestSupport.row gives for a list position.
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	/** Opens the chat with a colleague from the main screen's chat entry. */
	private static ChatActivity chatWith(MainActivity main, String name) {
		// Goes through the chat entry and the picker, so the opened ChatActivity is the one
		// started by the picker screen.
		click(main, R.id.tv_chat);
		Activity select = next(main, SelectChatActivity.class);
		person(list(select, R.id.lv), name).performClick();
		return (ChatActivity) next(select, ChatActivity.class);
	}

	/** The conversation's last message as "sender: text". */
	private static String lastMessage(ChatActivity chat) {
		ListView list = (ListView) chat.findViewById(R.id.lv);
		// An empty conversation gives an empty string instead of failing, so waitFor conditions
		// comparing against a message simply stay false until one arrives.
		if (list.getCount() == 0) {
			return "";
		}
		View row = row(list, list.getCount() - 1);
		return ((TextView) row.findViewById(R.id.tv_from)).getText() + ": "
				+ ((TextView) row.findViewById(R.id.tv_content)).getText();
	}

	private static void openMessage(ChatActivity chat, int position) {
		ListView list = (ListView) chat.findViewById(R.id.lv);
		// Goes through the list's item-click listener, using the position as the id as well, the
		// way a tap on a conversation row would.
		list.performItemClick(row(list, position), position, position);
	}

	/** The about page, from the person-centre menu. */
	private static Activity aboutUs(MainActivity main) {
		click(main, R.id.ll_aboutUs);
		return next(main, AboutUsActivity.class);
	}

	/** Publishes a release of the app (Android) on the stand-in, its apk kept there. */
	private void release(String version, byte[] apk) {
		// Type "2" marks the release as one for this app. keepFile stores the apk bytes and
		// returns the reference that the update check later downloads from the "file" column.
		JSONObject row = new JSONObject();
		row.put("type", "2");
		row.put("version", version);
		row.put("content", "新版本 " + version);
		row.put("file", backend.store.keepFile("apk", apk));
		backend.store.insert("app_version", row);
	}
}
