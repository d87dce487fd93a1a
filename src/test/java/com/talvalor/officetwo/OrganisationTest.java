/*
 * Robolectric tests that drive the app's organisation and contacts screens end to end against an
 * in-process Backend, checking both what the screens show and what the backend's store holds. Each
 * test begins with a fresh backend holding one team and its administrator. It seeds departments,
 * positions, members or leads through direct backend calls, then logs in through the UI and moves
 * from screen to screen with the TestSupport helpers. The private helpers at the bottom build on
 * each other: contactsTab shows the tab, contacts picks a pager page from it, and colleagues and
 * colleague wait for that page's list. The two ContentProvider subclasses give fixed phone
 * contacts and are registered just before the invitation screen that reads them.
 */
package com.talvalor.officetwo;

import static com.talvalor.officetwo.TestSupport.call;
import static com.talvalor.officetwo.TestSupport.click;
import static com.talvalor.officetwo.TestSupport.clickWord;
import static com.talvalor.officetwo.TestSupport.clickInDialog;
import static com.talvalor.officetwo.TestSupport.memberOf;
import static com.talvalor.officetwo.TestSupport.next;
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
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvalor.officetwo.activity.Fragment_Contacts;
import com.talvalor.officetwo.activity.MainActivity;
import com.talvalor.officetwo.activity.contacts.UserCustomerInfoActivity;
import com.talvalor.officetwo.activity.contacts.UserInfoActivity;
import com.talvalor.officetwo.activity.home.ColleagueActivity;
import com.talvalor.officetwo.activity.home.SendGift_HomeActivity;
import com.talvalor.officetwo.activity.setting.CompMainDeptActivity;
import com.talvalor.officetwo.activity.setting.InviteColleaguesActivity;
import com.talvalor.officetwo.activity.setting.QRCodeActivity;
import com.talvalor.officetwo.activity.setting.SendInviteMessageActivity;
import com.talvalor.officetwo.activity.setting.SettingActivity;
import com.talvalor.officetwo.activity.start.AddPosActivity;
import com.talvalor.officetwo.activity.start.AddTeamActivity;
import com.talvalor.officetwo.activity.start.AddTeamTwoActivity;
import com.talvalor.officetwo.activity.start.DepartAndPostionDetailActivity;
import com.talvalor.officetwo.activity.start.DepartDetailActivity;
import com.talvalor.officetwo.activity.start.MoveOrgActivity;
import com.talvalor.officetwo.activity.start.OrgArchiteActivity;
import com.talvalor.officetwo.activity.start.OrgArchiteTwoActivity;
import com.talvalor.officetwo.activity.start.OrganizationalStructureActivity;
import com.talvalor.officetwo.hx.chatuidemo.activity.ChatActivity;
import com.talvalor.officetwo.server.Backend;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The organisation and contacts jobs: departments and positions, colleagues, customers' contacts, invitations. */
@RunWith(RobolectricTestRunner.class)
public class OrganisationTest {

	/**
	 * The administrator's mobile, which is also its login name; the password "secret1" is given to
	 * teamOf in startBackend.
	 */
	private static final String ADMIN = "13900000001";

	/**
	 * A new backend per test, so each test's store holds only what startBackend and that test put
	 * in.
	 */
	private Backend backend;
	/**
	 * The id that teamOf returns, sent as company_id in every direct backend call.
	 */
	private String team;
	/**
	 * The administrator's user id, needed because the backend calls take user_id and admin_id, not
	 * a mobile.
	 */
	private String admin;

	@Before
	public void startBackend() throws Exception {
		backend = Backend.start();
		team = TestSupport.teamOf(backend, ADMIN, "secret1", "王总", "星河科技");
		// Read back from the store by mobile, since teamOf gives the team's id and not the user's.
		admin = backend.store.find("user", "mobile", ADMIN).getString("id");
	}

