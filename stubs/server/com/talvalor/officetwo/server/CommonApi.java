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
		// the industries that a company customer is filed under: an "industry" table {name, parent_id ("0" top)}
		for (String[] industry : new String[][] {{"信息技术", "软件开发", "互联网服务"}, {"制造业", "机械制造", "电子电器"},
				{"金融", "银行", "保险"}}) {
			JSONObject parent = new JSONObject(true);
			parent.put("name", industry[0]);
			parent.put("parent_id", "0");
			b.store.insert("industry", parent);
			for (int i = 1; i < industry.length; i++) {
				JSONObject child = new JSONObject(true);
				child.put("name", industry[i]);
				child.put("parent_id", parent.getString("id"));
				b.store.insert("industry", child);
			}
		}
		b.on("common/parent-business", req -> b.store.where("industry", "parent_id", "0"));
		b.on("common/son-business", req -> b.store.where("industry", "parent_id", req.need("parent_id")));
		// a leader: a team's administrator or a department's leader (WorkReportApi.overseers)
		b.on("common/is-leader", req -> {
			JSONObject result = new JSONObject();
			result.put("is_leader", isLeader(b, req.need("userid"), req.need("companyid")) ? "1" : "0");
			return result;
		});
		// the report screens: the user's department, whom its members report to, the departments to filter by
		b.on("common/get-my-info", req -> WorkReportApi.myInfo(b, req));
		b.on("common/get-my-leader", req -> WorkReportApi.myLeader(b, req));
		b.on("common/get-son-department", req -> WorkReportApi.sonDepartments(b, req));
		// the team's members, and the same by department name
		b.on("common/get-department-list", req -> colleagues(b, req.need("company_id")));
		b.on("common/get-staff", req -> {
			JSONObject result = new JSONObject(true);
			for (JSONObject member : colleagues(b, req.need("company_id"))) {
				String group = member.getString("departname").isEmpty() ? "未分组" : member.getString("departname");
				if (!result.containsKey(group)) {
					result.put(group, new com.alibaba.fastjson.JSONArray());
				}
				result.getJSONArray(group).add(member);
			}
			return result;
		});
		// attendance: today's punches, and a month's report by mail (UserPunchApi)
		b.on("common/search-punch", req -> UserPunchApi.searchPunch(b, req));
		b.on("common/get-punch-record", req -> UserPunchApi.sendRecord(b, req));
		// the mood that SettingMoodActivity picks (work_status "0" to "7"), kept in its words, which the app shows
		b.on("common/change-status", req -> {
			String[] moods = {"努力加班中...", "为公司奔波于各城市中...", "外出办事，一会回来", "生病请假休息中...", "休假中，请勿扰",
					"正在认真工作中...", "主人呼呼大睡中...", "正在约会中..."};
			int mood = parse(req.need("work_status"));
			if (mood < 0 || mood >= moods.length || !req.get("work_status").equals(String.valueOf(mood))) {
				throw new Backend.Refusal("请选择心情");
			}
			UserPunchApi.member(b, req.need("user_id"), req.need("company_id")).put("work_status", moods[mood]);
			return "";
		});
		b.on("common/join-team", req -> {
			askToJoin(b, b.store.get("user", req.need("userid")), UserApi.company(b, req.need("companyid")),
					req.get("reason"));
			return "";
		});
		// the team's join requests, newest first, to its administrators only
		b.on("common/news-list", req -> {
			if (!isAdmin(b, req.need("userid"), req.need("companyid"))) {
				return new ArrayList<JSONObject>();
			}
			return newestFirst(b.store.where("join", "company_id", req.need("companyid")), req.get("page"));
		});
		// the user's news in the team (SystemNotificationActivity02), newest first
		b.on("common/news-list01", req -> {
			String userId = req.need("user_id");
			String companyId = req.need("company_id");
			return newestFirst(b.store.where("news", row -> userId.equals(row.getString("user_id"))
					&& companyId.equals(row.getString("company_id"))), req.get("page"));
		});
		// the user has opened the news about record_id (the item_id of the news): its red dot goes
		b.on("common/cancel-red", req -> {
			for (JSONObject news : b.store.where("news", "user_id", req.need("user_id"))) {
				if (req.get("record_id").equals(news.getString("item_id"))
						&& req.get("company_id").equals(news.getString("company_id"))) {
					news.put("flag", "1");
				}
			}
			return "";
		});
		// the newest release of the app for the platform (type "2": Android), from the table app_version
		// {type, version, content, file: the apk as kept by store.keepFile}; its url serves the apk
		b.on("common/app-version01", req -> {
			List<JSONObject> releases = b.store.where("app_version", "type", req.need("type"));
			if (releases.isEmpty()) {
				throw new Backend.Refusal("暂无版本信息");
			}
			JSONObject release = releases.get(releases.size() - 1);
			JSONObject result = new JSONObject(true);
			result.put("version", release.getString("version"));
			result.put("content", release.getString("content"));
			result.put("size", String.format("%.2fM", b.store.files.get(release.getString("file")).length / 1048576.0));
			result.put("url", "http://server.example/" + release.getString("file"));
			return result;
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
			member(b, req.need("userid"), req.need("companyid"));
			JSONObject result = new JSONObject();
			result.put("is_admin", isAdmin(b, req.need("userid"), req.need("companyid")) ? "1" : "0");
			return result;
		});
		// an administrator removes a member from the team (the removed one gets "501" from the team's paths)
		b.on("common/ti-ren", req -> {
			String companyId = req.need("company_id");
			if (!isAdmin(b, req.need("admin_id"), companyId)) {
				throw new Backend.Refusal("只有管理员可以移除成员");
			}
			JSONObject user = member(b, req.need("user_id"), companyId);
			if (user.getString("id").equals(req.get("admin_id"))) {
				throw new Backend.Refusal("不能移除自己");
			}
			UserApi.leaveTeam(user);
			return "";
		});
		// the user's superiors, who approve the attendance applications (ApprovalFlow.leaders): [{user_id, name}]
		b.on("common/leader", req -> ApprovalFlow.names(ApprovalFlow.leaders(b, member(b, req.need("user_id"),
				req.need("company_id")))));
		// a dictionary's entries (table "dictionary" {type, name}), id to name; id: the dictionary's type
		b.on("common/dictionary-list", req -> {
			JSONObject result = new JSONObject(true);
			for (JSONObject entry : b.store.where("dictionary", "type", req.need("id"))) {
				result.put(entry.getString("id"), entry.getString("name"));
			}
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
				if ("0".equals(news.getString("flag")) && type >= 4) {
					counts[type == 5 ? 0 : type == 50 ? 2 : type == 4 ? 3 : 1]++;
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
		// the team's administrators (AdminiActivity)
		b.on("common/admin-list", req -> {
			List<JSONObject> result = new ArrayList<JSONObject>();
			for (JSONObject user : members(b, req.need("companyid"))) {
				if ("1".equals(user.getString("is_admin"))) {
					JSONObject item = new JSONObject(true);
					item.put("user_id", user.getString("id"));
					item.put("name", user.getString("name"));
					item.put("jobname", UserApi.view(b, user).getString("job"));
					item.put("head_pic", user.getString("head_pic"));
					result.add(item);
				}
			}
			return result;
		});
		// userid: members' ids, comma-separated
		b.on("common/assign-admin", req -> {
			for (String id : req.need("userid").split(",")) {
				JSONObject user = b.store.get("user", id);
				if (!UserApi.MEMBER.equals(user.getString("status"))) {
					throw new Backend.Refusal(user.getString("name") + "不是团队成员");
				}
				user.put("is_admin", "1");
			}
			return "";
		});
		b.on("common/cancel-admin", req -> {
			JSONObject user = b.store.get("user", req.need("userid"));
			keepAnAdmin(b, user);
			user.put("is_admin", "0");
			return "";
		});
		// the team's positions, by department, as the permission screens offer them
		b.on("common/position-list", req -> {
			List<JSONObject> result = new ArrayList<JSONObject>();
			for (JSONObject department : b.store.where("department", "company_id", req.need("company_id"))) {
				for (JSONObject position : b.store.where("position", "department_id", department.getString("id"))) {
					JSONObject item = new JSONObject(true);
					item.put("department_position", position.getString("id"));
					item.put("position_name", position.getString("name"));
					item.put("depart_name", department.getString("name"));
					result.add(item);
				}
			}
			return result;
		});
		// an administrator dissolves the team: the team is gone and its members, and those who wait to join it, are out
		b.on("common/distory-team", req -> {
			JSONObject company = UserApi.company(b, req.need("company_id"));
			if (!isAdmin(b, req.need("user_id"), company.getString("id"))) {
				throw new Backend.Refusal("只有管理员可以解散团队");
			}
			for (JSONObject user : b.store.where("user", "company_id", company.getString("id"))) {
				user.put("status", UserApi.NO_TEAM);
				user.put("company_id", "");
				user.put("is_admin", "0");
			}
			b.store.table("company").remove(company);
			return "";
		});
	}

	/** A team keeps at least one administrator: refuses to let its last one go. */
	static void keepAnAdmin(Backend b, JSONObject user) {
		if ("1".equals(user.getString("is_admin")) && members(b, user.getString("company_id")).stream()
				.filter(u -> "1".equals(u.getString("is_admin"))).count() <= 1) {
			throw new Backend.Refusal("团队至少要有一个管理员");
		}
	}

	/** The member of the team; "501" (HttpUtil: the user has left the team) for one who is not, or no more. */
	static JSONObject member(Backend b, String userId, String companyId) {
		JSONObject user = b.store.find("user", "id", userId);
		if (user == null || !members(b, companyId).contains(user)) {
			throw new Backend.Refusal("501", "您已不在该团队中");
		}
		return user;
	}

	/** The members of a team. */
	static List<JSONObject> members(Backend b, String companyId) {
		return b.store.where("user", user -> companyId.equals(user.getString("company_id"))
				&& UserApi.MEMBER.equals(user.getString("status")));
	}

	/**
	 * Sends a user a news item (the system notifications): type as SystemNotificationActivity02 opens it (4 an
	 * announcement, 5 a task, 6 to 49 the applications and their approvals, 50 a report), item_id the thing it is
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

	/** A leader: the team's administrator or its department's leader (common/is-leader). */
	static boolean isLeader(Backend b, String userId, String companyId) {
		JSONObject user = b.store.find("user", "id", userId);
		return user != null && WorkReportApi.overseers(b, companyId, user.getString("department_id")).contains(user);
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

	/** A page (PAGE rows, page numbers from 1) of the rows, newest first. */
	private static List<JSONObject> newestFirst(List<JSONObject> rows, String page) {
		List<JSONObject> result = new ArrayList<JSONObject>();
		int from = (Math.max(1, parse(page)) - 1) * PAGE;
		for (int i = rows.size() - 1 - from; i >= 0 && result.size() < PAGE; i--) {
			result.add(rows.get(i));
		}
		return result;
	}

	/** A team's members as the colleague pickers show them: user_id, name, head_pic, jobname, departname. */
	static List<JSONObject> colleagues(Backend b, String companyId) {
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject user : members(b, companyId)) {
			JSONObject member = new JSONObject(true);
			member.put("user_id", user.getString("id"));
			member.put("name", user.getString("name"));
			member.put("head_pic", user.getString("head_pic"));
			member.put("jobname", UserApi.view(b, user).getString("job"));
			JSONObject department = b.store.find("department", "id", user.getString("department_id"));
			member.put("departname", department == null ? "" : department.getString("name"));
			result.add(member);
		}
		return result;
	}

	static int parse(String number) {
		try {
			return Integer.parseInt(number.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
