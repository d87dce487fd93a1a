package com.talvalor.officetwo.server;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The backend stand-in's data, in memory for one run: tables of rows (JSON objects, as the app reads them), each
 * row with an id that the store makes, and the uploaded files by their path.
 */
public class Store {

	private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private int lastId;

	public List<JSONObject> table(String name) {
		List<JSONObject> rows = tables.get(name);
		if (rows == null) {
			rows = new ArrayList<JSONObject>();
			tables.put(name, rows);
		}
		return rows;
	}

	/** Adds a row under a new id and returns it. */
	public JSONObject insert(String table, JSONObject row) {
		row.put("id", String.valueOf(++lastId));
		table(table).add(row);
		return row;
	}

	public List<JSONObject> where(String table, Predicate<JSONObject> test) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject row : table(table)) {
			if (test.test(row)) {
				found.add(row);
			}
		}
		return found;
	}

	/** The rows whose field holds the value. */
	public List<JSONObject> where(String table, String field, String value) {
		return where(table, row -> value != null && value.equals(row.getString(field)));
	}

	/** The first row whose field holds the value, or null. */
	public JSONObject find(String table, String field, String value) {
		List<JSONObject> rows = where(table, field, value);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** The row of that id; refuses when there is none. */
	public JSONObject get(String table, String id) {
		JSONObject row = find(table, "id", id);
		if (row == null) {
			throw new Backend.Refusal("没有找到" + table + " " + id);
		}
		return row;
	}

	/** Keeps an uploaded file and gives the path under which it is served. */
	public String keepFile(String folder, byte[] data) {
		String path = "uploads/" + folder + "/" + (++lastId) + ".jpg";
		files.put(path, data);
		return path;
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
