package com.talvalor.officetwo.server;

import com.alibaba.fastjson.JSONObject;

/**
 * The backend stand-in's user module: accounts, logging in, finding a team and asking to join it.
 * A user's status: "5" in no team, "1" waiting for a team's approval, "2" a member of company_id.
 */
final class UserApi {

	static final String NO_TEAM = "5";
	static final String WAITING = "1";
	static final String MEMBER = "2";

	private UserApi() {
	}

	static void register(Backend b) {
		b.on("user/signup", req -> {
			JSONObject user = newUser(b, req.need("mobile"), req.need("password"), req.need("code"));
			user.put("inviter", req.get("invitecode"));
			return user;
		});
		b.on("user/login", req -> {
			JSONObject user = b.store.find("user", "mobile", req.need("username"));
			if (user == null) {
				throw new Backend.Refusal("该用户不存在");
			}
			if (!user.getString("password").equals(req.get("password"))) {
				throw new Backend.Refusal("密码错误");
			}
			return loginResult(b, user);
		});
		b.on("user/search", req -> company(b, req.need("id")));
		b.on("user/add-team", req -> {
			JSONObject company = company(b, req.need("company_id"));
			JSONObject user = newUser(b, req.need("mobile"), req.need("password"), req.need("code"));
			user.put("name", req.need("name"));
			user.put("inviter", req.get("invitecode"));
			CommonApi.askToJoin(b, user, company, "");
			return user.getString("id");
		});
		b.on("user/reset-password", req -> {
			String mobile = req.need("mobile");
			MessageApi.check(b, mobile, req.need("code"));
			JSONObject user = b.store.find("user", "mobile", mobile);
			if (user == null) {
				throw new Backend.Refusal("该手机号未注册");
			}
			user.put("password", req.need("password"));
			return "";
		});
		b.on("user/view", req -> view(b, b.store.get("user", req.need("user_id"))));
	}

	static JSONObject newUser(Backend b, String mobile, String password, String code) {
		MessageApi.check(b, mobile, code);
		if (b.store.find("user", "mobile", mobile) != null) {
			throw new Backend.Refusal("该手机号已注册");
		}
		JSONObject user = new JSONObject(true);
		user.put("mobile", mobile);
		user.put("password", password);
		user.put("name", "");
		user.put("head_pic", "");
		user.put("sex", "1");
		user.put("status", NO_TEAM);
		user.put("company_id", "");
		user.put("is_admin", "0");
		user.put("work_status", "0");
		b.store.insert("user", user);
		user.put("invitecode", "U" + user.getString("id"));
		return user;
	}

	/** The team of that id; refuses when there is none. */
	static JSONObject company(Backend b, String id) {
		JSONObject company = b.store.find("company", "id", id);
		if (company == null) {
			throw new Backend.Refusal("该团队不存在");
		}
		return company;
	}

	/** What the app keeps of a user at login. */
	static JSONObject loginResult(Backend b, JSONObject user) {
		JSONObject result = view(b, user);
		JSONObject company = b.store.find("company", "id", user.getString("company_id"));
		result.put("companyname", company == null ? "" : company.getString("shot_name"));
		result.put("company_status", company == null ? "" : company.getString("status"));
		return result;
	}

	/** A user as the app shows one: the account without its password, with the job's name. */
	static JSONObject view(Backend b, JSONObject user) {
		JSONObject result = new JSONObject(true);
		result.putAll(user);
		result.remove("password");
		JSONObject position = b.store.find("position", "id", user.getString("position_id"));
		result.put("job", position == null ? "" : position.getString("name"));
		return result;
	}
}
