/*
 * Shows one help page chosen by the integer HELP_TOPIC extra. onCreate maps the topic to a toolbar
 * title and an HTML string made of the topic's resource text followed by the shared footer, then
 * loads that HTML into the WebView. With no extras the about-program page is shown; a topic
 * matching no branch gets the activity's own title and a short heading. The Up button finishes the
 * activity.
 */
package com.fennetor.proton;

import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;

public class HelpActivity extends AppCompatActivity
{
	private String strTitle;

	public ProtonApp app;

	//----------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);

		app = ProtonApp.getInstance();
		
		// Used only when the intent has no extras; if extras exist without HELP_TOPIC, getInt
		// returns 0, which is then compared like any other topic.
		int HelpTopic = ProtonApp.HELP_ABOUT_PROGRAM;
		Bundle extras = getIntent().getExtras(); 
		if( extras != null ) 
		{ 
			HelpTopic = extras.getInt("HELP_TOPIC");
		}  

		setContentView(R.layout.activity_help);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);

		WebView wv1 = (WebView)findViewById(R.id.helpWebView);
		String str;

		if( HelpTopic == ProtonApp.HELP_TOPIC_RTEMP )
		{
			strTitle = "Rezystancja";

			// Each branch appends helpFooter after the topic text, so every page ends with the
			// same footer.
			str = getResources().getString(R.string.helpTempR) + getResources().getString(R.string.helpFooter);
		}

		else if( HelpTopic == ProtonApp.HELP_TOPIC_CALCLIGHT )
		{
			strTitle = "Oświetlenie";
			str = getResources().getString(R.string.helpCalcLight) + getResources().getString(R.string.helpFooter);
		}

		else if( HelpTopic == ProtonApp.HELP_TOPIC_CALCIP )
		{
			strTitle = "Stopień ochrony";
			str = getResources().getString(R.string.helpCalcIP) + getResources().getString(R.string.helpFooter);
		}

		else if( HelpTopic == ProtonApp.HELP_TOPIC_CALCPOWER )
		{
			strTitle = "Obwody AC";
			str = getResources().getString(R.string.helpCalcPOWER) + getResources().getString(R.string.helpFooter);
		}

		else if( HelpTopic == ProtonApp.HELP_TOPIC_CALCIDD )
		{
			strTitle = "Kable i przewody";
			// This topic loads the same helpCalcPOWER text as the AC circuits topic, only under a
			// different title.
			str = getResources().getString(R.string.helpCalcPOWER) + getResources().getString(R.string.helpFooter);
		}

		else if( HelpTopic == ProtonApp.HELP_TOPIC_CALCSOLAR )
		{
			strTitle = "Instalacje PV";
			str = getResources().getString(R.string.helpCalcSOLAR) + getResources().getString(R.string.helpFooter);
		}

		else if( HelpTopic == ProtonApp.HELP_ABOUT_PROGRAM )
		{
			strTitle = getString(R.string.strHelpFullVersionTitle) ;
			str = getResources().getString(R.string.helpAboutProgram) + getResources().getString(R.string.helpFooter);
		}

		else
		{
			// getTitle returns a CharSequence; the cast relies on it being a String.
			strTitle = (String)this.getTitle();
			str = "<h1>Brak pomocy</h1>";
		}

		
		collapsingToolbarLayout.setTitle(strTitle);

		// Loads the string as UTF-8 HTML with no base URL, so the page can only use content
		// embedded in the string itself.
		wv1.loadDataWithBaseURL(null, str, "text/html", "UTF-8", null);

		// Shows the Up arrow, whose click onOptionsItemSelected handles by finishing.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
