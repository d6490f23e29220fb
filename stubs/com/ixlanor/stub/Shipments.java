// Stand-in for the back end IPhoneWebService.asp, which can't be had here: the CMDs of one area.
package com.ixlanor.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** Shipping: the shipment list and search, one shipment's form, and the warehouse transfer of packages. */
class Shipments {

	// look of the 13-field objects: alignment|bold|size|text colour|background
	static final String PLAIN = "||||", TITLE = "RIGHT|BOLD|18|ffffff|000080", FIELD = "RIGHT||18|000000|ffffff",
			CELL = "RIGHT||16|ffffff|000000";

	static void register(BackEnd b) {
		b.on("LoadShippingList", (p, user) -> loadShippingList(b, p, user));
		b.on("UpdateShippingList", (p, user) -> updateShippingList(b, p));
		b.on("LoadSHPSRCHWizTables", (p, user) -> loadSearchTables(b, user));
		b.on("LoadShipping", (p, user) -> loadShipping(b, p));
		b.on("UpdateShippingDetails", (p, user) -> saveShipping(b, p, false));
		b.on("IssueShipping", (p, user) -> saveShipping(b, p, true));
		b.on("ShippingTransferLoad", (p, user) -> loadTransfer(b, user));
		b.on("ShippingTransferUpdate", (p, user) -> withTransfer(b, p, user, t -> {
			save(t, p);
			return BackEnd.reply(5, 0, whFromSpinner(b, t), title(b, t), t.get("WareHouseFrom"));
		}));
		b.on("ShippingTransferAddBarCode", (p, user) -> withTransfer(b, p, user, t -> addBarCode(b, t, p.get("BarCodeNo"))));
		b.on("ShippingTransferDeleteBarCode", (p, user) -> withTransfer(b, p, user, t -> {
			Map<String, String> move = b.row("transfermoves", "ShippingTransferNo", t.get("ShippingTransferNo"), "BarCode",
					p.get("BarCodeNo"));
			b.table("transfermoves").remove(move);
			return totals(b, t, move == null ? "Barcode " + p.get("BarCodeNo") + " is not in the transfer" : "");
		}));
		b.on("ShippingTransferRefreshTotals", (p, user) -> withTransfer(b, p, user, t -> totals(b, t, "")));
		b.on("ShippingTransferDeleteAll", (p, user) -> withTransfer(b, p, user, t -> {
			b.table("transfermoves").removeAll(moves(b, t));
			return BackEnd.reply(3, 0, title(b, t));
		}));
		b.on("ShippingTransferDeleteTrans", (p, user) -> withTransfer(b, p, user, t -> {
			b.table("transfermoves").removeAll(moves(b, t));
			b.table("transfers").remove(t);
			return BackEnd.reply(1, "Transfer " + t.get("ShippingTransferNo") + " deleted");
		}));
		b.on("ShippingTransferIssue", (p, user) -> withTransfer(b, p, user, t -> issueTransfer(b, t, p)));
		b.on("ShippingTransferListLoad", (p, user) -> withTransfer(b, p, user, t -> loadTransferList(b, t)));
		b.on("ShippingTransferListDelete", (p, user) -> withTransfer(b, p, user, t -> {
			String ticked = p.getOrDefault("DeleteMoveIDList", "");
			if (ticked.isEmpty())
				return BackEnd.reply(2, 1, "Nothing ticked");
			List<String> ids = List.of(ticked.split(","));
			List<Map<String, String>> gone = new ArrayList<>();
			for (Map<String, String> move : moves(b, t))
				if (ids.contains(shipmentOf(b, move.get("BarCode"))))
					gone.add(move);
			b.table("transfermoves").removeAll(gone);
			return BackEnd.reply(2, 0, "Deleted " + gone.size() + " packages");
		}));
	}

	/** One 13-field object of the server-built screens. */
	static List<Object> obj(String type, String option, String name, String label, Object value, String look,
			String target, Object id) {
		List<Object> o = new ArrayList<>(List.of(type, option, name, label, value));
		o.addAll(List.of(look.split("\\|", -1)));
		o.addAll(List.of("", target, id));
		return o;
	}

	static String accountName(BackEnd b, Map<String, String> shipment) {
		return b.row("accounts", "AccountKey", shipment.get("AccountKey")).get("AccountName");
	}

	static String warehouseName(BackEnd b, String no) {
		Map<String, String> wh = b.row("warehouses", "WareHouseNo", no);
		return wh == null ? "?" : wh.get("WareHouseName");
	}

	// ---- ShippingList and ShippingSearch

