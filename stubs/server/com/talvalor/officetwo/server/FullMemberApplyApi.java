package com.talvalor.officetwo.server;

/**
 * The backend stand-in's full-member-apply module: confirmations after probation (转正申请; table "full_member"
 * {company_id, user_id, department_id (the applicant's when filed), application_form, apply_time}), letters as
 * LeaveOfficeApplyApi's, approved as PersonnelApply says.
 */
final class FullMemberApplyApi {

	/** Type "3" of the personnel approvals; news 37 to its approvers, 38 to the applicant. */
	static final ApprovalFlow.Kind KIND = ApprovalFlow.kind("2", "3", "full_member", "转正申请", "37", "38", "38");

	private FullMemberApplyApi() {
	}

	static void register(Backend b) {
		LeaveOfficeApplyApi.register(b, "full-member-apply", KIND);
	}
}
