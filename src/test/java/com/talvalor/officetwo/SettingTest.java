/*
 * Robolectric tests for the settings screens: profile, company information and verification,
 * administrators, approval rights, shortcuts, leaving, logging out, and the about and help pages.
 * Each test starts a fresh Backend with one team whose administrator is ADMIN, and marks external
 * storage as mounted. A test logs in and reaches each screen through fromMenu, which opens the
 * sliding menu, clicks an entry and takes the started screen. It then checks both the screen's
 * text and the rows in backend.store. Camera, crop and gallery answers are given by hand through
 * shadowOf(...).receiveResult, and pickPhoto writes a real JPEG for them to point at.
 */
package com.talvalor.officetwo;

import static com.talvalor.officetwo.TestSupport.call;
import static com.talvalor.officetwo.TestSupport.click;
import static com.talvalor.officetwo.TestSupport.clickWord;
import static com.talvalor.officetwo.TestSupport.clickInDialog;
import static com.talvalor.officetwo.TestSupport.fetch;
import static com.talvalor.officetwo.TestSupport.login;
import static com.talvalor.officetwo.TestSupport.memberOf;
import static com.talvalor.officetwo.TestSupport.next;
import static com.talvalor.officetwo.TestSupport.returnWhenFinished;
import static com.talvalor.officetwo.TestSupport.row;
import static com.talvalor.officetwo.TestSupport.text;
import static com.talvalor.officetwo.TestSupport.type;
import static com.talvalor.officetwo.TestSupport.waitFor;
import static com.talvalor.officetwo.TestSupport.waitForAnswer;
import static com.talvalor.officetwo.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChatManager;
import com.talvalor.officetwo.activity.MainActivity;
import com.talvalor.officetwo.activity.setting.*;
import com.talvalor.officetwo.activity.start.LoginActivity;
import com.talvalor.officetwo.activity.start.MainActivity02;
import com.talvalor.officetwo.activity.start.RegisterActivity;
import com.talvalor.officetwo.server.Backend;
import com.talvalor.officetwo.util.SharedPrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;

