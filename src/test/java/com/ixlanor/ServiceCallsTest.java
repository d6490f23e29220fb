package com.ixlanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ServiceCallsTest extends StandInTest {

	/** The texts a view shows: its TextViews (buttons, fields) in order. */
	static List<String> texts(View v) {
		// Unlike shown in ReportsTest, each TextView gives its own entry, empty ones included, and
		// EditTexts count because they are TextViews; the counters test relies on those empty
		// entries.
		List<String> out = new ArrayList<>();
		if (v instanceof TextView)
			out.add(((TextView) v).getText().toString());
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	/** The captions of the call buttons of ServiceLabList (or of ServiceLabHist). */
	static List<String> calls(Activity list, int layout) {
		// The pattern needs digits, a dot, a space and the word Call, so rows such as the
		// description lines are dropped.
		List<String> out = new ArrayList<>();
		for (String text : texts(list.findViewById(layout)))
			if (text.matches("\\d+\\. Call .*"))
				out.add(text);
		return out;
	}

	static Map<String, String> call(String id) {
		// Reads the stored servicecalls row by its ServiceLabRecordID, so an assertion sees what
		// was saved rather than what the screen shows.
		return backEnd.row("servicecalls", "ServiceLabRecordID", id);
	}

	static void assertStarted(Activity from, Class<?> screen, String message) {
		Intent intent = started(from);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// The message extra is compared exactly, so a change in parameter order fails as well.
		assertEquals(message, intent.getStringExtra("com.ixlanor.MESSAGE"));
	}

	static void click(Activity a, int id) {
		// settle after the click lets any request it sends finish before the caller asserts.
		a.findViewById(id).performClick();
		settle();
	}

	@Test
	public void listShowsTheUsersOpenCallsOrTheNotifiedOneAndOpensACall() {
		ServiceLabList list = open(ServiceLabList.class, ""); // from the main menu
		// Two open calls for tech1 are expected in this order, and the list also shows description
		// rows that calls filters out.
		assertEquals(List.of("1. Call 1001 Customer Acme Printing", "2. Call 1002 Customer Beta Offices"),
				calls(list, R.id.SLLlinearLayout));
		assertTrue(texts(list.findViewById(R.id.SLLlinearLayout)).contains("Description Toner streaks"));
		click(list, 9002);
		assertStarted(list, ServiceLab.class, "2");

		// ServiceLabNo narrows the list to that one call.
		list = open(ServiceLabList.class, "&ServiceLabNo=1002"); // from the notification
		assertEquals(List.of("1. Call 1002 Customer Beta Offices"), calls(list, R.id.SLLlinearLayout));
	}

	@Test
	public void searchOffersAccountsAndTheListShowsOnlyMatchingCalls() {
		ServiceLabSearch search = open(ServiceLabSearch.class, "S");
		assertEquals("Statuses", ((TextView) search.findViewById(R.id.SLSllIronStatusBtn)).getText().toString());
		Spinner agents = search.findViewById(R.id.TreatedByAgent);
		assertEquals("Dana Levi", agents.getSelectedItem());
		((EditText) search.findViewById(R.id.SLSAccountKey)).setText("a10");
		// The lowercase input still finds the account, and the suggestion table starts with a
		// blank entry before the match.
		settle();
		assertEquals("K", backEnd.lastRequest.get("FillAKAdapter").get("AKANMiddel"));
		assertEquals(List.of(" ", "Acme Printing <<A100>>"), texts(search.findViewById(R.id.SLSSugestionsTableLayout)));
		click(search, 15001);
		agents.setSelection(0); // All
		click(search, 12002); // In treatment off
		click(search, 12004); // Closed on
		// With those status toggles the list request carries Open,Done,Closed, and the resulting
		// list holds calls 1001 and 998.
		search.findViewById(R.id.SLSbuttonSearch).performClick();
		Intent intent = started(search);
		assertEquals(ServiceLabList.class.getName(), intent.getComponent().getClassName());

		ServiceLabList list = open(ServiceLabList.class, intent.getStringExtra("com.ixlanor.MESSAGE"));
		assertEquals("Open,Done,Closed", backEnd.lastRequest.get("LoadSLL").get("IronStatusList"));
		assertEquals(List.of("1. Call 1001 Customer Acme Printing", "2. Call 998 Customer Acme Printing"),
				calls(list, R.id.SLLlinearLayout));
	}

	@Test
	public void serviceLabEditsAndStatusAreSavedAndShownOnReload() {
		ServiceLab sl = open(ServiceLab.class, "1");
		assertEquals("Service call 1001", texts(sl.findViewById(R.id.SLHeaderDatalinearLayout)).get(0));
		// The repair button stays hidden until the status changes.
		assertEquals(View.INVISIBLE, sl.findViewById(R.id.SLbuttonRepair).getVisibility());
		((EditText) sl.findViewById(9506)).setText("Toner low\nCall first");
		// Update stores the line breaks as <BR>, and reopening below turns them back into
		// newlines.
		click(sl, R.id.SLbuttonUpdate);
		assertEquals("Toner low<BR>Call first", call("1").get("Remarks"));
		assertTrue(texts(sl.findViewById(R.id.SLHeaderDatalinearLayout)).contains("Service call 1001 saved"));

		// Choosing position 1 saves the status without pressing update and makes the repair button
		// visible.
		Spinner status = sl.findViewById(9507);
		status.setSelection(1); // saved at once
		settle();
		assertEquals("In treatment", call("1").get("Status"));
		assertEquals(View.VISIBLE, sl.findViewById(R.id.SLbuttonRepair).getVisibility());

		sl = open(ServiceLab.class, "1");
		assertEquals("Toner low\nCall first", ((EditText) sl.findViewById(9506)).getText().toString());
		// The spinner items carry two spaces on each side, so the selected item is compared
		// padded.
		assertEquals("  In treatment  ", ((Spinner) sl.findViewById(9507)).getSelectedItem());
	}

	@Test
	public void serviceLabButtonsOpenTheirScreensWithTheCallsData() {
		ServiceLab sl = open(ServiceLab.class, "3"); // in treatment: the repair lab can be opened
		// Each button passes part of the call's data: history and the pop-up get query-style
		// parameters, counters gets the record id ending in .!!., and the form list gets several
		// values joined by .!!. separators.
		click(sl, R.id.SLbuttonHistory);
		assertStarted(sl, ServiceLabHist.class, "&AccountKey=A100&BarCodeNo=BC1002");
		click(sl, R.id.SLbuttonPopUp);
		assertStarted(sl, ServiceLabPopUp.class, "&ItemKey=X300&BarCodeNo=BC1002");
		click(sl, R.id.SLbuttonCounters);
		assertStarted(sl, XCounters.class, "3.!!.");
		click(sl, R.id.SLbuttonFormList);
		assertStarted(sl, FormList.class, "39.!!.0.!!.0.!!.3.!!.A100.!!.x");
		// Clearing lastRequest proves that the UpdateSL seen next is sent by the repair click
		// itself.
		backEnd.lastRequest.clear();
		click(sl, R.id.SLbuttonRepair);
		assertEquals("3", backEnd.lastRequest.get("UpdateSL").get("ServiceLabRecordID"));
		Intent repair = started(sl);
		assertEquals("3,1,3", repair.getStringExtra("com.ixlanor.MESSAGE"));
		// Handing back RESULT_OK with a MyResultMsg as the repair screen's result makes the call
		// screen finish.
		shadowOf(sl).receiveResult(repair, Activity.RESULT_OK, new Intent().putExtra("MyResultMsg", "Repair issued"));
		assertTrue(sl.isFinishing()); // an issued repair closes the call
	}

	@Test
	public void historyListsTheCallsOfTheAccountAndBarcodeAndOpensOne() {
		ServiceLabHist hist = open(ServiceLabHist.class, "&AccountKey=A100&BarCodeNo=BC1001");
		// History rows are expected with the later-opened call first, and tapping the second opens
		// record 4.
		assertEquals(List.of("1. Call 1001 Opened 2026-12-01", "2. Call 998 Opened 2026-10-20"),
				calls(hist, R.id.SLHlinearLayout));
		click(hist, 13002);
		assertStarted(hist, ServiceLab.class, "4");
	}

	@Test
	public void popUpNoteIsSavedAndReturned() {
		ServiceLabPopUp popUp = open(ServiceLabPopUp.class, "&ItemKey=X100&BarCodeNo=BC1001");
		// The header shows the barcode and the item key, separated by a bar.
		assertEquals("BC1001 | X100", ((TextView) popUp.findViewById(R.id.SLPUBarCodeNoTextView)).getText().toString());
		EditText note = popUp.findViewById(13304);
		assertEquals("Call before coming\nGate code 12", note.getText().toString());
		note.setText("Gate code 34");
		((Spinner) popUp.findViewById(13305)).setSelection(1); // hide
		// Update saves the note and the hidden state, finishes with RESULT_OK and MyResult1 set to
		// !!!, and records UpdateSLPU as LastCmdSend in the preferences read with a null name.
		click(popUp, R.id.SLPUbuttonUpdate);
		assertTrue(popUp.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(popUp).getResultCode());
		assertEquals("!!!", shadowOf(popUp).getResultIntent().getStringExtra("MyResult1"));
		assertEquals("UpdateSLPU", popUp.getSharedPreferences((String) null, 0).getString("LastCmdSend", ""));
		Map<String, String> saved = backEnd.row("slpopupnotes", "BarCode", "BC1001");
		assertEquals("Gate code 34", saved.get("PopUpNote"));
		// Hide is stored as PopUpActive n and comes back as the selected spinner item when the
		// pop-up is reopened.
		assertEquals("n", saved.get("PopUpActive"));

		popUp = open(ServiceLabPopUp.class, "&ItemKey=X100&BarCodeNo=BC1001");
		assertEquals("Gate code 34", ((EditText) popUp.findViewById(13304)).getText().toString());
		assertEquals("Hide", ((Spinner) popUp.findViewById(13305)).getSelectedItem());
	}

	@Test
	public void countersSavedBecomeTheLastReadings() {
		XCounters counters = open(XCounters.class, "1.!!.");
		// Each counter shows its last reading followed by an empty input; the first input has id
		// 9000.
		assertEquals(List.of("Black: 15200", "", "Colour: 4100", ""), texts(counters.findViewById(R.id.XClinearLayout)));
		((EditText) counters.findViewById(9000)).setText("15350");
		// Only the black counter gets a new value, so the colour counter keeps 4100, and reopening
		// shows 15350 as the black counter's last reading.
		counters.XCountersUpdate(null);
		assertEquals(Activity.RESULT_OK, shadowOf(counters).getResultCode());
		assertEquals("15350", backEnd.row("slcounters", "CounterRecordID", "1").get("LastReading"));
		assertEquals("4100", backEnd.row("slcounters", "CounterRecordID", "2").get("LastReading"));
		counters = open(XCounters.class, "1.!!.");
		assertEquals("Black: 15350", texts(counters.findViewById(R.id.XClinearLayout)).get(0));
	}

	@Test
	public void callCreatedForAContractItemAppearsInTheList() {
		ServiceLabCreate create = open(ServiceLabCreate.class, "4"); // as XeroxItemList opens it
		// The header lists the machine key with its barcode and then the customer, and the phone
		// field is filled in beforehand.
		assertEquals(List.of("Machine X400 / BC3001", "Customer Beta Offices"),
				texts(create.findViewById(R.id.SLCHeaderDatalinearLayout)));
		assertEquals("0527654321", ((EditText) create.findViewById(R.id.SLCPhone)).getText().toString());
		((EditText) create.findViewById(R.id.SLCContactPerson)).setText("Noa");
		((EditText) create.findViewById(R.id.SLCFailureDescription)).setText("Does not start");
		click(create, 12003); // No power
		// Creating toasts the new call number and opens it as record 5. It stores the typed texts,
		// the failure code picked above, phone as call-in, repair as action, tech1 as assignee and
		// the item's barcode, which are joined with bars to compare in one assertion.
		click(create, R.id.SLCbuttonCreateNew);
		assertTrue(ShadowToast.showedToast("Service call 1004 opened"));
		assertStarted(create, ServiceLab.class, "5");
		Map<String, String> call = call("5");
		assertEquals("Does not start|Noa|103|phone|repair|tech1|BC3001", String.join("|", call.get("Description"),
				call.get("ContactPerson"), call.get("FailureCodes"), call.get("CallIn"), call.get("Action"),
				call.get("AssignedTo"), call.get("BarCode")));

		ServiceLabList list = open(ServiceLabList.class, "");
		// The new call comes third in the user's list.
		assertEquals("3. Call 1004 Customer Beta Offices", calls(list, R.id.SLLlinearLayout).get(2));
	}

	// ---- error replies

	static String errorText(Activity a, int layout) {
		List<String> shown = texts(a.findViewById(layout));
		// Returns the text after the first one equal to the localized error label; when there is
		// none, indexOf gives -1 and the first text is returned instead.
		return shown.get(shown.indexOf(a.getString(R.string.strError)) + 1);
	}

	@Test
	public void unknownCallShowsTheErrorInServiceLabAndCounters() {
		ServiceLab sl = open(ServiceLab.class, "99");
		assertEquals("No such service call", errorText(sl, R.id.SLHeaderDatalinearLayout));
		XCounters counters = open(XCounters.class, "99.!!.");
		assertEquals("No such service call", errorText(counters, R.id.XCErrorMsgll));
		// Both error areas show the request as it was sent, with the password masked as four
		// asterisks and the real one absent.
		for (String sent : List.of(String.join(" ", texts(sl.findViewById(R.id.SLHeaderDatalinearLayout))),
				String.join(" ", texts(counters.findViewById(R.id.XCErrorMsgll)))))
			assertTrue(sent, sent.contains("UserName=tech1&UserPassword=****&") && !sent.contains("pw1"));
	}

	@Test
	public void unknownMachineShowsTheErrorInHistoryAndPopUp() {
		// An unknown barcode gives an error both in the history and in the pop-up.
		String message = "&AccountKey=A100&BarCodeNo=BC9";
		assertEquals("No calls for this account and barcode", errorText(open(ServiceLabHist.class, message),
				R.id.SLHlinearLayout));
		ServiceLabPopUp popUp = open(ServiceLabPopUp.class, "&ItemKey=X&BarCodeNo=BC9");
		assertEquals("No machine BC9", errorText(popUp, R.id.SLPUlinearLayout));
		// Update then sends an empty BarCodeNo, is refused, and the pop-up stays open.
		click(popUp, R.id.SLPUbuttonUpdate); // sent with no machine, and refused
		assertEquals("", backEnd.lastRequest.get("UpdateSLPU").get("BarCodeNo"));
		assertFalse(popUp.isFinishing());
	}

	@Test
	public void searchWithoutMatchingAccountShowsTheNoMatchLine() {
		ServiceLabSearch search = open(ServiceLabSearch.class, "S");
		((EditText) search.findViewById(R.id.SLSAccountKey)).setText("zzz");
		settle();
		// When no account matches, the first suggestion row holds a no-match line instead.
		assertEquals("==== No accounts ====", ((TextView) search.findViewById(15001)).getText().toString());

		settings("UserPassword", "wrong"); // no agents are loaded
		search = open(ServiceLabSearch.class, "S");
		// With no agents loaded the search still starts the list, and its message ends with an
		// empty TreatedByAgent.
		search.findViewById(R.id.SLSbuttonSearch).performClick();
		assertTrue(started(search).getStringExtra("com.ixlanor.MESSAGE").endsWith("&TreatedByAgent="));
	}

	@Test
	public void createForUnknownItemOrMachineWithAnOpenCallOpensNothing() {
		ServiceLabCreate create = open(ServiceLabCreate.class, "99");
		assertEquals("No such contract item", errorText(create, R.id.SLCHeaderDatalinearLayout));
		// For an unknown item the create attempt shows -1 in the error area and leaves the create
		// button visible.
		click(create, R.id.SLCbuttonCreateNew);
		assertEquals("-1", errorText(create, R.id.SLCErrorMsgll));
		assertEquals(View.VISIBLE, create.findViewById(R.id.SLCbuttonCreateNew).getVisibility());

		create = open(ServiceLabCreate.class, "1");
		click(create, R.id.SLCbuttonCreateNew);
		// Item 1 already has call 1001 open, so creating only toasts the refusal with its code,
		// and the table keeps its four rows.
		assertTrue(ShadowToast.showedToast("Call 1001 is already open for this machine\n-9993"));
		assertEquals(View.VISIBLE, create.findViewById(R.id.SLCbuttonCreateNew).getVisibility());
		assertEquals(4, backEnd.table("servicecalls").size());
	}
}
