// Stand-in for the back end IPhoneWebService.asp, which can't be had here: the CMDs of one area.
// Service calls: the list and its search, one call's form, its history, the item's pop-up note,
// the machine's counters, and opening a new call for a contract item.
package com.ixlanor.stub;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

class ServiceCalls {

	static void register(BackEnd b) {
		b.on("LoadSLL", (p, user) -> loadList(b, p, user));
		b.on("LoadSLSWizTables", (p, user) -> searchTables(b, user));
		b.on("LoadSL", (p, user) -> loadCall(b, call(b, p), user));
		b.on("UpdateSL", (p, user) -> updateCall(b, call(b, p), p));
		b.on("LoadSLH", (p, user) -> history(b, p));
		b.on("LoadSLPU", (p, user) -> loadNote(b, p));
		b.on("UpdateSLPU", (p, user) -> updateNote(b, p));
		b.on("LoadXCounters", (p, user) -> counters(b, call(b, p)));
		b.on("UpdateXCounters", (p, user) -> updateCounters(b, call(b, p), p));
		b.on("LoadSLCWizTables", (p, user) -> createForm(b, p));
		b.on("SLCreate", (p, user) -> create(b, p, user));
	}

	static Map<String, String> call(BackEnd b, Map<String, String> p) {
		return b.row("servicecalls", "ServiceLabRecordID", p.getOrDefault("ServiceLabRecordID", ""));
	}

	static boolean closed(BackEnd b, Map<String, String> call) {
		Map<String, String> status = b.row("slstatuses", "Status", call.get("Status"));
		return status != null && status.get("Closed").equals("y");
	}

	/** One object of a server-built form: 12 fields, the last (the container) never empty. */
	static void obj(List<Object> out, String type, String options, String name, String label, String value,
			String target) {
		out.addAll(List.of(type, options, name, label, value, "RIGHT", "", "18", "000000", "ffffff", "", target));
	}

	/** A spinner's options from slchoices, or from a table's value and label columns: "3//value//label//Y-or-N//...". */
	static String pick(BackEnd b, String list, String chosen) {
		return pick(b.rows("slchoices", "List", list), "Value", "Label", chosen);
	}

	static String pick(List<Map<String, String>> rows, String value, String label, String chosen) {
		StringBuilder sb = new StringBuilder("3");
		for (Map<String, String> row : rows)
			sb.append("//").append(row.get(value)).append("//").append(row.get(label)).append("//")
					.append(row.get(value).equals(chosen) ? "Y" : "N");
		return sb.toString();
	}

	// ---- ServiceLabList: the user's open calls, or the calls matching ServiceLabSearch's filters;
	// each record ends with fields that are never empty, as split drops trailing empty ones

	static String loadList(BackEnd b, Map<String, String> p, Map<String, String> user) {
		List<Object> out = new ArrayList<>(List.of(8, "ID", "Call", "Customer", "Address//GoogleMaps",
				"Phone//Dialer", "Description", "Status", "Opened"));
		for (Map<String, String> call : b.table("servicecalls")) {
			if (!shown(b, p, user, call))
				continue;
			Map<String, String> account = b.row("accounts", "AccountKey", call.get("AccountKey"));
			out.addAll(List.of(call.get("ServiceLabRecordID"), call.get("ServiceLabNo"), call.get("AccountName"),
					account.get("City"), account.get("Phone"), call.get("Description"), call.get("Status"),
					call.get("OpenDate")));
		}
		return BackEnd.reply(out);
	}

	static boolean shown(BackEnd b, Map<String, String> p, Map<String, String> user, Map<String, String> call) {
		if (!matches(p.get("ServiceLabNo"), call.get("ServiceLabNo")))
			return false;
		if (!"y".equals(p.get("IgnoreUserPresetFilters")))
			return call.get("AssignedTo").equals(user.get("UserName")) && !closed(b, call);
		String date = call.get("OpenDate"), statuses = p.get("IronStatusList");
		return matches(p.get("AccountKey"), call.get("AccountKey")) && matches(p.get("PNCNo"), call.get("PNCNo"))
				&& matches(p.get("TreatedByAgent"), call.get("AssignedTo"))
				&& (matches(statuses, "") || Arrays.asList(statuses.split(",")).contains(call.get("Status")))
				&& date.compareTo(p.get("FromDate")) >= 0
				&& (p.get("ToDate").isEmpty() || date.compareTo(p.get("ToDate")) <= 0);
	}