	@Test
	public void addDepartmentAndLeaderPositionFromTheMenu() {
		MainActivity main = TestSupport.login(ADMIN, "secret1");
		clickWord(main, "个人中心");
		clickWord(main, "组织架构");
		Activity org = next(main, OrganizationalStructureActivity.class);
		waitForAnswer();
		// The title-bar action is not shown while the guide overlay rl_zy is up; tapping
		// img_zy_know dismisses the overlay.
		assertFalse(org.findViewById(R.id.titlebar_right_ll).isShown());
		click(org, R.id.img_zy_know);
		assertFalse(org.findViewById(R.id.rl_zy).isShown());
		clickWord(org, "添加部门");
		Activity add = next(org, AddTeamActivity.class);
		// Saving before a name is typed must give the empty-name toast, so the refusal is checked
		// first.
		click(add, R.id.btn_complete);
		assertEquals("部门名称不能为空", ShadowToast.getTextOfLatestToast());
		type(add, R.id.et_depart_name, "销售部");
		click(add, R.id.btn_complete);
		// The add screen finishes once the save is done; opening the structure screen again from
		// the menu then lists the new department.
		waitFor(add::isFinishing);

		clickWord(main, "个人中心");
		clickWord(main, "组织架构");
		AdapterView<?> departments = next(main, OrganizationalStructureActivity.class).findViewById(R.id.lv_orglist);
		waitFor(() -> departments.getCount() == 1);
		assertEquals("销售部", textOf(row(departments, 0), R.id.tv_dept_name));
		Activity detail = open(departments, 0, DepartAndPostionDetailActivity.class);
		// The add-position entry sits in the title bar's popup menu, so popup is used rather than
		// a plain click.
		popup(detail, R.id.tv_add_pos);
		Activity addPos = next(detail, AddPosActivity.class);
		type(addPos, R.id.et_pos_name, "销售经理");
		click(addPos, R.id.btn_complete);
		waitFor(addPos::isFinishing);

		// Reopening the detail screen after AddPos finishes shows the saved position; a new
		// position is not the leader, so its lead icon starts GONE.
		AdapterView<?> positions = open(departments, 0, DepartAndPostionDetailActivity.class).findViewById(R.id.list);
		waitFor(() -> positions.getCount() == 1);
		assertEquals(View.GONE, row(positions, 0).findViewById(R.id.img_lead_post).getVisibility());
		// Touching the row's operation word brings up an action dialog; its set-leader entry must
		// both show the lead icon and set is_leader to "1" in the store.
		TestSupport.touchWord(positions.getChildAt(0), "操作");
		clickInDialog(R.id.tv_setleader);
		waitFor(() -> positions.getCount() == 1
				&& row(positions, 0).findViewById(R.id.img_lead_post).getVisibility() == View.VISIBLE);
		assertEquals("销售经理", textOf(row(positions, 0), R.id.item_postion));
		assertEquals("1", backend.store.find("position", "name", "销售经理").getString("is_leader"));
	}

	@Test
	public void positionWithoutNameIsRefused() throws Exception {
		// A parent id of "0" makes a top-level department; the new department's id comes back from
		// result.
		String sales = department("0", "销售部");
		MainActivity main = TestSupport.login(ADMIN, "secret1");
		clickWord(main, "个人中心");
		clickWord(main, "组织架构");
		AdapterView<?> departments = next(main, OrganizationalStructureActivity.class).findViewById(R.id.lv_orglist);
		waitFor(() -> departments.getCount() == 1);
		Activity detail = open(departments, 0, DepartAndPostionDetailActivity.class);
		popup(detail, R.id.tv_add_pos);
		Activity addPos = next(detail, AddPosActivity.class);
		click(addPos, R.id.btn_complete);
		waitForToast("请输入岗位名称");
		// No position row exists under the department, so the nameless position was never saved.
		assertTrue(backend.store.where("position", "department_id", sales).isEmpty());
	}

