/*
 * Robolectric tests that drive each administrative and money application through the real screens
 * against a Backend started for every test. The usual path: a member opens the list from the work
 * tab, fills and submits the form, checks the list row, and edits the application from its
 * details. The manager then opens it from the approval hub, agrees or refuses with an opinion, and
 * the member's details show the outcome with editing gone. The private helpers chain this
 * navigation, and each one waits until the next screen shows the expected data before returning.
 * Other tests seed rows through direct backend calls and check validation, filters, unread marks,
 * paging, deletion and an edit that loses to a decision.
 */
package com.talvalor.officetwo;

import static com.talvalor.officetwo.TestSupport.call;
import static com.talvalor.officetwo.TestSupport.click;
import static com.talvalor.officetwo.TestSupport.clickWord;
import static com.talvalor.officetwo.TestSupport.clickInDialog;
import static com.talvalor.officetwo.TestSupport.count;
import static com.talvalor.officetwo.TestSupport.examine;
import static com.talvalor.officetwo.TestSupport.hub;
import static com.talvalor.officetwo.TestSupport.next;
import static com.talvalor.officetwo.TestSupport.pick;
import static com.talvalor.officetwo.TestSupport.result;
import static com.talvalor.officetwo.TestSupport.row;
import static com.talvalor.officetwo.TestSupport.text;
import static com.talvalor.officetwo.TestSupport.type;
import static com.talvalor.officetwo.TestSupport.waitFor;
import static com.talvalor.officetwo.TestSupport.waitForToast;
import static com.talvalor.officetwo.TestSupport.writeOpinion;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talvalor.officetwo.activity.MainActivity;
import com.talvalor.officetwo.activity.home.SignActivity;
import com.talvalor.officetwo.activity.work.admini_apply.ActivityApplyActivity;
import com.talvalor.officetwo.activity.work.admini_apply.ActivityApplyInfoActivity;
import com.talvalor.officetwo.activity.work.admini_apply.AddActivityApplyActivity;
import com.talvalor.officetwo.activity.work.admini_apply.AddAkikoApplyActivity;
import com.talvalor.officetwo.activity.work.admini_apply.AddBusinessCardApplyActivity;
import com.talvalor.officetwo.activity.work.admini_apply.AddCertifApplyActivity;
import com.talvalor.officetwo.activity.work.admini_apply.AddEntertainApplyActivity;
import com.talvalor.officetwo.activity.work.admini_apply.AkikoApplyActivity;
import com.talvalor.officetwo.activity.work.admini_apply.AkikoApplyInfoActivity;
import com.talvalor.officetwo.activity.work.admini_apply.BusinessCardApplyActivity;
import com.talvalor.officetwo.activity.work.admini_apply.BusinessCardApplyInfoActivity;
import com.talvalor.officetwo.activity.work.admini_apply.CertifApplyActivity;
import com.talvalor.officetwo.activity.work.admini_apply.CertifApplyInfoActivity;
import com.talvalor.officetwo.activity.work.admini_apply.EntertainApplyActivity;
import com.talvalor.officetwo.activity.work.admini_apply.EntertainApplyInfoActivity;
import com.talvalor.officetwo.activity.work.admini_apply.SelectAkikoTypeActivity;
import com.talvalor.officetwo.activity.work.admini_apply.SelectCertifTypeActivity;
import com.talvalor.officetwo.activity.work.admini_apply.SelectPosActivity;
import com.talvalor.officetwo.activity.work.admini_apply.UpdataActivityApplyActivity;
import com.talvalor.officetwo.activity.work.admini_apply.UpdataAkikoApplyActivity;
import com.talvalor.officetwo.activity.work.admini_apply.UpdataBusinessCardApplyActivity;
import com.talvalor.officetwo.activity.work.admini_apply.UpdataCertifApplyActivity;
import com.talvalor.officetwo.activity.work.admini_apply.UpdataEntertainApplyActivity;
import com.talvalor.officetwo.activity.work.approval.ActivityApplyApprovalActivity;
import com.talvalor.officetwo.activity.work.approval.AdminiApprovalActivity;
import com.talvalor.officetwo.activity.work.approval.AkikoApplyApprovalInfoActivity;
import com.talvalor.officetwo.activity.work.approval.ApprovalOpinionActivity01;
import com.talvalor.officetwo.activity.work.approval.BillingApplyApprovalInfoActivity;
import com.talvalor.officetwo.activity.work.approval.BusinessCardApplyApprovalActivity;
import com.talvalor.officetwo.activity.work.approval.CertifApplyApprovalActivity;
import com.talvalor.officetwo.activity.work.approval.EntertainApplyApprovalActivity;
import com.talvalor.officetwo.activity.work.approval.MoneyApprovalActivity;
import com.talvalor.officetwo.activity.work.approval.MoneyPreApprovalInfoActivity;
import com.talvalor.officetwo.activity.work.approval.MoneyReimburApprovalInfoActivity;
import com.talvalor.officetwo.activity.work.approval.PayApplyApprovalInfoActivity;
import com.talvalor.officetwo.activity.work.approval.personal.DepartmentListActivity;
import com.talvalor.officetwo.activity.work.money_apply.AddBillingApplyActivity;
import com.talvalor.officetwo.activity.work.money_apply.AddMoneyPreActivity;
import com.talvalor.officetwo.activity.work.money_apply.AddMoneyReimburActivity;
import com.talvalor.officetwo.activity.work.money_apply.AddPayApplyActivity;
import com.talvalor.officetwo.activity.work.money_apply.BillingApplyActivity;
import com.talvalor.officetwo.activity.work.money_apply.BillingApplyInfoActivity;
import com.talvalor.officetwo.activity.work.money_apply.MoneyPreActivity;
import com.talvalor.officetwo.activity.work.money_apply.MoneyPreInfoActivity;
import com.talvalor.officetwo.activity.work.money_apply.MoneyReimburActivity;
import com.talvalor.officetwo.activity.work.money_apply.MoneyReimburInfoActivity;
import com.talvalor.officetwo.activity.work.money_apply.PayApplyActivity;
import com.talvalor.officetwo.activity.work.money_apply.PayApplyInfoActivity;
import com.talvalor.officetwo.activity.work.money_apply.SelectBankActivity;
import com.talvalor.officetwo.activity.work.money_apply.SelectBillingTypeActivity;
import com.talvalor.officetwo.activity.work.money_apply.SelectMoneyPreTypeActivity;
import com.talvalor.officetwo.activity.work.money_apply.SelectPayApplyTypeActivity;
import com.talvalor.officetwo.activity.work.money_apply.SelectPayTypeActivity;
import com.talvalor.officetwo.activity.work.money_apply.SelectReimburTypeActivity;
import com.talvalor.officetwo.activity.work.money_apply.UpdataBillingApplyActivity;
import com.talvalor.officetwo.activity.work.money_apply.UpdataMoneyPreActivity;
import com.talvalor.officetwo.activity.work.money_apply.UpdataMoneyReimburActivity;
import com.talvalor.officetwo.activity.work.money_apply.UpdataPayApplyActivity;
import com.talvalor.officetwo.server.Backend;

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

