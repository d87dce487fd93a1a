/*
 * Runs each attendance application end to end through the real screens under Robolectric. The
 * member 李四 logs in and fills a form reached from the work tab. The manager 王经理 then logs in,
 * opens the application from the approval hub and decides it, and the member logs in again to see
 * the new status. A fresh Backend with that team is built before every test, and tests read its
 * store to check what the screens sent. Some tests seed rows directly through call(...) to the
 * backend endpoints. The helpers chain screens with next(...), so each step reads the screen that
 * the step before it brought to the top.
 */
package com.talvalor.officetwo;

import static com.talvalor.officetwo.TestSupport.call;
import static com.talvalor.officetwo.TestSupport.click;
import static com.talvalor.officetwo.TestSupport.clickInDialog;
import static com.talvalor.officetwo.TestSupport.clickWord;
import static com.talvalor.officetwo.TestSupport.count;
import static com.talvalor.officetwo.TestSupport.decide;
import static com.talvalor.officetwo.TestSupport.hub;
import static com.talvalor.officetwo.TestSupport.next;
import static com.talvalor.officetwo.TestSupport.pick;
import static com.talvalor.officetwo.TestSupport.result;
import static com.talvalor.officetwo.TestSupport.returnTo;
import static com.talvalor.officetwo.TestSupport.row;
import static com.talvalor.officetwo.TestSupport.text;
import static com.talvalor.officetwo.TestSupport.textOf;
import static com.talvalor.officetwo.TestSupport.type;
import static com.talvalor.officetwo.TestSupport.waitFor;
import static com.talvalor.officetwo.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talvalor.officetwo.activity.MainActivity;
import com.talvalor.officetwo.activity.work.approval.ApprovalOpinionActivity;
import com.talvalor.officetwo.activity.work.approval.AttendanceAnomalyApprovalActivity;
import com.talvalor.officetwo.activity.work.approval.AttendanceApprovalActivity;
import com.talvalor.officetwo.activity.work.approval.BusinessTravelApprovalActivity;
import com.talvalor.officetwo.activity.work.approval.GoOutApprovalActivity;
import com.talvalor.officetwo.activity.work.approval.LeaveApprovalActivity;
import com.talvalor.officetwo.activity.work.approval.OffApprovalActivity;
import com.talvalor.officetwo.activity.work.approval.OvertimeApprovalActivity;
import com.talvalor.officetwo.activity.work.attendance.ApplyLeaveActivity;
import com.talvalor.officetwo.activity.work.attendance.ApplyLeaveDetailActivity;
import com.talvalor.officetwo.activity.work.attendance.ApplyLeaveEditActivity;
import com.talvalor.officetwo.activity.work.attendance.ApplyLeaveNewAcvtivity;
import com.talvalor.officetwo.activity.work.attendance.ApplyLeaveTypeActivity;
import com.talvalor.officetwo.activity.work.attendance.BusinessApplyActivity;
import com.talvalor.officetwo.activity.work.attendance.BusinessApplyDetailActivity;
import com.talvalor.officetwo.activity.work.attendance.BusinessApplyEditActivity;
import com.talvalor.officetwo.activity.work.attendance.BusinessApplyNewActivity;
import com.talvalor.officetwo.activity.work.attendance.CityListAcivity;
import com.talvalor.officetwo.activity.work.attendance.OverTimeDetailActivity;
import com.talvalor.officetwo.activity.work.attendance.OverTimeEditActivity;
import com.talvalor.officetwo.activity.work.attendance.OverTimeNewActivity;
import com.talvalor.officetwo.activity.work.attendance.OverTimeReqActivity;
import com.talvalor.officetwo.activity.work.attendance.PaidLeaveActivity;
import com.talvalor.officetwo.activity.work.attendance.PaidLeaveDetailActivity;
import com.talvalor.officetwo.activity.work.attendance.PaidLeaveEditActivity;
import com.talvalor.officetwo.activity.work.attendance.PaidLeaveNewActivity;
import com.talvalor.officetwo.activity.work.attendance.ProviceListActivity;
import com.talvalor.officetwo.activity.work.attendance.ReqOutActivity;
import com.talvalor.officetwo.activity.work.attendance.ReqOutDetailActivity;
import com.talvalor.officetwo.activity.work.attendance.ReqOutEditActivity;
import com.talvalor.officetwo.activity.work.attendance.ReqOutNewActivity;
import com.talvalor.officetwo.activity.work.attendance.SignAbortActivity;
import com.talvalor.officetwo.activity.work.attendance.SignObortDetailActivity;
import com.talvalor.officetwo.activity.work.attendance.SignObortEditActivity;
import com.talvalor.officetwo.activity.work.attendance.SignObortNewActivity;
import com.talvalor.officetwo.activity.work.attendance.SignReasonListActivity;
import com.talvalor.officetwo.server.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The attendance applications (leave, trips, overtime, time off in lieu, going out, anomalies) and their approval. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalTest {

	/**
	 * Started anew for each test in startBackend. Its store is read by the assertions and by
	 * agree(...).
	 */
	private Backend backend;
	/**
	 * Ids returned by TestSupport for the team and its member. They are passed as userid/companyid
	 * parameters and used as store keys.
	 */
	private String team;
	private String member;

	@Before
	public void startBackend() throws Exception {
		backend = Backend.start();
		// This account (13700000001 / secret1) owns the team and is the approver that every
		// approve(...) call logs in as.
		team = TestSupport.teamOf(backend, "13700000001", "secret1", "王经理", "星光科技");
		member = TestSupport.memberOf(backend, team, "13700000002", "secret2", "李四");
	}

	@Test
	public void theWorkTabsPanelShowsItsEntriesOnlyWhileOpen() {
		MainActivity main = TestSupport.login("13700000002", "secret2");
		click(main, R.id.tv_work);
		assertFalse(main.findViewById(R.id.ll_signApply_01).isShown());
		// Row 5 of GV01 opens the attendance panel. The panel hides GV02, and 关闭 brings GV02 and
		// ll back while hiding the panel again.
		row((AdapterView<?>) main.findViewById(R.id.GV01), 5).performClick();
		assertTrue(main.findViewById(R.id.ll_signApply_01).isShown());
		assertFalse(main.findViewById(R.id.GV02).isShown());
		clickWord(main, "关闭");
		assertFalse(main.findViewById(R.id.ll_signApply_01).isShown());
		assertTrue(main.findViewById(R.id.GV02).isShown());
		assertTrue(main.findViewById(R.id.ll).isShown());
	}

	@Test
	public void leaveIsAppliedForAndAgreed() {
		MainActivity main = TestSupport.login("13700000002", "secret2");
		Activity list = application(main, R.id.ll_signApply_01, ApplyLeaveActivity.class);
		click(list, R.id.titlebar_right_ll);
		Activity form = next(list, ApplyLeaveNewAcvtivity.class);
		// The report object appears only after the form has opened, so the test polls for 王经理
		// instead of reading the field at once.
		waitFor(() -> "王经理".equals(text(form, R.id.tv_reportObject)));
		click(form, R.id.tv_outdate);
		Activity types = next(form, ApplyLeaveTypeActivity.class);
		AdapterView<?> typeList = (AdapterView<?>) types.findViewById(R.id.listview);
		// The backend offers six leave types. Row 1 is 病假, as the assertion after returnTo shows.
		waitFor(() -> typeList.getCount() == 6);
		row(typeList, 1).performClick();
		returnTo(types, form);
		assertEquals("病假", text(form, R.id.tv_outdate));
		type(form, R.id.et_hours, "16");
		click(form, R.id.tv_sdate);
		// pick(year, month, day, hour, minute) answers the picker that the click just opened. The
		// approver later sees this start as 2030-03-04 9:00, with the hour unpadded.
		pick(2030, 3, 4, 9, 0);
		click(form, R.id.tv_edate);
		pick(2030, 3, 5, 18, 0);
		type(form, R.id.et_01, "发烧");
		// Submitting finishes the form only when the save succeeds, so waiting for isFinishing is
		// the success check.
		click(form, R.id.titlebar_right_Txt);
		waitFor(form::isFinishing);

		// The list is opened again from the work tab so that it loads afresh and contains the new
		// leave.
		Activity leaves = application(main, R.id.ll_signApply_01, ApplyLeaveActivity.class);
		AdapterView<?> rows = (AdapterView<?>) leaves.findViewById(R.id.my_listview);
		waitFor(() -> count(rows) == 1);
		assertEquals("病假 待审批", textOf(row(rows, 0), R.id.tv_reason) + " " + textOf(row(rows, 0), R.id.tv_state));
		// the title's arrow opens the filter: 已同意 leaves the waiting leave out, 全部 brings it back
		TestSupport.filter(leaves, "已同意");
		// The filter reloads the list, so the counts are polled rather than read straight away.
		waitFor(() -> count(rows) == 0);
		TestSupport.filter(leaves, "全部");
		waitFor(() -> count(rows) == 1);

		// approve waits until the hub's badge reads 1, which holds here because this is the only
		// waiting application.
		Activity approval = approve(TestSupport.login("13700000001", "secret1"), LeaveApprovalActivity.class);
		waitFor(() -> "发烧".equals(text(approval, R.id.tv_dec)));
		assertEquals("李四", text(approval, R.id.tv_applyPerson));
		assertEquals("2030-03-04 9:00", text(approval, R.id.tv_sTime));
		decide(approval, R.id.tv_agree, ApprovalOpinionActivity.class, "早日康复");

		// The member logs in again to open their own detail. The helper returns only once the
		// status reads 已同意.
		Activity detail = detail(application(TestSupport.login("13700000002", "secret2"), R.id.ll_signApply_01,
				ApplyLeaveActivity.class), ApplyLeaveDetailActivity.class, "已同意");
		// The manager's opinion appears as the first row of the detail's history list, and the
		// edit action is gone once the leave has been decided.
		assertEquals("早日康复", textOf(row((AdapterView<?>) detail.findViewById(R.id.lv_list), 0), R.id.tv_desc));
		assertEquals(View.GONE, detail.findViewById(R.id.titlebar_right_Txt).getVisibility());
		// The news row kept for the member points at the stored leave by that leave's id.
		JSONObject news = backend.store.find("news", "user_id", member);
		assertEquals("7 " + backend.store.table("leave").get(0).getString("id"), news.getString("type") + " "
				+ news.getString("item_id"));
	}

	@Test
	public void businessTripIsEditedAndRefused() {
		MainActivity main = TestSupport.login("13700000002", "secret2");
		Activity list = application(main, R.id.ll_signApply_04, BusinessApplyActivity.class);
		click(list, R.id.titlebar_right_ll);
		Activity form = next(list, BusinessApplyNewActivity.class);
		click(form, R.id.tv_sdate);
		Activity provinces = next(form, ProviceListActivity.class);
		// Province row 0, then city row 1, gives 深圳市 on the form. The detail and approval screens
		// later show the pair as 广东省深圳市.
		Activity cities = pickFrom(provinces, 0, CityListAcivity.class);
		// Picking a city starts no screen, so null is passed. The two pickers are then closed back
		// to the form in order.
		pickFrom(cities, 1, null);
		returnTo(cities, provinces);
		returnTo(provinces, form);
		assertEquals("深圳市", text(form, R.id.tv_sdate));
		// On this form tv_sign_shiduan and tv_sign_reason take dates. tv_sign_reason sets the end
		// date: the edit below moves it to 2030-04-04, and the stored end_date follows.
		click(form, R.id.tv_sign_shiduan);
		pick(2030, 4, 1, 0, 0);
		click(form, R.id.tv_sign_reason);
		pick(2030, 4, 3, 0, 0);
		click(form, R.id.tv_go_tic);
		// tv_man shows as 自己预订 and is stored as 1, while tv_women shows as 公司预订 and is stored as
		// 2, as the later assertions show.
		clickInDialog(R.id.tv_man);
		click(form, R.id.tv_come_tic);
		clickInDialog(R.id.tv_women);
		type(form, R.id.et_01, "拜访客户");
		click(form, R.id.titlebar_right_Txt);
		waitFor(form::isFinishing);

		Activity detail = detail(application(main, R.id.ll_signApply_04, BusinessApplyActivity.class),
				BusinessApplyDetailActivity.class, "待审批");
		waitFor(() -> "广东省深圳市".equals(text(detail, R.id.tv_out_date)));
		assertEquals("自己预订", text(detail, R.id.tv_go_ticket));
		assertEquals("公司预订", text(detail, R.id.tv_come_ticket));
		click(detail, R.id.titlebar_right_Txt);
		Activity edit = next(detail, BusinessApplyEditActivity.class);
		assertEquals("自己预订 公司预订", text(edit, R.id.tv_go_tic) + " " + text(edit, R.id.tv_come_tic));
		// The reason is 8 characters plus 31 five-character repeats, which makes 163 characters on
		// 32 lines. The stored reason must equal all of it, so nothing may be cut when the edit is
		// saved.
		String reason = "拜访客户和供应商" + "\n再访一家".repeat(31);
		type(edit, R.id.et_01, reason);
		// The long text is scrolled to its last line before the other fields are touched, so the
		// remaining controls are reached after the field has grown.
		TestSupport.readToTheLastLine((TextView) edit.findViewById(R.id.et_01));
		TestSupport.touch(edit.findViewById(R.id.tv_sign_reason));
		pick(2030, 4, 4, 0, 0);
		TestSupport.touch(edit.findViewById(R.id.titlebar_right_Txt));
		waitFor(edit::isFinishing);
		JSONObject trip = backend.store.table("business_trip").get(0);
		// After the edit, the store holds the full reason, the ticket choices as 1 and 2, and the
		// new end date.
		assertEquals(reason + " 1 2 2030-04-04", trip.getString("reason") + " " + trip.getString("begin_ticket") + " "
				+ trip.getString("end_ticket") + " " + trip.getString("end_date"));

		Activity approval = approve(TestSupport.login("13700000001", "secret1"), BusinessTravelApprovalActivity.class);
		waitFor(() -> "广东省深圳市".equals(text(approval, R.id.tv_addr)));
		assertEquals("自己预订 公司预订", text(approval, R.id.tv_goTicket) + " " + text(approval, R.id.tv_backTicket));
		decide(approval, R.id.tv_disagree, ApprovalOpinionActivity.class, "预算不足");
		detail(application(TestSupport.login("13700000002", "secret2"), R.id.ll_signApply_04, BusinessApplyActivity.class),
				BusinessApplyDetailActivity.class, "不同意");
		// For the refusal, the member's news row is checked only by its type.
		assertEquals("12", backend.store.find("news", "user_id", member).getString("type"));
	}

	@Test
	public void overtimeIsEditedAndAgreed() {
		MainActivity main = TestSupport.login("13700000002", "secret2");
		Activity list = application(main, R.id.ll_signApply_05, OverTimeReqActivity.class);
		click(list, R.id.titlebar_right_ll);
		Activity form = next(list, OverTimeNewActivity.class);
		click(form, R.id.tv_overtype);
		// tv_weekend in this dialog is stored as overtime_type 2, which the edit keeps alongside
		// the new hours.
		clickInDialog(R.id.tv_weekend);
		click(form, R.id.tv_sdate);
		pick(2030, 5, 4, 9, 0);
		click(form, R.id.tv_edate);
		pick(2030, 5, 4, 13, 0);
		type(form, R.id.et_overtime_hours, "4");
		type(form, R.id.et_01, "版本上线");
		click(form, R.id.titlebar_right_Txt);
		waitFor(form::isFinishing);

		Activity detail = detail(application(main, R.id.ll_signApply_05, OverTimeReqActivity.class),
				OverTimeDetailActivity.class, "待审批");
		assertEquals("4", text(detail, R.id.tv_overtime_hours));
		click(detail, R.id.titlebar_right_Txt);
		Activity edit = next(detail, OverTimeEditActivity.class);
		type(edit, R.id.et_overtime_hours, "5");
		click(edit, R.id.titlebar_right_Txt);
		waitFor(edit::isFinishing);
		JSONObject overtime = backend.store.table("overtime").get(0);
		// The edit raised the hours from 4 to 5 and left the type at 2.
		assertEquals("5 2", overtime.getString("overtime_hour") + " " + overtime.getString("overtime_type"));

		Activity approval = approve(TestSupport.login("13700000001", "secret1"), OvertimeApprovalActivity.class);
		waitFor(() -> "5".equals(text(approval, R.id.tv_hours)));
		// An empty opinion is accepted for an agreement.
		decide(approval, R.id.tv_agree, ApprovalOpinionActivity.class, "");
		detail(application(TestSupport.login("13700000002", "secret2"), R.id.ll_signApply_05, OverTimeReqActivity.class),
				OverTimeDetailActivity.class, "已同意");
	}

	@Test
	public void timeOffInLieuIsTakenFromAgreedOvertime() throws Exception {
		// The overtime is seeded through the endpoint and agreed at once, so 6 hours are available
		// to take back. The new form shows these hours in tv_paidtime.
		String overtime = result(call("overtime/overtime-create", "userid", member, "companyid", team, "overtime_type",
				"1", "begin_time", "2030-05-04 18:00:00", "end_time", "2030-05-05 00:00:00", "overtime_hour", "6"));
		agree("overtime", overtime);
		MainActivity main = TestSupport.login("13700000002", "secret2");
		Activity list = application(main, R.id.ll_signApply_06, PaidLeaveActivity.class);
		click(list, R.id.titlebar_right_ll);
		Activity form = next(list, PaidLeaveNewActivity.class);
		waitFor(() -> "6".equals(text(form, R.id.tv_paidtime)));
		click(form, R.id.tv_sdate);
		pick(2030, 6, 1, 9, 0);
		click(form, R.id.tv_edate);
		pick(2030, 6, 1, 17, 0);
		// 8 hours exceed the 6 available, so the form warns and stays open. Asking for 4 hours
		// then fits, and the form finishes.
		type(form, R.id.et_hours, "8");
		click(form, R.id.titlebar_right_Txt);
		waitForToast("可调休时间不足");
		type(form, R.id.et_hours, "4");
		click(form, R.id.titlebar_right_Txt);
		waitFor(form::isFinishing);

		Activity detail = detail(application(main, R.id.ll_signApply_06, PaidLeaveActivity.class),
				PaidLeaveDetailActivity.class, "待审批");
		click(detail, R.id.titlebar_right_Txt);
		Activity edit = next(detail, PaidLeaveEditActivity.class);
		// Raising the request to 6 uses exactly the available hours, and the edit is accepted.
		type(edit, R.id.et_hours, "6");
		click(edit, R.id.titlebar_right_Txt);
		waitFor(edit::isFinishing);

		Activity approval = approve(TestSupport.login("13700000001", "secret1"), OffApprovalActivity.class);
		waitFor(() -> "6".equals(text(approval, R.id.tv_hours)));
		decide(approval, R.id.tv_agree, ApprovalOpinionActivity.class, "同意调休");
		// With the 6 agreed hours all taken, days-off/reset answers 0.
		assertEquals("0", result(call("days-off/reset", "user_id", member, "company_id", team)));
	}

	@Test
	public void goingOutIsEditedAndAgreed() {
		MainActivity main = TestSupport.login("13700000002", "secret2");
		Activity list = application(main, R.id.ll_signApply_03, ReqOutActivity.class);
		click(list, R.id.titlebar_right_ll);
		Activity form = next(list, ReqOutNewActivity.class);
		click(form, R.id.tv_outdate);
		pick(2030, 7, 8, 0, 0);
		click(form, R.id.tv_sdate);
		// These two fields take only a time, so the date parts are passed as zeros. The detail
		// shows the start as 14:00.
		pick(0, 0, 0, 14, 0);
		click(form, R.id.tv_edate);
		pick(0, 0, 0, 16, 30);
		type(form, R.id.et_01, "去银行");
		click(form, R.id.titlebar_right_Txt);
		waitFor(form::isFinishing);

		Activity detail = detail(application(main, R.id.ll_signApply_03, ReqOutActivity.class),
				ReqOutDetailActivity.class, "待审批");
		assertEquals("14:00", text(detail, R.id.tv_start_time));
		click(detail, R.id.titlebar_right_Txt);
		Activity edit = next(detail, ReqOutEditActivity.class);
		type(edit, R.id.et_01, "去银行开户");
		click(edit, R.id.titlebar_right_Txt);
		waitFor(edit::isFinishing);

		Activity approval = approve(TestSupport.login("13700000001", "secret1"), GoOutApprovalActivity.class);
		waitFor(() -> "去银行开户".equals(text(approval, R.id.tv_dec)));
		// The out date stays 2030-07-08 through the edit, which changed only the reason.
		assertEquals("2030-07-08", text(approval, R.id.tv_gooutDate));
		decide(approval, R.id.tv_agree, ApprovalOpinionActivity.class, "");
		detail(application(TestSupport.login("13700000002", "secret2"), R.id.ll_signApply_03, ReqOutActivity.class),
				ReqOutDetailActivity.class, "已同意");
	}

	@Test
	public void attendanceAnomalyIsEditedAndAgreed() {
		MainActivity main = TestSupport.login("13700000002", "secret2");
		Activity list = application(main, R.id.ll_signApply_02, SignAbortActivity.class);
		click(list, R.id.titlebar_right_ll);
		Activity form = next(list, SignObortNewActivity.class);
		click(form, R.id.tv_sdate);
		pick(2030, 3, 2, 0, 0);
		click(form, R.id.tv_sign_shiduan);
		// In this dialog tv_weekend gives 下午, the part of the day that the detail and approval
		// screens show.
		clickInDialog(R.id.tv_weekend);
		click(form, R.id.tv_sign_reason);
		Activity causes = next(form, SignReasonListActivity.class);
		AdapterView<?> causeList = (AdapterView<?>) causes.findViewById(R.id.mlist_view);
		// The backend offers four causes, and row 0 is 忘记打卡.
		waitFor(() -> count(causeList) == 4);
		row(causeList, 0).performClick();
		returnTo(causes, form);
		type(form, R.id.et_01, "早上忘了打卡");
		click(form, R.id.titlebar_right_Txt);
		waitFor(form::isFinishing);

		Activity detail = detail(application(main, R.id.ll_signApply_02, SignAbortActivity.class),
				SignObortDetailActivity.class, "待审批");
		// On this detail, tv_end_time shows the cause and tv_start_time shows the part of the day.
		assertEquals("忘记打卡 下午", text(detail, R.id.tv_end_time) + " " + text(detail, R.id.tv_start_time));
		click(detail, R.id.titlebar_right_Txt);
		Activity edit = next(detail, SignObortEditActivity.class);
		type(edit, R.id.et_01, "早上忘了打卡，已补"); // the part of the day is kept as it was
		click(edit, R.id.titlebar_right_Txt);
		waitFor(edit::isFinishing);

		Activity approval = approve(TestSupport.login("13700000001", "secret1"), AttendanceAnomalyApprovalActivity.class);
		waitFor(() -> "早上忘了打卡，已补".equals(text(approval, R.id.tv_dec)));
		assertEquals("下午", text(approval, R.id.tv_Time));
		decide(approval, R.id.tv_agree, ApprovalOpinionActivity.class, "已核实");
		Activity done = detail(application(TestSupport.login("13700000002", "secret2"), R.id.ll_signApply_02,
				SignAbortActivity.class), SignObortDetailActivity.class, "已同意");
		// Once the application has been decided, the first history row carries the approver's
		// name.
		assertEquals("王经理", textOf(row((AdapterView<?>) done.findViewById(R.id.lv_list), 0), R.id.tv_name));
	}

	@Test
	public void leaveFormNeedsItsHoursAndAType() {
		Activity list = application(TestSupport.login("13700000002", "secret2"), R.id.ll_signApply_01,
				ApplyLeaveActivity.class);
		click(list, R.id.titlebar_right_ll);
		Activity form = next(list, ApplyLeaveNewAcvtivity.class);
		// Submitting the empty form first complains about the hours. That toast is already there
		// when click returns, so it is read directly without waiting.
		click(form, R.id.titlebar_right_Txt);
		assertEquals("请填写请假小时！！！", ShadowToast.getTextOfLatestToast());
		type(form, R.id.et_hours, "4");
		click(form, R.id.tv_sdate);
		pick(2030, 3, 4, 9, 0);
		click(form, R.id.tv_edate);
		pick(2030, 3, 4, 13, 0);
		// With hours and times filled in, the next complaint is the missing type. The store
		// confirms that no leave was saved.
		click(form, R.id.titlebar_right_Txt);
		waitForToast("请选择请假类型");
		assertEquals(0, backend.store.table("leave").size());
	}

	@Test
	public void editOvertakenByTheDecisionIsRefused() throws Exception {
		// The leave is seeded with the first leave type and 8 hours, so the detail shows it as
		// waiting with its edit action visible.
		String leave = result(call("user-leave/leave-create", "userid", member, "companyid", team, "leave_config_id",
				backend.store.table("leave_type").get(0).getString("id"), "begin_date", "2030-03-04 9:00:00", "end_date",
				"2030-03-04 18:00:00", "hours", "8", "reason", "回老家"));
		Activity detail = detail(application(TestSupport.login("13700000002", "secret2"), R.id.ll_signApply_01,
				ApplyLeaveActivity.class), ApplyLeaveDetailActivity.class, "待审批");
		assertEquals(View.VISIBLE, detail.findViewById(R.id.titlebar_right_Txt).getVisibility());
		click(detail, R.id.titlebar_right_Txt);
		Activity edit = next(detail, ApplyLeaveEditActivity.class);
		// The leave is agreed after the edit screen has opened but before it saves. The save is
		// refused with a toast, and the stored hours stay 8 instead of 9.
		agree("leave", leave);
		type(edit, R.id.et_hours, "9");
		click(edit, R.id.titlebar_right_Txt);
		waitForToast("该申请已审批，不能修改");
		assertEquals("8", backend.store.get("leave", leave).getString("hours"));
	}

	@Test
	public void applicationIsDeletedBeforeItIsDecided() throws Exception {
		// The going-out application is seeded directly. Deleting it through btn_del and the
		// dialog's tv_right must empty both work_out and workflow_user.
		call("work-out/create", "user_id", member, "company_id", team, "out_date", "2030-07-08", "begin_date", "14:00",
				"end_date", "16:00", "reason", "去银行");
		Activity detail = detail(application(TestSupport.login("13700000002", "secret2"), R.id.ll_signApply_03,
				ReqOutActivity.class), ReqOutDetailActivity.class, "待审批");
		click(detail, R.id.titlebar_right_Txt);
		Activity edit = next(detail, ReqOutEditActivity.class);
		click(edit, R.id.btn_del);
		clickInDialog(R.id.tv_right);
		waitFor(edit::isFinishing);
		assertEquals(0, backend.store.table("work_out").size() + backend.store.table("workflow_user").size());
	}

	@Test
	public void theFirstApproverDecidesForAll() throws Exception {
		// A second member is made admin, so creating the overtime yields two news rows of type 15.
		String second = TestSupport.memberOf(backend, team, "13700000003", "secret3", "赵副总");
		call("common/assign-admin", "userid", second);
		String overtime = result(call("overtime/overtime-create", "userid", member, "companyid", team, "overtime_type",
				"2", "begin_time", "2030-05-04 9:00:00", "end_time", "2030-05-04 12:00:00", "overtime_hour", "3"));
		assertEquals(2, backend.store.where("news", "type", "15").size());
		// Only the first approver agrees. The second approver's badge then disappears, their list
		// shows the item as 已同意, and the approval controls stay hidden.
		agree("overtime", overtime);
		Activity hub = hub(TestSupport.login("13700000003", "secret3"));
		waitFor(() -> hub.findViewById(R.id.tv_signNum).getVisibility() == View.GONE);
		click(hub, R.id.ll_sign);
		Activity approvals = next(hub, AttendanceApprovalActivity.class);
		AdapterView<?> list = (AdapterView<?>) approvals.findViewById(R.id.lv);
		waitFor(() -> count(list) == 1);
		assertEquals("已同意", textOf(row(list, 0), R.id.item_tv_state));
		// The day filter empties the list and the week filter brings the single row back, both
		// chosen from popups.
		TestSupport.touch(approvals.findViewById(R.id.titlebar_Imgdown));
		TestSupport.popup(R.id.tv_day);
		waitFor(() -> count(list) == 0);
		TestSupport.touchWord(approvals.getWindow().getDecorView(), "筛选");
		TestSupport.popup(R.id.tv_week);
		waitFor(() -> count(list) == 1);
		row(list, 0).performClick();
		Activity approval = next(approvals, OvertimeApprovalActivity.class);
		waitFor(() -> "已同意".equals(text(approval, R.id.tv_state)));
		assertEquals(View.GONE, approval.findViewById(R.id.ll_approval).getVisibility());
	}

	@Test
	public void theLeavesPastTheFirstPageStayReachableAfterTheFilterIsChosen() throws Exception {
		// Thirteen rows are one more page than the list's ten, so the last three can be reached
		// only by paging.
		for (int i = 0; i < 13; i++) {
			call("user-leave/leave-create", "userid", member, "companyid", team, "leave_config_id",
					backend.store.table("leave_type").get(0).getString("id"), "begin_date", "2030-03-04 9:00:00",
					"end_date", "2030-03-04 18:00:00", "hours", "8", "reason", "回老家");
		}
		pagesAgainAfterAll(R.id.ll_signApply_01, ApplyLeaveActivity.class);
	}

	@Test
	public void theOvertimePastTheFirstPageStaysReachableAfterTheFilterIsChosen() throws Exception {
		for (int i = 0; i < 13; i++) {
			call("overtime/overtime-create", "userid", member, "companyid", team, "overtime_type", "2", "begin_time",
					"2030-05-04 9:00:00", "end_time", "2030-05-04 12:00:00", "overtime_hour", "3");
		}
		pagesAgainAfterAll(R.id.ll_signApply_05, OverTimeReqActivity.class);
	}

	@Test
	public void theTimeOffInLieuPastTheFirstPageStaysReachableAfterTheFilterIsChosen() throws Exception {
		// Agreeing 13 hours of overtime first leaves room for thirteen one-hour requests.
		agree("overtime", result(call("overtime/overtime-create", "userid", member, "companyid", team,
				"overtime_type", "1", "begin_time", "2030-05-04 9:00:00", "end_time", "2030-05-04 22:00:00",
				"overtime_hour", "13")));
		for (int i = 0; i < 13; i++) {
			call("days-off/add-days-off", "user_id", member, "company_id", team, "begin_date", "2030-06-01 9:00:00",
					"end_date", "2030-06-01 10:00:00", "time", "1", "reason", "休息");
		}
		pagesAgainAfterAll(R.id.ll_signApply_06, PaidLeaveActivity.class);
	}

	@Test
	public void theAnomaliesPastTheFirstPageStayReachableAfterTheFilterIsChosen() throws Exception {
		for (int i = 0; i < 13; i++) {
			// Each anomaly takes its cause id from the dictionary row of type 16.
			call("attendance-error/error-create", "userid", member, "companyid", team, "error_date", "2030-03-02",
					"error_type", "2", "error_cause", backend.store.find("dictionary", "type", "16").getString("id"),
					"reason", "忘了打卡");
		}
		pagesAgainAfterAll(R.id.ll_signApply_02, SignAbortActivity.class);
	}

	/** Opens the first row of an application list and gives its details, once they show that status. */
	private static Activity detail(Activity list, Class<? extends Activity> expected, String status) {
		// The tests that use this helper hold a single application, so row 0 is always the one
		// under test. Waiting on the status also waits for the detail to finish loading.
		AdapterView<?> rows = (AdapterView<?>) list.findViewById(R.id.my_listview);
		waitFor(() -> count(rows) > 0);
		row(rows, 0).performClick();
		Activity detail = next(list, expected);
		waitFor(() -> status.equals(text(detail, R.id.tv_state)));
		return detail;
	}

	/** Picks a row of a picker list (a ListView whose item click answers) and gives the screen it starts, if any. */
	private static Activity pickFrom(Activity picker, int position, Class<? extends Activity> expected) {
		ListView list = (ListView) picker.findViewById(R.id.mlist_view);
		// The helper waits until the row exists. performItemClick passes the position as the id
		// too, so the picker's item listener answers as it would to a tap.
		waitFor(() -> count(list) > position);
		list.performItemClick(row(list, position), position, position);
		// A null expected class means picking this row opens no new screen.
		return expected == null ? null : next(picker, expected);
	}

	/** Opens the member's list of that application, and pages it past its first ten before and after 全部 in its filter. */
	private static void pagesAgainAfterAll(int entry, Class<? extends Activity> screen) {
		Activity list = application(TestSupport.login("13700000002", "secret2"), entry, screen);
		AdapterView<?> rows = (AdapterView<?>) list.findViewById(R.id.my_listview);
		// The first page holds 10 of the 13 seeded rows.
		waitFor(() -> count(rows) == 10);
		// After 全部 is chosen from the filter, paging must still reach all 13 rows, just as it did
		// before the filter.
		TestSupport.pagesAgainAfter(() -> TestSupport.filter(list, "全部"), rows, 13, 13);
	}

	/** The first approver agrees to the member's application of that table and id, through the stand-in. */
	private void agree(String table, String id) throws Exception {
		// The workflow is matched by the application's table name and id. An unknown pair throws
		// here because get(0) runs on an empty list.
		JSONObject flow = backend.store.where("workflow", row -> table.equals(row.getString("item_table"))
				&& id.equals(row.getString("item_id"))).get(0);
		// find gives the first workflow_user node of that workflow. In
		// theFirstApproverDecidesForAll this is the node that decides for both approvers.
		JSONObject node = backend.store.find("workflow_user", "workflow_id", flow.getString("id"));
		// The decision is sent as that node's user, with is_cross 1 and an empty message, the same
		// values used for agreement everywhere in this class.
		call("user-leave/attendance-examine-deal", "userid", node.getString("user_id"), "companyid", team,
				"workflow_id", flow.getString("id"), "workflow_node_userid", node.getString("id"), "is_cross", "1",
				"message", "");
	}

	/** Opens one of the attendance applications from the work tab's 考勤申请. */
	private static Activity application(MainActivity main, int entry, Class<? extends Activity> expected) {
		// Every call starts again from the work tab: row 5 of GV01 opens the panel, and the entry
		// id chooses which application list opens.
		click(main, R.id.tv_work);
		row((AdapterView<?>) main.findViewById(R.id.GV01), 5).performClick();
		main.findViewById(entry).performClick();
		return next(main, expected);
	}

	/** Opens the first application in the approver's attendance approvals (审批, 考勤审批). */
	private static Activity approve(MainActivity main, Class<? extends Activity> expected) {
		Activity hub = hub(main);
		// The badge must read exactly 1, so the approver must have just one waiting application
		// when this is called.
		waitFor(() -> "1".equals(text(hub, R.id.tv_signNum)));
		click(hub, R.id.ll_sign);
		Activity approvals = next(hub, AttendanceApprovalActivity.class);
		AdapterView<?> list = (AdapterView<?>) approvals.findViewById(R.id.lv);
		waitFor(() -> count(list) > 0);
		row(list, 0).performClick();
		return next(approvals, expected);
	}
}
