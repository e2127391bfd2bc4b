/*
 * Downloads lighting norms and protection device data from the tools server and replaces the
 * matching local tables through the app's database adapter. A tap on the download button starts
 * the single DownloadData task, but only when a connection is reported and the task has not yet
 * run. The task first fetches manufacturers, then each manufacturer's protections, then each
 * protection's ias rows. After that it fetches norms, their groups and each group's values, with
 * one GET request per parent row. Parent loops write progress_pos, progress_max and
 * progress_description before calling the child fetch, which combines them with its own index into
 * publishProgress calls for the bar and text. m_Error is set by failed or malformed responses and
 * decides the final message in onPostExecute.
 */
package com.fennetor.proton;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fennetor.proton.isepl.Internet;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToolsDownloadActivity extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Set in onCreate from ProtonApp.getInstance(); its protonDBAdapter receives every delete and
	 * insert the download makes.
	 */
	public ProtonApp app;
	/**
	 * Shared progress state: the manufacturer or norm loop writes it for the current parent row,
	 * and the child loop reads it when building progress text, so it must be set before the child
	 * fetch runs.
	 */
	private String progress_description;
	private int progress_max;
	private int progress_pos;
	/**
	 * Created once in onCreate; an AsyncTask instance can execute only once, so only the first
	 * accepted tap on the download button starts a download.
	 */
	DownloadData mDownloadData;
	/**
	 * Written from the background thread and read in onPostExecute; a true value makes the final
	 * text report an interrupted download.
	 */
	boolean m_Error;
	private static final String TAG_SUCCESS = "success";
	
	// The tools server's address; the system property proton.tools.url points it elsewhere.
	private static String url_get_lighting_data = System.getProperty("proton.tools.url", "https://tools.example") + "/proton/lighting/index.php";
	private static String url_get_protections_data = System.getProperty("proton.tools.url", "https://tools.example") + "/proton/protections/index.php";
	
	// oswietlenie
	JSONArray norms = null;
	/**
	 * Each array holds the latest response array of its kind and is overwritten by every request
	 * of that kind.
	 */
	JSONArray groups = null;
	JSONArray values = null;
	
	// zabezpieczenia
	JSONArray manufacturers = null;
	JSONArray protections = null;
	JSONArray ias = null;

	// JSON Parser
	JSONParser jsonParser = new JSONParser();

	ProgressBar progressBar;
	ProgressBar taskProgressBar;
	
	TextView progressTextView;
	
	Button toolsDownloadBtn;
	Button toolsDownloadOkBtn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tools_download);

		app = ProtonApp.getInstance();
		toolsDownloadBtn = (Button) findViewById(R.id.toolsDownloadBtn);
		toolsDownloadOkBtn = (Button) findViewById(R.id.toolsDownloadOkbtn);
		
		toolsDownloadBtn.setOnClickListener(this);
		toolsDownloadOkBtn.setVisibility(View.GONE);
		
		progressBar = (ProgressBar) findViewById(R.id.downloadProgressBar);
		progressBar.setVisibility(View.GONE);
		
		taskProgressBar = (ProgressBar) findViewById(R.id.taskProgressBar);
		taskProgressBar.setVisibility(View.GONE);
		
		progressTextView = (TextView) findViewById(R.id.downloadProgressTextView);
		progressTextView.setVisibility(View.GONE);
		
		mDownloadData = new DownloadData();
	}

	@Override
	public void onClick(View v)
	{
		// Cleared on any click, before the task can be started.
		m_Error = false;
		Internet con;
		switch(v.getId())
		{
		case R.id.toolsDownloadOkbtn:
			moveTaskToBack(true);
			break;
		case R.id.toolsDownloadBtn:
			con = new Internet(getApplicationContext());
			// A second tap while the download runs starts nothing.
			if(con.cd.isConnectingToInternet() && mDownloadData.getStatus() == AsyncTask.Status.PENDING)
			{
				mDownloadData.execute();
			}
			else
			{
				// Shown both when no connection is reported and when the task has already left
				// PENDING.
				Toast.makeText(getApplicationContext(), "Podłącz się do internetu!", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}
	
	/**
	 * The String parameters and result are unused; progress is sent as five strings: kind,
	 * maximum, value and two text lines.
	 */
	class DownloadData extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progressTextView.setVisibility(View.VISIBLE);
			progressTextView.setText("Laczenie z tools.example.");
			taskProgressBar.setProgress(0);
			progressBar.setVisibility(View.VISIBLE);
		}
		@Override
		protected void onProgressUpdate(String... progress)
		{
			super.onProgressUpdate(progress);
			String type = progress[0];
			// Only these two kinds are handled; any other first value is ignored.
			if(type.equals("LightingStandards") || type.equals("Protections"))
			{
				// Both publishProgress callers pass String.valueOf of ints here, so these parse as
				// numbers.
				int progressMax = Integer.valueOf(progress[1]);
				int progressValue = Integer.valueOf(progress[2]);
				String progressInfo1 = progress[3];
				String progressInfo2 = progress[4];
				taskProgressBar.setMax(progressMax);
				taskProgressBar.setProgress(progressValue);
				progressTextView.setText(progressInfo1 + "\n" + progressInfo2);
				taskProgressBar.setVisibility(View.VISIBLE);
				// The download button is hidden at the first progress step, and onPostExecute
				// hides it too, so it does not return.
				toolsDownloadBtn.setVisibility(View.GONE);
			}
		}
		
		@Override
		protected String doInBackground(String... s)
		{
			// Each part deletes its old tables only once the server has answered with data.
			// Runs before the lighting part, and a JSONException that reaches here does not stop
			// the lighting download.
			try
			{
				if (!SaveProtectionsManufacturers()) m_Error = true;
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			
			try
			{
				// Runs even when the protections part failed; m_Error then stays true from the
				// first part.
				if (!SaveLightStandards()) m_Error = true;
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			return null;
		}
		
		private boolean SaveLightStandards() throws JSONException
		{
			// Ustawienie parametrow
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("c", "norms"));
			params.add(new BasicNameValuePair("p", "getall"));
			JSONObject json;
			try
			{
				json = jsonParser.makeHttpRequest(url_get_lighting_data,
						"GET", params);
				int success = json.getInt(TAG_SUCCESS);
				// Any success value other than 1 returns false before anything is deleted, and
				// doInBackground then sets m_Error.
				if(success!=1)
				{
					return false;
				}
				norms = json.getJSONArray("norms");
				// Child tables are cleared before their parents: values, then groups, then
				// standards.
				app.protonDBAdapter.deleteAllLightValues();
				app.protonDBAdapter.deleteAllLightGroups();
				app.protonDBAdapter.deleteAllLightStandards();
				for (int i = 0; i < norms.length(); i++)
				{
					// A cancelled task stops here and keeps the rows inserted so far after the
					// tables were cleared.
					if(isCancelled()) break;
					JSONObject c = norms.getJSONObject(i);
					String srv_id = c.getString("id");
					String normDescription = c.getString("description");
					String normReference = c.getString("reference");
					// The value is discarded; the call only makes a missing licdate throw
					// JSONException, which ends the loop through the catch below.
					c.getString("licdate");
					progress_pos = i;
					progress_max = norms.length();
					progress_description = normReference;
					// The local id returned by insertLightStandard links the groups, while the
					// server id selects them in the groups request.
					SaveLightGroups(srv_id, app.protonDBAdapter.insertLightStandard(normDescription, normReference));
				}
			}
			catch (JSONException e) { m_Error = true; e.printStackTrace(); } 
			catch (NullPointerException e) { m_Error = true; e.printStackTrace(); }
			// Also reached after a caught exception, so the return value reports only a non-1
			// success; failures inside are reported through m_Error.
			return true;
		}
		
		private boolean SaveLightGroups(String param_normId, long localNormId) throws JSONException
		{
			// Ustawienie parametrow
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			params.clear();
			params.add(new BasicNameValuePair("c", "groups"));
			params.add(new BasicNameValuePair("p", "getall"));
			params.add(new BasicNameValuePair("n", param_normId));
			JSONObject json = jsonParser.makeHttpRequest(url_get_lighting_data,
						"GET", params);
			// A missing success field or a null response throws out of this method to
			// SaveLightStandards' catch, which ends the norm loop.
			int success = json.getInt(TAG_SUCCESS);
			// A success other than 1 skips this norm's groups without setting m_Error.
			if(success==1)
			{
				groups = json.getJSONArray("groups");
				try
				{
					for (int i = 0; i < groups.length(); i++)
					{
						if(isCancelled()) break;
						JSONObject c = groups.getJSONObject(i);
						long srv_id = c.getLong("id");
						String groupDescription = c.getString("description");
						String groupReference = c.getString("reference");
						c.getLong("norm_id");
						long localGroupId = app.protonDBAdapter.insertLightGroup(groupDescription, groupReference, localNormId);
						// Each norm spans 100 units. With 3 norms, at norm index 1 and group index
						// 2 of 4, the value is 100 + 200/4 = 150 of max 300. Integer division
						// drops fractions.
						int progressValue = (progress_pos * 100) + (i * 100) / groups.length();
						publishProgress("LightingStandards", String.valueOf(progress_max * 100), String.valueOf(progressValue), 
								"Norma #" + String.valueOf(progress_pos + 1) + "/" + String.valueOf(progress_max) + ": " + progress_description,
								"Grupa #" + String.valueOf(i + 1) + "/" + String.valueOf(groups.length()) + ": " + groupReference + "...");
						// A JSON or null failure in SaveLightValues lands in the catch below and
						// ends this norm's groups; the next norm still proceeds.
						SaveLightValues(srv_id, localGroupId);
					}
				}
				catch (JSONException e) { m_Error = true; e.printStackTrace(); } 
				catch (NullPointerException e) { m_Error = true; e.printStackTrace(); }
			}
			return true;
		}

		private boolean SaveLightValues(long param_groupId, long localGroupId) throws JSONException
		{
			// Ustawienie parametrow
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			params.clear();
			params.add(new BasicNameValuePair("c", "values"));
			params.add(new BasicNameValuePair("p", "getall"));
			params.add(new BasicNameValuePair("n", String.valueOf(param_groupId)));
			JSONObject json = jsonParser.makeHttpRequest(url_get_lighting_data,
					"GET", params);
			int success = json.getInt(TAG_SUCCESS);
			if(success==1)
			{
				values = json.getJSONArray("values");
				for (int i = 0; i < values.length(); i++)
				{
					if(isCancelled()) break;
					JSONObject c = values.getJSONObject(i);
					c.getString("id");
					String valueDescription = c.getString("description");
					String valueReference = c.getString("reference");
					c.getString("group_id");
					String valueNotes = c.getString("notes");
					// A missing description, reference, group_id, notes, value_E, value_UGRL or
					// value_UY throws out to SaveLightGroups; only value_RA has a default.
					Double valueEl = c.getDouble("value_E");
					Double valueUgrl = c.getDouble("value_UGRL");
					Double valueRa; 
					try
					{
						valueRa = c.getDouble("value_RA");
					}
					catch (JSONException e) { valueRa = 0.0d; }
					Double valueUy = c.getDouble("value_UY");
					// The argument order differs from the read order: Uy is passed before Ugrl and
					// Ra.
					app.protonDBAdapter.insertLightValue(valueDescription, valueReference, valueNotes, localGroupId, valueEl, valueUy, valueUgrl, valueRa);
				}
			}
			return true;
		}
		
		private boolean SaveProtectionsManufacturers() throws JSONException
		{
			// Ustawienie parametrow
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("c", "manufacturers"));
			params.add(new BasicNameValuePair("p", "getall"));
			JSONObject json;
			try
			{
				json = jsonParser.makeHttpRequest(url_get_protections_data,
						"GET", params);
				int success = json.getInt(TAG_SUCCESS);
				if(success!=1)
				{
					// Returns before deletion, so the old protection tables stay untouched on a
					// non-1 success.
					return false;
				}
				manufacturers = json.getJSONArray("manufacturers");
				// Clears ias, then protections, then manufacturers, each level before its parent.
				app.protonDBAdapter.deleteAllProtectionsIa();
				app.protonDBAdapter.deleteAllProtectionsProtections();
				app.protonDBAdapter.deleteAllProtectionsManufacturers();
				for (int i = 0; i < manufacturers.length(); i++)
				{
					if(isCancelled()) break;
					JSONObject c = manufacturers.getJSONObject(i);
					long srv_manufacturer_id = c.getLong("id");
					String manufacturerDescription = c.getString("description");
					progress_pos = i;
					progress_max = manufacturers.length();
					progress_description = manufacturerDescription;
					// The local manufacturer id from the insert links the protections, while the
					// server id selects them on the server.
					SaveProtectionsProtections(srv_manufacturer_id, app.protonDBAdapter.insertProtectionsManufacturer(manufacturerDescription));
				}
			}
			catch (JSONException e) { m_Error = true; e.printStackTrace(); } 
			catch (NullPointerException e) { m_Error = true; e.printStackTrace(); }
			return true;
		}
		
		private boolean SaveProtectionsProtections(long param_manufacturerId, long localManufacturerId) throws JSONException
		{
			// Ustawienie parametrow
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			params.clear();
			params.add(new BasicNameValuePair("c", "protections"));
			params.add(new BasicNameValuePair("p", "getall"));
			params.add(new BasicNameValuePair("n", String.valueOf(param_manufacturerId)));
			JSONObject json = jsonParser.makeHttpRequest(url_get_protections_data,
						"GET", params);
			int success = json.getInt(TAG_SUCCESS);
			// A success other than 1 skips this manufacturer's protections with no error recorded;
			// an exception thrown above ends the manufacturer loop in
			// SaveProtectionsManufacturers.
			if(success==1)
			{
				protections = json.getJSONArray("protections");
				try
				{
					for (int i = 0; i < protections.length(); i++)
					{
						if(isCancelled()) break;
						JSONObject c = protections.getJSONObject(i);
						long srv_protection_id = c.getLong("id");
						int protectionType = c.getInt("type");
						String protectionDescription = c.getString("description");
						double protectionIn = 0;
						// A missing or non-numeric in value stores 0.
						try { protectionIn = c.getDouble("in"); } 
						catch (JSONException e) { }
						long localProtectionId = app.protonDBAdapter.insertProtectionsProtection(protectionType, protectionDescription, protectionIn, localManufacturerId);
						// Uses the same 100-units-per-parent scale as the lighting progress, with
						// manufacturers as the parents.
						int progressValue = (progress_pos * 100) + (i * 100) / protections.length();
						publishProgress("Protections", String.valueOf(progress_max * 100), String.valueOf(progressValue), 
								"Producent #" + String.valueOf(progress_pos + 1) + "/" + String.valueOf(progress_max) + ": " + progress_description,
								"Zabezpieczenie #" + String.valueOf(i + 1) + "/" + String.valueOf(protections.length()) + ": " + protectionDescription + "...");
						// Failures thrown by SaveProtectionsIas are caught below and end this
						// manufacturer's protections.
						SaveProtectionsIas(srv_protection_id, localProtectionId);
					}
				}
				catch (JSONException e) { m_Error = true; e.printStackTrace(); } 
				catch (NullPointerException e) { m_Error = true; e.printStackTrace(); }
			}
			return true;
		}

		private boolean SaveProtectionsIas(long param_protectionId, long localProtectionId) throws JSONException
		{
			// Ustawienie parametrow
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			params.clear();
			params.add(new BasicNameValuePair("c", "ias"));
			params.add(new BasicNameValuePair("p", "getall"));
			params.add(new BasicNameValuePair("n", String.valueOf(param_protectionId)));
			JSONObject json = jsonParser.makeHttpRequest(url_get_protections_data,
					"GET", params);
			int success = json.getInt(TAG_SUCCESS);
			if(success==1)
			{
				ias = json.getJSONArray("ias");
				for (int i = 0; i < ias.length(); i++)
				{
					if(isCancelled()) break;
					JSONObject c = ias.getJSONObject(i);
					c.getLong("id");
					Double t01; Double t02; Double t04;
					Double t1; Double t4; Double t5; Double in;
					// If any of the seven fields is missing or not numeric, all seven are stored
					// as 0, including those already read; a row lacking t_5 stores 0 for t_01 as
					// well.
					try
					{
						t01 = c.getDouble("t_01");
						t02 = c.getDouble("t_02");
						t04 = c.getDouble("t_04");
						t1 = c.getDouble("t_1");
						t4 = c.getDouble("t_4");
						t5 = c.getDouble("t_5");
						in = c.getDouble("in");
					}
					catch (JSONException e) { t01=0d; t02=0d; t04=0d; t1=0d; t4=0d; t5=0d; in=0d; }
					// in is passed first, ahead of the six time values.
					app.protonDBAdapter.insertProtectionsIa(in, t01, t02, t04, t1, t4, t5, localProtectionId);
				}
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(String s)
		{
			progressBar.setVisibility(View.GONE);
			taskProgressBar.setVisibility(View.GONE);
			toolsDownloadBtn.setVisibility(View.GONE);
			// m_Error is read here on the UI thread, after doInBackground has returned.
			if(isCancelled() || m_Error)
			{
				progressTextView.setText("Pobieranie danych zosta\u0142o przerwane!");
			}
			else
			{
				progressTextView.setText("Zako\u0144czono pobieranie danych");
			}
		}
	}
}