	/** Without IgnoreUserPresetFilters the user's shipments not yet issued, otherwise those the search's filters pass. */
	static String loadShippingList(BackEnd b, Map<String, String> p, Map<String, String> user) {
		List<Object> out = new ArrayList<>(List.of(6, "ID", "Shipping No", "Customer", "Address//GoogleMaps", "Status", "Pallets"));
		for (Map<String, String> s : b.table("shipments")) {
			String date = s.get("ShipDate");
			boolean listed = !"y".equals(p.get("IgnoreUserPresetFilters"))
					? s.get("Driver").equals(user.get("UserName")) && s.get("Issued").equals("n")
					: passes(p, "AccountKey", s.get("AccountKey")::equals) && passes(p, "ShippingNo", s.get("ShippingNo")::equals)
							&& passes(p, "ShippingTag", s.get("Tag")::equalsIgnoreCase)
							&& passes(p, "FromDate", from -> date.compareTo(from) >= 0)
							&& passes(p, "ToDate", to -> date.compareTo(to) <= 0)
							&& passes(p, "CurrentWH", s.get("WareHouse")::equals)
							&& passes(p, "ShippingStatusList",
									list -> list.equals("-999") || List.of(list.split(",")).contains(s.get("ShippingStatusNo")));
			if (listed)
				out.addAll(List.of(s.get("ShippingRecordID"), s.get("ShippingNo"), accountName(b, s), s.get("Address"),
						b.row("shippingstatuses", "ShippingStatusNo", s.get("ShippingStatusNo")).get("StatusName"),
						s.get("Pallets") + "//EditText"));
		}
		return out.size() > 7 ? BackEnd.reply(out) : BackEnd.error("No shipments");
	}

	/** True when the filter is left empty or the value passes it. */
	static boolean passes(Map<String, String> p, String filter, Predicate<String> test) {
		String value = p.getOrDefault(filter, "");
		return value.isEmpty() || test.test(value);
	}

	/** UpdateRecordIDList is "id|pallets|id|pallets...". */
	static String updateShippingList(BackEnd b, Map<String, String> p) {
		String[] list = p.getOrDefault("UpdateRecordIDList", "").split("\\|", -1);
		for (int i = 0; i + 1 < list.length; i += 2) {
			Map<String, String> s = b.row("shipments", "ShippingRecordID", list[i]);
			if (s == null)
				return BackEnd.error("Shipping " + list[i] + " not found");
			s.put("Pallets", list[i + 1]);
		}
		return BackEnd.reply(3, 0, "Updated " + list.length / 2 + " shipments");
	}

	/** The status check boxes (code//-//colour//checked//title) and the warehouses, the user's one chosen. */
	static String loadSearchTables(BackEnd b, Map<String, String> user) {
		StringBuilder statuses = new StringBuilder("5//x");
		for (Map<String, String> st : b.table("shippingstatuses"))
			statuses.append("//" + st.get("ShippingStatusNo") + "//x//" + st.get("Color") + "//" + st.get("SearchDefault") + "//"
					+ st.get("StatusName"));
		StringBuilder warehouses = new StringBuilder("3");
		for (Map<String, String> wh : b.table("warehouses"))
			warehouses.append("//" + wh.get("WareHouseNo") + "//" + wh.get("WareHouseName") + "//"
					+ (wh.get("WareHouseNo").equals(user.get("WareHouse")) ? "y" : "n"));
		return BackEnd.reply(2, "ShippingStatusList", statuses, "CurrentWHList", warehouses);
	}

	// ---- Shipping

	static String loadShipping(BackEnd b, Map<String, String> p) {
		Map<String, String> s = b.row("shipments", "ShippingRecordID", p.getOrDefault("ShippingRecordID", ""));
		if (s == null)
			return BackEnd.error("Shipping " + p.get("ShippingRecordID") + " not found");
		List<Object> out = new ArrayList<>(List.of(13));
		out.addAll(obj("HIDDEN", "", "AccountKey", "", s.get("AccountKey"), PLAIN, "", 0));
		out.addAll(obj("HIDDEN", "", "ShippingNo", "", s.get("ShippingNo"), PLAIN, "", 0));
		out.addAll(obj("TXT", "", "Title", "Shipping", s.get("ShippingNo") + (s.get("Issued").equals("y") ? " issued" : ""),
				TITLE, "LLHD", 1));
		out.addAll(obj("TXT", "", "Customer", "Customer:", accountName(b, s), FIELD, "LLHD", 2));
		out.addAll(obj("TXT", "", "Address", "Address:", s.get("Address"), FIELD, "LLHD", 3));
		out.addAll(obj("EDIT", "MAXLINES=3", "Remarks", "Remarks", s.get("Remarks"), FIELD, "LLHD", 4));
		StringBuilder statuses = new StringBuilder("3");
		for (Map<String, String> st : b.table("shippingstatuses"))
			statuses.append("//" + st.get("ShippingStatusNo") + "//" + st.get("StatusName") + "//"
					+ (st.get("ShippingStatusNo").equals(s.get("ShippingStatusNo")) ? "Y" : "N"));
		out.addAll(obj("SPINNER", "", "ShippingStatusNo", "Status", statuses, PLAIN, "LLSTAT", 5));
		out.addAll(obj("TABLEROW", "", "Head", "", "Package//x//x//Barcode//x//x", TITLE, "LLSID", 6));
		for (Map<String, String> pkg : b.rows("packages", "ShippingRecordID", s.get("ShippingRecordID")))
			out.addAll(obj("TABLEROW", "", "Package", "", pkg.get("PackageNo") + "//x//x//" + pkg.get("BarCode") + "//x//x", CELL,
					"LLSID", 7));
		return BackEnd.reply(out);
	}

