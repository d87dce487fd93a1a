/*
 * Robolectric tests that drive the personnel application screens and the contract approval screens
 * against an in-process Backend, checking both what the screens show and what the backend store
 * holds afterwards. Every test starts from the company built in startBackend: the owner sits in
 * the HR department's manager position, which is registered for approval, and the member sits in
 * the sales department's seller position. A test usually files through the member's screens, or
 * straight through call when only the data matters, then logs in as the owner to decide, then
 * returns as the member or reads backend.store to confirm the effect. The private helpers hold the
 * navigation paths and the paging check that the tests share.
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
import static com.talvalor.officetwo.TestSupport.row;
import static com.talvalor.officetwo.TestSupport.text;
import static com.talvalor.officetwo.TestSupport.textOf;
import static com.talvalor.officetwo.TestSupport.type;
import static com.talvalor.officetwo.TestSupport.waitFor;
import static com.talvalor.officetwo.TestSupport.waitForAnswer;
import static com.talvalor.officetwo.TestSupport.waitForToast;
import static com.talvalor.officetwo.TestSupport.writeOpinion;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvalor.officetwo.activity.MainActivity;
import com.talvalor.officetwo.activity.work.approval.ApprovalOpinionActivity01;
import com.talvalor.officetwo.activity.work.approval.ContractApprovalDetailActivity;
import com.talvalor.officetwo.activity.work.approval.ContractApprovalListActivity;
import com.talvalor.officetwo.activity.work.approval.PersonApprovalListActivity;
import com.talvalor.officetwo.activity.work.approval.personal.AuthoritiesAdjustActivity;
import com.talvalor.officetwo.activity.work.approval.personal.AuthoritiesAdjustDetailActivity;
import com.talvalor.officetwo.activity.work.approval.personal.AuthoritiesApprovalActivity;
import com.talvalor.officetwo.activity.work.approval.personal.CreateAuthorAdjustApplyActivity;
import com.talvalor.officetwo.activity.work.approval.personal.CreateDepartureApplyActivity;
import com.talvalor.officetwo.activity.work.approval.personal.CreatePositiveApplyActivity;
import com.talvalor.officetwo.activity.work.approval.personal.CreateRecruitementApplyActivity;
import com.talvalor.officetwo.activity.work.approval.personal.CreateSalaryAdjustActivity;
import com.talvalor.officetwo.activity.work.approval.personal.DepartmentListActivity;
import com.talvalor.officetwo.activity.work.approval.personal.DepartureApplyActivity;
import com.talvalor.officetwo.activity.work.approval.personal.DepartureApplyDetailActivity;
import com.talvalor.officetwo.activity.work.approval.personal.EditAuthoritiesAdjustActivity;
import com.talvalor.officetwo.activity.work.approval.personal.EditDepartureApplyActivity;
import com.talvalor.officetwo.activity.work.approval.personal.EditPositiveApplyActivity;
import com.talvalor.officetwo.activity.work.approval.personal.EditRecruitementApplyActivity;
import com.talvalor.officetwo.activity.work.approval.personal.EditSalaryApplyActivity;
import com.talvalor.officetwo.activity.work.approval.personal.PositionListActivity;
import com.talvalor.officetwo.activity.work.approval.personal.PositiveAndPeparturApprovalActivity;
import com.talvalor.officetwo.activity.work.approval.personal.PositiveApplyActivity;
import com.talvalor.officetwo.activity.work.approval.personal.PositiveApplyDetail;
import com.talvalor.officetwo.activity.work.approval.personal.RecruitementApplyDetailActivity;
import com.talvalor.officetwo.activity.work.approval.personal.RecruitmentApplyActivity;
import com.talvalor.officetwo.activity.work.approval.personal.RecureApprovalActivity;
import com.talvalor.officetwo.activity.work.approval.personal.SalaryAdjustApplyActivity;
import com.talvalor.officetwo.activity.work.approval.personal.SalaryApplyDetailActivity;
import com.talvalor.officetwo.activity.work.approval.personal.SalaryApprovalActivity;
import com.talvalor.officetwo.server.Backend;

import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The personnel applications (人事申请) and their approval (人事审批), and the approval of contracts (合同审批). */
@RunWith(RobolectricTestRunner.class)
public class PersonnelTest {

	/**
	 * Fresh backend per test, started in startBackend; its store is read directly to assert
	 * effects that no screen shows.
	 */
	private Backend backend;
	/**
	 * Company id returned by teamOf; almost every call passes it as company_id, so it must be set
	 * before any test body runs.
	 */
	private String team;
	/**
	 * User id of the member account, the applicant in every personnel test; the owner account is
	 * looked up by mobile each time it is needed instead.
	 */
	private String member;
	/**
	 * Id of the sales department, kept because the recruitment and position-change forms send it
	 * as both the current and the requested department.
	 */
	private String sales;