/** The settings jobs: profile, company information, administrators, permissions, settings, about and help. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	/**
	 * The administrator and MEMBER both log in with PASSWORD; MEMBER joins the team only when a
	 * test calls member().
	 */
	private static final String ADMIN = "13700000001";
	private static final String MEMBER = "13700000002";
	private static final String PASSWORD = "secret1";

	private Backend backend;
	private String team;

	@Before
	public void startBackend() throws Exception {
		backend = Backend.start();
		team = TestSupport.teamOf(backend, ADMIN, PASSWORD, "王经理", "星光科技");
		// Mounted storage lets pickPhoto create its temporary file under the external storage
		// directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void profileIsSavedAndShownInTheMenu() throws Exception {
		MainActivity main = login(ADMIN, PASSWORD);
		Activity profile = fromMenu(main, R.id.img_head, PersonInfoActivity.class);
		waitForAnswer();
		assertEquals("王经理", text(profile, R.id.et_name));
		type(profile, R.id.et_name, "王小明");
		click(profile, R.id.ll_sex);
		// The second sex choice in the dialog is stored as "2".
		clickInDialog(R.id.tv_02);
		click(profile, R.id.ll_birthday);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so updateDate(1990, 4, 12) is 12 May, shown and
		// stored as "1990-05-12".
		date.updateDate(1990, 4, 12);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "1990-05-12".equals(text(profile, R.id.tv_birthday)));
		type(profile, R.id.et_email, "wang@example.com");
		click(profile, R.id.titlebar_right_Txt);
		waitForToast("修改资料成功");

		JSONObject user = backend.store.find("user", "mobile", ADMIN);
		assertEquals("王小明", user.getString("name"));
		assertEquals("2", user.getString("sex"));
		assertEquals("1990-05-12", user.getString("birthday"));
		assertEquals("wang@example.com", user.getString("email"));
		// After saving, the sliding menu's name shows the new name.
		waitFor(() -> "王小明".equals(((TextView) menu(main).findViewById(R.id.tv_name)).getText().toString()));
	}

	@Test
	public void headPictureIsUploadedAndShownBack() throws Exception {
		MainActivity main = login(ADMIN, PASSWORD);
		Activity profile = fromMenu(main, R.id.img_head, PersonInfoActivity.class);
		waitForAnswer();
		click(profile, R.id.ll_head);
		clickInDialog(R.id.tv_camera);
		// The camera is started first; its OK result with no data leads the screen to start a
		// crop, and the crop's "data" extra, a 30 by 30 bitmap, is what gets uploaded.
		Intent capture = shadowOf(profile).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		shadowOf(profile).receiveResult(capture, Activity.RESULT_OK, null);
		Intent crop = shadowOf(profile).getNextStartedActivity();
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888)));
		waitForToast("成功");

		String headPic = backend.store.find("user", "mobile", ADMIN).getString("head_pic");
		// The uploaded picture is stored under uploads/head/.
		assertTrue(headPic.startsWith("uploads/head/"));
		// the menu loads the new picture from the stand-in
		waitFor(() -> ("http://app.workspace.example/" + headPic).equals(SharedPrefUtil.getHeadPic()));
		assertTrue(fetch(SharedPrefUtil.getHeadPic()).length > 0);

		click(profile, R.id.ll_head);
		clickInDialog(R.id.tv_big);
		Activity big = next(profile, BigImageActivity.class);
		// The big-picture screen gets the head picture's address in its "url" extra.
		assertTrue(big.getIntent().getStringExtra("url").endsWith(headPic));
	}

	@Test
	public void profileNeedsANameAndAWellFormedEmail() throws Exception {
		Activity profile = fromMenu(login(ADMIN, PASSWORD), R.id.img_head, PersonInfoActivity.class);
		waitForAnswer();
		// An empty name is refused first; then, with a name, a malformed email is refused, and the
		// stored name is still the one given at setup.
		type(profile, R.id.et_name, "");
		click(profile, R.id.titlebar_right_Txt);
		waitForToast("请填写姓名");
		type(profile, R.id.et_name, "王小明");
		type(profile, R.id.et_email, "wang@");
		click(profile, R.id.titlebar_right_Txt);
		waitForToast("邮箱格式错误");
		assertEquals("王经理", backend.store.find("user", "mobile", ADMIN).getString("name"));
	}

	@Test
	public void companyInformationIsEdited() throws Exception {
		MainActivity main = login(ADMIN, PASSWORD);
		Activity info = fromMenu(main, R.id.ll_comp_data, CompInfoActivity.class);
		waitForAnswer();
		assertEquals("星光科技", text(info, R.id.et_abbName));
		type(info, R.id.et_abbName, "星光");
		type(info, R.id.et_stfNum, "25");
		click(info, R.id.ll_nature);
		// The third company-nature choice is stored as type "3".
		clickInDialog(R.id.tv_03);
		click(info, R.id.ll_industry);
		Activity industry = next(info, SelectCompIndustryActivity.class);
		// The text of industry row 2 is read before the click, since that text is what the company
		// must store.
		String chosen = ((TextView) row((AdapterView<?>) industry.findViewById(R.id.lv), 2).findViewById(R.id.item_tv))
				.getText().toString();
		row((AdapterView<?>) industry.findViewById(R.id.lv), 2).performClick();
		returnWhenFinished(industry, info);
		// the phone is located in 杭州, so the address search looks there
		System.setProperty("baidu.location.city", "杭州市");
		// System properties are JVM-wide, so they are cleared once the search has answered,
		// keeping them out of later tests.
		System.setProperty("baidu.location.addr", "杭州市上城区人民路1号");
		click(info, R.id.ll_addr);
		Activity address = next(info, CompAddressActivity.class);
		type(address, R.id.titlebar_et, "人民");
		click(address, R.id.titlebar_right_Txt);
		waitFor(() -> ((AdapterView<?>) address.findViewById(R.id.lv)).getAdapter().getCount() == 1);
		System.clearProperty("baidu.location.city");
		System.clearProperty("baidu.location.addr");
		// The single search result is the address stored for the company.
		row((AdapterView<?>) address.findViewById(R.id.lv), 0).performClick();
		returnWhenFinished(address, info);
		click(info, R.id.titlebar_right_Txt);
		waitForToast("成功");

		JSONObject company = backend.store.get("company", team);
		assertEquals("星光", company.getString("shot_name"));
		// Only the short name was edited; the full name keeps its value from setup.
		assertEquals("星光科技", company.getString("name"));
		assertEquals(chosen, company.getString("industry"));
		assertEquals("3", company.getString("type"));
		assertEquals("25", company.getString("workforce"));
		assertEquals("杭州市上城区人民路1号", company.getString("address"));
		openMenu(main);
		// The menu shows the new short name.
		waitFor(() -> "星光".equals(((TextView) menu(main).findViewById(R.id.tv_comp)).getText().toString()));
	}

	@Test
	public void companyInformationNeedsItsNames() throws Exception {
		Activity info = fromMenu(login(ADMIN, PASSWORD), R.id.ll_comp_data, CompInfoActivity.class);
		waitForAnswer();
		// The short name is checked before the full name; after both refusals the stored short
		// name is unchanged.
		type(info, R.id.et_abbName, "");
		click(info, R.id.titlebar_right_Txt);
		waitForToast("请填写公司简称");
		type(info, R.id.et_abbName, "星光");
		type(info, R.id.et_name, "");
		click(info, R.id.titlebar_right_Txt);
		waitForToast("请填写公司全称");
		assertEquals("星光科技", backend.store.get("company", team).getString("shot_name"));
	}

	@Test
	public void businessLicenceAndLegalPersonAreSentForVerification() throws Exception {
		MainActivity main = login(ADMIN, PASSWORD);
		Activity info = fromMenu(main, R.id.ll_comp_data, CompInfoActivity.class);
		waitForAnswer();
		assertEquals("未验证", text(info, R.id.tv_business_license));
		click(info, R.id.ll_business_license);
		Activity licence = next(info, BusinessLicenseActivity.class);
		waitForAnswer();
		// Submitting with no picture is refused; the picture then comes from pickPhoto after the
		// photo choice in the dialog.
		click(licence, R.id.btn_submit);
		waitForToast("请选择图片");
		clickWord(licence, "选择图片");
		clickInDialog(R.id.tv_photo);
		pickPhoto(licence);
		click(licence, R.id.btn_submit);
		waitForToast("成功");
		returnWhenFinished(licence, info);
		// Once the licence is sent, the company screen shows it as under review.
		assertEquals("审核中", text(info, R.id.tv_business_license));

		click(info, R.id.ll_legal_person);
		Activity legal = next(info, LegalPersonActivity.class);
		waitForAnswer();
		clickWord(legal, "选择图片");
		clickInDialog(R.id.tv_photo);
		pickPhoto(legal);
		// The legal-person screen needs a back picture too, so the first submit, with only the
		// front, is refused.
		click(legal, R.id.btn_submit);
		waitForToast("请选择背面图片");
		clickWord(legal, "选择背面图片");
		clickInDialog(R.id.tv_photo);
		pickPhoto(legal);
		click(legal, R.id.btn_submit);
		waitForToast("成功");
		// The company screen is opened anew, so both statuses are read after the backend has them.
		info = fromMenu(main, R.id.ll_comp_data, CompInfoActivity.class);
		waitForAnswer();
		assertEquals("审核中", text(info, R.id.tv_business_license));
		assertEquals("审核中", text(info, R.id.tv_legal_person));

		JSONObject company = backend.store.get("company", team);
		// Both verification flags become "1", and the pictures are stored under uploads/licence/
		// and uploads/card/; the back picture, card_picf, is fetched back from the server.
		assertEquals("1", company.getString("is_verify_buslicence"));
		assertEquals("1", company.getString("is_verify_cardid"));
		assertTrue(company.getString("bus_licence").startsWith("uploads/licence/"));
		assertTrue(company.getString("card_pico").startsWith("uploads/card/"));
		assertTrue(fetch("http://app.sample.example/" + company.getString("card_picf")).length > 0);
	}

	@Test
	public void dissolvingTheTeamLeavesItsMembersOut() throws Exception {
		member();
		Activity info = fromMenu(login(ADMIN, PASSWORD), R.id.ll_comp_data, CompInfoActivity.class);
		waitForAnswer();
		click(info, R.id.tv_dissolution);
		clickInDialog(R.id.tv_right);
		next(info, LoginActivity.class);
		// Dissolving the team logs the administrator out: the stored user id is empty.
		assertEquals("", SharedPrefUtil.getUserID());

		// The company row is gone and the member's status is "5".
		assertNull(backend.store.find("company", "id", team));
		assertEquals("5", backend.store.find("user", "mobile", MEMBER).getString("status"));
		LoginActivity again = TestSupport.start(LoginActivity.class, new Intent());
		type(again, R.id.et_username, MEMBER);
		type(again, R.id.et_password, PASSWORD);
		click(again, R.id.btn_login);
		// The member can still log in, and lands on MainActivity02 instead of MainActivity.
		next(again, MainActivity02.class);
	}

	@Test
	public void administratorsAreAddedAndRemoved() throws Exception {
		member();
		Activity admins = fromMenu(login(ADMIN, PASSWORD), R.id.ll_admin, AdminiActivity.class);
		// The list starts with the administrator alone.
		waitFor(() -> list(admins).getAdapter().getCount() == 1);
		click(admins, R.id.titlebar_right_ll);
		Activity add = next(admins, AddAdminiActivity.class);
		waitForAnswer();
		click(add, R.id.titlebar_right_Txt);
		// Saving with no one ticked is refused.
		waitForToast("请添加人员");
		person(list(add), "李同事").performClick();
		click(add, R.id.titlebar_right_Txt);
		waitForToast("成功");
		returnWhenFinished(add, admins);
		waitFor(() -> list(admins).getAdapter().getCount() == 2);
		// The member's is_admin becomes "1"; removing the member through the row's holder sets it
		// back to "0".
		assertEquals("1", backend.store.find("user", "mobile", MEMBER).getString("is_admin"));

		person(list(admins), "李同事").findViewById(R.id.holder).performClick();
		clickInDialog(R.id.tv_right);
		waitFor(() -> list(admins).getAdapter().getCount() == 1);
		assertEquals("0", backend.store.find("user", "mobile", MEMBER).getString("is_admin"));
	}

	@Test
	public void searchingKeepsTheTicksWithTheirPeople() throws Exception {
		member();
		Activity admins = fromMenu(login(ADMIN, PASSWORD), R.id.ll_admin, AdminiActivity.class);
		click(admins, R.id.titlebar_right_ll);
		Activity add = next(admins, AddAdminiActivity.class);
		waitForAnswer();
		person(list(add), "李同事").performClick();
		// Filtering by the administrator's surname leaves that user in row 0; the ticked member is
		// filtered out.
		type(add, R.id.et, "王");
		// The administrator's box must stay unticked, showing that the tick follows the ticked
		// person rather than the row position.
		assertEquals(false, ((android.widget.CheckBox) person(list(add), "王经理").findViewById(R.id.item_cb)).isChecked());
	}

	@Test
	public void theLastAdministratorStays() throws Exception {
		Activity admins = fromMenu(login(ADMIN, PASSWORD), R.id.ll_admin, AdminiActivity.class);
		waitFor(() -> list(admins).getAdapter().getCount() == 1);
		// Removing the only administrator is refused, and its is_admin stays "1".
		person(list(admins), "王经理").findViewById(R.id.holder).performClick();
		clickInDialog(R.id.tv_right);
		waitForToast("团队至少要有一个管理员");
		assertEquals("1", backend.store.find("user", "mobile", ADMIN).getString("is_admin"));
	}

	@Test
	public void onlyAdministratorsSeeTheTeamSettings() throws Exception {
		member();
		MainActivity main = login(MEMBER, PASSWORD);
		openMenu(main);
		// For a member, the menu hides the administrator and permission entries and the join-apply
		// entry, and settings hides team settings.
		waitFor(() -> menu(main).findViewById(R.id.ll_admin).getVisibility() == View.GONE);
		assertEquals(View.GONE, menu(main).findViewById(R.id.ll_quanxian).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.tv_joinApply).getVisibility());
		Activity settings = fromMenu(main, R.id.ll_setting, SettingActivity.class);
		waitFor(() -> settings.findViewById(R.id.ll_teamSetting).getVisibility() == View.GONE);

		MainActivity admin = login(ADMIN, PASSWORD);
		// the rows already show this user's answer when the screen is made, not the last user's
		Activity made = Robolectric.buildActivity(SettingActivity.class).create().get();
		assertEquals(View.VISIBLE, made.findViewById(R.id.ll_teamSetting).getVisibility());
		Activity adminSettings = fromMenu(admin, R.id.ll_setting, SettingActivity.class);
		waitFor(() -> adminSettings.findViewById(R.id.ll_teamSetting).getVisibility() == View.VISIBLE);
		click(adminSettings, R.id.ll_teamSetting);
		Activity compSetting = next(adminSettings, CompSettingActivity.class);
		// From team settings, the attendance entry opens SignSettingActivity, and the permission
		// screen's money entry gives the financial-approval toast.
		clickWord(compSetting, "考勤设置");
		next(compSetting, SignSettingActivity.class);
		click(compSetting, R.id.ll_jurisdiction);
		click(next(compSetting, JurisdictionActivity.class), R.id.ll_money);
		waitForToast("财务审批");
	}

	@Test
	public void positionsAreGivenApprovalRights() throws Exception {
		String adminId = backend.store.find("user", "mobile", ADMIN).getString("id");
		// The department and position are made with direct calls, without the result helper, so
		// their ids are read back from the store.
		call("department/add-organize", "id", "0", "user_id", adminId, "name", "财务部", "company_id", team);
		String department = backend.store.find("department", "name", "财务部").getString("id");
		call("department/add-position", "id", department, "user_id", adminId, "name", "会计", "is_leader", "0",
				"company_id", team);
		Activity permissions = fromMenu(login(ADMIN, PASSWORD), R.id.ll_quanxian, PermissionsActivity.class);
		click(permissions, R.id.ll_financial);
		Activity financial = next(permissions, FinancialPermissionsActivity.class);
		waitForAnswer();
		click(financial, R.id.titlebar_right_ll);
		Activity add = next(financial, AddPostionPermissionsActivity.class);
		waitForAnswer();
		click(add, R.id.titlebar_right_Txt);
		// Saving with no position ticked is refused; the first row shows the department of the
		// position.
		waitForToast("请添加岗位");
		assertEquals("财务部", ((TextView) row(list(add), 0).findViewById(R.id.item_tv_dept)).getText().toString());
		row(list(add), 0).performClick();
		click(add, R.id.titlebar_right_Txt);
		waitForToast("成功");
		returnWhenFinished(add, financial);
		waitFor(() -> list(financial).getAdapter().getCount() == 1);
		assertEquals("会计", ((TextView) row(list(financial), 0).findViewById(R.id.item_tv_name)).getText().toString());
		// A financial right is stored in examine_position with type "1".
		assertEquals("1", backend.store.table("examine_position").get(0).getString("type"));

		// the right is financial only: the other kinds list nothing
		for (int[] kind : new int[][] {{R.id.ll_personal, 0}, {R.id.ll_administrative, 1}, {R.id.ll_contract, 2}}) {
			click(permissions, kind[0]);
			Activity other = next(permissions);
			waitForAnswer();
			assertEquals(0, list(other).getAdapter().getCount());
		}
		// The row's holder removes the right, and the examine_position table empties.
		row(list(financial), 0).findViewById(R.id.holder).performClick();
		clickInDialog(R.id.tv_right);
		waitFor(() -> list(financial).getAdapter().getCount() == 0);
		assertTrue(backend.store.table("examine_position").isEmpty());
	}

	@Test
	public void shortcutsAreExactlySixOfTwelve() throws Exception {
		MainActivity main = login(ADMIN, PASSWORD);
		Activity settings = fromMenu(main, R.id.ll_setting, SettingActivity.class);
		click(settings, R.id.ll_shortKey);
		Activity keys = next(settings, ShortcutKeySettingActivity.class);
		// Six shortcuts, rows 0 to 5, are ticked at the start, so ticking row 8 is refused with
		// the at-most-six toast.
		TestSupport.touchRow(list(keys), 8);
		waitForToast("最多6项");
		// Unticking row 0 leaves five, which is refused on submit; ticking row 11 makes six again.
		TestSupport.touchRow(list(keys), 0);
		click(keys, R.id.btn_submit);
		waitForToast("请选择6个功能");
		TestSupport.touchRow(list(keys), 11);
		click(keys, R.id.btn_submit);
		waitForToast("设置成功");
		// The saved key joins the ticked row numbers with '#': 1 to 5, then 11.
		assertEquals("1#2#3#4#5#11", SharedPrefUtil.getShortKey());
		click(settings, R.id.ll_shortKey);
		// Reopened, the screen shows row 11 ticked.
		assertTrue(((android.widget.CheckBox) row(list(next(settings, ShortcutKeySettingActivity.class)), 11)
				.findViewById(R.id.item_cb)).isChecked());
	}

	@Test
	public void loggingOutLeavesTheChatAndGoesToLogin() throws Exception {
		MainActivity main = login(ADMIN, PASSWORD);
		// The chat login uses the user's mobile, so the current chat user is ADMIN once login
		// finishes.
		waitFor(() -> ADMIN.equals(EMChatManager.getInstance().getCurrentUser()));
		Activity settings = fromMenu(main, R.id.ll_setting, SettingActivity.class);
		click(settings, R.id.ll_outLogin);
		clickInDialog(R.id.tv_right);
		next(settings, LoginActivity.class);
		// Logging out clears the stored user id and leaves the chat session with no current user.
		assertEquals("", SharedPrefUtil.getUserID());
		assertNull(EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void aMemberLeavesTheTeamButNotItsLastAdministrator() throws Exception {
		member();
		Activity adminSettings = fromMenu(login(ADMIN, PASSWORD), R.id.ll_setting, SettingActivity.class);
		// The administrator is the team's only administrator, so leaving is refused and its
		// company_id stays the team's.
		click(adminSettings, R.id.ll_outTeam);
		clickInDialog(R.id.tv_right);
		waitForToast("团队至少要有一个管理员");
		assertEquals(team, backend.store.find("user", "mobile", ADMIN).getString("company_id"));

		Activity settings = fromMenu(login(MEMBER, PASSWORD), R.id.ll_setting, SettingActivity.class);
		click(settings, R.id.ll_outTeam);
		clickInDialog(R.id.tv_right);
		// The member leaves: MainActivity02 shows the member's name, and no second screen is
		// started.
		assertEquals("李同事", text(next(settings, MainActivity02.class), R.id.tv_name));
		assertNull("the screen is started once", shadowOf(settings).getNextStartedActivity());
		JSONObject user = backend.store.find("user", "mobile", MEMBER);
		assertEquals("5", user.getString("status"));
		// The leaving member's status is "5" and company_id is empty.
		assertEquals("", user.getString("company_id"));
	}

	@Test
	public void helpPageLeadsToFeedback() throws Exception {
		Activity help = fromMenu(login(ADMIN, PASSWORD), R.id.ll_help, HelpActivity02.class);
		assertPageServed(help);
		click(help, R.id.titlebar_right_Txt);
		Activity feedback = next(help, FeedbackActivity.class);
		click(feedback, R.id.titlebar_right_Txt);
		// Empty feedback is refused.
		waitForToast("请输入意见反馈");
		type(feedback, R.id.et, "希望增加夜间模式");
		type(feedback, R.id.et_phone, "13700000009");
		// The counter shows characters typed out of 200; the feedback text is eight characters, so
		// it reads "8/200".
		assertEquals("8/200", text(feedback, R.id.tv_num));
		click(feedback, R.id.titlebar_right_Txt);
		waitForToast("成功");
		// The first feedback row holds the text, the contact number and the sender's user id.
		JSONObject row = backend.store.table("feedback").get(0);
		assertEquals("希望增加夜间模式", row.getString("content"));
		assertEquals("13700000009", row.getString("contact"));
		assertEquals(backend.store.find("user", "mobile", ADMIN).getString("id"), row.getString("user_id"));
	}

	@Test
	public void aboutAndHelpPagesOpen() throws Exception {
		MainActivity main = login(ADMIN, PASSWORD);
		Activity about = fromMenu(main, R.id.ll_aboutUs, AboutUsActivity.class);
		// The about screen shows the app's version.
		assertEquals("V 1.0.0", text(about, R.id.tv_version));
		click(about, R.id.ll_comp);
		assertTrue(text(next(about, CompAbbreviationActivity.class), R.id.tv_content).contains("移动办公"));
		click(about, R.id.ll_clause);
		assertEquals("隐私条款", text(next(about, PrivacyClauseActivity.class), R.id.titlebar_title));
		click(about, R.id.ll_feedback);
		next(about, HelpActivity02.class);
		assertPageServed(fromMenu(main, R.id.ll_valueAddedServices, ValueAddedServicesActivity.class));
		Activity faq = fromMenu(main, R.id.ll_helpList, HelpActivity.class);
		// The help list has 18 entries, and its title-bar action opens feedback.
		assertEquals(18, list(faq).getAdapter().getCount());
		click(faq, R.id.titlebar_right_Txt);
		next(faq, FeedbackActivity.class);

		// The user agreement is reached from registration, starting from a fresh login screen.
		LoginActivity login = TestSupport.start(LoginActivity.class, new Intent());
		click(login, R.id.ll_create_team);
		Activity register = next(login, RegisterActivity.class);
		click(register, R.id.tv_useragree);
		assertTrue(text(next(register, UserAgreementActivity.class), R.id.tv_content).contains("管理员"));
	}

	/** Opens the sliding menu from the home tab's title bar. */
	private static void openMenu(MainActivity main) {
		clickWord(main, "个人中心");
	}

	/** The sliding menu's view: the menu stand-in holds the activity's content, then the menu. */
	private static View menu(MainActivity main) {
		// The content view's first child holds the activity's content at index 0 and the menu at
		// index 1; a change in that layout moves the index.
		return ((ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
	}

	/** Clicks an entry of the sliding menu and gives the screen that it opens. */
	private static Activity fromMenu(MainActivity main, int id, Class<? extends Activity> expected) {
		openMenu(main);
		// The menu is opened first, so the entry is clicked on its shown view.
		menu(main).findViewById(id).performClick();
		return next(main, expected);
	}

	/** A member of the team, 李同事, let in by its administrator. */
	private void member() throws Exception {
		memberOf(backend, team, MEMBER, PASSWORD, "李同事");
	}

	private static AdapterView<?> list(Activity activity) {
		return (AdapterView<?>) activity.findViewById(R.id.lv);
	}

	/** The row of a list that shows that name. */
	private static View person(AdapterView<?> list, String name) {
		// The loop uses the adapter's count, so it searches every row the adapter has.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = row(list, i);
			if (name.equals(((TextView) row.findViewById(R.id.item_tv_name)).getText().toString())) {
				return row;
			}
		}
		// No matching row fails the test and names the missing person.
		throw new AssertionError("no row shows " + name);
	}

	/** Acts as the phone's gallery for the screen's last pick request: answers with a photo of its own. */
	private static void pickPhoto(Activity screen) throws Exception {
		Intent pick = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The JPEG file is created under external storage, which startBackend marks as mounted.
		java.io.File photo = java.io.File.createTempFile("photo", ".jpg", Environment.getExternalStorageDirectory());
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A 40 by 30 bitmap saved as a JPEG at quality 90 gives the screen a real image file
			// to read.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The picture comes back as a file Uri in the result intent's data.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
	}

	/** The screen's web view loads a page that the stand-in serves. */
	private static void assertPageServed(Activity screen) throws Exception {
		// The URL is the one the web view last loaded; the page is fetched again and decoded as
		// UTF-8 to check that it has a body.
		String url = shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(new String(fetch(url), "UTF-8").contains("<body>"));
	}
}
