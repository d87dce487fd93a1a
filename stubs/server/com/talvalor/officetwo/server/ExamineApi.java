package com.talvalor.officetwo.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The backend stand-in's examine module: which positions of a team may approve what. Table "examine_position":
 * {company_id, type ("1" financial, "2" personnel, "3" administrative, "4" contract approvals), position_id}.
 */
final class ExamineApi {

	private ExamineApi() {
	}

	static void register(Backend b) {
		// the positions that hold one kind of approval right, as the permission screens list them
		b.on("examine/examine-position", req -> {
			List<JSONObject> result = new ArrayList<JSONObject>();
			for (JSONObject row : rights(b, req.need("company_id"), req.need("type"))) {
				JSONObject item = new JSONObject(true);
				item.put("item_id", row.getString("id"));
				item.put("position_name", b.store.get("position", row.getString("position_id")).getString("name"));
				result.add(item);
			}
			return result;
		});
		// department_position: the team's position ids, comma-separated; a position that holds the right already
		// keeps its one row
		b.on("examine/add-position", req -> {
			String companyId = req.need("company_id");
			String type = req.need("type");
			for (String positionId : req.need("department_position").split(",")) {
				JSONObject position = b.store.find("position", "id", positionId);
				if (position == null || !companyId.equals(position.getString("company_id"))) {
					throw new Backend.Refusal("该岗位不存在");
				}
				if (rights(b, companyId, type).stream().noneMatch(row -> positionId.equals(row.getString("position_id")))) {
					JSONObject row = new JSONObject(true);
					row.put("company_id", companyId);
					row.put("type", type);
					row.put("position_id", positionId);
					b.store.insert("examine_position", row);
				}
			}
			return "";
		});
		// the approvals hub's badges: how many applications of each type ("1" money, "2" personnel, "3"
		// administrative, "4" contract, "5" attendance) wait for the user's approval (ApprovalFlow)
		b.on("examine/examine-count", req -> ApprovalFlow.counts(b, req.need("user_id"), req.need("company_id")));
		// who will approve the user's application of a type ("1" to "4"): [{user_id, name}] (ApprovalPerBean)
		b.on("examine/examine-users", req -> ApprovalFlow.names(ApprovalFlow.examiners(b,
				CommonApi.member(b, req.need("user_id"), req.need("company_id")), req.need("type"))));
		// an approver's decision (ApprovalOpinionActivity01): work_id the workflow, work_user_id the approver's row of
		// it, is_cross "1" agree or "0" refuse, message the opinion
		b.on("examine/examine-result", req -> {
			ApprovalFlow.decide(b, req.need("user_id"), req.need("company_id"), req.need("work_id"),
					req.need("work_user_id"), "1".equals(req.get("is_cross")), req.get("message"));
			return "";
		});
		// the applications of a type ("1" money, "2" personnel, "3" administrative, "4" contract) that the user is to
		// approve, newest first (ApprovalContractBean); status "0" all, "1" waiting, "2" agreed, "3" refused. A row's
		// status: "0" waiting, "1" agreed, "2" refused; view_status "0" until the approver has opened it; work_name the
		// kind's name, by which the lists open its approval screen
		b.on("examine/examine-record", req -> {
			List<JSONObject> result = new ArrayList<JSONObject>();
			for (JSONObject row : ApprovalFlow.toApprove(b, req.need("user_id"), req.need("company_id"),
					req.need("type"), req.get("status"), req.get("page"))) {
				JSONObject item = new JSONObject(true);
				item.put("item_id", row.getString("item_id"));
				item.put("work_id", row.getString("workflow_id"));
				item.put("work_user_id", row.getString("work_node_userid"));
				item.put("work_name", ApprovalFlow.kindOf(b.store.get("workflow", row.getString("workflow_id"))).name);
				item.put("name", row.getString("username"));
				item.put("head_pic", row.getString("head_pic"));
				item.put("apply_time", row.getString("apply_time"));
				String status = row.getString("check_status");
				item.put("status", ApprovalFlow.AGREED.equals(status) ? "1" : ApprovalFlow.REFUSED.equals(status) ? "2" : "0");
				item.put("view_status", "1".equals(row.getString("view_status")) ? "0" : "1");
				result.add(item);
			}
			return result;
		});
		b.on("examine/delete-examine-position", req -> {
			String companyId = req.need("company_id");
			String itemId = req.need("item_id");
			if (!b.store.table("examine_position").removeIf(row -> itemId.equals(row.getString("id"))
					&& companyId.equals(row.getString("company_id")))) {
				throw new Backend.Refusal("该权限不存在");
			}
			return "";
		});
	}

	/** The rows of a team's positions that hold that kind of approval right. */
	static List<JSONObject> rights(Backend b, String companyId, String type) {
		return b.store.where("examine_position", row -> companyId.equals(row.getString("company_id"))
				&& type.equals(row.getString("type")));
	}
}
