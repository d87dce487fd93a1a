/*
 * Drives the app's lead, lead pool, claim approval and business opportunity screens under
 * Robolectric against a Backend started fresh for each test, then checks both what the screens
 * show and the records the backend stored. Each test seeds data either through the UI or by
 * posting straight to backend paths with call. It then logs in as the administrator or the member,
 * opens a work screen with crm, and walks from activity to activity with next and returnTo. The
 * private helpers at the bottom build seed records and open a lead's detail or menu. waitForAnswer
 * or waitFor follows every step that sends a request, because the screens fill in only after their
 * requests return.
 */
package com.talvalor.officetwo;

import static com.talvalor.officetwo.TestSupport.call;
import static com.talvalor.officetwo.TestSupport.click;
import static com.talvalor.officetwo.TestSupport.clickWord;
import static com.talvalor.officetwo.TestSupport.count;
import static com.talvalor.officetwo.TestSupport.crm;
import static com.talvalor.officetwo.TestSupport.list;
import static com.talvalor.officetwo.TestSupport.login;
import static com.talvalor.officetwo.TestSupport.next;
import static com.talvalor.officetwo.TestSupport.page;
import static com.talvalor.officetwo.TestSupport.returnTo;
import static com.talvalor.officetwo.TestSupport.returnWhenFinished;
import static com.talvalor.officetwo.TestSupport.row;
import static com.talvalor.officetwo.TestSupport.text;
import static com.talvalor.officetwo.TestSupport.textOf;
import static com.talvalor.officetwo.TestSupport.type;
import static com.talvalor.officetwo.TestSupport.waitFor;
import static com.talvalor.officetwo.TestSupport.waitForAnswer;
import static com.talvalor.officetwo.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvalor.officetwo.activity.MainActivity;
import com.talvalor.officetwo.activity.work.attendance.CityListAcivity;
import com.talvalor.officetwo.activity.work.business_opportunity.AddBusiOppoActivity;
import com.talvalor.officetwo.activity.work.business_opportunity.BusiOppoInfoActivity;
import com.talvalor.officetwo.activity.work.business_opportunity.BusiOppoMainActivity;
import com.talvalor.officetwo.activity.work.business_opportunity.CustormListForBusinessActivity;
import com.talvalor.officetwo.activity.work.business_opportunity.SelectCustomerActivity;
import com.talvalor.officetwo.activity.work.business_opportunity.SelectSaleStageActivity;
import com.talvalor.officetwo.activity.work.clue.AddClueActivity;
import com.talvalor.officetwo.activity.work.clue.AddFollowPerosnActivity;
import com.talvalor.officetwo.activity.work.clue.ClueActivity;
import com.talvalor.officetwo.activity.work.clue.ClueInfoActivity03;
import com.talvalor.officetwo.activity.work.clue.ClueInfoActivity04;
import com.talvalor.officetwo.activity.work.clue.ClueInfoActivity05;
import com.talvalor.officetwo.activity.work.clue.SearchClueActivity;
import com.talvalor.officetwo.activity.work.clue.SelectClueSourceActivity;
import com.talvalor.officetwo.activity.work.clue.SelectProvinceActivity;
import com.talvalor.officetwo.activity.work.clue.UpdataClueActivity;
import com.talvalor.officetwo.activity.work.cuepool.ClueInfoActivity01;
import com.talvalor.officetwo.activity.work.cuepool.CuePoolMainActivity;
import com.talvalor.officetwo.activity.work.cuepool.DistributionClueActivity;
import com.talvalor.officetwo.activity.work.cuepool.SearchCuepoolActivity;
import com.talvalor.officetwo.activity.work.customer.ComCustomerDetailActivity;
import com.talvalor.officetwo.activity.work.receiver_approval.ClueInfoActivity02;
import com.talvalor.officetwo.activity.work.receiver_approval.GetCustomerApproveActivity;
import com.talvalor.officetwo.activity.work.receiver_approval.ReceiveApprovalActivity;
import com.talvalor.officetwo.activity.work.receiver_approval.ReceiverClueApprovalActivity;
import com.talvalor.officetwo.server.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

/** The lead jobs: leads, the lead pool, the approval of claims, business opportunities. */
@RunWith(RobolectricTestRunner.class)
public class LeadTest {

	/**
	 * Mobile numbers serve as login names: ADMIN creates the team in startBackend and MEMBER joins
	 * it, both with PASSWORD.
	 */
	private static final String ADMIN = "13900000111";
	private static final String MEMBER = "13900000112";
	private static final String PASSWORD = "secret11";

	/**
	 * Rebuilt by startBackend before every test, so no test sees another's records; team, adminId
	 * and memberId are the ids that the seed calls and the assertions compare against.
	 */
	private Backend backend;
	private String team;
	private String adminId;
	private String memberId;

	@Before
	public void startBackend() throws Exception {
		// The admin must exist before its id can be read back from the user table, and the team id
		// is needed to add the member, so these steps keep this order.
		backend = Backend.start();
		team = TestSupport.teamOf(backend, ADMIN, PASSWORD, "王经理", "星光科技");
		adminId = backend.store.find("user", "mobile", ADMIN).getString("id");
		memberId = TestSupport.memberOf(backend, team, MEMBER, PASSWORD, "李销售");
	}

