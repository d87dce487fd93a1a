package com.talvalor.officetwo.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/**
 * The backend stand-in's crm/customer module: a team's personal (kind "1") and company (kind "2") customers, their
 * contacts, follow-ups and the people who follow them, the customer pool and the claims of pool customers.
 * <ul>
 * <li>customer {company_id, kind, user_id (its creator), main_id (who is in charge of it, "" in the pool), followers
 * (user ids), pool ("1" in the pool), released ("1" let go into the pool by the one in charge), last_time (the day
 * of the last contact, "" before any), time, and the fields the forms send};</li>
 * <li>custorm_contact {company_id, custorm_id, username, sex, mobile, position, qq, weixin, email, contact_rate};</li>
 * <li>custorm_follow {company_id, custorm_id, user_id, content, contanct_time (day), time};</li>
 * <li>claim {kind "customer", item_id (the customer), user_id (who claims), approver_id (the team's administrator),
 * company_id, status ("0" waiting, "1" agreed, "2" refused), execute_userid, reason, time}, as crm/leads counts them;</li>
 * <li>communication {user_id, company_id, name, contacts_name, position, job, mobile, qq, weixin, wechat, email, sex,
 * head_pic}: the people a user added to the address book's customer page.</li>
 * </ul>
 */
final class CrmCustomerApi {

	static final String PERSONAL = "1";
	static final String COMPANY = "2";
	private static final int PAGE = 10;
	/** The customer sources as the app's source picker numbers them. */
	private static final String[] SOURCES = {"", "网络营销", "促销活动", "会议销售", "搜索引擎", "互联网广告", "平面媒体广告",
			"电视媒体广告", "合作伙伴", "员工介绍", "其他"};
	private static final String[] MARRIAGE = {"", "未婚", "已婚未孕", "已婚已育", "离异"};
	private static final String[] FIELDS = {"username", "sex", "mobile", "mobile1", "landline_num", "position", "qq",
			"weixin", "email", "contact_rate", "source", "level", "is_vip", "remark", "address_code", "company_name",
			"company_address", "industry", "annual_income", "no_of_employ", "website", "brithday", "marital_status",
			"family_mobile", "family_address"};

	private CrmCustomerApi() {
	}

