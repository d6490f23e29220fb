/*
 * Robolectric tests of RepairLab and the screens its menu opens, run against the base class's back
 * end; its rows, read through line and rl, are checked after each action. menu picks a RepairLab
 * menu item, checks which screen it started and builds that screen from the very intent RepairLab
 * made. back then returns the child's result to RepairLab. The two share the started field, so
 * back must follow the menu call for the same child. texts flattens a table or layout into strings
 * so that whole screens can be compared as lists.
 */
package com.ixlanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RepairLabTest extends StandInTest {

	/**
	 * Set by menu and read by back, which passes it to receiveResult as the request that produced
	 * the result.
	 */
	Intent started;

	/** RepairLab as ServiceLab opens it: "<ServiceLabRecordID>,<WareHouse>,<AssignID>". */
	static RepairLab lab(String message) throws InterruptedException {
		return open(RepairLab.class, message);
	}

	/** Picks a RepairLab menu item and starts the screen it opens, with the intent it built. */
	<T extends Activity> T menu(RepairLab rl, int item, Class<T> screen) throws InterruptedException {
		shadowOf(rl).clickMenuItem(item);
		started = shadowOf(rl).getNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), started.getComponent().getClassName());
		// The child gets RepairLab's own intent, so it sees the extras RepairLab put in.
		T child = Robolectric.buildActivity(screen, started).setup().get();
		settle();
		return child;
	}

	/** Hands the child screen's result back to RepairLab. */
	void back(RepairLab rl, Activity child) {
		// A child that has not finished has no result to hand back, so the check fails here first.
		assertTrue(child.isFinishing());
		shadowOf(rl).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		// idle lets RepairLab run the work it posts on receiving the result, such as reloading its
		// tables.
		idle();
	}

	/** The texts of a table's rows (or a layout's text views), cells joined by " ". */
	static List<String> texts(Activity a, int id) {
		List<String> out = new ArrayList<>();
		ViewGroup group = a.findViewById(id);
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (v instanceof ViewGroup) {
				StringBuilder sb = new StringBuilder();
				for (int j = 0; j < ((ViewGroup) v).getChildCount(); j++)
					sb.append(j > 0 ? " " : "").append(((TextView) ((ViewGroup) v).getChildAt(j)).getText());
				out.add(sb.toString());
			} else if (v instanceof TextView)
				out.add(((TextView) v).getText().toString());
		}
		return out;
	}

	/** Clicks the button with the given text, as a finger does. */
	static void click(Activity a, String text) {
		ArrayList<View> found = new ArrayList<>();
		// FIND_VIEWS_WITH_TEXT matches views whose text contains the given text, ignoring case,
		// and the first match wins. get(0) throws when nothing matches.
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	static Spinner status(RepairLab rl) {
		// The status spinner is the first child of its layout.
		return (Spinner) ((ViewGroup) rl.findViewById(R.id.RLIronStatuslinearLayout)).getChildAt(0);
	}

	static Map<String, String> line(String id) {
		return backEnd.row("rllines", "LineID", id);
	}

	static Map<String, String> rl(String id) {
		return backEnd.row("repairlabs", "RepairLabRecordID", id);
	}

	@Test
	public void loadShowsTheFormAndANewCallGetsARepairLab() throws Exception {
		RepairLab rl = lab("1,1,0");
		assertEquals(List.of("Repair lab 7001 Acme Printing: Paper jam in tray 2", "Tray 2 roller worn"),
				texts(rl, R.id.RLHeaderDatalinearLayout));
		assertEquals(List.of("BC5501 1 Pickup roller ROL2", "BC5502 1 Toner cartridge black TON5"),
				texts(rl, R.id.RLPrevItemsTableLayout));
		assertEquals(List.of("arrived 1 Fuser unit FUS7"), texts(rl, R.id.RLNewItemsTableLayout));
		// A new repair lab starts as received, and the issue button stays hidden until it is
		// repaired.
		assertEquals("  Received  ", status(rl).getSelectedItem());
		assertEquals(View.INVISIBLE, rl.findViewById(R.id.RLbuttonIssue).getVisibility());

		rl = lab("2,2,0");
		assertEquals("Repair lab 7002 Beta Offices: Toner streaks", texts(rl, R.id.RLHeaderDatalinearLayout).get(0));
		// Loading a call that has no repair lab creates one, with the warehouse taken from the
		// message.
		assertEquals("2", backEnd.row("repairlabs", "ServiceLabRecordID", "2").get("WareHouse"));
	}

	@Test
	public void updateSavesStatusAndRemarksAndTheStatusItemOpensGetNSItem() throws Exception {
		RepairLab rl = lab("1,1,0");
		EditText remarks = (EditText) ((ViewGroup) rl.findViewById(R.id.RLHeaderDatalinearLayout)).getChildAt(1);
		remarks.setText("Roller replaced\nTested");
		// Choosing a status saves it at once together with the remarks, without any button; settle
		// lets that request finish.
		status(rl).setSelection(2);
		settle();
		assertEquals("12", rl("1").get("Status"));
		// Line breaks in the remarks are stored as "<BR>".
		assertEquals("Roller replaced<BR>Tested", rl("1").get("Remarks"));
		// The status choice also opened GetNSItem for result.
		Intent ns = shadowOf(rl).getNextStartedActivityForResult().intent;
		assertEquals(GetNSItem.class.getName(), ns.getComponent().getClassName());
		assertEquals("0.!!.n.!!.n.!!.1.!!.1//LAB1//Labour//Y//2//TRV1//Travel//N.!!.1.!!.x",
				ns.getStringExtra(RepairLab.EXTRA_MESSAGE));

		rl = lab("1,1,0");
		assertEquals("  Repaired  ", status(rl).getSelectedItem());
		assertEquals("Roller replaced\nTested", texts(rl, R.id.RLHeaderDatalinearLayout).get(1));
		// Once the repair lab is repaired, the issue button shows.
		assertEquals(View.VISIBLE, rl.findViewById(R.id.RLbuttonIssue).getVisibility());
	}

	@Test
	public void issueTurnsTheButtonToFinishWhichReturnsOkToServiceLab() throws Exception {
		// Writing the row in the back end directly sets up a repaired repair lab without going
		// through the screen.
		rl("1").put("Status", "12"); // a repaired repair lab
		RepairLab rl = lab("1,1,0");
		Button issue = rl.findViewById(R.id.RLbuttonIssue);
		issue.performClick();
		settle();
		assertEquals("y", rl("1").get("Issued"));
		// The first click issues and relabels the button, and a signature screen starts after the
		// issue.
		assertEquals("Finish", issue.getText().toString());
		Intent sign = shadowOf(rl).getNextStartedActivityForResult().intent;
		assertEquals(CapureSignature.class.getName(), sign.getComponent().getClassName());
		assertEquals("41.!!.0.!!.7001.!!.1.!!.A100.!!..!!.x", sign.getStringExtra(RepairLab.EXTRA_MESSAGE));

		// The second click no longer issues; it finishes with OK and a message for ServiceLab.
		issue.performClick();
		assertTrue(rl.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(rl).getResultCode());
		assertEquals("Repair issued", shadowOf(rl).getResultIntent().getStringExtra("MyResultMsg"));
	}

	@Test
	public void failedDocumentOrIssueBringsTheButtonsBack() throws Exception {
		RepairLab rl = lab("1,1,0");
		// Nothing listens on port 1, so each request fails.
		settings("ServerURL", "http://127.0.0.1:1"); // the server is gone
		rl.findViewById(R.id.RLbuttonInvoice).performClick();
		settle();
		assertEquals(View.VISIBLE, rl.findViewById(R.id.RLbuttonUpdate).getVisibility());
		// The button is hidden by hand so that the check after Issue shows the failed issue itself
		// brings it back.
		rl.findViewById(R.id.RLbuttonUpdate).setVisibility(View.INVISIBLE);
		rl.findViewById(R.id.RLbuttonIssue).performClick();
		settle();
		assertEquals(View.VISIBLE, rl.findViewById(R.id.RLbuttonUpdate).getVisibility());
	}

	@Test
	public void documentsAreCreatedSignedWhenSetAndShownAsLinks() throws Exception {
		// With SigAfter113 set, a signature screen follows the invoice document.
		settings("SigAfter113", "y");
		RepairLab rl = lab("1,1,0");
		rl.findViewById(R.id.RLbuttonInvoice).performClick();
		settle();
		Map<String, String> doc = backEnd.row("rldocs", "RepairLabRecordID", "1");
		assertEquals("113", doc.get("DocType"));
		Intent sign = shadowOf(rl).getNextStartedActivityForResult().intent;
		assertEquals(CapureSignature.class.getName(), sign.getComponent().getClassName());
		// The signature message carries the document's number and the date the back end stored for
		// it.
		assertEquals("113.!!.5001.!!." + doc.get("DocDate") + ".!!.1.!!.A100.!!..!!.x",
				sign.getStringExtra(RepairLab.EXTRA_MESSAGE));

		rl = lab("1,1,0");
		Button invoice = rl.findViewById(R.id.RLbuttonInvoice);
		// Once a document exists, the button shows it as a link to its PDF on the server, and the
		// other document button is hidden.
		assertEquals("Show invoice", invoice.getText().toString());
		assertEquals("http://127.0.0.1:" + backEnd.port() + "/Docs/5001.pdf",
				((Spanned) invoice.getText()).getSpans(0, 12, URLSpan.class)[0].getURL());
		assertEquals(View.INVISIBLE, rl.findViewById(R.id.RLbuttonDeliveryNote).getVisibility());

		rl = lab("2,1,0"); // no signature after a delivery note
		rl.findViewById(R.id.RLbuttonDeliveryNote).performClick();
		settle();
		assertEquals("115", backEnd.row("rldocs", "RepairLabRecordID", "2").get("DocType"));
		// SigAfter115 is not set, so no signature starts after the delivery note.
		assertNull(shadowOf(rl).getNextStartedActivityForResult());
		assertEquals("Show delivery note", ((Button) lab("2,1,0").findViewById(R.id.RLbuttonDeliveryNote)).getText().toString());
	}

	@Test
	public void editItemsStoresFlagsAndDeletedLinesLeaveRepairLab() throws Exception {
		RepairLab rl = lab("1,1,0");
		RepairLabEditItem edit = menu(rl, Menu.FIRST, RepairLabEditItem.class);
		// charge, additional and delete boxes of lines 701, 702, 703 are 9001, 9002, 9003, 9004 ...
		assertTrue(((CheckBox) edit.findViewById(9001)).isChecked());
		((CheckBox) edit.findViewById(9003)).setChecked(true);
		((CheckBox) edit.findViewById(9004)).setChecked(true);
		((CheckBox) edit.findViewById(9005)).setChecked(true);
		click(edit, "Save");
		settle();
		// A line marked for deletion is removed from the back end.
		assertNull(line("701"));
		assertEquals("y", line("702").get("Charge"));
		assertEquals("y", line("702").get("Additional"));
		back(rl, edit);
		// When the result comes back, RepairLab reloads and the deleted line is gone.
		assertEquals(List.of("BC5502 1 Toner cartridge black TON5"), texts(rl, R.id.RLPrevItemsTableLayout));
	}

	@Test
	public void orderItemsWithEnteredQuantitiesBecomeLines() throws Exception {
		RepairLab rl = lab("1,1,0");
		RLAddItemsFromOrder order = menu(rl, Menu.FIRST + 6, RLAddItemsFromOrder.class);
		((EditText) order.findViewById(9001)).setText("2"); // 501 TON5, 3 open
		((EditText) order.findViewById(9002)).setText("1"); // 502 ROL2
		click(order, "Save");
		settle();
		// The order line had 3 open; taking 2 leaves 1.
		assertEquals("1", backEnd.row("rlorderitems", "OrderItemID", "501").get("OpenQty"));
		// New lines take the next line id, 704, after the three lines repair lab 1 starts with.
		assertEquals("TON5", line("704").get("ItemKey"));
		back(rl, order);
		// Added order items show with an empty barcode column, after the line that had already
		// arrived.
		assertEquals(List.of("arrived 1 Fuser unit FUS7", " 2 Toner cartridge black TON5", " 1 Pickup roller ROL2"),
				texts(rl, R.id.RLNewItemsTableLayout));
	}

	@Test
	public void arrivedMissingItemReplacesItsOrderedRow() throws Exception {
		RepairLab rl = lab("1,1,0");
		RLAddOrderdMissingItems missing = menu(rl, Menu.FIRST + 5, RLAddOrderdMissingItems.class);
		((CheckBox) missing.findViewById(9001)).setChecked(true); // line 703
		((EditText) missing.findViewById(8001)).setText("BC9903");
		click(missing, "Add selected items");
		settle();
		// The arrived item's ordered line is deleted, and a new line with the entered barcode
		// takes its place.
		assertNull(line("703"));
		assertEquals("BC9903", line("704").get("BarCodeNo"));
		back(rl, missing);
		assertEquals(List.of("BC9903 1 Fuser unit FUS7"), texts(rl, R.id.RLNewItemsTableLayout));
	}

	@Test
	public void itemWithBarcodeIsFoundByKeyScannedAndAdded() throws Exception {
		RepairLab rl = lab("1,1,0");
		GetIWBC get = menu(rl, Menu.FIRST + 1, GetIWBC.class);
		((EditText) get.findViewById(R.id.GIWBCItemKey)).setText("ton");
		settle();
		// For "ton" the suggestion table holds a blank entry and then the match with its key in
		// "<<>>".
		assertEquals(List.of(" ", "Toner cartridge black <<TON5>>"), texts(get, R.id.GIWBCISugestionsTableLayout));
		// 15501 is the id the picker gives its first suggestion.
		get.findViewById(15501).performClick();
		click(get, "Scan barcode");
		Intent scan = shadowOf(get).getNextStartedActivityForResult().intent;
		// The scan goes through the ZXing scanner intent, and SCAN_RESULT carries the barcode
		// back.
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		shadowOf(get).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "BC7001"));
		get.findViewById(R.id.GIWBCbuttonAdd).performClick();
		// After the add, the item's stock row reads 3.
		assertEquals("3", backEnd.row("rlitems", "ItemKey", "TON5").get("Stock"));
		back(rl, get);
		assertEquals("BC7001 1 Toner cartridge black TON5", texts(rl, R.id.RLNewItemsTableLayout).get(1));
	}

	@Test
	public void itemWithoutBarcodeIsFoundByMiddleOfNameAndAddedWithItsQuantity() throws Exception {
		// With IKINMiddel set to "M", the search matches inside names, so "roll" finds "Pickup
		// roller".
		settings("IKINMiddel", "M");
		RepairLab rl = lab("1,1,0");
		GetIWOBC get = menu(rl, Menu.FIRST + 2, GetIWOBC.class);
		((EditText) get.findViewById(R.id.GIWOBCItemKey)).setText("roll");
		settle();
		get.findViewById(15501).performClick(); // Pickup roller <<ROL2>>
		((EditText) get.findViewById(R.id.GIWOBCItemQty)).setText("3");
		get.findViewById(R.id.GIWOBCbuttonAdd).performClick();
		// Adding 3 leaves a stock of 7.
		assertEquals("7", backEnd.row("rlitems", "ItemKey", "ROL2").get("Stock"));
		back(rl, get);
		assertEquals(" 3 Pickup roller ROL2", texts(rl, R.id.RLNewItemsTableLayout).get(1));
	}

	@Test
	public void workingTimeItemIsAddedInHoursFromTheTreatmentTimes() throws Exception {
		// 09 00 to 10 30 is 90 minutes, which GetNSItem fills in for Labour.
		settings("SLIronStatusStartTreat", "09 00", "SLIronStatusEndTreat", "10 30");
		RepairLab rl = lab("1,1,0");
		GetNSItem get = menu(rl, Menu.FIRST + 3, GetNSItem.class);
		assertEquals("90", ((EditText) get.findViewById(R.id.GNSItemItemQty)).getText().toString()); // Labour, minutes
		get.findViewById(R.id.GNSItembuttonAdd).performClick();
		// The 90 minutes are stored as hours: 90 / 60 gives 1.5.
		assertEquals("1.5", line("704").get("Qty"));
		back(rl, get);
		assertEquals(" 1.5 Labour LAB1", texts(rl, R.id.RLNewItemsTableLayout).get(1));
	}

	@Test
	public void missingItemIsOrderedByNameAndShownAsOrdered() throws Exception {
		settings("IKINMiddel", "N");
		RepairLab rl = lab("1,1,0");
		GetMissingRLItem get = menu(rl, Menu.FIRST + 4, GetMissingRLItem.class);
		EditText item = get.findViewById(R.id.GMissingRLIKItemKey);
		item.setText("fus");
		settle();
		get.findViewById(15501).performClick(); // Fuser unit <<FUS7>>
		// Typing after a pick clears the chosen key, so the order below goes out with an empty
		// ItemKey.
		item.setText("drum"); // a name typed, no suggestion picked: no key
		settle();
		get.findViewById(R.id.GMissingRLIKbuttonAdd).performClick();
		assertEquals("", backEnd.lastRequest.get("OrderMissingItemForRepair").get("ItemKey"));
		item.setText("fus");
		settle();
		get.findViewById(15501).performClick();
		get.findViewById(R.id.GMissingRLIKbuttonAdd).performClick();
		// The ordered line is marked as ordered and shown under its own heading.
		assertEquals("ordered", line("704").get("Missing"));
		back(rl, get);
		assertEquals("Ordered missing items 1 Fuser unit FUS7", texts(rl, R.id.RLNewItemsTableLayout).get(1));
	}

	@Test
	public void refusedItemKeepsThePickerOpenAndUnknownRecordsShowTheError() throws Exception {
		RepairLab rl = lab("1,1,0");
		GetIWOBC get = menu(rl, Menu.FIRST + 2, GetIWOBC.class);
		((EditText) get.findViewById(R.id.GIWOBCItemKey)).setText("FUS7");
		settle();
		get.findViewById(R.id.GIWOBCbuttonAdd).performClick();
		// Adding an item that has no stock is refused with a toast, and the picker stays open with
		// its add button.
		assertEquals("Only 0 of FUS7 in stock", ShadowToast.getTextOfLatestToast());
		assertFalse(get.isFinishing());
		assertEquals(View.VISIBLE, get.findViewById(R.id.GIWOBCbuttonAdd).getVisibility());
		// Repair lab 1 still has only its three lines, so nothing was added.
		assertEquals(3, backEnd.rows("rllines", "RepairLabRecordID", "1").size());

		// An unknown service call shows the server's error in the header.
		assertEquals("Service call 99 not found", texts(lab("99,1,0"), R.id.RLHeaderDatalinearLayout).get(1));
		Intent intent = new Intent(rl, RepairLabEditItem.class).putExtra(RepairLab.EXTRA_MESSAGE, "99");
		RepairLabEditItem edit = Robolectric.buildActivity(RepairLabEditItem.class, intent).setup().get();
		settle();
		assertEquals("Repair lab 99 not found", texts(edit, R.id.RLEIlinearLayout).get(1));
		String shown = String.join(" ", texts(edit, R.id.RLEIlinearLayout));
		// The error panel shows the sent data with the password replaced by "****".
		assertTrue(shown, shown.contains("UserPassword=****&") && !shown.contains("pw1"));
	}
}
