// Stand-in for the back end IPhoneWebService.asp, which can't be had here: the CMDs of one area.
package com.ixlanor.stub;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Reports (list, wizard, result) and the machine search, with the account, machine and city look-ups. */
class Reports {

	static void register(BackEnd b) {
		b.on("LoadReportsList", (p, user) -> reportsList(b, user));
		b.on("LoadRunReportWizardWizTables", (p, user) -> wizard(b, p));
		b.on("LoadReportResult", (p, user) -> result(b, p));
		b.on("FillAKAdapter", (p, user) -> BackEnd.lookUp(b.table("accounts"), "AccountKey", "AccountName",
				p.get("AKInput"), p.getOrDefault("AKANMiddel", "M"), "No accounts"));
		b.on("LoadXrxItmSrchWizTables", (p, user) -> searchBy(b));
		b.on("FillXIKAdapter", (p, user) -> BackEnd.lookUp(b.table("machines"), "ItemKey", "ItemName",
				p.get("XIKInput"), p.get("XIKXINMiddel"), "No machines"));
		b.on("FillXLocationCityAdapter", (p, user) -> BackEnd.lookUp(b.table("cities"), "CityKey", "CityName",
				p.get("XLocationCityInput"), p.get("XLocationCityMiddel"), "No cities"));
		b.on("LoadXrxItmList", (p, user) -> machines(b, p));
	}

	// ---- reports: a report that asks for fields (table reportfields) opens the wizard first

	static String reportsList(BackEnd b, Map<String, String> user) {
		List<Object> out = new ArrayList<>(List.of(4, "ID", "No", "Name", "ShowWizard"));
		int no = 0;
		for (Map<String, String> report : b.table("reports"))
			if (List.of(report.get("Users").split(",")).contains(user.get("UserName")))
				out.addAll(List.of(report.get("ReportRecordID"), ++no, report.get("Name"),
						b.rows("reportfields", "ReportRecordID", report.get("ReportRecordID")).isEmpty() ? "N" : "Y"));
		return no == 0 ? BackEnd.error("No reports for user") : BackEnd.reply(out);
	}

	/** The fields a report asks for; the city box lists the cities, the technicians list the users. */
	static String wizard(BackEnd b, Map<String, String> p) {
		Map<String, String> report = b.row("reports", "ReportRecordID", p.getOrDefault("ReportRecordID", ""));
		if (report == null)
			return BackEnd.error("Report not found");
		List<Object> out = new ArrayList<>(List.of(2, "ActivityTitle", report.get("Name")));
		for (Map<String, String> field : b.rows("reportfields", "ReportRecordID", report.get("ReportRecordID"))) {
			StringBuilder value = new StringBuilder();
			if (field.get("Name").equals("SelectBoxAList")) {
				value.append("3//").append(field.get("Title"));
				for (Map<String, String> city : b.table("cities"))
					value.append("//").append(city.get("CityKey")).append("//").append(city.get("CityName")).append("//n");
			} else if (field.get("Name").equals("SelectListAList")) {
				value.append("5//x//").append(field.get("Title"));
				for (Map<String, String> u : b.table("users"))
					value.append("//").append(u.get("UserName")).append("//x//ffffcc//y//").append(u.get("FullName"));
			} else {
				value.append(field.get("Title"));
			}
			out.addAll(List.of(field.get("Name"), value));
		}
		return BackEnd.reply(out);
	}

