package com.talvalor.officetwo.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/**
 * The backend stand-in's crm/leads module: leads, the people in charge of them, the lead pool's claims and their
 * approval, and the red dots of the claims of leads and customers that wait for approval.
 * <ul>
 * <li>leads {company_id, user_id (its maker), duty_id (who is in charge of it, "" in the pool), charge (the others in
 * charge, user ids), pool ("1" in the pool), released ("1" let go into the pool by the one in charge), last_time (the
 * day of the last contact, "" before any), time, assign_time (when it was given to duty_id), and the form's fields
 * (FIELDS; orign is the source's number, city_code a region's code)};</li>
 * <li>leads_follow {company_id, leads_id, user_id, day, time}: a contact (crm/leads-follow-log);</li>
 * <li>claim {kind "clue", item_id (the lead), user_id (who claims), approver_id (the team's administrator), company_id,
 * status ("0" waiting, "1" agreed, "2" refused), execute_userid (who decided), reason, time}, as for customers.</li>
 * </ul>
 */
final class CrmLeadsApi {

	/** A lead's fields as the add and edit forms send them. */
	private static final String[] FIELDS = {"contacts_name", "mobile", "mobile2", "sex", "name", "position", "qq", "email",
			"weixin", "city_code", "address", "orign", "description", "frequency"};
	/** The sources as the app's source picker numbers them (SelectClueSourceActivity). */
	private static final String[] SOURCES = {"", "网络营销", "促销活动", "会议销售", "搜索引擎", "互联网广告", "平面媒体广告",
			"电视媒体广告", "合作伙伴", "员工介绍", "其他"};

	private CrmLeadsApi() {
	}