	@Before
	public void startBackend() throws Exception {
		// A new backend per test means tables such as move_job and workflow_user start empty,
		// which the size assertions in later tests depend on.
		backend = Backend.start();
		team = TestSupport.teamOf(backend, "13900000001", "secret1", "王经理", "星光科技");
		member = TestSupport.memberOf(backend, team, "13900000002", "secret2", "李四");
		// Each add call returns the new row's id through result, and the positions are added under
		// the department id returned just before, so the order of these calls matters.
		String hr = result(call("department/add-organize", "company_id", team, "id", "0", "name", "人事部"));
		String manager = result(call("department/add-position", "company_id", team, "id", hr, "name", "人事经理"));
		sales = result(call("department/add-organize", "company_id", team, "id", "0", "name", "销售部"));
		String seller = result(call("department/add-position", "company_id", team, "id", sales, "name", "销售员"));
		// The sales manager position's id is not kept here; tests find it later by name in the
		// position table, so that name must stay unique.
		call("department/add-position", "company_id", team, "id", sales, "name", "销售经理");
		// Places the owner in the HR manager position; the approver lookup on the forms depends on
		// this, which is why each form waits for the owner's name in tv_approval.
		call("address-book/update-position", "company_id", team, "user_id", backend.store.find("user", "mobile",
				"13900000001").getString("id"), "department_id", hr, "position_id", manager);
		call("address-book/update-position", "company_id", team, "user_id", member, "department_id", sales,
				"position_id", seller);
		// Registers the manager position under examine types 2 and 4;
		// withoutPersonnelApproversNothingIsFiled deletes the type 2 entry to show what happens
		// when it is missing.
		call("examine/add-position", "company_id", team, "type", "2", "department_position", manager);
		call("examine/add-position", "company_id", team, "type", "4", "department_position", manager);
	}

	/**
	 * Full position change: the member files from sales seller to sales manager, the owner agrees,
	 * and the store must then hold the new position and a news row for the member.
	 */
	@Test
	public void positionChangeIsAgreedAndTakesEffect() {
		Activity list = application(TestSupport.login("13900000002", "secret2"), "岗位调整申请",
				AuthoritiesAdjustActivity.class);
		clickWord(list, "新建申请");
		Activity form = next(list, CreateAuthorAdjustApplyActivity.class);
		// The form loads its approver asynchronously; submitting before the name appears could
		// send the form with no approver, so every create and edit test waits here first.
		waitFor(() -> "王经理".equals(text(form, R.id.tv_approval)));
		// pick opens the department list and chooses the named row; the old position is picked
		// after the old department because the position list needs a department, as
		// positionChangeFormTellsWhatIsMissing shows.
		pick(form, R.id.tv_old_depart, DepartmentListActivity.class, "销售部");
		pick(form, R.id.tv_old_pos, PositionListActivity.class, "销售员");
		pick(form, R.id.tv_new_depart, DepartmentListActivity.class, "销售部");
		pick(form, R.id.tv_new_pos, PositionListActivity.class, "销售经理");
		type(form, R.id.et_salary, "12000");
		type(form, R.id.et_reason, "带领团队");
		// The title bar's right text is the submit action on every form here; a finished activity
		// is the only sign of success that the test waits for.
		click(form, R.id.titlebar_right_Txt);
		waitFor(form::isFinishing);

		// The approval list labels this kind 岗位调动申请 while the member's menu calls it 岗位调整申请, so
		// the two strings differ on purpose.
		Activity approval = approve(TestSupport.login("13900000001", "secret1"), "岗位调动申请",
				AuthoritiesApprovalActivity.class);
		waitFor(() -> "销售经理".equals(text(approval, R.id.tv_new_pos)));
		// Joins three views with spaces so one assertion shows all of them: applicant name, old
		// position and requested salary.
		assertEquals("李四 销售员 12000", text(approval, R.id.tv_apply) + " " + text(approval, R.id.tv_old_pos) + " "
				+ text(approval, R.id.tv_salary));
		// decide taps agree, opens the opinion screen and submits the given opinion text, which
		// later appears as the first row of the applicant's detail list.
		decide(approval, R.id.tv_agree, ApprovalOpinionActivity01.class, "同意调岗");
		// Opens the hub again after the decision to check that the decided item stays in the
		// approver's list, now showing as agreed without the agree button.
		Activity hub = hub(TestSupport.login("13900000001", "secret1"));
		clickWord(hub, "人事审批");
		Activity approvals = next(hub, PersonApprovalListActivity.class);
		AdapterView<?> all = (AdapterView<?>) approvals.findViewById(R.id.my_listview);
		// Exactly one row is expected, so an agreed application stays in the list rather than
		// being dropped or duplicated.
		waitFor(() -> count(all) == 1);
		row(all, 0).performClick();
		Activity decided = next(approvals, AuthoritiesApprovalActivity.class);
		waitFor(() -> "已同意".equals(text(decided, R.id.tv_state)));
		assertFalse(decided.findViewById(R.id.tv_agree).isShown());

		// The member reopens the application; detail waits until tv_state reads 已同意 before
		// returning.
		Activity detail = detail(application(TestSupport.login("13900000002", "secret2"), "岗位调整申请",
				AuthoritiesAdjustActivity.class), AuthoritiesAdjustDetailActivity.class, R.id.tv_state, "已同意");
		assertEquals("同意调岗", textOf(row((AdapterView<?>) detail.findViewById(R.id.lv_list), 0), R.id.tv_desc));
		// The right title text, the edit entry on a pending detail, is gone once the application
		// is decided.
		assertEquals(View.GONE, detail.findViewById(R.id.titlebar_right_Txt).getVisibility());
		// The user row's position_id must now point at the sales manager position, so agreeing
		// applies the change and not only marks the application.
		JSONObject user = backend.store.get("user", member);
		assertEquals("销售经理", backend.store.get("position", user.getString("position_id")).getString("name"));
		// The news row is the first one found for the member, so this check assumes no earlier
		// news row exists for that user in this test.
		assertEquals("30", backend.store.find("news", "user_id", member).getString("type"));
	}