	/** An empty filter, or "-999" (all), matches anything. */
	static boolean matches(String filter, String value) {
		return filter == null || filter.isEmpty() || filter.equals("-999") || filter.equalsIgnoreCase(value);
	}

	// ---- ServiceLabSearch: status check boxes (open ones checked), agents, account look-up

	static String searchTables(BackEnd b, Map<String, String> user) {
		StringBuilder statuses = new StringBuilder("5//-//Statuses");
		for (Map<String, String> s : b.table("slstatuses"))
			statuses.append("//").append(s.get("Status")).append("//-//").append(s.get("Color")).append("//")
					.append(s.get("Closed").equals("y") ? "n" : "y").append("//").append(s.get("Status"));
		StringBuilder agents = new StringBuilder("3//-999//All//n");
		for (Map<String, String> u : b.table("users"))
			agents.append("//").append(u.get("UserName")).append("//").append(u.get("FullName")).append("//")
					.append(u == user ? "y" : "n");
		return BackEnd.reply(2, "IronStatusList", statuses, "TreatedByAgentList", agents);
	}

	// ---- ServiceLab: one call's form and its update

	static String loadCall(BackEnd b, Map<String, String> call, Map<String, String> user) {
		if (call == null)
			return BackEnd.error("No such service call");
		List<Object> out = new ArrayList<>(List.of(12));
		Map<String, String> status = b.row("slstatuses", "Status", call.get("Status"));
		out.addAll(List.of("TXT", "", "SLNo", "Service call", call.get("ServiceLabNo"), "RIGHT", "BOLD", "20",
				"000000", status.get("Color"), "", "LLHD"));
		obj(out, "TXT", "", "Account", "Customer", call.get("AccountName") + " (" + call.get("AccountKey") + ")", "LLHD");
		obj(out, "TXT", "", "Description", "Fault", call.get("Description"), "LLHD");
		obj(out, "HIDDEN", "", "AccountKey", "", call.get("AccountKey"), "-");
		obj(out, "HIDDEN", "", "DefaultRepairLabWH", "", user.get("WareHouse"), "-");
		obj(out, "HIDDEN", "", "BarCodeServiceLabAssignRecordID", "", call.get("ServiceLabRecordID"), "-");
		obj(out, "EDIT", "MAXLINES=4", "Remarks", "Remarks", call.get("Remarks"), "LLHD");
		StringBuilder statuses = new StringBuilder("9");
		for (Map<String, String> s : b.table("slstatuses"))
			statuses.append("//").append(s.get("Status")).append("//").append(s.get("Status")).append("//")
					.append(s == status ? "Y" : "N").append("//").append(s.get("StartTreat")).append("//")
					.append(s.get("EndTreat")).append("//-//-//").append(s.get("CanOpenRepair")).append("//")
					.append(s.get("CanChangeUp"));
		obj(out, "SPINNER", "", "ServiceLabIronStatus", "", statuses.toString(), "-");
		obj(out, "SPINNER", "", "WareHouse", "", pick(b.table("warehouses"), "WareHouseNo", "WareHouseName", user.get("WareHouse")), "-");
		obj(out, "TABLEROW", "", "SLItemsHead", "", "Barcode//h//-//Item//h//-", "LLSID");
		obj(out, "TABLEROW", "", "SLItemsData", "", call.get("BarCode") + "//BarCodeNo//-//" + call.get("ItemKey")
				+ "//ItemKeyIn//-", "LLSID");
		return BackEnd.reply(out);
	}