	static void register(Backend b) {
		b.on("crm/customer/add-personal-customer", req -> add(b, req, PERSONAL).getString("id"));
		b.on("crm/customer/add-company-customer", req -> {
			JSONObject customer = add(b, req, COMPANY);
			customer.put("nature", req.get("type"));
			addContact(b, customer, req);
			return customer.getString("id");
		});
		// the user's customers: those in the user's charge, followed or made by the user, by the screen's filters
		b.on("crm/customer/custorm-list", req -> {
			String userId = req.need("user_id");
			String mine = req.get("mamager").trim();
			List<JSONObject> rows = b.store.where("customer", row -> req.get("company_id").equals(row.getString("company_id"))
					&& !"1".equals(row.getString("pool")) && (mine.equals("1") ? userId.equals(row.getString("main_id"))
					: mine.equals("2") ? userId.equals(row.getString("user_id"))
					: mine.equals("3") ? row.getJSONArray("followers").contains(userId)
					: userId.equals(row.getString("main_id")) || row.getJSONArray("followers").contains(userId)
							|| userId.equals(row.getString("user_id")))
					&& level(row, req.get("level")) && due(row, req.get("follow").trim()));
			rows.sort("1".equals(req.get("sort")) ? Comparator.comparing(CrmCustomerApi::nextContact)
					: Comparator.comparing((JSONObject row) -> Integer.parseInt(row.getString("id"))).reversed());
			List<JSONObject> result = new ArrayList<JSONObject>();
			for (JSONObject row : page(rows, req)) {
				JSONObject item = brief(row);
				boolean never = row.getString("last_time").isEmpty();
				item.put("last_time", never ? "尚未联系" : "最近联系 " + row.getString("last_time"));
				item.put("last_time_status", nextContact(row).isAfter(LocalDate.now()) ? "1" : "2");
				result.add(item);
			}
			return result;
		});
		// type "1": among the user's customers, "2": in the pool; by a name or a mobile
		b.on("crm/customer/search-custorm", req -> {
			String key = req.need("key");
			String userId = req.need("user_id");
			boolean pool = "2".equals(req.get("type"));
			List<JSONObject> result = new ArrayList<JSONObject>();
			for (JSONObject row : team(b, req.get("company_id"))) {
				boolean mine = userId.equals(row.getString("main_id")) || row.getJSONArray("followers").contains(userId);
				if ((pool ? "1".equals(row.getString("pool")) : mine) && matches(b, row, key)) {
					result.add(brief(row));
				}
			}
			if (result.isEmpty()) {
				throw new Backend.Refusal("没有找到相关客户");
			}
			return result;
		});
		b.on("crm/customer/company-detail", req -> {
			JSONObject row = customer(b, req.get("company_id"), req.need("custorm_id"));
			JSONObject result = detail(b, row, req.get("user_id"));
			result.put("type", row.getString("nature"));
			JSONObject industry = b.store.find("industry", "id", row.getString("industry"));
			result.put("industry", industry == null ? "" : industry.getString("name"));
			result.put("industry_id", row.getString("industry"));
			result.put("create_user_name", name(b, row.getString("user_id")));
			JSONArray users = new JSONArray();
			for (JSONObject contact : b.store.where("custorm_contact", "custorm_id", row.getString("id"))) {
				JSONObject user = new JSONObject(true);
				user.put("username", contact.getString("username"));
				user.put("mobile", contact.getString("mobile"));
				users.add(user);
			}
			result.put("users", users);
			return result;
		});
		b.on("crm/customer/personal-detail", req -> {
			JSONObject row = customer(b, req.get("company_id"), req.need("custorm_id"));
			JSONObject result = detail(b, row, req.get("user_id"));
			result.put("name", name(b, row.getString("user_id")));
			result.put("marital_status_id", row.getString("marital_status"));
			result.put("marital_status", pick(MARRIAGE, row.getString("marital_status")));
			return result;
		});
		b.on("crm/customer/modify-company-custorm", req -> {
			JSONObject row = customer(b, req.get("company_id"), req.need("custorem_id"));
			keep(row, req);
			row.put("nature", req.get("type"));
			return "";
		});
		b.on("crm/customer/modify-personal-custorm", req -> {
			keep(customer(b, req.get("company_id"), req.need("custorm_id")), req);
			return "";
		});
		b.on("crm/customer/upload-headpic", req -> {
			JSONObject row = customer(b, req.get("company_id"), req.need("custorm_id"));
			byte[] picture = req.file("head_pic");
			if (picture == null) {
				throw new Backend.Refusal("请选择头像");
			}
			row.put("head_pic", b.store.keepFile("customer", picture));
			return row.getString("head_pic");
		});
		// the one in charge (or a follower) has contacted the customer today: a follow-up of that day
		b.on("crm/customer/today-contanct", req -> {
			JSONObject row = customer(b, req.get("company_id"), req.need("custorm_id"));
			String today = LocalDate.now().toString();
			if (today.equals(row.getString("last_time"))) {
				throw new Backend.Refusal("今日已联系过该客户");
			}
			follow(b, row, req.need("user_id"), "今日已联系");
			return "";
		});
		// the follow-ups of a day, and who is in charge of the customer and who follows it
		b.on("crm/customer/custorm-follows", req -> {
			JSONObject row = customer(b, req.get("company_id"), req.need("custorm_id"));
			String day = req.get("contanct_time");
			List<JSONObject> record = new ArrayList<JSONObject>();
			for (JSONObject follow : b.store.where("custorm_follow", "custorm_id", row.getString("id"))) {
				if (day.isEmpty() || day.equals(follow.getString("contanct_time"))) {
					JSONObject item = new JSONObject(true);
					item.put("contanct_time", follow.getString("time"));
					item.put("content", name(b, follow.getString("user_id")) + ": " + follow.getString("content"));
					record.add(item);
				}
			}
			JSONObject follows = new JSONObject(true);
			follows.put("main", person(b, row.getString("main_id")));
			JSONArray other = new JSONArray();
			for (Object userId : row.getJSONArray("followers")) {
				other.add(person(b, (String) userId));
			}
			follows.put("other", other);
			JSONObject result = new JSONObject(true);
			result.put("record", record);
			result.put("follows", follows);
			return result;
		});
		// the one in charge adds colleagues who follow the customer
		b.on("crm/customer/assign-custorm", req -> {
			JSONObject row = owned(b, req);
			for (String userId : req.need("apply_user_id").split(",")) {
				member(b, req.get("company_id"), userId);
				if (!userId.equals(row.getString("main_id")) && !row.getJSONArray("followers").contains(userId)) {
					row.getJSONArray("followers").add(userId);
				}
			}
			return "";
		});
		b.on("crm/customer/delete-assign-custorm", req -> {
			if (!owned(b, req).getJSONArray("followers").remove(req.need("follow_user_id"))) {
				throw new Backend.Refusal("该同事不是跟进人");
			}
			return "";
		});
		// hands the customer to a colleague, who is then in charge of it
		b.on("crm/customer/transfer-custorm", req -> {
			JSONObject row = owned(b, req);
			String to = member(b, req.get("company_id"), req.need("transfer_id")).getString("id");
			row.put("main_id", to);
			row.getJSONArray("followers").remove(to);
			return "";
		});
		// the one in charge lets the customer go into the pool
		b.on("crm/customer/free-custorm", req -> {
			JSONObject row = owned(b, req);
			row.put("pool", "1");
			row.put("released", "1");
			row.put("main_id", "");
			row.put("followers", new JSONArray());
			return "";
		});
		b.on("crm/customer/company-contanct", req -> {
			List<JSONObject> result = new ArrayList<JSONObject>();
			JSONObject row = customer(b, req.get("company_id"), req.need("custorm_id"));
			for (JSONObject contact : b.store.where("custorm_contact", "custorm_id", row.getString("id"))) {
				JSONObject item = new JSONObject(true);
				item.put("id", contact.getString("id"));
				for (String field : new String[] {"username", "sex", "mobile", "position", "qq", "weixin", "email",
						"contact_rate"}) {
					item.put(field, contact.getString(field));
				}
				result.add(item);
			}
			return result;
		});
		b.on("crm/customer/add-company-contanct", req -> {
			addContact(b, customer(b, req.get("company_id"), req.need("custorm_id")), req);
			return "";
		});
		b.on("crm/customer/modify-company-contanct", req -> {
			JSONObject contact = contact(b, req.need("contanct_id"));
			for (String field : new String[] {"username", "sex", "mobile", "position", "qq", "weixin", "email",
					"contact_rate"}) {
				contact.put(field, req.get(field));
			}
			return "";
		});
		b.on("crm/customer/delete-company-contanct", req -> {
			JSONObject contact = contact(b, req.need("contanct_id"));
			if (!req.get("company_id").equals(contact.getString("company_id"))) {
				throw new Backend.Refusal("没有找到该联系人");
			}
			b.store.table("custorm_contact").remove(contact);
			return "";
		});
		// puts a company customer's contact (type "2") or a personal customer (type "1") on the user's address book
		b.on("crm/customer/transform-custorm", req -> {
			JSONObject row = customer(b, req.get("company_id"), req.need("custorm_id"));
			JSONObject person = COMPANY.equals(row.getString("kind")) ? contact(b, req.need("contanct_id")) : row;
			String userId = req.need("user_id");
			for (JSONObject known : b.store.where("communication", "user_id", userId)) {
				if (person.getString("mobile").equals(known.getString("mobile"))) {
					throw new Backend.Refusal("该联系人已在通讯录中");
				}
			}
			JSONObject entry = new JSONObject(true);
			entry.put("user_id", userId);
			entry.put("company_id", row.getString("company_id"));
			entry.put("name", person.getString("username"));
			entry.put("contacts_name", row.getString("company_name"));
			entry.put("position", person.getString("position"));
			entry.put("job", person.getString("position"));
			entry.put("mobile", person.getString("mobile"));
			entry.put("qq", person.getString("qq"));
			entry.put("weixin", person.getString("weixin"));
			entry.put("wechat", person.getString("weixin"));
			entry.put("email", person.getString("email"));
			entry.put("sex", person.getString("sex"));
			entry.put("head_pic", row == person ? row.getString("head_pic") : "");
			b.store.insert("communication", entry);
			return "";
		});
		// the business opportunities of a customer (table "business", kept by crm/business)
		b.on("crm/customer/custorm-of-business", req -> {
			JSONObject row = customer(b, req.get("company_id"), req.need("custorm_id"));
			List<JSONObject> result = new ArrayList<JSONObject>();
			for (JSONObject business : b.store.where("business", "custorm_id", row.getString("id"))) {
				JSONObject item = new JSONObject(true);
				for (String field : new String[] {"id", "user_id", "name", "estimate_price", "estimate_date", "status_id"}) {
					item.put(field, text(business, field));
				}
				result.add(item);
			}
			return result;
		});

		// the pool: custorm_type "1" made there, "2" let go by the one in charge, "3" made by the user
		b.on("crm/customer/customer-pool", req -> {
			String userId = req.need("user_id");
			String kind = req.get("custorm_type");
			List<JSONObject> rows = b.store.where("customer", row -> req.get("company_id").equals(row.getString("company_id"))
					&& "1".equals(row.getString("pool")) && level(row, req.get("level"))
					&& ("1".equals(kind) ? "0".equals(row.getString("released"))
					: "2".equals(kind) ? "1".equals(row.getString("released"))
					: !"3".equals(kind) || userId.equals(row.getString("user_id"))));
			Comparator<JSONObject> byId = Comparator.comparing((JSONObject row) -> Integer.parseInt(row.getString("id")));
			rows.sort("2".equals(req.get("sort")) ? byId : byId.reversed());
			List<JSONObject> result = new ArrayList<JSONObject>();
			for (JSONObject row : page(rows, req)) {
				JSONObject item = brief(row);
				item.put("company_id", row.getString("company_id"));
				item.put("user_id", row.getString("user_id"));
				item.put("lock_status", waiting(b, row.getString("id")) == null ? "0" : "1");
				item.put("view_status", row.getString("released"));
				result.add(item);
			}
			return result;
		});
		// a claim of pool customers, for the team's administrator to approve (crm/customer/finish-examine)
		b.on("crm/customer/get-custorm", req -> {
			String userId = member(b, req.get("company_id"), req.need("user_id")).getString("id");
			for (JSONObject row : customers(b, req)) {
				if (!"1".equals(row.getString("pool"))) {
					throw new Backend.Refusal("该客户不在客户池中");
				}
				if (waiting(b, row.getString("id")) != null) {
					throw new Backend.Refusal("该客户已有人领取，等待审批");
				}
			}
			for (JSONObject row : customers(b, req)) {
				JSONObject claim = new JSONObject(true);
				claim.put("kind", "customer");
				claim.put("item_id", row.getString("id"));
				claim.put("user_id", userId);
				claim.put("approver_id", approver(b, row.getString("company_id")));
				claim.put("company_id", row.getString("company_id"));
				claim.put("status", "0");
				claim.put("execute_userid", "");
				claim.put("reason", "");
				claim.put("time", Store.now());
				b.store.insert("claim", claim);
			}
			return "";
		});
		// the claimant takes back waiting claims
		b.on("crm/customer/cancel-custorm", req -> {
			String userId = req.need("user_id");
			for (JSONObject row : customers(b, req)) {
				JSONObject claim = waiting(b, row.getString("id"));
				if (claim == null || !userId.equals(claim.getString("user_id"))) {
					throw new Backend.Refusal("没有待审批的领取");
				}
				b.store.table("claim").remove(claim);
			}
			return "";
		});
		// a leader (common/is-leader), or the one who made them, deletes pool customers
		b.on("crm/customer/delete-custorm", req -> {
			boolean leader = CommonApi.isLeader(b, req.need("user_id"), req.get("company_id"));
			for (JSONObject row : customers(b, req)) {
				if (!"1".equals(row.getString("pool"))) {
					throw new Backend.Refusal("只能删除客户池中的客户");
				}
				if (!leader && !req.get("user_id").equals(row.getString("user_id"))) {
					throw new Backend.Refusal("只有领导或创建人可以删除该客户");
				}
			}
			for (JSONObject row : customers(b, req)) {
				String id = row.getString("id");
				b.store.table("customer").remove(row);
				b.store.table("custorm_contact").removeIf(contact -> id.equals(contact.getString("custorm_id")));
				b.store.table("claim").removeIf(claim -> "customer".equals(claim.getString("kind"))
						&& id.equals(claim.getString("item_id")));
			}
			return "";
		});
		// a leader (common/is-leader) hands pool customers to a colleague
		b.on("crm/customer/leader-assign-custorm", req -> {
			if (!CommonApi.isLeader(b, req.need("user_id"), req.get("company_id"))) {
				throw new Backend.Refusal("只有领导可以分配客户");
			}
			String to = member(b, req.get("company_id"), req.need("apply_user_id")).getString("id");
			for (JSONObject row : customers(b, req)) {
				JSONObject claim = waiting(b, row.getString("id"));
				if (claim != null) {
					b.store.table("claim").remove(claim);
				}
				take(row, to);
			}
			return "";
		});
		// the user's claims: waiting, and refused
		b.on("crm/customer/me-examine", req -> claims(b, req, claim -> req.get("user_id").equals(claim.getString("user_id"))
				&& "0".equals(claim.getString("status"))));
		b.on("crm/customer/callback-list", req -> claims(b, req, claim -> req.get("user_id").equals(
				claim.getString("user_id")) && "2".equals(claim.getString("status"))));
		// the claims that wait for the user's approval, and those the user refused
		b.on("crm/customer/custorm-pending", req -> claims(b, req, claim -> req.get("user_id").equals(
				claim.getString("approver_id")) && "0".equals(claim.getString("status"))));
		b.on("crm/customer/under-callback-list", req -> {
			List<JSONObject> result = claims(b, req, claim -> req.get("user_id").equals(claim.getString("execute_userid"))
					&& "2".equals(claim.getString("status")));
			for (JSONObject item : result) {
				item.put("id", item.getString("custorm_id"));
			}
			return result;
		});
		// is_cross "1": the claimant is then in charge of the customer; "0": the claim is refused
		b.on("crm/customer/finish-examine", req -> {
			String userId = req.need("user_id");
			List<JSONObject> claims = new ArrayList<JSONObject>();
			for (JSONObject row : customers(b, req)) {
				JSONObject claim = waiting(b, row.getString("id"));
				if (claim == null || !userId.equals(claim.getString("approver_id"))) {
					throw new Backend.Refusal("没有待您审批的领取");
				}
				claims.add(claim);
			}
			boolean agree = "1".equals(req.need("is_cross"));
			for (JSONObject claim : claims) {
				claim.put("status", agree ? "1" : "2");
				claim.put("execute_userid", userId);
				if (agree) {
					take(b.store.get("customer", claim.getString("item_id")), claim.getString("user_id"));
				} else {
					claim.put("reason", "领取未通过");
				}
			}
			return "";
		});
	}

