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
		// the team's QR code (QrCode), which a colleague scans to join it
		b.on("user/code", req -> QrCode.png(company(b, req.need("id")).getString("id")));
		// the profile: PersonInfoActivity posts its fields to user/view; a GET without them only reads
		b.on("user/view", req -> {
			JSONObject user = b.store.get("user", req.need("user_id"));
			if (req.has("name")) {
				// the mobile is the account's login name: another account's one is refused
				JSONObject holder = b.store.find("user", "mobile", req.get("mobile"));
				if (holder != null && holder != user) {
					throw new Backend.Refusal("该手机号已注册");
				}
				user.put("name", req.need("name"));
				for (String field : new String[] {"sex", "birthday", "qq", "wechat", "email"}) {
					user.put(field, req.get(field));
				}
				if (!req.get("mobile").isEmpty()) {
					user.put("mobile", req.get("mobile"));
				}
			}
			return view(b, user);
		});
		// the head picture (multipart head_pic), kept and served back at the path that it answers
		b.on("user/upload-face", req -> {
			JSONObject user = b.store.get("user", req.need("user_id"));
			byte[] picture = req.file("head_pic");
			if (picture == null) {
				throw new Backend.Refusal("请选择图片");
			}
			user.put("head_pic", b.store.keepFile("head", picture));
			JSONObject result = new JSONObject();
			result.put("head_pic", user.getString("head_pic"));
			return result;
		});
		// the member leaves the team (退出团队), as one removed from it (common/ti-ren)
		b.on("user/logout-team", req -> {
			JSONObject user = CommonApi.member(b, req.need("user_id"), req.need("company_id"));
			CommonApi.keepAnAdmin(b, user);
			leaveTeam(user);
			return "";
		});
		b.on("user/attendance-record", req -> UserPunchApi.attendanceRecord(b, req));
		b.on("user/feedback", req -> {
			JSONObject row = new JSONObject(true);
			row.put("user_id", b.store.get("user", req.need("user_id")).getString("id"));
			row.put("content", req.need("content"));
			row.put("contact", req.get("contact"));
			row.put("time", Store.now());
			b.store.insert("feedback", row);
			return "";
		});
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
		user.put("work_status", "");
		b.store.insert("user", user);
		user.put("invitecode", "U" + user.getString("id"));
		return user;
	}

	/** The user is in no team any more, with no department nor position there. */
	static void leaveTeam(JSONObject user) {
		user.put("status", NO_TEAM);
		user.put("company_id", "");
		user.put("is_admin", "0");
		user.put("department_id", "");
		user.put("position_id", "");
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
		for (String field : new String[] {"birthday", "qq", "wechat", "email"}) {
			result.put(field, "");
		}
		result.putAll(user);
		result.remove("password");
		JSONObject position = b.store.find("position", "id", user.getString("position_id"));
		result.put("job", position == null ? "" : position.getString("name"));
		JSONObject department = b.store.find("department", "id", user.getString("department_id"));
		result.put("department_name", department == null ? "" : department.getString("name"));
		return result;
	}
}
