/*
 * Keeps each application's approval as one workflow row plus one workflow_user row per approver,
 * all in the in-memory store. The first approver's decision settles the whole workflow, and any
 * later decide is refused. apply must run first: it inserts the item, then the workflow, then the
 * nodes. Every later lookup (flow, status, decisions, checkOpen, remove) finds the workflow again
 * by item_table and item_id. KINDS is a static map filled as each module's Kind field is
 * initialised, and kindOf reads it back by table. Paging counts back from the end of the list it
 * is given, ten rows a page.
 */
package com.talvalor.officetwo.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's approvals, shared by every kind of application (attendance, money, personnel, administrative,
 * contract). An application is a row of its kind's own table, which ApprovalFlow files with its team, its applicant and
 * its apply_time; its approval is kept beside it:
 * - table "workflow" {company_id, category ("1" money, "2" personnel, "3" administrative, "4" contract, "5" attendance,
 *   as examine/examine-count codes them), type (the kind's code in its category's approval list), item_table, item_id,
 *   applicant_user_id, status (待审批, 已同意, 不同意), apply_time};
 * - table "workflow_user", one row an approver {workflow_id, user_id, node_index, status, message, executor_time,
 *   view_status ("1" until the approver opens it)}: the app's workflow_node_userid (work_user_id) is its id, and
 *   workflow_id (work_id) the workflow's.
 * The first approver who agrees or refuses decides; the applicant is told, and from then on the application can no
 * longer be changed or deleted. The approvers are told of a new application through the news (CommonApi.notify).
 */
final class ApprovalFlow {

	static final String WAITING = "待审批";
	static final String AGREED = "已同意";
	static final String REFUSED = "不同意";
	private static final String[] FILTER = {"", WAITING, AGREED, REFUSED};
	private static final int PAGE = 10;
	/** The kinds by their table, as they are made known with {@link #kind}. */
	private static final Map<String, Kind> KINDS = new HashMap<String, Kind>();

	/** A kind of application: its category and type code, its table, its name, and the news types that tell of it. */
	static final class Kind {
		final String category;
		final String type;
		final String table;
		final String name;
		final String newsToApprover;
		final String newsAgreed;
		final String newsRefused;
		/** What an agreed application of the kind changes where the app reads it (set by its module), or null. */
		java.util.function.BiConsumer<Backend, JSONObject> agreed;

		private Kind(String category, String type, String table, String name, String newsToApprover,
				String newsAgreed, String newsRefused) {
			this.category = category;
			this.type = type;
			this.table = table;
			this.name = name;
			this.newsToApprover = newsToApprover;
			this.newsAgreed = newsAgreed;
			this.newsRefused = newsRefused;
		}
	}

	private ApprovalFlow() {
	}

	/**
	 * Files a member's application (the row, with the fields of its kind) for the approvers, who are told through the
	 * news; refuses when there is no one to approve it. Gives the row, with its id.
	 */
	static JSONObject apply(Backend b, Kind kind, JSONObject applicant, JSONObject item, List<JSONObject> approvers) {
		if (approvers.isEmpty()) {
			throw new Backend.Refusal("没有审批人，无法提交申请");
		}
		String companyId = applicant.getString("company_id");
		item.put("company_id", companyId);
		item.put("user_id", applicant.getString("id"));
		item.put("apply_time", Store.now());
		b.store.insert(kind.table, item);
		JSONObject flow = new JSONObject(true);
		flow.put("company_id", companyId);
		flow.put("category", kind.category);
		flow.put("type", kind.type);
		flow.put("item_table", kind.table);
		flow.put("item_id", item.getString("id"));
		flow.put("applicant_user_id", applicant.getString("id"));
		flow.put("status", WAITING);
		flow.put("apply_time", item.getString("apply_time"));
		b.store.insert("workflow", flow);
		for (JSONObject approver : approvers) {
			JSONObject node = new JSONObject(true);
			node.put("workflow_id", flow.getString("id"));
			node.put("user_id", approver.getString("id"));
			node.put("node_index", "1");
			node.put("status", WAITING);
			node.put("message", "");
			node.put("executor_time", "");
			node.put("view_status", "1");
			b.store.insert("workflow_user", node);
			CommonApi.notify(b, approver.getString("id"), companyId, kind.newsToApprover, item.getString("id"), kind.name,
					applicant.getString("name") + "提交了" + kind.name + "，等待您的审批");
		}
		return item;
	}

	/** The team's application of that kind and id; refuses when there is none. */
	static JSONObject item(Backend b, Kind kind, String id, String companyId) {
		JSONObject item = b.store.find(kind.table, "id", id);
		if (item == null || !companyId.equals(item.getString("company_id"))) {
			throw new Backend.Refusal("该申请不存在");
		}
		return item;
	}

	/** The applicant's own application; refuses another's. */
	static JSONObject own(Backend b, Kind kind, String id, String userId, String companyId) {
		JSONObject item = item(b, kind, id, companyId);
		if (!userId.equals(item.getString("user_id"))) {
			throw new Backend.Refusal("只能修改自己的申请");
		}
		return item;
	}