	/**
	 * Departure is filed, edited while pending, and agreed; the user row must change status and
	 * the departure list API must then answer with a different code.
	 */
	@Test
	public void departureIsEditedAndAgreedAndTheApplicantLeaves() throws Exception {
		// The same MainActivity is reused for the detail step below, so the member's list is
		// opened twice from one login.
		MainActivity main = TestSupport.login("13900000002", "secret2");
		Activity list = application(main, "离职申请", DepartureApplyActivity.class);
		clickWord(list, "新建申请");
		Activity form = next(list, CreateDepartureApplyActivity.class);
		waitFor(() -> "王经理".equals(text(form, R.id.tv_approval)));
		type(form, R.id.et_reason, "回老家");
		click(form, R.id.titlebar_right_Txt);
		waitFor(form::isFinishing);

		Activity detail = detail(application(main, "离职申请", DepartureApplyActivity.class),
				DepartureApplyDetailActivity.class, R.id.tv_status, "待审批");
		// tv_postion shows the department in parentheses, so the expected text is the name
		// followed by the department, not the position.
		assertEquals("李四 (销售部)", text(detail, R.id.tv_name) + " " + text(detail, R.id.tv_postion));
		// On a pending departure the right title text opens the edit form, whose title is checked
		// to be the edit title.
		click(detail, R.id.titlebar_right_Txt);
		Activity edit = next(detail, EditDepartureApplyActivity.class);
		assertEquals("编辑离职申请", text(edit, R.id.titlebar_title));
		waitFor(() -> "王经理".equals(text(edit, R.id.tv_approval)));
		type(edit, R.id.et_reason, "回老家发展");
		click(edit, R.id.titlebar_right_Txt);
		waitFor(edit::isFinishing);

		// Departure and confirmation share one approval screen,
		// PositiveAndPeparturApprovalActivity.
		Activity approval = approve(TestSupport.login("13900000001", "secret1"), "离职申请",
				PositiveAndPeparturApprovalActivity.class);
		// Waiting for the edited reason proves the approver sees the edited text and not the first
		// one.
		waitFor(() -> "回老家发展".equals(text(approval, R.id.tv_content)));
		// An empty opinion is enough to agree; the salary test does the same.
		decide(approval, R.id.tv_agree, ApprovalOpinionActivity01.class, "");
		// Status and code are compared as strings through getString, so either number type in the
		// store still matches.
		assertEquals("5", backend.store.get("user", member).getString("status"));
		// After the departure is agreed, the list API is asked for the member's departures and
		// must answer with code 501 instead of a list.
		assertEquals("501", JSON.parseObject(call("leave-office-apply/apply-list", "user_id", member, "company_id", team))
				.getString("code"));
	}

