package com.talvalor.officetwo.server;

/**
 * The backend stand-in's chapter module: applications to use a seal (table "chapter" {company_id, user_id,
 * chapter_type (its place in SelectAkikoTypeActivity's list, from "1"), chapter_type_name, user_time, return_time,
 * reason, apply_time}), approved as administrative applications (AdminMoneyApply).
 */
final class ChapterApi {

	/** Seals: type "1" in the administrative approvals; news 43 to its approvers, 44 to the applicant. */
	static final ApprovalFlow.Kind KIND = ApprovalFlow.kind("3", "1", "chapter", "用章申请", "43", "44", "44");
	private static final String[] TYPES = {"公章", "财务章", "法人章", "合同章", "税号章"};

	private ChapterApi() {
	}

	static void register(Backend b) {
		AdminMoneyApply.register(b, KIND, new String[] {"chapter/add-chapter", "chapter/chapter-list",
				"chapter/chapter-detail", "chapter/edit-chapter", "chapter/delete-chapter"}, "chapter_id", "type", "id",
				(item, req) -> {
					item.put("chapter_type_name", AdminMoneyApply.pick(TYPES, req.get("chapter_type"), "请选择印章类型"));
					item.put("chapter_type", req.get("chapter_type"));
					item.put("user_time", req.need("user_time"));
					item.put("return_time", req.need("return_time"));
					item.put("reason", req.get("reason"));
				}, (item, row) -> {
				});
	}
}
