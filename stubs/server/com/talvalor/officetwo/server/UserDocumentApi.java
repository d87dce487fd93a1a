package com.talvalor.officetwo.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The backend stand-in's documents, under the user module's paths (user/*-document, user/*category*): the team's
 * document kinds and its documents, each seen by its author, its author's department or the whole team (auth_type
 * "1", "2", "3"). Tables doc_category {company_id, name}; document {user_id, company_id, auth_type, title,
 * catalog_id, content, created_at}.
 */
final class UserDocumentApi {

	private UserDocumentApi() {
	}

	static void register(Backend b) {
		b.on("user/add-category", req -> {
			String companyId = UserApi.company(b, req.need("company_id")).getString("id");
			String name = req.need("name");
			for (JSONObject category : b.store.where("doc_category", "company_id", companyId)) {
				if (name.equals(category.getString("name"))) {
					throw new Backend.Refusal("该文档类别已存在");
				}
			}
			JSONObject category = new JSONObject(true);
			category.put("company_id", companyId);
			category.put("name", name);
			return b.store.insert("doc_category", category).getString("id");
		});
		b.on("user/category-list", req -> b.store.where("doc_category", "company_id", req.need("company_id")));
		b.on("user/add-document", req -> {
			JSONObject user = WorkReportApi.member(b, req.need("user_id"), req.need("company_id"));
			JSONObject document = new JSONObject(true);
			document.put("user_id", user.getString("id"));
			document.put("company_id", user.getString("company_id"));
			fill(b, document, req);
			document.put("created_at", Store.now());
			return b.store.insert("document", document).getString("id");
		});
		// the user's own documents, by month, newest first
		b.on("user/my-document-list", req -> {
			JSONObject user = WorkReportApi.member(b, req.need("user_id"), req.need("company_id"));
			return byMonth(b, b.store.where("document", row -> user.getString("id").equals(row.getString("user_id"))
					&& user.getString("company_id").equals(row.getString("company_id"))));
		});
		// the documents shared with the user: the team's, and those of the user's department
		b.on("user/com-document-list", req -> {
			JSONObject user = WorkReportApi.member(b, req.need("user_id"), req.need("company_id"));
			return byMonth(b, b.store.where("document", row -> user.getString("company_id").equals(row.getString("company_id"))
					&& ("3".equals(row.getString("auth_type")) || "2".equals(row.getString("auth_type"))
							&& sameDepartment(b, user, b.store.get("user", row.getString("user_id"))))));
		});
		// the document, in a list of one
		b.on("user/detail-document", req -> {
			JSONObject document = document(b, req);
			JSONObject author = b.store.get("user", document.getString("user_id"));
			JSONObject result = new JSONObject(true);
			result.put("id", document.getString("id"));
			result.put("title", document.getString("title"));
			result.put("content", document.getString("content"));
			result.put("created_at", document.getString("created_at"));
			result.put("category_id", document.getString("catalog_id"));
			result.put("category_name", category(b, document));
			result.put("auth_type", document.getString("auth_type"));
			result.put("username", author.getString("name"));
			result.put("head_pic", author.getString("head_pic"));
			List<JSONObject> list = new ArrayList<JSONObject>();
			list.add(result);
			return list;
		});
		b.on("user/edit-document", req -> {
			JSONObject document = document(b, req);
			if (!document.getString("user_id").equals(req.get("user_id"))) {
				throw new Backend.Refusal("只能编辑自己的文档");
			}
			fill(b, document, req);
			return "";
		});
		b.on("user/delete-document", req -> {
			b.store.table("document").remove(document(b, req));
			return "";
		});
	}

	private static void fill(Backend b, JSONObject document, Backend.Req req) {
		String auth = req.need("auth_type");
		if (!auth.matches("[123]")) {
			throw new Backend.Refusal("请选择可见范围");
		}
		JSONObject category = b.store.find("doc_category", "id", req.need("catalog_id"));
		if (category == null || !category.getString("company_id").equals(document.getString("company_id"))) {
			throw new Backend.Refusal("请选择文档类别");
		}
		document.put("auth_type", auth);
		document.put("title", req.need("title"));
		document.put("catalog_id", category.getString("id"));
		document.put("content", req.need("content"));
	}

	/** The documents, newest first, under their month ("yyyy-MM", the list's year_date heading). */
	private static JSONObject byMonth(Backend b, List<JSONObject> documents) {
		JSONObject result = new JSONObject(true);
		for (int i = documents.size() - 1; i >= 0; i--) {
			JSONObject document = documents.get(i);
			String month = document.getString("created_at").substring(0, 7);
			JSONObject row = new JSONObject(true);
			row.put("id", document.getString("id"));
			row.put("title", document.getString("title"));
			row.put("categoryname", category(b, document));
			row.put("head_pic", b.store.get("user", document.getString("user_id")).getString("head_pic"));
			row.put("created_at", document.getString("created_at"));
			row.put("year_date", month);
			if (!result.containsKey(month)) {
				result.put(month, new ArrayList<JSONObject>());
			}
			((List<JSONObject>) result.get(month)).add(row);
		}
		return result;
	}

	private static String category(Backend b, JSONObject document) {
		JSONObject category = b.store.find("doc_category", "id", document.getString("catalog_id"));
		return category == null ? "" : category.getString("name");
	}

	private static boolean sameDepartment(Backend b, JSONObject user, JSONObject author) {
		String department = author.getString("department_id");
		return department != null && !department.isEmpty() && department.equals(user.getString("department_id"));
	}

	private static JSONObject document(Backend b, Backend.Req req) {
		JSONObject document = b.store.find("document", "id", req.need("id"));
		if (document == null || !req.need("company_id").equals(document.getString("company_id"))) {
			throw new Backend.Refusal("该文档不存在");
		}
		return document;
	}
}