	/**
	 * Here the departure is filed and decided without the screens, then the member's list is
	 * refreshed by pulling down and must end with no rows.
	 */
	@Test
	public void theDepartureListThatCameBackRefusedIsPulledAgain() throws Exception {
		String departure = result(call("leave-office-apply/add-apply", "user_id", member, "company_id", team,
				"application_form", "回老家"));
		MainActivity main = TestSupport.login("13900000002", "secret2");
		// TestSupport.examine decides the workflow found by item_id for this departure, acting as
		// the owner, found by mobile; the true flag is passed as it stands.
		TestSupport.examine(backend, team, backend.store.find("user", "mobile", "13900000001").getString("id"),
				backend.store.find("workflow", "item_id", departure), true);
		Activity list = application(main, "离职申请", DepartureApplyActivity.class);
		// waitForAnswer lets the first load finish before the pull-down, so the count below
		// reflects the reload and not a list still loading.
		waitForAnswer();
		AdapterView<?> rows = (AdapterView<?>) list.findViewById(R.id.my_listview);
		TestSupport.pullDown(rows);
		waitForAnswer();
		// Zero rows after the reload is the expected outcome for this decided departure.
		assertEquals(0, count(rows));
	}

	/**
	 * Confirmation is refused: the applicant's detail must show 不同意 with the approver's opinion,
	 * and a news row is written for the member.
	 */
	@Test
	public void confirmationIsRefused() {
		MainActivity main = TestSupport.login("13900000002", "secret2");
		Activity list = application(main, "转正申请", PositiveApplyActivity.class);
		clickWord(list, "新建申请");
		Activity form = next(list, CreatePositiveApplyActivity.class);
		waitFor(() -> "王经理".equals(text(form, R.id.tv_approval)));
		type(form, R.id.et_reason, "试用期已满三个月");
		click(form, R.id.titlebar_right_Txt);
		waitFor(form::isFinishing);

		Activity approval = approve(TestSupport.login("13900000001", "secret1"), "转正申请",
				PositiveAndPeparturApprovalActivity.class);
		waitFor(() -> "试用期已满三个月".equals(text(approval, R.id.tv_content)));
		// Refusal is started by the word 不同意 rather than by an id, and writeOpinion then fills the
		// opinion screen that opens.
		clickWord(approval, "不同意");
		writeOpinion(approval, ApprovalOpinionActivity01.class, "业绩未达标");

		Activity detail = detail(application(TestSupport.login("13900000002", "secret2"), "转正申请",
				PositiveApplyActivity.class), PositiveApplyDetail.class, R.id.tv_status, "不同意");
		assertEquals("业绩未达标", textOf(row((AdapterView<?>) detail.findViewById(R.id.lv_list), 0), R.id.tv_desc));
		// Refusing a confirmation writes a news row of type 38, where an agreed position change
		// writes 30.
		assertEquals("38", backend.store.find("news", "user_id", member).getString("type"));
	}

	/**
	 * Recruitment is filed, its headcount edited from 3 to 5 while pending, and then agreed.
	 */
	@Test
	public void recruitmentIsEditedAndAgreed() {
		MainActivity main = TestSupport.login("13900000002", "secret2");
		Activity list = application(main, "招聘申请", RecruitmentApplyActivity.class);
		clickWord(list, "新建申请");
		Activity form = next(list, CreateRecruitementApplyActivity.class);
		waitFor(() -> "王经理".equals(text(form, R.id.tv_approval)));
		pick(form, R.id.tv_apply_depart, DepartmentListActivity.class, "销售部");
		// tv_apply_pos is typed into rather than picked, so the recruited position is free text
		// and need not exist in the position table.
		type(form, R.id.tv_apply_pos, "电话销售");
		type(form, R.id.et_pernum, "3");
		type(form, R.id.et_salary, "6000");
		type(form, R.id.et_reason, "负责电话回访");
		click(form, R.id.titlebar_right_Txt);
		waitFor(form::isFinishing);

		Activity detail = detail(application(main, "招聘申请", RecruitmentApplyActivity.class),
				RecruitementApplyDetailActivity.class, R.id.tv_state, "待审批");
		assertEquals("销售部 电话销售", text(detail, R.id.tv_apply_depart) + " " + text(detail, R.id.tv_apply_pos));
		click(detail, R.id.titlebar_right_Txt);
		Activity edit = next(detail, EditRecruitementApplyActivity.class);
		waitFor(() -> "王经理".equals(text(edit, R.id.tv_approval)));
		// Only the headcount changes in the edit; the approver must then see 5人, the number with
		// its unit appended.
		type(edit, R.id.et_pernum, "5");
		click(edit, R.id.titlebar_right_Txt);
		waitFor(edit::isFinishing);

		Activity approval = approve(TestSupport.login("13900000001", "secret1"), "招聘申请", RecureApprovalActivity.class);
		waitFor(() -> "5人".equals(text(approval, R.id.tv_per_num)));
		decide(approval, R.id.tv_agree, ApprovalOpinionActivity01.class, "尽快招");
		// The member's detail reaching 已同意 is the whole check; detail fails by timeout if that
		// state never shows.
		detail(application(TestSupport.login("13900000002", "secret2"), "招聘申请",
				RecruitmentApplyActivity.class), RecruitementApplyDetailActivity.class, R.id.tv_state, "已同意");
	}

