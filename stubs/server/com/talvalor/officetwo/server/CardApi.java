package com.talvalor.officetwo.server;

import com.alibaba.fastjson.JSONObject;

/**
 * The backend stand-in's card module: business card applications (table "card" {company_id, user_id, user_name (the
 * name on the card), depart_id, depart_name, position_id, position_name (of the team's departments and positions),
 * email, mobile, tel, qq, weixin, remark, apply_time}), approved as administrative applications (AdminMoneyApply).
 */
final class CardApi {

	/** Business cards: type "3" in the administrative approvals; news 41 to its approvers, 42 to the applicant. */
	static final ApprovalFlow.Kind KIND = ApprovalFlow.kind("3", "3", "card", "名片申请", "41", "42", "42");

	private CardApi() {
	}

	static void register(Backend b) {
		AdminMoneyApply.register(b, KIND, new String[] {"card/add-card", "card/card-list", "card/card-detail",
				"card/edit-card", "card/delete-card"}, "card_id", "type", "card_id", (item, req) -> {
					String companyId = req.need("company_id");
					item.put("user_name", req.need("user_name"));
					JSONObject department = DepartmentApi.department(b, companyId, req.get("depart_id"));
					item.put("depart_id", department.getString("id"));
					item.put("depart_name", department.getString("name"));
					// the position is not required; one that is given is of that department
					JSONObject position = req.get("position_id").isEmpty() ? null
							: DepartmentApi.position(b, companyId, req.get("position_id"));
					if (position != null && !department.getString("id").equals(position.getString("department_id"))) {
						throw new Backend.Refusal("该岗位不属于所选部门");
					}
					item.put("position_id", position == null ? "" : position.getString("id"));
					item.put("position_name", position == null ? "" : position.getString("name"));
					item.put("email", req.need("email"));
					item.put("mobile", req.need("mobile"));
					item.put("tel", req.get("tel"));
					item.put("qq", req.get("qq"));
					item.put("weixin", req.get("weixin"));
					item.put("remark", req.get("remark"));
				}, (item, row) -> row.put("name", item.getString("user_name")));
	}
}