	/**
	 * Walks the add form's checks in the order the app reports them: an empty form is refused for
	 * want of a name, then a named one for want of a source. The city is picked through two nested
	 * list screens, and returnTo unwinds them innermost first. Source row 3 reads back as "搜索引擎",
	 * and province row 0 with city row 0 reads back as "广东省广州市" on the detail's data page.
	 */
	@Test
	public void addALeadAndSeeItInTheListAndItsDetail() {
		MainActivity main = login(ADMIN, PASSWORD);
		Activity leads = crm(main, 0, ClueActivity.class);
		clickWord(leads, "添加");
		Activity add = next(leads, AddClueActivity.class);
		clickWord(add, "完成");
		waitForToast("请填写姓名");
		type(add, R.id.et_name, "赵客户");
		type(add, R.id.et_phone, "13612345678");
		type(add, R.id.et_compName, "远航贸易");
		clickWord(add, "完成");
		waitForToast("请选择来源");
		clickWord(add, "来源");
		Activity sources = next(add, SelectClueSourceActivity.class);
		row(list(sources, R.id.lv), 3).findViewById(R.id.item_ll).performClick();
		returnTo(sources, add);
		clickWord(add, "所在城市");
		Activity provinces = next(add, SelectProvinceActivity.class);
		waitForAnswer();
		row(list(provinces, R.id.lv), 0).findViewById(R.id.item_ll).performClick();
		Activity cities = next(provinces, CityListAcivity.class);
		waitForAnswer();
		AdapterView<?> cityList = list(cities, R.id.mlist_view);
		cityList.performItemClick(row(cityList, 0), 0, 0);
		returnTo(cities, provinces);
		returnTo(provinces, add);
		assertEquals("广州市", text(add, R.id.tv_city));
		clickWord(add, "完成");
		waitFor(add::isFinishing);
		returnTo(add, leads);
		waitForAnswer();

		// The stored lead names the logged-in admin as duty_id, so a lead added from the leads
		// list lands in the adder's charge.
		JSONObject lead = backend.store.find("leads", "contacts_name", "赵客户");
		assertEquals(adminId, lead.getString("duty_id"));
		// The new lead is row 0 of pager page 0, the same list the detail helper opens.
		View first = row(list(page(leads, R.id.vp, 0), R.id.lv), 0);
		assertEquals("赵客户", textOf(first, R.id.item_tvName));
		first.findViewById(R.id.item_ll).performClick();
		Activity detail = next(leads, ClueInfoActivity05.class);
		waitForAnswer();
		View follow = page(detail, R.id.vp, 0);
		shows(follow, R.id.tv_comp, "远航贸易");
		clickWord(detail, "资料");
		waitForAnswer();
		View data = page(detail, R.id.vp, 1);
		assertEquals("搜索引擎", textOf(data, R.id.tv_source));
		assertEquals("广东省广州市", textOf(data, R.id.tv_city));
		assertEquals("王经理", textOf(data, R.id.tv_createPerson));
	}

	/**
	 * Uses one lead's edit form, its contacted button and its charge grid, checking each against
	 * the store.
	 */
	@Test
	public void editALeadContactItAndAddSomeoneInCharge() throws Exception {
		String lead = lead("赵客户", "13612345678", "1");
		MainActivity main = login(ADMIN, PASSWORD);
		Activity detail = detail(crm(main, 0, ClueActivity.class), 0);
		menu(detail, R.id.tv_05);
		Activity edit = next(detail, UpdataClueActivity.class);
		waitForAnswer();
		assertEquals("赵客户", text(edit, R.id.et_name));
		// An address with nothing after the at sign is refused with a toast before anything is
		// saved.
		type(edit, R.id.et_email, "zhao@");
		clickWord(edit, "完成");
		waitForToast("请输入正确的邮箱");
		type(edit, R.id.et_email, "zhao@yuanhang.cn");
		type(edit, R.id.et_frequency, "3");
		clickWord(edit, "完成");
		waitFor(edit::isFinishing);
		returnTo(edit, detail);
		View data = page(detail, R.id.vp, 1);
		// The data page reloads only after the edit screen finishes, so the email is polled rather
		// than read at once.
		waitFor(() -> "zhao@yuanhang.cn".equals(textOf(data, R.id.tv_email)));
		assertEquals("3", textOf(data, R.id.tv_follow));

		clickWord(detail, "今日已联系");
		waitForAnswer();
		// last_time is compared with today's LocalDate.toString, which is the yyyy-MM-dd form.
		assertEquals(LocalDate.now().toString(), backend.store.get("leads", lead).getString("last_time"));
		View follow = page(detail, R.id.vp, 0);
		clickWord(detail, "关闭");
		// Clicking "关闭" hides the next-date field on the follow page.
		assertFalse(follow.findViewById(R.id.tv_nextDate).isShown());
		AdapterView<?> charge = list(follow, R.id.GV);
		// The grid starts at two cells, and adding the member grows it to three with the member at
		// cell 1. The stored charge array, by contrast, holds only memberId, at index 0.
		waitFor(() -> count(charge) == 2);
		row(charge, 1).findViewById(R.id.item_imgHead).performClick();
		Activity people = next(detail, AddFollowPerosnActivity.class);
		waitForAnswer();
		// Row 1 of the people list is picked and the screen closes itself, hence the wait on
		// isFinishing before returnTo.
		row(list(people, R.id.lv), 1).performClick();
		waitFor(people::isFinishing);
		returnTo(people, detail);
		waitFor(() -> count(charge) == 3);
		assertEquals("李销售", textOf(row(charge, 1), R.id.item_tvTitle));
		assertEquals(memberId, backend.store.get("leads", lead).getJSONArray("charge").getString(0));

		// Opening the detail again from a fresh list shows the contact made above as one record,
		// attributed to the admin by name.
		Activity again = detail(crm(main, 0, ClueActivity.class), 0);
		AdapterView<?> today = list(page(again, R.id.vp, 0), R.id.lv_list);
		waitFor(() -> count(today) == 1);
		assertEquals("王经理已联系", textOf(row(today, 0), R.id.tv_content));
	}

