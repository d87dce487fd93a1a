package com.talvalor.officetwo.server;

/**
 * The backend stand-in's salary-adjust-apply module: salary changes (薪资调整申请; table "salary_adjust" {company_id,
 * user_id, salary (the present one), apply_salary, range (the change, as the form works it out), description,
 * apply_time}), approved as PersonnelApply says; once agreed, the applicant's salary (user.salary) is the new one.
 */
final class SalaryAdjustApplyApi {

	/** Type "5" of the personnel approvals; news 33 to its approvers, 34 to the applicant. */
	static final ApprovalFlow.Kind KIND = ApprovalFlow.kind("2", "5", "salary_adjust", "薪资调整申请", "33", "34", "34");
	private static final String[] FIELDS = {"salary", "apply_salary", "range", "description"};

	private SalaryAdjustApplyApi() {
	}

	static void register(Backend b) {
		KIND.agreed = (backend, item) -> backend.store.get("user", item.getString("user_id"))
				.put("salary", item.getString("apply_salary"));
		PersonnelApply.register(b, "salary-adjust-apply", KIND, (user, item, req) -> {
			for (String field : FIELDS) {
				item.put(field, "range".equals(field) ? req.get(field) : req.need(field));
			}
		}, (item, row) -> {
			for (String field : new String[] {"salary", "apply_salary", "range"}) {
				row.put(field, item.getString(field));
			}
		}, (item, row) -> {
			for (String field : FIELDS) {
				row.put(field, item.getString(field));
			}
		});
	}
}
