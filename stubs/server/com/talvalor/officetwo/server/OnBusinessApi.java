package com.talvalor.officetwo.server;

import com.alibaba.fastjson.JSONObject;

/**
 * The backend stand-in's on-business module: the regions that the pickers offer (provinces, their cities), from a
 * "region" table {code, name, parent} that the stand-in makes at its start ("0" the parent of a province); and the
 * business trips, to those cities, with their approval.
 */
final class OnBusinessApi {

	private static final String[][] REGIONS = {
			{"440000", "广东省", "0"}, {"440100", "广州市", "440000"}, {"440106", "天河区", "440100"},
			{"440104", "越秀区", "440100"}, {"440300", "深圳市", "440000"}, {"440305", "南山区", "440300"},
			{"440304", "福田区", "440300"}, {"110000", "北京市", "0"}, {"110100", "北京市", "110000"},
			{"110105", "朝阳区", "110100"}, {"110108", "海淀区", "110100"}, {"310000", "上海市", "0"},
			{"310100", "上海市", "310000"}, {"310115", "浦东新区", "310100"}, {"310104", "徐汇区", "310100"}};

	private OnBusinessApi() {
	}

	static void register(Backend b) {
		for (String[] region : REGIONS) {
			JSONObject row = new JSONObject(true);
			row.put("code", region[0]);
			row.put("name", region[1]);
			row.put("parent", region[2]);
			b.store.insert("region", row);
		}
		b.on("on-business/pro-list01", req -> {
			java.util.List<JSONObject> provinces = new java.util.ArrayList<JSONObject>();
			for (JSONObject region : b.store.where("region", "parent", "0")) {
				JSONObject province = new JSONObject(true);
				province.put("prefix_name", region.getString("name").substring(0, 1));
				province.put("ADM_code", region.getString("code"));
				province.put("zone", region.getString("name"));
				provinces.add(province);
			}
			return provinces;
		});
		b.on("on-business/city-list", req -> children(b, req.need("id")));
		registerTrips(b);
	}

	/** Business trips: type "3" in the attendance approvals; news 11 to its approvers, 12 to the applicant. */
	static final ApprovalFlow.Kind TRIP = ApprovalFlow.kind("5", "3", "business_trip", "出差申请", "11", "12", "12");
	/** The ways of booking the tickets, by begin_ticket and end_ticket, as the ticket dialogs name them. */
	private static final String[] TICKETS = {"", "自己预订", "公司预订"};

	/**
	 * Business trips (table "business_trip" {company_id, user_id, city_code, begin_date, end_date, begin_ticket,
	 * end_ticket ("1" booked by the traveller, "2" by the company), reason, apply_time}), approved as ApprovalFlow says.
	 */
	private static void registerTrips(Backend b) {
		b.on("on-business/on-business-apply", req -> {
			JSONObject user = CommonApi.member(b, req.need("user_id"), req.need("company_id"));
			return ApprovalFlow.apply(b, TRIP, user, trip(b, new JSONObject(true), req), ApprovalFlow.leaders(b, user))
					.getString("id");
		});
		b.on("on-business/update-on-bus", req -> {
			JSONObject trip = ApprovalFlow.own(b, TRIP, req.need("id"), req.need("user_id"), req.need("company_id"));
			ApprovalFlow.checkOpen(b, TRIP, trip);
			trip(b, trip, req);
			return "";
		});
		b.on("on-business/delete-on-bus", req -> {
			ApprovalFlow.remove(b, TRIP, ApprovalFlow.own(b, TRIP, req.need("id"), req.need("user_id"),
					req.need("company_id")));
			return "";
		});
		// type (status when more are loaded): "0" all, "1" waiting, "2" agreed, "3" refused
		b.on("on-business/bus-list", req -> {
			java.util.List<JSONObject> result = new java.util.ArrayList<JSONObject>();
			for (JSONObject trip : ApprovalFlow.mine(b, TRIP, req.need("user_id"), req.need("company_id"),
					req.has("type") ? req.get("type") : req.get("status"), req.get("page"))) {
				JSONObject row = new JSONObject(true);
				row.put("on_bus_id", trip.getString("id"));
				row.put("apply_time", trip.getString("apply_time"));
				row.put("begin_date", trip.getString("begin_date"));
				row.put("end_date", trip.getString("end_date"));
				row.put("status", ApprovalFlow.status(b, TRIP, trip));
				row.put("typename", fullName(b, trip.getString("city_code")));
				result.add(row);
			}
			return result;
		});
		// the applicant's details, and the approver's (user_id: the applicant)
		b.on("on-business/view-on-bus", req -> {
			JSONObject trip = ApprovalFlow.item(b, TRIP, req.need("id"), req.need("company_id"));
			JSONObject result = new JSONObject(true);
			result.putAll(trip);
			result.put("city", fullName(b, trip.getString("city_code")));
			result.put("begin_ticket", TICKETS[CommonApi.parse(trip.getString("begin_ticket"))]);
			result.put("end_ticket", TICKETS[CommonApi.parse(trip.getString("end_ticket"))]);
			result.put("status", ApprovalFlow.status(b, TRIP, trip));
			result.put("username", ApprovalFlow.applicantName(b, trip));
			result.put("users", ApprovalFlow.decisions(b, TRIP, trip));
			return result;
		});
	}

	private static JSONObject trip(Backend b, JSONObject trip, Backend.Req req) {
		if (fullName(b, req.get("city_code")).isEmpty()) {
			throw new Backend.Refusal("请选择出差城市");
		}
		if (!req.get("begin_ticket").matches("[12]") || !req.get("end_ticket").matches("[12]")) {
			throw new Backend.Refusal("请选择购票方式");
		}
		trip.put("city_code", req.get("city_code"));
		trip.put("begin_date", req.need("begin_date"));
		trip.put("end_date", req.need("end_date"));
		trip.put("begin_ticket", req.get("begin_ticket"));
		trip.put("end_ticket", req.get("end_ticket"));
		trip.put("reason", req.get("reason"));
		return trip;
	}

	/** The regions under a region, code to name, after a first entry that is none of them (the pickers drop it). */
	static JSONObject children(Backend b, String parent) {
		JSONObject result = new JSONObject(true);
		result.put("0", "请选择");
		for (JSONObject region : b.store.where("region", "parent", parent)) {
			result.put(region.getString("code"), region.getString("name"));
		}
		return result;
	}

	/** A region's full name with those above it, e.g. 广东省深圳市南山区; "" for an unknown code. */
	static String fullName(Backend b, String code) {
		JSONObject region = b.store.find("region", "code", code);
		if (region == null) {
			return "";
		}
		String parent = region.getString("parent");
		return ("0".equals(parent) ? "" : fullName(b, parent)) + region.getString("name");
	}
}