/**
 * The administrative (行政申请: events, seals, business cards, certificates, entertaining) and money applications (财务申请:
 * invoices, advances, reimbursements, payments), and their approval (审批: 行政审批, 财务审批).
 */
@RunWith(RobolectricTestRunner.class)
public class AdminMoneyTest {

	/**
	 * Positions in the work tab's grid (GV01) that list() clicks. approvals() also uses them to
	 * choose the badge, the hub entry and the approval activity.
	 */
	private static final int MONEY = 7;
	private static final int ADMINI = 8;

	private Backend backend;
	/**
	 * Company id returned by teamOf. It is sent as company_id in every direct call.
	 */
	private String team;
	/**
	 * User id of the second account, the applicant in every test.
	 */
	private String member;

	/**
	 * Builds one company whose first account is put into a finance-manager position. That position
	 * is then registered as approver for examine types "1" and "3", so every form shows that
	 * account as its approver. formsCheckTheirFieldsAndNeedAnApprover removes type "1" to show
	 * that the money forms depend on it.
	 */
	@Before
	public void startBackend() throws Exception {
		backend = Backend.start();
		team = TestSupport.teamOf(backend, "13600000001", "secret1", "王经理", "星光科技");
		member = TestSupport.memberOf(backend, team, "13600000002", "secret2", "李四");
		// Parent id "0" places the department at the top level. result() extracts the new
		// department id that the position call needs.
		String finance = result(call("department/add-organize", "company_id", team, "id", "0", "name", "财务部"));
		String manager = result(call("department/add-position", "company_id", team, "id", finance, "name", "财务经理"));
		// Moving the first account into the new position is what makes it the approver the forms
		// display in tv_reportObject.
		call("address-book/update-position", "company_id", team, "user_id", backend.store.find("user", "mobile",
				"13600000001").getString("id"), "department_id", finance, "position_id", manager);
		call("examine/add-position", "company_id", team, "type", "1", "department_position", manager);
		call("examine/add-position", "company_id", team, "type", "3", "department_position", manager);
	}

