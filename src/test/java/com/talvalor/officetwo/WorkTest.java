/*
 * Robolectric tests that drive the app's work screens (reports, tasks, schedule, announcements,
 * documents and meeting rooms) through taps and typing, against a backend started afresh before
 * each test. Setup builds one team holding an administrator and a member who share a department,
 * each with a position. Each test then seeds rows through backend calls or through the screens,
 * and asserts on both the views and the backend store's tables. The helpers open a grid cell of
 * the work tab, log the leader in and wait for the leader flag, find a list row by its text, open
 * the first meeting room, and seed batches of reports and tasks.
 */
package com.talvalor.officetwo;

import static com.talvalor.officetwo.TestSupport.call;
import static com.talvalor.officetwo.TestSupport.click;
import static com.talvalor.officetwo.TestSupport.clickInDialog;
import static com.talvalor.officetwo.TestSupport.clickWord;
import static com.talvalor.officetwo.TestSupport.list;
import static com.talvalor.officetwo.TestSupport.next;
import static com.talvalor.officetwo.TestSupport.page;
import static com.talvalor.officetwo.TestSupport.pick;
import static com.talvalor.officetwo.TestSupport.result;
import static com.talvalor.officetwo.TestSupport.resume;
import static com.talvalor.officetwo.TestSupport.returnTo;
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
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talvalor.officetwo.activity.MainActivity;
import com.talvalor.officetwo.activity.setting.colleagues.ExceptionalActivity;
import com.talvalor.officetwo.activity.work.comp_announcement.AddCompAnnounActivity;
import com.talvalor.officetwo.activity.work.comp_announcement.CompAnnounInfoActivity;
import com.talvalor.officetwo.activity.work.comp_announcement.CompAnnouncementActivity;
import com.talvalor.officetwo.activity.work.comp_announcement.SelectCompAnnounPersonActivity;
import com.talvalor.officetwo.activity.work.comp_announcement.UpdataCompAnnounActivity;
import com.talvalor.officetwo.activity.work.docment.AddDocTypeActivity;
import com.talvalor.officetwo.activity.work.docment.AddDocmentActivity;
import com.talvalor.officetwo.activity.work.docment.AddTypeActivity;
import com.talvalor.officetwo.activity.work.docment.DocDetailActivity;
import com.talvalor.officetwo.activity.work.docment.DocMainActivity;
import com.talvalor.officetwo.activity.work.docment.EditDocmentActivity;
import com.talvalor.officetwo.activity.work.metting.AddMettingRoomActivity;
import com.talvalor.officetwo.activity.work.metting.AddMettingUserActivity;
import com.talvalor.officetwo.activity.work.metting.BookMettingRoomActivity;
import com.talvalor.officetwo.activity.work.metting.BookMettingRoomInfoActivity;
import com.talvalor.officetwo.activity.work.metting.MettingRoomInfoActivity;
import com.talvalor.officetwo.activity.work.metting.MettingRoomMainActivity;
import com.talvalor.officetwo.activity.work.metting.UpdataMettingRoomActivity;
import com.talvalor.officetwo.activity.work.report.AddDayReportActivity;
import com.talvalor.officetwo.activity.work.report.AddMonthReportActivity;
import com.talvalor.officetwo.activity.work.report.AddWeekReportActivity;
import com.talvalor.officetwo.activity.work.report.ReportActivity;
import com.talvalor.officetwo.activity.work.report.ReportInfoActivity;
import com.talvalor.officetwo.activity.work.report.SearchUserReportActivity;
import com.talvalor.officetwo.activity.work.report.UpdataDayReportActivity;
import com.talvalor.officetwo.activity.work.report.UpdataMonthReportActivity;
import com.talvalor.officetwo.activity.work.report.UserSubmitReportActivtiy;
import com.talvalor.officetwo.activity.work.schedule.AddCalendarActivity;
import com.talvalor.officetwo.activity.work.schedule.CalendarActivity;
import com.talvalor.officetwo.activity.work.schedule.CalendarShowActivity;
import com.talvalor.officetwo.activity.work.schedule.EditScheduleActivity;
import com.talvalor.officetwo.activity.work.task.EditTaskActivity;
import com.talvalor.officetwo.activity.work.task.FalseTaskActivity;
import com.talvalor.officetwo.activity.work.task.MainTaskActivity;
import com.talvalor.officetwo.activity.work.task.SelectMemberActivity02;
import com.talvalor.officetwo.activity.work.task.SendTaskActivity;
import com.talvalor.officetwo.activity.work.task.TaskDetailActivity;
import com.talvalor.officetwo.activity.work.task.TaskDoingPersonActivity;
import com.talvalor.officetwo.util.MathUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.server.Backend;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The work jobs: reports, tasks, schedule, announcements, documents and meeting rooms. */
@RunWith(RobolectricTestRunner.class)
public class WorkTest {

	/**
	 * Started before each test, so no rows carry over between tests; assertions read its store
	 * tables to check what the screens sent.
	 */
	private Backend backend;
	/**
	 * Id of the team, as returned by teamOf; every backend call passes it as the company id.
	 */
	private String team;
	/**
	 * The administrator's user id, looked up in the store by mobile because teamOf returns the
	 * team rather than the user.
	 */
	private String boss;
	/**
	 * User id of the second account, which setup places in the same department as the
	 * administrator.
	 */
	private String member;

	/**
	 * Order matters here: the team must exist before the member joins it, and the department must
	 * exist before positions are created under it and assigned. Users that tests add later get no
	 * position, and the picker tests count on them being in no department.
	 */
	@Before
	public void startBackend() throws Exception {
		backend = Backend.start();
		team = TestSupport.teamOf(backend, "13800000001", "secret1", "王经理", "星光科技");
		boss = backend.store.find("user", "mobile", "13800000001").getString("id");
		member = TestSupport.memberOf(backend, team, "13800000002", "secret2", "李四");
		// result pulls the new department's id out of the reply, and that id is reused below as
		// the department of both positions.
		String sales = result(call("department/add-organize", "company_id", team, "id", "0", "name", "销售部"));
		// Each pair is a user id and the name of the position to create for it. The inner
		// add-position call runs first, so its id is ready as the position_id of update-position,
		// which places that user in the department.
		for (String[] post : new String[][] {{boss, "经理"}, {member, "销售"}}) {
			call("address-book/update-position", "company_id", team, "user_id", post[0], "department_id", sales,
					"position_id", result(call("department/add-position", "company_id", team, "id", sales, "name", post[1])));
		}
		// the app keeps whether the user leads in a static preference, which an earlier test's login leaves set
		SharedPrefUtil.setIsLeader("");
	}

	/** Opens a cell of the work tab's grid and gives the screen that it starts. */
	private static <T extends Activity> T work(MainActivity main, int cell, Class<T> expected) {
		// The work tab is clicked first so that the grid is the one on show. Cell numbers as these
		// tests use them: 0 calendar, 1 tasks, 6 reports, 10 documents, 11 meeting rooms, 12
		// announcements.
		click(main, R.id.tv_work);
		row((AdapterView<?>) main.findViewById(R.id.GV01), cell).performClick();
		// Class.cast makes a different screen fail at once with ClassCastException rather than at
		// a later lookup.
		return expected.cast(next(main, expected));
	}

