package com.talvalor.officetwo.server;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/** The backend stand-in's department module: a team is made with its first member, then its departments. */
final class DepartmentApi {

	private DepartmentApi() {
	}

	static void register(Backend b) {
		// makes a team; its creator is its first member and its administrator
		b.on("department/depart-write", req -> {
			JSONObject user = b.store.get("user", req.need("user_id"));
			JSONObject company = new JSONObject(true);
			company.put("name", req.need("name"));
			company.put("shot_name", req.need("name"));
			company.put("contacts", req.get("contacts"));
			company.put("address", req.get("address"));
			company.put("longi", req.get("longi"));
			company.put("rati", req.get("rati"));
			company.put("status", "1");
			b.store.insert("company", company);
			user.put("name", req.get("contacts"));
			join(user, company);
			user.put("is_admin", "1");
			return company.getString("id");
		});
		b.on("department/organize-list", req -> departments(b, req.need("company_id"), "0"));
	}

	/** Makes the user a member of the team. */
	static void join(JSONObject user, JSONObject company) {
		user.put("company_id", company.getString("id"));
		user.put("status", UserApi.MEMBER);
		user.put("is_admin", "0");
	}

	/** The departments of a team under a parent ("0": the top ones). */
	static List<JSONObject> departments(Backend b, String companyId, String parentId) {
		return b.store.where("department", row -> companyId.equals(row.getString("company_id"))
				&& parentId.equals(row.getString("parent_id")));
	}
}
