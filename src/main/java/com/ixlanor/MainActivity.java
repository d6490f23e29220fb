/*
 * Runs the app's main menu screen and a repeating keep-alive exchange with the server URL held in
 * shared preferences. On creation it stores a device identifier. It opens setup when the user
 * name, password or server URL is missing, may jump straight to a list screen, and hides buttons
 * for the short menu. It then schedules RunKeepAlive, which reposts itself on HandlerKeepAlive and
 * calls DoKeepAlive. DoKeepAlive posts credentials, versions and, if the server asked, the last
 * GPS fix from MyLocationListener. It parses the delimited reply, raises one notification per
 * returned record and shows the outcome in the MAINKeepAlive label. NotificationID counts those
 * notifications so the exit dialog can cancel them all.
 */
package com.ixlanor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.format.Time;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * The menu buttons are wired from the layout to the public Open...Actv(View) methods, each of
 * which starts one screen with an EXTRA_MESSAGE extra.
 */
public class MainActivity extends Activity {
	/**
	 * This regular expression matches the literal four characters ".!!.", which separate the
	 * fields of a server reply in DoKeepAlive.
	 */
	String				IPhoneDelimiter_RegExp="[.][!][!][.]";

	long 				starttime=System.currentTimeMillis();
	/**
	 * Status label that DoKeepAlive repaints after each exchange: red on error, green on a
	 * non-empty result.
	 */
	TextView 			MAINKeepAlive;
	/**
	 * KeepAliveIsRunning stops RunKeepAlive from entering DoKeepAlive while a call is already in
	 * progress. SendGPSLocation starts false and is set only from the third field of a server
	 * reply.
	 */
	Boolean 			KeepAliveIsRunning=false,SendGPSLocation=false;
	/**
	 * Last GPS fix from GPSListener. Both are 0.0 before any fix and -9999 while the provider is
	 * disabled.
	 */
	double				LastGPSLatitude=0.0,LastGPSLongitude=0.0;
	Toast				MyToast;
	private static final String		My_Params_PREFS_NAME=null;