	/**
	 * Logs the team's administrator in; the main screen tells the app that the user leads, as the leaders' pages of
	 * reports and tasks need.
	 */
	private static MainActivity leader() {
		// Logs in with the administrator's credentials, which setup placed in the department.
		MainActivity main = TestSupport.login("13800000001", "secret1");
		// Setup reset the flag to an empty string, so waiting for "1" can only pass once this
		// login has set it. A value left over from an earlier test cannot satisfy the wait.
		waitFor(() -> "1".equals(SharedPrefUtil.getIsLeader()));
		return main;
	}

	/** The row of the list that shows the text in the view of that id. */
	private static View rowWith(AdapterView<?> list, int id, String text) {
		// The loop has no upper bound and leaves only by returning a match, so callers must pass a
		// text that is known to be present. With duplicate texts the earliest row wins.
		for (int i = 0; ; i++) {
			View row = row(list, i);
			if (text.equals(textOf(row, id))) {
				return row;
			}
		}
	}

	/**
	 * In a people picker whose first row is a second 李四 in no department, ticks 王经理 found by a search and checks
	 * that the tick stays on 王经理 once the search is cleared; then ticks both departments and confirms.
	 */
	private static void pickBySearchAndByDepartment(Activity select, Activity form) {
		// The search for the first character of the boss's name narrows the list, so row 0 is the
		// boss when it is ticked.
		type(select, R.id.et, "王");
		row(list(select, R.id.lv), 0).findViewById(R.id.item_ll).performClick();
		// Clearing the search brings back the full list. In it, row 0 is the extra same-named
		// member, so the next two checks show that the tick followed the person and not the row
		// position.
		type(select, R.id.et, "");
		AdapterView<?> people = list(select, R.id.lv);
		assertTrue(((CheckBox) rowWith(people, R.id.item_tv_name, "王经理").findViewById(R.id.item_cb)).isChecked());
		assertFalse(((CheckBox) row(people, 0).findViewById(R.id.item_cb)).isChecked());
		// The department parts of rows 0 and 1 are clicked. Callers then expect the boss's name
		// followed by the member's name twice, so these clicks add both department groups.
		row(people, 0).findViewById(R.id.item_llDept).performClick();
		row(people, 1).findViewById(R.id.item_llDept).performClick();
		clickWord(select, "确定");
		returnTo(select, form);
	}

	/**
	 * A member's day report goes to the department's leader: the form fills the receiver by
	 * itself, the report is stored with the boss as receiver, and the boss gets a notice row.
	 */
	@Test
	public void memberSubmitsADayReportToTheLeader() throws Exception {
		ReportActivity reports = work(TestSupport.login("13800000002", "secret2"), 6, ReportActivity.class);
		// Setup cleared the leader flag and this account logs in as the member, so the leaders'
		// title tab must stay hidden.
		assertFalse(reports.findViewById(R.id.titlebar_title04).isShown());
		clickWord(reports, "写汇报");
		// Of the kind dialog's choices, tv_big leads to the day report form, as the next line
		// checks.
		clickInDialog(R.id.tv_big);
		Activity add = next(reports, AddDayReportActivity.class);
		// The receiver is filled asynchronously from the backend, so the test waits for the boss's
		// name before submitting.
		waitFor(() -> "王经理".equals(text(add, R.id.tv_reportObject)));
		type(add, R.id.et_01, "拜访了三家客户");
		click(add, R.id.titlebar_right_Txt);
		// Two waits are needed: the first for the submit's reply, the second for the list
		// reloading once the form has closed and the list is back.
		waitForAnswer();
		returnTo(add, reports);
		waitForAnswer();
		View first = row((AdapterView<?>) page(reports, 0).findViewById(R.id.lv), 0);
		assertEquals("[日报]", textOf(first, R.id.item_tv_type));
		JSONObject report = backend.store.table("report").get(0);
		assertEquals("拜访了三家客户", report.getString("summary"));
		assertEquals(boss, report.getString("receivers"));
		assertEquals("50", backend.store.find("news", "user_id", boss).getString("type"));
	}

	@Test
	public void leaderReadsAReceivedReportAndComments() throws Exception {
		// Seeds a report by the member with report_type "2", which the list below shows as "[周报]".
		// It carries both a summary and a plan field.
		call("work-report/add-work-report", "user_id", member, "company_id", team, "report_type", "2",
				"begin_date", "2026-12-07", "end_date", "2026-12-13", "summary", "完成季度计划", "plain", "招聘两人");
		MainActivity main = leader();
		// Waits for the report cell's badge to read 1. It shows the unread count from the login's
		// fetch, before the screen is opened.
		waitFor(() -> "1".equals(textOf(row(list(main, R.id.GV01), 6), R.id.item_tv_num)));
		ReportActivity reports = work(main, 6, ReportActivity.class);
		waitForAnswer();
		waitFor(() -> TestSupport.count(list(page(reports, 0), R.id.lv)) > 0);
		View first = row(list(page(reports, 0), R.id.lv), 0);
		assertEquals("[周报]", textOf(first, R.id.item_tv_type));
		// The red dot marks the report as unread to the leader.
		assertEquals(View.VISIBLE, first.findViewById(R.id.item_img_red).getVisibility());
		first.findViewById(R.id.ll).performClick();
		Activity info = next(reports, ReportInfoActivity.class);
		waitFor(() -> "完成季度计划".equals(text(info, R.id.tv_summary)));
		assertEquals("招聘两人", text(info, R.id.tv_plan));
		// The first assertion shows that the screen passes the report's author on as receiver_id.
		TestSupport.tap(info.findViewById(R.id.img_except));
		assertEquals(member, next(info, ExceptionalActivity.class).getIntent().getStringExtra("receiver_id"));
		type(info, R.id.et, "计划很清楚");
		clickWord(info, "发送");
		// Sending asks for confirmation, and tv_right in the dialog is the accepting button.
		clickInDialog(R.id.tv_right);
		// The comment count shows only once the comment list has come back from the backend.
		waitFor(() -> "评论  (1)".equals(text(info, R.id.tv_commentNum)));
		assertEquals("计划很清楚", textOf(row(list(info, R.id.lv), 0), R.id.item_tv_comment));
		assertEquals("王经理评论了您的汇报: 计划很清楚",
				backend.store.find("news", "user_id", member).getString("content"));
		// Filtering by the status "已查看" must keep the report just read. The list adapter holds two
		// entries besides the reports, hence the minus two in the assertion.
		clickWord(reports, "状态");
		rowWith(list(page(reports, 0), R.id.lv_select), R.id.item_tv_content, "已查看").performClick();
		waitForAnswer();
		assertEquals(1, list(page(reports, 0), R.id.lv).getAdapter().getCount() - 2);
	}