	static String updateCall(BackEnd b, Map<String, String> call, Map<String, String> p) {
		if (call == null)
			return BackEnd.error("No such service call");
		String status = p.get("ServiceLabIronStatus");
		if (status != null && b.row("slstatuses", "Status", status) == null)
			return BackEnd.error("No status " + status);
		if (status != null)
			call.put("Status", status);
		if (p.containsKey("Remarks"))
			call.put("Remarks", p.get("Remarks"));
		return BackEnd.reply(2, "Service call " + call.get("ServiceLabNo") + " saved");
	}

	// ---- ServiceLabHist: the calls of the same account and barcode, newest first

	static String history(BackEnd b, Map<String, String> p) {
		List<Map<String, String>> calls = b.rows("servicecalls", "AccountKey", p.getOrDefault("AccountKey", ""),
				"BarCode", p.getOrDefault("BarCodeNo", ""));
		if (calls.isEmpty())
			return BackEnd.error("No calls for this account and barcode");
		calls.sort((x, y) -> y.get("OpenDate").compareTo(x.get("OpenDate")));
		List<Object> out = new ArrayList<>(List.of(5, "ID", "Call", "Opened", "Description", "Status"));
		for (Map<String, String> call : calls)
			out.addAll(List.of(call.get("ServiceLabRecordID"), call.get("ServiceLabNo"), call.get("OpenDate"),
					call.get("Description"), call.get("Status")));
		return BackEnd.reply(out);
	}

	// ---- ServiceLabPopUp: the note kept for a barcode

	static String loadNote(BackEnd b, Map<String, String> p) {
		String barCode = p.getOrDefault("BarCodeNo", "");
		Map<String, String> machine = b.row("machines", "BarCode", barCode);
		if (machine == null)
			return BackEnd.error("No machine " + barCode);
		Map<String, String> note = b.row("slpopupnotes", "BarCode", barCode);
		List<Object> out = new ArrayList<>(List.of(12));
		obj(out, "HIDDEN", "", "ItemKey", "", machine.get("ItemKey"), "-");
		obj(out, "HIDDEN", "", "BarCodeNo", "", barCode, "-");
		obj(out, "HIDDEN", "", "BarCodePopUpNotesRecordID", "", note == null ? "0" : note.get("BarCodePopUpNotesRecordID"), "-");
		obj(out, "TXT", "", "Title", "Pop-up note for", barCode, "LLSPUD");
		obj(out, "EDIT", "MAXLINES=5", "PopUpNote", "Note", note == null ? "" : note.get("PopUpNote"), "LLSPUD");
		boolean active = note == null || note.get("PopUpActive").equals("y");
		obj(out, "SPINNER", "", "PopUpActive", "", "y//Show//" + (active ? "Y" : "N") + "//n//Hide//"
				+ (active ? "N" : "Y"), "LLSPUD");
		return BackEnd.reply(out);
	}

	static String updateNote(BackEnd b, Map<String, String> p) {
		String barCode = p.getOrDefault("BarCodeNo", "");
		if (b.row("machines", "BarCode", barCode) == null)
			return BackEnd.error("No machine " + barCode);
		Map<String, String> note = b.row("slpopupnotes", "BarCode", barCode);
		if (note == null)
			note = b.insert("slpopupnotes", "BarCodePopUpNotesRecordID", "BarCode", barCode);
		note.put("ItemKey", p.get("ItemKey"));
		note.put("PopUpNote", p.get("PopUpNote"));
		note.put("PopUpActive", p.get("PopUpActive"));
		return BackEnd.reply(1, "Note saved");
	}

	// ---- XCounters: the counters of the call's machine

	static String counters(BackEnd b, Map<String, String> call) {
		if (call == null)
			return BackEnd.error("No such service call");
		List<Object> out = new ArrayList<>(List.of(3));
		for (Map<String, String> c : b.rows("slcounters", "BarCode", call.get("BarCode")))
			out.addAll(List.of(c.get("CounterRecordID"), c.get("Name"), c.get("LastReading")));
		return out.size() > 1 ? BackEnd.reply(out) : BackEnd.error("No counters for " + call.get("BarCode"));
	}