	/**
	 * Rebuilt for each notification in DoKeepAlive, so only its last use is kept here.
	 */
	NotificationCompat.Builder mBuilder;
	/**
	 * Counts notifications raised since launch. Each new one is first incremented and then used as
	 * its ID, so IDs run 1..NotificationID and exit can cancel them in a loop.
	 */
	int NotificationID=0;
	String 	AndroidVersion;
	String 	BgateVersion; 
	/**
	 * Largest whole-number LastCmdConnExecTime seen so far. It lives only in this field and shows
	 * as "M" in the status label.
	 */
	int			MaxCmdConnExecTime=0;

	
	  /**
	   * Permissions are requested before any other work. Everything after setContentView depends
	   * on views in R.layout.activity_main being present.
	   */
	  public void onCreate(Bundle savedInstanceState) {
		  // requesting all required permission
		  requestRuntimePermission();
		  super.onCreate(savedInstanceState);
		  setContentView(R.layout.activity_main);
			
			// DoKeepAlive does its HTTP work on the thread that runs the Handler. Permitting
			// everything in the thread policy keeps StrictMode from rejecting that network access.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) 
			{           
				StrictMode.ThreadPolicy threadPolicy =new StrictMode.ThreadPolicy.Builder().permitAll().build();              
				StrictMode.setThreadPolicy(threadPolicy); 
			}
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

			ScrollView scrollView = (ScrollView) this.findViewById(R.id.MAINscrollView);
			LinearLayout linearLayout = (LinearLayout) this.findViewById(R.id.MAINlinearLayout);
			
			AndroidVersion=android.os.Build.VERSION.RELEASE;
			try{
				BgateVersion=this.getPackageManager().getPackageInfo(this.getPackageName(), 0 ).versionName;
			}
			catch (PackageManager.NameNotFoundException e) 							
			{
				BgateVersion="Cannot load Version!";
			}
			MAINKeepAlive=(TextView)this.findViewById(R.id.MAINKeepAlive);
			
			// Every read and write of settings in this class goes through this same preferences
			// name, so setup screens and this activity share one store.
			SharedPreferences SharedParams = getSharedPreferences(My_Params_PREFS_NAME, MODE_PRIVATE);
			SharedPreferences.Editor editor =SharedParams.edit();
			// The device ID is the build serial and the secure ANDROID_ID, each followed by "|".
			// It is sent with every keep-alive.
			String androidId=android.os.Build.SERIAL+"|";
			androidId+=android.provider.Settings.Secure.getString(getBaseContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID)+"|";
			// The last-command timing and text are cleared at each launch, so DoKeepAlive shows
			// the short "L" status format until another screen stores new values.
			editor.putString("LastCmdConnExecTime","");
			editor.putString("LastCmdSend","");
			editor.putString("UniqDeviceID",androidId);
			editor.commit();
			
			// Setup counts as missing if any one of user name, password or server URL is empty.
			Boolean SetupParamIsMissing=false;
			if (SharedParams.getString("UserName","").equals(""))
			{
				SetupParamIsMissing=true;
			}
			if (SharedParams.getString("UserPassword","").equals(""))
			{
				SetupParamIsMissing=true;
			}
			if (SharedParams.getString("ServerURL","").equals(""))
			{
				SetupParamIsMissing=true;
			}
			if (SetupParamIsMissing==true)
			{
				MyToast = Toast.makeText(this,getResources().getString(R.string.SetupParamIsMissing), Toast.LENGTH_LONG);
				MyToast.setGravity(Gravity.TOP, 105, 50);
				MyToast.show();
				// Setup is started for a result with request code ACTIVITY_SET_USER, so
				// onActivityResult can confirm what it returned.
				DoOpenUserSetUp(this);
			}
			else
			{if( SharedParams.getString("OnLoginGotoSLL","n").equals("y"))
			{
				// The service-lab list is checked first, so when both start-up flags are "y", only
				// ServiceLabList opens.
				Toast toast = Toast.makeText(this,getResources().getString(R.string.strPlsWait),Toast.LENGTH_SHORT);
				toast.show();		
				Intent SLLIntent = new Intent(MainActivity.this,ServiceLabList.class);
				SLLIntent.putExtra(EXTRA_MESSAGE, "");
				startActivity( SLLIntent );
			}
			else if( SharedParams.getString("OnLoginGotoShipList","n").equals("y"))
			{
						Toast toast = Toast.makeText(this,getResources().getString(R.string.strPlsWait),Toast.LENGTH_SHORT);
						toast.show();		
						Intent ShipListIntent = new Intent(MainActivity.this,ShippingList.class);
						ShipListIntent.putExtra(EXTRA_MESSAGE, "");
						startActivity( ShipListIntent );
			}
			}
			// INVISIBLE hides a button but keeps its space in the layout. The three
			// ...InShortMainMenu flags default to "y", which keeps their groups visible unless set
			// to something else.
			if (SharedParams.getString("ShortMainMenu","n").equals("y"))
			{
				Button button = (Button) findViewById(R.id.MAINRepairLabBtn);
				button.setVisibility(View.INVISIBLE);
				button = (Button) findViewById(R.id.MAINAccountSearchBtn);
				button.setVisibility(View.INVISIBLE);
				button = (Button) findViewById(R.id.MAINXeroxSearchBtn);
				button.setVisibility(View.INVISIBLE);
				button = (Button) findViewById(R.id.MAINCreateInvoiceBtn);
				button.setVisibility(View.INVISIBLE);
				button = (Button) findViewById(R.id.MAINCreateDeliveryNoteBtn);
				button.setVisibility(View.INVISIBLE);
				button = (Button) findViewById(R.id.MAINUserSetupBtn);
				button.setVisibility(View.INVISIBLE);
				if (!SharedParams.getString("ServiceInShortMainMenu","y").equals("y"))
				{
					button = (Button) findViewById(R.id.MAINServiceLabListBtn);
					button.setVisibility(View.INVISIBLE);
					button = (Button) findViewById(R.id.MAINServiceLabSearchBtn);
					button.setVisibility(View.INVISIBLE);
					button = (Button) findViewById(R.id.MAINIntoServiceBtn);
					button.setVisibility(View.INVISIBLE);
				}
				if (!SharedParams.getString("ShippingInShortMainMenu","y").equals("y"))
				{
					button = (Button) findViewById(R.id.MAINShippingListBtn);
					button.setVisibility(View.INVISIBLE);
					button = (Button) findViewById(R.id.MAINShippingSearchBtn);
					button.setVisibility(View.INVISIBLE);
					button = (Button) findViewById(R.id.MAINShippingTransferBtn);
					button.setVisibility(View.INVISIBLE);
				}
				if (!SharedParams.getString("ReportsInShortMainMenu","y").equals("y"))
				{
					button = (Button) findViewById(R.id.MAINReportsListBtn);
					button.setVisibility(View.INVISIBLE);
				}
			}
			// First keep-alive runs 5000 ms after creation. After that, RunKeepAlive sets its own
			// delay.
			HandlerKeepAlive.postDelayed(RunKeepAlive,5000);
			
			// GPS updates come at most every 5000 ms and only after at least 10 m of movement, once
			// the location permission is granted.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
				locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 5000, 10, GPSListener);
	  	}

	  /**
	   * Stops the repeating keep-alive and GPS updates so neither calls back into this finished
	   * activity.
	   */
	  public void onDestroy() {
		  HandlerKeepAlive.removeCallbacks(RunKeepAlive);
		  ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(GPSListener);
		  super.onDestroy();
	  }

	  MyLocationListener GPSListener = new MyLocationListener();
		
	
      private class MyLocationListener implements LocationListener {  
		/**
		 * Stores only the coordinates. The server receives them at the next keep-alive if
		 * SendGPSLocation is true.
		 */
		public void onLocationChanged(Location argLocation) {  
			LastGPSLatitude=argLocation.getLatitude();
			LastGPSLongitude=argLocation.getLongitude();
		}
		public void onProviderDisabled(String provider){
			// -9999 marks the disabled provider. DoKeepAlive tests latitude against it to show the
			// enable-GPS toast.
			LastGPSLatitude=-9999;
			LastGPSLongitude=-9999;
		}

		public void onProviderEnabled(String provider){
			// Clears the marker only when it is set, so a real fix already held is kept.
			if (LastGPSLatitude==-9999)
			{
				LastGPSLatitude=0.0;
				LastGPSLongitude=0.0;
			}
		}
		public void onStatusChanged(String provider, int status, Bundle extras){}
	  }
      
	  /**
	   * Back does not close the screen at once. A confirmation dialog first stops the keep-alive,
	   * cancels notifications and then finishes.
	   */
	  public void onBackPressed() {
	      new AlertDialog.Builder(this)
	          .setIcon(android.R.drawable.ic_dialog_alert)
	          .setTitle(getResources().getString(R.string.strExitBgate))
	          .setMessage(getResources().getString(R.string.strConfirmExitBgate))
	          .setPositiveButton(getResources().getString(R.string.StrConfirm), new DialogInterface.OnClickListener() {
	              @Override
	              public void onClick(DialogInterface dialog, int which) {
	            	  HandlerKeepAlive.removeCallbacks(RunKeepAlive);
	          		// mNotificationManager is assigned only when a notification is raised, so it
	          		// is non-null whenever NotificationID is above zero.
	          		if (NotificationID>0)
	        		{
	        			for (int i=1;i<=NotificationID;i++)
	        			{
	        				mNotificationManager.cancel(i);
	        			}
	        		} 
	              
	            	  finish();    
	              }
	          })
	          .setNegativeButton(getResources().getString(R.string.strCancel), null)
	          .show();
	  }
	  
	  /**
	   * Unlike DoOpenUserSetUp, this starts setup without a result and with an empty message.
	   */
	  public void OpenUserSetupActv(View myView) 
	  {
			Intent UserSetupIntent = new Intent(MainActivity.this,UserSetup.class);
			UserSetupIntent.putExtra(EXTRA_MESSAGE, "");
			startActivity( UserSetupIntent );
	  }

	  public void OpenServiceLabListActv(View myView) 
	  {
			Toast toast = Toast.makeText(this,getResources().getString(R.string.strPlsWait),Toast.LENGTH_SHORT);
			toast.show();		
			Intent ServiceLabListIntent = new Intent(MainActivity.this,ServiceLabList.class);
			ServiceLabListIntent.putExtra(EXTRA_MESSAGE, "");
			startActivity( ServiceLabListIntent );
	  }

	  public void OpenServiceLabSearchActv(View myView) 
	  {
			Toast toast = Toast.makeText(this,getResources().getString(R.string.strPlsWait),Toast.LENGTH_SHORT);
			toast.show();		
			Intent ServiceLabSearchIntent = new Intent(MainActivity.this,ServiceLabSearch.class);
			ServiceLabSearchIntent.putExtra(EXTRA_MESSAGE, "S");
			startActivity( ServiceLabSearchIntent );
	  }

	  public void OpenShippingListActv(View myView) 
	  {
			Toast toast = Toast.makeText(this,getResources().getString(R.string.strPlsWait),Toast.LENGTH_SHORT);
			toast.show();		
			Intent ShippingListIntent = new Intent(MainActivity.this,ShippingList.class);
			ShippingListIntent.putExtra(EXTRA_MESSAGE, "S");
			startActivity( ShippingListIntent );
	  }

	  public void OpenShippingSearchActv(View myView) 
	  {
			Toast toast = Toast.makeText(this,getResources().getString(R.string.strPlsWait),Toast.LENGTH_SHORT);
			toast.show();		
			Intent ShippingSearchIntent = new Intent(MainActivity.this,ShippingSearch.class);
			ShippingSearchIntent.putExtra(EXTRA_MESSAGE, "S");
			startActivity( ShippingSearchIntent );
	  }

	  public void OpenShippingTransferActv(View myView) 
	  {
			Toast toast = Toast.makeText(this,getResources().getString(R.string.strPlsWait),Toast.LENGTH_SHORT);
			toast.show();		
			Intent ShipTransferIntent = new Intent(MainActivity.this,Shipping_transfer.class);
			ShipTransferIntent.putExtra(EXTRA_MESSAGE, "S");
			startActivity( ShipTransferIntent );
	  }
	  
	  public void OpenReportsListActv(View myView) 
	  {
			Toast toast = Toast.makeText(this,getResources().getString(R.string.strPlsWait),Toast.LENGTH_SHORT);
			toast.show();		
			Intent ReportsListIntent = new Intent(MainActivity.this,ReportsList.class);
			ReportsListIntent.putExtra(EXTRA_MESSAGE, "S");
			startActivity( ReportsListIntent );
	  }

	  public void OpenFindXeroxActv(View myView) 
	  {
			Toast toast = Toast.makeText(this,getResources().getString(R.string.strPlsWait),Toast.LENGTH_SHORT);
			toast.show();		
			Intent FindXeroxIntent = new Intent(MainActivity.this,FindXerox.class);
			FindXeroxIntent.putExtra(EXTRA_MESSAGE, "S");
			startActivity( FindXeroxIntent );
	  }

	  public void OpenXeroxItemSearchActv(View myView) 
	  {
			Toast toast = Toast.makeText(this,getResources().getString(R.string.strPlsWait),Toast.LENGTH_SHORT);
			toast.show();		
			Intent XeroxItemSearchIntent = new Intent(MainActivity.this,XeroxItemSearch.class);
			XeroxItemSearchIntent.putExtra(EXTRA_MESSAGE, "S");
			startActivity( XeroxItemSearchIntent );
	  }
	  
	  /**
	   * Runs one keep-alive exchange synchronously: build form parameters, POST them, read the
	   * reply, parse it, raise notifications and update the status label. Network failures end up
	   * in ErrorFromServer instead of escaping.
	   */
	  void DoKeepAlive()
	  {
			long ConnStartTime, ConnEndTime, ConnSumTime;
			String ResultFromServer="",
					ErrorFromServer="";
			int ConnectTimeout=10,
				ReadTimeout=30;
			String ServerURL="";

			// The warning appears on each keep-alive while the server wants GPS and the provider
			// is disabled.
			if (SendGPSLocation==true)
			{
				if (LastGPSLatitude==-9999)
				{
			        Toast msg = Toast.makeText(this,
			        		getResources().getString(R.string.strGPSDisabledEnIt), Toast.LENGTH_LONG);
			        msg.show();	
				}
			}
			SharedPreferences SharedParams = getSharedPreferences(My_Params_PREFS_NAME, MODE_PRIVATE);
			ServerURL=SharedParams.getString("ServerURL","");
			String UserName=SharedParams.getString("UserName","");
			String UserPassword=SharedParams.getString("UserPassword","");
			// Timeouts are stored in seconds, possibly fractional, and converted to milliseconds;
			// "2.5" gives 2500.
			ConnectTimeout=(int)(1000*Float.parseFloat(SharedParams.getString("ConnectTimeout","10")));
			ReadTimeout=(int)(1000*Float.parseFloat(SharedParams.getString("ConnectTimeout","30")));
			// Connection time is measured around the whole request and read, including failures,
			// and shown as "C" milliseconds.
			ConnStartTime=System.currentTimeMillis();
			try
			{
				String ServerCMD="/IPhoneWebService.asp";
				URL myUrl = new URL(ServerURL +ServerCMD);
				// Every value is URL-encoded, so the body is plain ASCII. The byte count given to
				// setFixedLengthStreamingMode therefore equals its length in characters.
				String InParamsStr="UserName="+URLEncoder.encode(UserName, "UTF-8");
				InParamsStr+= "&UserPassword="+ URLEncoder.encode(UserPassword, "UTF-8");
				InParamsStr+= "&CMD="+ URLEncoder.encode("KeepAlive", "UTF-8");
				InParamsStr+= "&DeviceVersion="+ URLEncoder.encode(AndroidVersion, "UTF-8");
				InParamsStr+= "&BgateVersion="+ URLEncoder.encode(BgateVersion, "UTF-8");
				InParamsStr+= "&UniqDeviceID="+ URLEncoder.encode(SharedParams.getString("UniqDeviceID",""), "UTF-8");
				InParamsStr+= "&KeepALiveTime="+ URLEncoder.encode(SharedParams.getString("KeepALiveTime","30"), "UTF-8");
				// Coordinates are added only after a previous reply has turned SendGPSLocation on.
				if (SendGPSLocation==true)
				{
					InParamsStr+= "&LastGPSLatitude="+ URLEncoder.encode(String.valueOf(LastGPSLatitude), "UTF-8");
					InParamsStr+= "&LastGPSLongitude="+ URLEncoder.encode(String.valueOf(LastGPSLongitude), "UTF-8");
				}
				HttpURLConnection conn= (HttpURLConnection)myUrl.openConnection();
				
				conn.setConnectTimeout(ConnectTimeout);
				conn.setReadTimeout(ReadTimeout);
				
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setInstanceFollowRedirects(true);
				conn.setFixedLengthStreamingMode(InParamsStr.getBytes().length);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				PrintWriter out = new PrintWriter(conn.getOutputStream());
				out.print(InParamsStr);
				out.flush();
				out.close();
				// Reply lines are joined with no separator, so line breaks from the server are
				// lost before splitting.
				Scanner inStream = new Scanner(conn.getInputStream());
	
				while(inStream.hasNextLine())
					ResultFromServer+=(inStream.nextLine());
			} catch (MalformedURLException e) 												{ErrorFromServer="Err1:"+e.toString();}
		    catch (IOException e) 															{ErrorFromServer="Err2:"+e.toString();}

			ConnEndTime=System.currentTimeMillis();
			ConnSumTime=(ConnEndTime-ConnStartTime);
		
			String[] ResultFromServerArray=ResultFromServer.split(".");
			// The reply is parsed only if the request raised no exception.
			if (ErrorFromServer.length()==0)
			{
				// The -1 limit keeps trailing empty fields. For example,
				// "3.!!.OK.!!.y.!!.4.!!.x.!!.12.!!.Title.!!.Text" splits into eight elements.
				ResultFromServerArray=ResultFromServer.split(IPhoneDelimiter_RegExp, -1);
				if(ResultFromServerArray.length>1)
				{
					// The first field says how many further fields hold meaning: below 1 the
					// second is an error, 1 or more gives a result, above 1 adds the GPS flag, and
					// above 2 adds records.
					int ResultSetFromServer=Integer.parseInt(ResultFromServerArray[0]);
					if (ResultSetFromServer<1)
					{
						ErrorFromServer=ResultFromServerArray[1];
					}
					if (ResultSetFromServer>0)
					{
						ResultFromServer=ResultFromServerArray[1];
					}
					else
					{
						ResultFromServer="";
					}
					if (ResultSetFromServer>1)
					{
						SendGPSLocation=(ResultFromServerArray[2].equals("y") ? true : false); //Alert If GPS is Disabled 
					}
					if (ResultSetFromServer>2)
					{
						// Record width. In the example, 4 means records start at index 4, with the
						// service-lab number at i+1, the title at i+2 and the text at i+3.
						int FieldInSet=Integer.parseInt(ResultFromServerArray[3]);
						if(FieldInSet>0)
						{
							int Schedules=0;
							// Records begin at index 4 and are FieldInSet elements apart. Each
							// record reads its fields at offsets 1 to 3, so only a record whose
							// offset 3 is in the reply is read.
							for (int i=4;i+3<ResultFromServerArray.length;i=i+FieldInSet)
							{
								Schedules++;
								NotificationID++;
								// Parsing as an integer and back normalises the number, so "012"
								// becomes "12". A non-numeric field throws a
								// NumberFormatException, which this method does not catch.
								String lvMESSAGE="&ServiceLabNo="+String.valueOf(Integer.parseInt(ResultFromServerArray[i+1]));
								mBuilder = new NotificationCompat.Builder(MainActivity.this);
								mBuilder.setAutoCancel(true);
								// Only the first notification of a reply plays sound, lights and
								// vibration, so a burst of records alerts once.
								if (Schedules==1) //Set Sound to First Notification Only 
								{
									Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
									mBuilder.setSound(soundUri);
									mBuilder.setLights(Color.WHITE, 200, 2500);//color,onMS,OffMS
									long[] pattern={1000, 1000, 1000, 500,1000, 2000, 
											300, 300, 300, 300, 300, 300, 300, 300};
									mBuilder.setVibrate(pattern);
								}
								mBuilder.setSmallIcon(R.drawable.ic_launcher);
								mBuilder.setContentTitle(ResultFromServerArray[i+2]);
								mBuilder.setContentText(ResultFromServerArray[i+3]);
								mBuilder.setNumber(NotificationID);
								Intent AddReminderIntent = new Intent(MainActivity.this, ServiceLabList.class);
								AddReminderIntent.putExtra(EXTRA_MESSAGE,lvMESSAGE);
								// A distinct data URI per notification makes each Intent unequal.
								// Each PendingIntent therefore keeps its own ServiceLabNo instead
								// of reusing the first one created.
								AddReminderIntent.setData(Uri.parse("foobar://"+SystemClock.elapsedRealtime()+"/"+NotificationID));
								PendingIntent contentIntent = PendingIntent.getActivity(MainActivity.this, 0, AddReminderIntent, 0);
								mBuilder.setContentIntent(contentIntent);
								// Notification IDs continue from earlier replies, so new
								// notifications never replace older ones still shown.
								mNotificationManager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
								mNotificationManager.notify(NotificationID, mBuilder.build());
							}

						}
					}
				}
				else
					ErrorFromServer="Result From Server is Short";
			}
			// %k formats the hour without a leading zero, padded with a space.
			Time myTime = new Time(Time.getCurrentTimezone());
			myTime.setToNow();
			String MyNow=myTime.format("%k:%M:%S");
			// Whole-number part of the stored time, so "1234.7" counts as 1234.
			String LastCmdConnExecTime=SharedParams.getString("LastCmdConnExecTime","");
			int LastCmdExecTimeInt=0;
			if (LastCmdConnExecTime.length()>0)
			{
				LastCmdExecTimeInt=(int)Float.parseFloat(LastCmdConnExecTime);
				if (LastCmdExecTimeInt>MaxCmdConnExecTime)
				{
					MaxCmdConnExecTime=LastCmdExecTimeInt;
				}
			}
	
			// Errors take priority. When both error and result are empty, the label keeps its
			// previous text and colours.
			if (ErrorFromServer.length()>0)
			{
				MAINKeepAlive.setText(MyNow+" "+ErrorFromServer+" C"+ConnSumTime);
				MAINKeepAlive.setTextColor(Color.parseColor("#ffffff"));
				MAINKeepAlive.setBackgroundColor(Color.parseColor("#ff0000"));
			}
			else if (ResultFromServer.length()>0)
			{
				if (LastCmdConnExecTime.length()==0)
				{
					MAINKeepAlive.setText(ResultFromServer+" L"+MyNow+" C"+ConnSumTime);
				}
				else
				{
					// Full format: result, this connection's time, the last command text with its
					// time, and the maximum seen.
					MAINKeepAlive.setText(ResultFromServer+" C"+ConnSumTime+" "+SharedParams.getString("LastCmdSend","")+LastCmdExecTimeInt+" M"+MaxCmdConnExecTime);
				}
				MAINKeepAlive.setTextColor(Color.parseColor("#000000"));
				MAINKeepAlive.setBackgroundColor(Color.parseColor("#99ff99"));
				
			}
	  }
	    /**
	     * Key for the string each started screen receives. Its value differs between callers:
	     * empty, "S", "O" or a "&ServiceLabNo=" fragment.
	     */
	    public static final String EXTRA_MESSAGE = "com.ixlanor.MESSAGE";

	  NotificationManager mNotificationManager;

	  @Override
	  public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.activity_main, menu);
	    return true;
	  }

	  @Override
	  public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	    // The settings menu item opens setup the same way the missing-setup path does, so its
	    // result reaches onActivityResult.
	    case R.id.menu_settings:
	      this.DoOpenUserSetUp(this);
	      return true;
	    default:
	      return false;
	    }
	  }
	
	  private static final int ACTIVITY_SET_USER = 222;
	  @Override
	  public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // A toast shows the two strings UserSetup returns, only for a successful setup request.
	    if ((requestCode == ACTIVITY_SET_USER) && (resultCode == RESULT_OK)) {
	      Toast toast = Toast.makeText(this, data.getStringExtra("MyResult") + " "+data.getStringExtra("MyResult1"), Toast.LENGTH_SHORT);
	      toast.show();
	    }
	  }

	  public void DoOpenUserSetUp(MainActivity view) {
		    Intent i = new Intent(MainActivity.this, UserSetup.class);
		    i.putExtra(EXTRA_MESSAGE,"O");
		    startActivityForResult(i, ACTIVITY_SET_USER);
		  }
	  
	  /**
	   * Created as the activity is constructed, so the keep-alive runs on that thread's looper,
	   * the same thread that touches MAINKeepAlive.
	   */
	  Handler HandlerKeepAlive=new Handler();
	  Runnable RunKeepAlive=new Runnable() {
		  // Repeats for the life of the activity. Each run reads the interval again, so a changed
		  // KeepALiveTime takes effect at the next post.
		  public void run() {
			  int KeepALiveTime=30;//Second
				SharedPreferences SharedParams = getSharedPreferences(My_Params_PREFS_NAME, MODE_PRIVATE);
				// No exchange is attempted until a server URL is saved, but the loop keeps
				// rescheduling.
				if (SharedParams.getString("ServerURL","").length()>0 && !KeepAliveIsRunning){
					KeepAliveIsRunning=true;
					DoKeepAlive();
					KeepAliveIsRunning=false;
				}
				String strKeepALiveTime=SharedParams.getString("KeepALiveTime","30");
				// Seconds are converted to milliseconds: "30" gives a 30000 ms delay. An empty
				// value keeps the default of 30.
				if (strKeepALiveTime.length()>0) KeepALiveTime=Integer.parseInt(strKeepALiveTime);
				HandlerKeepAlive.postDelayed(this,KeepALiveTime*1000);
		  }
	  };

      /**
       * Each missing permission is requested separately with request code 1, so several prompts
       * may appear in turn on first launch.
       */
      public void requestRuntimePermission() 
  	{

  		if (ContextCompat.checkSelfPermission(this,
  				Manifest.permission.WRITE_EXTERNAL_STORAGE)
  				!= PackageManager.PERMISSION_GRANTED) {
  			{
  				ActivityCompat.requestPermissions(this,
  						new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
  						1);

  			}
  		}
  		if (ContextCompat.checkSelfPermission(this,
  				Manifest.permission.ACCESS_FINE_LOCATION)
  				!= PackageManager.PERMISSION_GRANTED) {
  			{
  				ActivityCompat.requestPermissions(this,
  						new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
  						1);

  			}
  		}
  		if (ContextCompat.checkSelfPermission(this,
  				Manifest.permission.CAMERA)
  				!= PackageManager.PERMISSION_GRANTED) {
  			{
  				ActivityCompat.requestPermissions(this,
  						new String[] { Manifest.permission.CAMERA },
  						1);

  			}
  		}
  		if (ContextCompat.checkSelfPermission(this,
  				Manifest.permission.READ_PHONE_STATE)
  				!= PackageManager.PERMISSION_GRANTED) {
  			{
  				ActivityCompat.requestPermissions(this,
  						new String[] { Manifest.permission.READ_PHONE_STATE },
  						1);

  			}
  		}
  	}	    
}
