package com.ixlanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RepairLabTest extends StandInTest {

	Intent started;

	/** Lets the screens' worker threads post their work, then runs it. */
	static void settle() throws InterruptedException {
		for (int i = 0; i < 4; i++) {
			Thread.sleep(50);
			idle();
		}
	}

	/** RepairLab as ServiceLab opens it: "<ServiceLabRecordID>,<WareHouse>,<AssignID>". */
	static RepairLab lab(String message) throws InterruptedException {
		RepairLab rl = open(RepairLab.class, message);
		settle();
		return rl;
	}

	/** Picks a RepairLab menu item and starts the screen it opens, with the intent it built. */
	<T extends Activity> T menu(RepairLab rl, int item, Class<T> screen) throws InterruptedException {
		shadowOf(rl).clickMenuItem(item);
		started = shadowOf(rl).getNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), started.getComponent().getClassName());
		T child = Robolectric.buildActivity(screen, started).setup().get();
		settle();
		return child;
	}

	/** Hands the child screen's result back to RepairLab. */
	void back(RepairLab rl, Activity child) {
		assertTrue(child.isFinishing());
		shadowOf(rl).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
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
		Spinner status = (Spinner) ((ViewGroup) rl.findViewById(R.id.RLIronStatuslinearLayout)).getChildAt(0);
		assertEquals("  Received  ", status.getSelectedItem());
		assertEquals(View.INVISIBLE, rl.findViewById(R.id.RLbuttonIssue).getVisibility());

		rl = lab("2,2,0");
		assertEquals("Repair lab 7002 Beta Offices: Toner streaks", texts(rl, R.id.RLHeaderDatalinearLayout).get(0));
		assertEquals("2", backEnd.row("repairlabs", "ServiceLabRecordID", "2").get("WareHouse"));
	}

	@Test
	public void updateSavesStatusAndRemarksAndTheStatusItemOpensGetNSItem() throws Exception {
		RepairLab rl = lab("1,1,0");
		EditText remarks = (EditText) ((ViewGroup) rl.findViewById(R.id.RLHeaderDatalinearLayout)).getChildAt(1);
		remarks.setText("Roller replaced\nTested");
		Spinner status = (Spinner) ((ViewGroup) rl.findViewById(R.id.RLIronStatuslinearLayout)).getChildAt(0);
		status.setSelection(2);
		settle();
		assertEquals("12", rl("1").get("Status"));
		assertEquals("Roller replaced<BR>Tested", rl("1").get("Remarks"));
		Intent ns = shadowOf(rl).getNextStartedActivityForResult().intent;
		assertEquals(GetNSItem.class.getName(), ns.getComponent().getClassName());
		assertEquals("0.!!.n.!!.n.!!.1.!!.1//LAB1//Labour//Y//2//TRV1//Travel//N.!!.1.!!.x",
				ns.getStringExtra(RepairLab.EXTRA_MESSAGE));

		rl = lab("1,1,0");
		assertEquals("  Repaired  ", ((Spinner) ((ViewGroup) rl.findViewById(R.id.RLIronStatuslinearLayout)).getChildAt(0)).getSelectedItem());
		assertEquals("Roller replaced\nTested", texts(rl, R.id.RLHeaderDatalinearLayout).get(1));
		assertEquals(View.VISIBLE, rl.findViewById(R.id.RLbuttonIssue).getVisibility());
	}
}
