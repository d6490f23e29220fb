// Stand-in for the back end IPhoneWebService.asp, which can't be had here: the CMDs of one area.
package com.ixlanor.stub;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The repair lab of a service call (table repairlabs), its item lines (rllines), the items and
 * their stock (rlitems), the open order items of the call (rlorderitems) and the sales documents
 * made from it (rldocs).
 */
class RepairLabs {

	/** An unknown record: BackEnd answers it with the house error reply and this text. */
	static class NotFound extends Exception {
		NotFound(String text) {
			super(text);
		}

		@Override
		public String toString() {
			return getMessage();
		}
	}

	static void register(BackEnd b) {
		b.on("LoadNewRL", (p, user) -> loadNewRL(b, p));
		b.on("UpdateRL", (p, user) -> {
			save(lab(b, p), p);
			return BackEnd.reply(2, "Updated");
		});
		b.on("IssueRepairLab", (p, user) -> {
			Map<String, String> rl = lab(b, p);
			save(rl, p);
			rl.put("Issued", "y");
			return BackEnd.reply(3, 0, "Repair lab " + rl.get("RepairLabNo") + " issued");
		});
		b.on("RLCreateBGADoc", (p, user) -> createDoc(b, p));
		b.on("LoadRLI", (p, user) -> loadItems(b, p));
		b.on("UpdateRLI", (p, user) -> updateItems(b, p));
		b.on("LoadRLOrderItems", (p, user) -> loadOrderItems(b, p));
		b.on("AddRLOrderItems", (p, user) -> addOrderItems(b, p));
		b.on("LoadRLOMI", (p, user) -> loadMissingItems(b, p));
		b.on("AddRLOMI", (p, user) -> addMissingItems(b, p));
		b.on("FillIKAdapter", (p, user) -> BackEnd.lookUp(b.table("rlitems"), "ItemKey", "ItemName", p.get("IKInput"),
				p.get("IKINMiddel"), "No item matches " + p.get("IKInput")));
		b.on("AddIWBCToRepair", (p, user) -> addStockItem(b, p, "1", p.get("BarCodeNo")));
		b.on("AddIWOBCToRepair", (p, user) -> addStockItem(b, p, p.get("ItemQty"), ""));
		b.on("AddNSItemToRepair", (p, user) -> {
			Map<String, String> rl = lab(b, p);
			Map<String, String> item = b.row("rlitems", "ItemRecordID", p.get("BGAItemsRecordID"));
			if (item == null)
				return refuse("Item " + p.get("ItemKey") + " not found");
			return added(addLine(b, rl, item.get("ItemKey"), p.get("ItemName"), p.get("ItemQty"), "", "n", p));
		});
		b.on("OrderMissingItemForRepair", (p, user) -> {
			Map<String, String> rl = lab(b, p);
			Map<String, String> item = b.row("rlitems", "ItemKey", p.get("ItemKey"));
			if (item == null)
				return refuse("Item " + p.get("ItemKey") + " not found");
			return added(addLine(b, rl, item.get("ItemKey"), item.get("ItemName"), p.get("ItemQty"), "", "ordered", p));
		});
	}

	static Map<String, String> lab(BackEnd b, Map<String, String> p) throws NotFound {
		Map<String, String> rl = b.row("repairlabs", "RepairLabRecordID", p.getOrDefault("RepairLabRecordID", ""));
		if (rl == null)
			throw new NotFound("Repair lab " + p.get("RepairLabRecordID") + " not found");
		return rl;
	}

	/** Keeps the form's remarks and status that UpdateRL, IssueRepairLab and RLCreateBGADoc send. */
	static void save(Map<String, String> rl, Map<String, String> p) {
		if (p.containsKey("RLRemarks"))
			rl.put("Remarks", p.get("RLRemarks"));
		if (p.containsKey("ServiceLabIronStatus"))
			rl.put("Status", p.get("ServiceLabIronStatus"));
	}

	static List<Map<String, String>> lines(BackEnd b, Map<String, String> rl) {
		return b.rows("rllines", "RepairLabRecordID", rl.get("RepairLabRecordID"));
	}