	/**
	 * Covers the month report's full round trip: submit from the list, open, edit, save, and see
	 * the new summary both on screen and in the store.
	 */
	@Test
	public void authorEditsAMonthReport() throws Exception {
		ReportActivity reports = work(TestSupport.login("13800000002", "secret2"), 6, ReportActivity.class);
		clickWord(reports, "写汇报");
		// In the kind dialog, tv_photo leads to the month form, as the next line checks.
		clickInDialog(R.id.tv_photo);
		Activity add = next(reports, AddMonthReportActivity.class);
		type(add, R.id.et_01, "签约五家");
		click(add, R.id.titlebar_right_Txt);
		waitForAnswer();
		returnTo(add, reports);
		waitForAnswer();
		row(list(page(reports, 0), R.id.lv), 0).findViewById(R.id.ll).performClick();
		Activity info = next(reports, ReportInfoActivity.class);
		waitFor(() -> "签约五家".equals(text(info, R.id.tv_summary)));
		click(info, R.id.titlebar_right_Txt);
		Activity edit = next(info, UpdataMonthReportActivity.class);
		waitFor(() -> "签约五家".equals(text(edit, R.id.et_01)));
		type(edit, R.id.et_01, "签约六家");
		click(edit, R.id.titlebar_right_Txt);
		waitForAnswer();
		returnTo(edit, info);
		waitFor(() -> "签约六家".equals(text(info, R.id.tv_summary)));
		// The month label comes from today's date, so the expected text is built the same way at
		// run time; in March, for instance, both sides read "03月".
		assertEquals(new SimpleDateFormat("MM月").format(new Date()), text(info, R.id.tv_dataType02));
		assertEquals("签约六家", backend.store.table("report").get(0).getString("summary"));
	}

	/**
	 * Deletion goes through the edit form's delete button and a confirmation. After it, the list
	 * shows its empty view and the table holds no rows.
	 */
	@Test
	public void authorDeletesADayReport() throws Exception {
		// report_type "1" is listed as "[日报]" in other tests; here only the summary is checked, on
		// the edit form.
		call("work-report/add-work-report", "user_id", member, "company_id", team, "report_type", "1",
				"begin_date", "2026-12-14", "summary", "整理合同");
		ReportActivity reports = work(TestSupport.login("13800000002", "secret2"), 6, ReportActivity.class);
		waitForAnswer();
		row(list(page(reports, 0), R.id.lv), 0).findViewById(R.id.ll).performClick();
		Activity info = next(reports, ReportInfoActivity.class);
		click(info, R.id.titlebar_right_Txt);
		Activity edit = next(info, UpdataDayReportActivity.class);
		waitFor(() -> "整理合同".equals(text(edit, R.id.et_01)));
		click(edit, R.id.btn_del);
		clickInDialog(R.id.tv_right);
		// The edit form finishes itself after the delete, and only then do the returns walk back
		// through the detail screen to the list.
		waitFor(edit::isFinishing);
		returnTo(edit, info);
		returnTo(info, reports);
		waitForAnswer();
		assertEquals(View.VISIBLE, page(reports, 0).findViewById(R.id.ll_noData).getVisibility());
		assertTrue(backend.store.table("report").isEmpty());
	}

	/**
	 * Leadership comes from the position's is_leader flag as read at login. Before the flag is
	 * set, the member logs in as "0" and sees no title bar row. After it is set and the member
	 * logs in again, the flag reads "1" and a report from the boss is listed.
	 */
	@Test
	public void aDepartmentsLeaderReceivesReportsFromLoginAPlainMemberNone() throws Exception {
		MainActivity plain = TestSupport.login("13800000002", "secret2");
		waitFor(() -> "0".equals(SharedPrefUtil.getIsLeader()));
		assertEquals(View.GONE, work(plain, 6, ReportActivity.class).findViewById(R.id.titlebar_ll).getVisibility());
		// Raises the member's own position to leader, using the position_id that setup stored on
		// the member's user row.
		call("department/leader-position", "company_id", team, "id",
				backend.store.get("user", member).getString("position_id"), "is_leader", "1");
		call("work-report/add-work-report", "user_id", boss, "company_id", team, "report_type", "1",
				"begin_date", "2026-12-14", "summary", "整理合同");
		// A second login is needed, because the leader flag is only set again at login.
		MainActivity lead = TestSupport.login("13800000002", "secret2");
		waitFor(() -> "1".equals(SharedPrefUtil.getIsLeader()));
		ReportActivity reports = work(lead, 6, ReportActivity.class);
		waitForAnswer();
		waitFor(() -> TestSupport.count(list(page(reports, 0), R.id.lv)) > 0);
		assertEquals("[日报]", textOf(row(list(page(reports, 0), R.id.lv), 0), R.id.item_tv_type));
	}

	/**
	 * A leader finds a member by name in the search screen and opens that member's submitted
	 * reports.
	 */
	@Test
	public void leaderLooksUpAMembersReports() throws Exception {
		call("work-report/add-work-report", "user_id", member, "company_id", team, "report_type", "1",
				"begin_date", "2026-12-14", "summary", "整理合同");
		ReportActivity reports = work(leader(), 6, ReportActivity.class);
		click(reports, R.id.titlebar_right_ll_search);
		Activity search = next(reports, SearchUserReportActivity.class);
		waitForAnswer();
		// The search for the first character of the member's name leaves the member in row 0.
		type(search, R.id.et, "李");
		View li = row(list(search, R.id.lv), 0);
		assertEquals("李四", textOf(li, R.id.item_tv_name));
		li.findViewById(R.id.item_ll).performClick();
		Activity reportsOfLi = next(search, UserSubmitReportActivtiy.class);
		waitForAnswer();
		assertEquals("[日报]", textOf(row(list(reportsOfLi, R.id.lv), 0), R.id.item_tv_type));
	}

	/**
	 * A task sent to two people, one of them outside any department, is stored once with a link
	 * row for each doer. The sender sees it on the second page, and the member gets a notice row.
	 */
	@Test
	public void leaderSendsATask() throws Exception {
		String newcomer = TestSupport.memberOf(backend, team, "13800000003", "secret3", "赵五"); // in no department
		MainActivity main = leader();
		MainTaskActivity tasks = work(main, 1, MainTaskActivity.class);
		clickWord(tasks, "发任务");
		Activity send = next(tasks, SendTaskActivity.class);
		click(send, R.id.tv_doing_man);
		Activity select = next(send, SelectMemberActivity02.class);
		waitForAnswer();
		for (String name : new String[] {"李四", "赵五"}) {
			// Ticks are given by name, so the order of the picker's rows does not matter. The
			// names are then shown comma-joined in tick order.
			rowWith(list(select, R.id.lv), R.id.item_tv_name, name).findViewById(R.id.item_ll).performClick();
		}
		clickWord(select, "确定");
		returnTo(select, send);
		assertEquals("李四,赵五", text(send, R.id.tv_doing_man));
		type(send, R.id.et_task_dec, "整理客户资料");
		click(send, R.id.tv_end_time);
		// The picked date and time come back formatted with seconds set to zero, as the next
		// assertion shows.
		pick(2030, 1, 15, 10, 30);
		assertEquals("2030-01-15 10:30:00", text(send, R.id.tv_end_time));
		click(send, R.id.titlebar_right_Txt);
		waitFor(send::isFinishing);
		// The send form finished itself, so the tasks screen is opened afresh through the grid to
		// load the new task. Page 1 holds the tasks the user sent.
		MainTaskActivity again = work(main, 1, MainTaskActivity.class);
		waitForAnswer();
		assertEquals("整理客户资料", textOf(row(list(page(again, 1), R.id.lv), 0), R.id.tv_task_content));
		JSONObject part = backend.store.find("task_user", "user_id", member);
		assertEquals(backend.store.table("task").get(0).getString("id"), part.getString("task_id"));
		assertEquals("5", backend.store.find("news", "user_id", member).getString("type"));
		// Both link rows point to the one task, so one task row serves every doer.
		assertEquals(part.getString("task_id"), backend.store.find("task_user", "user_id", newcomer).getString("task_id"));
	}

