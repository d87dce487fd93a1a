/*
 * Robolectric tests drive the app's customer screens against a newly started backend, then check
 * both what the screens show and what the backend's store saved. Each test builds its data either
 * by calling backend endpoints directly (company, person, poolCustomers, call) or through the
 * screens themselves. It then logs in as the team's admin or its other member, opens a screen with
 * crm, and follows the screens it starts with next and returnTo. Several tests seed 13 records, so
 * a first page of 10 rows is followed by one of 3, and check that paging still reaches all 13
 * after a filter, a sort or a trip to a detail. The private helpers at the end open the first
 * customer's detail, slide pagers to a tab, answer the camera's requests and tap list rows.
 */
package com.talvalor.officetwo;

import static com.talvalor.officetwo.TestSupport.call;
import static com.talvalor.officetwo.TestSupport.click;
import static com.talvalor.officetwo.TestSupport.clickWord;
import static com.talvalor.officetwo.TestSupport.clickInDialog;
import static com.talvalor.officetwo.TestSupport.count;
import static com.talvalor.officetwo.TestSupport.crm;
import static com.talvalor.officetwo.TestSupport.list;
import static com.talvalor.officetwo.TestSupport.login;
import static com.talvalor.officetwo.TestSupport.memberOf;
import static com.talvalor.officetwo.TestSupport.next;
import static com.talvalor.officetwo.TestSupport.page;
import static com.talvalor.officetwo.TestSupport.pagesAgainAfter;
import static com.talvalor.officetwo.TestSupport.popup;
import static com.talvalor.officetwo.TestSupport.result;
import static com.talvalor.officetwo.TestSupport.resume;
import static com.talvalor.officetwo.TestSupport.returnTo;
import static com.talvalor.officetwo.TestSupport.row;
import static com.talvalor.officetwo.TestSupport.text;
import static com.talvalor.officetwo.TestSupport.textOf;
import static com.talvalor.officetwo.TestSupport.touch;
import static com.talvalor.officetwo.TestSupport.touchRow;
import static com.talvalor.officetwo.TestSupport.touchWord;
import static com.talvalor.officetwo.TestSupport.type;
import static com.talvalor.officetwo.TestSupport.waitFor;
import static com.talvalor.officetwo.TestSupport.waitForAnswer;
import static com.talvalor.officetwo.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvalor.officetwo.activity.MainActivity;
import com.talvalor.officetwo.activity.home.SignActivity;
import com.talvalor.officetwo.activity.work.clue.ClueInfoActivity05;
import com.talvalor.officetwo.activity.work.customer.AddCantactsActivity;
import com.talvalor.officetwo.activity.work.customer.BusinessChildListActivity;
import com.talvalor.officetwo.activity.work.customer.BusinessListActivity;
import com.talvalor.officetwo.activity.work.customer.CallCustomerComActivity;
import com.talvalor.officetwo.activity.work.customer.ComCustomerActivity;
import com.talvalor.officetwo.activity.work.customer.ComCustomerDetailActivity;
import com.talvalor.officetwo.activity.work.customer.CompanyEmployeeActivity;
import com.talvalor.officetwo.activity.work.customer.CustomerActivity;
import com.talvalor.officetwo.activity.work.customer.CustmorContractActivity;
import com.talvalor.officetwo.activity.work.customer.CutomerSourceActivity;
import com.talvalor.officetwo.activity.work.customer.DepartmentEmployeeActivity;
import com.talvalor.officetwo.activity.work.customer.EditCantactsActivity;
import com.talvalor.officetwo.activity.work.customer.PerCustomerActivity;
import com.talvalor.officetwo.activity.work.customer.PerCustomerDetailActivity;
import com.talvalor.officetwo.activity.work.customer.SearchCustomerActivity;
import com.talvalor.officetwo.activity.work.customerpool.CustomerInfoDetailActivity;
import com.talvalor.officetwo.activity.work.customerpool.CustomerInfoDetailActivity02;
import com.talvalor.officetwo.activity.work.customerpool.CustomerPoolActivity;
import com.talvalor.officetwo.activity.work.customerpool.EmployeerListActivity;
import com.talvalor.officetwo.activity.work.followrecord.FollowRecordActivity;
import com.talvalor.officetwo.server.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;

/** The customer jobs: company and personal customers, their contacts and follow-ups, the pool, follow records. */
@RunWith(RobolectricTestRunner.class)
public class CustomerTest {

	/**
	 * Login mobile of the user that teamOf creates the team with; the tests that need the team's
	 * own account log in with it.
	 */
	private static final String ADMIN = "13900000021";
	/**
	 * Login mobile of the second user, added to the team by memberOf; claim and pool tests act as
	 * this user.
	 */
	private static final String MEMBER = "13900000022";
	/**
	 * One password shared by both users, so login calls differ only in the mobile.
	 */
	private static final String PASSWORD = "secret1";

	/**
	 * Started anew before every test; assertions read its store to check what the screens sent.
	 */
	private Backend backend;
	/**
	 * Team id from teamOf; every direct call passes it as company_id, so seeded data lands in the
	 * team the screens show.
	 */
	private String team;
	/**
	 * Read back from the store by mobile, because teamOf returns only the team id.
	 */
	private String adminId;
	/**
	 * The member's id as memberOf returns it; compared with main_id and followers after hand-overs
	 * and follower picks.
	 */
	private String memberId;

	/**
	 * Runs before every test, so no customer, claim or contact leaks from one test into the next.
	 */
	@Before
	public void startBackend() throws Exception {
		backend = Backend.start();
		team = TestSupport.teamOf(backend, ADMIN, PASSWORD, "王经理", "星光科技");
		// The user row is found by its mobile column, which is the login number.
		adminId = backend.store.find("user", "mobile", ADMIN).getString("id");
		memberId = memberOf(backend, team, MEMBER, PASSWORD, "张三");
	}