	static void register(Backend b) {
		// the red dots of the approver: claims of leads (r1) and of customers (r2) that wait for the user
		b.on("crm/leads/approve-red-circle", req -> {
			JSONObject result = new JSONObject();
			result.put("r1", String.valueOf(waiting(b, req.need("user_id"), "clue")));
			result.put("r2", String.valueOf(waiting(b, req.need("user_id"), "customer")));
			return result;
		});
		// the follow records: the user's follow-ups of customers (crm/customer keeps them)
		b.on("crm/leads/follow-up-customer", req -> CrmCustomerApi.followRecords(b, req));
		// the user's follow-ups of leads, newest first (the follow records)
		b.on("crm/leads/follow-up-leads", req -> {
			List<JSONObject> rows = b.store.where("leads_follow", row -> req.get("user_id").equals(row.getString("user_id"))
					&& req.get("company_id").equals(row.getString("company_id")));
			Collections.reverse(rows);
			List<JSONObject> result = new ArrayList<JSONObject>();
			for (JSONObject follow : CrmCustomerApi.page(rows, req)) {
				JSONObject lead = b.store.find("leads", "id", follow.getString("leads_id"));
				if (lead != null) {
					JSONObject item = CrmCustomerApi.recordOf(follow.getString("id"), follow.getString("time"));
					item.put("leads_id", lead.getString("id"));
					item.put("name", lead.getString("contacts_name"));
					item.put("head_pic", "");
					result.add(item);
				}
			}
			return result;
		});
		// is_owned "0": into the pool; "1": in the charge of its maker
		b.on("crm/leads/add-leads", req -> {
			JSONObject user = member(b, req.need("company_id"), req.need("user_id"));
			JSONObject lead = new JSONObject(true);
			lead.put("company_id", user.getString("company_id"));
			lead.put("user_id", user.getString("id"));
			for (String field : FIELDS) {
				lead.put(field, req.get(field));
			}
			req.need("contacts_name");
			req.need("mobile");
			boolean pool = "0".equals(req.need("is_owned"));
			lead.put("pool", pool ? "1" : "0");
			lead.put("released", "0");
			lead.put("duty_id", pool ? "" : user.getString("id"));
			lead.put("charge", new JSONArray());
			lead.put("last_time", "");
			lead.put("time", Store.now());
			lead.put("assign_time", pool ? "" : Store.now());
			return b.store.insert("leads", lead).getString("id");
		});
		b.on("crm/leads/edit-leads", req -> {
			JSONObject lead = lead(b, req.get("company_id"), req.need("id"));
			req.need("contacts_name");
			req.need("mobile");
			for (String field : FIELDS) {
				if (req.has(field)) {
					lead.put(field, req.get(field));
				}
			}
			return "";
		});
		b.on("crm/leads/get-leads-detail", req -> detail(b, lead(b, req.get("company_id"), req.need("leads_id"))));
		// the user's leads (not the pool's): manager "2" in the user's charge, "3" made by the user, "4" those an
		// administrator oversees; relation: when they are to be contacted; sort: "1" next contact, "2" newest
		// assignment, "3" newest, "4" oldest assignment
		b.on("crm/leads/get-leads-list", req -> {
			String userId = req.need("user_id");
			String manager = req.get("manager").trim();
			boolean admin = CommonApi.isAdmin(b, userId, req.get("company_id"));
			List<JSONObject> rows = b.store.where("leads", row -> req.get("company_id").equals(row.getString("company_id"))
					&& !"1".equals(row.getString("pool")) && due(row, req.get("relation").trim())
					&& ("2".equals(manager) ? inCharge(row, userId) : "3".equals(manager) ? userId.equals(row.getString("user_id"))
					: "4".equals(manager) ? admin && !inCharge(row, userId)
					: admin || inCharge(row, userId) || userId.equals(row.getString("user_id"))));
			String sort = req.get("sort").trim();
			Comparator<JSONObject> newest = Comparator.comparing((JSONObject row) -> Integer.parseInt(row.getString("id")))
					.reversed();
			rows.sort("1".equals(sort) ? Comparator.comparing(CrmLeadsApi::nextContact)
					: "2".equals(sort) ? Comparator.comparing((JSONObject row) -> row.getString("assign_time")).reversed()
					: "4".equals(sort) ? Comparator.comparing((JSONObject row) -> row.getString("assign_time")) : newest);
			List<JSONObject> result = new ArrayList<JSONObject>();
			for (JSONObject row : CrmCustomerApi.page(rows, req)) {
				result.add(brief(row));
			}
			return result;
		});
		b.on("crm/leads/is-leads-charge", req -> inCharge(lead(b, req.get("company_id"), req.need("id")),
				req.need("user_id")) ? "1" : "0");
		// who is in charge of the lead: main, and the others
		b.on("crm/leads/all-charge", req -> {
			JSONObject lead = lead(b, req.get("company_id"), req.need("id"));
			JSONObject result = new JSONObject(true);
			result.put("main", person(b, lead.getString("duty_id")));
			JSONArray other = new JSONArray();
			for (Object userId : lead.getJSONArray("charge")) {
				other.add(person(b, (String) userId));
			}
			result.put("other", other);
			return result;
		});
		b.on("crm/leads/add-charge", req -> {
			JSONObject lead = lead(b, req.get("company_id"), req.need("id"));
			String userId = member(b, lead.getString("company_id"), req.need("follow_user_id")).getString("id");
			if (inCharge(lead, userId)) {
				throw new Backend.Refusal("该同事已是负责人");
			}
			lead.getJSONArray("charge").add(userId);
			return "";
		});
		b.on("crm/leads/delete-charge", req -> {
			if (!lead(b, req.get("company_id"), req.need("id")).getJSONArray("charge").remove(req.need("follow_user_id"))) {
				throw new Backend.Refusal("该同事不是负责人");
			}
			return "";
		});
		// the one in charge lets the lead go into the pool
		b.on("crm/leads/release-leads", req -> {
			JSONObject lead = lead(b, req.get("company_id"), req.need("leads_id"));
			if (!req.need("user_id").equals(lead.getString("duty_id"))) {
				throw new Backend.Refusal("您不是该线索的负责人");
			}
			toPool(lead);
			lead.put("released", "1");
			return "";
		});
		// puts the lead's person on the user's address book (the customer page's table "communication")
		b.on("crm/leads/add-leads-communication", req -> {
			JSONObject lead = lead(b, req.get("company_id"), req.need("leads_id"));
			String userId = req.need("user_id");
			for (JSONObject known : b.store.where("communication", "user_id", userId)) {
				if (lead.getString("mobile").equals(known.getString("mobile"))) {
					throw new Backend.Refusal("该联系人已在通讯录中");
				}
			}
			JSONObject entry = new JSONObject(true);
			entry.put("user_id", userId);
			entry.put("company_id", lead.getString("company_id"));
			entry.put("name", lead.getString("contacts_name"));
			entry.put("contacts_name", lead.getString("name"));
			entry.put("position", lead.getString("position"));
			entry.put("job", lead.getString("position"));
			entry.put("mobile", lead.getString("mobile"));
			entry.put("qq", lead.getString("qq"));
			entry.put("weixin", lead.getString("weixin"));
			entry.put("wechat", lead.getString("weixin"));
			entry.put("email", lead.getString("email"));
			entry.put("sex", lead.getString("sex"));
			entry.put("head_pic", "");
			b.store.insert("communication", entry);
			return "";
		});
		// type "1": a personal customer, "2": a company customer (with the lead's person as its contact), in the
		// charge of the user; the lead is gone, the answer is the customer's id
		b.on("crm/leads/conversion-leads-customer", req -> {
			JSONObject lead = lead(b, req.get("company_id"), req.need("leads_id"));
			String kind = "2".equals(req.need("type")) ? CrmCustomerApi.COMPANY : CrmCustomerApi.PERSONAL;
			if (CrmCustomerApi.COMPANY.equals(kind) && lead.getString("name").isEmpty()) {
				throw new Backend.Refusal("该线索没有公司名称");
			}
			Backend.Req form = new Backend.Req(req.path);
			form.params.put("company_id", lead.getString("company_id"));
			form.params.put("user_id", req.need("user_id"));
			String[][] fields = {{"username", "contacts_name"}, {"sex", "sex"}, {"mobile", "mobile"}, {"mobile1", "mobile2"},
					{"position", "position"}, {"qq", "qq"}, {"weixin", "weixin"}, {"email", "email"},
					{"contact_rate", "frequency"}, {"source", "orign"}, {"remark", "description"},
					{"address_code", "city_code"}, {"company_name", "name"}, {"company_address", "address"}};
			for (String[] field : fields) {
				if (!lead.getString(field[1]).isEmpty()) {
					form.params.put(field[0], converted(lead, field[1]));
				}
			}
			JSONObject customer = CrmCustomerApi.add(b, form, kind);
			if (CrmCustomerApi.COMPANY.equals(kind)) {
				JSONObject contact = new JSONObject(true);
				contact.put("company_id", customer.getString("company_id"));
				contact.put("custorm_id", customer.getString("id"));
				for (String[] field : new String[][] {{"username", "contacts_name"}, {"sex", "sex"}, {"mobile", "mobile"},
						{"position", "position"}, {"qq", "qq"}, {"weixin", "weixin"}, {"email", "email"},
						{"contact_rate", "frequency"}}) {
					contact.put(field[0], converted(lead, field[1]));
				}
				b.store.insert("custorm_contact", contact);
			}
			remove(b, lead);
			return customer.getString("id");
		});
		// a claim of pool leads, for the team's administrator to approve (approve-leads)
		b.on("crm/leads/application-leads", req -> {
			String userId = member(b, req.get("company_id"), req.need("apply_user_id")).getString("id");
			List<JSONObject> leads = leads(b, req, "id");
			for (JSONObject lead : leads) {
				if (!"1".equals(lead.getString("pool"))) {
					throw new Backend.Refusal("该线索不在线索池中");
				}
				if (waitingClaim(b, lead.getString("id")) != null) {
					throw new Backend.Refusal("该线索已有人领取，等待审批");
				}
			}
			for (JSONObject lead : leads) {
				JSONObject claim = new JSONObject(true);
				claim.put("kind", "clue");
				claim.put("item_id", lead.getString("id"));
				claim.put("user_id", userId);
				claim.put("approver_id", approver(b, lead.getString("company_id")));
				claim.put("company_id", lead.getString("company_id"));
				claim.put("status", "0");
				claim.put("execute_userid", "");
				claim.put("reason", "");
				claim.put("time", Store.now());
				b.store.insert("claim", claim);
			}
			return "";
		});
		// the claimant takes back waiting claims
		b.on("crm/leads/cancel-leads", req -> {
			String userId = req.need("user_id");
			for (JSONObject lead : leads(b, req, "id")) {
				JSONObject claim = waitingClaim(b, lead.getString("id"));
				if (claim == null || !userId.equals(claim.getString("user_id"))) {
					throw new Backend.Refusal("没有待审批的领取");
				}
				b.store.table("claim").remove(claim);
			}
			return "";
		});
		// status "1": the claimant is then in charge of the lead; "2": the claim is refused
		b.on("crm/leads/approve-leads", req -> {
			String userId = req.need("user_id");
			List<JSONObject> claims = new ArrayList<JSONObject>();
			for (JSONObject lead : leads(b, req, "leads_id")) {
				JSONObject claim = waitingClaim(b, lead.getString("id"));
				if (claim == null || !userId.equals(claim.getString("approver_id"))) {
					throw new Backend.Refusal("没有待您审批的领取");
				}
				claims.add(claim);
			}
			boolean agree = "1".equals(req.need("status"));
			for (JSONObject claim : claims) {
				claim.put("status", agree ? "1" : "2");
				claim.put("execute_userid", userId);
				if (agree) {
					take(b.store.get("leads", claim.getString("item_id")), claim.getString("user_id"));
				} else {
					claim.put("reason", "领取未通过");
				}
			}
			return "";
		});
		// the claims of leads that wait for the user's approval
		b.on("crm/leads/approve-leads-list", req -> claims(b, req, claim -> req.get("user_id").equals(
				claim.getString("approver_id")) && "0".equals(claim.getString("status")), false));
		// a waiting claim's lead, with the words that the approver reads
		b.on("crm/leads/leader-approve-detail", req -> {
			JSONObject claim = b.store.get("claim", req.need("id"));
			JSONObject result = detail(b, lead(b, req.get("company_id"), claim.getString("item_id")));
			result.put("sex", "1".equals(result.getString("sex")) ? "女" : "2".equals(result.getString("sex")) ? "男" : "");
			result.put("city_name", result.getString("city"));
			result.put("orign_name", result.getString("orign"));
			return result;
		});
		// an administrator hands pool leads to a colleague
		b.on("crm/leads/distribution-leads", req -> {
			String to = member(b, req.get("company_id"), req.need("duty_user_id")).getString("id");
			for (JSONObject lead : leads(b, req, "id")) {
				JSONObject claim = waitingClaim(b, lead.getString("id"));
				if (claim != null) {
					b.store.table("claim").remove(claim);
				}
				take(lead, to);
			}
			return "";
		});
		b.on("crm/leads/delete-leads", req -> {
			for (JSONObject lead : leads(b, req, "leads_id")) {
				remove(b, lead);
			}
			return "";
		});
	}