	/**
	 * Makes a customer of the team from a form (the add screens, a lead made a customer): status "2" puts it in the
	 * pool, any other leaves it in the charge of user_id.
	 */
	static JSONObject add(Backend b, Backend.Req req, String kind) {
		JSONObject user = member(b, req.need("company_id"), req.need("user_id"));
		req.need(PERSONAL.equals(kind) ? "username" : "company_name");
		JSONObject row = new JSONObject(true);
		row.put("company_id", user.getString("company_id"));
		row.put("kind", kind);
		row.put("user_id", user.getString("id"));
		row.put("head_pic", "");
		row.put("nature", "");
		row.put("followers", new JSONArray());
		row.put("last_time", "");
		row.put("time", Store.now());
		keep(row, req);
		boolean pool = "2".equals(req.get("status"));
		row.put("pool", pool ? "1" : "0");
		row.put("released", "0");
		row.put("main_id", pool ? "" : user.getString("id"));
		row.put("status", "1");
		return b.store.insert("customer", row);
	}

	/** The customer of that id in the team; refuses another team's. */
	static JSONObject customer(Backend b, String companyId, String id) {
		JSONObject row = b.store.find("customer", "id", id);
		if (row == null || !row.getString("company_id").equals(companyId)) {
			throw new Backend.Refusal("没有找到该客户");
		}
		return row;
	}

