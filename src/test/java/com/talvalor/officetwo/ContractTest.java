/*
 * Drives the CRM screens under Robolectric against a backend started afresh for each test, then
 * checks both what the screens show and the rows the backend store holds. Setup builds a team with
 * an administrator and a member, 张三, who is placed in a department and position and registered as
 * the contract approver. Most tests create customers, products and contracts straight through
 * `call`, then log in, open a CRM entry by its index, and work the widgets with the `TestSupport`
 * helpers. Approval runs through `decide`, which finds the contract's workflow row and examines it
 * as 张三. After each navigation or click that loads data, the tests wait for the answer before they
 * read any view.
 */
package com.talvalor.officetwo;

import static com.talvalor.officetwo.TestSupport.call;
import static com.talvalor.officetwo.TestSupport.click;
import static com.talvalor.officetwo.TestSupport.clickWord;
import static com.talvalor.officetwo.TestSupport.clickInDialog;
import static com.talvalor.officetwo.TestSupport.count;
import static com.talvalor.officetwo.TestSupport.crm;
import static com.talvalor.officetwo.TestSupport.examine;
import static com.talvalor.officetwo.TestSupport.fetch;
import static com.talvalor.officetwo.TestSupport.list;
import static com.talvalor.officetwo.TestSupport.login;
import static com.talvalor.officetwo.TestSupport.memberOf;
import static com.talvalor.officetwo.TestSupport.next;
import static com.talvalor.officetwo.TestSupport.page;
import static com.talvalor.officetwo.TestSupport.popup;
import static com.talvalor.officetwo.TestSupport.resume;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvalor.officetwo.activity.MainActivity;
import com.talvalor.officetwo.activity.work.business_opportunity.AddBusiOppoActivity;
import com.talvalor.officetwo.activity.work.business_opportunity.BusiOppoMainActivity;
import com.talvalor.officetwo.activity.work.business_opportunity.CustormListForBusinessActivity;
import com.talvalor.officetwo.activity.work.business_opportunity.SelectCustomerActivity;
import com.talvalor.officetwo.activity.work.contract.AddOrderProductActivity;
import com.talvalor.officetwo.activity.work.contract.ContaractDetailActivity;
import com.talvalor.officetwo.activity.work.contract.ContractFzrListActivity;
import com.talvalor.officetwo.activity.work.contract.ContractMainActivity;
import com.talvalor.officetwo.activity.work.contract.CreateContractActivity;
import com.talvalor.officetwo.activity.work.contract.CustomerCantactsActivity;
import com.talvalor.officetwo.activity.work.contract.EditContaractActivity;
import com.talvalor.officetwo.activity.work.contract.EditContaractActivity01;
import com.talvalor.officetwo.activity.work.contract.OrderProductActivity;
import com.talvalor.officetwo.activity.work.contract.OrderProductActivity02;
import com.talvalor.officetwo.activity.work.contract.ProductMainListActivity02;
import com.talvalor.officetwo.activity.work.customer.ComCustomerDetailActivity;
import com.talvalor.officetwo.activity.work.customer.CustmorContractActivity;
import com.talvalor.officetwo.activity.work.customer.CustomerActivity;
import com.talvalor.officetwo.activity.work.dashboard.DashboardActivity;
import com.talvalor.officetwo.activity.work.dashboard.DeptDashboardActivity;
import com.talvalor.officetwo.activity.work.dashboard.StfDashboardActivity;
import com.talvalor.officetwo.activity.work.product.AddProductActivity;
import com.talvalor.officetwo.activity.work.product.AddProductTypeActivity;
import com.talvalor.officetwo.activity.work.product.AddWarehouseAcctivity;
import com.talvalor.officetwo.activity.work.product.ProductMainListActivity;
import com.talvalor.officetwo.activity.work.product.ProductTypeListActivity;
import com.talvalor.officetwo.activity.work.product.ProductWarehouseActivity;
import com.talvalor.officetwo.activity.work.product.UpdataProductActivity;
import com.talvalor.officetwo.activity.work.ranking_list.RankingListMainActivity;
import com.talvalor.officetwo.activity.work.sales_target.EditSalesTargertActivity;
import com.talvalor.officetwo.activity.work.sales_target.SalesTargertAmountActivity;
import com.talvalor.officetwo.activity.work.sales_target.SalesTargetMainActivity;
import com.talvalor.officetwo.activity.work.sales_target.SalesTargetSettingActivity;
import com.talvalor.officetwo.server.Backend;
import com.talvalor.officetwo.util.SharedPrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.time.YearMonth;

/** The contract, product, sales target, dashboard and ranking jobs. */
@RunWith(RobolectricTestRunner.class)
public class ContractTest {

	private static final String ADMIN = "13900000031";
	private static final String MEMBER = "13900000032";
	private static final String PASSWORD = "secret1";
	/**
	 * Computed once when the class loads. `LocalDate.toString` gives the ISO yyyy-MM-dd form,
	 * which is what `contract` sends as its dates and what the detail screen is expected to show.
	 */
	private static final String TODAY = LocalDate.now().toString();

	/**
	 * Replaced before every test, so store lookups and counts never see rows left by another test.
	 */
	private Backend backend;
	private String team;
	private String adminId;
	private String memberId;