	/**
	 * Salary change from 8000 to 10000: the form computes the change itself, and agreeing writes
	 * the new salary onto the user row.
	 */
	@Test
	public void salaryChangeIsAgreedAndTakesEffect() {
		MainActivity main = TestSupport.login("13900000002", "secret2");
		Activity list = application(main, "薪资调整申请", SalaryAdjustApplyActivity.class);
		clickWord(list, "新建申请");
		Activity form = next(list, CreateSalaryAdjustActivity.class);
		waitFor(() -> "王经理".equals(text(form, R.id.tv_approval)));
		type(form, R.id.et_old_salary, "8000");
		type(form, R.id.et_new_salary, "10000");
		// The form derives the percentage as (10000 − 8000) / 8000 = 0.25, shown as 25.0%, with
		// one decimal and a percent sign.
		assertEquals("25.0%", text(form, R.id.tv_adjustment));
		type(form, R.id.et_reason, "工作量增加");
		click(form, R.id.titlebar_right_Txt);
		waitFor(form::isFinishing);

		Activity approval = approve(TestSupport.login("13900000001", "secret1"), "薪资调整申请",
				SalaryApprovalActivity.class);
		waitFor(() -> "工作量增加".equals(text(approval, R.id.tv_content)));
		// The approval screen shows the same three values the member entered, including the
		// percentage computed on the form.
		assertEquals("8000 10000 25.0%", text(approval, R.id.tv_old_salary) + " " + text(approval, R.id.tv_new_salary)
				+ " " + text(approval, R.id.tv_adjustment));
		decide(approval, R.id.tv_agree, ApprovalOpinionActivity01.class, "");
		detail(application(TestSupport.login("13900000002", "secret2"), "薪资调整申请",
				SalaryAdjustApplyActivity.class), SalaryApplyDetailActivity.class, R.id.tv_state, "已同意");
		// The user row's salary is the new amount after agreeing;
		// decidedApplicationCanNoLongerBeChanged shows it stays unset when a salary change is only
		// decided through examine-result.
		assertEquals("10000", backend.store.get("user", member).getString("salary"));
	}