	/** Whether the user is in charge of the customer (what crm/business/is-leader answers, "1" or "0"). */
	static String inCharge(Backend b, String userId, String companyId, String customerId) {
		JSONObject row = b.store.find("customer", "id", customerId);
		return row != null && row.getString("company_id").equals(companyId) && userId.equals(row.getString("main_id"))
				? "1" : "0";
	}

	/** Records a follow-up of the customer by the user, today. */
	static JSONObject follow(Backend b, JSONObject customer, String userId, String content) {
		JSONObject follow = new JSONObject(true);
		follow.put("company_id", customer.getString("company_id"));
		follow.put("custorm_id", customer.getString("id"));
		follow.put("user_id", userId);
		follow.put("content", content);
		follow.put("contanct_time", LocalDate.now().toString());
		follow.put("time", Store.now());
		customer.put("last_time", LocalDate.now().toString());
		return b.store.insert("custorm_follow", follow);
	}

	/** The user's follow-ups of customers, newest first, a page at a time, as the follow records show them. */
	static List<JSONObject> followRecords(Backend b, Backend.Req req) {
		List<JSONObject> rows = b.store.where("custorm_follow", row -> req.get("user_id").equals(row.getString("user_id"))
				&& req.get("company_id").equals(row.getString("company_id")));
		java.util.Collections.reverse(rows);
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject follow : page(rows, req)) {
			JSONObject customer = b.store.find("customer", "id", follow.getString("custorm_id"));
			if (customer == null) {
				continue;
			}
			JSONObject item = recordOf(follow.getString("id"), follow.getString("time"));
			item.put("custorm_id", customer.getString("id"));
			item.put("type", customer.getString("kind"));
			item.put("name", display(customer));
			item.put("head_pic", customer.getString("head_pic"));
			result.add(item);
		}
		return result;
	}

	/** A follow record's time fields: its month, the time, and the day of the week. */
	static JSONObject recordOf(String id, String time) {
		JSONObject item = new JSONObject(true);
		item.put("id", id);
		LocalDate day = LocalDate.parse(time.substring(0, 10));
		item.put("month", String.valueOf(day.getMonthValue()));
		item.put("time", time.substring(0, 16));
		item.put("week_time", "星期" + "一二三四五六日".charAt(day.getDayOfWeek().getValue() - 1));
		return item;
	}

	static <T> List<T> page(List<T> rows, Backend.Req req) {
		int from = (Math.max(1, CommonApi.parse(req.get("page"))) - 1) * PAGE;
		return rows.subList(Math.min(from, rows.size()), Math.min(from + PAGE, rows.size()));
	}

	private static void keep(JSONObject row, Backend.Req req) {
		for (String field : FIELDS) {
			if (req.has(field)) {
				row.put(field, req.get(field));
			} else if (!row.containsKey(field)) {
				row.put(field, "");
			}
		}
	}

	private static void addContact(Backend b, JSONObject customer, Backend.Req req) {
		JSONObject contact = new JSONObject(true);
		contact.put("company_id", customer.getString("company_id"));
		contact.put("custorm_id", customer.getString("id"));
		for (String field : new String[] {"username", "sex", "mobile", "position", "qq", "weixin", "email",
				"contact_rate"}) {
			contact.put(field, field.equals("username") || field.equals("mobile") ? req.need(field) : req.get(field));
		}
		b.store.insert("custorm_contact", contact);
	}

	private static JSONObject contact(Backend b, String id) {
		JSONObject contact = b.store.find("custorm_contact", "id", id);
		if (contact == null) {
			throw new Backend.Refusal("没有找到该联系人");
		}
		return contact;
	}

	/** The customer of the request, when the user is in charge of it. */
	private static JSONObject owned(Backend b, Backend.Req req) {
		JSONObject row = customer(b, req.get("company_id"), req.need("custorm_id"));
		if (!req.need("user_id").equals(row.getString("main_id"))) {
			throw new Backend.Refusal("您不是该客户的负责人");
		}
		return row;
	}

	/** The customers of a request's custorm_id, one id or several joined by commas. */
	private static List<JSONObject> customers(Backend b, Backend.Req req) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (String id : req.need("custorm_id").split(",")) {
			rows.add(customer(b, req.get("company_id"), id));
		}
		return rows;
	}

	private static List<JSONObject> team(Backend b, String companyId) {
		return b.store.where("customer", "company_id", companyId);
	}

	/** A member of the team; refuses anyone else. */
	private static JSONObject member(Backend b, String companyId, String userId) {
		JSONObject user = b.store.find("user", "id", userId);
		if (user == null || !companyId.equals(user.getString("company_id")) || !UserApi.MEMBER.equals(user.getString("status"))) {
			throw new Backend.Refusal("该同事不在团队中");
		}
		return user;
	}

	/** Who approves the team's claims: its first administrator. */
	private static String approver(Backend b, String companyId) {
		for (JSONObject user : b.store.where("user", "company_id", companyId)) {
			if ("1".equals(user.getString("is_admin"))) {
				return user.getString("id");
			}
		}
		throw new Backend.Refusal("团队没有管理员");
	}

	private static JSONObject waiting(Backend b, String customerId) {
		for (JSONObject claim : b.store.where("claim", "item_id", customerId)) {
			if ("customer".equals(claim.getString("kind")) && "0".equals(claim.getString("status"))) {
				return claim;
			}
		}
		return null;
	}

	/** A pool customer goes to the user, who is then in charge of it. */
	private static void take(JSONObject row, String userId) {
		row.put("pool", "0");
		row.put("main_id", userId);
		row.put("followers", new JSONArray());
	}

	private static List<JSONObject> claims(Backend b, Backend.Req req, Predicate<JSONObject> test) {
		List<JSONObject> rows = b.store.where("claim", claim -> "customer".equals(claim.getString("kind"))
				&& req.get("company_id").equals(claim.getString("company_id")) && test.test(claim));
		java.util.Collections.reverse(rows);
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject claim : page(rows, req)) {
			JSONObject customer = b.store.find("customer", "id", claim.getString("item_id"));
			if (customer == null) {
				continue;
			}
			JSONObject item = brief(customer);
			item.put("id", claim.getString("id"));
			item.put("custorm_id", customer.getString("id"));
			item.put("apply_user_id", claim.getString("user_id"));
			item.put("apply_user_name", name(b, claim.getString("user_id")));
			item.put("execute_userid", claim.getString("execute_userid"));
			item.put("reason", claim.getString("reason"));
			result.add(item);
		}
		return result;
	}

	/** A customer as the lists show one. */
	private static JSONObject brief(JSONObject row) {
		JSONObject item = new JSONObject(true);
		item.put("id", row.getString("id"));
		item.put("type", row.getString("kind"));
		item.put("username", row.getString("username"));
		item.put("company_name", row.getString("company_name"));
		item.put("head_pic", row.getString("head_pic"));
		item.put("level", row.getString("level"));
		item.put("status", row.getString("status"));
		return item;
	}

	/** A customer's fields as the details show them, with is_main "1" for the one in charge. */
	private static JSONObject detail(Backend b, JSONObject row, String userId) {
		JSONObject result = new JSONObject(true);
		result.put("id", row.getString("id"));
		for (String field : FIELDS) {
			result.put(field, row.getString(field));
		}
		result.put("head_pic", row.getString("head_pic"));
		result.put("is_main", !userId.isEmpty() && userId.equals(row.getString("main_id")) ? "1" : "0");
		result.put("source_id", row.getString("source"));
		result.put("source", pick(SOURCES, row.getString("source")));
		String[] codes = row.getString("address_code").split("#", -1);
		String code = codes.length > 1 && !codes[1].isEmpty() ? codes[1] : codes[0];
		result.put("address_name", code.isEmpty() ? "" : OnBusinessApi.fullName(b, code));
		return result;
	}

	private static String display(JSONObject row) {
		return PERSONAL.equals(row.getString("kind")) ? row.getString("username") : row.getString("company_name");
	}

	private static boolean matches(Backend b, JSONObject row, String key) {
		if (display(row).contains(key) || row.getString("mobile").contains(key)) {
			return true;
		}
		for (JSONObject contact : b.store.where("custorm_contact", "custorm_id", row.getString("id"))) {
			if (contact.getString("username").contains(key) || contact.getString("mobile").contains(key)) {
				return true;
			}
		}
		return false;
	}

	private static boolean level(JSONObject row, String level) {
		String wanted = level.trim();
		return wanted.isEmpty() || "0".equals(wanted) || wanted.equals(row.getString("level"));
	}

	/** The day the customer is next to be contacted: contact_rate days after the last contact (or its making). */
	static LocalDate nextContact(JSONObject row) {
		return nextContact(row, "contact_rate");
	}

	/** The day a customer or lead is next to be contacted: its rate in days after the last contact (or its making). */
	static LocalDate nextContact(JSONObject row, String rateField) {
		String last = row.getString("last_time");
		LocalDate from = LocalDate.parse(last.isEmpty() ? row.getString("time").substring(0, 10) : last);
		return from.plusDays(Math.max(1, CommonApi.parse(row.getString(rateField))));
	}

	/**
	 * The follow filter: "1" to contact today, "2" this week, "3" this month; "4" to "8" not contacted for 1, 3, 7,
	 * 15 or 30 days.
	 */
	static boolean due(JSONObject row, String follow) {
		return due(row, "contact_rate", follow);
	}

	static boolean due(JSONObject row, String rateField, String follow) {
		LocalDate today = LocalDate.now();
		LocalDate next = nextContact(row, rateField);
		switch (follow) {
		case "1":
			return !next.isAfter(today);
		case "2":
			return !next.isAfter(today.with(DayOfWeek.SUNDAY));
		case "3":
			return !next.isAfter(today.withDayOfMonth(today.lengthOfMonth()));
		case "4":
		case "5":
		case "6":
		case "7":
		case "8":
			int days = new int[] {1, 3, 7, 15, 30}[follow.charAt(0) - '4'];
			String last = row.getString("last_time");
			return last.isEmpty() || !LocalDate.parse(last).plusDays(days).isAfter(today);
		default:
			return true;
		}
	}

	private static JSONObject person(Backend b, String userId) {
		JSONObject user = b.store.find("user", "id", userId);
		JSONObject person = new JSONObject(true);
		person.put("user_id", user == null ? "" : userId);
		person.put("username", user == null ? "" : user.getString("name"));
		person.put("head_pic", user == null ? "" : user.getString("head_pic"));
		return person;
	}

	private static String name(Backend b, String userId) {
		JSONObject user = b.store.find("user", "id", userId);
		return user == null ? "" : user.getString("name");
	}

	private static String pick(String[] names, String number) {
		int at = CommonApi.parse(number);
		return at > 0 && at < names.length ? names[at] : "";
	}

	private static String text(JSONObject row, String field) {
		String value = row.getString(field);
		return value == null ? "" : value;
	}
}
