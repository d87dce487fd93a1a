package com.talvalor.officetwo.server;

import com.alibaba.fastjson.JSONObject;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/** The backend stand-in's address-book module: a team's colleagues, and the post (department and position) of each. */
final class AddressBookApi {

	private AddressBookApi() {
	}

	static void register(Backend b) {
		// the team's members, one list for each department, departments and names in pinyin order
		b.on("address-book/address-list01", req -> {
			String companyId = req.need("company_id");
			CommonApi.member(b, req.need("user_id"), companyId);
			List<JSONObject> members = new ArrayList<JSONObject>();
			for (JSONObject user : CommonApi.members(b, companyId)) {
				members.add(entry(b, user));
			}
			Collator pinyin = Collator.getInstance(Locale.CHINA);
			members.sort(Comparator.comparing((JSONObject row) -> row.getString("departmentame"), pinyin)
					.thenComparing(row -> row.getString("name"), pinyin));
			List<List<JSONObject>> departments = new ArrayList<List<JSONObject>>();
			for (JSONObject member : members) {
				List<JSONObject> last = departments.isEmpty() ? null : departments.get(departments.size() - 1);
				if (last == null || !last.get(0).getString("departmentame").equals(member.getString("departmentame"))) {
					departments.add(last = new ArrayList<JSONObject>());
				}
				last.add(member);
			}
			return departments;
		});
		// an administrator gives a member a position (of the department that is sent)
		b.on("address-book/update-position", req -> {
			String companyId = req.need("company_id");
			JSONObject user = b.store.get("user", req.need("user_id"));
			if (!CommonApi.members(b, companyId).contains(user)) {
				throw new Backend.Refusal("该成员不在团队中");
			}
			JSONObject position = DepartmentApi.position(b, companyId, req.need("position_id"));
			if (!position.getString("department_id").equals(req.get("department_id"))) {
				throw new Backend.Refusal("该岗位不属于所选部门");
			}
			user.put("department_id", position.getString("department_id"));
			user.put("position_id", position.getString("id"));
			return "";
		});
	}

	/** A member as the colleague lists read one; head_pic is the picture's whole address (the site's without one). */
	private static JSONObject entry(Backend b, JSONObject user) {
		JSONObject department = b.store.find("department", "id", user.getString("department_id"));
		JSONObject row = new JSONObject(true);
		row.put("id", user.getString("id"));
		row.put("user_id", user.getString("id"));
		row.put("name", user.getString("name"));
		row.put("mobile", user.getString("mobile"));
		row.put("head_pic", "http://app.example/" + user.getString("head_pic"));
		row.put("department", department == null ? "0" : department.getString("id"));
		row.put("departmentame", department == null ? "" : department.getString("name"));
		row.put("jobname", UserApi.view(b, user).getString("job"));
		row.put("work_status", user.getString("work_status"));
		row.put("is_admin", user.getString("is_admin"));
		return row;
	}
}