	@Test
	public void eventIsEditedAndAgreed() {
		Activity form = form(list(member(), ADMINI, "活动申请", ActivityApplyActivity.class),
				AddActivityApplyActivity.class);
		type(form, R.id.et_theme, "年会");
		type(form, R.id.et_money, "5000");
		click(form, R.id.ll_sDate);
		// Answers the date-time picker opened by the click just before it. The same pattern sets
		// the end date.
		pick(2030, 1, 20, 18, 0);
		click(form, R.id.ll_eDate);
		pick(2030, 1, 20, 22, 0);
		type(form, R.id.et_objective, "答谢员工");
		submit(form);
		Activity list = list(member(), ADMINI, "活动申请", ActivityApplyActivity.class);
		// Row texts are joined by spaces through shown(). The list adds 元 after the amount.
		assertEquals("年会 5000元 待审批", shown(first(list), R.id.item_tvTheme, R.id.item_tvMoney, R.id.item_tvState));
		edit(detail(list, ActivityApplyInfoActivity.class, "待审批"), UpdataActivityApplyActivity.class, R.id.et_money,
				"5000", "6000");

		Activity approval = approve(ADMINI, ActivityApplyApprovalActivity.class, "活动申请");
		// The approval screen loads asynchronously. Seeing the edited amount proves the edit
		// reached the backend before the decision.
		waitFor(() -> "6000".equals(text(approval, R.id.tv_money)));
		assertEquals("李四 年会 2030-01-20 18:00:00", text(approval, R.id.tv_applyPerson) + " "
				+ text(approval, R.id.tv_theme) + " " + text(approval, R.id.tv_sDate));
		decide(approval, R.id.tv_agree, "同意举办");
		decided(list(member(), ADMINI, "活动申请", ActivityApplyActivity.class),
				ActivityApplyInfoActivity.class, "已同意", "同意举办");
		// The decision leaves a news row for the member, and its type is checked exactly as
		// stored.
		assertEquals("40", backend.store.find("news", "user_id", member).getString("type"));
	}

	@Test
	public void sealIsEditedAndRefused() {
		Activity form = form(list(member(), ADMINI, "用章申请", AkikoApplyActivity.class),
				AddAkikoApplyActivity.class);
		// Opens a selector screen from that row and picks the entry with the given text.
		pick(form, R.id.ll_type, SelectAkikoTypeActivity.class, "合同章");
		click(form, R.id.ll_sDate);
		pick(2030, 2, 1, 0, 0);
		click(form, R.id.ll_eDate);
		pick(2030, 2, 3, 0, 0);
		type(form, R.id.et_note, "签合同");
		submit(form);
		Activity list = list(member(), ADMINI, "用章申请", AkikoApplyActivity.class);
		assertEquals("合同章 2030-02-01 2030-02-03 待审批", shown(first(list), R.id.item_tvType, R.id.item_tvSdate,
				R.id.item_tvEdate, R.id.item_tvState));
		edit(detail(list, AkikoApplyInfoActivity.class, "待审批"), UpdataAkikoApplyActivity.class, R.id.et_note, "签合同",
				"签销售合同");

		Activity approval = approve(ADMINI, AkikoApplyApprovalInfoActivity.class, "用章申请");
		waitFor(() -> "签销售合同".equals(text(approval, R.id.tv_note)));
		assertEquals("合同章", text(approval, R.id.tv_type));
		// tv_disagree records a refusal, which the member's details must show as 不同意 with the
		// opinion.
		decide(approval, R.id.tv_disagree, "请走合同流程");
		decided(list(member(), ADMINI, "用章申请", AkikoApplyActivity.class), AkikoApplyInfoActivity.class,
				"不同意", "请走合同流程");
	}

	@Test
	public void businessCardIsEditedAndAgreed() {
		Activity form = form(list(member(), ADMINI, "名片申请", BusinessCardApplyActivity.class),
				AddBusinessCardApplyActivity.class);
		type(form, R.id.et_name, "李四");
		pick(form, R.id.ll_dept, DepartmentListActivity.class, "财务部");
		pick(form, R.id.ll_pos, SelectPosActivity.class, "财务经理");
		type(form, R.id.et_email, "lisi@example.com");
		type(form, R.id.et_phone, "13600000002");
		submit(form);
		Activity list = list(member(), ADMINI, "名片申请", BusinessCardApplyActivity.class);
		assertEquals("李四 财务部 财务经理 待审批", shown(first(list), R.id.item_tvName, R.id.item_tvDept, R.id.item_tvPos,
				R.id.item_tvState));
		edit(detail(list, BusinessCardApplyInfoActivity.class, "待审批"), UpdataBusinessCardApplyActivity.class,
				R.id.et_email, "lisi@example.com", "li.si@example.com");

		Activity approval = approve(ADMINI, BusinessCardApplyApprovalActivity.class, "名片申请");
		waitFor(() -> "li.si@example.com".equals(text(approval, R.id.tv_email)));
		// An empty opinion is accepted and is expected back as empty text in the member's details.
		decide(approval, R.id.tv_agree, "");
		decided(list(member(), ADMINI, "名片申请", BusinessCardApplyActivity.class),
				BusinessCardApplyInfoActivity.class, "已同意", "");
	}

