package com.talvalor.officetwo.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The backend stand-in's admin-notice module: the team's announcements, which its administrators publish to chosen
 * members (sub_user_id, ","-joined ids) or, with none chosen, to the whole team; each receiver gets a news item
 * (type 4), and an announcement shows unread until that news is read. Table notice {user_id, company_id, title,
 * content, sub_user_id, created_at}.
 */
final class AdminNoticeApi {

	private AdminNoticeApi() {
	}

	static void register(Backend b) {
		b.on("admin-notice/admin-notice", req -> {
			JSONObject user = WorkReportApi.member(b, req.need("user_id"), req.need("company_id"));
			if (!"1".equals(user.getString("is_admin"))) {
				throw new Backend.Refusal("只有管理员可以发布通告");
			}
			JSONObject notice = new JSONObject(true);
			notice.put("user_id", user.getString("id"));
			notice.put("company_id", user.getString("company_id"));
			notice.put("title", req.need("title"));
			notice.put("content", req.need("content"));
			notice.put("sub_user_id", req.get("sub_user_id"));
			notice.put("created_at", Store.now());
			List<JSONObject> receivers = receivers(b, notice);
			b.store.insert("notice", notice);
			for (JSONObject receiver : receivers) {
				CommonApi.notify(b, receiver.getString("id"), notice.getString("company_id"), "4", notice.getString("id"),
						"公司通告", notice.getString("title"));
			}
			return notice.getString("id");
		});
		// the announcements sent to the user, newest first; flag "0" unread
		b.on("admin-notice/to-me-notice", req -> {
			JSONObject user = WorkReportApi.member(b, req.need("user_id"), req.need("company_id"));
			List<JSONObject> result = new ArrayList<JSONObject>();
			for (JSONObject notice : b.store.where("notice", "company_id", user.getString("company_id"))) {
				if (receivers(b, notice).contains(user)) {
					result.add(0, item(b, notice,
							WorkReportApi.seen(b, user.getString("id"), "4", notice.getString("id")) ? "1" : "0"));
				}
			}
			return result;
		});
		b.on("admin-notice/my-notice", req -> {
			JSONObject user = WorkReportApi.member(b, req.need("user_id"), req.need("company_id"));
			List<JSONObject> result = new ArrayList<JSONObject>();
			for (JSONObject notice : b.store.where("notice", "user_id", user.getString("id"))) {
				result.add(0, item(b, notice, "1"));
			}
			return result;
		});
		b.on("admin-notice/detail-notice", req -> {
			JSONObject notice = notice(b, req);
			JSONObject author = b.store.get("user", notice.getString("user_id"));
			JSONObject result = item(b, notice, "1");
			result.put("content", notice.getString("content"));
			result.put("department_name", WorkReportApi.departmentName(b, author));
			result.put("sub_user_id", notice.getString("sub_user_id"));
			List<String> names = new ArrayList<String>();
			if (!notice.getString("sub_user_id").isEmpty()) {
				for (JSONObject receiver : receivers(b, notice)) {
					names.add(receiver.getString("name"));
				}
			}
			result.put("receiver_name", String.join(",", names));
			return result;
		});
		b.on("admin-notice/edit-notice", req -> {
			JSONObject notice = notice(b, req);
			notice.put("title", req.need("title"));
			notice.put("content", req.need("content"));
			notice.put("sub_user_id", req.get("sub_user_id"));
			receivers(b, notice);
			return "";
		});
		b.on("admin-notice/delete-notice", req -> {
			b.store.table("notice").remove(notice(b, req));
			return "";
		});
	}

	/** Whom the announcement goes to: the chosen members, or the whole team but its author. */
	private static List<JSONObject> receivers(Backend b, JSONObject notice) {
		String ids = notice.getString("sub_user_id");
		if (ids.isEmpty()) {
			List<JSONObject> team = new ArrayList<JSONObject>(CommonApi.members(b, notice.getString("company_id")));
			team.removeIf(user -> user.getString("id").equals(notice.getString("user_id")));
			return team;
		}
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (String id : Arrays.asList(ids.split(","))) {
			result.add(WorkReportApi.member(b, id.trim(), notice.getString("company_id")));
		}
		return result;
	}

	/** An announcement as the lists show one (CompAnnounBean); time is its day, which heads the list's groups. */
	private static JSONObject item(Backend b, JSONObject notice, String flag) {
		JSONObject author = b.store.get("user", notice.getString("user_id"));
		JSONObject row = new JSONObject(true);
		row.put("id", notice.getString("id"));
		row.put("title", notice.getString("title"));
		row.put("user_name", author.getString("name"));
		row.put("head_pic", author.getString("head_pic"));
		row.put("flag", flag);
		row.put("time", notice.getString("created_at").substring(0, 10));
		row.put("created_at", notice.getString("created_at"));
		return row;
	}

	private static JSONObject notice(Backend b, Backend.Req req) {
		JSONObject notice = b.store.find("notice", "id", req.need("id"));
		if (notice == null || !req.need("company_id").equals(notice.getString("company_id"))) {
			throw new Backend.Refusal("该通告不存在");
		}
		return notice;
	}
}