	@Test
	public void addACompanyCustomerAndSeeItInTheListAndItsDetail() {
		MainActivity main = login(ADMIN, PASSWORD);
		Activity customers = crm(main, 1, CustomerActivity.class);
		click(customers, R.id.titlebar_right_ll);
		popup(R.id.tv_add_pos);
		Activity add = next(customers, ComCustomerActivity.class);
		// The expected string is every hint on the add screen, in the order TestSupport.hints
		// collects them. Adding, removing or moving a field changes it.
		assertEquals(" 请输入公司名称 请输入公司网址 请输入详细地址 请输入联系人姓名 请输入手机号 请输入备用手机号 请输入座机号码"
				+ " 请输入职位 请输入QQ 请输入微信 请输入邮箱 请输入备注 请输入联系频率", TestSupport.hints(add.getWindow().getDecorView()));
		type(add, R.id.et_com_name, "远航贸易");
		type(add, R.id.et_name, "李华");
		type(add, R.id.et_mobile, "13712345678");
		// Only name, contact and mobile are filled here, and the save is refused with the email
		// toast, so an empty email blocks saving.
		clickWord(add, "完成");
		waitForToast("请输入正确的邮箱");
		type(add, R.id.et_e_mail, "lihua@yuanhang.cn");
		// The level dialog's tv_02 is what the data page later shows as "B".
		click(add, R.id.tv_level);
		clickInDialog(R.id.tv_02);
		click(add, R.id.tv_source);
		Activity sources = next(add, CutomerSourceActivity.class);
		// Row 7 of the source list is the choice the detail's data page later shows as 合作伙伴.
		row((AdapterView<?>) sources.findViewById(R.id.mlist_view), 7).performClick();
		returnTo(sources, add);
		click(add, R.id.tv_com_hangye);
		Activity industries = next(add, BusinessListActivity.class);
		// The industry list comes from the backend, so rows exist only after its answer arrives.
		waitForAnswer();
		// pick is used rather than performClick, because these list screens react to item clicks
		// on the ListView itself.
		pick(industries, R.id.mlist_view, 0);
		Activity kinds = next(industries, BusinessChildListActivity.class);
		waitForAnswer();
		pick(kinds, R.id.mlist_view, 1);
		// The picker screens are left in reverse order of opening: the child list returns to the
		// industry list, which returns to the add screen.
		returnTo(kinds, industries);
		returnTo(industries, add);
		clickWord(add, "完成");
		// The add screen finishes only once the save is accepted, so waiting for it orders the
		// store check after the write.
		waitFor(add::isFinishing);

		// The screen saves the logged-in admin as the customer's owner (main_id).
		assertEquals(adminId, backend.store.find("customer", "company_name", "远航贸易").getString("main_id"));
		// Resuming makes the list reload; it held no rows before the add.
		resume(customers);
		waitForAnswer();
		waitFor(() -> count(list(page(customers, R.id.vp, 0), R.id.lv)) == 1);
		View first = row(list(page(customers, R.id.vp, 0), R.id.lv), 0);
		assertEquals("远航贸易", textOf(first, R.id.tv_cus_name));
		// A customer with no follow-up yet shows 尚未联系 as its latest contact.
		assertEquals("尚未联系", textOf(first, R.id.tv_cus_content));
		first.performClick();
		Activity detail = next(customers, ComCustomerDetailActivity.class);
		waitForAnswer();
		waitFor(() -> "远航贸易".equals(text(detail, R.id.tv_com_name)));
		// On the company detail the pager's pages are follow-ups (0), contacts (1), contracts (2)
		// and data (3), as the tests here use them.
		View data = page(detail, R.id.view_pager, 3);
		waitFor(() -> "王经理".equals(textOf(data, R.id.tv_create_man)));
		assertEquals("B", textOf(data, R.id.tv_level));
		assertEquals("互联网服务", textOf(data, R.id.tv_com_industry));
		assertEquals("合作伙伴", textOf(data, R.id.tv_cus_source));
		// A new customer has no contracts, so the contracts page shows its empty text.
		assertEquals("暂无合同", textOf(page(detail, R.id.view_pager, 2), R.id.tv_dec_nonumber));
		clickWord(detail, "打电话");
		// The call screen lists the customer's contacts; the one typed on the add screen is its
		// first row.
		Activity call = next(detail, CallCustomerComActivity.class);
		waitForAnswer();
		assertEquals("李华", textOf(row(list(call, R.id.mlist_view), 0), R.id.tv_name));
		// Touching the back image finishes the detail, even with the call screen started from it.
		TestSupport.touch(detail.findViewById(R.id.img_back));
		assertTrue(detail.isFinishing());
	}

