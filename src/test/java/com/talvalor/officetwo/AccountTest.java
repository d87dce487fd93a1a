package com.talvalor.officetwo;

import static com.talvalor.officetwo.TestSupport.call;
import static com.talvalor.officetwo.TestSupport.click;
import static com.talvalor.officetwo.TestSupport.codeSentTo;
import static com.talvalor.officetwo.TestSupport.next;
import static com.talvalor.officetwo.TestSupport.start;
import static com.talvalor.officetwo.TestSupport.type;
import static com.talvalor.officetwo.TestSupport.waitFor;
import static com.talvalor.officetwo.TestSupport.waitForAnswer;
import static com.talvalor.officetwo.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.talvalor.officetwo.activity.MainActivity;
import com.talvalor.officetwo.activity.start.CreateTeamActivity;
import com.talvalor.officetwo.activity.start.LoginActivity;
import com.talvalor.officetwo.activity.start.OrganizationalStructureActivity;
import com.talvalor.officetwo.activity.start.RegisterActivity;
import com.talvalor.officetwo.server.Backend;
import com.talvalor.officetwo.util.SharedPrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account jobs: create a team, log in, join a team, reset a password, try the demo. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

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
		type(register, R.id.et_mobile, "13800000001");
		click(register, R.id.get_ver_code);
		waitForAnswer();
		type(register, R.id.et_ver_code, codeSentTo(backend, "13800000001"));
		type(register, R.id.et_pwd, "secret1");
		click(register, R.id.btn_skip);

		Activity create = next(register, CreateTeamActivity.class);
		type(create, R.id.et_name, "王经理");
		type(create, R.id.et_team_name, "星光科技");
		click(create, R.id.btn_nextskip);
		Activity org = next(create, OrganizationalStructureActivity.class);
		click(org, R.id.btn_complete);
		MainActivity main = (MainActivity) next(org, MainActivity.class);

		JSONObject user = backend.store.find("user", "mobile", "13800000001");
		JSONObject team = backend.store.get("company", user.getString("company_id"));
		assertEquals("星光科技", team.getString("name"));
		assertEquals("王经理", user.getString("name"));
		assertEquals("1", user.getString("is_admin"));
		assertEquals("1", SharedPrefUtil.getAdmin());
		assertTrue(main.findViewById(R.id.ll) != null);
	}
}