	/** Computes a report from the tables and the wizard's parameters; empty parameters filter nothing. */
	static String result(BackEnd b, Map<String, String> p) {
		Map<String, String> report = b.row("reports", "ReportRecordID", p.getOrDefault("ReportRecordID", ""));
		if (report == null)
			return BackEnd.error("Report not found");
		String from = p.getOrDefault("FromDate", ""), to = p.getOrDefault("ToDate", "");
		for (String date : List.of(from, to))
			if (!date.isEmpty() && !date.matches("\\d{4}-\\d{2}-\\d{2}"))
				return BackEnd.error("Bad date " + date);
		String account = p.getOrDefault("AccountKey", ""), techs = p.getOrDefault("SelectListAList", "");
		String city = p.getOrDefault("SelectBoxA", ""), name = p.getOrDefault("StringA", "").toLowerCase();
		List<Object> out = new ArrayList<>();
		if (report.get("Kind").equals("CALLS")) {
			out.addAll(List.of(5, "ID", "Call//ServiceLab", "Customer", "Description", "Opened", report.get("Name")));
			for (Map<String, String> call : b.rows("servicecalls", "Status", "Open"))
				if ((account.isEmpty() || account.equals(call.get("AccountKey")))
						&& (from.isEmpty() || call.get("OpenDate").compareTo(from) >= 0)
						&& (to.isEmpty() || call.get("OpenDate").compareTo(to) <= 0)
						&& (techs.isEmpty() || List.of(techs.split(",")).contains(call.get("AssignedTo"))))
					out.addAll(List.of(call.get("ServiceLabRecordID"),
							call.get("ServiceLabNo") + "//" + call.get("ServiceLabRecordID"), call.get("AccountName"),
							call.get("Description"), call.get("OpenDate")));
		} else if (report.get("Kind").equals("PERACCOUNT")) {
			out.addAll(List.of(4, "ID", "Customer//Report", "Phone//Dialer", "Open calls", report.get("Name")));
			String calls = b.row("reports", "Kind", "CALLS").get("ReportRecordID");
			int id = 0;
			for (Map<String, String> a : b.table("accounts"))
				out.addAll(List.of(++id, a.get("AccountName") + "//ReportRecordID=" + calls + "&AccountKey="
						+ URLEncoder.encode(a.get("AccountKey"), StandardCharsets.UTF_8), a.get("Phone"),
						b.rows("servicecalls", "AccountKey", a.get("AccountKey"), "Status", "Open").size()));
		} else {
			out.addAll(List.of(5, "ID", "Machine", "Address//GoogleMaps", "Delivery//Shipping", "Contract",
					report.get("Name")));
			for (Map<String, String> m : b.table("machines"))
				if ((account.isEmpty() || account.equals(m.get("AccountKey")))
						&& (city.isEmpty() || city.equals(m.get("CityKey")))
						&& m.get("ItemName").toLowerCase().contains(name))
					out.addAll(List.of(m.get("XeroxContractItemsRecordID"), m.get("ItemName"), m.get("Address"),
							"Shipment " + m.get("ShippingRecordID") + "//" + m.get("ShippingRecordID"),
							m.get("ContractName")));
		}
		return BackEnd.reply(out);
	}

	// ---- machines (contract items): search by the column its "search by" row names

	static String searchBy(BackEnd b) {
		StringBuilder list = new StringBuilder("3");
		for (Map<String, String> by : b.table("searchby"))
			list.append("//").append(by.get("Code")).append("//").append(by.get("Label")).append("//")
					.append(by.get("Selected"));
		return BackEnd.reply(2, "SearchXItemByList", list);
	}

	static String machines(BackEnd b, Map<String, String> p) {
		Map<String, String> by = b.row("searchby", "Code", p.getOrDefault("SearchXItemBy", ""));
		if (by == null)
			return BackEnd.error("Unknown search by " + p.getOrDefault("SearchXItemBy", ""));
		String key = p.getOrDefault("XeroxItemKey", ""), code = p.getOrDefault("XeroxItemCode", "");
		String contract = p.getOrDefault("XeroxContractName", "").toLowerCase();
		if (key.isEmpty() && code.isEmpty() && contract.isEmpty())
			return BackEnd.error("Enter a machine, city, code or contract");
		List<Object> out = new ArrayList<>(
				List.of(6, "ID", "Customer", "Machine", "Address//GoogleMaps", "Phone//Dialer", "Contract"));
		for (Map<String, String> m : b.table("machines")) {
			Map<String, String> account = b.row("accounts", "AccountKey", m.get("AccountKey"));
			if ((key.isEmpty() || key.equals(m.get(by.get("Column")))) && (code.isEmpty() || code.equals(m.get("BarCode")))
					&& m.get("ContractName").toLowerCase().contains(contract))
				out.addAll(List.of(m.get("XeroxContractItemsRecordID"), account.get("AccountName"), m.get("ItemName"),
						m.get("Address"), account.get("Phone"), m.get("ContractName")));
		}
		return BackEnd.reply(out);
	}
}