	@Test
	public void certificateIsEditedAndAgreed() {
		Activity form = form(list(member(), ADMINI, "证件借用", CertifApplyActivity.class),
				AddCertifApplyActivity.class);
		pick(form, R.id.ll_type, SelectCertifTypeActivity.class, "营业执照");
		click(form, R.id.ll_sDate);
		pick(2030, 3, 1, 0, 0);
		click(form, R.id.ll_eDate);
		pick(2030, 3, 2, 0, 0);
		submit(form);
		Activity list = list(member(), ADMINI, "证件借用", CertifApplyActivity.class);
		assertEquals("营业执照 待审批", shown(first(list), R.id.item_tvType, R.id.item_tvState));
		// The note starts empty because the form never filled one. The edit adds it.
		edit(detail(list, CertifApplyInfoActivity.class, "待审批"), UpdataCertifApplyActivity.class, R.id.et_note, "",
				"投标用");

		// The approval list labels this kind 证件申请, unlike the member's 证件借用 entry.
		Activity approval = approve(ADMINI, CertifApplyApprovalActivity.class, "证件申请");
		waitFor(() -> "投标用".equals(text(approval, R.id.tv_note)));
		decide(approval, R.id.tv_agree, "用后归还");
		decided(list(member(), ADMINI, "证件借用", CertifApplyActivity.class), CertifApplyInfoActivity.class,
				"已同意", "用后归还");
	}

	@Test
	public void entertainingIsEditedAndRefused() {
		Activity form = form(list(member(), ADMINI, "招待申请", EntertainApplyActivity.class),
				AddEntertainApplyActivity.class);
		type(form, R.id.et_comp, "远航贸易");
		type(form, R.id.et_name, "张总");
		type(form, R.id.et_money, "800");
		type(form, R.id.et_note, "洽谈合作");
		submit(form);
		Activity list = list(member(), ADMINI, "招待申请", EntertainApplyActivity.class);
		assertEquals("远航贸易 张总 800 待审批", shown(first(list), R.id.item_tvComp, R.id.item_tvName, R.id.item_tvMoney,
				R.id.item_tvState));
		edit(detail(list, EntertainApplyInfoActivity.class, "待审批"), UpdataEntertainApplyActivity.class, R.id.et_money,
				"800", "1200");

		Activity approval = approve(ADMINI, EntertainApplyApprovalActivity.class, "招待申请");
		waitFor(() -> "1200".equals(text(approval, R.id.tv_money)));
		decide(approval, R.id.tv_disagree, "超出预算");
		decided(list(member(), ADMINI, "招待申请", EntertainApplyActivity.class),
				EntertainApplyInfoActivity.class, "不同意", "超出预算");
		// A refusal also leaves a news row; its type differs from the one in
		// eventIsEditedAndAgreed.
		assertEquals("46", backend.store.find("news", "user_id", member).getString("type"));
	}

	@Test
	public void invoiceIsEditedAndAgreed() {
		Activity form = form(list(member(), MONEY, "开票申请", BillingApplyActivity.class),
				AddBillingApplyActivity.class);
		type(form, R.id.et_top, "远航贸易");
		type(form, R.id.et_money, "1000");
		pick(form, R.id.ll_type, SelectBillingTypeActivity.class, "增值税专用发票");
		pick(form, R.id.ll_createBank, SelectBankActivity.class, "招商银行");
		type(form, R.id.et_bankNum, "6225880000000001");
		submit(form);
		Activity list = list(member(), MONEY, "开票申请", BillingApplyActivity.class);
		assertEquals("远航贸易 增值税专用发票 1000元 待审批", shown(first(list), R.id.item_tvName, R.id.item_tvType,
				R.id.item_tvMoney, R.id.item_tvState));
		edit(detail(list, BillingApplyInfoActivity.class, "待审批"), UpdataBillingApplyActivity.class, R.id.et_money,
				"1000", "1500");

		Activity approval = approve(MONEY, BillingApplyApprovalInfoActivity.class, "开票申请");
		waitFor(() -> "1500".equals(text(approval, R.id.tv_money)));
		// Bank and account number have to reach the approver unchanged.
		assertEquals("招商银行 6225880000000001", text(approval, R.id.tv_bank) + " " + text(approval, R.id.tv_bankNum));
		decide(approval, R.id.tv_agree, "");
		decided(list(member(), MONEY, "开票申请", BillingApplyActivity.class), BillingApplyInfoActivity.class,
				"已同意", "");
	}

	@Test
	public void advanceIsEditedAndAgreed() {
		Activity form = form(list(member(), MONEY, "现金预支", MoneyPreActivity.class),
				AddMoneyPreActivity.class);
		pick(form, R.id.ll_type, SelectMoneyPreTypeActivity.class, "差旅借款");
		type(form, R.id.et_money, "3000");
		click(form, R.id.ll_date);
		pick(2030, 4, 30, 0, 0);
		submit(form);
		Activity list = list(member(), MONEY, "现金预支", MoneyPreActivity.class);
		assertEquals("差旅借款 3000元 2030-04-30 待审批", shown(first(list), R.id.item_tvType, R.id.item_tvMoney,
				R.id.item_tvBackDate, R.id.item_tvState));
		edit(detail(list, MoneyPreInfoActivity.class, "待审批"), UpdataMoneyPreActivity.class, R.id.et_money, "3000",
				"2500");

		Activity approval = approve(MONEY, MoneyPreApprovalInfoActivity.class, "现金预支申请");
		waitFor(() -> "2500".equals(text(approval, R.id.tv_money)));
		decide(approval, R.id.tv_agree, "按时归还");
		decided(list(member(), MONEY, "现金预支", MoneyPreActivity.class), MoneyPreInfoActivity.class, "已同意",
				"按时归还");
	}