	@Test
	public void followUpAddAFollowerAndHandTheCustomerToAColleague() throws Exception {
		// Status "1" gives the admin an owned customer, not a pool one.
		String id = company(adminId, "远航贸易", "1");
		Activity detail = firstCustomer(login(ADMIN, PASSWORD), ComCustomerDetailActivity.class);
		takePhoto(detail, R.id.img_takephoto);
		// The taken picture is uploaded and its stored path is saved as head_pic under
		// uploads/customer/.
		waitFor(() -> backend.store.get("customer", id).getString("head_pic").startsWith("uploads/customer/"));
		// On this page tv_del records today's contact. The follow list then holds one line: the
		// admin's name followed by 今日已联系.
		click(detail, R.id.tv_del);
		View follow = page(detail, R.id.view_pager, 0);
		waitFor(() -> list(follow, R.id.lv_list).getCount() == 1);
		assertEquals("王经理: 今日已联系", textOf(row(list(follow, R.id.lv_list), 0), R.id.tv_content));
		// A second contact on the same day is refused, and the list keeps its one line.
		click(detail, R.id.tv_del);
		waitForToast("今日已联系过该客户");

		// tv_edit puts the follower grid into edit mode. Its last cell is the one that opens the
		// colleague picker, so getCount() - 1 reaches it whatever the grid holds.
		follow.findViewById(R.id.tv_edit).performClick();
		AdapterView<?> people = list(follow, R.id.GV);
		row(people, people.getCount() - 1).findViewById(R.id.item_imgHead).performClick();
		Activity add = next(detail, DepartmentEmployeeActivity.class);
		waitForAnswer();
		// Row 1 of the department list is the member, whom the grid then shows at position 1.
		row(list(add, R.id.lv), 1).performClick();
		click(add, R.id.titlebar_right_Txt);
		waitFor(add::isFinishing);
		returnTo(add, detail);
		// Three cells: the one already there, the new follower and the add cell at the end.
		waitFor(() -> list(follow, R.id.GV).getCount() == 3);
		assertEquals("张三", textOf(row(list(follow, R.id.GV), 1), R.id.item_tvTitle));

		click(detail, R.id.titlebar_more_ll);
		// The more menu's tv_01 opens the colleague list used to hand the customer over.
		popup(R.id.tv_01);
		Activity colleagues = next(detail, CompanyEmployeeActivity.class);
		waitForAnswer();
		row(list(colleagues, R.id.lv), 1).performClick();
		click(colleagues, R.id.titlebar_right_Txt);
		waitFor(colleagues::isFinishing);
		JSONObject customer = backend.store.get("customer", id);
		// After the hand-over the member owns the customer, and the follower list, which held that
		// member, is emptied.
		assertEquals(memberId, customer.getString("main_id"));
		assertTrue(customer.getJSONArray("followers").isEmpty());
	}

	@Test
	public void aFollowerFoundByNameStaysCheckedWhenTheSearchIsCleared() throws Exception {
		String id = company(adminId, "远航贸易", "1");
		Activity detail = firstCustomer(login(ADMIN, PASSWORD), ComCustomerDetailActivity.class);
		View follow = page(detail, R.id.view_pager, 0);
		// Two cells before any follower is added: the one already shown and the add cell, which
		// row 1 reaches next.
		waitFor(() -> list(follow, R.id.GV).getCount() == 2);
		follow.findViewById(R.id.tv_edit).performClick();
		row(list(follow, R.id.GV), 1).findViewById(R.id.item_imgHead).performClick();
		Activity add = next(detail, DepartmentEmployeeActivity.class);
		waitForAnswer();
		type(add, R.id.et, "(");
		// With the search set to the member's name, row 0 of the filtered list is the member.
		type(add, R.id.et, "张");
		row(list(add, R.id.lv), 0).performClick();
		// Clearing the search brings back the full list. The check stays with the person picked,
		// now at row 1, not with row 0 where the filtered list showed them.
		type(add, R.id.et, "");
		assertFalse(((CheckBox) row(list(add, R.id.lv), 0).findViewById(R.id.item_cb)).isChecked());
		assertTrue(((CheckBox) row(list(add, R.id.lv), 1).findViewById(R.id.item_cb)).isChecked());
		click(add, R.id.titlebar_right_Txt);
		waitFor(add::isFinishing);
		// Only the member is saved as follower; nothing from the cleared filter's row 0 is added.
		assertEquals("[\"" + memberId + "\"]", backend.store.get("customer", id).getJSONArray("followers").toString());
	}

	@Test
	public void addAPersonalCustomerAndChangeItsData() {
		MainActivity main = login(ADMIN, PASSWORD);
		Activity customers = crm(main, 1, CustomerActivity.class);
		click(customers, R.id.titlebar_right_ll);
		popup(R.id.tv_add_depart);
		Activity add = next(customers, PerCustomerActivity.class);
		type(add, R.id.et_name, "赵敏");
		clickWord(add, "完成");
		// A name alone is refused because the mobile is empty.
		waitForToast("请输入手机号");
		type(add, R.id.et_mobile, "13612345678");
		type(add, R.id.et_com_name, "明月商行");
		click(add, R.id.tv_ismarray);
		// The dialog's tv_03 is the marriage state the data page later shows as 已婚已育.
		clickInDialog(R.id.tv_03);
		clickWord(add, "完成");
		waitFor(add::isFinishing);
		View mine = page(customers, R.id.vp, 0);
		mine.findViewById(R.id.ll_level).performClick();
		// Filtering the mine page by row 5 of its level list still shows the one new customer.
		row(list(mine, R.id.lv_select), 5).performClick();
		waitFor(() -> count(list(mine, R.id.lv)) == 1);

		Activity detail = firstCustomer(main, PerCustomerDetailActivity.class);
		waitFor(() -> "赵敏".equals(text(detail, R.id.tv_name)));
		takePhoto(detail, R.id.img_head);
		waitFor(() -> backend.store.find("customer", "username", "赵敏").getString("head_pic").startsWith("uploads/customer/"));
		clickWord(detail, "合同");
		clickWord(detail, "创建合同");
		// Only the start of the contract screen is checked; the test goes on with the detail.
		next(detail, CustmorContractActivity.class);
		// On the personal detail the data page is pager index 2, not 3 as on the company detail.
		View data = page(detail, R.id.view_pager, 2);
		waitFor(() -> "已婚已育".equals(textOf(data, R.id.tv_ismarried)));
		// No birthday was given, so the field shows only its hint.
		assertEquals("请选择生日", ((TextView) data.findViewById(R.id.tv_brithday)).getHint().toString());
		// typeIn sets text on the page's own views, which the activity-based type helper does not
		// reach.
		typeIn(data, R.id.et_postion, "采购经理");
		typeIn(data, R.id.et_e_mail, "zhaomin");
		// ly_ll saves the data page; the malformed email is refused with a toast before anything
		// is stored.
		data.findViewById(R.id.ly_ll).performClick();
		waitForToast("邮箱格式有误");
		typeIn(data, R.id.et_e_mail, "zhaomin@mingyue.cn");
		data.findViewById(R.id.ly_ll).performClick();
		// After a save that succeeds, the new position shows in the detail's header.
		waitFor(() -> "采购经理".equals(text(detail, R.id.tv_pos)));
		assertEquals("zhaomin@mingyue.cn", backend.store.find("customer", "username", "赵敏").getString("email"));
	}