	/** XCounter<id>=<reading> per counter; an empty reading leaves the last one. */
	static String updateCounters(BackEnd b, Map<String, String> call, Map<String, String> p) {
		if (call == null)
			return BackEnd.error("No such service call");
		for (Map<String, String> c : b.rows("slcounters", "BarCode", call.get("BarCode"))) {
			String reading = p.getOrDefault("XCounter" + c.get("CounterRecordID"), "");
			if (!reading.isEmpty())
				c.put("LastReading", reading);
		}
		return BackEnd.reply(1, "Counters saved");
	}

	// ---- ServiceLabCreate: a new call for a contract item

	static String createForm(BackEnd b, Map<String, String> p) {
		Map<String, String> machine = b.row("machines", "XeroxContractItemsRecordID",
				p.getOrDefault("XeroxContractItemsRecordID", ""));
		if (machine == null)
			return BackEnd.error("No such contract item");
		Map<String, String> account = b.row("accounts", "AccountKey", machine.get("AccountKey"));
		List<Object> out = new ArrayList<>(List.of(12));
		obj(out, "TXT", "", "Hdr", "Machine", machine.get("ItemKey") + " / " + machine.get("BarCode"), "LLHD");
		obj(out, "TXT", "", "Account", "Customer", account.get("AccountName"), "LLHD");
		obj(out, "SPINNER", "", "ServiceLabCallIn", "", pick(b, "ServiceLabCallIn", "phone"), "-");
		obj(out, "SPINNER", "", "ServiceLabAction", "", pick(b, "ServiceLabAction", "repair"), "-");
		StringBuilder codes = new StringBuilder("5//-//Failure codes");
		for (Map<String, String> c : b.table("slfailurecodes"))
			codes.append("//").append(c.get("Code")).append("//-//").append(c.get("Color")).append("//n//")
					.append(c.get("Text"));
		obj(out, "HIDDEN", "", "FailureCodeNoList", "", codes.toString(), "-");
		obj(out, "HIDDEN", "", "XeroxContractItemsRecordID", "", machine.get("XeroxContractItemsRecordID"), "-");
		obj(out, "HIDDEN", "", "Phone", "", account.get("Phone"), "-");
		obj(out, "HIDDEN", "", "Email", "", account.get("Email"), "-");
		return BackEnd.reply(out);
	}

	static String create(BackEnd b, Map<String, String> p, Map<String, String> user) {
		Map<String, String> machine = b.row("machines", "XeroxContractItemsRecordID",
				p.getOrDefault("XeroxContractItemsRecordID", ""));
		if (machine == null)
			return BackEnd.reply(3, -1, "No such contract item");
		for (Map<String, String> call : b.rows("servicecalls", "BarCode", machine.get("BarCode")))
			if (!closed(b, call))
				return BackEnd.reply(3, -9993, "Call " + call.get("ServiceLabNo") + " is already open for this machine");
		int no = 0;
		for (Map<String, String> call : b.table("servicecalls"))
			no = Math.max(no, Integer.parseInt(call.get("ServiceLabNo")) + 1);
		Map<String, String> call = b.insert("servicecalls", "ServiceLabRecordID", "ServiceLabNo", String.valueOf(no),
				"AccountKey", machine.get("AccountKey"),
				"AccountName", b.row("accounts", "AccountKey", machine.get("AccountKey")).get("AccountName"),
				"AssignedTo", user.get("UserName"), "Notified", "y", "Description", p.get("FailureDescription"),
				"Status", "Open", "OpenDate", LocalDate.now().toString(), "BarCode", machine.get("BarCode"),
				"ItemKey", machine.get("ItemKey"), "PNCNo", "", "Remarks", "");
		for (String field : List.of("Ref", "ContactPerson", "Phone", "Mobile", "Email"))
			call.put(field, p.get(field));
		call.put("CallIn", p.get("ServiceLabCallIn"));
		call.put("Action", p.get("ServiceLabAction"));
		call.put("FailureCodes", p.get("FailureCodeNoList"));
		return BackEnd.reply(3, 0, "Service call " + no + " opened", call.get("ServiceLabRecordID"));
	}
}