	/**
	 * Conversion first fails for want of a company name. The name is then set straight through
	 * edit-leads without reopening the screen, and the retried menu action opens the new customer.
	 */
	@Test
	public void turnALeadIntoACompanyCustomer() throws Exception {
		String lead = lead("钱经理", "13612345679", "1");
		MainActivity main = login(ADMIN, PASSWORD);
		Activity leads = crm(main, 0, ClueActivity.class);
		Activity detail = detail(leads, 0);
		menu(detail, R.id.tv_01);
		TestSupport.clickInDialog(R.id.tv_right);
		waitForToast("该线索没有公司名称");
		// edit-leads resends contacts_name and mobile along with the new name and sex "2"; sex "2"
		// is what later shows as "男" in the contact row.
		call("crm/leads/edit-leads", "id", lead, "company_id", team, "contacts_name", "钱经理", "mobile", "13612345679",
				"name", "金石科技", "sex", "2");
		menu(detail, R.id.tv_01);
		TestSupport.clickInDialog(R.id.tv_right);
		Activity customer = next(detail, ComCustomerDetailActivity.class);
		waitForAnswer();
		shows(customer.getWindow().getDecorView(), R.id.tv_com_name, "金石科技");
		clickWord(customer, "联系人");
		View contacts = page(customer, R.id.view_pager, 1);
		waitFor(() -> count(list(contacts, R.id.lv)) == 1);
		assertEquals("钱经理 男", textOf(row(list(contacts, R.id.lv), 0), R.id.user_name) + " "
				+ textOf(row(list(contacts, R.id.lv), 0), R.id.tv_sex));
		// After conversion the admin owns the new customer, its contact carries the lead's name,
		// and the lead record is gone from the leads table.
		JSONObject made = backend.store.find("customer", "company_name", "金石科技");
		assertEquals(adminId, made.getString("main_id"));
		assertEquals("钱经理", backend.store.find("custorm_contact", "custorm_id", made.getString("id")).getString("username"));
		assertEquals(null, backend.store.find("leads", "id", lead));
		returnTo(detail, leads);
		waitForAnswer();
		// With its only lead converted, page 0 of the leads list shows its empty view.
		assertEquals(View.VISIBLE, page(leads, R.id.vp, 0).findViewById(R.id.ll_noData).getVisibility());
	}

	/**
	 * Of two matching names, only the lead made with owned "1" is found; the one made with owned
	 * "0" is left out. A search with no match shows a toast and empties the same list view.
	 */
	@Test
	public void searchTheLeadsInOnesCharge() throws Exception {
		lead("孙先生", "13612345670", "1");
		lead("孙女士", "13612345671", "0");
		MainActivity main = login(ADMIN, PASSWORD);
		Activity leads = crm(main, 0, ClueActivity.class);
		click(leads, R.id.titlebar_right_ll_search);
		Activity search = next(leads, SearchClueActivity.class);
		type(search, R.id.et, "孙");
		click(search, R.id.tv_search);
		waitForAnswer();
		AdapterView<?> found = list(search, R.id.lv);
		assertEquals(1, count(found));
		assertEquals("孙先生", textOf(row(found, 0), R.id.item_tv_content));
		type(search, R.id.et, "周");
		click(search, R.id.tv_search);
		waitForToast("没有数据");
		assertEquals(0, count(found));
	}

	/**
	 * A lead added from the pool screen is stored with pool "1", even though the form is the same
	 * AddClueActivity, and it is listed for the member too. The member's claim takes it off the
	 * pool list and puts it on page 1 of the member's leads list, reached through "待审批".
	 */
	@Test
	public void putALeadInThePoolAndClaimIt() throws Exception {
		MainActivity main = login(ADMIN, PASSWORD);
		Activity pool = crm(main, 9, CuePoolMainActivity.class);
		click(pool, R.id.titlebar_right_ll);
		Activity add = next(pool, AddClueActivity.class);
		type(add, R.id.et_name, "周小姐");
		type(add, R.id.et_phone, "13612345672");
		clickWord(add, "来源");
		Activity sources = next(add, SelectClueSourceActivity.class);
		row(list(sources, R.id.lv), 0).findViewById(R.id.item_ll).performClick();
		returnTo(sources, add);
		clickWord(add, "完成");
		waitFor(add::isFinishing);
		assertEquals("1", backend.store.find("leads", "contacts_name", "周小姐").getString("pool"));
		returnTo(add, pool);
		waitForAnswer();
		assertEquals("周小姐", textOf(row(list(pool, R.id.lv), 0), R.id.item_tv_content));

		// Logging in as the member reuses the same backend, so the lead the admin just pooled is
		// listed here.
		Activity memberPool = crm(login(MEMBER, PASSWORD), 9, CuePoolMainActivity.class);
		waitForAnswer();
		AdapterView<?> list = list(memberPool, R.id.lv);
		assertEquals("周小姐", textOf(row(list, 0), R.id.item_tv_content));
		row(list, 0).performClick();
		Activity info = next(memberPool, ClueInfoActivity01.class);
		waitForAnswer();
		clickWord(info, "领取");
		waitFor(info::isFinishing);
		returnTo(info, memberPool);
		waitForAnswer();
		assertEquals(View.VISIBLE, memberPool.findViewById(R.id.ll_noData).getVisibility());
		Activity leads = crm(login(MEMBER, PASSWORD), 0, ClueActivity.class);
		clickWord(leads, "待审批");
		waitForAnswer();
		View waiting = row(list(page(leads, R.id.vp, 1), R.id.lv), 0);
		assertEquals("周小姐", textOf(waiting, R.id.item_tv_content));
	}

	/**
	 * A claim posted straight to application-leads raises a count of 1 both on work grid row 11
	 * and on the approvals screen. Approving it from the claim detail makes the member the lead's
	 * duty_id and puts the lead first in the member's own list.
	 */
	@Test
	public void approveAClaimOfALead() throws Exception {
		String lead = lead("吴先生", "13612345673", "0");
		call("crm/leads/application-leads", "id", lead, "apply_user_id", memberId, "company_id", team);
		MainActivity main = login(ADMIN, PASSWORD);
		click(main, R.id.tv_work);
		// Grid row 11 is the same index that crm is then given to open the approvals screen.
		waitFor(() -> "1".equals(textOf(row(list(main, R.id.GV02), 11), R.id.item_tv_num)));
		Activity approvals = crm(main, 11, ReceiveApprovalActivity.class);
		waitFor(() -> "1".equals(text(approvals, R.id.tv_redNumClue)));
		clickWord(approvals, "线索领取审批");
		Activity claims = next(approvals, ReceiverClueApprovalActivity.class);
		waitForAnswer();
		View claim = row(list(page(claims, R.id.vp, 0), R.id.lv), 0);
		assertEquals("李销售", textOf(claim, R.id.item_tv_userName));
		claim.performClick();
		Activity info = next(claims, ClueInfoActivity02.class);
		waitForAnswer();
		assertEquals("吴先生", text(info, R.id.tv_name));
		clickWord(info, "通过");
		TestSupport.clickInDialog(R.id.tv_right);
		waitFor(info::isFinishing);
		assertEquals(memberId, backend.store.get("leads", lead).getString("duty_id"));

		Activity leads = crm(login(MEMBER, PASSWORD), 0, ClueActivity.class);
		waitForAnswer();
		View mine = row(list(page(leads, R.id.vp, 0), R.id.lv), 0);
		assertEquals("吴先生", textOf(mine, R.id.item_tvName));
	}