	/** The approval of an application. */
	static JSONObject flow(Backend b, Kind kind, JSONObject item) {
		return b.store.where("workflow", row -> kind.table.equals(row.getString("item_table"))
				&& item.getString("id").equals(row.getString("item_id"))).get(0);
	}

	/** An application's status: 待审批, 已同意 or 不同意. */
	static String status(Backend b, Kind kind, JSONObject item) {
		return flow(b, kind, item).getString("status");
	}

	/** The name of the applicant. */
	static String applicantName(Backend b, JSONObject item) {
		return b.store.get("user", item.getString("user_id")).getString("name");
	}

	/**
	 * What the approvers have decided, in order, for the application's details: {user_id, username, status, message,
	 * executor_time, node_index} (the screens that name them otherwise rename them). Empty while no one has decided,
	 * which is when the applicant may still edit it.
	 */
	static List<JSONObject> decisions(Backend b, Kind kind, JSONObject item) {
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject node : b.store.where("workflow_user", "workflow_id", flow(b, kind, item).getString("id"))) {
			if (!WAITING.equals(node.getString("status"))) {
				JSONObject row = new JSONObject(true);
				row.put("user_id", node.getString("user_id"));
				row.put("username", b.store.get("user", node.getString("user_id")).getString("name"));
				row.put("status", node.getString("status"));
				row.put("message", node.getString("message"));
				row.put("executor_time", node.getString("executor_time"));
				row.put("node_index", node.getString("node_index"));
				result.add(row);
			}
		}
		return result;
	}

	/** The decisions as most detail screens list them (their Item beans): {name, time, message}. */
	static List<JSONObject> opinions(Backend b, Kind kind, JSONObject item) {
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject decision : decisions(b, kind, item)) {
			JSONObject row = new JSONObject(true);
			row.put("name", decision.getString("username"));
			row.put("time", decision.getString("executor_time"));
			row.put("message", decision.getString("message"));
			result.add(row);
		}
		return result;
	}

	/** Refuses to change an application that an approver has decided. */
	static void checkOpen(Backend b, Kind kind, JSONObject item) {
		if (!WAITING.equals(status(b, kind, item))) {
			throw new Backend.Refusal("该申请已审批，不能修改");
		}
	}

	/** Deletes an application that no approver has decided yet, with its approval. */
	static void remove(Backend b, Kind kind, JSONObject item) {
		checkOpen(b, kind, item);
		String flowId = flow(b, kind, item).getString("id");
		b.store.table("workflow_user").removeIf(node -> flowId.equals(node.getString("workflow_id")));
		b.store.table("workflow").removeIf(row -> flowId.equals(row.getString("id")));
		b.store.table(kind.table).remove(item);
	}

	/**
	 * The member's own applications of a kind, newest first, a page (ten, pages from 1) of them; filter "1" those
	 * waiting, "2" agreed, "3" refused, else all.
	 */
	static List<JSONObject> mine(Backend b, Kind kind, String userId, String companyId, String filter, String page) {
		CommonApi.member(b, userId, companyId);
		List<JSONObject> rows = b.store.where(kind.table, row -> userId.equals(row.getString("user_id"))
				&& companyId.equals(row.getString("company_id")) && matches(status(b, kind, row), filter));
		return newestFirst(rows, page);
	}

	/**
	 * The applications of a category that the member is to approve, newest first, a page of them, filtered as
	 * {@link #mine}: {item_id, type, applicant_user_id, username, head_pic, apply_time, check_status, view_status,
	 * workflow_id, work_node_userid}.
	 */
	static List<JSONObject> toApprove(Backend b, String userId, String companyId, String category, String filter,
			String page) {
		CommonApi.member(b, userId, companyId);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject node : b.store.where("workflow_user", "user_id", userId)) {
			JSONObject flow = b.store.get("workflow", node.getString("workflow_id"));
			if (companyId.equals(flow.getString("company_id")) && category.equals(flow.getString("category"))
					&& matches(flow.getString("status"), filter)) {
				JSONObject applicant = b.store.get("user", flow.getString("applicant_user_id"));
				JSONObject row = new JSONObject(true);
				row.put("item_id", flow.getString("item_id"));
				row.put("type", flow.getString("type"));
				row.put("applicant_user_id", applicant.getString("id"));
				row.put("username", applicant.getString("name"));
				row.put("head_pic", applicant.getString("head_pic"));
				row.put("apply_time", flow.getString("apply_time"));
				row.put("check_status", flow.getString("status"));
				row.put("view_status", node.getString("view_status"));
				row.put("workflow_id", flow.getString("id"));
				row.put("work_node_userid", node.getString("id"));
				rows.add(row);
			}
		}
		return newestFirst(rows, page);
	}

	/** How many applications of each category wait for the member's approval: [{type, count}], types "1" to "5". */
	static List<JSONObject> counts(Backend b, String userId, String companyId) {
		CommonApi.member(b, userId, companyId);
		int[] counts = new int[6];
		for (JSONObject node : b.store.where("workflow_user", "user_id", userId)) {
			JSONObject flow = b.store.get("workflow", node.getString("workflow_id"));
			if (companyId.equals(flow.getString("company_id")) && WAITING.equals(flow.getString("status"))) {
				counts[CommonApi.parse(flow.getString("category"))]++;
			}
		}
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (int type = 1; type < counts.length; type++) {
			JSONObject row = new JSONObject(true);
			row.put("type", String.valueOf(type));
			row.put("count", String.valueOf(counts[type]));
			result.add(row);
		}
		return result;
	}

	/** The approver has opened the application: its red dot in the approver's list goes. */
	static void seen(Backend b, String nodeId, String companyId) {
		JSONObject node = b.store.get("workflow_user", nodeId);
		if (!companyId.equals(b.store.get("workflow", node.getString("workflow_id")).getString("company_id"))) {
			throw new Backend.Refusal("该申请不存在");
		}
		node.put("view_status", "0");
	}

	/**
	 * An approver's decision (agree or refuse, with an opinion) on the application of that workflow, through the
	 * approver's own row of it; it decides the application, and the applicant is told.
	 */
	static void decide(Backend b, String userId, String companyId, String flowId, String nodeId, boolean agree,
			String message) {
		CommonApi.member(b, userId, companyId);
		JSONObject node = b.store.find("workflow_user", "id", nodeId);
		if (node == null || !userId.equals(node.getString("user_id")) || !flowId.equals(node.getString("workflow_id"))) {
			throw new Backend.Refusal("您不是该申请的审批人");
		}
		JSONObject flow = b.store.get("workflow", flowId);
		if (!companyId.equals(flow.getString("company_id"))) {
			throw new Backend.Refusal("您不是该申请的审批人");
		}
		if (!WAITING.equals(flow.getString("status"))) {
			throw new Backend.Refusal("该申请已审批");
		}
		String status = agree ? AGREED : REFUSED;
		node.put("status", status);
		node.put("message", message);
		node.put("executor_time", Store.now());
		node.put("view_status", "0");
		flow.put("status", status);
		Kind kind = kindOf(flow);
		if (agree && kind.agreed != null) {
			kind.agreed.accept(b, b.store.get(kind.table, flow.getString("item_id")));
		}
		String approver = b.store.get("user", userId).getString("name");
		CommonApi.notify(b, flow.getString("applicant_user_id"), companyId, agree ? kind.newsAgreed : kind.newsRefused,
				flow.getString("item_id"), kind.name, "您的" + kind.name + status + "（审批人：" + approver + "）"
						+ (message.isEmpty() ? "" : "#审批意见：" + message));
	}

	/**
	 * Makes a kind of application known to the approvals (each module does, for its kinds, in a static field): its
	 * category, its type code, its table, its name, the news type that tells its approvers of one, and those that
	 * tell the applicant that it was agreed or refused.
	 */
	static Kind kind(String category, String type, String table, String name, String newsToApprover, String newsAgreed,
			String newsRefused) {
		Kind kind = new Kind(category, type, table, name, newsToApprover, newsAgreed, newsRefused);
		KINDS.put(table, kind);
		return kind;
	}

	/** The kind of application that a workflow row approves. */
	static Kind kindOf(JSONObject flow) {
		return KINDS.get(flow.getString("item_table"));
	}

	/**
	 * The user's superiors, who approve the attendance applications (common/leader): the team's administrators and the
	 * leaders of the user's department, the user not among them.
	 */
	static List<JSONObject> leaders(Backend b, JSONObject user) {
		List<JSONObject> leaders = WorkReportApi.overseers(b, user.getString("company_id"), user.getString("department_id"));
		leaders.remove(user);
		return leaders;
	}

	/**
	 * The members whose positions may approve that type of application ("1" money, "2" personnel, "3" administrative,
	 * "4" contract; ExamineApi), the user not among them.
	 */
	static List<JSONObject> examiners(Backend b, JSONObject user, String type) {
		List<String> positions = new ArrayList<String>();
		for (JSONObject right : ExamineApi.rights(b, user.getString("company_id"), type)) {
			positions.add(right.getString("position_id"));
		}
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject member : CommonApi.members(b, user.getString("company_id"))) {
			if (member != user && positions.contains(member.getString("position_id"))) {
				result.add(member);
			}
		}
		return result;
	}

	/** The names of people as the approver lines show them: [{user_id, name}] (ApprovalPerBean reads name). */
	static List<JSONObject> names(List<JSONObject> users) {
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject user : users) {
			JSONObject row = new JSONObject(true);
			row.put("user_id", user.getString("id"));
			row.put("name", user.getString("name"));
			result.add(row);
		}
		return result;
	}

	private static boolean matches(String status, String filter) {
		int index = CommonApi.parse(filter);
		return index < 1 || index >= FILTER.length || FILTER[index].equals(status);
	}

	private static List<JSONObject> newestFirst(List<JSONObject> rows, String page) {
		List<JSONObject> result = new ArrayList<JSONObject>();
		int from = (Math.max(1, CommonApi.parse(page)) - 1) * PAGE;
		for (int i = rows.size() - 1 - from; i >= 0 && result.size() < PAGE; i--) {
			result.add(rows.get(i));
		}
		return result;
	}
}