	@Test
	public void departmentDetailFromTheContactsTab() throws Exception {
		String sales = department("0", "销售部");
		position(sales, "销售经理");
		MainActivity main = TestSupport.login(ADMIN, "secret1");
		// Waiting for exactly one colleague (the administrator alone) makes sure the contacts page
		// has loaded before its create-team entry is clicked.
		colleagues(main, 1);
		click(main, R.id.ll_createTeam);
		AdapterView<?> departments = next(main, OrgArchiteTwoActivity.class).findViewById(R.id.lv_orglist);
		waitFor(() -> departments.getCount() == 1);
		// This is the contacts-tab route to a department, through OrgArchiteTwoActivity, distinct
		// from the menu route used in the first test.
		DepartDetailActivity detail = (DepartDetailActivity) open(departments, 0, DepartDetailActivity.class);
		popup(detail, R.id.tv_add_depart);
		Activity addSub = next(detail, AddTeamTwoActivity.class);
		type(addSub, R.id.et_depart_name, "华东区");
		click(addSub, R.id.btn_complete);
		waitFor(addSub::isFinishing);
		// The sub-department is stored with the clicked department's id as parent_id.
		assertEquals(sales, backend.store.find("department", "name", "华东区").getString("parent_id"));

		// The detail screen is opened anew so both of its lists, sub-departments (my_listview) and
		// positions (list), load together; the wait needs one row in each.
		detail = (DepartDetailActivity) open(departments, 0, DepartDetailActivity.class);
		AdapterView<?> subs = detail.findViewById(R.id.my_listview);
		AdapterView<?> positions = detail.findViewById(R.id.list);
		waitFor(() -> subs.getCount() == 1 && positions.getCount() == 1);
		assertEquals("华东区", textOf(row(subs, 0), R.id.tv_department));
		// The ly_ll part of a position row makes it the leader, seen as is_leader "1" once the
		// answer comes.
		row(positions, 0).findViewById(R.id.ly_ll).performClick();
		waitForAnswer();
		assertEquals("1", backend.store.find("position", "name", "销售经理").getString("is_leader"));
		// Deletion is refused while the department still has a sub-department and a position; the
		// toast is read at once, with no wait.
		click(detail, R.id.btn_delete);
		clickInDialog(R.id.tv_right);
		assertEquals("请删除本部门的子部门以及岗位！！", ShadowToast.getTextOfLatestToast());
		// The holder part of a position row deletes it; the list empties and the store keeps no
		// position for the department, though the sub-department stays.
		row(positions, 0).findViewById(R.id.holder).performClick();
		waitFor(() -> positions.getCount() == 0);
		assertTrue(backend.store.where("position", "department_id", sales).isEmpty());
	}

	@Test
	public void moveDepartmentUnderAnother() throws Exception {
		String sales = department("0", "销售部");
		String market = department("0", "市场部");
		MainActivity main = TestSupport.login(ADMIN, "secret1");
		clickWord(main, "个人中心");
		clickWord(main, "组织架构");
		Activity org = next(main, OrganizationalStructureActivity.class);
		AdapterView<?> departments = org.findViewById(R.id.lv_orglist);
		// Two top-level departments are listed; the second row is the one moved, as the final
		// parent_id check shows.
		waitFor(() -> departments.getCount() == 2);
		TestSupport.tap(row(departments, 1).findViewById(R.id.img_do_thing));
		clickInDialog(R.id.tv_move);
		Activity move = next(org, MoveOrgActivity.class);
		AdapterView<?> targets = move.findViewById(R.id.lv_orglist);
		waitFor(() -> targets.getCount() == 2);
		// Clicking a target in MoveOrgActivity opens another MoveOrgActivity inside that
		// department, whose button moves the chosen department there.
		row(targets, 0).performClick();
		Activity into = next(move, MoveOrgActivity.class);
		waitForAnswer();
		assertEquals("移动到当前部门", text(into, R.id.btn_complete));
		click(into, R.id.btn_complete);
		waitFor(into::isFinishing);
		// After the move, the second department's parent_id is the first one's id.
		assertEquals(sales, backend.store.get("department", market).getString("parent_id"));
	}

