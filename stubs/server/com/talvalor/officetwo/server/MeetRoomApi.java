package com.talvalor.officetwo.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The backend stand-in's meet-room module: the team's meeting rooms (with a photo) and their bookings, by half-hour
 * slots of a day (item: ","-joined slot numbers, 0 for 08:00-08:30 to 23 for 19:30-20:00); a slot once booked is
 * taken for everyone else. Tables meet_room {company_id, user_id, room_name, room_address, room_image}; meet_order
 * {room_id, company_id, create_user_id, date, begin_time, end_time, item, join_users, created_at}.
 */
final class MeetRoomApi {

	private MeetRoomApi() {
	}

	static void register(Backend b) {
		b.on("meet-room/add-meet-room", req -> {
			JSONObject user = WorkReportApi.member(b, req.need("user_id"), req.need("company_id"));
			JSONObject room = new JSONObject(true);
			room.put("company_id", user.getString("company_id"));
			room.put("user_id", user.getString("id"));
			room.put("room_name", req.need("room_name"));
			room.put("room_address", req.need("room_address"));
			room.put("room_image", req.file("room_image") == null ? "" : b.store.keepFile("room", req.file("room_image")));
			return b.store.insert("meet_room", room).getString("id");
		});
		// the team's rooms; status "1" while a booking holds it now
		b.on("meet-room/room-list", req -> {
			JSONObject user = WorkReportApi.member(b, req.need("user_id"), req.need("company_id"));
			String now = Store.now();
			List<JSONObject> result = new ArrayList<JSONObject>();
			for (JSONObject room : b.store.where("meet_room", "company_id", user.getString("company_id"))) {
				JSONObject row = new JSONObject(true);
				row.putAll(room);
				row.put("status", "0");
				for (JSONObject order : b.store.where("meet_order", "room_id", room.getString("id"))) {
					String from = order.getString("date") + " " + order.getString("begin_time");
					String to = order.getString("date") + " " + order.getString("end_time");
					if (from.compareTo(now.substring(0, 16)) <= 0 && now.substring(0, 16).compareTo(to) < 0) {
						row.put("status", "1");
					}
				}
				result.add(row);
			}
			return result;
		});
		// the room's bookings of the day: status "2" the user's own, "1" another's
		b.on("meet-room/room-detail", req -> {
			JSONObject user = WorkReportApi.member(b, req.need("user_id"), req.need("company_id"));
			JSONObject room = room(b, req.need("room_id"), user.getString("company_id"));
			List<JSONObject> result = new ArrayList<JSONObject>();
			for (JSONObject order : orders(b, room, req.need("date"))) {
				JSONObject row = new JSONObject(true);
				row.put("room_time_id", order.getString("id"));
				row.put("item", order.getString("item"));
				row.put("begin_time", order.getString("begin_time"));
				row.put("end_time", order.getString("end_time"));
				row.put("status", user.getString("id").equals(order.getString("create_user_id")) ? "2" : "1");
				result.add(row);
			}
			return result;
		});
		b.on("meet-room/order-meet", req -> {
			JSONObject user = WorkReportApi.member(b, req.need("user_id"), req.need("company_id"));
			JSONObject room = room(b, req.need("room_id"), user.getString("company_id"));
			String date = req.need("date");
			List<String> items = Arrays.asList(req.need("item").split(","));
			for (JSONObject order : orders(b, room, date)) {
				for (String item : order.getString("item").split(",")) {
					if (items.contains(item)) {
						throw new Backend.Refusal("该时段已被预订");
					}
				}
			}
			for (String id : req.need("join_users").split(",")) {
				WorkReportApi.member(b, id, user.getString("company_id"));
			}
			JSONObject order = new JSONObject(true);
			order.put("room_id", room.getString("id"));
			order.put("company_id", room.getString("company_id"));
			order.put("create_user_id", user.getString("id"));
			order.put("date", date);
			order.put("begin_time", req.need("begin_time"));
			order.put("end_time", req.need("end_time"));
			order.put("item", req.get("item"));
			order.put("join_users", req.get("join_users"));
			order.put("created_at", Store.now());
			return b.store.insert("meet_order", order).getString("id");
		});
		b.on("meet-room/order-room-detail", req -> {
			JSONObject order = order(b, req);
			JSONObject result = new JSONObject(true);
			result.putAll(order);
			result.put("room_name", b.store.get("meet_room", order.getString("room_id")).getString("room_name"));
			List<JSONObject> users = new ArrayList<JSONObject>();
			for (String id : order.getString("join_users").split(",")) {
				JSONObject user = b.store.get("user", id);
				JSONObject row = new JSONObject(true);
				row.put("id", user.getString("id"));
				row.put("user_id", user.getString("id"));
				row.put("name", user.getString("name"));
				row.put("head_pic", user.getString("head_pic"));
				users.add(row);
			}
			result.put("users", users);
			return result;
		});
		b.on("meet-room/cancel-room", req -> {
			JSONObject order = order(b, req);
			if (!order.getString("create_user_id").equals(req.get("user_id"))) {
				throw new Backend.Refusal("只有预订人可以取消预订");
			}
			b.store.table("meet_order").remove(order);
			return "";
		});
		// a new photo replaces the old one; without one the room keeps its photo
		b.on("meet-room/modify-meet-room", req -> {
			JSONObject room = room(b, req.need("room_id"), req.need("company_id"));
			room.put("room_name", req.need("room_name"));
			room.put("room_address", req.need("room_address"));
			if (req.file("room_image") != null) {
				room.put("room_image", b.store.keepFile("room", req.file("room_image")));
			}
			return "";
		});
		b.on("meet-room/delete-meet-room", req -> {
			JSONObject room = room(b, req.need("room_id"), req.need("company_id"));
			b.store.table("meet_room").remove(room);
			b.store.table("meet_order").removeIf(row -> room.getString("id").equals(row.getString("room_id")));
			return "";
		});
	}

	private static List<JSONObject> orders(Backend b, JSONObject room, String date) {
		return b.store.where("meet_order", row -> room.getString("id").equals(row.getString("room_id"))
				&& date.equals(row.getString("date")));
	}

	private static JSONObject room(Backend b, String id, String companyId) {
		JSONObject room = b.store.find("meet_room", "id", id);
		if (room == null || !companyId.equals(room.getString("company_id"))) {
			throw new Backend.Refusal("该会议室不存在");
		}
		return room;
	}

	private static JSONObject order(Backend b, Backend.Req req) {
		JSONObject order = b.store.find("meet_order", "id", req.need("room_time_id"));
		if (order == null || !req.need("company_id").equals(order.getString("company_id"))) {
			throw new Backend.Refusal("该预订不存在");
		}
		return order;
	}
}