	@Test
	public void theCustomersPastTheFirstPageStayReachableAfterAFilter() throws Exception {
		// Thirteen owned customers, three more than the ten rows the first page loads.
		for (int i = 0; i < 13; i++) {
			company(adminId, "客户" + i, "1");
		}
		Activity customers = crm(login(ADMIN, PASSWORD), 1, CustomerActivity.class);
		View mine = page(customers, R.id.vp, 0);
		AdapterView<?> rows = list(mine, R.id.lv);
		waitFor(() -> count(rows) == 10);
		// Loading more adds the remaining 3, for 13 in all.
		TestSupport.more(rows);
		waitFor(() -> count(rows) == 13);
		mine.findViewById(R.id.ll_level).performClick();
		// Choosing a level filter restarts the list at its first ten rows; loading more must again
		// reach all 13.
		row(list(mine, R.id.lv_select), 2).performClick();
		waitFor(() -> count(rows) == 10);
		TestSupport.more(rows);
		waitFor(() -> count(rows) == 13);
	}

	@Test
	public void theRefusedClaimsPastTheFirstPageStayReachableAfterOneIsOpened() throws Exception {
		String ids = poolCustomers(13);
		// The member claims all 13 pool customers in one call with the comma-joined ids.
		call("crm/customer/get-custorm", "user_id", memberId, "company_id", team, "custorm_id", ids);
		// The admin finishes the examination with is_cross "0", which puts every claim on the
		// member's 已打回 page.
		call("crm/customer/finish-examine", "user_id", adminId, "company_id", team, "custorm_id", ids, "is_cross", "0");
		Activity customers = crm(login(MEMBER, PASSWORD), 1, CustomerActivity.class);
		// showPage slides the pager, so later touches land on the refused page's rows rather than
		// on the first page.
		showPage(customers, "已打回");
		AdapterView<?> rows = list(page(customers, R.id.vp, 2), R.id.lv);
		waitFor(() -> count(rows) == 10);
		// Each round opens a refused claim's detail and comes back; the list must still page
		// through all 13.
		pagesAgainAfter(() -> openAndGoBack(customers, rows, CustomerInfoDetailActivity.class), rows, 13, 13);
	}

	@Test
	public void theWaitingClaimsPastTheFirstPageStayReachableAfterOneIsTakenBack() throws Exception {
		call("crm/customer/get-custorm", "user_id", memberId, "company_id", team, "custorm_id", poolCustomers(13));
		Activity customers = crm(login(MEMBER, PASSWORD), 1, CustomerActivity.class);
		showPage(customers, "待审批");
		View waiting = page(customers, R.id.vp, 1);
		AdapterView<?> rows = list(waiting, R.id.lv);
		waitFor(() -> count(rows) == 10);
		// In edit mode row 1, the first under the header, is selected and its claim taken back.
		// One of the 13 is gone, hence the last count of 12.
		pagesAgainAfter(() -> {
			touchWord(waiting, "编辑");
			touchRow(rows, 1);
			touchWord(waiting, "取消领取");
		}, rows, 13, 12);
	}

