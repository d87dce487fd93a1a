package com.talvalor.officetwo.server;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The backend stand-in's crm/contract module: the contracts of the team's customers (crm/customer) and the products
 * they order.
 * <ul>
 * <li>contract {company_id, custorm_id, user_id (its maker), own_id (our side's representative), contract_code, price,
 * due_time (the day it was signed), start_date, end_date, bill_time, description, status ("1" not invoiced, "2"
 * invoiced, "3" paid, "4" void), apply_time, contract_product_id (its contract_product ids, comma-separated),
 * custorm_name (the customer's representative), photo1 to photo3, and its order: order_code, consignee, phone,
 * order_address, express};</li>
 * <li>contract_product {company_id, product_id, product_name, order_number}: a product ordered (crm/product).</li>
 * </ul>
 * A new contract is filed with the approvals (ApprovalFlow, category "4", news "19" to its approvers, "20" to its maker
 * when decided) for the members whose position may approve contracts (ExamineApi, type "4"); the screens read its
 * approval as examine_status: "0" waiting, "1" agreed, "2" refused. Once agreed, only its status and its order change.
 */
final class CrmContractApi {

	private static final String[] LISTED = {"contract_code", "price", "due_time", "apply_time", "status"};
	/** The fields that the contract forms send. */
	private static final String[] FIELDS = {"contract_code", "due_time", "start_date", "end_date", "bill_time",
			"description", "custorm_name", "order_code", "consignee", "phone", "order_address", "express"};
	private static final String[] ORDER = {"order_code", "consignee", "phone", "order_address", "express"};
	static final ApprovalFlow.Kind KIND = ApprovalFlow.kind("4", "1", "contract", "合同", "19", "20", "20");

	private CrmContractApi() {
	}

	static void register(Backend b) {
		// a customer's contracts, newest first
		b.on("crm/contract/custorm-contract-list", req -> {
			JSONObject customer = CrmCustomerApi.customer(b, req.get("company_id"), req.need("custorm_id"));
			List<JSONObject> result = new ArrayList<JSONObject>();
			for (JSONObject contract : b.store.where("contract", "custorm_id", customer.getString("id"))) {
				JSONObject item = new JSONObject(true);
				item.put("id", contract.getString("id"));
				item.put("custorm_id", customer.getString("id"));
				item.put("user_id", text(contract, "user_id"));
				JSONObject maker = b.store.find("user", "id", text(contract, "user_id"));
				item.put("username", maker == null ? "" : maker.getString("name"));
				for (String field : LISTED) {
					item.put(field, text(contract, field));
				}
				item.put("examine_status", examineStatus(b, contract));
				result.add(0, item);
			}
			return result;
		});
		// a contract waits for the approval of the team's contract approvers
		b.on("crm/contract/add-contract", req -> {
			JSONObject user = CommonApi.member(b, req.need("user_id"), req.need("company_id"));
			JSONObject contract = new JSONObject(true);
			contract.put("company_id", user.getString("company_id"));
			contract.put("own_id", "");
			keep(b, contract, req);
			ApprovalFlow.apply(b, KIND, user, contract, ApprovalFlow.examiners(b, user, "4"));
			for (int i = 1; i <= 3; i++) {
				byte[] photo = req.file("photo" + i);
				contract.put("photo" + i, photo == null ? "" : b.store.keepFile("contract", photo));
			}
			compact(contract);
			return contract.getString("id");
		});
		// the contracts the user sees: manager "1" those the user represents, "2" those the user manages (an
		// administrator all, others those of the customers in the user's charge), "3" those the user made, else all
		// of these; status "1" to "4"; examine_status "1" waiting, "2" agreed, "3" refused; sort "1" newest, "2" by
		// the day it takes effect, "3" by the day it ends
		b.on("crm/contract/contract-list", req -> {
			String userId = CommonApi.member(b, req.need("user_id"), req.need("company_id")).getString("id");
			boolean admin = CommonApi.isAdmin(b, userId, req.get("company_id"));
			String manager = req.get("manager").trim();
			String status = req.get("status").trim();
			int examine = CommonApi.parse(req.get("examine_status"));
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject contract : b.store.where("contract", "company_id", req.get("company_id"))) {
				JSONObject customer = b.store.find("customer", "id", contract.getString("custorm_id"));
				boolean represents = userId.equals(contract.getString("own_id"));
				boolean made = userId.equals(contract.getString("user_id"));
				boolean manages = admin || customer != null && userId.equals(customer.getString("main_id"));
				if (("1".equals(manager) ? represents : "2".equals(manager) ? manages : "3".equals(manager) ? made
						: represents || made || manages)
						&& (status.isEmpty() || "0".equals(status) || status.equals(contract.getString("status")))
						&& (examine < 1 || String.valueOf(examine - 1).equals(examineStatus(b, contract)))) {
					rows.add(contract);
				}
			}
			Comparator<JSONObject> newest = Comparator.comparing((JSONObject row) -> Integer.parseInt(row.getString("id")))
					.reversed();
			String sort = req.get("sort").trim();
			rows.sort("2".equals(sort) ? Comparator.comparing((JSONObject row) -> row.getString("start_date")).reversed()
					.thenComparing(newest) : "3".equals(sort) ? Comparator.comparing((JSONObject row) -> row
					.getString("end_date")).thenComparing(newest) : newest);
			List<JSONObject> result = new ArrayList<JSONObject>();
			for (JSONObject contract : CrmCustomerApi.page(rows, req)) {
				JSONObject item = new JSONObject(true);
				item.put("id", contract.getString("id"));
				for (String field : LISTED) {
					item.put(field, text(contract, field));
				}
				item.put("examine_status", examineStatus(b, contract));
				item.put("username", customerName(b, contract));
				item.put("user_id", contract.getString("user_id"));
				item.put("custorm_id", contract.getString("custorm_id"));
				result.add(item);
			}
			return result;
		});
		// a contract with its customer's name (username), its representative's (name), how many products it orders
		// (num) and its order
		b.on("crm/contract/contract-detail", req -> {
			JSONObject contract = contract(b, req);
			JSONObject item = contract.clone();
			item.put("examine_status", examineStatus(b, contract));
			item.put("username", customerName(b, contract));
			JSONObject own = b.store.find("user", "id", contract.getString("own_id"));
			item.put("name", own == null ? "" : own.getString("name"));
			int num = 0;
			for (JSONObject product : products(b, contract.getString("company_id"), contract.getString("contract_product_id"))) {
				num += CommonApi.parse(product.getString("order_number"));
			}
			JSONObject order = new JSONObject(true);
			for (String field : ORDER) {
				order.put(field, contract.getString(field));
			}
			JSONObject result = new JSONObject(true);
			result.put("contract", item);
			result.put("num", String.valueOf(num));
			result.put("order", order);
			// the approvers' decisions; an approver's look (work_user_id: the approver's row) takes its red dot away
			result.put("users", ApprovalFlow.opinions(b, KIND, contract));
			if (!req.get("work_user_id").isEmpty()) {
				ApprovalFlow.seen(b, req.get("work_user_id"), contract.getString("company_id"));
			}
			return result;
		});
		b.on("crm/contract/update-contract", req -> {
			JSONObject contract = editable(b, req);
			if (!"1".equals(examineStatus(b, contract))) {
				keep(b, contract, req);
			} else if (!req.get("status").matches("[1-4]")) {
				throw new Backend.Refusal("状态不能为空");
			} else {
				contract.put("status", req.get("status"));
				for (String field : ORDER) {
					contract.put(field, req.get(field));
				}
			}
			return "";
		});
		// the contract goes with its approval and its products
		b.on("crm/contract/delete-contract", req -> {
			JSONObject contract = editable(b, req);
			String flowId = ApprovalFlow.flow(b, KIND, contract).getString("id");
			b.store.table("workflow_user").removeIf(node -> flowId.equals(node.getString("workflow_id")));
			b.store.table("workflow").removeIf(row -> flowId.equals(row.getString("id")));
			b.store.table("contract").remove(contract);
			for (JSONObject product : products(b, contract.getString("company_id"), contract.getString("contract_product_id"))) {
				b.store.table("contract_product").remove(product);
			}
			return "";
		});
		// photo_id "1" to "3": the photo that is put in (its place, or the first free one) or taken out
		b.on("crm/contract/upload-photo", req -> {
			JSONObject contract = editable(b, req);
			byte[] photo = req.file("photo");
			if (photo == null) {
				throw new Backend.Refusal("请选择照片");
			}
			contract.put("photo" + photoId(req), b.store.keepFile("contract", photo));
			compact(contract);
			return "";
		});
		b.on("crm/contract/delete-photo", req -> {
			JSONObject contract = editable(b, req);
			contract.put("photo" + photoId(req), "");
			compact(contract);
			return "";
		});
		// the customer's representatives: a company's contacts, or the person who is the customer
		b.on("crm/contract/custorm-list", req -> {
			JSONObject customer = CrmCustomerApi.customer(b, req.get("company_id"), req.need("custorm_id"));
			List<JSONObject> people = CrmCustomerApi.PERSONAL.equals(customer.getString("kind")) ? List.of(customer)
					: b.store.where("custorm_contact", "custorm_id", customer.getString("id"));
			List<JSONObject> result = new ArrayList<JSONObject>();
			for (JSONObject person : people) {
				JSONObject item = new JSONObject(true);
				item.put("id", person.getString("id"));
				item.put("custorm_id", customer.getString("id"));
				item.put("username", person.getString("username"));
				result.add(item);
			}
			return result;
		});
		// a product that a contract will order, as many as the product's stock holds
		b.on("crm/contract/add-contract-product", req -> {
			JSONObject product = CrmProductApi.product(b, req.get("company_id"), req.need("product_id"));
			int number = CommonApi.parse(req.get("order_number"));
			if (number < 1) {
				throw new Backend.Refusal("请输入数量");
			}
			if (number > CommonApi.parse(product.getString("store"))) {
				throw new Backend.Refusal("库存数量不足");
			}
			JSONObject row = new JSONObject(true);
			row.put("company_id", product.getString("company_id"));
			row.put("product_id", product.getString("id"));
			row.put("product_name", product.getString("product_name"));
			row.put("order_number", String.valueOf(number));
			return b.store.insert("contract_product", row).getString("id");
		});
		// id: contract_product ids, comma-separated
		b.on("crm/contract/contract-product-list", req -> {
			List<JSONObject> result = new ArrayList<JSONObject>();
			for (JSONObject row : products(b, req.get("company_id"), req.get("id"))) {
				JSONObject item = new JSONObject(true);
				for (String field : new String[] {"id", "product_id", "product_name", "order_number"}) {
					item.put(field, row.getString(field));
				}
				result.add(item);
			}
			return result;
		});
		b.on("crm/contract/delete-contract-product", req -> {
			List<JSONObject> rows = products(b, req.get("company_id"), req.need("id"));
			if (rows.isEmpty()) {
				throw new Backend.Refusal("没有找到该产品");
			}
			b.store.table("contract_product").removeAll(rows);
			for (JSONObject contract : b.store.where("contract", "company_id", req.get("company_id"))) {
				contract.put("contract_product_id", String.join(",", ids(b, contract)));
			}
			return "";
		});
	}

	/** A contract's approval as the screens read it: "0" waiting, "1" agreed, "2" refused. */
	static String examineStatus(Backend b, JSONObject contract) {
		String status = ApprovalFlow.status(b, KIND, contract);
		return ApprovalFlow.AGREED.equals(status) ? "1" : ApprovalFlow.REFUSED.equals(status) ? "2" : "0";
	}

	/** Who a contract's amount counts for: its representative on our side, or its maker. */
	static String owner(JSONObject contract) {
		String own = contract.getString("own_id");
		return own == null || own.isEmpty() ? contract.getString("user_id") : own;
	}

	/** Whether a contract's amount is reached: it was agreed and is not void. */
	static boolean reached(Backend b, JSONObject contract) {
		return "1".equals(examineStatus(b, contract)) && !"4".equals(contract.getString("status"));
	}

	/** The month a contract was signed ("yyyy-MM"). */
	static String month(JSONObject contract) {
		String day = contract.getString("due_time");
		return (day != null && day.matches("\\d{4}-\\d{2}.*") ? day : contract.getString("apply_time")).substring(0, 7);
	}

	/** An amount as the app sends it ("" or what is not a number: 0). */
	static BigDecimal amount(String text) {
		try {
			return new BigDecimal(text.trim());
		} catch (RuntimeException e) {
			return BigDecimal.ZERO;
		}
	}

	/** A sum of money as the app parses it: a whole number. */
	static String money(BigDecimal sum) {
		return sum.setScale(0, RoundingMode.HALF_UP).toPlainString();
	}

	/** The contract of the request's id in the team; refuses another team's. */
	private static JSONObject contract(Backend b, Backend.Req req) {
		JSONObject contract = b.store.find("contract", "id", req.need("id"));
		if (contract == null || !contract.getString("company_id").equals(req.get("company_id"))) {
			throw new Backend.Refusal("没有找到该合同");
		}
		return contract;
	}

	/** The request's contract, when the user made it, represents it or is an administrator. */
	private static JSONObject editable(Backend b, Backend.Req req) {
		JSONObject contract = contract(b, req);
		String userId = req.need("user_id");
		if (!userId.equals(contract.getString("user_id")) && !userId.equals(contract.getString("own_id"))
				&& !CommonApi.isAdmin(b, userId, contract.getString("company_id"))) {
			throw new Backend.Refusal("您无权修改该合同");
		}
		return contract;
	}

	/** Keeps what a contract form sent: the customer, the representative, the amount, the status, the products. */
	private static void keep(Backend b, JSONObject contract, Backend.Req req) {
		String companyId = contract.getString("company_id");
		if (req.get("custorm_id").isEmpty()) {
			throw new Backend.Refusal("请选择客户");
		}
		contract.put("custorm_id", CrmCustomerApi.customer(b, companyId, req.get("custorm_id")).getString("id"));
		if (!req.get("own_id").isEmpty()) {
			contract.put("own_id", CommonApi.member(b, req.get("own_id"), companyId).getString("id"));
		}
		if (req.get("price").trim().isEmpty() || amount(req.get("price")).signum() <= 0) {
			throw new Backend.Refusal("请输入合同金额");
		}
		contract.put("price", amount(req.get("price")).toPlainString());
		if (!req.get("status").matches("[1-4]")) {
			throw new Backend.Refusal("状态不能为空");
		}
		contract.put("status", req.get("status"));
		for (String field : FIELDS) {
			contract.put(field, req.get(field));
		}
		contract.put("contract_product_id", req.get("contract_product_id"));
		contract.put("contract_product_id", String.join(",", ids(b, contract)));
	}

	/** The ids of the team's contract_product rows that the contract orders. */
	private static List<String> ids(Backend b, JSONObject contract) {
		List<String> ids = new ArrayList<String>();
		for (JSONObject row : products(b, contract.getString("company_id"), contract.getString("contract_product_id"))) {
			ids.add(row.getString("id"));
		}
		return ids;
	}

	/** The team's contract_product rows of comma-separated ids (blanks and unknown ids are passed over). */
	private static List<JSONObject> products(Backend b, String companyId, String ids) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (String id : ids.split(",")) {
			JSONObject row = b.store.find("contract_product", "id", id.trim());
			if (row != null && row.getString("company_id").equals(companyId) && !rows.contains(row)) {
				rows.add(row);
			}
		}
		return rows;
	}

	private static int photoId(Backend.Req req) {
		int id = CommonApi.parse(req.get("photo_id"));
		if (id < 1 || id > 3) {
			throw new Backend.Refusal("没有这张照片");
		}
		return id;
	}

	/** Moves the photos up, so that the ones there are photo1, photo2, ... */
	private static void compact(JSONObject contract) {
		List<String> photos = new ArrayList<String>();
		for (int i = 1; i <= 3; i++) {
			if (!text(contract, "photo" + i).isEmpty()) {
				photos.add(contract.getString("photo" + i));
			}
		}
		for (int i = 1; i <= 3; i++) {
			contract.put("photo" + i, i <= photos.size() ? photos.get(i - 1) : "");
		}
	}

	private static String customerName(Backend b, JSONObject contract) {
		JSONObject customer = b.store.find("customer", "id", contract.getString("custorm_id"));
		return customer == null ? "" : CrmCustomerApi.PERSONAL.equals(customer.getString("kind"))
				? customer.getString("username") : customer.getString("company_name");
	}

	private static String text(JSONObject row, String field) {
		String value = row.getString(field);
		return value == null ? "" : value;
	}
}
