package com.talvalor.officetwo.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The backend stand-in's common module: joining a team and its approval, the demo team, the administrator flag,
 * a team's base settings and the red-dot counts.
 */
final class CommonApi {

	private static final int PAGE = 10;

	private CommonApi() {
	}

	static void register(Backend b) {
		b.on("common/join-team", req -> {
			askToJoin(b, b.store.get("user", req.need("userid")), UserApi.company(b, req.need("companyid")),
					req.get("reason"));
			return "";
		});
		// the team's join requests, newest first, to its administrators
		b.on("common/news-list", req -> {
			List<JSONObject> rows = b.store.where("join", "company_id", req.need("companyid"));
			List<JSONObject> page = new ArrayList<JSONObject>();
			int from = (Math.max(1, parse(req.get("page"))) - 1) * PAGE;
			for (int i = rows.size() - 1 - from; i >= 0 && page.size() < PAGE; i--) {
				page.add(rows.get(i));
			}
			return page;
		});
		// is_cross "1": let the user in; "0": refuse
		b.on("common/examine-join-team", req -> {
			JSONObject ask = b.store.get("join", req.need("item_id"));
			if (!"0".equals(ask.getString("manage_status"))) {
				throw new Backend.Refusal("该申请已处理");
			}
			JSONObject user = b.store.get("user", ask.getString("user_id"));
			if ("1".equals(req.get("is_cross"))) {
				ask.put("manage_status", "1");
				DepartmentApi.join(user, UserApi.company(b, ask.getString("company_id")));
			} else {
				ask.put("manage_status", "2");
				user.put("status", UserApi.NO_TEAM);
				user.put("company_id", "");
			}
			return "";
		});
		b.on("common/is-admin", req -> {
			JSONObject result = new JSONObject();
			result.put("is_admin", isAdmin(b, req.need("userid"), req.need("companyid")) ? "1" : "0");
			return result;
		});
		b.on("common/base-set", req -> {
			JSONObject result = new JSONObject();
			result.put("position", String.valueOf(b.store.where("position", "company_id", req.need("company_id")).size()));
			return result;
		});
		// the red dots of the work page: the user's unread news of tasks (n1), applications (n2), reports (n3)
		// and announcements (n4)
		b.on("common/count", req -> {
			int[] counts = new int[4];
			for (JSONObject news : b.store.where("news", "user_id", req.need("user_id"))) {
				int type = parse(news.getString("type"));
				if ("0".equals(news.getString("flag")) && type >= 3) {
					counts[type == 5 ? 0 : type == 3 ? 2 : type == 4 ? 3 : 1]++;
				}
			}
			JSONObject result = new JSONObject();
			for (int i = 0; i < counts.length; i++) {
				result.put("n" + (i + 1), String.valueOf(counts[i]));
			}
			return result;
		});
		// the demo: a new account in a demo team of its own
		b.on("common/fast-test", req -> {
			JSONObject user = UserApi.newUser(b, req.need("mobile"), req.need("password"), req.need("code"));
			user.put("inviter", req.get("invite_code"));
			return demo(b, user);
		});
		b.on("common/fast-login", req -> {
			JSONObject user = b.store.find("user", "mobile", req.need("mobile"));
			if (user == null) {
				throw new Backend.Refusal("该用户不存在");
			}
			return demo(b, user);
		});
		b.on("common/exit-test", req -> {
			JSONObject user = b.store.get("user", req.need("user_id"));
			JSONObject company = UserApi.company(b, req.need("company_id"));
			if (!"0".equals(company.getString("status")) || !company.getString("id").equals(user.getString("company_id"))) {
				throw new Backend.Refusal("不在体验团队中");
			}
			user.put("status", UserApi.NO_TEAM);
			user.put("company_id", "");
			user.put("is_admin", "0");
			return "";
		});
	}

	/**
	 * Sends a user a news item (the system notifications): type as SystemNotificationActivity02 opens it (4 an
	 * announcement, 5 a task, 6 to 50 the applications and their approvals; 3 a report), item_id the thing it is
	 * about; flag "0" until read.
	 */
	static JSONObject notify(Backend b, String userId, String companyId, String type, String itemId, String message,
			String content) {
		JSONObject news = new JSONObject(true);
		news.put("user_id", userId);
		news.put("company_id", companyId);
		news.put("type", type);
		news.put("item_id", itemId);
		news.put("message", message);
		news.put("content", content);
		news.put("flag", "0");
		news.put("time", Store.now());
		return b.store.insert("news", news);
	}

	/** Files a user's request to join a team, for its administrators to examine. */
	static void askToJoin(Backend b, JSONObject user, JSONObject company, String reason) {
		if (UserApi.MEMBER.equals(user.getString("status"))) {
			throw new Backend.Refusal("您已在团队中");
		}
		user.put("status", UserApi.WAITING);
		user.put("company_id", company.getString("id"));
		JSONObject ask = new JSONObject(true);
		ask.put("user_id", user.getString("id"));
		ask.put("company_id", company.getString("id"));
		ask.put("type", "1");
		ask.put("manage_status", "0");
		ask.put("title", "加入团队申请");
		ask.put("message", (user.getString("name").isEmpty() ? user.getString("mobile") : user.getString("name"))
				+ "申请加入" + company.getString("shot_name") + (reason.isEmpty() ? "" : ": " + reason));
		ask.put("time", Store.now());
		b.store.insert("join", ask);
		ask.put("item_id", ask.getString("id"));
	}

	static boolean isAdmin(Backend b, String userId, String companyId) {
		JSONObject user = b.store.find("user", "id", userId);
		return user != null && companyId.equals(user.getString("company_id")) && "1".equals(user.getString("is_admin"));
	}

	/** Puts the user, as its administrator, into a new demo team. */
	private static JSONObject demo(Backend b, JSONObject user) {
		JSONObject company = new JSONObject(true);
		company.put("name", "体验团队");
		company.put("shot_name", "体验团队");
		company.put("status", "0");
		b.store.insert("company", company);
		if (user.getString("name").isEmpty()) {
			user.put("name", "体验用户");
		}
		DepartmentApi.join(user, company);
		user.put("is_admin", "1");
		return UserApi.loginResult(b, user);
	}

	static int parse(String number) {
		try {
			return Integer.parseInt(number.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