	/**
	 * Both leads are claimed in one call by joining their ids with a comma, the same format
	 * leadsClaimed builds.
	 */
	@Test
	public void refuseClaimsTogether() throws Exception {
		call("crm/leads/application-leads", "id", lead("郑先生", "13612345674", "0") + "," + lead("冯先生", "13612345675", "0"),
				"apply_user_id", memberId, "company_id", team);
		Activity approvals = crm(login(ADMIN, PASSWORD), 11, ReceiveApprovalActivity.class);
		clickWord(approvals, "线索领取审批");
		Activity claims = next(approvals, ReceiverClueApprovalActivity.class);
		waitForAnswer();
		View waiting = page(claims, R.id.vp, 0);
		// Edit mode hides the title bar's back button, and cancelling it hides the refuse button
		// again. Refusing with nothing selected is then answered by a toast.
		waiting.findViewById(R.id.tv_edit).performClick();
		assertFalse(claims.findViewById(R.id.titlebar_left_ll).isShown());
		clickWord(claims, "取消");
		assertFalse(waiting.findViewById(R.id.tv_dismiss).isShown());
		waiting.findViewById(R.id.tv_edit).performClick();
		clickWord(claims, "驳回");
		waitForToast("请选择线索");
		clickWord(claims, "全选");
		clickWord(claims, "驳回");
		waitForAnswer();
		// Select all followed by refuse clears both claims at once, leaving the waiting page
		// empty.
		assertEquals(View.VISIBLE, waiting.findViewById(R.id.ll_noData).getVisibility());
		clickWord(claims, "已驳回");
		waitForAnswer();
		AdapterView<?> refusedByMe = list(page(claims, R.id.vp, 1), R.id.lv);
		// On the refused page the first-made lead is row 1. The member's refused list shows the
		// second-made lead at row 0, and that lead is stored with pool "1".
		assertEquals("郑先生", textOf(row(refusedByMe, 1), R.id.item_tv_content));

		Activity leads = crm(login(MEMBER, PASSWORD), 0, ClueActivity.class);
		clickWord(leads, "已打回");
		waitForAnswer();
		View refused = row(list(page(leads, R.id.vp, 2), R.id.lv), 0);
		assertEquals("冯先生", textOf(refused, R.id.item_tv_content));
		assertEquals("1", backend.store.find("leads", "contacts_name", "冯先生").getString("pool"));
		refused.performClick();
		Activity info = next(leads, ClueInfoActivity04.class);
		waitForAnswer();
		// A refused lead opens in ClueInfoActivity04, which shows the lead's phone.
		assertEquals("13612345675", text(info, R.id.tv_phone01));
	}

	/**
	 * An empty waiting page still accepts select all and deselect all, and approving afterwards
	 * finds nothing selected.
	 */
	@Test
	public void selectAllClaimsWhileNoneWaits() {
		Activity approvals = crm(login(ADMIN, PASSWORD), 11, ReceiveApprovalActivity.class);
		clickWord(approvals, "线索领取审批");
		Activity claims = next(approvals, ReceiverClueApprovalActivity.class);
		waitForAnswer();
		View waiting = page(claims, R.id.vp, 0);
		assertEquals(View.VISIBLE, waiting.findViewById(R.id.ll_noData).getVisibility());
		waiting.findViewById(R.id.tv_edit).performClick();
		clickWord(claims, "全选");
		clickWord(claims, "全不选");
		clickWord(claims, "通过");
		waitForToast("请选择线索");
	}

	/**
	 * The member withdraws a waiting claim from its detail; the claim record whose item_id is that
	 * lead is deleted, and the waiting page empties.
	 */
	@Test
	public void takeBackAWaitingClaim() throws Exception {
		String lead = lead("陈女士", "13612345676", "0");
		call("crm/leads/application-leads", "id", lead, "apply_user_id", memberId, "company_id", team);
		Activity leads = crm(login(MEMBER, PASSWORD), 0, ClueActivity.class);
		clickWord(leads, "待审批");
		waitForAnswer();
		row(list(page(leads, R.id.vp, 1), R.id.lv), 0).performClick();
		Activity info = next(leads, ClueInfoActivity03.class);
		waitForAnswer();
		assertEquals("陈女士", text(info, R.id.tv_name));
		click(info, R.id.btn_cancelReceiver);
		waitFor(info::isFinishing);
		assertEquals(null, backend.store.find("claim", "item_id", lead));
		returnTo(info, leads);
		waitForAnswer();
		assertEquals(View.VISIBLE, page(leads, R.id.vp, 1).findViewById(R.id.ll_noData).getVisibility());
	}

	/**
	 * The hand-out button stays hidden until "编辑" turns on selection, and handing out with nothing
	 * selected is refused by toast. Row 1 of the people list is the member; picking it closes the
	 * screen, sets the lead's duty_id and removes the lead from the pool.
	 */
	@Test
	public void handOutPoolLeads() throws Exception {
		String lead = lead("卫先生", "13612345677", "0");
		Activity pool = crm(login(ADMIN, PASSWORD), 9, CuePoolMainActivity.class);
		waitForAnswer();
		assertFalse(pool.findViewById(R.id.tv_distribution).isShown());
		clickWord(pool, "编辑");
		clickWord(pool, "分配");
		waitForToast("请选择线索");
		row(list(pool, R.id.lv), 0).performClick();
		clickWord(pool, "分配");
		Activity people = next(pool, DistributionClueActivity.class);
		waitForAnswer();
		View member = row(list(people, R.id.lv), 1);
		assertEquals("李销售", textOf(member, R.id.item_tv_name));
		member.performClick();
		waitFor(people::isFinishing);
		assertEquals(memberId, backend.store.get("leads", lead).getString("duty_id"));
		returnTo(people, pool);
		waitForAnswer();
		assertEquals(View.VISIBLE, pool.findViewById(R.id.ll_noData).getVisibility());
	}