	@Test
	public void reimbursementWithAPhotoIsEditedAndAgreed() throws Exception {
		// External storage is mounted and a media provider registered, so the photo step can write
		// and scan a file under Robolectric.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(TestSupport.MediaScanner.class, "media");
		Activity form = form(list(member(), MONEY, "财务报销", MoneyReimburActivity.class),
				AddMoneyReimburActivity.class);
		pick(form, R.id.ll_type, SelectReimburTypeActivity.class, "交通费");
		type(form, R.id.et_money, "86.5");
		clickWord(form, "添加照片");
		clickInDialog(R.id.tv_photo);
		// Puts a 64×48 JPEG at SignActivity.PATH_SDCARD as sign.jpg before the started capture
		// activity is answered with RESULT_OK.
		try (FileOutputStream file = new FileOutputStream(new File(SignActivity.PATH_SDCARD, "sign.jpg"))) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
		}
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, null);
		submit(form);
		Activity list = list(member(), MONEY, "财务报销", MoneyReimburActivity.class);
		assertEquals("交通费 86.5元 待审批", shown(first(list), R.id.item_tvType, R.id.item_tvMoney, R.id.item_tvState));
		// 筛选's arrow opens the filter: 已同意 leaves the waiting one out, 全部 brings it back
		AdapterView<?> rows = (AdapterView<?>) list.findViewById(R.id.lv);
		TestSupport.filter(list, "已同意");
		// Only a waiting application exists, so the 已同意 filter leaves no rows.
		waitFor(() -> count(rows) == 0);
		TestSupport.filter(list, "全部");
		Activity info = detail(list, MoneyReimburInfoActivity.class, "待审批");
		// One photo was added, so the first slot shows and the second does not.
		assertEquals(View.VISIBLE, info.findViewById(R.id.img_photo01).getVisibility());
		assertFalse(info.findViewById(R.id.img_photo02).isShown());
		// The stored photo path must serve a non-empty file from the backend, which proves the
		// upload.
		String photo = backend.store.table("cash").get(0).getString("cash_img");
		assertTrue(new URL("http://app.backend.example/" + photo).openStream().readAllBytes().length > 0);
		edit(info, UpdataMoneyReimburActivity.class, R.id.et_money, "86.5", "96.5");

		Activity approval = approve(MONEY, MoneyReimburApprovalInfoActivity.class, "财务报销申请");
		waitFor(() -> "96.5".equals(text(approval, R.id.tv_money)));
		decide(approval, R.id.tv_agree, "已打款");
		decided(list(member(), MONEY, "财务报销", MoneyReimburActivity.class), MoneyReimburInfoActivity.class,
				"已同意", "已打款");
		// Editing and approving keep the photo path from the first upload.
		assertEquals(photo, backend.store.table("cash").get(0).getString("cash_img"));
	}

	@Test
	public void paymentIsEditedAndRefused() {
		Activity form = form(list(member(), MONEY, "付款申请", PayApplyActivity.class),
				AddPayApplyActivity.class);
		pick(form, R.id.ll_type, SelectPayApplyTypeActivity.class, "货款");
		type(form, R.id.et_money, "20000");
		pick(form, R.id.ll_payType, SelectPayTypeActivity.class, "银行转账");
		type(form, R.id.et_receiverPerson, "远航贸易");
		pick(form, R.id.ll_createBank, SelectBankActivity.class, "中国银行");
		click(form, R.id.ll_date);
		pick(2030, 4, 15, 0, 0);
		submit(form);
		Activity list = list(member(), MONEY, "付款申请", PayApplyActivity.class);
		// Payment type, receiver and bank are not in the list row, only type, amount and status.
		assertEquals("货款 20000元 待审批", shown(first(list), R.id.item_tvType, R.id.item_tvMoney, R.id.item_tvState));
		Activity info = detail(list, PayApplyInfoActivity.class, "待审批");
		assertEquals("2030-04-15", text(info, R.id.tv_payDate));
		edit(info, UpdataPayApplyActivity.class, R.id.et_receiverPerson, "远航贸易", "远航贸易有限公司");

		Activity approval = approve(MONEY, PayApplyApprovalInfoActivity.class, "付款申请");
		waitFor(() -> "远航贸易有限公司".equals(text(approval, R.id.tv_receiverPerson)));
		assertEquals("银行转账 中国银行", text(approval, R.id.tv_payType) + " " + text(approval, R.id.tv_bank));
		assertEquals("2030-04-15", text(approval, R.id.tv_payDate));
		// The pay date has to survive to the details, the approval screen and the stored row
		// alike.
		assertEquals("2030-04-15", backend.store.table("pay_apply").get(0).getString("pay_date"));
		decide(approval, R.id.tv_disagree, "合同未签");
		decided(list(member(), MONEY, "付款申请", PayApplyActivity.class), PayApplyInfoActivity.class, "不同意",
				"合同未签");
	}

	@Test
	public void formsCheckTheirFieldsAndNeedAnApprover() throws Exception {
		Activity card = form(list(member(), ADMINI, "名片申请", BusinessCardApplyActivity.class),
				AddBusinessCardApplyActivity.class);
		click(card, R.id.titlebar_right_Txt);
		assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
		type(card, R.id.et_name, "李四");
		pick(card, R.id.ll_dept, DepartmentListActivity.class, "财务部");
		type(card, R.id.et_email, "lisi.example.com");
		type(card, R.id.et_phone, "13600000002");
		click(card, R.id.titlebar_right_Txt);
		assertEquals("邮箱格式错误", ShadowToast.getTextOfLatestToast());

		// Removing the type "1" approver position leaves the money forms without an approver. The
		// advance form then shows tv_remind and refuses to submit.
		call("examine/delete-examine-position", "company_id", team, "item_id",
				backend.store.find("examine_position", "type", "1").getString("id"));
		Activity list = list(member(), MONEY, "现金预支", MoneyPreActivity.class);
		clickWord(list, "新建申请");
		Activity advance = next(list, AddMoneyPreActivity.class);
		waitFor(() -> advance.findViewById(R.id.tv_remind).getVisibility() == View.VISIBLE);
		click(advance, R.id.titlebar_right_Txt);
		assertEquals("请管理员设置财务审批权限", ShadowToast.getTextOfLatestToast());
		// Neither the card table nor the advance table may gain a row from the refused
		// submissions.
		assertEquals(0, backend.store.table("card").size() + backend.store.table("cash_advance").size());
	}

	@Test
	public void editOvertakenByTheDecisionIsRefused() throws Exception {
		String id = result(call("pay-apply/add-apply", "user_id", member, "company_id", team, "fund_type", "2",
				"pay_amount", "900", "pay_type", "1", "receive_side", "保洁公司"));
		Activity info = detail(list(member(), MONEY, "付款申请", PayApplyActivity.class),
				PayApplyInfoActivity.class, "待审批");
		click(info, R.id.titlebar_right_Txt);
		Activity edit = next(info, UpdataPayApplyActivity.class);
		waitFor(() -> "900".equals(text(edit, R.id.et_money)) && "王经理".equals(text(edit, R.id.tv_reportObject)));
		agree(id);
		type(edit, R.id.et_money, "9000");
		click(edit, R.id.titlebar_right_Txt);
		waitForToast("该申请已审批，不能修改");
		assertEquals("900", backend.store.get("pay_apply", id).getString("pay_amount"));
	}

	@Test
	public void advancesAreListedByTheirStatus() throws Exception {
		agree(result(call("cash-advance/create-cash-advance", "user_id", member, "company_id", team, "type", "1",
				"need_money", "100", "repay_date", "2030-05-01")));
		call("cash-advance/create-cash-advance", "user_id", member, "company_id", team, "type", "2", "need_money", "200",
				"repay_date", "2030-06-01");
		Activity list = list(member(), MONEY, "现金预支", MoneyPreActivity.class);
		AdapterView<?> rows = (AdapterView<?>) list.findViewById(R.id.lv);
		waitFor(() -> count(rows) == 2);
		clickWord(list, "筛选");
		shadowOf(list.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_agreed).performClick();
		waitFor(() -> count(rows) == 1);
		assertEquals("差旅借款 100元 已同意", shown(row(rows, 0), R.id.item_tvType, R.id.item_tvMoney, R.id.item_tvState));
	}

	@Test
	public void anApproverWhoHasNotActedShowsAsWaiting() throws Exception {
		JSONObject manager = backend.store.find("user", "mobile", "13600000001");
		call("address-book/update-position", "company_id", team, "user_id",
				TestSupport.memberOf(backend, team, "13600000003", "secret3", "赵五"), "department_id",
				manager.getString("department_id"), "position_id", manager.getString("position_id"));
		agree(result(call("cash/add-cash", "user_id", member, "company_id", team, "type", "1", "cash_money", "50")));
		Activity info = detail(list(member(), MONEY, "财务报销", MoneyReimburActivity.class),
				MoneyReimburInfoActivity.class, "已同意");
		AdapterView<?> approvers = (AdapterView<?>) info.findViewById(R.id.lv);
		assertEquals("王经理 已同意", shown(row(approvers, 0), R.id.tv_name, R.id.tv_state));
		assertEquals("赵五 待审批", shown(row(approvers, 1), R.id.tv_name, R.id.tv_state));
	}

	@Test
	public void certificateIsDeletedBeforeItIsDecided() throws Exception {
		call("paper/add-paper", "user_id", member, "company_id", team, "paper_type", "4", "user_time", "2030-03-01",
				"return_time", "2030-03-02", "remark", "");
		Activity info = detail(list(member(), ADMINI, "证件借用", CertifApplyActivity.class),
				CertifApplyInfoActivity.class, "待审批");
		assertEquals("法人身份证", text(info, R.id.tv_type));
		click(info, R.id.titlebar_right_Txt);
		Activity edit = next(info, UpdataCertifApplyActivity.class);
		click(edit, R.id.btn_del);
		clickInDialog(R.id.tv_right);
		waitFor(edit::isFinishing);
		assertEquals(0, backend.store.table("paper").size() + backend.store.table("workflow").size());
	}

	@Test
	public void approverSeesTheCountAndWhatIsNotOpenedYet() throws Exception {
		call("cash-advance/create-cash-advance", "user_id", member, "company_id", team, "type", "4", "need_money", "500",
				"repay_date", "2030-05-01");
		call("cash/add-cash", "user_id", member, "company_id", team, "type", "3", "cash_money", "120", "message", "午餐");
		Activity hub = hub(TestSupport.login("13600000001", "secret1"));
		waitFor(() -> "2".equals(text(hub, R.id.tv_moneyNum)));
		assertEquals(View.GONE, hub.findViewById(R.id.tv_adminiNum).getVisibility());
		clickWord(hub, "财务审批");
		Activity approvals = next(hub, MoneyApprovalActivity.class);
		AdapterView<?> list = (AdapterView<?>) approvals.findViewById(R.id.my_listview);
		waitFor(() -> count(list) == 2);
		assertEquals("财务报销申请 李四 待审批", shown(row(list, 0), R.id.item_typeName, R.id.item_name, R.id.item_status));
		ImageView dot = (ImageView) list.getChildAt(1).findViewById(R.id.item_img);
		// The unread mark must both show and carry an image, not just take up space.
		assertTrue("the unread dot shows nothing", dot.isShown() && dot.getDrawable() != null);
		TestSupport.touch(dot);
		Activity approval = next(approvals, MoneyReimburApprovalInfoActivity.class);
		waitFor(() -> "午餐".equals(text(approval, R.id.tv_dec)));
		// Reopening the list after one application was viewed must leave exactly one row without
		// the unread mark.
		clickWord(hub, "财务审批");
		AdapterView<?> again = (AdapterView<?>) next(hub, MoneyApprovalActivity.class).findViewById(R.id.my_listview);
		waitFor(() -> count(again) == 2);
		assertEquals(View.GONE, row(again, 0).findViewById(R.id.item_img).getVisibility());
		assertEquals(View.VISIBLE, row(again, 1).findViewById(R.id.item_img).getVisibility());
	}

	@Test
	public void theAdminApprovalsPastTheFirstPageStayReachableAfterAFilter() throws Exception {
		// Thirteen waiting certificate loans fill more than the first page of ten rows.
		for (int i = 1; i <= 13; i++) {
			call("paper/add-paper", "user_id", member, "company_id", team, "paper_type", "4", "user_time", "2030-03-01",
					"return_time", "2030-03-02", "remark", "第" + i + "次");
		}
		Activity approvals = approvals(ADMINI, "13");
		AdapterView<?> list = (AdapterView<?>) approvals.findViewById(R.id.my_listview);
		waitFor(() -> count(list) == 10);
		// After the filter is reapplied, scrolling must still load all thirteen rows.
		TestSupport.pagesAgainAfter(() -> TestSupport.filter(approvals, "全部"), list, 13, 13);
	}

	@Test
	public void theMoneyApprovalsPastTheFirstPageStayReachableAfterOneIsOpened() throws Exception {
		// Distinct amounts (100, 200, … 1300) keep the thirteen advances apart.
		for (int i = 1; i <= 13; i++) {
			call("cash-advance/create-cash-advance", "user_id", member, "company_id", team, "type", "1", "need_money",
					String.valueOf(100 * i), "repay_date", "2030-05-01");
		}
		Activity approvals = approvals(MONEY, "13");
		AdapterView<?> list = (AdapterView<?>) approvals.findViewById(R.id.my_listview);
		waitFor(() -> count(list) == 10);
		// Opening one application and returning to the list must not stop paging from reaching all
		// thirteen.
		TestSupport.pagesAgainAfter(() -> {
			TestSupport.touchRow(list, 1);
			next(approvals, MoneyPreApprovalInfoActivity.class);
			TestSupport.resume(approvals);
		}, list, 13, 13);
	}

	/** The approver agrees to the application of that id, through the stand-in. */
	private void agree(String id) throws Exception {
		examine(backend, team, backend.store.find("user", "mobile", "13600000001").getString("id"),
				backend.store.find("workflow", "item_id", id), true);
	}

	/**
	 * Logs in the second account. Each call returns a new MainActivity.
	 */
	private static MainActivity member() {
		return TestSupport.login("13600000002", "secret2");
	}

	/** Opens one of the applications from the work tab's 财务申请 or 行政申请. */
	private static Activity list(MainActivity main, int grid, String entry, Class<? extends Activity> expected) {
		click(main, R.id.tv_work);
		row((AdapterView<?>) main.findViewById(R.id.GV01), grid).performClick();
		assertFalse(main.findViewById(R.id.tv_home).isShown());
		clickWord(main, entry);
		return next(main, expected);
	}

	/** Opens the list's form for a new application, once it shows the approver. */
	private static Activity form(Activity list, Class<? extends Activity> expected) {
		clickWord(list, "新建申请");
		Activity form = next(list, expected);
		waitFor(() -> "王经理".equals(text(form, R.id.tv_reportObject)));
		return form;
	}

	/**
	 * Finishing is the sign that the save was accepted. A refused save stays open with a toast, so
	 * the wait would not end.
	 */
	private static void submit(Activity form) {
		click(form, R.id.titlebar_right_Txt);
		waitFor(form::isFinishing);
	}

	/** The first row of an application list, once there is one. */
	private static View first(Activity list) {
		AdapterView<?> rows = (AdapterView<?>) list.findViewById(R.id.lv);
		waitFor(() -> count(rows) > 0);
		return row(rows, 0);
	}

	/** Opens the first row of an application list and gives its details, once they show that status. */
	private static Activity detail(Activity list, Class<? extends Activity> expected, String status) {
		first(list).findViewById(R.id.item_ll).performClick();
		Activity detail = next(list, expected);
		waitFor(() -> status.equals(text(detail, R.id.tv_state)));
		return detail;
	}

	/**
	 * Edits an application from its details: one field, once the edit screen shows what it was, typed anew; 返回 asks
	 * whether to leave the edit, and 取消 stays in it.
	 */
	private static void edit(Activity detail, Class<? extends Activity> expected, int field, String was, String now) {
		assertEquals(View.VISIBLE, detail.findViewById(R.id.titlebar_right_Txt).getVisibility());
		click(detail, R.id.titlebar_right_Txt);
		Activity edit = next(detail, expected);
		waitFor(() -> "王经理".equals(text(edit, R.id.tv_reportObject)) && was.equals(text(edit, field)));
		type(edit, field, now);
		TestSupport.touch(edit.findViewById(R.id.titlebar_left_ll));
		assertEquals("确定退出编辑吗", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText()
				.toString());
		clickInDialog(R.id.tv_left);
		submit(edit);
	}

	/** The applicant's details once decided: the status and the approver's opinion, and no more editing. */
	private static void decided(Activity list, Class<? extends Activity> expected, String status, String opinion) {
		Activity detail = detail(list, expected, status);
		assertEquals(opinion, shown(row((AdapterView<?>) detail.findViewById(R.id.lv), 0), R.id.tv_desc));
		assertEquals(View.GONE, detail.findViewById(R.id.titlebar_right_Txt).getVisibility());
	}

	/** The approver's 财务审批 or 行政审批, from the hub once its badge counts the applications waiting there. */
	private static Activity approvals(int grid, String waiting) {
		Activity hub = hub(TestSupport.login("13600000001", "secret1"));
		int badge = grid == MONEY ? R.id.tv_moneyNum : R.id.tv_adminiNum;
		waitFor(() -> waiting.equals(text(hub, badge)));
		clickWord(hub, grid == MONEY ? "财务审批" : "行政审批");
		return next(hub, grid == MONEY ? MoneyApprovalActivity.class : AdminiApprovalActivity.class);
	}

	/** The approver opens the one application waiting in 财务审批 or 行政审批, of that kind. */
	private static Activity approve(int grid, Class<? extends Activity> expected, String kind) {
		Activity approvals = approvals(grid, "1");
		AdapterView<?> list = (AdapterView<?>) approvals.findViewById(R.id.my_listview);
		waitFor(() -> count(list) > 0);
		assertEquals(kind + " 李四 待审批", shown(row(list, 0), R.id.item_typeName, R.id.item_name, R.id.item_status));
		row(list, 0).performClick();
		return next(approvals, expected);
	}

	/** Agrees or refuses (the approval screen's button) with an opinion. */
	private static void decide(Activity approval, int button, String opinion) {
		View bar = approval.findViewById(R.id.ll_approval);
		waitFor(() -> bar.getVisibility() == View.VISIBLE);
		bar.findViewById(button).performClick();
		writeOpinion(approval, ApprovalOpinionActivity01.class, opinion);
		assertTrue(approval.isFinishing());
	}

	/** The texts of a row's views, joined by spaces. */
	private static String shown(View row, int... ids) {
		StringBuilder texts = new StringBuilder();
		for (int id : ids) {
			texts.append(texts.length() == 0 ? "" : " ").append(((TextView) row.findViewById(id)).getText());
		}
		return texts.toString();
	}
}