	@Test
	public void pickTaskPeopleBySearchAndByDepartment() throws Exception {
		TestSupport.memberOf(backend, team, "13800000003", "secret3", "李四"); // in no department, listed first
		MainTaskActivity tasks = work(leader(), 1, MainTaskActivity.class);
		clickWord(tasks, "发任务");
		Activity send = next(tasks, SendTaskActivity.class);
		click(send, R.id.tv_doing_man);
		Activity select = next(send, SelectMemberActivity02.class);
		waitForAnswer();
		pickBySearchAndByDepartment(select, send);
		assertEquals("王经理,李四,李四", text(send, R.id.tv_doing_man));
	}

	/**
	 * The doer marks the task done and the finish flag is stored. After a leader login, the
	 * sender's copy reads done, its log gains a finished entry, and the doer is listed among the
	 * people.
	 */
	@Test
	public void memberFinishesATaskAndTheSenderSeesIt() throws Exception {
		call("user-task/create-task", "userid", boss, "companyid", team, "content", "准备投标书", "users", member,
				"end_time", "2030-01-15 10:30:00");
		MainActivity main = TestSupport.login("13800000002", "secret2");
		// The task cell's badge must read 1 for the one seeded task before the screen opens.
		waitFor(() -> "1".equals(textOf(row(list(main, R.id.GV01), 1), R.id.item_tv_num)));
		MainTaskActivity tasks = work(main, 1, MainTaskActivity.class);
		waitForAnswer();
		row(list(page(tasks, 0), R.id.lv), 0).performClick();
		Activity detail = next(tasks, TaskDetailActivity.class);
		waitFor(() -> "准备投标书".equals(text(detail, R.id.tv_task_dec)));
		assertEquals("王经理", text(detail, R.id.tv_send_pserson));
		// The edit button stays hidden for a doer who did not send the task.
		assertFalse(detail.findViewById(R.id.titlebar_right_Txt).isShown());
		// tv_task_flag is the done action. The detail screen closes itself afterwards, which the
		// wait depends on.
		click(detail, R.id.tv_task_flag);
		waitFor(detail::isFinishing);
		assertEquals("1", backend.store.find("task_user", "user_id", member).getString("finish"));

		// Logging in as the leader gives a new main screen; the sender's list is its second page.
		MainTaskActivity sent = work(leader(), 1, MainTaskActivity.class);
		waitForAnswer();
		row(list(page(sent, 1), R.id.lv), 0).performClick();
		Activity view = next(sent, TaskDetailActivity.class);
		waitFor(() -> "已完成".equals(text(view, R.id.tv_task_state)));
		// Row 1 of the log is checked, not row 0, so the finished entry is expected after one
		// earlier entry.
		assertEquals("李四已完成任务", textOf(row(list(view, R.id.lv_list), 1), R.id.item_tv_dec));
		click(view, R.id.ll_doing_man);
		Activity people = next(view, TaskDoingPersonActivity.class);
		waitForAnswer();
		assertEquals("李四", textOf(row(list(people, R.id.lv), 0), R.id.item_tv));
	}

	/**
	 * Only the content is edited, so the stored end time must come through unchanged.
	 */
	@Test
	public void senderEditsATask() throws Exception {
		call("user-task/create-task", "userid", boss, "companyid", team, "content", "准备投标书", "users", member,
				"end_time", "2030-01-15 10:30:00");
		MainTaskActivity tasks = work(leader(), 1, MainTaskActivity.class);
		waitForAnswer();
		row(list(page(tasks, 1), R.id.lv), 0).performClick();
		Activity detail = next(tasks, TaskDetailActivity.class);
		waitFor(() -> "准备投标书".equals(text(detail, R.id.tv_task_dec)));
		click(detail, R.id.titlebar_right_Txt);
		Activity edit = next(detail, EditTaskActivity.class);
		type(edit, R.id.et_task_dec, "准备两份投标书");
		click(edit, R.id.titlebar_right_Txt);
		waitFor(edit::isFinishing);
		JSONObject task = backend.store.table("task").get(0);
		assertEquals("准备两份投标书", task.getString("content"));
		assertEquals("2030-01-15 10:30:00", task.getString("end_time"));
	}

	/**
	 * A schedule entry is added, listed, edited and listed again. Cancelling the date dialog while
	 * still picking a time keeps the date, and the month view opens on the current month.
	 */
	@Test
	public void memberPlansAndChangesTheDay() throws Exception {
		Activity calendar = work(TestSupport.login("13800000002", "secret2"), 0, CalendarShowActivity.class);
		// The add entry is found by its text across the whole window, not by an id.
		TestSupport.touchWord(calendar.getWindow().getDecorView(), "添加日程");
		Activity add = next(calendar, AddCalendarActivity.class);
		type(add, R.id.et_sche_content, "拜访星光公司");
		click(add, R.id.titlebar_right_Txt);
		waitFor(add::isFinishing);
		// Resuming the calendar is what reloads its list after the add form finishes.
		resume(calendar);
		waitFor(() -> list(calendar, R.id.my_listview).getCount() == 1);
		View first = row(list(calendar, R.id.my_listview), 0);
		assertEquals("拜访星光公司", textOf(first, R.id.tv_content));
		first.performClick();
		Activity edit = next(calendar, EditScheduleActivity.class);
		// a date left unchosen leaves the schedule's time as it was
		String day = text(edit, R.id.tv_sche_date);
		click(edit, R.id.tv_sche_date);
		// Cancelling the date dialog followed by a time pick covers the case where only a time is
		// given. The zeros passed for the date parts are never used, because the date dialog is
		// gone.
		ShadowDialog.getLatestDialog().cancel();
		pick(0, 0, 0, 9, 30);
		assertEquals(day, text(edit, R.id.tv_sche_date));
		type(edit, R.id.et_sche_content, "拜访星光公司并签约");
		click(edit, R.id.titlebar_right_Txt);
		waitFor(edit::isFinishing);
		resume(calendar);
		waitFor(() -> "拜访星光公司并签约".equals(textOf(row(list(calendar, R.id.my_listview), 0), R.id.tv_content)));
		click(calendar, R.id.tv_date);
		Activity month = next(calendar, CalendarActivity.class);
		// The month label is built from today, so in March both sides read "3月".
		assertEquals(new SimpleDateFormat("M月").format(new Date()), text(month, R.id.tv_month));
	}