	@Test
	public void addEditAndDeleteACompanyCustomersContacts() throws Exception {
		String customer = company(adminId, "远航贸易", "1");
		MainActivity main = login(ADMIN, PASSWORD);
		Activity detail = firstCustomer(main, ComCustomerDetailActivity.class);
		clickWord(detail, "联系人");
		click(detail, R.id.tv_del);
		Activity add = next(detail, AddCantactsActivity.class);
		type(add, R.id.et_user_name, "周强");
		type(add, R.id.et_mobile, "1381234");
		clickWord(add, "完成");
		waitForToast("请输入正确的手机号");
		type(add, R.id.et_mobile, "13812345678");
		type(add, R.id.et_postion, "经理");
		click(add, R.id.tv_sex);
		clickInDialog(R.id.tv_man);
		clickWord(add, "完成");
		waitFor(add::isFinishing);
		// A second contact is added through the backend with no sex, next to the one company()
		// stored and the one just typed.
		call("crm/customer/add-company-contanct", "company_id", team, "custorm_id", customer, "username", "吴刚",
				"mobile", "13912345678");

		resume(detail);
		waitForAnswer();
		View contacts = page(detail, R.id.view_pager, 1);
		// Three contacts: the customer's own, the one typed in, and the one added by call.
		waitFor(() -> list(contacts, R.id.lv).getCount() == 3);
		View zhou = row(list(contacts, R.id.lv), 1);
		assertEquals("周强", textOf(zhou, R.id.user_name));
		zhou.findViewById(R.id.tv_edit).performClick();
		Activity edit = next(detail, EditCantactsActivity.class);
		assertEquals("经理", text(edit, R.id.et_postion));
		type(edit, R.id.et_postion, "总经理");
		clickWord(edit, "完成");
		waitFor(edit::isFinishing);
		resume(detail);
		waitForAnswer();
		waitFor(() -> "总经理".equals(textOf(row(list(contacts, R.id.lv), 1), R.id.tv_postion)));
		// the rows as the list lays them out: 李华 and 吴刚, stored with no sex, show none beside 周强's 男
		AdapterView<?> shown = list(contacts, R.id.lv);
		// getChildCount counts the rows laid out as views, unlike getCount, which counts the
		// adapter's items.
		waitFor(() -> shown.getChildCount() == 3);
		assertEquals("|男|", textOf(shown.getChildAt(0), R.id.tv_sex) + "|" + textOf(shown.getChildAt(1), R.id.tv_sex) + "|"
				+ textOf(shown.getChildAt(2), R.id.tv_sex));

		// add_cantacts asks to copy the contact, and tv_right in its dialog confirms. The copy is
		// stored in the admin's communication rows.
		row(list(contacts, R.id.lv), 1).findViewById(R.id.add_cantacts).performClick();
		clickInDialog(R.id.tv_right);
		waitFor(() -> backend.store.find("communication", "user_id", adminId) != null);
		assertEquals("周强", backend.store.find("communication", "user_id", adminId).getString("name"));
		// Deleting also confirms in a dialog; afterwards both the list and the contact table hold
		// 2.
		row(list(contacts, R.id.lv), 1).findViewById(R.id.tv_delete).performClick();
		clickInDialog(R.id.tv_right);
		waitFor(() -> list(contacts, R.id.lv).getCount() == 2);
		assertEquals(2, backend.store.table("custorm_contact").size());
	}

	@Test
	public void aContactWithA199NumberIsAddedAndEditedAndShowsOnceAfterItsEditIsLeft() throws Exception {
		company(adminId, "远航贸易", "1");
		Activity detail = firstCustomer(login(ADMIN, PASSWORD), ComCustomerDetailActivity.class);
		clickWord(detail, "联系人");
		click(detail, R.id.tv_del);
		Activity add = next(detail, AddCantactsActivity.class);
		type(add, R.id.et_user_name, "周强");
		// A number starting with 199 passes the mobile check that the 7-digit number failed in the
		// test above.
		type(add, R.id.et_mobile, "19912345678");
		clickWord(add, "完成");
		waitFor(add::isFinishing);
		resume(detail);
		View contacts = page(detail, R.id.view_pager, 1);
		// Two rows: the customer's own contact and the new one, at row 1.
		waitFor(() -> list(contacts, R.id.lv).getCount() == 2);
		row(list(contacts, R.id.lv), 1).findViewById(R.id.tv_edit).performClick();
		Activity edit = next(detail, EditCantactsActivity.class);
		type(edit, R.id.et_postion, "经理");
		clickWord(edit, "完成");
		waitFor(edit::isFinishing);
		assertEquals("经理", backend.store.find("custorm_contact", "mobile", "19912345678").getString("position"));

		row(list(contacts, R.id.lv), 1).findViewById(R.id.tv_edit).performClick();
		Activity left = next(detail, EditCantactsActivity.class);
		// This time the edit screen is left by its back bar without saving.
		touch(left.findViewById(R.id.titlebar_left_ll));
		returnTo(left, detail);
		resume(detail);
		// Waits until no dialog belonging to the detail is showing. A dialog's context wraps the
		// activity that owns it, so comparing base contexts keeps only the detail's own dialogs.
		waitFor(() -> ShadowDialog.getShownDialogs().stream()
				.noneMatch(d -> d.isShowing() && ((ContextWrapper) d.getContext()).getBaseContext() == detail));
		// Leaving the edit must not add a second copy of the contact, so two rows remain.
		assertEquals(2, list(contacts, R.id.lv).getCount());
	}

	@Test
	public void claimedAndRefusedCustomersShowAndAClaimCanBeTakenBack() throws Exception {
		// Status "2" puts both customers in the pool, so the member can claim them.
		String one = company(adminId, "远航贸易", "2");
		String two = company(adminId, "晨光文具", "2");
		call("crm/customer/get-custorm", "user_id", memberId, "company_id", team, "custorm_id", one + "," + two);
		// Only the second claim is refused; the first stays waiting.
		call("crm/customer/finish-examine", "user_id", adminId, "company_id", team, "custorm_id", two, "is_cross", "0");
		Activity customers = crm(login(MEMBER, PASSWORD), 1, CustomerActivity.class);
		View waiting = page(customers, R.id.vp, 1);
		View refused = page(customers, R.id.vp, 2);
		waitForAnswer();
		waitFor(() -> count(list(waiting, R.id.lv)) == 1);
		assertEquals("远航贸易", textOf(row(list(waiting, R.id.lv), 0), R.id.item_tv_content));
		assertEquals("晨光文具", textOf(row(list(refused, R.id.lv), 0), R.id.item_tv_content));

		// The first pager page shows titlebar_title01. Choosing 待审批 hides it and shows that tab's
		// name in titlebar_title02.
		assertTrue(customers.findViewById(R.id.titlebar_title01).isShown());
		assertFalse(customers.findViewById(R.id.titlebar_title02).isShown());
		clickWord(customers, "待审批");
		assertFalse(customers.findViewById(R.id.titlebar_title01).isShown());
		assertEquals("待审批", text(customers, R.id.titlebar_title02));
		assertTrue(customers.findViewById(R.id.titlebar_title02).isShown());
		waiting.findViewById(R.id.tv_edit).performClick();
		// 取消 leaves edit mode, which hides the take-back button again.
		clickWord(customers, "取消");
		assertFalse(waiting.findViewById(R.id.tv_cancelReceive).isShown());
		waiting.findViewById(R.id.tv_edit).performClick();
		clickWord(customers, "取消领取");
		// Taking back with nothing selected is refused with a toast.
		waitForToast("请至少选择一项");
		row(list(waiting, R.id.lv), 0).performClick();
		clickWord(customers, "取消领取");
		waitFor(() -> waiting.findViewById(R.id.ll_schedule).getVisibility() == View.VISIBLE);
		// After taking back the one waiting claim, no claim with status "0" is left in the store.
		assertTrue(backend.store.where("claim", "status", "0").isEmpty());

		click(customers, R.id.titlebar_search_ll);
		Activity search = next(customers, SearchCustomerActivity.class);
		click(search, R.id.tv_search);
		// An empty search is refused before any request is made.
		waitForToast("搜索内容为空！");
		type(search, R.id.et, "远航");
		search.findViewById(R.id.tv_search).performClick();
		// With the waiting claim taken back and the other refused, searching for the first
		// customer's name finds nothing.
		waitForToast("没有找到相关客户");
	}

