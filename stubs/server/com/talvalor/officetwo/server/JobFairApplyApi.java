package com.talvalor.officetwo.server;

/**
 * The backend stand-in's job-fair-apply module: recruitment (招聘申请; table "job_fair" {company_id, user_id, department
 * (a department of the team), position (the post, as typed), numbers, salary, description, duty, apply_time}),
 * approved as PersonnelApply says.
 */
final class JobFairApplyApi {

	/** Type "4" of the personnel approvals; news 35 to its approvers, 36 to the applicant. */
	static final ApprovalFlow.Kind KIND = ApprovalFlow.kind("2", "4", "job_fair", "招聘申请", "35", "36", "36");
	private static final String[] FIELDS = {"position", "numbers", "salary", "description", "duty"};

	private JobFairApplyApi() {
	}

	static void register(Backend b) {
		PersonnelApply.register(b, "job-fair-apply", KIND, (user, item, req) -> {
			item.put("department", MoveJobApplyApi.department(b, user.getString("company_id"), req.need("department")));
			for (String field : FIELDS) {
				item.put(field, "duty".equals(field) ? req.get(field) : req.need(field));
			}
		}, (item, row) -> {
			row.put("numbers", item.getString("numbers"));
			row.put("position", item.getString("position"));
		}, (item, row) -> {
			row.put("department", item.getString("department"));
			row.put("d_name", PersonnelApply.name(b, "department", item.getString("department")));
			for (String field : FIELDS) {
				row.put(field, item.getString(field));
			}
		});
	}
}