	/**
	 * An announcement to two recipients is stored with their user ids comma-joined in tick order,
	 * shown on the publisher's second page, and noted for the recipient outside any department.
	 */
	@Test
	public void adminPublishesAnAnnouncementToAMember() throws Exception {
		String newcomer = TestSupport.memberOf(backend, team, "13800000003", "secret3", "赵五"); // in no department
		CompAnnouncementActivity notices = work(TestSupport.login("13800000001", "secret1"), 12,
				CompAnnouncementActivity.class);
		clickWord(notices, "发布");
		Activity add = next(notices, AddCompAnnounActivity.class);
		clickWord(add, "接收人");
		Activity select = next(add, SelectCompAnnounPersonActivity.class);
		waitForAnswer();
		for (String name : new String[] {"李四", "赵五"}) {
			rowWith(list(select, R.id.lv), R.id.item_tv_name, name).findViewById(R.id.item_ll).performClick();
		}
		clickWord(select, "确定");
		returnTo(select, add);
		assertEquals("李四,赵五", text(add, R.id.tv_person));
		type(add, R.id.et_title, "年会通知");
		type(add, R.id.et_content, "周五晚六点年会");
		click(add, R.id.titlebar_right_Txt);
		waitFor(add::isFinishing);
		returnTo(add, notices);
		waitForAnswer();
		// Waits until the publisher's page lists exactly this one announcement.
		waitFor(() -> TestSupport.count(list(page(notices, 1), R.id.lv)) == 1);
		assertEquals("年会通知", textOf(row(list(page(notices, 1), R.id.lv), 0), R.id.item_tv_title));
		assertEquals(member + "," + newcomer, backend.store.table("notice").get(0).getString("sub_user_id"));
		assertEquals("4", backend.store.find("news", "user_id", newcomer).getString("type"));
	}

	/**
	 * Runs the shared picker check on the announcement recipients picker.
	 */
	@Test
	public void pickAnnouncementRecipientsBySearchAndByDepartment() throws Exception {
		TestSupport.memberOf(backend, team, "13800000003", "secret3", "李四"); // in no department, listed first
		CompAnnouncementActivity notices = work(TestSupport.login("13800000001", "secret1"), 12,
				CompAnnouncementActivity.class);
		clickWord(notices, "发布");
		Activity add = next(notices, AddCompAnnounActivity.class);
		clickWord(add, "接收人");
		Activity select = next(add, SelectCompAnnounPersonActivity.class);
		waitForAnswer();
		// Typing "(" first means the picker has to get through a search for that character before
		// the helper's own search replaces it.
		type(select, R.id.et, "(");
		pickBySearchAndByDepartment(select, add);
		assertEquals("王经理,李四,李四", text(add, R.id.tv_person));
	}

	/**
	 * A member sees the badge and the unread dot, opens the announcement to read its content and
	 * publisher, and finds no edit button.
	 */
	@Test
	public void memberReadsAnAnnouncement() throws Exception {
		call("admin-notice/admin-notice", "user_id", boss, "company_id", team, "sub_user_id", "", "title", "年会通知",
				"content", "周五晚六点年会");
		MainActivity main = TestSupport.login("13800000002", "secret2");
		waitFor(() -> "1".equals(textOf(row(list(main, R.id.GV01), 12), R.id.item_tv_num)));
		CompAnnouncementActivity notices = work(main, 12, CompAnnouncementActivity.class);
		waitForAnswer();
		View first = row(list(page(notices, 0), R.id.lv), 0);
		assertEquals(View.VISIBLE, first.findViewById(R.id.item_img_red).getVisibility());
		first.findViewById(R.id.ll).performClick();
		Activity info = next(notices, CompAnnounInfoActivity.class);
		waitFor(() -> "周五晚六点年会".equals(text(info, R.id.tv_content)));
		assertEquals("王经理", text(info, R.id.tv_name));
		assertFalse(info.findViewById(R.id.titlebar_right_Txt).isShown());
	}

	/**
	 * The edit form loads the stored recipient's name before it is changed, and the new title then
	 * shows in the publisher's list.
	 */
	@Test
	public void adminEditsAnAnnouncement() throws Exception {
		call("admin-notice/admin-notice", "user_id", boss, "company_id", team, "sub_user_id", member, "title", "年会通知",
				"content", "周五晚六点年会");
		CompAnnouncementActivity notices = work(TestSupport.login("13800000001", "secret1"), 12,
				CompAnnouncementActivity.class);
		// "我发布的" switches to the publisher's page, which is page 1 of the screen.
		clickWord(notices, "我发布的");
		waitForAnswer();
		row(list(page(notices, 1), R.id.lv), 0).findViewById(R.id.ll).performClick();
		Activity info = next(notices, CompAnnounInfoActivity.class);
		clickWord(info, "编辑");
		Activity edit = next(info, UpdataCompAnnounActivity.class);
		waitFor(() -> "李四".equals(text(edit, R.id.tv_person)));
		type(edit, R.id.et_title, "年会改期");
		click(edit, R.id.titlebar_right_Txt);
		waitFor(edit::isFinishing);
		returnTo(edit, info);
		returnTo(info, notices);
		waitForAnswer();
		assertEquals("年会改期", textOf(row(list(page(notices, 1), R.id.lv), 0), R.id.item_tv_title));
	}

	/**
	 * A member creates a new document kind from inside the kind picker, picks it, chooses a
	 * permission and saves. The member's list shows the kind, and the administrator later sees the
	 * document on the shared page with its content and author.
	 */
	@Test
	public void memberWritesADocumentOfANewKindForTheTeam() throws Exception {
		DocMainActivity docs = work(TestSupport.login("13800000002", "secret2"), 10, DocMainActivity.class);
		TestSupport.tap(docs.findViewById(R.id.titlebar_right_Img));
		Activity add = next(docs, AddDocmentActivity.class);
		type(add, R.id.et_doc_name, "报销流程");
		click(add, R.id.tv_type);
		Activity kinds = next(add, AddDocTypeActivity.class);
		TestSupport.tap(kinds.findViewById(R.id.titlebar_right_Img));
		Activity kind = next(kinds, AddTypeActivity.class);
		type(kind, R.id.et_doc_type, "制度");
		click(kind, R.id.btn_complete);
		waitFor(kind::isFinishing);
		// Resuming the kind picker reloads its list, so the new kind is there to pick.
		resume(kinds);
		waitFor(() -> list(kinds, R.id.my_listview).getCount() == 1);
		// performItemClick is used because the picker reacts to item clicks on the list, not to
		// clicks on a row's inner views. Picking returns to the form.
		list(kinds, R.id.my_listview).performItemClick(row(list(kinds, R.id.my_listview), 0), 0, 0);
		returnTo(kinds, add);
		assertEquals("制度", text(add, R.id.tv_type));
		click(add, R.id.tv_quanxian);
		// tv_03 is the permission choice under which the administrator's second page is expected
		// to list the document further down.
		clickInDialog(R.id.tv_03);
		type(add, R.id.et_doc_content, "先填单，再审批");
		click(add, R.id.titlebar_right_Txt);
		waitFor(add::isFinishing);
		resume(docs);
		waitFor(() -> list(page(docs, 0), R.id.lv).getCount() == 1);
		assertEquals("制度", textOf(row(list(page(docs, 0), R.id.lv), 0), R.id.item_tv_type));

		DocMainActivity teamDocs = work(TestSupport.login("13800000001", "secret1"), 10, DocMainActivity.class);
		AdapterView<?> shared = list(page(teamDocs, 1), R.id.lv);
		waitFor(() -> shared.getCount() == 1);
		shared.performItemClick(row(shared, 0), 0, 0);
		Activity detail = next(teamDocs, DocDetailActivity.class);
		waitFor(() -> "先填单，再审批".equals(text(detail, R.id.tv_content)));
		assertEquals("李四", text(detail, R.id.tv_create_man));
		// The back image on the title bar finishes the document screen.
		TestSupport.tap(teamDocs.findViewById(R.id.titlebar_left_Img));
		assertTrue(teamDocs.isFinishing());
	}