	/** Saves the remarks and the status; an issue also marks the shipment issued. */
	static String saveShipping(BackEnd b, Map<String, String> p, boolean issue) {
		Map<String, String> s = b.row("shipments", "ShippingRecordID", p.getOrDefault("ShippingRecordID", ""));
		if (s == null)
			return BackEnd.error("Shipping " + p.get("ShippingRecordID") + " not found");
		s.put("Remarks", p.getOrDefault("Remarks", s.get("Remarks")));
		s.put("ShippingStatusNo", p.getOrDefault("ShippingStatusNo", s.get("ShippingStatusNo")));
		if (!issue)
			return BackEnd.reply(1, "Shipping " + s.get("ShippingNo") + " updated");
		s.put("Issued", "y");
		return BackEnd.reply(2, 0, "Shipping " + s.get("ShippingNo") + " issued");
	}

	// ---- Shipping_transfer and ShippingTransferList: packages moved from WareHouseFrom to the user's warehouse

	interface TransferCmd {
		String run(Map<String, String> transfer);
	}

	/** Runs a CMD on the transfer it names, when that is the user's open one. */
	static String withTransfer(BackEnd b, Map<String, String> p, Map<String, String> user, TransferCmd cmd) {
		Map<String, String> t = b.row("transfers", "ShippingTransferNo", p.getOrDefault("ShippingTransferNo", ""), "UserName",
				user.get("UserName"), "Issued", "n");
		return t == null ? BackEnd.error("Transfer " + p.get("ShippingTransferNo") + " not found") : cmd.run(t);
	}

	static List<Map<String, String>> moves(BackEnd b, Map<String, String> t) {
		return b.rows("transfermoves", "ShippingTransferNo", t.get("ShippingTransferNo"));
	}

	static String shipmentOf(BackEnd b, String barCode) {
		return b.row("packages", "BarCode", barCode).get("ShippingRecordID");
	}

	/** The transfer's barcodes by shipment record ID. */
	static Map<String, List<String>> byShipment(BackEnd b, Map<String, String> t) {
		Map<String, List<String>> shipments = new LinkedHashMap<>();
		for (Map<String, String> move : moves(b, t))
			shipments.computeIfAbsent(shipmentOf(b, move.get("BarCode")), k -> new ArrayList<>()).add(move.get("BarCode"));
		return shipments;
	}

	static String title(BackEnd b, Map<String, String> t) {
		return "Transfer " + t.get("ShippingTransferNo") + ": " + warehouseName(b, t.get("WareHouseFrom")) + " -> "
				+ warehouseName(b, t.get("WareHouseTo"));
	}

	/** The source warehouse can be changed while the transfer is empty. */
	static String whFromSpinner(BackEnd b, Map<String, String> t) {
		return moves(b, t).isEmpty() ? "ShowWHFromSpinner" : "HideWHFromSpinner";
	}

	static void save(Map<String, String> t, Map<String, String> p) {
		t.put("Remarks", p.getOrDefault("Remarks", t.get("Remarks")));
		t.put("WareHouseFrom", p.getOrDefault("WHFrom", t.get("WareHouseFrom")));
	}