	@Test
	public void onlyAnEmptyDepartmentIsDeleted() throws Exception {
		String sales = department("0", "销售部");
		position(sales, "销售经理");
		String market = department("0", "市场部");
		MainActivity main = TestSupport.login(ADMIN, "secret1");
		clickWord(main, "个人中心");
		clickWord(main, "组织架构");
		AdapterView<?> departments = next(main, OrganizationalStructureActivity.class).findViewById(R.id.lv_orglist);
		waitFor(() -> departments.getCount() == 2);
		// The first department holds a position, so its delete is refused and its store row keeps
		// its name.
		row(departments, 0).findViewById(R.id.img_do_thing).performClick();
		clickInDialog(R.id.tv_delete);
		clickInDialog(R.id.tv_right);
		waitForToast("请删除本部门的子部门以及岗位！！");
		assertEquals("销售部", backend.store.get("department", sales).getString("name"));
		// The second department is empty; its delete goes through, the list drops to one row and
		// no department row has its id.
		row(departments, 1).findViewById(R.id.img_do_thing).performClick();
		clickInDialog(R.id.tv_delete);
		clickInDialog(R.id.tv_right);
		waitFor(() -> departments.getCount() == 1);
		assertTrue(backend.store.where("department", "id", market).isEmpty());
	}