	/**
	 * Three customer claims are made in one call. One is approved through the claim's detail, one
	 * is approved in edit mode and the last is refused, after which ll_schedule becomes visible on
	 * the waiting page.
	 */
	@Test
	public void approveAClaimOfACustomer() throws Exception {
		String customer = customer("何女士", "2");
		String other = customer("蒋先生", "2");
		String third = customer("孙女士", "2");
		call("crm/customer/get-custorm", "custorm_id", customer + "," + other + "," + third, "user_id", memberId,
				"company_id", team);
		Activity approvals = crm(login(ADMIN, PASSWORD), 11, ReceiveApprovalActivity.class);
		waitFor(() -> "3".equals(text(approvals, R.id.tv_redNumCustomer)));
		clickWord(approvals, "客户领取审批");
		Activity claims = next(approvals, GetCustomerApproveActivity.class);
		waitForAnswer();
		View waiting = page(claims, R.id.vp, 0);
		AdapterView<?> list = list(waiting, R.id.lv);
		waitFor(() -> count(list) == 3);
		TestSupport.touchRow(list, 1); // the first claim, under the list's header
		Activity detail = next(claims);
		waitForAnswer();
		clickWord(detail, "通过");
		returnWhenFinished(detail, claims);
		waitForAnswer();
		// Touching the first claim approved the customer made last, so the claims are listed
		// newest first.
		assertEquals(memberId, backend.store.get("customer", third).getString("main_id"));
		assertEquals(2, count(list));
		assertEquals("何女士", textOf(row(list, 1), R.id.item_tv_clueName));
		// Edit mode lets the remaining claims be approved or refused straight from the list,
		// without opening their detail.
		waiting.findViewById(R.id.tv_edit).performClick();
		row(list, 1).performClick();
		clickWord(claims, "通过");
		waitForAnswer();
		assertEquals(memberId, backend.store.get("customer", customer).getString("main_id"));
		waiting.findViewById(R.id.tv_edit).performClick();
		row(list, 0).performClick();
		clickWord(claims, "驳回");
		waitForAnswer();
		assertEquals(View.VISIBLE, waiting.findViewById(R.id.ll_schedule).getVisibility());
		// A fresh claims screen opened from approvals shows the refused customer on pager page 1.
		clickWord(approvals, "客户领取审批");
		View refused = page(next(approvals, GetCustomerApproveActivity.class), R.id.vp, 1);
		waitFor(() -> count(list(refused, R.id.lv)) == 1);
		assertEquals("蒋先生", textOf(row(list(refused, R.id.lv), 0), R.id.item_tv_content));
	}

