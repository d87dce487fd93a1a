package com.talvalor.officetwo.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The backend stand-in's move-job-apply module: applications for a move to another department and position (岗位调动申请,
 * the permission changes; table "move_job" {company_id, user_id, department, position (where the applicant is),
 * apply_department, apply_position (where the applicant asks to go), request_salary, description, apply_time}),
 * approved as PersonnelApply says; once agreed, the applicant holds the new position. Also the department and position
 * pickers of the personnel forms.
 */
final class MoveJobApplyApi {

	/** Type "1" of the personnel approvals; news 29 to its approvers, 30 to the applicant. */
	static final ApprovalFlow.Kind KIND = ApprovalFlow.kind("2", "1", "move_job", "岗位调动申请", "29", "30", "30");

	private MoveJobApplyApi() {
	}

	static void register(Backend b) {
		KIND.agreed = (backend, item) -> {
			JSONObject user = backend.store.get("user", item.getString("user_id"));
			JSONObject position = backend.store.find("position", "id", item.getString("apply_position"));
			if (position != null && item.getString("company_id").equals(user.getString("company_id"))) {
				user.put("department_id", position.getString("department_id"));
				user.put("position_id", position.getString("id"));
			}
		};
		PersonnelApply.register(b, "move-job-apply", KIND, (user, item, req) -> {
			String companyId = user.getString("company_id");
			item.put("department", department(b, companyId, req.need("department")));
			item.put("position", position(b, companyId, req.need("position"), item.getString("department")));
			item.put("apply_department", department(b, companyId, req.need("apply_department")));
			item.put("apply_position", position(b, companyId, req.need("apply_position"),
					item.getString("apply_department")));
			item.put("request_salary", req.need("request_salary"));
			item.put("description", req.need("description"));
		}, (item, row) -> {
			row.put("a_dname", PersonnelApply.name(b, "department", item.getString("apply_department")));
			row.put("a_pname", PersonnelApply.name(b, "position", item.getString("apply_position")));
			row.put("request_salary", item.getString("request_salary"));
		}, (item, row) -> {
			for (String field : new String[] {"department", "position", "apply_department", "apply_position",
					"request_salary", "description"}) {
				row.put(field, item.getString(field));
			}
			row.put("d_name", PersonnelApply.name(b, "department", item.getString("department")));
			row.put("p_name", PersonnelApply.name(b, "position", item.getString("position")));
			row.put("a_dname", PersonnelApply.name(b, "department", item.getString("apply_department")));
			row.put("a_pname", PersonnelApply.name(b, "position", item.getString("apply_position")));
		});
		// the team's departments (DepartmentListActivity)
		b.on("move-job-apply/department-list", req -> {
			String companyId = CommonApi.member(b, req.need("user_id"), req.need("company_id")).getString("company_id");
			List<JSONObject> result = new ArrayList<JSONObject>();
			for (JSONObject department : b.store.where("department", "company_id", companyId)) {
				JSONObject row = new JSONObject(true);
				row.put("department_id", department.getString("id"));
				row.put("depart_name", department.getString("name"));
				result.add(row);
			}
			return result;
		});
		// the positions of one of the team's departments (PositionListActivity)
		b.on("move-job-apply/position-list", req -> {
			String companyId = CommonApi.member(b, req.need("user_id"), req.need("company_id")).getString("company_id");
			String departmentId = department(b, companyId, req.need("department_id"));
			List<JSONObject> result = new ArrayList<JSONObject>();
			for (JSONObject position : b.store.where("position", "department_id", departmentId)) {
				JSONObject row = new JSONObject(true);
				row.put("position_id", position.getString("id"));
				row.put("position_name", position.getString("name"));
				result.add(row);
			}
			return result;
		});
	}

	/** The id of the team's department; refuses another's. */
	static String department(Backend b, String companyId, String id) {
		return DepartmentApi.department(b, companyId, id).getString("id");
	}

	/** The id of the team's position of that department; refuses another. */
	private static String position(Backend b, String companyId, String id, String departmentId) {
		JSONObject position = DepartmentApi.position(b, companyId, id);
		if (!departmentId.equals(position.getString("department_id"))) {
			throw new Backend.Refusal("该岗位不属于所选部门");
		}
		return position.getString("id");
	}
}
