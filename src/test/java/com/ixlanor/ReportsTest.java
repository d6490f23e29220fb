package com.ixlanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;

/** Reports list, report wizard and result, machine search and list, FindXerox. */
public class ReportsTest extends StandInTest {

	/** Every text the view shows, one a line. */
	static String shown(View v) {
		// Walks the tree depth first: a TextView, and so also a Button, yields its text and a
		// newline without descending, a ViewGroup joins its children in order, and any other view
		// adds nothing, so an error row reads as Error, a newline, then its message line.
		if (v instanceof TextView)
			return ((TextView) v).getText() + "\n";
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(shown(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	static String text(Activity a, int id) {
		// Casts whatever view holds the id, so an id that is absent or not a TextView fails the
		// test with an exception rather than an assertion.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String text) throws InterruptedException {
		((TextView) a.findViewById(id)).setText(text);
		// settle lets the lookup that the edit sets off reach the back end, so lastRequest can be
		// read right after, as the wizard test does for FillAKAdapter.
		settle();
	}

	static String opens(Activity from, Class<?> screen) {
		// The class is checked first, so a wrong target fails on the screen name before its
		// message is compared.
		Intent intent = started(from);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent.getStringExtra("com.ixlanor.MESSAGE");
	}

	@Test
	public void reportsListShowsTheUsersReportsAndOpensWizardOrResult() throws Exception {
		ReportsList list = open(ReportsList.class, "S");
		// The list is requested for the signed-in user, tech1 unless the settings are changed.
		assertEquals("tech1", backEnd.lastRequest.get("LoadReportsList").get("UserName"));
		assertEquals("1. Open calls", text(list, 9001));
		assertEquals("2. Open calls per account", text(list, 9002));
		// Report 7 needs parameters and goes through the wizard, while report 8 opens its result
		// at once; both messages carry only ReportRecordID.
		list.findViewById(9001).performClick();
		assertEquals("ReportRecordID=7", opens(list, RunReportWizard.class));
		list.findViewById(9002).performClick();
		assertEquals("ReportRecordID=8", opens(list, RunReportResult.class));
	}

	@Test
	public void wizardShowsTheAskedFieldsLooksUpAccountsAndRunsTheReport() throws Exception {
		RunReportWizard wizard = open(RunReportWizard.class, "ReportRecordID=7");
		assertEquals("Report wizard Open calls", wizard.getTitle().toString());
		assertEquals("Customer", text(wizard, R.id.RunReportWizardAccountKeyTitle));
		assertEquals("Opened from", text(wizard, R.id.RunReportWizardFromDateTitle));
		// Only the fields report 7 asks for are shown; NumericA is INVISIBLE, which keeps its
		// place in the layout.
		assertEquals(View.VISIBLE, wizard.findViewById(R.id.RunReportWizardToDate).getVisibility());
		assertEquals(View.INVISIBLE, wizard.findViewById(R.id.RunReportWizardNumericA).getVisibility());
		assertEquals("Technicians", text(wizard, R.id.RunReportWizardllSelectListBtn));
		assertTrue(shown(wizard.findViewById(R.id.RunReportWizardSelectListATableLayout)).contains("Omer Katz"));

		// Typing a partial key asks the back end for matching accounts; picking the suggestion
		// writes the name and the key in double angle brackets into the field, yet the search
		// message below carries just A100.
		type(wizard, R.id.RunReportWizardAccountKey, "A10");
		Map<String, String> sent = backEnd.lastRequest.get("FillAKAdapter");
		assertEquals("A10", sent.get("AKInput"));
		assertEquals("K", sent.get("AKANMiddel"));
		wizard.findViewById(15001).performClick();
		assertEquals("Acme Printing <<A100>>", text(wizard, R.id.RunReportWizardAccountKey));
		((TextView) wizard.findViewById(R.id.RunReportWizardFromDate)).setText("2026-11-01");
		((TextView) wizard.findViewById(R.id.RunReportWizardToDate)).setText("2026-12-31");
		wizard.findViewById(12002).performClick(); // leaves out tech2
		// The handler is called directly with a null view; the message lists every parameter in a
		// fixed order, empty ones included, with the report id last.
		wizard.RunReportWizardSearch(null);
		assertEquals("&AccountKey=A100&FromDate=2026-11-01&ToDate=2026-12-31&NumericA=&StringA="
				+ "&SelectListAList=tech1&SelectBoxA=&ReportRecordID=7", opens(wizard, RunReportResult.class));
	}

	@Test
	public void resultShowsEveryRowTheParametersSelect() throws Exception {
		// The technician list arrives URL-encoded with %2C and the back end receives it decoded as
		// tech1,tech2.
		RunReportResult result = open(RunReportResult.class, "&AccountKey=&FromDate=2026-12-01&ToDate=2026-12-31"
				+ "&NumericA=&StringA=&SelectListAList=tech1%2Ctech2&SelectBoxA=&ReportRecordID=7");
		assertEquals("Open calls", result.getTitle().toString());
		assertEquals("tech1,tech2", backEnd.lastRequest.get("LoadReportResult").get("SelectListAList"));
		String rows = shown(result.findViewById(R.id.RunReportResultlinearLayout));
		assertTrue(rows.contains("Description Paper jam in tray 2"));
		assertTrue(rows.contains("Description Toner streaks")); // the last row

		// A later FromDate with an empty ToDate drops the paper-jam row while call 1002 remains.
		result = open(RunReportResult.class, "&AccountKey=&FromDate=2026-12-05&ToDate=&ReportRecordID=7");
		rows = shown(result.findViewById(R.id.RunReportResultlinearLayout));
		assertFalse(rows.contains("Paper jam"));
		assertTrue(rows.contains("Call 1002"));
	}

	@Test
	public void resultCellsDrillDownToServiceLabReportAndShipping() throws Exception {
		RunReportResult result = open(RunReportResult.class, "ReportRecordID=7");
		// In report 7 the cell with id 7002 opens that call's service screen with record id 2.
		result.findViewById(7002).performClick();
		assertEquals("2", opens(result, ServiceLab.class));

		result = open(RunReportResult.class, "ReportRecordID=8");
		// Report 8 drills down into report 7 itself, adding the account of the tapped row to the
		// message.
		assertEquals("Customer Acme Printing", text(result, 7001));
		result.findViewById(7001).performClick();
		assertEquals("ReportRecordID=7&AccountKey=A100", opens(result, RunReportResult.class));

		// Report 9 takes the city code in SelectBoxA; its rows open a shipment, and the machine
		// model column is not shown.
		result = open(RunReportResult.class, "&AccountKey=A100&StringA=&SelectBoxA=TLV&ReportRecordID=9");
		assertEquals("Delivery Shipment 3", text(result, 7001));
		assertFalse(shown(result.findViewById(R.id.RunReportResultlinearLayout)).contains("WorkCentre"));
		result.findViewById(7001).performClick();
		assertEquals("3", opens(result, Shipping.class));
	}

	@Test
	public void machineLookUpFillsTheSearchThatOpensTheList() throws Exception {
		XeroxItemSearch search = open(XeroxItemSearch.class, "S");
		// The search-by spinner holds two choices; the first, by machine, sends ITEM.
		Spinner by = search.findViewById(R.id.SearchXItemBy);
		assertEquals(2, by.getCount());
		assertEquals("By machine", by.getSelectedItem());
		// The machine lookup works like the account lookup, sending XIKXINMiddel M where the
		// account lookup sends AKANMiddel K.
		type(search, R.id.XRXITMSRCHXeroxItemKey, "5755");
		Map<String, String> sent = backEnd.lastRequest.get("FillXIKAdapter");
		assertEquals("5755", sent.get("XIKInput"));
		assertEquals("M", sent.get("XIKXINMiddel"));
		search.findViewById(15001).performClick();
		assertEquals("WorkCentre 5755 <<X100>>", text(search, R.id.XRXITMSRCHXeroxItemKey));
		search.XRXITMSRCHSearch(null);
		// XeroxItemKey carries the picked key whatever kind is searched, SearchXItemBy names the
		// kind, and IgnoreUserPresetFilters is set to y.
		assertEquals("&IgnoreUserPresetFilters=y&XeroxItemKey=X100&XeroxItemCode=&XeroxContractName=&SearchXItemBy=ITEM",
				opens(search, XeroxItemList.class));
	}

	@Test
	public void cityLookUpFillsTheSearchByCity() throws Exception {
		XeroxItemSearch search = open(XeroxItemSearch.class, "S");
		// City suggestions use their own lookup command and ids from 30001, and spinner position 1
		// turns the search into CITY with the city code TLV in XeroxItemKey.
		type(search, R.id.XRXITMSRCHXeroxLocationCity, "aviv");
		assertEquals("aviv", backEnd.lastRequest.get("FillXLocationCityAdapter").get("XLocationCityInput"));
		search.findViewById(30001).performClick();
		assertEquals("Tel Aviv <<TLV>>", text(search, R.id.XRXITMSRCHXeroxLocationCity));
		((Spinner) search.findViewById(R.id.SearchXItemBy)).setSelection(1);
		search.XRXITMSRCHSearch(null);
		assertEquals("&IgnoreUserPresetFilters=y&XeroxItemKey=TLV&XeroxItemCode=&XeroxContractName=&SearchXItemBy=CITY",
				opens(search, XeroxItemList.class));
	}

	@Test
	public void machineListShowsTheMatchesAndOpensAServiceCallForOne() throws Exception {
		XeroxItemList list = open(XeroxItemList.class,
				"&IgnoreUserPresetFilters=y&XeroxItemKey=TLV&XeroxItemCode=&XeroxContractName=&SearchXItemBy=CITY");
		// The list request passes the city code on in XeroxItemKey; rows are numbered from 1, and
		// tapping the second opens a new service call for contract item 3.
		assertEquals("TLV", backEnd.lastRequest.get("LoadXrxItmList").get("XeroxItemKey"));
		assertEquals("1. Customer Beta Offices Machine WorkCentre 7845", text(list, 9001));
		assertEquals("2. Customer Acme Printing Machine Phaser 3330", text(list, 9002));
		list.findViewById(9002).performClick();
		assertEquals("3", opens(list, ServiceLabCreate.class));
	}

	@Test
	public void findXeroxAddsTextsAndATapCopiesOneIntoTheAccountField() {
		// Each addItems call appends a text and a button, the second pair's text being numbered 3;
		// tapping button 15003 copies that pair's text into the account field and empties the
		// list.
		FindXerox<?> find = open(FindXerox.class, "S");
		find.addItems(null);
		find.addItems(null);
		View list = find.findViewById(R.id.FXlinearLayout);
		assertEquals("Dynamic Text!1\nButton added dynamically!\nDynamic Text!3\nButton added dynamically!\n", shown(list));
		find.findViewById(15003).performClick();
		assertEquals("Dynamic Text!3", text(find, R.id.FXaccountkey));
		assertEquals("", shown(list));
	}

	@Test
	public void errorRepliesAreShown() throws Exception {
		// As tech2 each request here is answered with an error, which the screen shows at the top
		// of its layout as Error followed by the back end's message.
		settings("UserName", "tech2", "UserPassword", "pw2");
		ReportsList list = open(ReportsList.class, "S");
		assertTrue(shown(list.findViewById(R.id.ReportsListlinearLayout)).startsWith("Error\nNo reports for user\n"));
		RunReportWizard wizard = open(RunReportWizard.class, "ReportRecordID=99");
		assertTrue(shown(wizard.findViewById(R.id.RunReportWizardSugestionsTableLayout)).startsWith("Error\nReport not found\n"));
		// A date written with dots is refused, and the reply echoes the date back.
		RunReportResult result = open(RunReportResult.class, "&FromDate=1.12.2026&ReportRecordID=7");
		assertTrue(shown(result.findViewById(R.id.RunReportResultlinearLayout)).startsWith("Error\nBad date 1.12.2026\n"));
		XeroxItemList machines = open(XeroxItemList.class, "&XeroxItemKey=&XeroxItemCode=&XeroxContractName=&SearchXItemBy=ITEM");
		assertTrue(shown(machines.findViewById(R.id.XILlinearLayout)).startsWith("Error\nEnter a machine, city, code or contract\n"));

		// With the spinner empty the search still starts the list, and its message ends with an
		// empty SearchXItemBy.
		settings("UserPassword", "wrong"); // no search-by list is loaded
		XeroxItemSearch search = open(XeroxItemSearch.class, "S");
		search.XRXITMSRCHSearch(null);
		assertTrue(opens(search, XeroxItemList.class).endsWith("&SearchXItemBy="));
	}
}
