package com.talvalor.officetwo.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

/**
 * The backend stand-in's paths that the administrative and money applications' modules share (active, chapter, card,
 * paper, entertain; bill, cash-advance, cash, pay-apply: each one's add, list, detail, edit and delete path). Each
 * application is a row of its module's table, keeping the fields under the names that the forms send, filed with the
 * approvals (ApprovalFlow, category "3" administrative or "1" money) for the members whose position may approve that
 * category (ExamineApi). The screens read its approval as status "0" waiting, "1" agreed, "2" refused, and its
 * approvers as users [{name, time, message, is_executor}].
 */
final class AdminMoneyApply {

	/** The banks of SelectBankActivity's list, which the invoice and payment forms pick from. */
	static final String[] BANKS = {"中国工商银行", "中国农业银行", "中国银行", "中国建设银行", "交通银行", "招商银行", "中国邮政储蓄银行"};

	/** Keeps what an application's form sent in its row (new or edited); refuses what it cannot keep. */
	interface Form {
		void fill(JSONObject item, Backend.Req req);
	}

	private AdminMoneyApply() {
	}

	/**
	 * Registers a module's paths: paths {add, list, detail, edit, delete} (under the module's prefix), the field that
	 * names an application in the requests, the list's filter field and the list row's id field; listed changes what
	 * a list row shows of the application's own fields.
	 */
	static void register(Backend b, ApprovalFlow.Kind kind, String[] paths, String idParam, String filter,
			String listId, Form form, BiConsumer<JSONObject, JSONObject> listed) {
		b.on(paths[0], req -> {
			JSONObject user = CommonApi.member(b, req.need("user_id"), req.need("company_id"));
			JSONObject item = new JSONObject(true);
			form.fill(item, req);
			return ApprovalFlow.apply(b, kind, user, item, ApprovalFlow.examiners(b, user, kind.category)).getString("id");
		});
		// the applicant's own, newest first; filter "0" (or none) all, "1" waiting, "2" agreed, "3" refused
		b.on(paths[1], req -> {
			List<JSONObject> result = new ArrayList<JSONObject>();
			for (JSONObject item : ApprovalFlow.mine(b, kind, req.need("user_id"), req.need("company_id"),
					req.get(filter), req.get("page"))) {
				JSONObject row = row(b, kind, item);
				row.put(listId, item.getString("id"));
				listed.accept(item, row);
				result.add(row);
			}
			return result;
		});
		// the applicant's details, and an approver's (work_user_id: the approver's row of its approval, now opened)
		b.on(paths[2], req -> {
			String companyId = CommonApi.member(b, req.need("user_id"), req.need("company_id")).getString("company_id");
			JSONObject item = ApprovalFlow.item(b, kind, req.need(idParam), companyId);
			if (!req.get("work_user_id").isEmpty()) {
				ApprovalFlow.seen(b, req.get("work_user_id"), companyId);
			}
			JSONObject row = row(b, kind, item);
			row.put("name", ApprovalFlow.applicantName(b, item));
			row.put("users", approvers(b, kind, item));
			return row;
		});
		b.on(paths[3], req -> {
			CommonApi.member(b, req.need("user_id"), req.need("company_id"));
			JSONObject item = ApprovalFlow.own(b, kind, req.need(idParam), req.get("user_id"), req.get("company_id"));
			ApprovalFlow.checkOpen(b, kind, item);
			form.fill(item, req);
			return "";
		});
		b.on(paths[4], req -> {
			CommonApi.member(b, req.need("user_id"), req.need("company_id"));
			ApprovalFlow.remove(b, kind, ApprovalFlow.own(b, kind, req.need(idParam), req.get("user_id"),
					req.get("company_id")));
			return "";
		});
	}

	/** The application's own fields, its time (created_at as well) and its approval's status ("0", "1" or "2"). */
	private static JSONObject row(Backend b, ApprovalFlow.Kind kind, JSONObject item) {
		JSONObject row = new JSONObject(true);
		row.putAll(item);
		row.put("created_at", item.getString("apply_time"));
		String status = ApprovalFlow.status(b, kind, item);
		row.put("status", ApprovalFlow.AGREED.equals(status) ? "1" : ApprovalFlow.REFUSED.equals(status) ? "2" : "0");
		return row;
	}

	/**
	 * Every approver of the application, in order: the name, and once decided the time and the opinion; is_executor
	 * "1" for the one who decided it.
	 */
	private static List<JSONObject> approvers(Backend b, ApprovalFlow.Kind kind, JSONObject item) {
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject node : b.store.where("workflow_user", "workflow_id", ApprovalFlow.flow(b, kind, item)
				.getString("id"))) {
			JSONObject row = new JSONObject(true);
			row.put("name", b.store.get("user", node.getString("user_id")).getString("name"));
			row.put("time", node.getString("executor_time"));
			row.put("message", node.getString("message"));
			row.put("is_executor", ApprovalFlow.WAITING.equals(node.getString("status")) ? "0" : "1");
			result.add(row);
		}
		return result;
	}

	/** The name of a picker's entry by its key ("1" the first), as the app's fixed pickers list them; refuses others. */
	static String pick(String[] names, String key, String refusal) {
		int index = CommonApi.parse(key);
		if (index < 1 || index > names.length) {
			throw new Backend.Refusal(refusal);
		}
		return names[index - 1];
	}
}