	@Test
	public void claimAPoolCustomerAndHaveItApproved() throws Exception {
		String id = company(adminId, "远航贸易", "2");
		MainActivity main = login(MEMBER, PASSWORD);
		// Index 8 of the CRM menu opens the customer pool.
		Activity pool = crm(main, 8, CustomerPoolActivity.class);
		waitForAnswer();
		click(pool, R.id.titlebar_search_ll);
		Activity search = next(pool, SearchCustomerActivity.class);
		type(search, R.id.et, "远航");
		click(search, R.id.tv_search);
		waitForAnswer();
		assertEquals("远航贸易", textOf(row(list(search, R.id.lv), 0), R.id.tv_cus_name));
		View first = row(list(pool, R.id.lv), 0);
		assertEquals("远航贸易", textOf(first, R.id.item_tv_name));
		first.performClick();
		Activity detail = next(pool, CustomerInfoDetailActivity.class);
		waitForAnswer();
		waitFor(() -> "远航贸易".equals(text(detail, R.id.tv_com_name)));
		clickWord(detail, "领取");
		waitFor(detail::isFinishing);
		// The claim is stored with the admin as approver.
		assertEquals(adminId, backend.store.find("claim", "item_id", id).getString("approver_id"));
		// With this one claim pending, the endpoint answers "1" in r2 for the admin.
		assertEquals("1", JSON.parseObject(call("crm/leads/approve-red-circle", "user_id", adminId))
				.getJSONObject("result").getString("r2"));

		resume(pool);
		waitForAnswer();
		row(list(pool, R.id.lv), 0).performClick();
		clickWord(next(pool, CustomerInfoDetailActivity.class), "领取");
		// A second claim on the same customer is refused while the first waits for approval.
		waitForToast("该客户已有人领取，等待审批");
		// is_cross "1" approves the claim, making the member the owner.
		call("crm/customer/finish-examine", "user_id", adminId, "company_id", team, "custorm_id", id, "is_cross", "1");
		Activity customers = crm(main, 1, CustomerActivity.class);
		waitForAnswer();
		// The approved customer is now in the member's own list.
		waitFor(() -> count(list(page(customers, R.id.vp, 0), R.id.lv)) > 0);
		assertEquals("远航贸易", textOf(row(list(page(customers, R.id.vp, 0), R.id.lv), 0), R.id.tv_cus_name));
	}

	@Test
	public void thePoolCustomersPastTheFirstPageStayReachableAfterASort() throws Exception {
		poolCustomers(13);
		Activity pool = crm(login(MEMBER, PASSWORD), 8, CustomerPoolActivity.class);
		AdapterView<?> rows = list(pool, R.id.lv);
		waitFor(() -> count(rows) == 10);
		// Each round touches the creation-date sort; the list must still page through all 13.
		pagesAgainAfter(() -> touch(pool.findViewById(R.id.tv_createDate)), rows, 13, 13);
	}

	@Test
	public void aDepartmentsLeaderAssignsAndDeletesPoolCustomers() throws Exception {
		// Creates a department and keeps its id from the answer's result.
		String sales = result(call("department/add-organize", "company_id", team, "id", "0", "name", "销售部"));
		// The member gets a leader position in that department, which the pool screen checks
		// before offering assignment.
		call("address-book/update-position", "company_id", team, "user_id", memberId, "department_id", sales,
				"position_id", result(call("department/add-position", "company_id", team, "id", sales, "name",
						"销售经理", "is_leader", "1")));
		String id = person("钱多多", "2");
		Activity pool = crm(login(MEMBER, PASSWORD), 8, CustomerPoolActivity.class);
		// the pool's own dialogs (is-leader's and the list's) are gone; the login screen's is never dismissed
		waitFor(() -> ShadowDialog.getShownDialogs().stream()
				.noneMatch(d -> d.isShowing() && ((ContextWrapper) d.getContext()).getBaseContext() == pool));
		// The assign button is hidden until edit mode is on.
		assertFalse(pool.findViewById(R.id.tv_fenpei).isShown());
		clickWord(pool, "编辑");
		clickWord(pool, "分配");
		// Assigning with no customer selected is refused.
		waitForToast("请至少选择一个客户");
		clickWord(pool, "全选");
		clickWord(pool, "分配");
		Activity staff = next(pool, EmployeerListActivity.class);
		waitForAnswer();
		click(staff, R.id.titlebar_right_Txt);
		// Confirming with no colleague chosen is refused.
		waitForToast("请选择分配对象");
		TestSupport.person(list(staff, R.id.lv), "王经理").performClick();
		click(staff, R.id.titlebar_right_Txt);
		waitFor(staff::isFinishing);
		// The selected pool customer is given to the admin as owner.
		assertEquals(adminId, backend.store.get("customer", id).getString("main_id"));
		resume(pool);
		waitForAnswer();
		// With its only customer assigned away, the pool shows ll_schedule.
		assertEquals(View.VISIBLE, pool.findViewById(R.id.ll_schedule).getVisibility());

		String other = person("孙悟空", "2");
		resume(pool);
		waitForAnswer();
		row(list(pool, R.id.lv), 0).performClick();
		// A personal pool customer opens CustomerInfoDetailActivity02, not the company detail used
		// for the claim.
		Activity detail = next(pool, CustomerInfoDetailActivity02.class);
		waitFor(() -> "孙悟空".equals(text(detail, R.id.tv_name)));
		click(detail, R.id.tv_del);
		waitFor(detail::isFinishing);
		// tv_del on that detail removes the customer from the store.
		assertTrue(backend.store.find("customer", "id", other) == null);
	}