	/**
	 * The content of a seeded document is edited and saved to the store.
	 */
	@Test
	public void authorEditsADocument() throws Exception {
		String kind = result(call("user/add-category", "company_id", team, "name", "制度"));
		call("user/add-document", "user_id", member, "company_id", team, "auth_type", "1", "title", "报销流程",
				"catalog_id", kind, "content", "先填单");
		DocMainActivity docs = work(TestSupport.login("13800000002", "secret2"), 10, DocMainActivity.class);
		AdapterView<?> mine = list(page(docs, 0), R.id.lv);
		waitFor(() -> mine.getCount() == 1);
		mine.performItemClick(row(mine, 0), 0, 0);
		Activity detail = next(docs, DocDetailActivity.class);
		waitFor(() -> "先填单".equals(text(detail, R.id.tv_content)));
		clickWord(detail, "编辑");
		Activity edit = next(detail, EditDocmentActivity.class);
		// The kind picker is opened and left without a choice. Saving afterwards must still keep
		// the typed content.
		TestSupport.touchWord(edit.getWindow().getDecorView(), "选择");
		next(edit, AddDocTypeActivity.class);
		type(edit, R.id.et_doc_content, "先填单，再审批");
		click(edit, R.id.titlebar_right_Txt);
		waitFor(edit::isFinishing);
		assertEquals("先填单，再审批", backend.store.table("document").get(0).getString("content"));
	}