	/** Missing is "n" for a line in the repair, "ordered" for an ordered missing item, "arrived" once it came. */
	static Map<String, String> addLine(BackEnd b, Map<String, String> rl, String key, String name, String qty,
			String barCode, String missing, Map<String, String> p) {
		return b.insert("rllines", "LineID", "RepairLabRecordID", rl.get("RepairLabRecordID"), "ItemKey", key,
				"ItemName", name, "Qty", qty, "BarCodeNo", barCode, "Charge", "n",
				"Additional", p.getOrDefault("AdditionalItem", "n"), "Missing", missing, "Note", p.getOrDefault("ItemNote", ""));
	}

	static String added(Map<String, String> line) {
		return BackEnd.reply(6, 0, line.get("ItemKey"), line.get("ItemName"), line.get("Qty"), line.get("BarCodeNo"),
				line.get("LineID"));
	}

	static String refuse(String text) {
		return BackEnd.reply(2, 1, text);
	}

	// ---- RepairLab: the form, 13 fields an object

	static String obj(String type, String extra, String name, String label, String value, String look, String target,
			String recordId) {
		// look: alignment, BOLD, text size, text colour and background colour, split on "|"
		return BackEnd.reply(type, extra, name, label, value, String.join(BackEnd.D, look.split("\\|", -1)), "", target,
				recordId);
	}

	static String hidden(String name, Object value) {
		return obj("HIDDEN", "", name, "", String.valueOf(value), "||||", "", "0");
	}

	static String loadNewRL(BackEnd b, Map<String, String> p) throws NotFound {
		String sl = p.get("ServiceLabRecordID");
		Map<String, String> call = b.row("servicecalls", "ServiceLabRecordID", sl);
		if (call == null)
			throw new NotFound("Service call " + sl + " not found");
		Map<String, String> rl = b.row("repairlabs", "ServiceLabRecordID", sl);
		if (rl == null) {
			rl = b.insert("repairlabs", "RepairLabRecordID", "ServiceLabRecordID", sl, "WareHouse", p.get("WareHouse"),
					"Status", b.table("rlstatuses").get(0).get("StatusID"), "Remarks", "", "Issued", "n");
			rl.put("RepairLabNo", String.valueOf(7000 + Integer.parseInt(rl.get("RepairLabRecordID"))));
		}
		List<Object> out = new ArrayList<>(List.of(13));
		List<String> special = new ArrayList<>();
		for (Map<String, String> item : b.rows("rlitems", "Special", "y"))
			special.addAll(List.of(item.get("ItemRecordID"), item.get("ItemKey"), item.get("ItemName"), item.get("Hours")));
		out.addAll(List.of(hidden("RepairLabRecordID", rl.get("RepairLabRecordID")), hidden("RepairLabNo", rl.get("RepairLabNo")),
				hidden("AccountKey", call.get("AccountKey")), hidden("CollectionItemBGAItemsRecordID", 0),
				hidden("AjentSearchOnlyInCollection", "n"), hidden("ServiceSearchOnlyInCollectionDefault", "n"),
				hidden("SpacialItemKeyList", String.join("//", special))));
		Map<String, String> doc = b.row("rldocs", "RepairLabRecordID", rl.get("RepairLabRecordID"));
		if (doc != null) {
			String no = doc.get("DocNumber");
			out.addAll(List.of(hidden("BGAToBCDocRecordID", doc.get("DocRecordID")), hidden("BGAToBCRBDocType", doc.get("DocType")),
					hidden("BGAToBCRBGADocLink", "<A HREF=Docs/" + no + ".pdf>" + no + "</A>"),
					hidden("EnCreateBGAInvoice", doc.get("DocType").equals("113") ? "y" : "n"),
					hidden("EnCreateBGADeliveryNote", doc.get("DocType").equals("115") ? "y" : "n")));
		}
		// status options: record id, label, Y for the current one, start-treat, end-treat,
		// item to add, can issue
		List<String> options = new ArrayList<>(List.of("7"));
		for (Map<String, String> st : b.table("rlstatuses"))
			options.addAll(List.of(st.get("StatusID"), st.get("Label"), st.get("StatusID").equals(rl.get("Status")) ? "Y" : "n",
					st.get("StartTreat"), st.get("EndTreat"), st.get("AutoAddItem"), st.get("CanIssue")));
		out.add(obj("SPINNER", "", "ServiceLabIronStatus", "", String.join("//", options), "||||", "", "0"));
		out.add(obj("TXT", "", "Title", "Repair lab", rl.get("RepairLabNo") + " " + call.get("AccountName") + ": "
				+ call.get("Description"), "RIGHT|BOLD|18|ffffff|0000ff", "LLHD", "0"));
		out.add(obj("EDIT", "MAXLINES=4", "RLRemarks", "Remarks", rl.get("Remarks"), "RIGHT||16|000000|ffffff", "LLHD", "0"));
		// lines in the repair go to the previous-items table; ordered missing items to the new-items
		// table, in the colour the screen gives them, where the lines that replace them arrive
		for (Map<String, String> line : lines(b, rl)) {
			boolean missing = !line.get("Missing").equals("n");
			String cells = String.join("//", missing ? line.get("Missing") : line.get("BarCodeNo"), "BarCodeNo", "x",
					line.get("Qty"), "Qty", "x", line.get("ItemName"), "ItemName", "x", line.get("ItemKey"), "ItemKey", "x");
			out.add(obj("TABLEROW", "", "RLItemsData", "", cells, missing ? "RIGHT|BOLD|12|ffcc99|000000" : "RIGHT|BOLD|12|ffff00|000000",
					missing ? "LLRNID" : "LLRPID", line.get("LineID")));
		}
		return BackEnd.reply(out);
	}