	@Test
	public void theColleagueChosenForPoolCustomersStaysTheOneShownChosenWhenTheNamesAreFiltered() throws Exception {
		String id = person("钱多多", "2");
		Activity pool = crm(login(ADMIN, PASSWORD), 8, CustomerPoolActivity.class);
		waitFor(() -> ShadowDialog.getShownDialogs().stream()
				.noneMatch(d -> d.isShowing() && ((ContextWrapper) d.getContext()).getBaseContext() == pool));
		clickWord(pool, "编辑");
		clickWord(pool, "全选");
		clickWord(pool, "分配");
		Activity staff = next(pool, EmployeerListActivity.class);
		waitForAnswer();
		// The admin is chosen first, before the list is filtered down to the member.
		TestSupport.person(list(staff, R.id.lv), "王经理").performClick();
		type(staff, R.id.et, "张三");
		View other = TestSupport.person(list(staff, R.id.lv), "张三");
		// The filtered row for the member is unchecked; the admin's choice did not move onto
		// whichever row now sits in its place.
		assertFalse(((CheckBox) other.findViewById(R.id.item_cb)).isChecked());
		other.performClick();
		// A second choice is refused, since only one person can be chosen, and the admin stays
		// chosen.
		waitForToast("只能选择一个负责人");
		click(staff, R.id.titlebar_right_Txt);
		waitFor(staff::isFinishing);
		assertEquals(adminId, backend.store.get("customer", id).getString("main_id"));
	}

	@Test
	public void followRecordsShowTheFollowUpsOfCustomersAndLeads() throws Exception {
		String id = company(adminId, "远航贸易", "1");
		// Records today's contact with the customer, which gives the customer follow-up page one
		// row.
		call("crm/customer/today-contanct", "user_id", adminId, "company_id", team, "custorm_id", id);
		// Adds a lead owned by the admin; its id comes back as the answer's result.
		String lead = JSON.parseObject(call("crm/leads/add-leads", "user_id", adminId, "company_id", team,
				"contacts_name", "吴用", "mobile", "13512345678", "is_owned", "1")).getString("result");
		call("crm/leads-follow-log/leads-follow-log-add", "company_id", team, "leads_id", lead, "follow_user_id", adminId);
		Activity records = crm(login(ADMIN, PASSWORD), 7, FollowRecordActivity.class);
		waitForAnswer();
		// Page 0 lists lead follow-ups and page 1 customer follow-ups.
		waitFor(() -> count(list(page(records, R.id.vp, 0), R.id.lv)) > 0);
		View leads = row(list(page(records, R.id.vp, 0), R.id.lv), 0);
		assertEquals("吴用", textOf(leads, R.id.tv_name));
		View customers = row(list(page(records, R.id.vp, 1), R.id.lv), 0);
		assertEquals("远航贸易", textOf(customers, R.id.tv_name));
		customers.performClick();
		Activity detail = next(records, ComCustomerDetailActivity.class);
		waitFor(() -> "远航贸易".equals(text(detail, R.id.tv_com_name)));
		leads.performClick();
		// The lead's screen is checked through the next started intent; the test does not go on
		// into it.
		assertEquals(ClueInfoActivity05.class.getName(),
				shadowOf(records).getNextStartedActivity().getComponent().getClassName());
		// The title bar shows the first page's title and hides titlebar_title02.
		assertEquals("线索跟进", text(records, R.id.titlebar_title01));
		assertFalse(records.findViewById(R.id.titlebar_title02).isShown());
		TestSupport.tap(records.findViewById(R.id.titlebar_left_Img));
		assertTrue(records.isFinishing());
	}

	@Test
	public void theLeadFollowUpsPastTheFirstPageStayReachableAfterTheLeadIsOpened() throws Exception {
		String lead = JSON.parseObject(call("crm/leads/add-leads", "user_id", adminId, "company_id", team,
				"contacts_name", "吴用", "mobile", "13512345678", "is_owned", "1")).getString("result");
		// Thirteen follow-ups on one lead, three past the first page of ten.
		for (int i = 0; i < 13; i++) {
			call("crm/leads-follow-log/leads-follow-log-add", "company_id", team, "leads_id", lead, "follow_user_id",
					adminId);
		}
		Activity records = crm(login(ADMIN, PASSWORD), 7, FollowRecordActivity.class);
		AdapterView<?> rows = list(page(records, R.id.vp, 0), R.id.lv);
		waitFor(() -> count(rows) == 10);
		pagesAgainAfter(() -> openAndGoBack(records, rows, ClueInfoActivity05.class), rows, 13, 13);
	}