	/**
	 * A room is added with a photo returned from the image picker: the photo is uploaded and can
	 * be fetched from the backend's host, the room lists as free, and renaming it keeps the stored
	 * image path.
	 */
	@Test
	public void adminAddsARoomWithAPhotoAndRenamesIt() throws Exception {
		// The photo is written under the app's external image folder, so external storage is
		// reported as mounted first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity rooms = work(TestSupport.login("13800000001", "secret1"), 11, MettingRoomMainActivity.class);
		click(rooms, R.id.titlebar_right_ll);
		Activity add = next(rooms, AddMettingRoomActivity.class);
		click(add, R.id.rl_photo);
		clickInDialog(R.id.tv_photo);
		File picked = new File(AddMettingRoomActivity.PATH_IMAGE, "room.jpg");
		try (FileOutputStream file = new FileOutputStream(picked)) {
			// A small 64 by 48 JPEG stands in for the photo the user would pick. It is written
			// before the result is delivered, so the screen finds a real file.
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
		}
		// Delivers RESULT_OK with the file's URI as the answer to the activity the photo choice
		// started, which is the path a real pick would take.
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picked)));
		type(add, R.id.et_name, "一号会议室");
		type(add, R.id.et_pos, "三楼东侧");
		clickWord(add, "完成");
		waitFor(add::isFinishing);
		returnTo(add, rooms);
		waitFor(() -> list(rooms, R.id.lv).getCount() == 1);
		View room = row(list(rooms, R.id.lv), 0);
		assertEquals("一号会议室", textOf(room, R.id.item_tv_name));
		assertEquals("空闲", textOf(room, R.id.item_tv_status));
		String photo = backend.store.table("meet_room").get(0).getString("room_image");
		// The stored value is a path relative to the backend's host. A non-empty body shows that
		// the upload reached the backend.
		assertTrue(new URL("http://app.company.example/" + photo).openStream().readAllBytes().length > 0);
		room.findViewById(R.id.item_ll).performClick();
		Activity info = next(rooms, MettingRoomInfoActivity.class);
		clickWord(info, "编辑");
		Activity edit = next(info, UpdataMettingRoomActivity.class);
		type(edit, R.id.et_name, "大会议室");
		clickWord(edit, "完成");
		waitFor(edit::isFinishing);
		returnTo(edit, info);
		returnTo(info, rooms);
		waitFor(() -> "大会议室".equals(textOf(row(list(rooms, R.id.lv), 0), R.id.item_tv_name)));
		assertEquals(photo, backend.store.table("meet_room").get(0).getString("room_image"));
	}

	/**
	 * Slots 4 and 5 are booked by the boss with the member as attendee. The member then sees slot
	 * 4 in red and can open the booking, but can neither cancel nor edit it.
	 */
	@Test
	public void aBookedTimeIsTakenForOthers() throws Exception {
		call("meet-room/add-meet-room", "user_id", boss, "company_id", team, "room_name", "一号会议室",
				"room_address", "三楼");
		Activity info = room(TestSupport.login("13800000001", "secret1"));
		// Slots are half hours: slot 4 runs from 10:00 to 10:30 and slot 5 from 10:30 to 11:00.
		// Ticking both gives the 11:00 end checked below, and the 10:00 start seen later.
		row(list(info, R.id.gv), 4).findViewById(R.id.item_tv_title).performClick();
		row(list(info, R.id.gv), 5).findViewById(R.id.item_tv_title).performClick();
		clickWord(info, "预订");
		Activity book = next(info, BookMettingRoomActivity.class);
		assertEquals("11:00", text(book, R.id.tv_eTime));
		// Row 1 of the attendee grid carries the add control that opens the people list.
		row(list(book, R.id.GV), 1).findViewById(R.id.item_imgHead).performClick();
		Activity people = next(book, AddMettingUserActivity.class);
		waitForAnswer();
		rowWith(list(people, R.id.lv), R.id.item_tv_name, "李四").performClick();
		click(people, R.id.titlebar_right_Txt);
		returnTo(people, book);
		clickWord(book, "确定");
		waitFor(book::isFinishing);
		// The chosen slot indexes are stored comma-joined, in ascending order.
		assertEquals("4,5", backend.store.table("meet_order").get(0).getString("item"));

		Activity seen = room(TestSupport.login("13800000002", "secret2"));
		// A booked slot's title takes the red color. The test waits because the bookings load
		// after the screen opens.
		waitFor(() -> color(seen, R.color.tv_color_red) == background(row(list(seen, R.id.gv), 4)));
		row(list(seen, R.id.gv), 4).findViewById(R.id.item_tv_title).performClick();
		Activity booking = next(seen, BookMettingRoomInfoActivity.class);
		waitFor(() -> "10:00".equals(text(booking, R.id.tv_sTime)));
		assertEquals(View.GONE, booking.findViewById(R.id.tv_cancel).getVisibility());
		assertFalse(booking.findViewById(R.id.titlebar_right_Txt).isShown());
	}

	/**
	 * After a tick, filtering the list must keep the checkbox ticked on the same person even
	 * though that person now sits at a different row.
	 */
	@Test
	public void aTickedPersonStaysTickedWhenTheListIsFiltered() throws Exception {
		TestSupport.memberOf(backend, team, "13800000003", "secret3", "赵五"); // in no department: listed first
		call("meet-room/add-meet-room", "user_id", boss, "company_id", team, "room_name", "一号会议室",
				"room_address", "三楼");
		Activity info = room(TestSupport.login("13800000001", "secret1"));
		row(list(info, R.id.gv), 4).findViewById(R.id.item_tv_title).performClick();
		clickWord(info, "预订");
		Activity book = next(info, BookMettingRoomActivity.class);
		row(list(book, R.id.GV), 1).findViewById(R.id.item_imgHead).performClick();
		Activity people = next(book, AddMettingUserActivity.class);
		waitForAnswer();
		rowWith(list(people, R.id.lv), R.id.item_tv_name, "李四").performClick();
		type(people, R.id.et, "李");
		View li = row(list(people, R.id.lv), 0);
		assertEquals("李四", textOf(li, R.id.item_tv_name));
		assertTrue(((CheckBox) li.findViewById(R.id.item_cb)).isChecked());
	}

	/**
	 * Submitting an empty week form must store nothing. The toast checked is the one for the
	 * missing start date.
	 */
	@Test
	public void aReportNeedsItsSummary() throws Exception {
		ReportActivity reports = work(TestSupport.login("13800000002", "secret2"), 6, ReportActivity.class);
		clickWord(reports, "写汇报");
		// In the kind dialog, tv_camera leads to the week form.
		clickInDialog(R.id.tv_camera);
		Activity add = next(reports, AddWeekReportActivity.class);
		click(add, R.id.titlebar_right_Txt);
		waitForToast("请选择开始日期");
		assertTrue(backend.store.table("report").isEmpty());
	}

	/**
	 * With one day and one week report received, filtering on the kind at row 2 leaves only the
	 * week report, and filtering on "月报" leaves the empty view.
	 */
	@Test
	public void leaderFiltersReceivedReportsByKind() throws Exception {
		call("work-report/add-work-report", "user_id", member, "company_id", team, "report_type", "1",
				"begin_date", "2026-12-14", "summary", "整理合同");
		call("work-report/add-work-report", "user_id", member, "company_id", team, "report_type", "2",
				"begin_date", "2026-12-07", "end_date", "2026-12-13", "summary", "完成季度计划");
		ReportActivity reports = work(leader(), 6, ReportActivity.class);
		waitForAnswer();
		View received = page(reports, 0);
		waitFor(() -> TestSupport.count(list(received, R.id.lv)) == 2);
		assertFalse(received.findViewById(R.id.ll_noData).isShown());
		clickWord(reports, "类型");
		// Row 2 of the kind choices is the weekly one, as the category label checked next shows.
		row(list(received, R.id.lv_select), 2).performClick();
		waitForAnswer();
		assertEquals("周报", textOf(received, R.id.tv_category));
		assertEquals(1, list(received, R.id.lv).getAdapter().getCount() - 2);
		assertEquals("[周报]", textOf(row(list(received, R.id.lv), 0), R.id.item_tv_type));
		clickWord(reports, "类型");
		rowWith(list(received, R.id.lv_select), R.id.item_tv_content, "月报").performClick();
		waitForAnswer();
		assertTrue(received.findViewById(R.id.ll_noData).isShown());
	}

	/**
	 * The status filter must open while the list is still empty. Its height is set to 45dp per
	 * choice: with three choices at a scale of 1, for example, that is 135 px.
	 */
	@Test
	public void theReceivedReportsFilterOpensBeforeAnyReport() {
		ReportActivity reports = work(leader(), 6, ReportActivity.class);
		waitForAnswer();
		View received = page(reports, 0);
		clickWord(reports, "状态");
		assertTrue(received.findViewById(R.id.ll_select).isShown());
		AdapterView<?> choices = list(received, R.id.lv_select);
		assertEquals(MathUtil.dip2px(reports, 45) * choices.getAdapter().getCount(), choices.getLayoutParams().height);
	}

	/**
	 * Submitting without any doer shows a toast and stores no task.
	 */
	@Test
	public void aTaskNeedsSomeoneToDoIt() throws Exception {
		MainTaskActivity tasks = work(leader(), 1, MainTaskActivity.class);
		clickWord(tasks, "发任务");
		Activity send = next(tasks, SendTaskActivity.class);
		type(send, R.id.et_task_dec, "整理客户资料");
		click(send, R.id.titlebar_right_Txt);
		waitForToast("参与人不能为空");
		assertTrue(backend.store.table("task").isEmpty());
	}

	/**
	 * Of two tasks, only the one due in the past is kept by the filter at row 6, whose label is
	 * "已延误". Its due time is drawn in the red color resource.
	 */
	@Test
	public void overdueTasksAreFilteredOutAndShownRed() throws Exception {
		call("user-task/create-task", "userid", boss, "companyid", team, "content", "交季度报表", "users", member,
				"end_time", "2020-03-01 18:00:00");
		call("user-task/create-task", "userid", boss, "companyid", team, "content", "准备投标书", "users", member,
				"end_time", "2030-01-15 10:30:00");
		MainTaskActivity tasks = work(TestSupport.login("13800000002", "secret2"), 1, MainTaskActivity.class);
		waitForAnswer();
		View received = page(tasks, 0);
		received.findViewById(R.id.rl_choose).performClick();
		// Row 6 of the filter choices is the overdue one, as the label asserted next shows.
		row(list(received, R.id.lv_select), 6).performClick();
		waitForAnswer();
		assertEquals("已延误", textOf(received, R.id.tv_chose));
		assertEquals(1, list(received, R.id.lv).getAdapter().getCount() - 2);
		TextView due = row(list(received, R.id.lv), 0).findViewById(R.id.tv_task_time);
		assertEquals("2020-03-01 18:00:00", due.getText().toString());
		assertEquals(color(tasks, R.color.red), due.getCurrentTextColor());
	}

	/**
	 * The sent-task list colors an overdue due time red too, with no filter applied.
	 */
	@Test
	public void anOverdueSentTaskIsShownRed() throws Exception {
		call("user-task/create-task", "userid", boss, "companyid", team, "content", "交季度报表", "users", member,
				"end_time", "2020-03-01 18:00:00");
		MainTaskActivity tasks = work(leader(), 1, MainTaskActivity.class);
		waitForAnswer();
		TextView due = row(list(page(tasks, 1), R.id.lv), 0).findViewById(R.id.tv_task_time);
		assertEquals(color(tasks, R.color.red), due.getCurrentTextColor());
	}

	/**
	 * With no tasks, the received page shows its empty view. Tapping it opens a sample task whose
	 * doer is the logged-in member.
	 */
	@Test
	public void withNoTaskTheListOffersTheSampleTask() throws Exception {
		MainTaskActivity tasks = work(TestSupport.login("13800000002", "secret2"), 1, MainTaskActivity.class);
		waitForAnswer();
		View empty = page(tasks, 0).findViewById(R.id.ll_schedule);
		assertEquals(View.VISIBLE, empty.getVisibility());
		empty.performClick();
		Activity sample = next(tasks, FalseTaskActivity.class);
		assertEquals("李四", text(sample, R.id.tv_doing_man));
	}

	/**
	 * Thirteen reports load as a first page of ten, leaving three for a second page; reading one
	 * report and coming back must still let the list page on to all thirteen.
	 */
	@Test
	public void theReceivedReportsPastTheFirstPageStayReachableAfterOneIsRead() throws Exception {
		dayReports(member, 13);
		ReportActivity reports = work(leader(), 6, ReportActivity.class);
		AdapterView<?> list = list(page(reports, 0), R.id.lv);
		waitFor(() -> TestSupport.count(list) == 10);
		TestSupport.pagesAgainAfter(() -> read(reports, list), list, 13, 13);
	}

	/**
	 * The same paging check on the member's own list of submitted reports.
	 */
	@Test
	public void theSubmittedReportsPastTheFirstPageStayReachableAfterOneIsRead() throws Exception {
		dayReports(member, 13);
		ReportActivity reports = work(TestSupport.login("13800000002", "secret2"), 6, ReportActivity.class);
		AdapterView<?> list = list(page(reports, 0), R.id.lv);
		waitFor(() -> TestSupport.count(list) == 10);
		TestSupport.pagesAgainAfter(() -> read(reports, list), list, 13, 13);
	}

	/**
	 * The same paging check on the member's reports as reached through the leader's search.
	 */
	@Test
	public void aMembersReportsPastTheFirstPageStayReachableAfterOneIsRead() throws Exception {
		dayReports(member, 13);
		ReportActivity reports = work(leader(), 6, ReportActivity.class);
		TestSupport.touch(reports.findViewById(R.id.titlebar_right_ll_search));
		Activity search = next(reports, SearchUserReportActivity.class);
		waitForAnswer();
		type(search, R.id.et, "李");
		TestSupport.touchRow(list(search, R.id.lv), 0);
		Activity reportsOfLi = next(search, UserSubmitReportActivtiy.class);
		AdapterView<?> list = list(reportsOfLi, R.id.lv);
		waitFor(() -> TestSupport.count(list) == 10);
		TestSupport.pagesAgainAfter(() -> read(reportsOfLi, list), list, 13, 13);
	}

	/**
	 * The same paging check on received tasks after sorting by publish time.
	 */
	@Test
	public void theReceivedTasksPastTheFirstPageStayReachableAfterASort() throws Exception {
		tasks(13);
		MainTaskActivity tasks = work(TestSupport.login("13800000002", "secret2"), 1, MainTaskActivity.class);
		View received = page(tasks, 0);
		AdapterView<?> list = list(received, R.id.lv);
		waitFor(() -> TestSupport.count(list) == 10);
		TestSupport.pagesAgainAfter(() -> TestSupport.touchWord(received, "发布时间排序"), list, 13, 13);
	}

	/**
	 * The same paging check on sent tasks after sorting by publish time. Touching the fourth title
	 * tab switches to the sent page first.
	 */
	@Test
	public void theSentTasksPastTheFirstPageStayReachableAfterASort() throws Exception {
		tasks(13);
		MainTaskActivity tasks = work(leader(), 1, MainTaskActivity.class);
		TestSupport.touch(tasks.findViewById(R.id.titlebar_title04));
		View sent = page(tasks, 1);
		AdapterView<?> list = list(sent, R.id.lv);
		waitFor(() -> TestSupport.count(list) == 10);
		TestSupport.pagesAgainAfter(() -> clickWord(sent, "发布时间排序"), list, 13, 13);
	}

	/** That many day reports by the user, one a day from the first of December. */
	private void dayReports(String user, int count) throws Exception {
		// Day numbers are zero-padded, so day 1 gives "2026-12-01" and day 13 gives "2026-12-13";
		// a count above 31 would produce dates such as "2026-12-32".
		for (int day = 1; day <= count; day++) {
			call("work-report/add-work-report", "user_id", user, "company_id", team, "report_type", "1",
					"begin_date", String.format("2026-12-%02d", day), "summary", "整理合同");
		}
	}

	/** Opens the first report of the list and goes back to the list by 返回. */
	private static void read(Activity reports, AdapterView<?> list) {
		// Row 1 is the first report, because row 0 of the adapter is not a report; this matches
		// the two extra entries subtracted elsewhere.
		TestSupport.touchRow(list, 1);
		Activity info = next(reports, ReportInfoActivity.class);
		waitForAnswer();
		// Going back through the title bar's left area rather than the system back button
		// exercises the screen's own back handling.
		TestSupport.touch(info.findViewById(R.id.titlebar_left_ll));
		returnTo(info, reports);
	}

	/** That many tasks that the administrator sends to the member. */
	private void tasks(int count) throws Exception {
		// Numbering the contents, for example "任务1" through "任务13", keeps each task distinct, and
		// all of them share one future end time.
		for (int i = 1; i <= count; i++) {
			call("user-task/create-task", "userid", boss, "companyid", team, "content", "任务" + i, "users", member,
					"end_time", "2030-01-15 10:30:00");
		}
	}

	/**
	 * Adding a kind whose name already exists shows a toast and leaves the single seeded category
	 * as the only row.
	 */
	@Test
	public void aKindOfDocumentIsMadeOnce() throws Exception {
		call("user/add-category", "company_id", team, "name", "制度");
		DocMainActivity docs = work(TestSupport.login("13800000002", "secret2"), 10, DocMainActivity.class);
		click(docs, R.id.titlebar_right_Img);
		Activity add = next(docs, AddDocmentActivity.class);
		click(add, R.id.tv_type);
		Activity kinds = next(add, AddDocTypeActivity.class);
		click(kinds, R.id.titlebar_right_ll);
		Activity kind = next(kinds, AddTypeActivity.class);
		type(kind, R.id.et_doc_type, "制度");
		click(kind, R.id.btn_complete);
		waitForToast("该文档类别已存在");
		assertEquals(1, backend.store.table("doc_category").size());
	}

	/**
	 * The member selects slot 4, but the boss books that slot through the backend before the
	 * member confirms. The app refuses with a toast, and only the boss's order is stored.
	 */
	@Test
	public void aTimeBookedMeanwhileIsRefused() throws Exception {
		String room = result(call("meet-room/add-meet-room", "user_id", boss, "company_id", team, "room_name", "一号会议室",
				"room_address", "三楼"));
		Activity info = room(TestSupport.login("13800000002", "secret2"));
		// A member who is not the boss sees no edit button on the room.
		assertFalse(info.findViewById(R.id.titlebar_right_Txt).isShown());
		row(list(info, R.id.gv), 4).findViewById(R.id.item_tv_title).performClick();
		// The date is today's in yyyy-MM-dd form, matching the room screen, which room opens on
		// today; item "4" with 10:00 to 10:30 is the slot selected above.
		call("meet-room/order-meet", "user_id", boss, "company_id", team, "room_id", room, "date",
				new SimpleDateFormat("yyyy-MM-dd").format(new Date()), "begin_time", "10:00", "end_time", "10:30",
				"join_users", boss, "item", "4");
		clickWord(info, "预订");
		Activity book = next(info, BookMettingRoomActivity.class);
		clickWord(book, "确定");
		waitForToast("该时段已被预订");
		assertEquals(1, backend.store.table("meet_order").size());
	}

	/** Opens the first meeting room of the list, today. */
	private static Activity room(MainActivity main) {
		// Waits for exactly one room, so callers must have seeded a single room.
		Activity rooms = work(main, 11, MettingRoomMainActivity.class);
		waitFor(() -> list(rooms, R.id.lv).getCount() == 1);
		row(list(rooms, R.id.lv), 0).findViewById(R.id.item_ll).performClick();
		Activity info = next(rooms, MettingRoomInfoActivity.class);
		waitForAnswer();
		return info;
	}

	/**
	 * Reads the fill color of a slot's title. Any background other than a ColorDrawable throws
	 * ClassCastException.
	 */
	private static int background(View slot) {
		return ((ColorDrawable) slot.findViewById(R.id.item_tv_title).getBackground()).getColor();
	}

	/**
	 * Resolves a color resource to its ARGB int, so it can be compared with text colors and
	 * backgrounds.
	 */
	private static int color(Activity screen, int id) {
		return screen.getResources().getColor(id);
	}
}