	/** A team whose member 张三, of 销售部, holds the position that may approve contracts. */
	@Before
	public void startBackend() throws Exception {
		// A new backend for each test is why lists such as the contract list can be expected to
		// start empty.
		backend = Backend.start();
		// The photo steps write JPEG files under external storage paths, and the gallery case uses
		// `getExternalStorageDirectory` directly.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers the administrator and creates the company. The returned team id is passed as
		// `company_id` in every later call.
		team = TestSupport.teamOf(backend, ADMIN, PASSWORD, "王经理", "星光科技");
		// The administrator's id is read back from the store by mobile number. It is later
		// expected as a contract's `own_id` and used as a contract's representative.
		adminId = backend.store.find("user", "mobile", ADMIN).getString("id");
		memberId = memberOf(backend, team, MEMBER, PASSWORD, "张三");
		// Each `result` call returns the new row's id: the department first, then a position under
		// it.
		String sales = result("department/add-organize", "company_id", team, "id", "0", "name", "销售部");
		String director = result("department/add-position", "company_id", team, "id", sales, "name", "销售总监");
		// Places 张三 in the new department and position. The department dashboard and the ranking
		// checks depend on this membership.
		call("address-book/update-position", "company_id", team, "user_id", memberId, "department_id", sales,
				"position_id", director);
		// Makes holders of the director position the approvers for this examine type. This is why
		// the create screen names 张三 as approver, and why his own contract has no one to approve
		// it.
		call("examine/add-position", "company_id", team, "type", "4", "department_position", director);
		SharedPrefUtil.setAdmin("");
	}

