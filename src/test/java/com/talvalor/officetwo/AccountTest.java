/*
 * Robolectric tests that walk the account screens against a Backend started before each test:
 * registration, team creation, logging in, joining, password reset and the demo. They move between
 * screens with the TestSupport helpers, then check the outcome both in the backend's store and in
 * SharedPrefUtil. Each test uses its own mobile numbers and names, and verification codes are read
 * from the backend with codeSentTo after waitForAnswer. Private helpers at the end build an
 * account with no team, open the join requests seen by a team's creator, and finish the
 * create-team screens.
 */
package com.talvalor.officetwo;

import static com.talvalor.officetwo.TestSupport.call;
import static com.talvalor.officetwo.TestSupport.click;
import static com.talvalor.officetwo.TestSupport.clickWord;
import static com.talvalor.officetwo.TestSupport.codeSentTo;
import static com.talvalor.officetwo.TestSupport.next;
import static com.talvalor.officetwo.TestSupport.start;
import static com.talvalor.officetwo.TestSupport.type;
import static com.talvalor.officetwo.TestSupport.waitFor;
import static com.talvalor.officetwo.TestSupport.waitForAnswer;
import static com.talvalor.officetwo.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.talvalor.officetwo.activity.MainActivity;
import com.easemob.chat.EMChatManager;
import com.talvalor.officetwo.activity.message.SystemNotificationActivity;
import com.talvalor.officetwo.activity.setting.CompMainDeptActivity;
import com.talvalor.officetwo.activity.setting.QRCodeScanningActivity;
import com.talvalor.officetwo.activity.setting.SettingActivity;
import com.talvalor.officetwo.activity.start.CreateTeamActivity;
import com.talvalor.officetwo.activity.start.FastExperienceActivity;
import com.talvalor.officetwo.activity.start.ForgotPwdActivity;
import com.talvalor.officetwo.activity.start.JoinTeamActivity;
import com.talvalor.officetwo.activity.start.JoinTeamUserInfoActivity;
import com.talvalor.officetwo.activity.start.LoginActivity;
import com.talvalor.officetwo.activity.start.MainActivity02;
import com.talvalor.officetwo.activity.start.OrganizationalStructureActivity;
import com.talvalor.officetwo.activity.start.RegisterActivity;
import com.talvalor.officetwo.activity.start.ResetPwdActivity;
import com.talvalor.officetwo.activity.start.SelectCompActivity;
import com.talvalor.officetwo.activity.setting.UserAgreementActivity;
import com.talvalor.officetwo.activity.start.WaitJoinTeamActivity;
import com.talvalor.officetwo.server.Backend;
import com.talvalor.officetwo.util.SharedPrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The account jobs: create a team, log in, join a team, reset a password, try the demo. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Started anew for every test by startBackend; its store is where the tests check what the
	 * screens sent.
	 */
	private Backend backend;

	@Before
	public void startBackend() throws Exception {
		backend = Backend.start();
	}

	@Test
	public void createTeam() {
		LoginActivity login = start(LoginActivity.class, new Intent());
		click(login, R.id.ll_create_team);
		Activity register = next(login, RegisterActivity.class);
		// The agreement screen is only checked to open; typing goes on in the register screen.
		clickWord(register, "《用户协议》");
		next(register, UserAgreementActivity.class);
		type(register, R.id.et_mobile, "13800000001");
		click(register, R.id.get_ver_code);
		waitForAnswer();
		type(register, R.id.et_ver_code, codeSentTo(backend, "13800000001"));
		type(register, R.id.et_pwd, "secret1");
		click(register, R.id.btn_skip);

		MainActivity main = createTeam(next(register, CreateTeamActivity.class), "王经理", "星光科技");

		// The user is found by mobile number, and the team through the user's company_id.
		JSONObject user = backend.store.find("user", "mobile", "13800000001");
		JSONObject team = backend.store.get("company", user.getString("company_id"));
		assertEquals("星光科技", team.getString("name"));
		assertEquals("王经理", user.getString("name"));
		assertEquals("1", user.getString("is_admin"));
		assertEquals("1", SharedPrefUtil.getAdmin());
		// The main layout's R.id.ll view is taken as proof that the main screen was reached.
		assertTrue(main.findViewById(R.id.ll) != null);
	}

	@Test
	public void inviteCodeTypedAfterAskingForTheCodeIsSent() {
		LoginActivity login = start(LoginActivity.class, new Intent());
		click(login, R.id.ll_create_team);
		Activity register = next(login, RegisterActivity.class);
		type(register, R.id.et_mobile, "13800000012");
		click(register, R.id.get_ver_code);
		waitForAnswer();
		type(register, R.id.et_ver_code, codeSentTo(backend, "13800000012"));
		type(register, R.id.et_pwd, "secret1");
		type(register, R.id.et_invite, "U1");
		click(register, R.id.btn_skip);
		next(register, CreateTeamActivity.class);
		assertEquals("U1", backend.store.find("user", "mobile", "13800000012").getString("inviter"));
	}

	@Test
	public void logInAsMember() throws Exception {
		TestSupport.teamOf(backend, "13800000002", "secret2", "李四", "蓝海贸易");
		MainActivity main = TestSupport.login("13800000002", "secret2");
		assertEquals("蓝海贸易", SharedPrefUtil.getCompName());
		waitFor(() -> "13800000002".equals(EMChatManager.getInstance().getCurrentUser()));
		waitFor(() -> main.findViewById(R.id.tv_joinApply).isShown());
	}

	@Test
	public void loginRefusesWrongPasswordAndEmptyPhone() throws Exception {
		TestSupport.teamOf(backend, "13800000003", "secret3", "张三", "远山");
		LoginActivity login = start(LoginActivity.class, new Intent());
		// Checks the login screen's prompts as TestSupport.hints joins them.
		assertEquals(" 请输入手机号 请输入密码", TestSupport.hints(login.getWindow().getDecorView()));
		type(login, R.id.et_username, "");
		click(login, R.id.btn_login);
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_username, "13800000003");
		type(login, R.id.et_password, "wrong");
		click(login, R.id.btn_login);
		waitForToast("密码错误");
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void loginSendsUsersWithoutTeamOrWaitingElsewhere() throws Exception {
		String team = TestSupport.teamOf(backend, "13800000004", "secret4", "赵六", "青木");
		account("13800000005", "secret5");
		LoginActivity login = start(LoginActivity.class, new Intent());
		type(login, R.id.et_username, "13800000005");
		type(login, R.id.et_password, "secret5");
		click(login, R.id.btn_login);
		next(login, MainActivity02.class);

		call("common/join-team", "userid", backend.store.find("user", "mobile", "13800000005").getString("id"),
				"companyid", team, "reason", "");
		// The login screen still holds the typed number and password, so only the button is
		// pressed again.
		click(login, R.id.btn_login);
		Activity waiting = next(login, WaitJoinTeamActivity.class);
		assertEquals("青木", TestSupport.text(waiting, R.id.tv_compName));
	}

	@Test
	public void joinTeamWithNewAccountAndBeLetIn() throws Exception {
		String team = TestSupport.teamOf(backend, "13800000006", "secret6", "钱七", "金石");
		LoginActivity login = start(LoginActivity.class, new Intent());
		click(login, R.id.tv_join_team);
		Activity join = next(login, JoinTeamActivity.class);
		// The id returned by teamOf is the value the invite field takes.
		type(join, R.id.et, team);
		click(join, R.id.btn_next);
		Activity select = next(join, SelectCompActivity.class);
		waitFor(() -> "金石".equals(TestSupport.text(select, R.id.tv_comp)));
		click(select, R.id.ll);
		Activity info = next(select, JoinTeamUserInfoActivity.class);
		type(info, R.id.et_phone, "13800000007");
		clickWord(info, "获取验证码");
		waitForAnswer();
		type(info, R.id.et_code, codeSentTo(backend, "13800000007"));
		type(info, R.id.et_name, "孙八");
		type(info, R.id.et_pwd, "Secret7a");
		click(info, R.id.btn_submit);
		Activity waiting = next(info, WaitJoinTeamActivity.class);
		assertEquals("孙八", TestSupport.text(waiting, R.id.tv_name));

		// examine logs the creator in and opens the join requests.
		SystemNotificationActivity requests = examine("13800000006", "secret6");
		clickWord(requests, "同意");
		next(requests, CompMainDeptActivity.class);
		assertEquals(team, backend.store.find("user", "mobile", "13800000007").getString("company_id"));
		TestSupport.login("13800000007", "Secret7a");
	}

	@Test
	public void scanTeamCodeAndBeRefused() throws Exception {
		String team = TestSupport.teamOf(backend, "13800000008", "secret8", "周九", "白鹭");
		account("13800000009", "secret9");
		LoginActivity login = start(LoginActivity.class, new Intent());
		type(login, R.id.et_username, "13800000009");
		type(login, R.id.et_password, "secret9");
		click(login, R.id.btn_login);
		Activity noTeam = next(login, MainActivity02.class);
		clickWord(noTeam, "凭邀请码加入团队");
		Activity join = next(noTeam, JoinTeamActivity.class);
		click(join, R.id.btn_scanning_code);
		// The intent the join screen started is given the team id under EXTRA_RESULT and started
		// here, and the scanner screen goes on to the team.
		Intent scan = shadowOf(join).getNextStartedActivity().putExtra(QRCodeScanningActivity.EXTRA_RESULT, team);
		Activity scanner = start(QRCodeScanningActivity.class, scan);
		Activity select = next(scanner, SelectCompActivity.class);
		waitFor(() -> "白鹭".equals(TestSupport.text(select, R.id.tv_comp)));
		click(select, R.id.ll);
		next(select, WaitJoinTeamActivity.class);

		SystemNotificationActivity requests = examine("13800000008", "secret8");
		clickWord(requests, "不同意");
		waitFor(requests::isFinishing);
		LoginActivity again = start(LoginActivity.class, new Intent());
		type(again, R.id.et_username, "13800000009");
		type(again, R.id.et_password, "secret9");
		click(again, R.id.btn_login);
		Activity alone = next(again, MainActivity02.class);
		clickWord(alone, "创建团队并邀请同事"); // a team of one's own, after the member of another logged in here
		createTeam(next(alone, CreateTeamActivity.class), "吴十一", "晨曦");
		assertEquals("晨曦", SharedPrefUtil.getCompName());
		assertEquals(backend.store.find("user", "mobile", "13800000009").getString("id"), SharedPrefUtil.getUserID());
	}

	@Test
	public void onlyAdministratorsDecideJoinRequests() throws Exception {
		String team = TestSupport.teamOf(backend, "13800000012", "secret12", "郑一", "云海");
		TestSupport.memberOf(backend, team, "13800000013", "secret13", "冯二");
		MainActivity main = TestSupport.login("13800000013", "secret13");
		waitFor(() -> !main.findViewById(R.id.tv_joinApply).isShown());
	}

	@Test
	public void resetForgottenPassword() throws Exception {
		TestSupport.teamOf(backend, "13800000010", "old-pass", "吴十", "松风");
		LoginActivity login = start(LoginActivity.class, new Intent());
		click(login, R.id.tv_forgot_pwd);
		Activity forgot = next(login, ForgotPwdActivity.class);
		type(forgot, R.id.et_mobile, "13800000010");
		click(forgot, R.id.get_ver_code);
		waitForAnswer();
		type(forgot, R.id.et_ver_code, codeSentTo(backend, "13800000010"));
		clickWord(forgot, "下一步");
		Activity reset = next(forgot, ResetPwdActivity.class);
		type(reset, R.id.et_pwd, "new-pass");
		clickWord(reset, "完成");
		waitFor(reset::isFinishing);

		TestSupport.login("13800000010", "new-pass");
		LoginActivity old = start(LoginActivity.class, new Intent());
		type(old, R.id.et_username, "13800000010");
		type(old, R.id.et_password, "old-pass");
		click(old, R.id.btn_login);
		waitForToast("密码错误");
	}

	@Test
	public void tryTheDemoAndLeaveIt() throws Exception {
		LoginActivity login = start(LoginActivity.class, new Intent());
		click(login, R.id.ll_fastExperience);
		Activity fast = next(login, FastExperienceActivity.class);
		type(fast, R.id.et_mobile, "13800000011");
		click(fast, R.id.get_ver_code);
		waitForAnswer();
		type(fast, R.id.et_ver_code, codeSentTo(backend, "13800000011"));
		type(fast, R.id.et_pwd, "demo11");
		clickWord(fast, "开始体验");
		MainActivity main = (MainActivity) next(fast, MainActivity.class);
		assertEquals("0", SharedPrefUtil.getCompStatus());
		String demoTeam = SharedPrefUtil.getCompID();
		assertEquals("0", backend.store.get("company", demoTeam).getString("status"));

		Activity settings = start(SettingActivity.class, new Intent());
		click(settings, R.id.ll_outExperience);
		// The dialog's right-hand button confirms leaving.
		TestSupport.clickInDialog(R.id.tv_right);
		next(settings, LoginActivity.class);
		assertEquals("5", backend.store.find("user", "mobile", "13800000011").getString("status"));
	}

	/** An account in no team. */
	private void account(String mobile, String password) throws Exception {
		// The account is made directly through call, without screens, so it belongs to no team.
		call("message/send-code01", "mobile", mobile, "flag", "1", "type", "2");
		call("user/signup", "mobile", mobile, "password", password, "code", codeSentTo(backend, mobile));
	}

	/** The administrator's list of join requests, reached from the main screen. */
	private SystemNotificationActivity examine(String mobile, String password) {
		MainActivity main = TestSupport.login(mobile, password);
		// The entry is waited for before the click, and the screen is returned only after
		// waitForAnswer.
		waitFor(() -> main.findViewById(R.id.tv_joinApply).isShown());
		click(main, R.id.tv_joinApply);
		SystemNotificationActivity requests = (SystemNotificationActivity) next(main, SystemNotificationActivity.class);
		waitForAnswer();
		return requests;
	}

	/** Names the user and the team on the create-team screen and ends on the main screen. */
	private static MainActivity createTeam(Activity create, String name, String team) {
		// Shared by createTeam and scanTeamCodeAndBeRefused; the organisation screen is completed
		// without changes.
		type(create, R.id.et_name, name);
		type(create, R.id.et_team_name, team);
		clickWord(create, "下一步");
		Activity org = next(create, OrganizationalStructureActivity.class);
		click(org, R.id.btn_complete);
		return (MainActivity) next(org, MainActivity.class);
	}
}
