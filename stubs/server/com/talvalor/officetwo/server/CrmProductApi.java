package com.talvalor.officetwo.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The backend stand-in's crm/product module: a team's products, their categories and the warehouses that keep them.
 * <ul>
 * <li>product {company_id, product_name, number, category_id, storehouse_id, store (the stock), sales_volume,
 * market_price, cost_price, description, product_pic (the picture's path, "" without one), time};</li>
 * <li>product_category {company_id, category_name};</li>
 * <li>product_store {company_id, store_name}: a warehouse.</li>
 * </ul>
 */
final class CrmProductApi {

	/** The fields that the product forms send. */
	private static final String[] FIELDS = {"product_name", "number", "store", "sales_volume", "market_price",
			"cost_price", "description"};

	private CrmProductApi() {
	}

	static void register(Backend b) {
		// the team's products, newest first
		b.on("crm/product/product-list", req -> {
			List<JSONObject> result = new ArrayList<JSONObject>();
			for (JSONObject product : b.store.where("product", "company_id", req.need("company_id"))) {
				JSONObject item = new JSONObject(true);
				for (String field : new String[] {"id", "product_name", "market_price", "store", "product_pic"}) {
					item.put(field, product.getString(field));
				}
				result.add(0, item);
			}
			return result;
		});
		b.on("crm/product/add-product", req -> {
			JSONObject product = new JSONObject(true);
			product.put("company_id", UserApi.company(b, req.need("company_id")).getString("id"));
			product.put("product_pic", "");
			product.put("time", Store.now());
			keep(b, product, req);
			return b.store.insert("product", product).getString("id");
		});
		b.on("crm/product/product-detail", req -> {
			JSONObject product = product(b, req.get("company_id"), req.need("id"));
			JSONObject result = product.clone();
			JSONObject category = b.store.find("product_category", "id", product.getString("category_id"));
			result.put("category_name", category == null ? "" : category.getString("category_name"));
			JSONObject store = b.store.find("product_store", "id", product.getString("storehouse_id"));
			result.put("store_name", store == null ? "" : store.getString("store_name"));
			return result;
		});
		// the picture is replaced only when one is sent
		b.on("crm/product/update-product", req -> {
			keep(b, product(b, req.get("company_id"), req.need("id")), req);
			return "";
		});
		b.on("crm/product/delete-product", req -> {
			b.store.table("product").remove(product(b, req.get("company_id"), req.need("id")));
			return "";
		});
		b.on("crm/product/category-list", req -> b.store.where("product_category", "company_id", req.need("company_id")));
		b.on("crm/product/add-product-category", req -> add(b, req, "product_category", "category_name", "该产品类别已存在"));
		b.on("crm/product/delete-product-category", req -> remove(b, req, "product_category", "category_id"));
		b.on("crm/product/store-list", req -> b.store.where("product_store", "company_id", req.need("company_id")));
		b.on("crm/product/add-product-store", req -> add(b, req, "product_store", "store_name", "该仓库已存在"));
		b.on("crm/product/delete-product-store", req -> remove(b, req, "product_store", "storehouse_id"));
	}

	/** The team's product of that id; refuses another team's. */
	static JSONObject product(Backend b, String companyId, String id) {
		JSONObject product = b.store.find("product", "id", id);
		if (product == null || !product.getString("company_id").equals(companyId)) {
			throw new Backend.Refusal("没有找到该产品");
		}
		return product;
	}

	/** Keeps what a product form sent: a name and a price it cannot do without, the team's category and warehouse. */
	private static void keep(Backend b, JSONObject product, Backend.Req req) {
		if (req.get("product_name").trim().isEmpty()) {
			throw new Backend.Refusal("请输入产品名称");
		}
		if (CrmContractApi.amount(req.get("market_price")).signum() <= 0) {
			throw new Backend.Refusal("请输入正确的销售价");
		}
		for (String field : FIELDS) {
			product.put(field, req.get(field).trim());
		}
		product.put("category_id", own(b, product, "product_category", req.get("category_id")));
		product.put("storehouse_id", own(b, product, "product_store", req.get("storehouse_id")));
		byte[] picture = req.file("product_pic");
		if (picture != null) {
			product.put("product_pic", b.store.keepFile("product", picture));
		}
	}

	/** A category or warehouse id of the product's team ("" for none). */
	private static String own(Backend b, JSONObject product, String table, String id) {
		if (id.isEmpty()) {
			return "";
		}
		JSONObject row = b.store.find(table, "id", id);
		if (row == null || !row.getString("company_id").equals(product.getString("company_id"))) {
			throw new Backend.Refusal("product_category".equals(table) ? "该产品类别不存在" : "该仓库不存在");
		}
		return row.getString("id");
	}

	/** Adds a named category or warehouse to the team; a name is there once. */
	private static String add(Backend b, Backend.Req req, String table, String field, String taken) {
		String companyId = UserApi.company(b, req.need("company_id")).getString("id");
		String name = req.get(field).trim();
		if (name.isEmpty()) {
			throw new Backend.Refusal("请输入名称");
		}
		if (b.store.where(table, "company_id", companyId).stream().anyMatch(row -> name.equals(row.getString(field)))) {
			throw new Backend.Refusal(taken);
		}
		JSONObject row = new JSONObject(true);
		row.put("company_id", companyId);
		row.put(field, name);
		return b.store.insert(table, row).getString("id");
	}

	/** Removes a category or warehouse of the team; its products are then in none. */
	private static String remove(Backend b, Backend.Req req, String table, String productField) {
		JSONObject row = b.store.find(table, "id", req.need("id"));
		if (row == null || !row.getString("company_id").equals(req.get("company_id"))) {
			throw new Backend.Refusal("没有找到该项");
		}
		b.store.table(table).remove(row);
		for (JSONObject product : b.store.where("product", productField, row.getString("id"))) {
			product.put(productField, "");
		}
		return "";
	}
}