	/**
	 * Contract approval: a contract with status 1 is added for a new customer, the owner agrees on
	 * it, and the backend then reports examine_status 1.
	 */
	@Test
	public void contractIsApproved() throws Exception {
		// The customer and the contract are filed through call; only the approval is driven
		// through the screens.
		String customer = result(call("crm/customer/add-company-customer", "user_id", member, "company_id", team,
				"company_name", "远航贸易", "username", "李华", "mobile", "13712345678"));
		// custorm_id is the parameter name the contract call takes and is kept as it stands.
		String contract = result(call("crm/contract/add-contract", "user_id", member, "company_id", team, "custorm_id",
				customer, "price", "50000", "status", "1", "contract_code", "HT-001"));
		Activity hub = hub(TestSupport.login("13900000001", "secret1"));
		// The hub's contract counter must reach 1 before the list is opened, so the pending
		// contract is counted before it is listed.
		waitFor(() -> "1".equals(text(hub, R.id.tv_contractNum)));
		clickWord(hub, "合同审批");
		Activity approvals = next(hub, ContractApprovalListActivity.class);
		AdapterView<?> list = (AdapterView<?>) approvals.findViewById(R.id.my_listview);
		waitFor(() -> count(list) == 1);
		// item_img is visible on a pending row and gone once it is agreed, as the check on the
		// reopened list below shows.
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.item_img).getVisibility());
		row(list, 0).performClick();
		Activity approval = next(approvals, ContractApprovalDetailActivity.class);
		waitFor(() -> "HT-001".equals(text(approval, R.id.tv_contract_num)));
		assertEquals("远航贸易 50000 待审批", text(approval, R.id.tv_customer) + " "
				+ text(approval, R.id.tv_contract_amount) + " " + text(approval, R.id.tv_state));
		decide(approval, R.id.tv_agree, ApprovalOpinionActivity01.class, "可以签");
		// Reads the decision back through the contract-detail API, so the assertion goes through
		// the same path a client would use.
		assertEquals("1", JSON.parseObject(call("crm/contract/contract-detail", "company_id", team, "id", contract))
				.getJSONObject("result").getJSONObject("contract").getString("examine_status"));
		Activity reopened = hub(TestSupport.login("13900000001", "secret1"));
		clickWord(reopened, "合同审批");
		Activity decidedList = next(reopened, ContractApprovalListActivity.class);
		AdapterView<?> decided = (AdapterView<?>) decidedList.findViewById(R.id.my_listview);
		waitFor(() -> count(decided) == 1);
		// Status text and image visibility are joined into one string, so one assertion covers
		// both.
		assertEquals("已同意 " + View.GONE, textOf(row(decided, 0), R.id.item_status) + " "
				+ row(decided, 0).findViewById(R.id.item_img).getVisibility());
		row(decided, 0).performClick();
		Activity seen = next(decidedList, ContractApprovalDetailActivity.class);
		waitFor(() -> "已同意".equals(text(seen, R.id.tv_state)));
		// A decided contract opens without its agree button, as the decided personnel application
		// does.
		assertFalse(seen.findViewById(R.id.tv_agree).isShown());
	}

	/**
	 * The position-change form refuses to go on with missing fields, saying what to choose next,
	 * and files nothing.
	 */
	@Test
	public void positionChangeFormTellsWhatIsMissing() {
		Activity list = application(TestSupport.login("13900000002", "secret2"), "岗位调整申请",
				AuthoritiesAdjustActivity.class);
		clickWord(list, "新建申请");
		Activity form = next(list, CreateAuthorAdjustApplyActivity.class);
		waitFor(() -> "王经理".equals(text(form, R.id.tv_approval)));
		// Tapping the old position before choosing the old department shows a toast instead of
		// opening the position list.
		click(form, R.id.tv_old_pos);
		assertEquals("请选择原部门", ShadowToast.getTextOfLatestToast());
		pick(form, R.id.tv_old_depart, DepartmentListActivity.class, "销售部");
		// With only the old department chosen, submit stops at the missing old position.
		click(form, R.id.titlebar_right_Txt);
		assertEquals("请选择原职位", ShadowToast.getTextOfLatestToast());
		// No move_job row exists, so the refused submit never reached the backend.
		assertEquals(0, backend.store.table("move_job").size());
	}

	/**
	 * Removing the approver registration of type 2 makes the confirmation form warn and refuse,
	 * and the backend refuses the same filing when called directly.
	 */
	@Test
	public void withoutPersonnelApproversNothingIsFiled() throws Exception {
		// The examine_position row is found by its type and deleted by its id, leaving the type 4
		// registration in place.
		call("examine/delete-examine-position", "company_id", team, "item_id", backend.store.find("examine_position",
				"type", "2").getString("id"));
		Activity list = application(TestSupport.login("13900000002", "secret2"), "转正申请",
				PositiveApplyActivity.class);
		clickWord(list, "新建申请");
		Activity form = next(list, CreatePositiveApplyActivity.class);
		// The warning view becoming visible is what the test waits for here, since no approver
		// name will ever appear.
		waitFor(() -> form.findViewById(R.id.warning).getVisibility() == View.VISIBLE);
		type(form, R.id.et_reason, "试用期已满");
		click(form, R.id.titlebar_right_Txt);
		// The form stops at a toast naming the missing approval setting, so nothing is sent.
		assertEquals("请管理员设置审批权限", ShadowToast.getTextOfLatestToast());
		// The backend is asked directly as well, and its message must say there is no approver, so
		// the refusal is kept on both sides.
		assertEquals("没有审批人，无法提交申请", JSON.parseObject(call("full-member-apply/add-apply", "user_id", member,
				"company_id", team, "application_form", "试用期已满")).getString("message"));
	}

	/**
	 * An edit started while pending is refused once the application is decided under it, and the
	 * stored amount stays unchanged.
	 */
	@Test
	public void decidedApplicationCanNoLongerBeChanged() throws Exception {
		// Filing through call gives the new salary_adjust id, which is also the workflow's item_id
		// used below.
		String salary = result(call("salary-adjust-apply/add-apply", "user_id", member, "company_id", team, "salary",
				"8000", "apply_salary", "9000", "range", "13.0%", "description", "加薪"));
		Activity detail = detail(application(TestSupport.login("13900000002", "secret2"), "薪资调整申请",
				SalaryAdjustApplyActivity.class), SalaryApplyDetailActivity.class, R.id.tv_state, "待审批");
		click(detail, R.id.titlebar_right_Txt);
		Activity edit = next(detail, EditSalaryApplyActivity.class);
		waitFor(() -> "王经理".equals(text(edit, R.id.tv_approval)));
		// The workflow and its first workflow_user row are taken straight from the store to decide
		// as that node's user without the screens.
		JSONObject flow = backend.store.find("workflow", "item_id", salary);
		JSONObject node = backend.store.find("workflow_user", "workflow_id", flow.getString("id"));
		// Deciding through examine-result while the edit screen is already open is what creates
		// the conflict under test.
		call("examine/examine-result", "user_id", node.getString("user_id"), "company_id", team, "work_id",
				flow.getString("id"), "work_user_id", node.getString("id"), "is_cross", "0", "message", "");
		// The edited amount 9500 must not reach the store; the stored apply_salary stays at the
		// 9000 filed at first.
		type(edit, R.id.et_new_salary, "9500");
		click(edit, R.id.titlebar_right_Txt);
		waitForToast("该申请已审批，不能修改");
		// The application row keeps its filed value, so the refused edit changed nothing.
		assertEquals("9000", backend.store.get("salary_adjust", salary).getString("apply_salary"));
		// The user row has no salary, so this decision did not write one.
		assertNull(backend.store.get("user", member).getString("salary"));
	}

	/**
	 * A pending position change can be deleted from its edit screen, which removes both the
	 * application and its workflow_user rows.
	 */
	@Test
	public void applicationIsDeletedBeforeItIsDecided() throws Exception {
		// The member's current position id is read from the user row, so this relies on
		// startBackend having placed the member in the seller position.
		call("move-job-apply/add-apply", "user_id", member, "company_id", team, "department", sales, "position",
				backend.store.get("user", member).getString("position_id"), "apply_department", sales, "apply_position",
				backend.store.find("position", "name", "销售经理").getString("id"), "request_salary", "1", "description",
				"调岗");
		Activity detail = detail(application(TestSupport.login("13900000002", "secret2"), "岗位调整申请",
				AuthoritiesAdjustActivity.class), AuthoritiesAdjustDetailActivity.class, R.id.tv_state, "待审批");
		click(detail, R.id.titlebar_right_Txt);
		Activity edit = next(detail, EditAuthoritiesAdjustActivity.class);
		// Deleting asks for confirmation in a dialog; tv_right there confirms.
		click(edit, R.id.btn_delete);
		clickInDialog(R.id.tv_right);
		waitFor(edit::isFinishing);
		// Both tables are summed so one assertion demands both are empty.
		assertEquals(0, backend.store.table("move_job").size() + backend.store.table("workflow_user").size());
	}

	/**
	 * Thirteen position changes give a second page; the check is that paging works again after the
	 * list is filtered by 全部.
	 */
	@Test
	public void thePositionChangesPastTheFirstPageStayReachableAfterAFilter() throws Exception {
		String seller = backend.store.get("user", member).getString("position_id");
		String head = backend.store.find("position", "name", "销售经理").getString("id");
		// applyThirteen adds user_id and company_id itself, so only the form fields are passed
		// here.
		applyThirteen("move-job-apply/add-apply", "department", sales, "position", seller, "apply_department", sales,
				"apply_position", head, "request_salary", "1", "description", "调岗");
		pagesAgainAfterAll(application(TestSupport.login("13900000002", "secret2"), "岗位调整申请",
				AuthoritiesAdjustActivity.class));
	}

	/**
	 * The same paging check for departures, filed with only a reason.
	 */
	@Test
	public void theDeparturesPastTheFirstPageStayReachableAfterAFilter() throws Exception {
		applyThirteen("leave-office-apply/add-apply", "application_form", "回老家");
		pagesAgainAfterAll(application(TestSupport.login("13900000002", "secret2"), "离职申请",
				DepartureApplyActivity.class));
	}

	/**
	 * The same paging check for confirmations.
	 */
	@Test
	public void theConfirmationsPastTheFirstPageStayReachableAfterAFilter() throws Exception {
		applyThirteen("full-member-apply/add-apply", "application_form", "试用期已满");
		pagesAgainAfterAll(application(TestSupport.login("13900000002", "secret2"), "转正申请",
				PositiveApplyActivity.class));
	}

	/**
	 * The same paging check for recruitments; the position is free text here as on the form.
	 */
	@Test
	public void theRecruitmentsPastTheFirstPageStayReachableAfterAFilter() throws Exception {
		applyThirteen("job-fair-apply/add-apply", "department", sales, "position", "电话销售", "numbers", "3", "salary",
				"6000", "description", "负责电话回访");
		pagesAgainAfterAll(application(TestSupport.login("13900000002", "secret2"), "招聘申请",
				RecruitmentApplyActivity.class));
	}

	/**
	 * The same paging check for salary changes; the range is sent as given and not checked against
	 * the amounts.
	 */
	@Test
	public void theSalaryChangesPastTheFirstPageStayReachableAfterAFilter() throws Exception {
		applyThirteen("salary-adjust-apply/add-apply", "salary", "8000", "apply_salary", "9000", "range", "12.5%",
				"description", "加薪");
		pagesAgainAfterAll(application(TestSupport.login("13900000002", "secret2"), "薪资调整申请",
				SalaryAdjustApplyActivity.class));
	}

	/**
	 * The same paging check for the owner's contract approval list, with thirteen pending
	 * contracts for one customer.
	 */
	@Test
	public void theContractsToApprovePastTheFirstPageStayReachableAfterAFilter() throws Exception {
		String customer = result(call("crm/customer/add-company-customer", "user_id", member, "company_id", team,
				"company_name", "远航贸易", "username", "李华", "mobile", "13712345678"));
		// Codes HT-1 to HT-13 keep each contract distinct; with ten rows on the first page, three
		// are left for a second.
		for (int i = 1; i <= 13; i++) {
			call("crm/contract/add-contract", "user_id", member, "company_id", team, "custorm_id", customer, "price",
					"50000", "status", "1", "contract_code", "HT-" + i);
		}
		Activity hub = hub(TestSupport.login("13900000001", "secret1"));
		clickWord(hub, "合同审批");
		// The hub is entered without waiting for the counter, since the paging helper waits for
		// the first ten rows itself.
		pagesAgainAfterAll(next(hub, ContractApprovalListActivity.class));
	}

	/** Files thirteen applications of the member's, with that path and form. */
	private void applyThirteen(String path, String... form) throws Exception {
		// The member and team pairs go first, then the caller's fields, giving one flat name and
		// value array for call.
		String[] fields = Stream.concat(Stream.of("user_id", member, "company_id", team), Stream.of(form))
				.toArray(String[]::new);
		// Thirteen is one more than needed for a second page at ten rows per page, as the counts
		// in pagesAgainAfterAll expect.
		for (int i = 0; i < 13; i++) {
			call(path, fields);
		}
	}

	/** Pages a list of thirteen with 查看更多, then filters it by 全部 in the title's popup: it pages again from the first. */
	private static void pagesAgainAfterAll(Activity list) {
		// Every list screen checked here uses my_listview, which is why one helper serves
		// personnel lists and the contract list.
		AdapterView<?> rows = (AdapterView<?>) list.findViewById(R.id.my_listview);
		// Exactly ten rows after the first load fixes the page size; a different size would fail
		// here before paging is tried.
		waitFor(() -> count(rows) == 10);
		// pagesAgainAfter runs the 全部 filter and checks the rows again with the counts 13 and 13,
		// as TestSupport defines them.
		TestSupport.pagesAgainAfter(() -> TestSupport.filter(list, "全部"), rows, 13, 13);
	}

	/** Opens one of the personnel applications from the work tab's 人事申请. */
	private static Activity application(MainActivity main, String entry, Class<? extends Activity> expected) {
		// The work tab must be shown first so the grid below holds its entries.
		click(main, R.id.tv_work);
		// The grid entry is found by position, the tenth cell, so reordering the work tab's grid
		// breaks every test that files an application.
		row((AdapterView<?>) main.findViewById(R.id.GV01), 9).performClick();
		// The entry is then chosen by its visible word, so the menu text must match the string
		// each test passes.
		clickWord(main, entry);
		return next(main, expected);
	}

	/** Opens the first application in the approver's personnel approvals (审批, 人事审批), of that kind. */
	private static Activity approve(MainActivity main, String kind, Class<? extends Activity> expected) {
		// The hub's tv_hrNum must read 1, so each caller expects exactly one pending personnel
		// application when it gets here.
		Activity hub = hub(main);
		waitFor(() -> "1".equals(text(hub, R.id.tv_hrNum)));
		clickWord(hub, "人事审批");
		Activity approvals = next(hub, PersonApprovalListActivity.class);
		AdapterView<?> list = (AdapterView<?>) approvals.findViewById(R.id.my_listview);
		waitFor(() -> count(list) > 0);
		// The first row must be of the expected kind, filed by the member and still pending; a
		// mismatch fails here with all three values shown.
		assertEquals(kind + " 李四 待审批", textOf(row(list, 0), R.id.item_typeName) + " "
				+ textOf(row(list, 0), R.id.item_name) + " " + textOf(row(list, 0), R.id.item_status));
		row(list, 0).performClick();
		return next(approvals, expected);
	}

	/** Opens the first row of an application list and gives its details, once they show that status. */
	private static Activity detail(Activity list, Class<? extends Activity> expected, int state, String status) {
		// Each application list uses my_listview, so this helper serves all five kinds.
		AdapterView<?> rows = (AdapterView<?>) list.findViewById(R.id.my_listview);
		// Only the first row is opened, so callers rely on their newest or only application being
		// first.
		waitFor(() -> count(rows) > 0);
		row(rows, 0).performClick();
		Activity detail = next(list, expected);
		// state is a view id and status its expected text; a status never reached fails the test
		// by timeout inside waitFor.
		waitFor(() -> status.equals(text(detail, state)));
		return detail;
	}
}