	/**
	 * The add form asks for a customer first and for an estimated date last. The contract screen
	 * is only opened and left, since the customer has no contract.
	 */
	@Test
	public void addABusinessOpportunity() throws Exception {
		String customer = customer("何女士", "1");
		Activity opportunities = crm(login(ADMIN, PASSWORD), 10, BusiOppoMainActivity.class);
		waitForAnswer();
		assertEquals(View.VISIBLE, opportunities.findViewById(R.id.ll_noData).getVisibility());
		clickWord(opportunities, "添加");
		Activity add = next(opportunities, AddBusiOppoActivity.class);
		clickWord(add, "完成");
		waitForToast("请选择客户");
		clickWord(add, "客户");
		Activity customers = next(add, SelectCustomerActivity.class);
		waitForAnswer();
		row(list(customers, R.id.lv), 0).findViewById(R.id.item_ll).performClick();
		returnTo(customers, add);
		clickWord(add, "销售阶段");
		Activity stages = next(add, SelectSaleStageActivity.class);
		// Stage row 1 is stored as status_id "2", and in changeABusinessOpportunityThenDeleteIt
		// row 4 is stored as "5", so in both cases status_id is the row position plus one.
		row(list(stages, R.id.lv), 1).findViewById(R.id.item_ll).performClick();
		returnTo(stages, add);
		clickWord(add, "合同");
		Activity contracts = next(add, CustormListForBusinessActivity.class);
		waitForAnswer();
		assertEquals("暂无合同", text(contracts, R.id.tv_dec_nonumber));
		click(contracts, R.id.titlebar_left_ll);
		returnTo(contracts, add);
		type(add, R.id.et_money, "50000");
		clickWord(add, "完成");
		waitForToast("请选择预计接单日期");
		click(add, R.id.ll_date);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a zero-based month, so month 2 shows as 03 both in tv_date and in the
		// stored estimate_date.
		date.updateDate(2027, 2, 15);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "2027-03-15".equals(text(add, R.id.tv_date)));
		clickWord(add, "完成");
		waitFor(add::isFinishing);
		JSONObject business = backend.store.find("business", "custorm_id", customer);
		assertEquals("2", business.getString("status_id"));
		assertEquals("2027-03-15", business.getString("estimate_date"));
		returnTo(add, opportunities);
		waitForAnswer();
		View first = row(list(opportunities, R.id.lv), 0);
		assertEquals("何女士", textOf(first, R.id.item_tv_name));
	}

	/**
	 * Thirteen opportunities fill a first page of ten plus three more. After sort row 1 is picked,
	 * the list starts again at ten rows, and loading more must still reach all 13.
	 */
	@Test
	public void theOpportunitiesPastTheFirstPageStayReachableAfterAFilter() throws Exception {
		String customer = customer("何女士", "1");
		for (int i = 0; i < 13; i++) {
			// Appending i to "5000" gives distinct prices, from 50000 to 500012.
			call("crm/business/add-business", "user_id", adminId, "company_id", team, "custorm_id", customer,
					"status_id", "2", "estimate_price", "5000" + i, "estimate_date", "2027-03-15");
		}
		Activity opportunities = crm(login(ADMIN, PASSWORD), 10, BusiOppoMainActivity.class);
		waitForAnswer();
		AdapterView<?> rows = list(opportunities, R.id.lv);
		TestSupport.more(rows);
		waitFor(() -> count(rows) == 13);
		TestSupport.touch(opportunities.findViewById(R.id.img_sort));
		row(list(opportunities, R.id.lv_select), 1).performClick();
		waitForAnswer();
		assertEquals(10, count(rows));
		TestSupport.more(rows);
		waitFor(() -> count(rows) == 13);
	}

	/**
	 * One customer of level "B" has one opportunity: filtering by B shows it, filtering by A shows
	 * none, and the empty view is left visible.
	 */
	@Test
	public void filterTheOpportunitiesByTheirCustomersLevel() throws Exception {
		String customer = JSON.parseObject(call("crm/customer/add-personal-customer", "user_id", adminId, "company_id",
				team, "username", "何女士", "status", "1", "level", "B")).getString("result");
		call("crm/business/add-business", "user_id", adminId, "company_id", team, "custorm_id", customer,
				"status_id", "2", "estimate_price", "50000", "estimate_date", "2027-03-15");
		Activity opportunities = crm(login(ADMIN, PASSWORD), 10, BusiOppoMainActivity.class);
		waitForAnswer();
		AdapterView<?> rows = list(opportunities, R.id.lv);
		// 级别's rows: 全部, A级, B级...
		for (int[] pick : new int[][] {{2, 1}, {1, 0}}) {
			TestSupport.touch(opportunities.findViewById(R.id.ll_level));
			TestSupport.touchRow(list(opportunities, R.id.lv_select), pick[0]);
			waitForAnswer();
			assertEquals(pick[1], count(rows));
		}
		assertEquals(View.VISIBLE, opportunities.findViewById(R.id.ll_noData).getVisibility());
	}

	/**
	 * Thirteen leads give ten rows on the first page. After a detail is opened and closed, the
	 * list reloads to ten and must still page on to thirteen.
	 */
	@Test
	public void theLeadsPastTheFirstPageStayReachableAfterOneIsOpened() throws Exception {
		for (int i = 0; i < 13; i++) {
			// The suffix 10 + i keeps every mobile distinct and two digits long, from 10 to 22,
			// clear of the fixed numbers other tests use.
			lead("客户" + i, "136123456" + (10 + i), "1");
		}
		Activity leads = crm(login(ADMIN, PASSWORD), 0, ClueActivity.class);
		waitForAnswer();
		AdapterView<?> rows = list(page(leads, R.id.vp, 0), R.id.lv);
		TestSupport.more(rows);
		waitFor(() -> count(rows) == 13);
		Activity detail = detail(leads, 0);
		click(detail, R.id.titlebar_left_ll);
		returnTo(detail, leads);
		waitForAnswer();
		assertEquals(10, count(rows));
		TestSupport.more(rows);
		waitFor(() -> count(rows) == 13);
	}

	/**
	 * The two counts passed to pagesAgainAfter are the rows expected before and after the action:
	 * taking one claim back leaves 12 of 13.
	 */
	@Test
	public void theWaitingClaimsPastTheFirstPageStayReachableAfterOneIsTakenBack() throws Exception {
		leadsClaimed(13);
		Activity leads = crm(login(MEMBER, PASSWORD), 0, ClueActivity.class);
		clickWord(leads, "待审批");
		waitForAnswer();
		AdapterView<?> rows = list(page(leads, R.id.vp, 1), R.id.lv);
		TestSupport.pagesAgainAfter(() -> {
			row(rows, 0).performClick();
			Activity info = next(leads, ClueInfoActivity03.class);
			waitForAnswer();
			click(info, R.id.btn_cancelReceiver);
			returnWhenFinished(info, leads);
		}, rows, 13, 12);
	}

	/**
	 * Sorting by "创建日期" removes nothing, so both counts are 13.
	 */
	@Test
	public void thePoolsLeadsPastTheFirstPageStayReachableAfterASort() throws Exception {
		for (int i = 0; i < 13; i++) {
			lead("客户" + i, "136123456" + (10 + i), "0");
		}
		Activity pool = crm(login(ADMIN, PASSWORD), 9, CuePoolMainActivity.class);
		waitForAnswer();
		AdapterView<?> rows = list(pool, R.id.lv);
		TestSupport.pagesAgainAfter(() -> TestSupport.touchWord(pool.getWindow().getDecorView(), "创建日期"), rows,
				13, 13);
	}

	/**
	 * Approving one claim moves it off the waiting page, so 13 become 12.
	 */
	@Test
	public void theClaimsOfLeadsPastTheFirstPageStayReachableAfterOneIsApproved() throws Exception {
		leadsClaimed(13);
		Activity approvals = crm(login(ADMIN, PASSWORD), 11, ReceiveApprovalActivity.class);
		clickWord(approvals, "线索领取审批");
		Activity claims = next(approvals, ReceiverClueApprovalActivity.class);
		waitForAnswer();
		AdapterView<?> rows = list(page(claims, R.id.vp, 0), R.id.lv);
		TestSupport.pagesAgainAfter(() -> {
			TestSupport.touchRow(rows, 1);
			Activity info = next(claims, ClueInfoActivity02.class);
			waitForAnswer();
			clickWord(info, "通过");
			TestSupport.clickInDialog(R.id.tv_right);
			returnWhenFinished(info, claims);
		}, rows, 13, 12);
	}

	/**
	 * Twelve customer claims with one approved leave 11.
	 */
	@Test
	public void theClaimsOfCustomersPastTheFirstPageStayReachableAfterOneIsApproved() throws Exception {
		customersClaimed(12);
		Activity approvals = crm(login(ADMIN, PASSWORD), 11, ReceiveApprovalActivity.class);
		clickWord(approvals, "客户领取审批");
		Activity claims = next(approvals, GetCustomerApproveActivity.class);
		waitForAnswer();
		AdapterView<?> rows = list(page(claims, R.id.vp, 0), R.id.lv);
		TestSupport.pagesAgainAfter(() -> {
			TestSupport.touchRow(rows, 1);
			Activity detail = next(claims);
			waitForAnswer();
			clickWord(detail, "通过");
			returnWhenFinished(detail, claims);
		}, rows, 12, 11);
	}

	/**
	 * finish-examine ends all 13 claims with is_cross "0", and the test then reads them from page
	 * 1, the "已驳回" page. Opening and closing one removes nothing, so both counts stay 13.
	 */
	@Test
	public void theRefusedClaimsOfCustomersPastTheFirstPageStayReachableAfterOneIsOpened() throws Exception {
		call("crm/customer/finish-examine", "user_id", adminId, "company_id", team, "custorm_id", customersClaimed(13),
				"is_cross", "0");
		Activity approvals = crm(login(ADMIN, PASSWORD), 11, ReceiveApprovalActivity.class);
		clickWord(approvals, "客户领取审批");
		Activity claims = next(approvals, GetCustomerApproveActivity.class);
		clickWord(claims, "已驳回");
		waitForAnswer();
		AdapterView<?> rows = list(page(claims, R.id.vp, 1), R.id.lv);
		TestSupport.pagesAgainAfter(() -> {
			row(rows, 0).performClick();
			Activity detail = next(claims);
			waitForAnswer();
			click(detail, R.id.titlebar_left_ll);
			waitFor(detail::isFinishing);
			// The detail is left by its back button rather than through returnWhenFinished, so the
			// claims screen is resumed explicitly before the list is counted again.
			TestSupport.resume(claims);
		}, rows, 13, 13);
	}

	/**
	 * The admin's list shows both its own lead and the one handed to the member, newest first.
	 * "负责人" row 1 narrows it to the admin's own lead, labelled "我负责的", and the member sees only
	 * the lead handed to it.
	 */
	@Test
	public void theLeadsListShowsWhoIsInChargeOfWhat() throws Exception {
		lead("甲先生", "13612345680", "1");
		call("crm/leads/distribution-leads", "id", lead("乙先生", "13612345681", "0"), "duty_user_id", memberId,
				"company_id", team, "user_id", adminId);
		Activity leads = crm(login(ADMIN, PASSWORD), 0, ClueActivity.class);
		waitForAnswer();
		View page = page(leads, R.id.vp, 0);
		AdapterView<?> rows = list(page, R.id.lv);
		assertEquals("乙先生", textOf(row(rows, 0), R.id.item_tvName));
		assertEquals("甲先生", textOf(row(rows, 1), R.id.item_tvName));
		clickWord(leads, "负责人");
		row(list(page, R.id.lv_select), 1).performClick();
		waitForAnswer();
		assertEquals("我负责的", textOf(page, R.id.tv_responsible));
		assertEquals("甲先生", textOf(row(rows, 0), R.id.item_tvName));
		assertEquals(1, count(rows));

		Activity memberLeads = crm(login(MEMBER, PASSWORD), 0, ClueActivity.class);
		waitForAnswer();
		AdapterView<?> memberRows = list(page(memberLeads, R.id.vp, 0), R.id.lv);
		assertEquals("乙先生", textOf(row(memberRows, 0), R.id.item_tvName));
		assertEquals(1, count(memberRows));
	}

	/**
	 * add-charge puts the member on the lead, giving a grid of three. "操作" turns the grid into
	 * delete mode, with its toggle reading "取消", and deleting cell 1 empties the stored charge
	 * array.
	 */
	@Test
	public void takeSomeoneOffALeadAndPutItOnTheAddressBookOnce() throws Exception {
		String lead = lead("褚先生", "13612345682", "1");
		call("crm/leads/add-charge", "id", lead, "user_id", adminId, "company_id", team, "follow_user_id", memberId);
		Activity detail = detail(crm(login(ADMIN, PASSWORD), 0, ClueActivity.class), 0);
		View follow = page(detail, R.id.vp, 0);
		AdapterView<?> charge = list(follow, R.id.GV);
		waitFor(() -> count(charge) == 3);
		assertEquals("李销售", textOf(row(charge, 1), R.id.item_tvTitle));
		clickWord(detail, "操作");
		assertEquals("取消", textOf(follow, R.id.tv_edit));
		row(charge, 1).findViewById(R.id.item_imgDel).performClick();
		TestSupport.clickInDialog(R.id.tv_right);
		waitFor(() -> count(charge) == 2);
		assertEquals(0, backend.store.get("leads", lead).getJSONArray("charge").size());

		// Menu item tv_04 copies the lead into the communication table, found by mobile. A second
		// try is refused with a toast, so each contact is added only once.
		menu(detail, R.id.tv_04);
		waitForAnswer();
		assertEquals("褚先生", backend.store.find("communication", "mobile", "13612345682").getString("name"));
		menu(detail, R.id.tv_04);
		waitForToast("该联系人已在通讯录中");
	}

	/**
	 * Both pool mobiles share the prefix "1361234567", so that search finds two, while the name
	 * search finds one. The pool screen underneath is then edited directly: select all and delete,
	 * confirmed in a dialog, empties the leads table.
	 */
	@Test
	public void searchThePoolAndDeleteItsLeads() throws Exception {
		lead("孙先生", "13612345670", "0");
		lead("钱女士", "13612345671", "0");
		Activity pool = crm(login(ADMIN, PASSWORD), 9, CuePoolMainActivity.class);
		click(pool, R.id.titlebar_right_ll_search);
		Activity search = next(pool, SearchCuepoolActivity.class);
		type(search, R.id.et, "1361234567");
		click(search, R.id.tv_search);
		waitForAnswer();
		assertEquals(2, count(list(search, R.id.lv)));
		type(search, R.id.et, "孙");
		click(search, R.id.tv_search);
		waitForAnswer();
		assertEquals("孙先生", textOf(row(list(search, R.id.lv), 0), R.id.item_tv_content));
		assertEquals(1, count(list(search, R.id.lv)));

		clickWord(pool, "编辑");
		clickWord(pool, "全选");
		clickWord(pool, "删除");
		TestSupport.clickInDialog(R.id.tv_right);
		waitForAnswer();
		assertEquals(View.VISIBLE, pool.findViewById(R.id.ll_noData).getVisibility());
		assertEquals(0, backend.store.table("leads").size());
	}

	/**
	 * The member opens the opportunity straight from an intent and must not see btn_del. The admin
	 * sees its values, changes stage and amount and saves, then deletes it on a second visit.
	 */
	@Test
	public void changeABusinessOpportunityThenDeleteIt() throws Exception {
		String customer = customer("何女士", "1");
		String business = JSON.parseObject(call("crm/business/add-business", "user_id", adminId, "company_id", team,
				"custorm_id", customer, "status_id", "2", "estimate_price", "50000", "estimate_date", "2027-03-15"))
				.getString("result");
		login(MEMBER, PASSWORD);
		Activity seen = TestSupport.start(BusiOppoInfoActivity.class, opportunity(customer, business));
		waitForAnswer();
		waitFor(() -> seen.findViewById(R.id.btn_del).getVisibility() == View.GONE);

		login(ADMIN, PASSWORD);
		Activity info = TestSupport.start(BusiOppoInfoActivity.class, opportunity(customer, business));
		waitForAnswer();
		shows(info.getWindow().getDecorView(), R.id.et_money, "50000");
		assertEquals("何女士", text(info, R.id.tv_customer));
		assertEquals("立项追踪", text(info, R.id.tv_stage));
		waitFor(() -> info.findViewById(R.id.img_customer).getVisibility() == View.GONE);
		clickWord(info, "销售阶段");
		Activity stages = next(info, SelectSaleStageActivity.class);
		row(list(stages, R.id.lv), 4).findViewById(R.id.item_ll).performClick();
		returnTo(stages, info);
		type(info, R.id.et_money, "80000");
		clickWord(info, "保存");
		waitFor(info::isFinishing);
		assertEquals("5", backend.store.get("business", business).getString("status_id"));
		assertEquals("80000", backend.store.get("business", business).getString("estimate_price"));

		Activity again = TestSupport.start(BusiOppoInfoActivity.class, opportunity(customer, business));
		waitForAnswer();
		click(again, R.id.btn_del);
		TestSupport.clickInDialog(R.id.tv_right);
		waitFor(again::isFinishing);
		assertEquals(null, backend.store.find("business", "id", business));
	}

	/** Makes a lead through the stand-in: is_owned "1" in the administrator's charge, "0" in the pool. */
	private String lead(String name, String mobile, String owned) throws Exception {
		// call returns the response text, whose result field holds the new lead's id; every lead
		// made this way is sent with orign "2".
		return JSON.parseObject(call("crm/leads/add-leads", "user_id", adminId, "company_id", team, "contacts_name",
				name, "mobile", mobile, "orign", "2", "is_owned", owned)).getString("result");
	}

	/** Makes a personal customer of the administrator through the stand-in: status "2" in the pool. */
	private String customer(String name, String status) throws Exception {
		return JSON.parseObject(call("crm/customer/add-personal-customer", "user_id", adminId, "company_id", team,
				"username", name, "status", status)).getString("result");
	}

	/** Makes that many pool leads, all of which the member claims, through the stand-in. */
	private void leadsClaimed(int count) throws Exception {
		// Ids are joined with commas and none before the first, so three leads give "a,b,c", which
		// application-leads takes as one claim of all of them.
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < count; i++) {
			// Each lead gets the name 客户 followed by i, and the mobile suffix 10 + i.
			ids.append(i == 0 ? "" : ",").append(lead("客户" + i, "136123456" + (10 + i), "0"));
		}
		call("crm/leads/application-leads", "id", ids.toString(), "apply_user_id", memberId, "company_id", team);
	}

	/** Makes that many pool customers, all of which the member claims, through the stand-in; gives their ids. */
	private String customersClaimed(int count) throws Exception {
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < count; i++) {
			ids.append(i == 0 ? "" : ",").append(customer("客户" + i, "2"));
		}
		// The joined ids are returned so a test can pass them on, as the refused-claims test does
		// to finish-examine.
		call("crm/customer/get-custorm", "custorm_id", ids.toString(), "user_id", memberId, "company_id", team);
		return ids.toString();
	}

	/** The intent with which a customer's business page opens one of its opportunities. */
	private Intent opportunity(String customer, String business) {
		// The customer name is fixed to "何女士", the name that every test using this intent gives
		// its customer; userID is always the admin, whoever is logged in.
		return new Intent(RuntimeEnvironment.getApplication(), BusiOppoInfoActivity.class).putExtra("customerId", customer)
				.putExtra("customerName", "何女士").putExtra("userID", adminId).putExtra("busId", business);
	}

	/** Opens a lead of the leads list, and waits for its detail. */
	private static Activity detail(Activity leads, int position) {
		// Waits first so the list has loaded before the row at position is read.
		waitForAnswer();
		// The click goes to item_ll inside the row, not to the row itself, as in the add test.
		row(list(page(leads, R.id.vp, 0), R.id.lv), position).findViewById(R.id.item_ll).performClick();
		Activity detail = next(leads, ClueInfoActivity05.class);
		waitForAnswer();
		return detail;
	}

	/** Opens the menu of a lead's detail, once the stand-in has said that the user is in charge, and clicks an item. */
	private static void menu(Activity detail, int item) {
		// The menu button is clicked again on every poll until a popup is showing, since a click
		// made before the backend answers opens nothing; a single click followed by waiting would
		// only wait.
		waitFor(() -> {
			click(detail, R.id.titlebar_right_ll);
			PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return menu != null && menu.isShowing();
		});
		// The item is looked up in the latest popup's content view, so it must be one of that
		// menu's ids, such as tv_01, tv_04 or tv_05.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item)
				.performClick();
	}

	/** Waits until the view shows the text (the screens load from the stand-in in several requests). */
	private static void shows(View view, int id, String text) {
		// textOf is read again on each poll, so a view filled by a later request still passes.
		waitFor(() -> text.equals(textOf(view, id)));
	}
}