	@Test
	public void theCustomerFollowUpsPastTheFirstPageStayReachableAfterACustomerIsOpened() throws Exception {
		// Thirteen customers, each with one contact today, so the customer follow-up page holds 13
		// rows.
		for (int i = 0; i < 13; i++) {
			call("crm/customer/today-contanct", "user_id", adminId, "company_id", team, "custorm_id",
					company(adminId, "客户" + i, "1"));
		}
		Activity records = crm(login(ADMIN, PASSWORD), 7, FollowRecordActivity.class);
		// The customer page is pager index 1, so it must be slid into view before rows can be
		// touched.
		showPage(records, "客户跟进");
		AdapterView<?> rows = list(page(records, R.id.vp, 1), R.id.lv);
		waitFor(() -> count(rows) == 10);
		pagesAgainAfter(() -> openAndGoBack(records, rows, ComCustomerDetailActivity.class), rows, 13, 13);
	}

	/** Makes a company customer through the stand-in, with its contact; status "2" puts it in the pool. */
	private String company(String userId, String name, String status) throws Exception {
		// Every company customer gets the same contact, mobile and level B; only name, owner and
		// status differ. The new id is the answer's result field.
		return JSON.parseObject(call("crm/customer/add-company-customer", "user_id", userId, "company_id", team,
				"company_name", name, "username", "李华", "mobile", "13712345678", "level", "B", "status", status))
				.getString("result");
	}

	/**
	 * Personal customers are always added under the admin's id; status "2" puts them in the pool.
	 */
	private String person(String name, String status) throws Exception {
		return JSON.parseObject(call("crm/customer/add-personal-customer", "user_id", adminId, "company_id", team,
				"username", name, "mobile", "13612345678", "status", status)).getString("result");
	}

	/** Makes that many pool customers; gives their ids, joined by commas. */
	private String poolCustomers(int count) throws Exception {
		// Ids are joined with a comma before each one except the first. A count of 3 gives
		// "id0,id1,id2", and 0 gives an empty string.
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < count; i++) {
			ids.append(i == 0 ? "" : ",").append(company(adminId, "客户" + i, "2"));
		}
		return ids.toString();
	}

	/**
	 * Touches a tab's word, and lets the pager slide to its page as the phone's drawn frames do, so that a finger
	 * then reaches what the page shows.
	 */
	private static void showPage(Activity screen, String tab) {
		// The decor view holds the tab bar, so the tab's word is touched there.
		View decor = screen.getWindow().getDecorView();
		touchWord(decor, tab);
		// Idling the main looper for 600 ms lets the pager's scroll time pass.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// Drawing into an off-screen bitmap runs the draw pass, in which views advance their
		// scrolling. Drawing twice gives the pager two frames to reach the chosen page.
		Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		decor.draw(canvas);
		decor.draw(canvas);
	}

	/** Opens a list's first row (under its header), goes back from its detail by 返回, and waits for the list again. */
	private static void openAndGoBack(Activity screen, AdapterView<?> rows, Class<? extends Activity> expected) {
		// Row 1 is the first row under the list's header.
		touchRow(rows, 1);
		Activity detail = next(screen, expected);
		waitForAnswer();
		// The back bar finishes the detail, which the assertion checks before the list is resumed.
		touch(detail.findViewById(R.id.titlebar_left_ll));
		assertTrue(detail.isFinishing());
		resume(screen);
		// Resuming reloads the list; waiting for rows keeps the next round from touching an empty
		// list.
		waitFor(() -> count(rows) > 0);
	}

	/** Opens the customer list and the detail of its first customer. */
	private static Activity firstCustomer(MainActivity main, Class<? extends Activity> expected) {
		// Index 1 of the CRM menu opens the customer list, and the detail opened is the first row
		// of its first pager page.
		Activity customers = crm(main, 1, CustomerActivity.class);
		waitForAnswer();
		waitFor(() -> count(list(page(customers, R.id.vp, 0), R.id.lv)) > 0);
		row(list(page(customers, R.id.vp, 0), R.id.lv), 0).performClick();
		Activity detail = next(customers, expected);
		waitForAnswer();
		return detail;
	}

	/** Takes the customer's photo with the camera, on a phone where the app has kept no picture yet. */
	private static void takePhoto(Activity detail, int picture) {
		// External storage reads as mounted, so the camera path can be offered.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File folder = new File(SignActivity.PATH_IMAGE);
		// Every file the image folder holds is removed, then the folder itself, so each photo
		// starts from a missing folder.
		for (File kept : folder.exists() ? folder.listFiles() : new File[0]) {
			kept.delete();
		}
		folder.delete();
		TestSupport.tap(detail.findViewById(picture));
		// The picture dialog's tv_camera chooses the camera over other sources.
		clickInDialog(R.id.tv_camera);
		Intent capture = shadowOf(detail).getNextStartedActivity();
		// The camera request is answered OK with no data.
		shadowOf(detail).receiveResult(capture, Activity.RESULT_OK, null);
		// The next request the screen starts is answered with a 30 by 30 bitmap under "data". The
		// stored head_pic then shows that the upload ran.
		shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888)));
	}

	/**
	 * Sets text straight on a view inside a page, for fields the activity-based type helper does
	 * not reach.
	 */
	private static void typeIn(View view, int id, String text) {
		((TextView) view.findViewById(id)).setText(text);
	}

	/** Taps a row of a list whose screen listens for item clicks. */
	private static void pick(Activity activity, int list, int position) {
		ListView view = (ListView) activity.findViewById(list);
		// ListView positions count header views, so the position is offset by the header count,
		// while the id argument gets the row's own index.
		view.performItemClick(row(view, position), position + view.getHeaderViewsCount(), position);
	}
}