	private static int waiting(Backend b, String approverId, String kind) {
		return b.store.where("claim", row -> approverId.equals(row.getString("approver_id"))
				&& kind.equals(row.getString("kind")) && "0".equals(row.getString("status"))).size();
	}

	/** The lead of that id in the team; refuses another team's. */
	static JSONObject lead(Backend b, String companyId, String id) {
		JSONObject lead = b.store.find("leads", "id", id);
		if (lead == null || !lead.getString("company_id").equals(companyId)) {
			throw new Backend.Refusal("没有找到该线索");
		}
		return lead;
	}

	/** The leads of a request's field, one id or several joined by commas. */
	private static List<JSONObject> leads(Backend b, Backend.Req req, String field) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (String id : req.need(field).split(",")) {
			rows.add(lead(b, req.get("company_id"), id));
		}
		return rows;
	}

	/** A lead as the lists show one. */
	static JSONObject brief(JSONObject lead) {
		JSONObject item = new JSONObject(true);
		item.put("id", lead.getString("id"));
		item.put("leads_id", lead.getString("id"));
		item.put("user_id", lead.getString("user_id"));
		item.put("contacts_name", lead.getString("contacts_name"));
		item.put("head_pic", "");
		item.put("next_date", nextContact(lead).toString());
		return item;
	}

	/** A lead's fields as the details show them: the city's and the source's names, who made it, who is in charge. */
	private static JSONObject detail(Backend b, JSONObject lead) {
		JSONObject result = new JSONObject(true);
		result.put("id", lead.getString("id"));
		for (String field : FIELDS) {
			result.put(field, lead.getString(field));
		}
		result.put("city", OnBusinessApi.fullName(b, lead.getString("city_code")));
		int source = CommonApi.parse(lead.getString("orign"));
		result.put("orign_id", lead.getString("orign"));
		result.put("orign", source > 0 && source < SOURCES.length ? SOURCES[source] : "");
		result.put("createUserName", name(b, lead.getString("user_id")));
		result.put("user_id", lead.getString("user_id"));
		result.put("duty_id", lead.getString("duty_id"));
		return result;
	}

	/** Whether the user is in charge of the lead, as its main one or as another. */
	private static boolean inCharge(JSONObject lead, String userId) {
		return userId.equals(lead.getString("duty_id")) || lead.getJSONArray("charge").contains(userId);
	}

	/** The day the lead is next to be contacted: frequency days after the last contact (or its making). */
	private static LocalDate nextContact(JSONObject lead) {
		return CrmCustomerApi.nextContact(lead, "frequency");
	}

	/**
	 * The contact filter of the leads list: "2" to contact today, "3" this week, "9" this month; "4" to "8" not
	 * contacted for 1, 3, 7, 15 or 30 days (the customers' filter under other codes).
	 */
	private static boolean due(JSONObject lead, String relation) {
		String follow = "2".equals(relation) ? "1" : "3".equals(relation) ? "2" : "9".equals(relation) ? "3"
				: relation.matches("[4-8]") ? relation : "";
		return CrmCustomerApi.due(lead, "frequency", follow);
	}

	/** A pool lead goes to the user, who is then in charge of it. */
	private static void take(JSONObject lead, String userId) {
		lead.put("pool", "0");
		lead.put("duty_id", userId);
		lead.put("charge", new JSONArray());
		lead.put("assign_time", Store.now());
	}

	private static void toPool(JSONObject lead) {
		lead.put("pool", "1");
		lead.put("duty_id", "");
		lead.put("charge", new JSONArray());
	}

	/** A lead's field as a customer keeps it: the lead screens code sex 1 女 and 2 男, the customer screens 1 男 and 2 女. */
	private static String converted(JSONObject lead, String field) {
		String value = lead.getString(field);
		return !"sex".equals(field) ? value : "1".equals(value) ? "2" : "2".equals(value) ? "1" : value;
	}

	/** A lead is gone, with its claims. */
	private static void remove(Backend b, JSONObject lead) {
		String id = lead.getString("id");
		b.store.table("leads").remove(lead);
		b.store.table("claim").removeIf(claim -> "clue".equals(claim.getString("kind")) && id.equals(claim.getString("item_id")));
	}

	/** The claim of the lead that waits for approval, or null. */
	static JSONObject waitingClaim(Backend b, String leadId) {
		for (JSONObject claim : b.store.where("claim", "item_id", leadId)) {
			if ("clue".equals(claim.getString("kind")) && "0".equals(claim.getString("status"))) {
				return claim;
			}
		}
		return null;
	}

	/**
	 * A page of the team's lead claims that pass the test, newest first, each with its lead and claimant: id the
	 * claim's, or the lead's when byLead.
	 */
	static List<JSONObject> claims(Backend b, Backend.Req req, Predicate<JSONObject> test, boolean byLead) {
		List<JSONObject> rows = b.store.where("claim", claim -> "clue".equals(claim.getString("kind"))
				&& req.get("company_id").equals(claim.getString("company_id")) && test.test(claim)
				&& b.store.find("leads", "id", claim.getString("item_id")) != null);
		Collections.reverse(rows);
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject claim : CrmCustomerApi.page(rows, req)) {
			JSONObject item = brief(b.store.find("leads", "id", claim.getString("item_id")));
			if (!byLead) {
				item.put("id", claim.getString("id"));
			}
			JSONObject applicant = b.store.find("user", "id", claim.getString("user_id"));
			item.put("apply_user_id", claim.getString("user_id"));
			item.put("apply_user_name", applicant == null ? "" : applicant.getString("name"));
			item.put("head_pic", applicant == null ? "" : applicant.getString("head_pic"));
			result.add(item);
		}
		return result;
	}

	/** Who approves the team's claims: its first administrator (as for customers). */
	private static String approver(Backend b, String companyId) {
		for (JSONObject user : CommonApi.members(b, companyId)) {
			if ("1".equals(user.getString("is_admin"))) {
				return user.getString("id");
			}
		}
		throw new Backend.Refusal("团队没有管理员");
	}

	/** A member of the team; refuses anyone else. */
	static JSONObject member(Backend b, String companyId, String userId) {
		JSONObject user = b.store.find("user", "id", userId);
		if (user == null || !companyId.equals(user.getString("company_id")) || !UserApi.MEMBER.equals(user.getString("status"))) {
			throw new Backend.Refusal("该同事不在团队中");
		}
		return user;
	}

	private static JSONObject person(Backend b, String userId) {
		JSONObject user = b.store.find("user", "id", userId);
		JSONObject person = new JSONObject(true);
		person.put("user_id", user == null ? "" : userId);
		person.put("name", user == null ? "" : user.getString("name"));
		person.put("head_pic", user == null ? "" : user.getString("head_pic"));
		return person;
	}

	static String name(Backend b, String userId) {
		JSONObject user = b.store.find("user", "id", userId);
		return user == null ? "" : user.getString("name");
	}
}
