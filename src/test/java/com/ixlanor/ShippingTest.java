/*
 * Runs the shipment screens against the BackEnd that StandInTest reseeds before each test, so a
 * row one test changes is back to its seeded value in the next. Each test opens a screen with
 * open(), drives its views and calls settle() after each action that reaches the back end. It then
 * checks view text, toasts, the intents the screen started and the backEnd rows themselves. Views
 * built from replies are looked up by the numeric ids the screens give them, e.g. 9001 for the
 * first listed shipment and 13002 for the second one's pallets field.
 */
package com.ixlanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ShippingTest extends StandInTest {

	/**
	 * The extra that StandInTest.open fills and that the screens put on the intents they start.
	 */
	static final String MESSAGE = "com.ixlanor.MESSAGE";

	/**
	 * Throws if the id is missing or is not a TextView, so a wrong id fails the test at once.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The click usually starts a back-end call on a worker thread, so settle() waits for the reply
	 * and runs the UI work it posts.
	 */
	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		settle();
	}

	/**
	 * Takes the latest dialog shown, so call it right after the click that opens the dialog.
	 * idle() runs the click first; settle() then waits for the request it starts.
	 */
	static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(); // the dialog's click
		settle();
	}

	/**
	 * Shipments are keyed by ShippingRecordID and every other table here by ShippingTransferNo.
	 * The result is the column of the first matching row, and it throws if there is no such row.
	 */
	static String field(String table, String id, String column) {
		return backEnd.row(table, table.equals("shipments") ? "ShippingRecordID" : "ShippingTransferNo", id).get(column);
	}

	/**
	 * BackEnd.insert appends rows, so the list is in the order the barcodes were added to transfer
	 * 57.
	 */
	static List<String> barCodes() {
		return backEnd.rows("transfermoves", "ShippingTransferNo", "57").stream().map(m -> m.get("BarCode")).toList();
	}

	/**
	 * tech1 sees 1001 and 1002 numbered from 1. Typing in a pallets field shows Update, which
	 * saves the value and reloads the list. Clicking a row starts Shipping with that row's record
	 * id.
	 */
	@Test
	public void listShowsOwnOpenShipmentsSavesPalletsAndOpensOne() {
		ShippingList list = open(ShippingList.class, "S");
		assertEquals("1. Shipping No 1001 Customer Acme Printing", text(list, 9001));
		assertEquals("2. Shipping No 1002 Customer Beta Offices", text(list, 9002));
		assertNull(list.findViewById(9003)); // 1003 is another driver's

		// The field is emptied and then 4 arrives as a key press, so it holds "4"; the next line
		// checks that this key press brought up the Update button.
		EditText pallets = list.findViewById(13002);
		pallets.setText("");
		pallets.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_4));
		assertEquals(View.VISIBLE, list.findViewById(R.id.ShippingListbuttonUpdate).getVisibility());
		click(list, R.id.ShippingListbuttonUpdate);
		assertEquals("4", field("shipments", "2", "Pallets"));
		assertEquals("4", text(list, 13002)); // the list was loaded again

		list.findViewById(9002).performClick();
		Intent shipping = started(list);
		assertEquals(Shipping.class.getName(), shipping.getComponent().getClassName());
		assertEquals("2,0", shipping.getStringExtra(MESSAGE));
	}

	@Test
	public void searchLooksUpTheAccountAndListsOnlyMatchingShipments() throws Exception {
		ShippingSearch search = open(ShippingSearch.class, "S");
		assertEquals("Main WH", ((Spinner) search.findViewById(R.id.CurrentWH)).getSelectedItem()); // the user's
		((EditText) search.findViewById(R.id.SHPSRCHAccountKey)).setText("a10");
		settle();
		assertEquals("Acme Printing <<A100>>", text(search, 15001));
		click(search, 15001);
		((Spinner) search.findViewById(R.id.CurrentWH)).setSelection(1);
		assertTrue(((CheckBox) search.findViewById(12001)).isChecked());
		click(search, 12001); // Open off
		click(search, 12003); // Delivered on
		search.SHPSRCHSearch(null);
		Intent list = started(search);
		// The second warehouse entry gives CurrentWH=2, and ShippingStatusList is the URL-encoded
		// "20,30" left by the ticks.
		assertEquals("&IgnoreUserPresetFilters=y&AccountKey=A100&FromDate=&ToDate=&ShippingNo=&ShippingTag="
				+ "&ShippingStatusList=20%2C30&CurrentWH=2", list.getStringExtra(MESSAGE));

		// The list opened with the search's message shows only 1003, the one shipment matching
		// those filters.
		ShippingList found = open(ShippingList.class, list.getStringExtra(MESSAGE));
		assertEquals("1. Shipping No 1003 Customer Acme Printing", text(found, 9001));
		assertNull(found.findViewById(9002));
	}

	@Test
	public void searchWithoutLoadedTablesSendsNoWarehouse() throws Exception {
		// BackEnd.handle answers a wrong password with an error reply before any CMD runs, so
		// every table request fails.
		settings("UserPassword", "wrong"); // no warehouses are loaded
		ShippingSearch search = open(ShippingSearch.class, "S");
		search.SHPSRCHSearch(null);
		assertTrue(started(search).getStringExtra(MESSAGE).endsWith("&CurrentWH="));
	}

	@Test
	public void shipmentEditsAndStatusAreSavedAndComeBackOnReload() {
		// Record 1 is shipping 1001; the items table here has 3 rows.
		Shipping shipping = open(Shipping.class, "1,0");
		assertEquals("Shipping 1001", text(shipping, 9502));
		assertEquals("Customer: Acme Printing", text(shipping, 9503));
		assertEquals(3, ((TableLayout) shipping.findViewById(R.id.ShippingItemsTableLayout)).getChildCount());
		((EditText) shipping.findViewById(9505)).setText("Gate code 12\nRing twice");
		((Spinner) shipping.findViewById(9506)).setSelection(2); // Delivered: saves the form
		settle();
		assertEquals("Update done", ShadowToast.getTextOfLatestToast());
		// The remark's newline is stored as <BR>, and the reload below shows it as a newline
		// again.
		assertEquals("Gate code 12<BR>Ring twice", field("shipments", "1", "Remarks"));
		assertEquals("30", field("shipments", "1", "ShippingStatusNo"));

		shipping = open(Shipping.class, "1,0");
		assertEquals("Gate code 12\nRing twice", text(shipping, 9505));
		// The spinner's entries carry two spaces on each side, so the comparison must include
		// them.
		assertEquals("  Delivered  ", ((Spinner) shipping.findViewById(9506)).getSelectedItem());
	}

	@Test
	public void issueMarksTheShipmentThenFinishAndTheSignatureFollows() {
		// Issuing shipment 2 saves Issued=y, relabels the button Finish and starts CapureSignature
		// for a result. The message fields are joined by ".!!.": document type 978, 0, shipping no
		// 1002, record id 2, account B200, an empty field and x. A result with MyResultMsg
		// relabels the signature button. A second press of Finish closes the screen.
		Shipping shipping = open(Shipping.class, "2,0");
		assertEquals(View.INVISIBLE, shipping.findViewById(R.id.ShippingButtonSignature).getVisibility());
		click(shipping, R.id.ShippingButtonIssue);
		assertTrue(ShadowToast.showedToast("Shipping 1002 issued"));
		assertEquals("y", field("shipments", "2", "Issued"));
		assertEquals("Finish", text(shipping, R.id.ShippingButtonIssue));
		IntentForResult signature = shadowOf(shipping).getNextStartedActivityForResult();
		assertEquals(CapureSignature.class.getName(), signature.intent.getComponent().getClassName());
		assertEquals("978.!!.0.!!.1002.!!.2.!!.B200.!!..!!.x", signature.intent.getStringExtra(MESSAGE));
		shadowOf(shipping).receiveResult(signature.intent, Activity.RESULT_OK, new Intent().putExtra("MyResultMsg", "Signed"));
		assertEquals("Sign again", text(shipping, R.id.ShippingButtonSignature));

		click(shipping, R.id.ShippingButtonIssue);
		assertTrue(shipping.isFinishing());
	}

	@Test
	public void cameraAndFormsButtonsSaveAndOpenTheirScreens() {
		settings("En_Debug", "y");
		Shipping shipping = open(Shipping.class, "1,0");
		// Before starting the camera, the screen sends UpdateShippingDetails for record 1, which
		// is checked through lastRequest below.
		click(shipping, R.id.ShippingButtonCamera);
		IntentForResult camera = shadowOf(shipping).getNextStartedActivityForResult();
		assertEquals(Camera_Capture.class.getName(), camera.intent.getComponent().getClassName());
		assertEquals(111, camera.requestCode);
		assertEquals("978.!!.0.!!.1001.!!.1.!!.A100.!!..!!.x", camera.intent.getStringExtra(MESSAGE));
		assertEquals("1", backEnd.lastRequest.get("UpdateShippingDetails").get("ShippingRecordID"));

		click(shipping, R.id.ShippingButtonFormList);
		IntentForResult forms = shadowOf(shipping).getNextStartedActivityForResult();
		assertEquals(FormList.class.getName(), forms.intent.getComponent().getClassName());
		assertEquals(444, forms.requestCode);
		// The forms message has one field fewer than the camera's: there is no empty field before
		// the final x.
		assertEquals("978.!!.0.!!.1001.!!.1.!!.A100.!!.x", forms.intent.getStringExtra(MESSAGE));
	}

	static Shipping_transfer openTransfer() {
		// With tech1's settings this opens transfer 57, which is seeded with PK1001-1 on shipment
		// 1001.
		return open(Shipping_transfer.class, "S");
	}

	static void barCode(Shipping_transfer transfer, String code, int button) {
		((EditText) transfer.findViewById(R.id.ShippingTransferBarCode)).setText(code);
		click(transfer, button);
	}

	/**
	 * Packages count barcodes and shipments count distinct shipments among them.
	 */
	static void assertTotals(Shipping_transfer transfer, String packages, String shipments) {
		assertEquals(packages, text(transfer, R.id.ShippingTransferPackagesCntr));
		assertEquals(shipments, text(transfer, R.id.ShippingTransferShipmentsCntr));
	}

	/**
	 * Adding PK1003-1 gives 2 packages over 2 shipments. The scan goes to the ZXing SCAN intent,
	 * and the test returns PK1001-2 as its result; that makes 3 packages but still 2 shipments,
	 * because 1001 is already counted. DeleteLast drops PK1001-2, and in remove mode PK1001-1 goes
	 * too, leaving 1 and 1.
	 */
	@Test
	public void barCodesTypedOrScannedAreAddedAndRemovedAndTotalsFollow() {
		Shipping_transfer transfer = openTransfer();
		assertEquals("Transfer 57: North WH -> Main WH", text(transfer, R.id.ShippingTransferTopTitle));
		assertTotals(transfer, "1", "1");
		barCode(transfer, "PK1003-1", R.id.ShippingTransferButtonAddBarCode);
		assertTotals(transfer, "2", "2");

		click(transfer, R.id.ShippingTransferButtonScanBarCode);
		IntentForResult scan = shadowOf(transfer).getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
		shadowOf(transfer).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "PK1001-2"));
		assertTotals(transfer, "3", "2");
		assertEquals(List.of("PK1001-1", "PK1003-1", "PK1001-2"), barCodes());

		click(transfer, R.id.ShippingTransferButtonDeleteLast);
		click(transfer, R.id.ShippingTransferDeleteBarCode); // remove mode
		barCode(transfer, "PK1001-1", R.id.ShippingTransferButtonAddBarCode);
		assertTotals(transfer, "1", "1");
		assertEquals(List.of("PK1003-1"), barCodes());
	}

	/**
	 * tech2's transfer 58 has no source warehouse yet, so barcodes can't be added and menu item 1
	 * is refused. Choosing Main WH saves WareHouseFrom 1 and enables adding; choosing the empty
	 * entry saves "0" and disables it again.
	 */
	@Test
	public void newTransferWaitsForASourceWarehouseChosenInTheSpinner() {
		settings("UserName", "tech2", "UserPassword", "pw2");
		Shipping_transfer transfer = openTransfer();
		assertEquals("Transfer 58: ? -> North WH", text(transfer, R.id.ShippingTransferTopTitle));
		assertEquals("A warehouse must be selected", text(transfer, R.id.ShippingTransferBarCodeErrorMsg));
		assertEquals(View.INVISIBLE, transfer.findViewById(R.id.ShippingTransferButtonAddBarCode).getVisibility());
		shadowOf(transfer).clickMenuItem(1);
		assertEquals("Warehouse not selected yet", ShadowToast.getTextOfLatestToast());

		Spinner from = transfer.findViewById(9509);
		from.setSelection(1); // Main WH
		settle();
		assertEquals("1", field("transfers", "58", "WareHouseFrom"));
		assertEquals("Transfer 58: Main WH -> North WH", text(transfer, R.id.ShippingTransferTopTitle));
		assertEquals("", text(transfer, R.id.ShippingTransferBarCodeErrorMsg));
		assertEquals(View.VISIBLE, transfer.findViewById(R.id.ShippingTransferButtonAddBarCode).getVisibility());

		from.setSelection(0); // none again
		settle();
		assertEquals("0", field("transfers", "58", "WareHouseFrom"));
		assertEquals("A warehouse must be selected", text(transfer, R.id.ShippingTransferBarCodeErrorMsg));
		assertEquals(View.INVISIBLE, transfer.findViewById(R.id.ShippingTransferButtonAddBarCode).getVisibility());
	}

	/**
	 * DeleteAll removes the moves but keeps the transfer row. DeleteTrans then removes the row and
	 * finishes with RESULT_OK.
	 */
	@Test
	public void transferIsEmptiedThenDeleted() {
		Shipping_transfer transfer = openTransfer();
		click(transfer, R.id.ShippingTransferButtonDeleteAll);
		confirm();
		assertTotals(transfer, "0", "0");
		assertEquals(List.of(), barCodes());
		assertEquals("57", field("transfers", "57", "ShippingTransferNo"));

		click(transfer, R.id.ShippingTransferButtonDeleteTrans);
		confirm();
		assertTrue(transfer.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(transfer).getResultCode());
		assertNull(backEnd.row("transfers", "ShippingTransferNo", "57"));
	}

	/**
	 * Issuing moves the transfer's shipment 1001 (record 1) to warehouse 1, the destination. The
	 * signature message carries 54 and then transfer 57 in the fourth field.
	 */
	@Test
	public void issuedTransferMovesItsShipmentsAndTheSignatureFollows() {
		Shipping_transfer transfer = openTransfer();
		click(transfer, R.id.ShippingTransferButtonIssue);
		assertTrue(ShadowToast.showedToast("Transfer 57 issued\n1 packages to Main WH"));
		assertEquals("Finish", text(transfer, R.id.ShippingTransferButtonIssue));
		assertEquals("y", field("transfers", "57", "Issued"));
		assertEquals("1", field("shipments", "1", "WareHouse"));
		IntentForResult signature = shadowOf(transfer).getNextStartedActivityForResult();
		assertEquals(CapureSignature.class.getName(), signature.intent.getComponent().getClassName());
		assertEquals("54.!!.0.!!.1.!!.57.!!..!!..!!.x", signature.intent.getStringExtra(MESSAGE));
	}

	/**
	 * The extra move is inserted straight into the back end before opening, so the transfer starts
	 * with 2 shipments and the list's message carries that 2. Ticking 1003 and deleting removes
	 * its barcode. The list's result intent, passed back to the transfer, makes the transfer
	 * reload its totals.
	 */
	@Test
	public void packagesListRemovesTickedShipmentsOpensOneAndTotalsRefreshOnReturn() {
		backEnd.insert("transfermoves", "MoveID", "ShippingTransferNo", "57", "BarCode", "PK1003-1");
		Shipping_transfer transfer = openTransfer();
		shadowOf(transfer).clickMenuItem(1);
		IntentForResult next = shadowOf(transfer).getNextStartedActivityForResult();
		assertEquals(333, next.requestCode);
		assertEquals("57.!!.2.!!.x", next.intent.getStringExtra(MESSAGE));
		ShippingTransferList list = Robolectric.buildActivity(ShippingTransferList.class, next.intent).setup().get();
		settle();
		TableRow row = list.findViewById(9002);
		assertEquals("1003", ((TextView) row.getChildAt(0)).getText().toString());
		assertEquals("PK1003-1", ((TextView) row.getChildAt(3)).getText().toString());

		list.findViewById(9001).performClick();
		Intent shipping = started(list);
		assertEquals(Shipping.class.getName(), shipping.getComponent().getClassName());
		assertEquals("1,0", shipping.getStringExtra(MESSAGE));

		click(list, 9501); // tick 1003
		click(list, R.id.ShippingTransferListbuttonDelete);
		confirm();
		assertTrue(list.isFinishing());
		assertEquals(List.of("PK1001-1"), barCodes());
		shadowOf(transfer).receiveResult(next.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		assertTotals(transfer, "1", "1");
	}

	/**
	 * The back end refuses an unknown barcode: the toast adds "Error: " and the error label shows
	 * the bare text, while the totals stay as they were. An empty barcode is refused before any
	 * request is sent.
	 */
	@Test
	public void unknownAndEmptyBarCodesAreRefused() {
		Shipping_transfer transfer = openTransfer();
		barCode(transfer, "PK9999", R.id.ShippingTransferButtonAddBarCode);
		assertEquals("Error: Unknown barcode PK9999", ShadowToast.getTextOfLatestToast());
		assertEquals("Unknown barcode PK9999", text(transfer, R.id.ShippingTransferBarCodeErrorMsg));
		assertTotals(transfer, "1", "1");

		// Cleared so that the null check below proves the empty barcode sent no
		// ShippingTransferAddBarCode request at all.
		backEnd.lastRequest.clear();
		barCode(transfer, "", R.id.ShippingTransferButtonAddBarCode);
		assertEquals("Barcode can't be empty", ShadowToast.getTextOfLatestToast());
		assertNull(backEnd.lastRequest.get("ShippingTransferAddBarCode"));
		assertEquals(List.of("PK1001-1"), barCodes());
	}
}