	static String createDoc(BackEnd b, Map<String, String> p) throws NotFound {
		Map<String, String> rl = lab(b, p);
		save(rl, p);
		String type = p.get("BGADocType");
		Map<String, String> doc = b.insert("rldocs", "DocRecordID", "RepairLabRecordID", rl.get("RepairLabRecordID"),
				"DocType", type, "DocDate", LocalDate.now().toString());
		doc.put("DocNumber", String.valueOf(5000 + Integer.parseInt(doc.get("DocRecordID"))));
		// the signature on the document is asked for when the setting SigAfter<type> is "y"
		return BackEnd.reply(4, 0, (type.equals("113") ? "Invoice " : "Delivery note ") + doc.get("DocNumber") + " created",
				String.join(",", type, doc.get("DocNumber"), doc.get("DocDate"), doc.get("DocRecordID")));
	}

	// ---- RepairLabEditItem

	static String box(String flag) {
		return flag.equals("y") ? "CheckBoxChecked" : "CheckBox";
	}

	static String loadItems(BackEnd b, Map<String, String> p) throws NotFound {
		List<Object> out = new ArrayList<>(List.of(5, "RecID", "Item", "Charge//SetChargeItem",
				"Additional//SetAdditionalItem", "Delete//DeleteRecord"));
		for (Map<String, String> line : lines(b, lab(b, p)))
			out.addAll(List.of(line.get("LineID"), line.get("ItemName") + " " + line.get("ItemKey") + " x" + line.get("Qty"),
					box(line.get("Charge")), box(line.get("Additional")), "CheckBox"));
		return BackEnd.reply(out);
	}

	static List<String> ids(Map<String, String> p, String name) {
		return Arrays.asList(p.getOrDefault(name, "").split(","));
	}

	static String updateItems(BackEnd b, Map<String, String> p) throws NotFound {
		List<Map<String, String>> lines = lines(b, lab(b, p));
		List<String> deleted = ids(p, "DeleteRecordIDList");
		for (Map<String, String> line : lines) {
			String id = line.get("LineID");
			line.put("Charge", ids(p, "SetChargeRecordIDList").contains(id) ? "y" : "n");
			if (ids(p, "SetAdditionalItemRecordIDList").contains(id))
				line.put("Additional", "y");
			if (ids(p, "ClrAdditionalItemRecordIDList").contains(id))
				line.put("Additional", "n");
			if (deleted.contains(id))
				b.table("rllines").remove(line);
		}
		// a last "x" keeps an empty list of deleted lines in the reply
		return BackEnd.reply(4, 0, "Updated", String.join(",", deleted), "x");
	}

	// ---- RLAddItemsFromOrder

	static String loadOrderItems(BackEnd b, Map<String, String> p) throws NotFound {
		lab(b, p);
		List<Object> out = new ArrayList<>(List.of(4, "RecID", "OpenQty", "Item", "Qty to add//EditItemQty"));
		for (Map<String, String> oi : b.rows("rlorderitems", "ServiceLabRecordID", p.get("ServiceLabRecordID")))
			if (Integer.parseInt(oi.get("OpenQty")) > 0)
				out.addAll(List.of(oi.get("OrderItemID"), oi.get("OpenQty"),
						oi.get("ItemName") + " " + oi.get("ItemKey") + " (open " + oi.get("OpenQty") + ")", "Edit"));
		return BackEnd.reply(out);
	}

