package com.talvalor.officetwo.server;

import com.alibaba.fastjson.JSONObject;

/**
 * The backend stand-in's leave-office-apply module: departures (离职申请; table "leave_office" {company_id, user_id,
 * department_id (the applicant's when filed), application_form, apply_time}), approved as PersonnelApply says; once
 * agreed, the applicant is no longer in the team (and gets "501" from its paths).
 */
final class LeaveOfficeApplyApi {

	/** Type "2" of the personnel approvals; news 31 to its approvers, 32 to the applicant. */
	static final ApprovalFlow.Kind KIND = ApprovalFlow.kind("2", "2", "leave_office", "离职申请", "31", "32", "32");

	private LeaveOfficeApplyApi() {
	}

	static void register(Backend b) {
		KIND.agreed = (backend, item) -> {
			JSONObject user = backend.store.get("user", item.getString("user_id"));
			if (item.getString("company_id").equals(user.getString("company_id"))) {
				UserApi.leaveTeam(user);
			}
		};
		register(b, "leave-office-apply", KIND);
	}

	/** The paths of an application that is a letter (departures and confirmations), filed from its department. */
	static void register(Backend b, String module, ApprovalFlow.Kind kind) {
		PersonnelApply.register(b, module, kind, (user, item, req) -> {
			if (!item.containsKey("department_id")) {
				item.put("department_id", user.getString("department_id"));
			}
			item.put("application_form", req.need("application_form"));
		}, (item, row) -> letter(b, item, row), (item, row) -> {
			letter(b, item, row);
			row.put("application_form", item.getString("application_form"));
			row.put("created_at", item.getString("apply_time"));
		});
	}

	/** What the lists and the details show of the applicant of a letter (PositiveBean). */
	private static void letter(Backend b, JSONObject item, JSONObject row) {
		JSONObject user = b.store.get("user", item.getString("user_id"));
		row.put("name", user.getString("name"));
		row.put("head_pic", user.getString("head_pic"));
		row.put("depart_name", PersonnelApply.name(b, "department", item.getString("department_id")));
	}
}