	/** The user's open transfer, a new empty one into the user's warehouse when there is none. */
	static String loadTransfer(BackEnd b, Map<String, String> user) {
		Map<String, String> t = b.row("transfers", "UserName", user.get("UserName"), "Issued", "n");
		if (t == null)
			t = b.insert("transfers", "ShippingTransferNo", "UserName", user.get("UserName"), "WareHouseFrom", "0",
					"WareHouseTo", user.get("WareHouse"), "Remarks", "", "Issued", "n");
		Map<String, List<String>> shipments = byShipment(b, t);
		int packages = moves(b, t).size();
		List<Object> out = new ArrayList<>(List.of(13));
		for (String[] hidden : new String[][] { { "ShippingTransferNo", t.get("ShippingTransferNo") },
				{ "WareHouseFrom", t.get("WareHouseFrom") }, { "WareHouseTo", t.get("WareHouseTo") },
				{ "ShippingTransferTitle", title(b, t) }, { "TotalPackagesInDoc", "" + packages },
				{ "TotalShipmentsInDoc", "" + shipments.size() }, { "HideIssueBtn", packages == 0 ? "y" : "n" },
				{ whFromSpinner(b, t), "" } })
			out.addAll(obj("HIDDEN", "", hidden[0], "", hidden[1], PLAIN, "", 0));
		out.addAll(obj("EDIT", "MAXLINES=2", "Remarks", "Remarks", t.get("Remarks"), FIELD, "LLHD", 1));
		StringBuilder from = new StringBuilder("3//0//-- choose --//" + (t.get("WareHouseFrom").equals("0") ? "Y" : "N"));
		for (Map<String, String> wh : b.table("warehouses"))
			if (!wh.get("WareHouseNo").equals(t.get("WareHouseTo")))
				from.append("//" + wh.get("WareHouseNo") + "//" + wh.get("WareHouseName") + "//"
						+ (wh.get("WareHouseNo").equals(t.get("WareHouseFrom")) ? "Y" : "N"));
		out.addAll(obj("SPINNER", "", "WHFrom", "", from, PLAIN, "LLSTAT", 2));
		return BackEnd.reply(out);
	}

	/** The reply of the barcode CMDs and RefreshTotals; a rejected barcode's reason goes in element 4. */
	static String totals(BackEnd b, Map<String, String> t, String barCodeError) {
		int packages = moves(b, t).size();
		return BackEnd.reply(8, 0, whFromSpinner(b, t), title(b, t), barCodeError, packages, byShipment(b, t).size(),
				packages == 0 ? "HideIssueBtn" : "ShowIssueBtn");
	}

	/** A package joins the transfer once, and only from the source warehouse. */
	static String addBarCode(BackEnd b, Map<String, String> t, String barCode) {
		Map<String, String> pkg = b.row("packages", "BarCode", barCode);
		String error = pkg == null ? "Unknown barcode " + barCode
				: b.row("transfermoves", "ShippingTransferNo", t.get("ShippingTransferNo"), "BarCode", barCode) != null
						? "Barcode " + barCode + " is already in the transfer"
						: !b.row("shipments", "ShippingRecordID", pkg.get("ShippingRecordID")).get("WareHouse")
								.equals(t.get("WareHouseFrom"))
										? "Package " + barCode + " is not in " + warehouseName(b, t.get("WareHouseFrom"))
										: "";
		if (error.isEmpty())
			b.insert("transfermoves", "MoveID", "ShippingTransferNo", t.get("ShippingTransferNo"), "BarCode", barCode);
		return totals(b, t, error);
	}

	/** The transfer's shipments move to its destination warehouse. */
	static String issueTransfer(BackEnd b, Map<String, String> t, Map<String, String> p) {
		save(t, p);
		for (String id : byShipment(b, t).keySet())
			b.row("shipments", "ShippingRecordID", id).put("WareHouse", t.get("WareHouseTo"));
		t.put("Issued", "y");
		return BackEnd.reply(2, 0, "Transfer " + t.get("ShippingTransferNo") + " issued<BR>" + moves(b, t).size()
				+ " packages to " + warehouseName(b, t.get("WareHouseTo")));
	}

	/** A header row, then a row a shipment with its packages; the last cell of a row is its tick box, its ID the shipment's. */
	static String loadTransferList(BackEnd b, Map<String, String> t) {
		List<Object> out = new ArrayList<>(List.of(13));
		out.addAll(obj("TABLEROW", "", "Head", "", "Shipping//x//x//Customer//x//x//Packages//x//x//Barcodes//x//x//Del//x//x",
				TITLE, "LLSID", 0));
		for (Map.Entry<String, List<String>> e : byShipment(b, t).entrySet()) {
			Map<String, String> s = b.row("shipments", "ShippingRecordID", e.getKey());
			out.addAll(obj("TABLEROW", "", "Shipment", "", s.get("ShippingNo") + "//x//x//" + accountName(b, s) + "//x//x//"
					+ e.getValue().size() + "//x//x//" + String.join("<BR>", e.getValue()) + "//x//x// //x//x", CELL, "LLSID",
					e.getKey()));
		}
		return BackEnd.reply(out);
	}
}