	static String addOrderItems(BackEnd b, Map<String, String> p) throws NotFound {
		Map<String, String> rl = lab(b, p);
		String[] list = p.getOrDefault("ItemsAndQtyList", "").split(",");
		if (list.length < 3)
			return BackEnd.reply(3, -1, "No quantity entered");
		for (int i = 0; i + 2 < list.length; i += 3) {
			Map<String, String> oi = b.row("rlorderitems", "OrderItemID", list[i]);
			if (Integer.parseInt(list[i + 2]) > Integer.parseInt(oi.get("OpenQty")))
				return BackEnd.reply(3, -2, "Qty exceeds the open qty of " + oi.get("ItemKey"));
		}
		// lines of 6: line id, key, name, qty, barcode, replaced line; the reply's "0" status
		// stands in the first line's id, as the screens read it
		List<Object> out = new ArrayList<>(List.of(6));
		for (int i = 0; i + 2 < list.length; i += 3) {
			Map<String, String> oi = b.row("rlorderitems", "OrderItemID", list[i]);
			oi.put("OpenQty", String.valueOf(Integer.parseInt(oi.get("OpenQty")) - Integer.parseInt(list[i + 2])));
			Map<String, String> line = addLine(b, rl, oi.get("ItemKey"), oi.get("ItemName"), list[i + 2], "", "n", p);
			out.addAll(List.of(i == 0 ? "0" : line.get("LineID"), line.get("ItemKey"), line.get("ItemName"), line.get("Qty"),
					"", "-1"));
		}
		return BackEnd.reply(out);
	}

	// ---- RLAddOrderdMissingItems

	static String loadMissingItems(BackEnd b, Map<String, String> p) throws NotFound {
		List<Object> out = new ArrayList<>(List.of(4, "RecID", "Item", "Barcode//BarCodeNo", "Add//AddItem"));
		for (Map<String, String> line : lines(b, lab(b, p)))
			if (!line.get("Missing").equals("n"))
				out.addAll(List.of(line.get("LineID"), line.get("ItemName") + " " + line.get("ItemKey") + " x" + line.get("Qty"),
						line.get("BarCodeNo"), line.get("Missing").equals("arrived") ? "CheckBox" : "IconDisabled"));
		return BackEnd.reply(out);
	}

	static String addMissingItems(BackEnd b, Map<String, String> p) throws NotFound {
		Map<String, String> rl = lab(b, p);
		List<Object> out = new ArrayList<>(List.of(6));
		for (String id : ids(p, "AddItemsRecordIDList")) {
			Map<String, String> missing = b.row("rllines", "LineID", id, "RepairLabRecordID", rl.get("RepairLabRecordID"));
			if (missing == null || !missing.get("Missing").equals("arrived"))
				return refuse("Item " + id + " has not arrived");
		}
		for (String id : ids(p, "AddItemsRecordIDList")) {
			Map<String, String> missing = b.row("rllines", "LineID", id);
			Map<String, String> line = addLine(b, rl, missing.get("ItemKey"), missing.get("ItemName"), missing.get("Qty"),
					p.getOrDefault("BarCodeNo" + id, missing.get("BarCodeNo")), "n", p);
			b.table("rllines").remove(missing);
			out.addAll(List.of(line.get("LineID"), line.get("ItemKey"), line.get("ItemName"), line.get("Qty"),
					line.get("BarCodeNo"), id));
		}
		return BackEnd.reply(out);
	}

	// ---- item pickers

	static String addStockItem(BackEnd b, Map<String, String> p, String qty, String barCode) throws NotFound {
		Map<String, String> rl = lab(b, p);
		Map<String, String> item = b.row("rlitems", "ItemKey", p.get("ItemKey"));
		if (item == null)
			return refuse("Item " + p.get("ItemKey") + " not found");
		int left = Integer.parseInt(item.get("Stock")) - Integer.parseInt(qty);
		if (left < 0)
			return refuse("Only " + item.get("Stock") + " of " + item.get("ItemKey") + " in stock");
		item.put("Stock", String.valueOf(left));
		return added(addLine(b, rl, item.get("ItemKey"), item.get("ItemName"), qty, barCode, "n", p));
	}
}
