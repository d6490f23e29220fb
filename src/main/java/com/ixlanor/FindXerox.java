package com.ixlanor;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Each addItems call adds a text view and a button to FXlinearLayout. Clicking one copies its text
 * into FXaccountkey and clears the list.
 */
public class FindXerox<ViewText1> extends Activity implements View.OnClickListener{
	  
	  ArrayAdapter<String> adapter;
	  
	  ArrayList<String> listItems=new ArrayList<String>();
	  
	  int clickCounter=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_xerox);
		
	}

	public void addItems(View v) {
		// The counter rises twice per call, so the ids come in pairs. The first call gives the
		// text view 15001 and the button 15002.
		clickCounter++;
		
		LinearLayout ll = (LinearLayout)findViewById(R.id.FXlinearLayout);
        TextView t1=new TextView(this);
        t1.setText("Dynamic Text!" + clickCounter);
        t1.setClickable(true);
        t1.setId(clickCounter+15000);;
        
        // add an onclicklistener by using the implemented OnClickListener. This must be added for all
        // of the new dynamic views that are created, in order to detect them when created.
        t1.setOnClickListener(this);
        ll.addView(t1);
        // add another view to the container, in this case a button has been added dynamically
        // similar to the textview.
        clickCounter++;
        Button b1 = new Button(this);
        b1.setText("Button added dynamically!");
        b1.setBackgroundColor(Color.parseColor("#e1de6f"));
        b1.setId(clickCounter+15000);;
        
        b1.setClickable(true);        
        b1.setOnClickListener(this);
        b1.setFocusable(true);
        ll.addView(b1);        
		
	}

	@Override
	public void onClick(View v) {
		
		v.getId();
		Log.d("LISSINER","" +v.getId());
		Log.w("ANDROID DYNAMIC VIEWS:","View Id: ".concat(""+v.getId()));					
				
				EditText e22=(EditText)findViewById(R.id.FXaccountkey);
				
				// Every view added by addItems has an id above 15000. Button extends TextView, so
				// the cast holds for both kinds.
				if (v.getId() > 15000) {
					TextView txtBox;
					txtBox = (TextView)v;
					txtBox.setBackgroundColor(Color.parseColor("#1d3555"));
					e22.setText(txtBox.getText().toString());
					
				// This discards every added view, including the one just highlighted. clickCounter
				// is not reset, so later ids keep rising.
				LinearLayout ll = (LinearLayout)findViewById(R.id.FXlinearLayout);
				ll.removeAllViews();

					
				} else {
				     if (v.getId() == 17000) {				
					
					TextView txtBox;
					txtBox = (TextView)v;
					
					
					e22.setText(txtBox.getText().toString());					
			     }
					
				}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_find_xerox, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {	
		
		case android.R.id.home:
			// This ID represents the Home or Up button.
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void setListAdapter(ArrayAdapter<String> adapter2) {
		
	}
	
}