	@Test
	public void colleaguesByDepartmentInPinyinOrder() throws Exception {
		String sales = department("0", "销售部");
		String market = department("0", "市场部");
		// post places each new member in a department and position, so the list and the details
		// screen have those to show.
		post(member("13900000002", "张三"), sales, position(sales, "销售经理"));
		post(member("13900000003", "李四"), sales, position(sales, "销售代表"));
		post(member("13900000004", "陈五"), market, position(market, "策划"));
		MainActivity main = TestSupport.login(ADMIN, "secret1");
		AdapterView<?> colleagues = colleagues(main, 4);
		// The administrator heads the list and the three members follow in pinyin order of their
		// names: C, then L, then Z.
		String[] names = {"王总", "陈五", "李四", "张三"};
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], textOf(row(colleagues, i), R.id.item_tv_name));
		}
		assertEquals("市场部", textOf(row(colleagues, 1), R.id.item_tv_dept));
		// Row 3 has the same department as row 2, and its department label is GONE.
		assertEquals(View.GONE, row(colleagues, 3).findViewById(R.id.item_tv_dept).getVisibility());

		row(colleagues, 3).performClick();
		Activity info = next(main, UserInfoActivity.class);
		waitFor(() -> "张三".equals(text(info, R.id.tv_name)));
		assertEquals("销售部", text(info, R.id.tv_dept));
		assertEquals("销售经理", text(info, R.id.tv_pos));
		// The phone button starts a tel: intent with the member's mobile; the letter button opens
		// the chat with userId set to that same mobile.
		click(info, R.id.btn_phone);
		assertEquals("tel:13900000002", shadowOf(info).getNextStartedActivity().getDataString());
		click(info, R.id.btn_letter);
		assertEquals("13900000002", next(info, ChatActivity.class).getIntent().getStringExtra("userId"));
	}

	@Test
	public void administratorChangesAColleaguesPosition() throws Exception {
		String sales = department("0", "销售部");
		position(sales, "销售经理");
		String li = member("13900000003", "李四");
		MainActivity main = TestSupport.login(ADMIN, "secret1");
		UserInfoActivity info = (UserInfoActivity) colleague(main, "李四");
		// The edit-position button becomes visible to the administrator once the member's details
		// have loaded.
		waitFor(() -> info.findViewById(R.id.tv_editPos).getVisibility() == View.VISIBLE);
		click(info, R.id.tv_editPos);
		Activity choose = next(info, CompMainDeptActivity.class);
		AdapterView<?> items = choose.findViewById(R.id.lv);
		waitFor(() -> items.getCount() == 1);
		// The first click picks the department; the list then shows that department's positions,
		// labelled with a position suffix, and the second click saves the choice.
		items.performItemClick(null, 0, 0);
		waitFor(() -> items.getCount() == 1 && "销售经理（岗位）".equals(items.getItemAtPosition(0).toString()));
		items.performItemClick(null, 0, 0);
		waitForToast("设置成功");
		assertTrue(choose.isFinishing());
		// Robolectric does not hand a finished screen's result back on its own, so RESULT_OK is
		// given to the details screen, which then shows the new position.
		shadowOf(info).receiveResult(choose.getIntent(), Activity.RESULT_OK, null);
		waitFor(() -> "销售经理".equals(text(info, R.id.tv_pos)));
		// Choosing a position also sets the member's department_id to that position's department.
		assertEquals(sales, backend.store.get("user", li).getString("department_id"));
	}

	@Test
	public void administratorRemovesAMember() throws Exception {
		member("13900000002", "张三");
		MainActivity main = TestSupport.login(ADMIN, "secret1");
		AdapterView<?> colleagues = colleagues(main, 2);
		// Row 1 is the member; a long click offers removal, and after confirming the list drops to
		// the administrator alone.
		row(colleagues, 1).performLongClick();
		clickInDialog(R.id.tv_remove);
		clickInDialog(R.id.tv_right);
		waitFor(() -> colleagues.getCount() == 1);
		// Status "5" is what the store keeps for the removed member.
		assertEquals("5", backend.store.find("user", "mobile", "13900000002").getString("status"));
	}

	@Test
	public void removedMemberIsToldOnTheNextCall() throws Exception {
		String zhang = member("13900000002", "张三");
		MainActivity main = TestSupport.login("13900000002", "pw13900000002");
		// The administrator's removal is sent straight to the backend while the member's session
		// stays open, so only the member's next backend call can reveal it.
		call("common/ti-ren", "user_id", zhang, "admin_id", admin, "company_id", team);
		// Each try opens settings again and succeeds once the leave-team toast has been shown, so
		// several settings screens may pile up before that.
		waitFor(() -> {
			click(main, R.id.ll_setting);
			next(main, SettingActivity.class);
			return ShadowToast.showedToast("退出团队");
		});
	}

	@Test
	public void onlyAnAdministratorRemovesAMember() throws Exception {
		member("13900000002", "张三");
		MainActivity main = TestSupport.login("13900000002", "pw13900000002");
		AdapterView<?> colleagues = colleagues(main, 2);
		// The member tries to remove row 0, the administrator; the refusal toast comes and the
		// administrator's status stays "2".
		row(colleagues, 0).performLongClick();
		clickInDialog(R.id.tv_remove);
		clickInDialog(R.id.tv_right);
		waitForToast("只有管理员可以移除成员");
		assertEquals("2", backend.store.get("user", admin).getString("status"));
		UserInfoActivity self = (UserInfoActivity) colleague(main, "张三");
		waitFor(() -> "13900000002".equals(text(self, R.id.tv_phone)));
		// From the member's own details, the letter button refuses with the self-chat toast.
		click(self, R.id.btn_letter);
		assertEquals("不能跟自己聊天", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pickAColleagueForAGift() throws Exception {
		member("13900000002", "张三");
		MainActivity main = TestSupport.login(ADMIN, "secret1");
		clickWord(main, "赠送礼物");
		Activity gift = next(main, SendGift_HomeActivity.class);
		click(gift, R.id.img_header);
		ColleagueActivity pick = (ColleagueActivity) next(gift, ColleagueActivity.class);
		AdapterView<?> colleagues = pick.findViewById(R.id.lv);
		waitFor(() -> colleagues.getAdapter() != null && colleagues.getCount() == 2);
		row(colleagues, 1).performClick();
		// The picker ends with result code 1000 and puts the chosen colleague's name in
		// receive_name for the gift screen.
		assertEquals(1000, shadowOf(pick).getResultCode());
		assertEquals("张三", shadowOf(pick).getResultIntent().getStringExtra("receive_name"));
	}

	@Test
	public void customersContactsByLetter() throws Exception {
		department("0", "销售部");
		// Two customer leads, made by the administrator with is_owned "1", each followed by a
		// communication record; the second has an empty position.
		for (String[] person : new String[][] {{"赵六", "13700000001", "远洋贸易", "采购"}, {"钱七", "13700000002", "青山建材", ""}}) {
			String lead = result(call("crm/leads/add-leads", "company_id", team, "user_id", admin, "contacts_name",
					person[0], "mobile", person[1], "name", person[2], "position", person[3], "is_owned", "1"));
			result(call("crm/leads/add-leads-communication", "company_id", team, "user_id", admin, "leads_id", lead));
		}
		MainActivity main = TestSupport.login(ADMIN, "secret1");
		// titlebar_title04 switches the contacts tab to the customers' page, which is page 1 of
		// the pager.
		contactsTab(main).findViewById(R.id.titlebar_title04).performClick();
		AdapterView<?> people = contacts(main, 1).findViewById(R.id.lv);
		waitFor(() -> people.getAdapter() != null && people.getCount() == 2);
		// The contacts are sorted by letter, so the Q contact comes before the Z contact and row 0
		// carries the "Q" header.
		View qian = row(people, 0);
		assertEquals("Q", textOf(qian, R.id.item_tv_title));
		assertEquals("钱七", textOf(qian, R.id.item_tv_name));
		// The position is shown in brackets.
		assertEquals("(采购)", textOf(row(people, 1), R.id.item_tv_pos));
		row(people, 1).findViewById(R.id.item_ll).performClick();
		Activity person = next(main, UserCustomerInfoActivity.class);
		assertEquals("赵六", text(person, R.id.tv_name));
		assertEquals("远洋贸易", text(person, R.id.tv_comp));
		assertEquals("采购", text(person, R.id.tv_pos));
		assertEquals("13700000001", text(person, R.id.tv_phone));
		TestSupport.touchWord(person.getWindow().getDecorView(), "发消息");
		// Sending a message to a customer must not give the self-chat toast that is shown for
		// one's own details.
		assertFalse("不能跟自己聊天".equals(ShadowToast.getTextOfLatestToast()));
		click(person, R.id.tv_editPos);
		OrgArchiteActivity org = (OrgArchiteActivity) next(person, OrgArchiteActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the overlay comes 100 ms after the screen
		AdapterView<?> departments = org.findViewById(R.id.lv_orglist);
		waitFor(() -> departments.getAdapter() != null && departments.getCount() == 1);
		assertEquals("销售部", textOf(row(departments, 0), R.id.tv_department));
		// A second screen built from the same intent is recreated, as on a configuration change,
		// and must list the department again after recreation.
		ActivityController<OrgArchiteActivity> turned = Robolectric.buildActivity(OrgArchiteActivity.class, org.getIntent()).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		turned.recreate();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		AdapterView<?> again = turned.get().findViewById(R.id.lv_orglist);
		waitFor(() -> again.getAdapter() != null && again.getCount() == 1);
	}

	@Test
	public void inviteColleaguesBySharingAndMessages() {
		MainActivity main = TestSupport.login(ADMIN, "secret1");
		contactsTab(main).findViewById(R.id.titlebar_right_ll).performClick();
		Activity invite = next(main, InviteColleaguesActivity.class);
		// The invitation code is "U" followed by the administrator's user id.
		assertEquals("我的邀请码: U" + admin, text(invite, R.id.tv_invitecode));
		assertFalse(invite.findViewById(R.id.ll_wechat).isShown());
		// The share panel offers the platforms; choosing one logs its name under the "plat" tag
		// and hides ll_share again.
		clickWord(invite, "分享");
		clickWord(invite, "微信");
		waitFor(() -> !ShadowLog.getLogsForTag("plat").isEmpty());
		assertEquals("platformWEIXIN", ShadowLog.getLogsForTag("plat").get(0).msg);
		assertEquals(View.GONE, invite.findViewById(R.id.ll_share).getVisibility());

		// The provider is registered just before the SMS screen, which reads the phone contacts
		// when it opens.
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		click(invite, R.id.ll_01);
		Activity sms = next(invite, SendInviteMessageActivity.class);
		AdapterView<?> people = sms.findViewById(R.id.lv);
		// The provider gives its three rows out of order; the screen lists them sorted, so the A
		// contact comes first.
		assertEquals(3, people.getCount());
		assertEquals("阿强", textOf(row(people, 0), R.id.item_tv_name));
		View zhang = row(people, 2);
		// "+86 139-0000-0009" is shown as 13900000009: the country code, spaces and dashes are
		// removed.
		assertEquals("13900000009", textOf(zhang, R.id.item_tv_phone));
		// Sending starts an smsto: intent whose body is the send_message string, and the row's
		// button then reads as invited.
		zhang.findViewById(R.id.item_tv_send).performClick();
		Intent message = shadowOf(sms).getNextStartedActivity();
		assertEquals("smsto:13900000009", message.getDataString());
		assertEquals(sms.getString(R.string.send_message), message.getStringExtra("sms_body"));
		assertEquals("已邀请", textOf(zhang, R.id.item_tv_send));
	}

	@Test
	public void aContactWithoutANameIsListedByNumber() {
		MainActivity main = TestSupport.login(ADMIN, "secret1");
		contactsTab(main).findViewById(R.id.titlebar_right_ll).performClick();
		Activity invite = next(main, InviteColleaguesActivity.class);
		Robolectric.setupContentProvider(NamelessContact.class, ContactsContract.AUTHORITY);
		click(invite, R.id.ll_01);
		AdapterView<?> people = next(invite, SendInviteMessageActivity.class).findViewById(R.id.lv);
		// With a null name, the contact's number is shown in the name field.
		assertEquals("13900000006", textOf(row(people, 0), R.id.item_tv_name));
	}

	@Test
	public void theTeamsCodeToScan() {
		MainActivity main = TestSupport.login(ADMIN, "secret1");
		clickWord(main, "个人中心");
		clickWord(main, "我的二维码");
		Activity code = next(main, QRCodeActivity.class);
		// Picasso hands its pictures over in batches, 200 ms apart
		waitFor(() -> {
			// Idling the main looper on each try lets Picasso deliver its batch.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return ((ImageView) code.findViewById(R.id.img)).getDrawable() != null;
		});
		// the stand-in's code: 21 modules and a margin of 4 on each side, 8 pixels each
		assertEquals(232, ((BitmapDrawable) ((ImageView) code.findViewById(R.id.img)).getDrawable()).getBitmap().getWidth());
	}

	/** The phone's contacts, as the contacts provider gives them. */
	public static class PhoneContacts extends TestSupport.EmptyProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor takes the caller's projection, so each four-value row must match a
			// four-column projection; MatrixCursor throws on a different count. The uri, selection
			// and order are ignored, so every query gets the same rows.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] {"张伟", "+86 139-0000-0009", 0, 1});
			cursor.addRow(new Object[] {"李娜", "17951 13900000008", 0, 2});
			cursor.addRow(new Object[] {"阿强", "13900000007", 0, 3});
			return cursor;
		}
	}

	/** A contact that has a number and no name. */
	public static class NamelessContact extends TestSupport.EmptyProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			// The name column is null, to see how the screen lists a contact without a name.
			cursor.addRow(new Object[] {null, "13900000006", 0, 4});
			return cursor;
		}
	}

	/** Clicks a list's row and gives the screen that it opens. */
	private static Activity open(AdapterView<?> list, int position, Class<? extends Activity> expected) {
		// The list's context is cast to Activity, so the list must belong to an activity directly
		// for next to find the screen it opens.
		TestSupport.touchRow(list, position);
		return next((Activity) list.getContext(), expected);
	}

	/** Clicks an item of the screen's title-bar "add" menu. */
	private static void popup(Activity screen, int item) {
		// Waiting for the screen's answer first lets its title bar finish loading before the add
		// image is tapped.
		waitForAnswer();
		TestSupport.tap(screen.findViewById(R.id.titlebar_right_Img));
		// The item is looked up in the latest popup window the application has shown, which is the
		// one the tap just opened.
		shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
	}

	/** The contacts tab (Fragment_Contacts), shown. */
	private static View contactsTab(MainActivity main) {
		click(main, R.id.tv_contacts);
		// The tab's fragment is found by its "contacts" tag, and the view it returns is that
		// fragment's.
		return main.getSupportFragmentManager().findFragmentByTag("contacts").getView();
	}

	/** A page of the contacts tab (0: the colleagues, 1: the customers' contacts), once it shows. */
	private static View contacts(MainActivity main, int page) {
		// The tab is looked up before contactsTab clicks it, so the fragment must already be added
		// by then.
		Fragment_Contacts tab = (Fragment_Contacts) main.getSupportFragmentManager().findFragmentByTag("contacts");
		contactsTab(main);
		Fragment fragment = ((FragmentPagerAdapter) tab.vp.getAdapter()).getItem(page);
		// A pager page has no view until it has been laid out, so the wait comes before the view
		// is returned.
		waitFor(() -> fragment.getView() != null);
		return fragment.getView();
	}

	/** The colleagues on the contacts tab, once there are that many. */
	private static AdapterView<?> colleagues(MainActivity main, int count) {
		AdapterView<?> colleagues = contacts(main, 0).findViewById(R.id.lv);
		// The count must match exactly, so a caller's count also waits out partial loads.
		waitFor(() -> colleagues.getAdapter() != null && colleagues.getCount() == count);
		return colleagues;
	}

	/** A colleague's details, opened from the contacts tab. */
	private static Activity colleague(MainActivity main, String name) {
		AdapterView<?> colleagues = contacts(main, 0).findViewById(R.id.lv);
		// More than one row means at least one colleague besides the logged-in user has loaded.
		waitFor(() -> colleagues.getAdapter() != null && colleagues.getCount() > 1);
		for (int i = 0; i < colleagues.getCount(); i++) {
			// Every row showing the name is clicked, with no break; with duplicate names more than
			// one details screen would start.
			if (name.equals(textOf(row(colleagues, i), R.id.item_tv_name))) {
				row(colleagues, i).performClick();
			}
		}
		return next(main, UserInfoActivity.class);
	}

	/** A member of the team, let in by its administrator; its password is "pw" and its mobile. */
	private String member(String mobile, String name) throws Exception {
		// For example, mobile 13900000002 gets the password pw13900000002, which the removal tests
		// use to log in.
		return memberOf(backend, team, mobile, "pw" + mobile, name);
	}

	private String department(String parent, String name) throws Exception {
		// The new department's id is the call's result; a parent of "0" puts it at the top level.
		return result(call("department/add-organize", "id", parent, "name", name, "company_id", team, "user_id", admin));
	}

	private String position(String department, String name) throws Exception {
		// is_leader "0" makes each seeded position an ordinary one; the tests set the leader
		// through the UI.
		return result(call("department/add-position", "id", department, "name", name, "company_id", team,
				"user_id", admin, "is_leader", "0"));
	}

	private void post(String user, String department, String position) throws Exception {
		// Places the user in the department and position, both given as ids.
		result(call("address-book/update-position", "user_id", user, "company_id", team, "department_id", department,
				"position_id", position));
	}

	private static String result(String answer) {
		JSONObject json = JSON.parseObject(answer);
		// Any code other than "200" fails the test, with the whole answer as the message; result
		// then gives the answer's result field as a string.
		assertEquals(answer, "200", json.getString("code"));
		return json.getString("result");
	}
}