	@Test
	public void createAContractAndSeeItInTheListAndItsDetail() throws Exception {
		// The customer id is kept so the saved contract can be found later by its `custorm_id`.
		String customer = customer("远航贸易");
		Activity contracts = crm(login(ADMIN, PASSWORD), 2, ContractMainActivity.class);
		waitForAnswer();
		// A fresh backend holds no contracts, so the list starts at zero rows.
		assertEquals(0, list(contracts, R.id.lv).getCount());
		clickWord(contracts, "添加");
		Activity create = next(contracts, CreateContractActivity.class);
		waitForAnswer();
		// An approver exists, so the approver is filled in and the warning stays hidden.
		// `aContractNeedsAnApproverOtherThanItsMaker` shows the opposite case.
		assertEquals("张三", text(create, R.id.tv_approval));
		assertEquals(View.GONE, create.findViewById(R.id.warning).getVisibility());
		click(create, R.id.tv_status);
		// The `tv_03` choice is what the store later holds as status "3" and what the detail shows
		// as 已回款.
		clickInDialog(R.id.tv_03);
		click(create, R.id.tv_customer);
		pickRow(next(create, SelectCustomerActivity.class), R.id.lv, create);
		click(create, R.id.et_a_leader);
		pickRow(next(create, CustomerCantactsActivity.class), R.id.lv, create);
		click(create, R.id.et_b_leader);
		// The first representative row is the administrator: the saved `own_id` is `adminId` and
		// the detail's B-side leader reads 王经理.
		pickRow(next(create, ContractFzrListActivity.class), R.id.lv, create);
		dates(create);
		type(create, R.id.et_contract_amount, "50000");
		// The media provider has to be registered before the photo is taken, so the screen's use
		// of the `media` authority reaches the test provider.
		Robolectric.setupContentProvider(TestSupport.MediaScanner.class, "media");
		clickWord(create, "照片");
		clickInDialog(R.id.tv_photo);
		// Stands in for the camera by writing a JPEG to the file the screen reads under its
		// `PATH_IMAGE`.
		photo(create, MediaStore.ACTION_IMAGE_CAPTURE, new File(CreateContractActivity.PATH_IMAGE, "sign.jpg"));
		click(create, R.id.titlebar_right_Txt);
		waitFor(create::isFinishing);

		JSONObject contract = backend.store.find("contract", "custorm_id", customer);
		assertEquals("50000", contract.getString("price"));
		assertEquals("3", contract.getString("status"));
		assertEquals(adminId, contract.getString("own_id"));
		// The contact name comes from the chosen customer's contact 李华, which `customer` always
		// sets.
		assertEquals("李华", contract.getString("custorm_name"));
		// Resuming the list screen makes it load again, so the new contract appears.
		resume(contracts);
		waitForAnswer();
		View first = row(list(contracts, R.id.lv), 0);
		assertEquals("远航贸易", textOf(first, R.id.tv_customer));
		assertEquals("50000", textOf(first, R.id.tv_account));
		// The row shows approval state while the detail's `tv_status` shows the chosen status. The
		// same contract is therefore 待审批 here and 已回款 there.
		assertEquals("待审批", textOf(first, R.id.tv_state));
		first.performClick();
		Activity detail = next(contracts, ContaractDetailActivity.class);
		waitForAnswer();
		assertEquals("已回款", text(detail, R.id.tv_status));
		assertEquals("王经理", text(detail, R.id.tv_b_leader));
		assertEquals(TODAY, text(detail, R.id.tv_qy_date));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_01).getVisibility());
		// The uploaded photo's stored path must resolve to a non-empty file on the app host.
		assertTrue(fetch("http://app.example/" + contract.getString("photo1")).length > 0);
	}

	@Test
	public void anEmptyContractListPulledDownShowsTheContractsMadeSince() throws Exception {
		Activity contracts = crm(login(ADMIN, PASSWORD), 2, ContractMainActivity.class);
		waitForAnswer();
		// The contract is made after the empty list has loaded, so only the pull-down refresh can
		// bring it in.
		contract(customer("远航贸易"), adminId, "50000");
		TestSupport.pullDown(list(contracts, R.id.lv));
		waitForAnswer();
		assertEquals(1, count(list(contracts, R.id.lv)));
	}

	@Test
	public void contractFromACustomerOrdersProductsThatShowBack() throws Exception {
		customer("远航贸易");
		product("智能门锁", "50");
		MainActivity main = login(ADMIN, PASSWORD);
		Activity customers = crm(main, 1, CustomerActivity.class);
		waitForAnswer();
		// The customer list on page 0 of the pager loads asynchronously, so the first row is read
		// only once one exists.
		waitFor(() -> count(list(page(customers, R.id.vp, 0), R.id.lv)) > 0);
		row(list(page(customers, R.id.vp, 0), R.id.lv), 0).performClick();
		Activity detail = next(customers, ComCustomerDetailActivity.class);
		waitForAnswer();
		((ViewPager) detail.findViewById(R.id.view_pager)).setCurrentItem(2);
		clickWord(detail, "创建合同");
		Activity create = next(detail, CustmorContractActivity.class);
		waitForAnswer();
		// Created from a customer, so its contact is filled in before anything is picked.
		assertEquals("李华", text(create, R.id.et_a_leader));
		click(create, R.id.tv_status);
		clickInDialog(R.id.tv_01);
		click(create, R.id.et_b_leader);
		pickRow(next(create, ContractFzrListActivity.class), R.id.lv, create);
		dates(create);
		type(create, R.id.et_contract_amount, "12000");

		// The order screens pass the chosen products back through the create screen and save
		// nothing on their own; the form check below expects `contract_product` to stay empty
		// while nothing is saved.
		click(create, R.id.tv_buy_thing);
		Activity order = next(create, OrderProductActivity.class);
		waitForAnswer();
		click(order, R.id.ly_add_order);
		Activity add = next(order, AddOrderProductActivity.class);
		click(add, R.id.tv_order_type);
		Activity products = next(add, ProductMainListActivity02.class);
		waitForAnswer();
		pickRow(products, R.id.lv, add);
		// Three pieces against the product's stock of 50, so the stock check passes.
		type(add, R.id.et_num, "3");
		click(add, R.id.titlebar_right_Txt);
		returnWhenFinished(add, order);
		waitFor(() -> list(order, R.id.listview).getAdapter() != null);
		assertEquals("智能门锁", textOf(row(list(order, R.id.listview), 0), R.id.tv_product_name));
		click(order, R.id.titlebar_right_Txt);
		returnWhenFinished(order, create);
		// The create screen sums the ordered pieces: one line of 3 gives 共计3件.
		assertEquals("共计3件", text(create, R.id.tv_buy_thing));
		click(create, R.id.titlebar_right_Txt);
		waitFor(create::isFinishing);

		resume(detail);
		waitForAnswer();
		View contracts = page(detail, R.id.view_pager, 2);
		// The contracts page reloads after resume, so the check waits until exactly the one new
		// contract is listed.
		waitFor(() -> list(contracts, R.id.listview).getCount() == 1);
		row(list(contracts, R.id.listview), 0).performClick();
		Activity contract = next(detail, ContaractDetailActivity.class);
		waitForAnswer();
		assertEquals("12000", text(contract, R.id.tv_contract_amount));
		assertEquals("李华", text(contract, R.id.tv_a_leader));
		assertEquals("共3件", text(contract, R.id.tv_buy_thing));
		click(contract, R.id.tv_buy_thing);
		Activity ordered = next(contract, OrderProductActivity02.class);
		waitForAnswer();
		// The detail's order view must show the quantity 3 that was entered, not a default.
		assertEquals("3", textOf(row(list(ordered, R.id.listview), 0), R.id.tv_num));
	}

	@Test
	public void aCameraLeftWithoutAPhotoAddsNoSecondPhotoToACustomersContract() throws Exception {
		customer("远航贸易");
		Activity customers = crm(login(ADMIN, PASSWORD), 1, CustomerActivity.class);
		waitForAnswer();
		waitFor(() -> count(list(page(customers, R.id.vp, 0), R.id.lv)) > 0);
		row(list(page(customers, R.id.vp, 0), R.id.lv), 0).performClick();
		Activity detail = next(customers, ComCustomerDetailActivity.class);
		waitForAnswer();
		((ViewPager) detail.findViewById(R.id.view_pager)).setCurrentItem(2);
		clickWord(detail, "创建合同");
		Activity create = next(detail, CustmorContractActivity.class);
		Robolectric.setupContentProvider(TestSupport.MediaScanner.class, "media");
		// `rl_01` is the first photo slot. A returned photo makes its marker `tv_01` visible.
		click(create, R.id.rl_01);
		clickInDialog(R.id.tv_photo);
		photo(create, MediaStore.ACTION_IMAGE_CAPTURE, new File(CustmorContractActivity.PATH_IMAGE, "sign.jpg"));
		assertEquals(View.VISIBLE, create.findViewById(R.id.tv_01).getVisibility());
		click(create, R.id.rl_02);
		clickInDialog(R.id.tv_photo);
		// The camera intent for the second slot is answered with `RESULT_CANCELED` and no data,
		// the way a camera left without shooting answers.
		shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		// With no photo returned, the second slot's marker must stay hidden rather than count a
		// photo.
		assertEquals(View.GONE, create.findViewById(R.id.tv_02).getVisibility());
	}

	@Test
	public void theContractsPastTheFirstPageStayReachableAfterOneIsOpened() throws Exception {
		String customer = customer("远航贸易");
		// Prices 1000 through 1012 also make the codes HT1000 through HT1012, so every contract is
		// distinct.
		for (int i = 0; i < 13; i++) {
			contract(customer, adminId, String.valueOf(1000 + i));
		}
		Activity contracts = crm(login(ADMIN, PASSWORD), 2, ContractMainActivity.class);
		waitForAnswer();
		AdapterView<?> rows = list(contracts, R.id.lv);
		// The first page holds 10 rows. Loading more brings the other 3, since 10 + 3 = 13.
		TestSupport.more(rows);
		waitFor(() -> count(rows) == 13);
		openFirst(contracts);
		resume(contracts);
		waitForAnswer();
		// Coming back from the detail reloads only the first page, 10 rows.
		assertEquals(10, count(rows));
		// Loading more must again reach all 13, so the paging position must start over with the
		// reload.
		TestSupport.more(rows);
		waitFor(() -> count(rows) == 13);
	}

	@Test
	public void eachContractShowsItsOwnPaidOrVoidMarkAfterTheRowsAreReusedByScrolling() throws Exception {
		String customer = customer("远航贸易");
		for (int i = 0; i < 10; i++) {
			String id = contract(customer, adminId, String.valueOf(3000 + i));
			// `1 + i % 4` cycles through statuses 1, 2, 3, 4, 1, 2, 3, 4, 1, 2, so 3 and 4 each
			// occur for a mix of rows.
			backend.store.get("contract", id).put("status", String.valueOf(1 + i % 4));
		}
		Activity contracts = crm(login(ADMIN, PASSWORD), 2, ContractMainActivity.class);
		waitForAnswer();
		AdapterView<?> rows = list(contracts, R.id.lv);
		waitFor(() -> count(rows) == 10);
		for (int step = 0; step < 20; step++) {
			// The selection scrolls down from 0 to 9 and back from 9 to 0 (step 10 gives 9, step
			// 19 gives 0), which makes the list reuse row views in both directions.
			rows.setSelection(step < 10 ? step : 19 - step);
			// Runs the pending layout on the main looper so the children reflect the new selection
			// before they are read.
			shadowOf(Looper.getMainLooper()).idle();
			for (int i = 0; i < rows.getChildCount(); i++) {
				View row = rows.getChildAt(i);
				// Only rows that carry a contract number and are on screen are checked. Other
				// children, and rows scrolled out of view, are skipped.
				if (row.findViewById(R.id.tv_contract_num) != null && row.getLocalVisibleRect(new Rect())) {
					String code = textOf(row, R.id.tv_contract_num);
					// Each row's code maps back to one store row because the codes HT3000 through
					// HT3009 are unique.
					String status = backend.store.find("contract", "contract_code", code).getString("status");
					// The mark must be shown exactly for statuses "3" and "4". A recycled row must
					// never keep the mark of the contract it showed before.
					assertEquals(code + " (" + status + ")", "3".equals(status) || "4".equals(status),
							row.findViewById(R.id.img_state).isShown());
				}
			}
		}
	}

	@Test
	public void theContractPickerMarksEachPaidOrVoidContractAndItsLastIsPickedByFinger() throws Exception {
		String customer = customer("远航贸易");
		for (int i = 0; i < 10; i++) {
			String id = contract(customer, adminId, String.valueOf(3000 + i));
			// Offset by one from the list test: contract i gets `1 + (i + 1) % 4`, so HT3000 gets
			// status 2 and HT3009 gets `1 + 10 % 4 = 3`.
			backend.store.get("contract", id).put("status", String.valueOf(1 + (i + 1) % 4));
		}
		Activity opportunities = crm(login(ADMIN, PASSWORD), 10, BusiOppoMainActivity.class);
		waitForAnswer();
		// `touchWord` and `touch` send touch events rather than calling `performClick`, so the
		// views' own touch handling is exercised.
		TestSupport.touchWord(opportunities.getWindow().getDecorView(), "添加");
		Activity add = next(opportunities, AddBusiOppoActivity.class);
		TestSupport.touchWord(add.getWindow().getDecorView(), "客户");
		Activity customers = next(add, SelectCustomerActivity.class);
		waitForAnswer();
		TestSupport.touchRow(list(customers, R.id.lv), 1);
		returnWhenFinished(customers, add);
		TestSupport.touchWord(add.getWindow().getDecorView(), "合同");
		Activity picker = next(add, CustormListForBusinessActivity.class);
		// Picking a customer first is what lets the contract picker list that customer's
		// contracts.
		waitForAnswer();
		AdapterView<?> rows = list(picker, R.id.listview);
		// All ten contracts must be laid out at once as children, which lets each row be checked
		// without scrolling.
		assertEquals(10, rows.getChildCount());
		for (int i = 0; i < 10; i++) {
			View row = rows.getChildAt(i);
			String code = textOf(row, R.id.tv_contract_num);
			String status = backend.store.find("contract", "contract_code", code).getString("status");
			assertEquals(code + " (" + status + ")", "3".equals(status) || "4".equals(status),
					row.findViewById(R.id.img_state).isShown());
		}
		View last = rows.getChildAt(9);
		// The last child must end within the list's height, or the touch below would land outside
		// the list.
		assertTrue("the last contract lies past the list's end", last.getBottom() <= rows.getHeight());
		TestSupport.touch(last);
		returnWhenFinished(picker, add);
		// The last row gives HT3000, the first contract made, so the picker lists the newest
		// contracts first.
		assertEquals("HT3000", text(add, R.id.tv_contract));
	}

	@Test
	public void editAWaitingContractThenOnlyItsStatusAndOrderOnceAgreed() throws Exception {
		String id = contract(customer("远航贸易"), adminId, "50000");
		Activity contracts = crm(login(ADMIN, PASSWORD), 2, ContractMainActivity.class);
		waitForAnswer();
		Activity detail = openFirst(contracts);
		// An unapproved contract opens `EditContaractActivity` with every field editable.
		assertEquals("待审批", text(detail, R.id.tv_state));
		click(detail, R.id.titlebar_right_Txt);
		Activity edit = next(detail, EditContaractActivity.class);
		waitForAnswer();
		type(edit, R.id.et_contract_amount, "60000");
		click(edit, R.id.titlebar_right_Txt);
		waitFor(edit::isFinishing);
		// The amount change is saved to the store's `price`.
		assertEquals("60000", backend.store.get("contract", id).getString("price"));

		decide(id, true);
		resume(contracts);
		waitForAnswer();
		detail = openFirst(contracts);
		assertEquals("已同意", text(detail, R.id.tv_state));
		click(detail, R.id.titlebar_right_Txt);
		// Once agreed, the edit button opens `EditContaractActivity01` instead, which changes only
		// status and order details.
		Activity agreed = next(detail, EditContaractActivity01.class);
		waitForAnswer();
		click(agreed, R.id.tv_status);
		clickInDialog(R.id.tv_03);
		// The consignee field stays hidden until 添加订单 is clicked.
		assertFalse(agreed.findViewById(R.id.et_get_thing_person).isShown());
		clickWord(agreed, "添加订单");
		assertTrue(agreed.findViewById(R.id.et_get_thing_person).isShown());
		type(agreed, R.id.et_get_thing_person, "李华");
		type(agreed, R.id.et_mobile, "13712345678");
		click(agreed, R.id.titlebar_right_Txt);
		waitFor(agreed::isFinishing);
		JSONObject contract = backend.store.get("contract", id);
		assertEquals("3", contract.getString("status"));
		assertEquals("李华", contract.getString("consignee"));
		// Saving the order gives the contract an `order_code` starting with DD. The price stays at
		// the 60000 set before approval.
		assertTrue(contract.getString("order_code").startsWith("DD"));
		assertEquals("60000", contract.getString("price"));
	}

	@Test
	public void aRefusedContractIsDeletedFromItsDetail() throws Exception {
		String id = contract(customer("远航贸易"), adminId, "50000");
		// Refused before login, so the list already shows 不同意 on its first load.
		decide(id, false);
		Activity contracts = crm(login(ADMIN, PASSWORD), 2, ContractMainActivity.class);
		waitForAnswer();
		assertEquals("不同意", textOf(row(list(contracts, R.id.lv), 0), R.id.tv_state));
		// Filter positions are indexes into the `lv_select` list. Position 2 lists only agreed
		// contracts, so the refused one disappears.
		filter(contracts, 2); // 已同意
		assertEquals(0, count(list(contracts, R.id.lv)));
		filter(contracts, 3); // 不同意
		assertEquals(1, count(list(contracts, R.id.lv)));
		Activity detail = openFirst(contracts);
		// For a refused contract, the title bar's right action reads 删除 rather than opening an
		// edit screen.
		assertEquals("删除", text(detail, R.id.titlebar_right_Txt));
		click(detail, R.id.titlebar_right_Txt);
		// Deletion waits for the confirmation dialog's `tv_right` button.
		clickInDialog(R.id.tv_right);
		waitFor(detail::isFinishing);
		assertEquals(null, backend.store.find("contract", "id", id));
		// Deleting the contract must also remove its workflow row, leaving no approval behind.
		assertTrue(backend.store.table("workflow").isEmpty());
	}

	@Test
	public void theContractFormsOwnChecks() throws Exception {
		customer("远航贸易");
		Activity contracts = crm(login(ADMIN, PASSWORD), 2, ContractMainActivity.class);
		click(contracts, R.id.titlebar_right_ll);
		Activity create = next(contracts, CreateContractActivity.class);
		waitForAnswer();
		click(create, R.id.titlebar_right_Txt);
		// Checks run in order: status first, then customer. Each save stops at the first field
		// that is missing.
		waitForToast("状态不能为空");
		click(create, R.id.tv_status);
		clickInDialog(R.id.tv_01);
		click(create, R.id.titlebar_right_Txt);
		waitForToast("请选择客户");

		// ordering more than the stock holds, or without a product
		product("智能门锁", "2");
		click(create, R.id.tv_buy_thing);
		Activity order = next(create, OrderProductActivity.class);
		click(order, R.id.ly_add_order);
		Activity add = next(order, AddOrderProductActivity.class);
		type(add, R.id.et_num, "3");
		// Without a product the quantity is not checked yet, and the product check fires first.
		click(add, R.id.titlebar_right_Txt);
		waitForToast("请选择产品");
		click(add, R.id.tv_order_type);
		pickRow(next(add, ProductMainListActivity02.class), R.id.lv, add);
		click(add, R.id.titlebar_right_Txt);
		// With the product picked, 3 against a stock of 2 is refused.
		waitForToast("库存数量不足");
		assertTrue(backend.store.table("contract_product").isEmpty());
	}

	@Test
	public void anOrderOfMoreThanAnyStockHoldsIsRefused() throws Exception {
		product("智能门锁", "2");
		Activity contracts = crm(login(ADMIN, PASSWORD), 2, ContractMainActivity.class);
		click(contracts, R.id.titlebar_right_ll);
		Activity create = next(contracts, CreateContractActivity.class);
		waitForAnswer();
		click(create, R.id.tv_buy_thing);
		Activity order = next(create, OrderProductActivity.class);
		click(order, R.id.ly_add_order);
		Activity add = next(order, AddOrderProductActivity.class);
		click(add, R.id.tv_order_type);
		pickRow(next(add, ProductMainListActivity02.class), R.id.lv, add);
		// 30000000000 is larger than the 32-bit int maximum of 2147483647, so the stock check must
		// also refuse a count that does not fit an int.
		type(add, R.id.et_num, "30000000000");
		click(add, R.id.titlebar_right_Txt);
		waitForToast("库存数量不足");
		assertTrue(backend.store.table("contract_product").isEmpty());
	}

	@Test
	public void aContractNeedsAnApproverOtherThanItsMaker() throws Exception {
		// 张三 alone may approve contracts: his own has no one to approve it
		String customer = JSON.parseObject(call("crm/customer/add-company-customer", "user_id", memberId, "company_id",
				team, "company_name", "远航贸易", "username", "李华", "mobile", "13712345678")).getString("result");
		Activity contracts = crm(login(MEMBER, PASSWORD), 2, ContractMainActivity.class);
		click(contracts, R.id.titlebar_right_ll);
		Activity create = next(contracts, CreateContractActivity.class);
		waitForAnswer();
		// 张三 is the only approver, so his own form shows the warning and leaves the approver
		// empty.
		assertEquals(View.VISIBLE, create.findViewById(R.id.warning).getVisibility());
		assertEquals("", text(create, R.id.tv_approval));
		// The backend is checked directly as well, so the refusal does not depend only on the
		// screen.
		JSONObject answer = JSON.parseObject(call("crm/contract/add-contract", "user_id", memberId, "company_id", team,
				"custorm_id", customer, "price", "100", "status", "1"));
		assertEquals("没有审批人，无法提交申请", answer.getString("message"));
	}

	@Test
	public void addAProductWithItsCategoryAndWarehouseThenEditIt() throws Exception {
		Activity products = crm(login(ADMIN, PASSWORD), 3, ProductMainListActivity.class);
		// The add button appears only once the screen knows it is the administrator's, so the
		// click waits for it.
		waitFor(() -> products.findViewById(R.id.titlebar_right_ll).getVisibility() == View.VISIBLE);
		click(products, R.id.titlebar_right_ll);
		Activity add = next(products, AddProductActivity.class);
		click(add, R.id.titlebar_right_Txt);
		// The picture is checked before the name, so a save with neither reports the picture.
		waitForToast("请选择产品图片");
		TestSupport.touchWord(add.getWindow().getDecorView(), "产品图片");
		clickInDialog(R.id.tv_photo);
		// Answers the gallery pick with a file address, unlike the camera case, where the screen
		// reads the file it named.
		photo(add, Intent.ACTION_PICK, new File(Environment.getExternalStorageDirectory(), "door.jpg"));
		click(add, R.id.titlebar_right_Txt);
		waitForToast("产品名称");
		type(add, R.id.et_name, "智能门锁");
		type(add, R.id.et_marketPrice, "1999");
		type(add, R.id.et_store, "50");
		clickWord(add, "产品类型");
		// No categories or warehouses exist yet, so each is created through its add screen and
		// then picked.
		pickNew(next(add, ProductTypeListActivity.class), AddProductTypeActivity.class, "安防设备", add);
		clickWord(add, "仓库");
		pickNew(next(add, ProductWarehouseActivity.class), AddWarehouseAcctivity.class, "一号仓库", add);
		click(add, R.id.titlebar_right_Txt);
		returnWhenFinished(add, products);

		waitFor(() -> list(products, R.id.lv).getCount() == 1);
		View first = row(list(products, R.id.lv), 0);
		// The list formats the market price with a ¥ prefix.
		assertEquals("¥1999", textOf(first, R.id.item_tvMarketPrice));
		first.findViewById(R.id.item_ll).performClick();
		Activity detail = next(products, UpdataProductActivity.class);
		waitForAnswer();
		assertEquals("安防设备", text(detail, R.id.tv_type));
		assertEquals("一号仓库", text(detail, R.id.tv_storeHouse));
		String picture = backend.store.find("product", "product_name", "智能门锁").getString("product_pic");
		// Product pictures are served from the API host, not the host that serves contract photos.
		assertTrue(fetch("http://api.server.example/" + picture).length > 0);
		click(detail, R.id.titlebar_right_Txt);
		// The detail and the edit screen are both `UpdataProductActivity`. The title button on the
		// detail opens a second instance for editing.
		Activity edit = next(detail, UpdataProductActivity.class);
		waitForAnswer();
		type(edit, R.id.et_marketPrice, "1799");
		click(edit, R.id.titlebar_right_Txt);
		returnWhenFinished(edit, detail);
		// After the edit returns, the detail must show the new price, not the one it loaded first.
		waitFor(() -> "1799".equals(text(detail, R.id.et_marketPrice)));
		assertEquals("1799", backend.store.find("product", "product_name", "智能门锁").getString("market_price"));
	}

	@Test
	public void aMemberSeesProductsButCannotAddOrEditThem() throws Exception {
		product("智能门锁", "50");
		Activity products = crm(login(MEMBER, PASSWORD), 3, ProductMainListActivity.class);
		waitFor(() -> list(products, R.id.lv).getCount() == 1);
		// Members see the list without an add button. On the detail, both save and delete are
		// hidden.
		assertEquals(View.GONE, products.findViewById(R.id.titlebar_right_ll).getVisibility());
		row(list(products, R.id.lv), 0).findViewById(R.id.item_ll).performClick();
		Activity detail = next(products, UpdataProductActivity.class);
		waitForAnswer();
		assertEquals("智能门锁", text(detail, R.id.et_name));
		assertEquals(View.GONE, detail.findViewById(R.id.titlebar_right_Txt).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.tv_del).getVisibility());
	}

	@Test
	public void setTheMonthsSalesTargetsAndChangeOne() throws Exception {
		Activity targets = crm(login(ADMIN, PASSWORD), 6, SalesTargetMainActivity.class);
		waitForAnswer();
		// No targets exist this month yet, so the empty view shows.
		assertEquals(View.VISIBLE, targets.findViewById(R.id.ll_noData).getVisibility());
		click(targets, R.id.titlebar_right_ll);
		Activity setting = next(targets, SalesTargetSettingActivity.class);
		// The settings list is built asynchronously, so rows are read only after it has an
		// adapter.
		waitFor(() -> list(setting, R.id.lv).getAdapter() != null);
		for (int i = 0; i < 2; i++) {
			row(list(setting, R.id.lv), i).performClick();
			Activity amount = next(setting, SalesTargertAmountActivity.class);
			click(amount, R.id.titlebar_right_Txt);
			// An empty amount is refused before anything is sent.
			waitForToast("请输入目标金额");
			type(amount, R.id.et_amount, i == 0 ? "50000" : "80000");
			click(amount, R.id.titlebar_right_Txt);
			returnWhenFinished(amount, setting);
		}
		// The total sums the two amounts: 50000 + 80000 = 130000.
		assertEquals("130000元", text(setting, R.id.tv_allNum_02));
		click(setting, R.id.titlebar_right_Txt);
		waitFor(setting::isFinishing);

		resume(targets);
		waitForAnswer();
		assertEquals("130000元", text(targets, R.id.tv_allNum));
		View first = row(list(targets, R.id.lv), 0);
		// 王经理 leads the list, holding the 50000 set on the first settings row.
		assertEquals("王经理", textOf(first, R.id.tv_name));
		first.performClick();
		Activity edit = next(targets, EditSalesTargertActivity.class);
		click(edit, R.id.titlebar_right_Txt);
		// The edit screen words its empty-amount refusal differently from the settings screen.
		waitForToast("请输入正确的目标金额");
		type(edit, R.id.et_amount, "60000");
		click(edit, R.id.titlebar_right_Txt);
		waitFor(edit::isFinishing);
		resume(targets);
		waitForAnswer();
		// Replacing 王经理's 50000 with 60000 gives 60000 + 80000 = 140000.
		assertEquals("140000元", text(targets, R.id.tv_allNum));
	}

	@Test
	public void onlyALeaderSetsTargets() throws Exception {
		Activity targets = crm(login(MEMBER, PASSWORD), 6, SalesTargetMainActivity.class);
		// A member never gets the button to set targets.
		waitFor(() -> targets.findViewById(R.id.titlebar_right_ll).getVisibility() == View.GONE);
		// The backend must refuse the save for a member even when the screen is bypassed. `mouth`
		// takes `YearMonth`'s yyyy-MM form.
		JSONObject answer = JSON.parseObject(call("crm/sale-target/save-target", "user_id", memberId, "company_id", team,
				"mouth", YearMonth.now().toString(), "users", memberId, "targert_money", "1000000"));
		assertEquals("只有管理员可以设置销售目标", answer.getString("message"));
	}

	@Test
	public void dashboardsShowTargetsAndWhatTheAgreedContractsReached() throws Exception {
		String customer = customer("远航贸易");
		decide(contract(customer, adminId, "50000"), true);
		// The refused 7000 must not count toward what was reached. Only the agreed 50000 does.
		decide(contract(customer, adminId, "7000"), false);
		// Users and amounts are paired by position in the two comma-separated lists: administrator
		// 100000, member 30000.
		call("crm/sale-target/save-target", "user_id", adminId, "company_id", team, "mouth", YearMonth.now().toString(),
				"users", adminId + "," + memberId, "targert_money", "100000,30000");
		Activity dashboard = crm(login(ADMIN, PASSWORD), 5, DashboardActivity.class);
		// `main_FL` gains one child per view shown: the personal view first, then the company
		// view, then the list of people.
		ViewGroup tabs = (ViewGroup) dashboard.findViewById(R.id.main_FL);
		waitFor(() -> "50000".equals(textOf(tabs.getChildAt(0), R.id.tv_trueMoney)));
		assertEquals("100000", textOf(tabs.getChildAt(0), R.id.tv_targertMoney));
		// Both contracts count in `tv_saleFunnel_04`, while `tv_saleFunnel_02` counts one of them.
		waitFor(() -> "2".equals(textOf(tabs.getChildAt(0), R.id.tv_saleFunnel_04)));
		assertEquals("1", textOf(tabs.getChildAt(0), R.id.tv_saleFunnel_02));
		// Two-digit month plus 月. In January, the month before is 12, so the word is 12月.
		String lastMonth = String.format("%02d月", YearMonth.now().minusMonths(1).getMonthValue());
		TestSupport.touchWord(tabs.getChildAt(0), lastMonth);
		// Every contract is signed today, so last month reached nothing.
		waitFor(() -> "0".equals(textOf(tabs.getChildAt(0), R.id.tv_trueMoney)));
		TestSupport.touchWord(tabs.getChildAt(0), "本年");
		waitFor(() -> "50000".equals(textOf(tabs.getChildAt(0), R.id.tv_trueMoney)));

		clickWord(dashboard, "切换");
		popup(R.id.tv_wait_sign);
		assertEquals("全公司", text(dashboard, R.id.titlebar_title));
		// The company view adds a second child whose target sums both people: 100000 + 30000 =
		// 130000.
		waitFor(() -> tabs.getChildCount() == 2 && "130000".equals(textOf(tabs.getChildAt(1), R.id.tv_targertMoney)));
		clickWord(dashboard, "切换");
		popup(R.id.tv_dont_agree);
		waitFor(() -> tabs.getChildCount() == 3 && list(tabs.getChildAt(2), R.id.lv).getAdapter() != null);
		View boss = row(list(tabs.getChildAt(2), R.id.lv), 0);
		assertEquals("王经理", textOf(boss, R.id.item_tv_name));
		// The people list shows the administrator first, with only his agreed contract reached.
		assertEquals("完成金额¥50000", textOf(boss, R.id.item_tv_money));
		boss.findViewById(R.id.item_ll).performClick();
		Activity staff = next(dashboard, StfDashboardActivity.class);
		waitFor(() -> "50000".equals(text(staff, R.id.tv_trueMoney)));
		TestSupport.touchWord(staff.getWindow().getDecorView(), lastMonth);
		waitFor(() -> "0".equals(text(staff, R.id.tv_trueMoney)));
		View seller = row(list(tabs.getChildAt(2), R.id.lv), 1);
		// The second row is 张三, listed under the department he was placed in during setup.
		assertEquals("销售部", textOf(seller, R.id.item_tv_dept));
		seller.findViewById(R.id.item_tv_lookDept).performClick();
		Activity department = next(dashboard, DeptDashboardActivity.class);
		// The department's target is its one member's 30000. It reached 0 because every contract
		// here is owned by the administrator.
		waitFor(() -> "30000".equals(text(department, R.id.tv_targertMoney)));
		assertEquals("0", text(department, R.id.tv_trueMoney));
	}

	@Test
	public void theDashboardShowsOnePageAfterThePhoneIsTurned() throws Exception {
		Activity dashboard = crm(login(ADMIN, PASSWORD), 5, DashboardActivity.class);
		Activity turned = Robolectric.buildActivity(DashboardActivity.class, dashboard.getIntent()).setup().recreate()
				.get();
		// After the activity is recreated, the container must hold a single view, not one added on
		// top of the restored one.
		assertEquals(1, ((ViewGroup) turned.findViewById(R.id.main_FL)).getChildCount());
	}

	@Test
	public void rankingsOrderPeopleByWhatTheyReached() throws Exception {
		String customer = customer("远航贸易");
		decide(contract(customer, adminId, "50000"), true);
		// 张三 is the representative of the larger contract, so he ranks first with 80000.
		decide(contract(customer, memberId, "80000"), true);
		Activity ranking = crm(login(ADMIN, PASSWORD), 4, RankingListMainActivity.class);
		AdapterView<?> company = list(page(ranking, R.id.vp, 0), R.id.lv);
		waitFor(() -> company.getAdapter() != null);
		assertEquals("张三", textOf(row(company, 0), R.id.item_tvName));
		assertEquals("¥80000", textOf(row(company, 0), R.id.item_tvNum));
		assertEquals("王经理", textOf(row(company, 1), R.id.item_tvName));
		// the administrator is in no department: the department's list is his own
		AdapterView<?> department = list(page(ranking, R.id.vp, 1), R.id.lv);
		waitFor(() -> department.getAdapter() != null);
		assertEquals(1, department.getCount());
		assertEquals("¥50000", textOf(row(department, 0), R.id.item_tvNum));
		page(ranking, R.id.vp, 0).findViewById(R.id.ll_left).performClick();
		// After `ll_left` is clicked, the company page must list both people with ¥0 at the top,
		// so neither contract counts for the period it then shows.
		waitFor(() -> list(page(ranking, R.id.vp, 0), R.id.lv).getCount() == 2
				&& "¥0".equals(textOf(row(list(page(ranking, R.id.vp, 0), R.id.lv), 0), R.id.item_tvNum)));
	}

	/** A company customer of the administrator's, with its contact 李华. */
	private String customer(String name) throws Exception {
		// Returns the new customer's id. The contact is always 李华 with the same mobile number,
		// which the contract checks rely on.
		return result("crm/customer/add-company-customer", "user_id", adminId, "company_id", team, "company_name", name,
				"username", "李华", "mobile", "13712345678");
	}

	private void product(String name, String store) throws Exception {
		// The market price is always 1999, and only the stock varies. The product's id is not
		// needed, since screens pick it from their lists.
		call("crm/product/add-product", "company_id", team, "product_name", name, "market_price", "1999", "store", store);
	}

	/** A contract the administrator makes, signed today, that counts for its representative. */
	private String contract(String customer, String representative, String price) throws Exception {
		// The code is always HT plus the price, so contracts in one test need distinct prices for
		// `find` by `contract_code` to reach the right row. Status "1" starts the contract in
		// approval, and all three dates are today.
		return result("crm/contract/add-contract", "user_id", adminId, "company_id", team, "custorm_id", customer,
				"own_id", representative, "price", price, "status", "1", "due_time", TODAY, "start_date", TODAY, "end_date",
				TODAY, "contract_code", "HT" + price);
	}

	/** 张三, the approver, agrees to or refuses the contract. */
	private void decide(String contract, boolean agree) throws Exception {
		// The contract's approval step is the workflow row whose `item_table` is `contract` and
		// whose `item_id` is this contract. The first such row is taken.
		JSONObject flow = backend.store.where("workflow", row -> "contract".equals(row.getString("item_table"))
				&& contract.equals(row.getString("item_id"))).get(0);
		// Examined as 张三, the only holder of the approving position.
		examine(backend, team, memberId, flow, agree);
	}

	private static String result(String path, String... namesAndValues) throws Exception {
		// Returns the answer's `result` field. fastjson's `getString` gives null when that field
		// is absent.
		return JSON.parseObject(call(path, namesAndValues)).getString("result");
	}

	/** Chooses an approval filter of the contract list. */
	private static void filter(Activity contracts, int position) {
		click(contracts, R.id.ll_choose);
		// Picks the filter row at `position` in the `lv_select` list, then waits for the list to
		// reload.
		row(list(contracts, R.id.lv_select), position).performClick();
		waitForAnswer();
	}

	private static Activity openFirst(Activity contracts) {
		// Opens the top contract and waits for its detail to load, so callers can read its fields
		// at once.
		row(list(contracts, R.id.lv), 0).performClick();
		Activity detail = next(contracts, ContaractDetailActivity.class);
		waitForAnswer();
		return detail;
	}

	/** Picks the first row of a picker's list (its item_ll) and hands the choice back to the screen that opened it. */
	private static void pickRow(Activity picker, int list, Activity caller) {
		// Picker lists load asynchronously, so the first row is clicked only once the adapter
		// exists and holds at least one row.
		waitFor(() -> list(picker, list).getAdapter() != null && list(picker, list).getCount() > 0);
		// The click goes to the row's `item_ll`, the view that carries the choice, rather than to
		// the row itself.
		row(list(picker, list), 0).findViewById(R.id.item_ll).performClick();
		returnWhenFinished(picker, caller);
	}

	/** Adds an entry through a picker's add screen, then picks it. */
	private static void pickNew(Activity picker, Class<? extends Activity> adder, String name, Activity caller) {
		waitForAnswer();
		click(picker, R.id.titlebar_right_ll);
		Activity add = next(picker, adder);
		type(add, R.id.et_pos_name, name);
		click(add, R.id.btn_complete);
		returnWhenFinished(add, picker);
		// With a fresh backend, the entry just added is the only one, so the list is expected to
		// hold exactly one row.
		waitFor(() -> list(picker, R.id.lv).getCount() == 1);
		row(list(picker, R.id.lv), 0).findViewById(R.id.item_ll).performClick();
		returnWhenFinished(picker, caller);
	}

	/** Signed and taking effect today, ending in a year: picked in the date dialogs. */
	private static void dates(Activity screen) {
		int[] ids = {R.id.tv_qy_date, R.id.tv_sx_date, R.id.tv_dq_date};
		for (int id : ids) {
			// The signing and effective dates are today. Only `tv_dq_date`, the end date, is one
			// year on.
			LocalDate day = LocalDate.now().plusYears(id == R.id.tv_dq_date ? 1 : 0);
			click(screen, id);
			DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
			// `DatePickerDialog` numbers months from 0, so March, month 3, is passed as 2.
			dialog.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Each date is confirmed only once the screen shows it in ISO form, before the next
			// dialog opens.
			waitFor(() -> day.toString().equals(text(screen, id)));
		}
	}

	/** Acts as the camera (the screen reads its photo from the file) or the gallery (it gets the photo's address). */
	private static void photo(Activity screen, String action, File file) throws Exception {
		// Takes the intent the screen started and checks that it asked for the camera or the
		// gallery, as expected.
		Intent request = shadowOf(screen).getNextStartedActivity();
		assertEquals(action, request.getAction());
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A real 40 by 30 JPEG is written, so whatever the screen decodes or uploads is a
			// valid image.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The file's URI comes back as the result data with `RESULT_OK`. The gallery case reads
		// it, while for the camera the file at the requested path is what counts.
		shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}
}
