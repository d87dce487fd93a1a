package com.talvalor.officetwo.server;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The backend stand-in's crm/statistics module: the dashboards and the rankings, computed from what is stored. What a
 * member reached is the amount of the agreed, not void contracts that count for the member (CrmContractApi.owner),
 * by the month they were signed; the targets are those of crm/sale-target; the sales funnel counts the leads,
 * customers and opportunities the members made, their contracts and the opportunities won (sale stage "5").
 * statistics_range "1" is the user, "2" the user's department, "3" the whole team; time_type "1" the month of
 * statistics_times ("yyyy-MM"), "2" its quarter, "3" its year.
 */
final class CrmStatisticsApi {

	private CrmStatisticsApi() {
	}

	static void register(Backend b) {
		// the targets and what was reached
		b.on("crm/statistics/statistics-info", req -> {
			List<String> people = people(b, req, req.get("statistics_range"));
			List<YearMonth> months = months(req);
			long target = 0;
			for (String userId : people) {
				for (YearMonth month : months) {
					JSONObject row = CrmSaleTargetApi.target(b, req.get("company_id"), userId, month.toString());
					target += row == null ? 0 : Long.parseLong(row.getString("targert_money"));
				}
			}
			JSONObject result = new JSONObject(true);
			result.put("targert_money", String.valueOf(target));
			result.put("true_money", CrmContractApi.money(reached(b, req.get("company_id"), people, months)));
			return result;
		});
		b.on("crm/statistics/funnel-info", req -> {
			String companyId = req.get("company_id");
			List<String> people = people(b, req, req.get("statistics_range"));
			List<YearMonth> months = months(req);
			int contracts = 0;
			for (JSONObject contract : b.store.where("contract", "company_id", companyId)) {
				if (people.contains(CrmContractApi.owner(contract))
						&& months.contains(YearMonth.parse(CrmContractApi.month(contract)))) {
					contracts++;
				}
			}
			int won = 0;
			for (JSONObject business : made(b, "business", companyId, people, months)) {
				won += "5".equals(business.getString("status_id")) ? 1 : 0;
			}
			JSONObject result = new JSONObject(true);
			result.put("leads", String.valueOf(made(b, "leads", companyId, people, months).size()));
			result.put("custorm", String.valueOf(made(b, "customer", companyId, people, months).size()));
			result.put("business", String.valueOf(made(b, "business", companyId, people, months).size()));
			result.put("contract", String.valueOf(contracts));
			result.put("winBill", String.valueOf(won));
			return result;
		});
		// what was reached in each month of the period
		b.on("crm/statistics/column-info", req -> {
			List<String> people = people(b, req, req.get("statistics_range"));
			List<JSONObject> result = new ArrayList<JSONObject>();
			for (YearMonth month : months(req)) {
				JSONObject item = new JSONObject(true);
				item.put("months", String.valueOf(month.getMonthValue()));
				item.put("prices", CrmContractApi.money(reached(b, req.get("company_id"), people, List.of(month))));
				result.add(item);
			}
			return result;
		});
		// the team's members by department, with what each reached this month
		b.on("crm/statistics/department-customer", req -> {
			String companyId = CommonApi.member(b, req.need("user_id"), req.need("company_id")).getString("company_id");
			List<JSONObject> result = new ArrayList<JSONObject>();
			for (JSONObject user : CommonApi.members(b, companyId)) {
				JSONObject department = b.store.find("department", "id", user.getString("department_id"));
				JSONObject item = member(b, user, List.of(YearMonth.now()));
				item.put("department", department == null ? "未分组" : department.getString("name"));
				result.add(item);
			}
			result.sort(Comparator.comparing((JSONObject item) -> item.getString("department")));
			return result;
		});
		// range "2" the team's members, "1" those of the user's department, by what they reached in the month, most first
		b.on("crm/statistics/amount-rank", req -> {
			List<YearMonth> month;
			try {
				month = List.of(YearMonth.of(Integer.parseInt(req.get("year").trim()), Integer.parseInt(req.get("month").trim())));
			} catch (RuntimeException e) {
				throw new Backend.Refusal("请选择月份");
			}
			List<JSONObject> result = new ArrayList<JSONObject>();
			for (String userId : people(b, req, "2".equals(req.get("range")) ? "3" : "2")) {
				result.add(member(b, b.store.get("user", userId), month));
			}
			result.sort(Comparator.comparing((JSONObject item) -> new BigDecimal(item.getString("amount"))).reversed());
			return result;
		});
	}

	/** A member with what the member reached in the months. */
	private static JSONObject member(Backend b, JSONObject user, List<YearMonth> months) {
		JSONObject item = new JSONObject(true);
		item.put("user_id", user.getString("id"));
		item.put("name", user.getString("name"));
		item.put("head_pic", user.getString("head_pic"));
		item.put("amount", CrmContractApi.money(reached(b, user.getString("company_id"), List.of(user.getString("id")), months)));
		return item;
	}

	/** The ids of the members in a range: "1" the request's user, "2" the user's department, "3" the whole team. */
	private static List<String> people(Backend b, Backend.Req req, String range) {
		JSONObject user = CommonApi.member(b, req.need("user_id"), req.need("company_id"));
		String department = user.getString("department_id");
		List<String> ids = new ArrayList<String>();
		for (JSONObject member : CommonApi.members(b, user.getString("company_id"))) {
			if (member == user || "3".equals(range) || "2".equals(range) && department != null && !department.isEmpty()
					&& department.equals(member.getString("department_id"))) {
				ids.add(member.getString("id"));
			}
		}
		return ids;
	}

	/** The months of the request's period. */
	private static List<YearMonth> months(Backend.Req req) {
		YearMonth month;
		try {
			month = YearMonth.parse(req.get("statistics_times").trim().substring(0, 7));
		} catch (RuntimeException e) {
			throw new Backend.Refusal("请选择统计时间");
		}
		String type = req.get("time_type").trim();
		int first = "3".equals(type) ? 1 : "2".equals(type) ? (month.getMonthValue() - 1) / 3 * 3 + 1 : month.getMonthValue();
		int count = "3".equals(type) ? 12 : "2".equals(type) ? 3 : 1;
		List<YearMonth> months = new ArrayList<YearMonth>();
		for (int i = 0; i < count; i++) {
			months.add(month.withMonth(first + i));
		}
		return months;
	}

	/** What the people reached in the months. */
	private static BigDecimal reached(Backend b, String companyId, List<String> people, List<YearMonth> months) {
		BigDecimal sum = BigDecimal.ZERO;
		for (JSONObject contract : b.store.where("contract", "company_id", companyId)) {
			if (CrmContractApi.reached(b, contract) && people.contains(CrmContractApi.owner(contract))
					&& months.contains(YearMonth.parse(CrmContractApi.month(contract)))) {
				sum = sum.add(CrmContractApi.amount(contract.getString("price")));
			}
		}
		return sum;
	}

	/** The team's rows of a table that the people made in the months (by their time). */
	private static List<JSONObject> made(Backend b, String table, String companyId, List<String> people,
			List<YearMonth> months) {
		return b.store.where(table, row -> companyId.equals(row.getString("company_id"))
				&& people.contains(row.getString("user_id")) && row.getString("time") != null
				&& months.contains(YearMonth.parse(row.getString("time").substring(0, 7))));
	}
}
