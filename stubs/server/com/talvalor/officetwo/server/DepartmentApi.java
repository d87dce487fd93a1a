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
		// id: the parent department ("0": a top one); a name is once under its parent
		b.on("department/add-organize", req -> {
			String companyId = UserApi.company(b, req.need("company_id")).getString("id");
			String parentId = "0".equals(req.need("id")) ? "0" : department(b, companyId, req.get("id")).getString("id");
			String name = req.need("name");
			if (departments(b, companyId, parentId).stream().anyMatch(row -> name.equals(row.getString("name")))) {
				throw new Backend.Refusal("部门名称已存在");
			}
			JSONObject row = new JSONObject(true);
			row.put("company_id", companyId);
			row.put("name", name);
			row.put("parent_id", parentId);
			return b.store.insert("department", row).getString("id");
		});
		b.on("department/sub-department-list", req -> {
			JSONObject department = department(b, req.need("company_id"), req.need("id"));
			JSONObject result = new JSONObject(true);
			result.put("subDepart", departments(b, department.getString("company_id"), department.getString("id")));
			result.put("comPosition", b.store.where("position", "department_id", department.getString("id")));
			return result;
		});
		// id: the department; is_leader "1": the department's leader position
		b.on("department/add-position", req -> {
			JSONObject department = department(b, req.need("company_id"), req.need("id"));
			String name = req.get("name").trim();
			if (name.isEmpty()) {
				throw new Backend.Refusal("请输入岗位名称");
			}
			if (b.store.where("position", "department_id", department.getString("id")).stream()
					.anyMatch(row -> name.equals(row.getString("name")))) {
				throw new Backend.Refusal("岗位名称已存在");
			}
			JSONObject row = new JSONObject(true);
			row.put("company_id", department.getString("company_id"));
			row.put("department_id", department.getString("id"));
			row.put("name", name);
			row.put("is_leader", "0");
			b.store.insert("position", row);
			lead(b, row, req.get("is_leader"));
			return row.getString("id");
		});
		b.on("department/leader-position", req -> {
			lead(b, position(b, req.need("company_id"), req.need("id")), req.get("is_leader"));
			return "";
		});
		b.on("department/rename-department", req -> rename(department(b, req.need("company_id"), req.need("id")), req));
		b.on("department/rename-department-position",
				req -> rename(position(b, req.need("company_id"), req.need("id")), req));
		// id: a department with no sub-departments nor positions, or a position; their members keep no post
		b.on("department/delete-depart", req -> {
			String companyId = req.need("company_id");
			if (b.store.find("position", "id", req.need("id")) != null) {
				remove(b, position(b, companyId, req.get("id")));
			} else {
				remove(b, department(b, companyId, req.get("id")));
			}
			return "";
		});
		b.on("department/delete-position", req -> {
			remove(b, position(b, req.need("company_id"), req.need("id")));
			return "";
		});
		// move_to_id: the new parent ("0": the top), not the department itself nor one under it
		b.on("department/move-department-parents", req -> {
			JSONObject department = department(b, req.need("company_id"), req.need("id"));
			String to = req.need("move_to_id");
			for (String at = to; !"0".equals(at); at = department(b, department.getString("company_id"), at)
					.getString("parent_id")) {
				if (at.equals(department.getString("id"))) {
					throw new Backend.Refusal("不能移动到本部门或其子部门");
				}
			}
			department.put("parent_id", to);
			return "";
		});
		// a position moves to another department, with the members who hold it
		b.on("department/move-department-position", req -> {
			JSONObject position = position(b, req.need("company_id"), req.need("id"));
			if ("0".equals(req.need("move_to_department_id"))) {
				throw new Backend.Refusal("岗位须属于一个部门");
			}
			JSONObject to = department(b, position.getString("company_id"), req.get("move_to_department_id"));
			position.put("department_id", to.getString("id"));
			position.put("is_leader", "0");
			for (JSONObject user : b.store.where("user", "position_id", position.getString("id"))) {
				user.put("department_id", to.getString("id"));
			}
			return "";
		});
		// the team that the user oversees, by department, with today's punches (UserPunchApi)
		b.on("department/depart-teams", req -> UserPunchApi.departTeams(b, req));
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

	/** The team's department of that id; refuses another team's. */
	static JSONObject department(Backend b, String companyId, String id) {
		JSONObject row = b.store.find("department", "id", id);
		if (row == null || !companyId.equals(row.getString("company_id"))) {
			throw new Backend.Refusal("该部门不存在");
		}
		return row;
	}

	/** The team's position of that id; refuses another team's. */
	static JSONObject position(Backend b, String companyId, String id) {
		JSONObject row = b.store.find("position", "id", id);
		if (row == null || !companyId.equals(row.getString("company_id"))) {
			throw new Backend.Refusal("该岗位不存在");
		}
		return row;
	}

	/** Makes the position its department's leader position ("1"; the one before is no more) or not ("0"). */
	private static void lead(Backend b, JSONObject position, String isLeader) {
		if ("1".equals(isLeader)) {
			for (JSONObject other : b.store.where("position", "department_id", position.getString("department_id"))) {
				other.put("is_leader", "0");
			}
		}
		position.put("is_leader", "1".equals(isLeader) ? "1" : "0");
	}

	private static Object rename(JSONObject row, Backend.Req req) {
		if (req.get("rename").trim().isEmpty()) {
			throw new Backend.Refusal("名称不能为空");
		}
		row.put("name", req.get("rename").trim());
		return "";
	}

	/**
	 * Removes a position, or a department that holds no sub-departments nor positions (DepartDetailActivity's rule);
	 * the members in it keep no post there.
	 */
	private static void remove(Backend b, JSONObject row) {
		boolean position = row.containsKey("department_id");
		if (!position && (!departments(b, row.getString("company_id"), row.getString("id")).isEmpty()
				|| !b.store.where("position", "department_id", row.getString("id")).isEmpty())) {
			throw new Backend.Refusal("请删除本部门的子部门以及岗位！！");
		}
		for (JSONObject user : b.store.where("user", position ? "position_id" : "department_id", row.getString("id"))) {
			user.put(position ? "position_id" : "department_id", "");
		}
		b.store.table(position ? "position" : "department").remove(row);
	}
}
