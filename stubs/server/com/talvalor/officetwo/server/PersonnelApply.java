package com.talvalor.officetwo.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

/**
 * The backend stand-in's paths that the personnel applications' modules share (move-job-apply, leave-office-apply,
 * full-member-apply, job-fair-apply, salary-adjust-apply: add-apply, edit-apply, delete-apply, apply-list,
 * apply-detail). Each application is a row of its module's table, filed with the approvals (ApprovalFlow, category
 * "2") for the members whose position may approve personnel applications (ExamineApi, type "2"); the screens read its
 * approval as status "0" waiting, "1" agreed, "2" refused.
 */
final class PersonnelApply {

	/** Keeps what an application's form sent in its row (the applicant's, new or edited). */
	interface Form {
		void fill(JSONObject user, JSONObject item, Backend.Req req);
	}

	private PersonnelApply() {
	}

	/**
	 * Registers a module's paths: its kind, its form, and the fields that its list rows and its details show besides
	 * id, apply_time and status (and, in the details, the applicant's name and the approvers' opinions, users).
	 */
	static void register(Backend b, String module, ApprovalFlow.Kind kind, Form form,
			BiConsumer<JSONObject, JSONObject> listed, BiConsumer<JSONObject, JSONObject> detail) {
		b.on(module + "/add-apply", req -> {
			JSONObject user = CommonApi.member(b, req.need("user_id"), req.need("company_id"));
			JSONObject item = new JSONObject(true);
			form.fill(user, item, req);
			return ApprovalFlow.apply(b, kind, user, item, ApprovalFlow.examiners(b, user, "2")).getString("id");
		});
		b.on(module + "/edit-apply", req -> {
			JSONObject user = CommonApi.member(b, req.need("user_id"), req.need("company_id"));
			JSONObject item = ApprovalFlow.own(b, kind, req.need("id"), user.getString("id"), req.get("company_id"));
			ApprovalFlow.checkOpen(b, kind, item);
			form.fill(user, item, req);
			return "";
		});
		b.on(module + "/delete-apply", req -> {
			CommonApi.member(b, req.need("user_id"), req.need("company_id"));
			ApprovalFlow.remove(b, kind, ApprovalFlow.own(b, kind, req.need("id"), req.get("user_id"),
					req.get("company_id")));
			return "";
		});
		// the applicant's own, newest first; status "0" (or none) all, "1" waiting, "2" agreed, "3" refused
		b.on(module + "/apply-list", req -> {
			List<JSONObject> result = new ArrayList<JSONObject>();
			for (JSONObject item : ApprovalFlow.mine(b, kind, req.need("user_id"), req.need("company_id"),
					req.get("status"), req.get("page"))) {
				JSONObject row = new JSONObject(true);
				row.put("id", item.getString("id"));
				listed.accept(item, row);
				row.put("apply_time", item.getString("apply_time"));
				row.put("status", status(b, kind, item));
				result.add(row);
			}
			return result;
		});
		// the applicant's details, and an approver's (work_user_id: the approver's row of its approval, now opened)
		b.on(module + "/apply-detail", req -> {
			String companyId = CommonApi.member(b, req.need("user_id"), req.need("company_id")).getString("company_id");
			JSONObject item = ApprovalFlow.item(b, kind, req.need("id"), companyId);
			if (!req.get("work_user_id").isEmpty()) {
				ApprovalFlow.seen(b, req.get("work_user_id"), companyId);
			}
			JSONObject row = new JSONObject(true);
			row.put("id", item.getString("id"));
			row.put("name", ApprovalFlow.applicantName(b, item));
			row.put("apply_time", item.getString("apply_time"));
			detail.accept(item, row);
			row.put("status", status(b, kind, item));
			row.put("users", ApprovalFlow.opinions(b, kind, item));
			return row;
		});
	}

	/** An application's approval as the screens read it: "0" waiting, "1" agreed, "2" refused. */
	static String status(Backend b, ApprovalFlow.Kind kind, JSONObject item) {
		String status = ApprovalFlow.status(b, kind, item);
		return ApprovalFlow.AGREED.equals(status) ? "1" : ApprovalFlow.REFUSED.equals(status) ? "2" : "0";
	}

	/** The name of a row of a table (a department, a position), or "" when there is none (any more). */
	static String name(Backend b, String table, String id) {
		JSONObject row = b.store.find(table, "id", id);
		return row == null ? "" : row.getString("name");
	}
}
