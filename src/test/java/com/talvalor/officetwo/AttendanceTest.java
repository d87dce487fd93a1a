/*
 * Robolectric tests that drive the attendance screens as a user would and check both what the
 * screens show and the rows the Backend stores. Each test gets a fresh Backend and a team whose
 * administrator is 13900000001. Most tests first write the team's sign settings with settings(),
 * then log in and reach a screen through helpers such as sign(), list() and records(). They finish
 * by reading the store's punch, work_time, mail or user tables. Tests that move the reported place
 * set a system property, and resetPlace clears it after every test.
 */
package com.talvalor.officetwo;

import static com.talvalor.officetwo.TestSupport.call;
import static com.talvalor.officetwo.TestSupport.click;
import static com.talvalor.officetwo.TestSupport.clickWord;
import static com.talvalor.officetwo.TestSupport.clickInDialog;
import static com.talvalor.officetwo.TestSupport.count;
import static com.talvalor.officetwo.TestSupport.memberOf;
import static com.talvalor.officetwo.TestSupport.next;
import static com.talvalor.officetwo.TestSupport.page;
import static com.talvalor.officetwo.TestSupport.row;
import static com.talvalor.officetwo.TestSupport.text;
import static com.talvalor.officetwo.TestSupport.textOf;
import static com.talvalor.officetwo.TestSupport.type;
import static com.talvalor.officetwo.TestSupport.waitFor;
import static com.talvalor.officetwo.TestSupport.waitForAnswer;
import static com.talvalor.officetwo.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvalor.officetwo.activity.MainActivity;
import com.talvalor.officetwo.activity.home.ColleagueActivity;
import com.talvalor.officetwo.activity.home.SettingMoodActivity;
import com.talvalor.officetwo.activity.home.SignActivity;
import com.talvalor.officetwo.activity.home.SignOutActivity;
import com.talvalor.officetwo.activity.home.WaywardActivity;
import com.talvalor.officetwo.activity.setting.BigImageActivity;
import com.talvalor.officetwo.activity.setting.CompAddressActivity;
import com.talvalor.officetwo.activity.setting.SignSettingActivity;
import com.talvalor.officetwo.activity.setting.WorkCycleActivity;
import com.talvalor.officetwo.activity.setting.colleagues.ExceptionalSuccessActivity;
import com.talvalor.officetwo.activity.work.customerpool.CustomerPoolActivity;
import com.talvalor.officetwo.activity.work.signrecord.PunchInfoActivity;
import com.talvalor.officetwo.activity.work.signrecord.SendSignListActivity;
import com.talvalor.officetwo.activity.work.signrecord.SignInfoActivity;
import com.talvalor.officetwo.activity.work.signrecord.SignRecordActivity;
import com.talvalor.officetwo.server.Backend;
import com.talvalor.officetwo.util.SharedPrefUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home page's and attendance jobs: punches, sign records, sign settings, mood, tips. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

	/**
	 * Started anew before each test; tests read its store tables directly to check what the
	 * screens sent.
	 */
	private Backend backend;
	/**
	 * The team's id from TestSupport.teamOf, which settings() and member() pass back to the server
	 * calls.
	 */
	private String team;

	@Before
	public void startBackend() throws Exception {
		backend = Backend.start();
		// Creates the administrator account and its team, named 星辰科技, so every test can log in as
		// 13900000001 with secret1.
		team = TestSupport.teamOf(backend, "13900000001", "secret1", "王经理", "星辰科技");
	}

	@After
	public void resetPlace() {
		// System properties outlive a single test in the same JVM, so clearing the latitude here
		// keeps one test's far-away place from leaking into the next.
		System.clearProperty("baidu.location.lat");
	}

	/** The team's sign settings at the location stand-in's place, as SignSettingActivity sends them; today a work day or not. */
	private void settings(String begin, String end, boolean todayWorks) throws Exception {
		// Builds the request as alternating name and value strings, which is the form call() takes
		// after the path, with the place at longi 121.4737 and rati 31.2304 and a range of 500.
		List<String> fields = new ArrayList<String>(Arrays.asList("company_id", team, "am_begin_time", begin,
				"pm_end_time", end, "address", "人民广场", "range", "500", "longi", "121.4737", "rati", "31.2304"));
		// Adds one pair per weekday, named in lower case as the server stores it, for example
		// "monday", "1". Only today's day gets "0", and only when todayWorks is false.
		for (DayOfWeek day : DayOfWeek.values()) {
			fields.add(day.name().toLowerCase());
			fields.add(todayWorks || day != LocalDate.now().getDayOfWeek() ? "1" : "0");
		}
		// Writes the settings straight to the server, so the app has to fetch them when a sign
		// screen opens; signOutNeedsTheTeamsSettings skips this call to test the missing case.
		call("work-time-config/appkq-modify", fields.toArray(new String[0]));
	}

	/** A second member of the team, let in by its administrator; gives the member's id. */
	private String member(String mobile, String name) throws Exception {
		// Every member shares the password secret2. Only the administrator's secret1 is used to
		// log in.
		return memberOf(backend, team, mobile, "secret2", name);
	}

	/**
	 * The home page is the fragment tagged "home". Its view exists only once the login has
	 * produced MainActivity, and it is null before that.
	 */
	private static View home(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentByTag("home").getView();
	}

	/** A list (in the screen or view), once its adapter has rows. */
	private static AdapterView<?> list(Object in, int id) {
		// Accepts either an Activity, whose decor view is searched, or a View such as a pager
		// page, so one helper serves both screens and embedded pages.
		View root = in instanceof Activity ? ((Activity) in).getWindow().getDecorView() : (View) in;
		AdapterView<?> list = (AdapterView<?>) root.findViewById(id);
		// Blocks until the adapter has at least one row, because the rows arrive from server
		// answers after the screen opens; reading row 0 earlier would find nothing.
		waitFor(() -> count(list) > 0);
		return list;
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The sign screen that the home page's sign-in (or sign-out) opens, once it knows today's punches. */
	private SignActivity sign(MainActivity main, int button) {
		home(main).findViewById(button).performClick();
		SignActivity sign = (SignActivity) next(main, SignActivity.class);
		// The sign-out label turns blue once the screen has loaded today's punches, so this colour
		// is used as the signal that loading has finished.
		int blue = sign.getResources().getColor(R.color.tv_color_blue);
		waitFor(() -> ((TextView) sign.findViewById(R.id.tv_SignOut)).getCurrentTextColor() == blue);
		return sign;
	}

	/** Waits until the sign screen has the team's settings and shows its place judged (in range or not). */
	private static void placeJudged(SignActivity sign, int color) {
		// Callers pass R.color.tv_color_01 for a place in range or R.color.tv_color_red for one
		// out of range. The address text takes that colour only after both settings and location
		// are known.
		int shown = sign.getResources().getColor(color);
		waitFor(() -> ((TextView) sign.findViewById(R.id.tv_addr)).getCurrentTextColor() == shown);
	}

	/** The records screen that a punch opens when the stand-in has taken it. */
	private Activity records(Activity from) {
		// Waits for the punch request to be answered before looking for the records screen, which
		// only starts after the answer.
		waitForAnswer();
		return next(from, SignRecordActivity.class);
	}

	private String dialogTitle() {
		// Reads the title from the most recent dialog. Callers check it right after the click that
		// opens it, before any other dialog appears.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString();
	}

	@Test
	public void signInIsJudgedLate() throws Exception {
		// A begin time of 00:00:00 makes any sign-in during the day late, and an end time of
		// 23:59:00 makes almost any sign-out early.
		settings("00:00:00", "23:59:00", true);
		MainActivity main = TestSupport.login("13900000001", "secret1");
		SignActivity sign = sign(main, R.id.tv_sign_in);
		// The address shown comes from the location the app reports, and ends in 人民大道200号 near the
		// settings' place.
		assertTrue(text(sign, R.id.tv_addr).endsWith("人民大道200号"));
		click(sign, R.id.img_SignIn);
		Activity record = records(sign);
		assertEquals("上班打卡", textOf(row(list(record, R.id.lv), 0), R.id.item_tv_type));
		// One punch after 00:00:00 gives one late count, so the summary reads 迟到1次.
		waitFor(() -> "迟到1次".equals(text(record, R.id.tv_02)));
		// Long-pressing the record page's 打卡 word opens a dialog whose ll_sign entry leads back to
		// a sign screen.
		TestSupport.touchWord(page(record, 0), "打卡");
		TestSupport.clickInDialog(R.id.ll_sign);
		next(record, SignActivity.class);
		JSONObject punch = backend.store.table("punch").get(0);
		// Status 2 is the value this test expects for a sign-in after the begin time.
		// earlySignOutIsConfirmedAndJudgedEarly expects 3, and onARestDayALateSignInIsNormal
		// expects 1.
		assertEquals("2", punch.getString("status"));
		assertEquals("1", punch.getString("place_error"));
		// The home page's img_sign reopens a sign screen, and its counters now include the punch
		// just made.
		TestSupport.tap(home(main).findViewById(R.id.img_sign));
		Activity again = next(main, SignActivity.class);
		waitFor(() -> "1次".equals(text(again, R.id.tv_late)));
		// The late count's label is the first child of the count's parent, so this checks that the
		// 1次 stands beside 迟到 and not beside another label.
		assertEquals("迟到", ((TextView) ((ViewGroup) again.findViewById(R.id.tv_late).getParent()).getChildAt(0))
				.getText().toString());
		assertEquals("0次 0次 0次", text(again, R.id.tv_leave) + " " + text(again, R.id.tv_absence) + " "
				+ text(again, R.id.tv_vacate));
	}

	@Test
	public void earlySignOutIsConfirmedAndJudgedEarly() throws Exception {
		settings("00:00:00", "23:59:00", true);
		SignActivity sign = sign(TestSupport.login("13900000001", "secret1"), R.id.tv_sign_out);
		// Signing out before the screen has judged the place would skip the check this test relies
		// on, so it waits for the in-range colour first.
		placeJudged(sign, R.color.tv_color_01);
		click(sign, R.id.img_SignOut);
		assertEquals("您当前为提前签退，是否打卡？", dialogTitle());
		// tv_right confirms the early sign-out. Only after this does the punch go out and the
		// records screen open.
		clickInDialog(R.id.tv_right);
		assertEquals("下班打卡", textOf(row(list(records(sign), R.id.lv), 0), R.id.item_tv_type));
		assertEquals("3", backend.store.table("punch").get(0).getString("status"));
	}

	@Test
	public void signInFarFromThePlaceIsConfirmed() throws Exception {
		// With begin at 23:58:00, a sign-in at almost any hour is not late, so the only dialog
		// expected is the one about the place.
		settings("23:58:00", "23:59:00", true);
		// Moves the reported latitude 0.1 degree from the settings' rati of 31.2304, far enough
		// that the screen marks the place red.
		System.setProperty("baidu.location.lat", "31.3304");
		SignActivity sign = sign(TestSupport.login("13900000001", "secret1"), R.id.tv_sign_in);
		placeJudged(sign, R.color.tv_color_red);
		click(sign, R.id.img_SignIn);
		assertEquals("您当前打卡位置不正确，是否打卡？", dialogTitle());
		// tv_left declines the dialog, and the empty punch table shows that declining sends
		// nothing.
		clickInDialog(R.id.tv_left);
		assertTrue(backend.store.table("punch").isEmpty());
		click(sign, R.id.img_SignIn);
		clickInDialog(R.id.tv_right);
		records(sign);
		// A sign-in confirmed from outside the range is stored with place_error 2, where the
		// in-range sign-in in signInIsJudgedLate stores 1.
		assertEquals("2", backend.store.table("punch").get(0).getString("place_error"));
	}

	@Test
	public void signOutNeedsTheTeamsSettings() throws Exception {
		SignActivity sign = sign(TestSupport.login("13900000001", "secret1"), R.id.tv_sign_out);
		// With no settings written, the screen warns as it loads, and a later punch is refused on
		// the client with no request made.
		waitForToast("公司尚未设置考勤");
		click(sign, R.id.img_SignOut);
		assertEquals("没有获取到公司考勤设置", toast());
		assertTrue(backend.store.table("punch").isEmpty());
	}

	@Test
	public void onARestDayALateSignInIsNormal() throws Exception {
		// Passing false marks today as not a work day, so a sign-in after 00:00:00 is stored with
		// status 1, not the late status 2.
		settings("00:00:00", "23:59:00", false);
		click(sign(TestSupport.login("13900000001", "secret1"), R.id.tv_sign_in), R.id.img_SignIn);
		// No records screen is waited for here; the test polls the table until the punch arrives.
		waitFor(() -> !backend.store.table("punch").isEmpty());
		assertEquals("1", backend.store.table("punch").get(0).getString("status"));
	}

	@Test
	public void outOfOfficePunchWithAPhoto() throws Exception {
		// The photo step writes a file under SignOutActivity.PATH_IMAGE, which needs mounted
		// external storage and a media provider registered under the authority "media".
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(TestSupport.MediaScanner.class, "media");
		MainActivity main = TestSupport.login("13900000001", "secret1");
		click(main, R.id.tv_work);
		// The fourth entry of the work tab's first grid opens the out-of-office punch screen.
		row((AdapterView<?>) main.findViewById(R.id.GV01), 3).performClick();
		SignOutActivity out = (SignOutActivity) next(main, SignOutActivity.class);
		// Before a photo is taken, neither the photo row nor its delete label is shown.
		assertFalse(out.findViewById(R.id.rl_02).isShown() || out.findViewById(R.id.tv_01).isShown());
		waitFor(() -> "0次".equals(text(out, R.id.tv_late)));
		assertEquals("0次 0次 0次", text(out, R.id.tv_leave) + " " + text(out, R.id.tv_absence) + " "
				+ text(out, R.id.tv_vacate));
		clickWord(out, "照片");
		clickInDialog(R.id.tv_photo);
		// The camera app does not run under Robolectric, so the test writes a 64 by 48 JPEG where
		// the screen expects the picture and then delivers RESULT_OK to the camera intent it
		// started.
		Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		try (FileOutputStream file = new FileOutputStream(new File(SignOutActivity.PATH_IMAGE, "sign.jpg"))) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, file);
		}
		shadowOf(out).receiveResult(shadowOf(out).getNextStartedActivity(), Activity.RESULT_OK, null);
		click(out, R.id.tv_01);
		// Clicking the photo's delete label asks for confirmation. tv_left cancels it, so the
		// photo is still sent with the punch.
		assertEquals("确定删除吗", dialogTitle());
		clickInDialog(R.id.tv_left);
		type(out, R.id.et_reason, "拜访客户");
		// Waits for the located address so the punch carries a place; punching before the address
		// arrives could send none.
		waitFor(() -> text(out, R.id.tv_addr).endsWith("人民大道200号"));
		clickWord(out, "打卡");
		Activity record = records(out);
		View first = row(list(record, R.id.lv), 0);
		assertEquals("外出打卡", textOf(first, R.id.item_tv_type));
		first.findViewById(R.id.item_ll).performClick();
		Activity info = next(record, PunchInfoActivity.class);
		waitFor(() -> "拜访客户".equals(text(info, R.id.et_reason)));
		String photoPath = backend.store.table("punch").get(0).getString("punch_img");
		// Fetches the stored punch_img path from the server to show that the photo bytes were
		// uploaded, not just the path recorded.
		assertTrue(new URL("http://app.example/" + photoPath).openStream().readAllBytes().length > 0);
		assertFalse(info.findViewById(R.id.rl_02).isShown());
		clickWord(info, "照片");
		// The photo in the punch details opens BigImageActivity with the same path the server
		// stored.
		assertEquals(photoPath, next(info, BigImageActivity.class).getIntent().getStringExtra("url"));
	}

	@Test
	public void leaderSeesTheTeamsPunchesAndMailsTheMonth() throws Exception {
		String member = member("13900000002", "李四");
		// The member's sign-in is made directly on the server with type 1 and no settings, so its
		// late count is 0 both in the details and in the mailed report.
		call("user/punch", "userid", member, "companyid", team, "longitude", "121.4737", "latitude", "31.2304",
				"punch_address", "人民广场", "type", "1");
		MainActivity main = TestSupport.login("13900000001", "secret1");
		click(main, R.id.tv_work);
		// Opening the ninth entry of the second grid makes the app store the leader flag, which
		// the test waits for before opening sign records so the subordinates tab is present.
		row((AdapterView<?>) main.findViewById(R.id.GV02), 8).performClick();
		next(main, CustomerPoolActivity.class);
		waitFor(() -> "1".equals(SharedPrefUtil.getIsLeader()));
		row((AdapterView<?>) main.findViewById(R.id.GV01), 4).performClick();
		SignRecordActivity record = (SignRecordActivity) next(main, SignRecordActivity.class);
		TestSupport.touchWord(record.findViewById(R.id.titlebar_ll), "下属");
		// The tab and the marker are two separate views; the marker should sit under the tab with
		// the same width and left edge.
		View tab = record.findViewById(R.id.titlebar_title04), mark = record.findViewById(R.id.titlebar_title02);
		int[] tabAt = new int[2], markAt = new int[2];
		tab.getLocationInWindow(tabAt);
		mark.getLocationInWindow(markAt);
		assertTrue(mark.isShown() && mark.getWidth() == tab.getWidth() && markAt[1] > tabAt[1]);
		assertEquals(tabAt[0], markAt[0]);
		View dept = page(record, 1);
		// Row 1 is read because row 0 of the subordinates list is expected to be something other
		// than 李四's punch.
		View li = row(list(dept, R.id.lv), 1);
		assertEquals("李四", textOf(li, R.id.item_tv_name));
		assertEquals("上班打卡", textOf(li, R.id.item_tv_type));
		li.findViewById(R.id.item_ll).performClick();
		Activity info = next(record, SignInfoActivity.class);
		assertEquals("上班打卡", textOf(row(list(info, R.id.lv), 0), R.id.item_tv_type));
		waitFor(() -> "迟到0次".equals(text(info, R.id.tv_02)));

		dept.findViewById(R.id.ll_sendSignList).performClick();
		Activity send = next(record, SendSignListActivity.class);
		// An address without a dot in the domain is refused with a toast and no request; adding
		// .com passes the check.
		type(send, R.id.et_email, "boss@example");
		click(send, R.id.btn_send);
		assertEquals("请输入正确的邮箱格式", toast());
		type(send, R.id.et_email, "boss@example.com");
		click(send, R.id.ll_date);
		// Accepts the date picker as it opens, so the month sent is the picker's default.
		confirm();
		click(send, R.id.btn_send);
		waitForToast("发送成功，请查收");
		JSONObject mail = backend.store.table("mail").get(0);
		assertEquals("boss@example.com", mail.getString("to"));
		// The server writes one line per member into the mail's content, here 李四: 迟到0次.
		assertTrue(mail.getString("content").contains("李四: 迟到0次"));
	}

	@Test
	public void aMembersPunchShowsTheMembersCounts() throws Exception {
		// Begin time 00:00:00 makes the member's sign-in late, so the details screen opened for
		// that member must show 1次 even though the viewer has no punches.
		settings("00:00:00", "23:59:00", true);
		String member = member("13900000002", "李四");
		call("user/punch", "userid", member, "companyid", team, "longitude", "121.4737", "latitude", "31.2304",
				"punch_address", "人民广场", "type", "1");
		TestSupport.login("13900000001", "secret1");
		// flag "1" with the member's userID asks the details screen for that member's counts, not
		// the logged-in user's.
		Activity punch = TestSupport.start(PunchInfoActivity.class, new Intent().putExtra("flag", "1")
				.putExtra("userID", member).putExtra("punchID", backend.store.table("punch").get(0).getString("id")));
		waitFor(() -> "1次".equals(text(punch, R.id.tv_late)));
	}

	/** Confirms the dialog that shows last (a picker's OK), and lets it answer. */
	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the tasks the click posted to the main looper, so the picker's value has reached
		// the screen when the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sets the time on the latest dialog, which must be a TimePickerDialog, and confirms it. For
	 * example, 9 and 0 are saved as 09:00:00.
	 */
	private static void pickTime(int hour, int minute) {
		((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(hour, minute);
		confirm();
	}

	@Test
	public void administratorSetsPlaceTimesAndWorkDays() throws Exception {
		MainActivity main = TestSupport.login("13900000001", "secret1");
		// The sign settings entry becomes visible only for an administrator once the login answer
		// is handled.
		waitFor(() -> main.findViewById(R.id.ll_sign_setting).getVisibility() == View.VISIBLE);
		clickWord(main, "个人中心");
		clickWord(main, "考勤设置");
		SignSettingActivity setting = (SignSettingActivity) next(main, SignSettingActivity.class);
		waitForToast("公司尚未设置考勤");
		clickWord(setting, "保存");
		// Saving with no begin time is refused on the client with this toast.
		assertEquals("请选择上班时间", toast());
		clickWord(setting, "上班时间");
		pickTime(9, 0);
		clickWord(setting, "下班时间");
		pickTime(18, 30);
		clickWord(setting, "工作日");
		// tv_camera in the work-day dialog opens the week-cycle list instead of a preset.
		clickInDialog(R.id.tv_camera);
		Activity cycle = next(setting, WorkCycleActivity.class);
		// Rows 0 and 2 are Monday and Wednesday, shown afterwards as 周一,周三 and saved as wednesday
		// 1 and thursday 0.
		row(list(cycle, R.id.lv), 0).performClick();
		row(list(cycle, R.id.lv), 2).performClick();
		click(cycle, R.id.btn_submit);
		// The week-cycle screen's result is handed to the settings screen by hand, because
		// Robolectric does not return results between activities.
		shadowOf(setting).receiveResult(cycle.getIntent(), Activity.RESULT_OK, shadowOf(cycle).getResultIntent());
		assertEquals("周一,周三", text(setting, R.id.tv_workCycle));
		click(setting, R.id.ll_signAddr);
		Activity place = next(setting, CompAddressActivity.class);
		type(place, R.id.titlebar_et, "人民广场");
		click(place, R.id.titlebar_right_Txt);
		// The first search result is the place saved with rati 31.2304.
		row(list(place, R.id.lv), 0).performClick();
		shadowOf(setting).receiveResult(place.getIntent(), Activity.RESULT_OK, shadowOf(place).getResultIntent());
		clickWord(setting, "考勤范围");
		// The second entry of the range dialog is the one saved as 500.
		clickInDialog(R.id.dialog_tv_02);
		clickWord(setting, "保存");
		// The settings screen finishes once the save has been answered, so the work_time row
		// exists after this wait.
		waitFor(setting::isFinishing);
		JSONObject saved = backend.store.table("work_time").get(0);
		assertEquals("09:00:00", saved.getString("am_begin_time"));
		assertEquals("18:30:00", saved.getString("pm_end_time"));
		assertEquals("1", saved.getString("wednesday"));
		assertEquals("0", saved.getString("thursday"));
		assertEquals("500", saved.getString("range"));
		assertEquals("31.2304", saved.getString("rati"));
	}

	@Test
	public void moodShowsOnTheHomePage() throws Exception {
		MainActivity main = TestSupport.login("13900000001", "secret1");
		home(main).findViewById(R.id.titlebar_ll).performClick();
		Activity mood = next(main, SettingMoodActivity.class);
		// The third mood row holds the text 外出办事，一会回来.
		row(list(mood, R.id.lv), 2).findViewById(R.id.item_ll).performClick();
		waitFor(mood::isFinishing);
		// The result is delivered by hand so the home page re-reads the mood it shows.
		shadowOf(main).receiveResult(mood.getIntent(), Activity.RESULT_OK, null);
		assertEquals("外出办事，一会回来", textOf(home(main), R.id.titlebar_title));
		assertEquals("外出办事，一会回来", backend.store.find("user", "mobile", "13900000001").getString("work_status"));
	}

	@Test
	public void tipAColleague() throws Exception {
		String member = member("13900000002", "李四");
		// Status 5 gives the colleague the mood text 正在认真工作中... in the colleague list.
		call("common/change-status", "user_id", member, "company_id", team, "work_status", "5");
		// Ten money units give 100 coins, which the tip screen shows. A tip of 500 is then over
		// the balance, while a tip of 30 fits.
		call("shop/shop-integral/recharge", "user_id", backend.store.find("user", "mobile", "13900000001").getString("id"),
				"money", "10", "order_no", "T-1");
		MainActivity main = TestSupport.login("13900000001", "secret1");
		clickWord(main, "打赏");
		WaywardActivity tip = (WaywardActivity) next(main, WaywardActivity.class);
		type(tip, R.id.et_coin_num, "30");
		clickWord(tip, "打赏");
		assertEquals("请选择打赏对象", toast());
		TestSupport.touchWord((View) tip.findViewById(R.id.img_header).getParent(), "请选择打赏对象");
		Activity colleagues = next(tip, ColleagueActivity.class);
		AdapterView<?> people = list(colleagues, R.id.lv);
		View li = null;
		// Walks the rows until one is named 李四. The loop has no bound and relies on row() failing
		// if the name is never found.
		for (int i = 0; li == null; i++) {
			li = "李四".equals(textOf(row(people, i), R.id.item_tv_name)) ? row(people, i) : null;
		}
		assertEquals("正在认真工作中...", textOf(li, R.id.item_tv_mood));
		li.performClick();
		// The colleague screen's pick comes back with result code 1000, which the tip screen takes
		// as a chosen person.
		shadowOf(tip).receiveResult(colleagues.getIntent(), 1000, shadowOf(colleagues).getResultIntent());
		waitFor(() -> "100".equals(text(tip, R.id.tv_amount)));
		type(tip, R.id.et_coin_num, "500");
		clickWord(tip, "打赏");
		assertEquals("您的点币余额不足", toast());
		type(tip, R.id.et_coin_num, "30");
		// a long message keeps 打赏 within the screen
		type(tip, R.id.et_content, "辛苦了" + "\n这个月的项目做得很好".repeat(12));
		// touch sends a real touch event. The button has to lie within the screen, which is why
		// the long message above is typed first.
		TestSupport.touch(tip.findViewById(R.id.btn_exceptional));
		assertEquals("30", text(next(tip, ExceptionalSuccessActivity.class), R.id.tv_coin_num));
		// The member's coin balance after the tip is exactly the 30 given, because the member
		// started with none.
		assertEquals("30", JSON.parseObject(call("shop/shop-goods/get-score-by-userid", "user_id", member)).getString("result"));
	}
}
