package com.talvalor.officetwo.server;

/**
 * The backend stand-in's paper module: applications to use a certificate (table "paper" {company_id, user_id,
 * paper_type (its place in SelectCertifTypeActivity's list, from "1"), paper_type_name, user_time, return_time, remark,
 * apply_time}), approved as administrative applications (AdminMoneyApply).
 */
final class PaperApi {

	/** Certificates: type "5" in the administrative approvals; news 47 to its approvers, 48 to the applicant. */
	static final ApprovalFlow.Kind KIND = ApprovalFlow.kind("3", "5", "paper", "证件申请", "47", "48", "48");
	private static final String[] TYPES = {"营业执照", "税务登记证", "组织机构代码证", "法人身份证"};

	private PaperApi() {
	}

	static void register(Backend b) {
		AdminMoneyApply.register(b, KIND, new String[] {"paper/add-paper", "paper/paper-list", "paper/paper-detail",
				"paper/edit-paper", "paper/delete-paper"}, "paper_id", "type", "id", (item, req) -> {
					item.put("paper_type_name", AdminMoneyApply.pick(TYPES, req.get("paper_type"), "请选择证件类型"));
					item.put("paper_type", req.get("paper_type"));
					item.put("user_time", req.need("user_time"));
					item.put("return_time", req.need("return_time"));
					item.put("remark", req.get("remark"));
				}, (item, row) -> {
				});
	}
}
