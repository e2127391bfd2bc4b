/*
 * Shows the site's RSS feed as a list and opens a tapped entry's link in a browser. onCreate
 * starts loadRSSFeedItems with the feed address whatever the connectivity check finds; that check
 * only adds a toast. The task shows a non-cancellable progress dialog and parses the feed in the
 * background into one map per item in rssItemList. It then posts a Runnable to the UI thread to
 * bind that list to the ListView, and dismisses the dialog when done.
 */
package com.fennetor.proton;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.fennetor.proton.isepl.Internet;
import com.fennetor.proton.isepl.RSSFeed;
import com.fennetor.proton.isepl.RSSItem;
import com.fennetor.proton.isepl.RSSParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * RSS news reader
 */
public class ToolsRSSActivity extends AppCompatActivity {
	RSSFeed rssFeed;
	/**
	 * Filled on the background thread and bound to the adapter on the UI thread; each map's keys
	 * are the TAG_ constants.
	 */
	ArrayList<HashMap<String,String>> rssItemList = new ArrayList<HashMap<String,String>>();
	RSSParser rssParser = new RSSParser();
	List<RSSItem> rssItems = new ArrayList<RSSItem>();
	ListView lv;

	// XML node keys
	private static String TAG_TITLE = "title";
	private static String TAG_LINK = "link";
	private static String TAG_PUB_DATE = "pubDate";
	private static String TAG_GUID = "guid";
	private static String TAG_DESRIPTION = "description";

	// Progress Dialog
	private ProgressDialog pDialog;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rss_activity);

		lv = (ListView) findViewById(R.id.rssListView);
		getIntent();

		// Link to RSS Feed
		String strUrl = System.getProperty("proton.tools.url", "https://tools.example") + "/index.php?format=feed";

		Internet internet = new Internet(getApplicationContext());
		if(!internet.cd.isConnectingToInternet())
		{
			Toast.makeText(getApplicationContext(), getString(R.string.strToolsNoInternet), Toast.LENGTH_LONG).show(); 
		}
		
		new loadRSSFeedItems().execute(strUrl);

		// Open the item's page in the browser
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// Reads the link from the row's page_url view, which the adapter fills from the
				// item's link key.
				Uri uri = Uri.parse(((TextView) view.findViewById(R.id.page_url)).getText().toString());
				Intent webPage = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(webPage);
			}

		});
	}

	@Override
	protected void onDestroy()
	{
		// The loading dialog goes with the screen; a load still running finds it dismissed.
		if (pDialog != null && pDialog.isShowing())
		{
			pDialog.dismiss();
		}
		super.onDestroy();
	}

	class loadRSSFeedItems extends AsyncTask<String, String, String>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			pDialog = new ProgressDialog(ToolsRSSActivity.this);
			pDialog.setMessage(getString(R.string.strToolsNewsLoading));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args)
		{
			String feedUrl = args[0];

			rssItems = rssParser.getRSSFeedItems(feedUrl);

			for (RSSItem item : rssItems)
			{
				HashMap<String, String> map = new HashMap<String, String>();

				map.put(TAG_TITLE, item.getTitle());
				map.put(TAG_LINK, item.getLink());
				map.put(TAG_PUB_DATE, item.getPubdate());

				String description = item.getDescription();
				// Taking only 100 char from description in order to display
				if(description.length() > 100)
				{
					// Cut to 97 characters plus two dots, so a 150-character description becomes
					// 99 characters.
					description = description.substring(0, 97) + "..";
				}

				map.put(TAG_DESRIPTION, description);

				rssItemList.add(map);
			}

			// populating list with rss data
			runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					// Keys and view ids pair by position: link to page_url, title to title,
					// pubDate to pub_date, and description to the link view.
					SimpleAdapter adapter = new SimpleAdapter(ToolsRSSActivity.this, rssItemList, R.layout.rss_item_list_row, new String[] {
							TAG_LINK, TAG_TITLE, TAG_PUB_DATE, TAG_DESRIPTION }, new int[] { R.id.page_url, R.id.title, R.id.pub_date, R.id.link });

					lv.setAdapter(adapter);
				}
			});
			return null;
		}

		@Override
		protected void onPostExecute(String string)
		{
			// The dialog is dismissed even when the feed returned no items.
			pDialog.dismiss();
		}
	}
}
