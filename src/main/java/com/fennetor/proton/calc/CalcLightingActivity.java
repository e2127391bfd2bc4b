/*
 * Works out how many lighting measurement points a rectangular room needs from its length, width
 * and height typed into three fields. getUiValues copies the fields into L, W and H. calculate
 * derives a minimum count from the room index K and a recommended grid, writing both into two
 * result fields and a text summary. The pair runs at start with the defaults 10, 6 and 3.5, on a
 * click on any input or the summary, on Enter or D-pad centre in an input, and from the calc menu
 * action. Another button opens LightStandardsActivity, and the help button opens HelpActivity
 * unless the hidehelpbutton preference hides it.
 */
package com.fennetor.proton.calc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fennetor.proton.HelpActivity;
import com.fennetor.proton.LightStandardsActivity;
import com.fennetor.proton.ProtonApp;
import com.fennetor.proton.R;

import java.util.Locale;

public class CalcLightingActivity extends AppCompatActivity implements View.OnClickListener, EditText.OnKeyListener {
    private EditText lightingEditTextL;
    private EditText lightingEditTextW;
    private EditText lightingEditTextH;
    private EditText lightingEditTextOpt;
    private EditText lightingEditTextMin;
    private Button btnLightingStandard;

    private TextView lightingTextViewOutput;

    /**
     * Last successfully parsed sizes; calculate reads only these, never the EditTexts.
     */
    private double L = 0;
    private double W = 0;
    private double H = 0;

    private double N_MINIMALNE; // minimalna liczba punktów pomiarowych
    private double N_ZALECANE;  // zalecana liczba punktów pomiarowych
    public ProtonApp app;


    /**
     * An empty field keeps the previous value instead of resetting it to 0. Non-numeric text ends
     * the reading, and that field and the ones after it keep their previous values too.
     */
    void getUiValues()
    {
        try {
        // przypisanie zmiennych
        String strL = lightingEditTextL.getText().toString();
        if(strL.length() > 0) {
            L = Double.parseDouble(strL);;
        }

        String strW = lightingEditTextW.getText().toString();
        if(strW.length() > 0) {
            W = Double.parseDouble(strW);
        }

        String strH = lightingEditTextH.getText().toString();
        if(strH.length() > 0) {
            H = Double.parseDouble(strH);
        }
        } catch (NumberFormatException ex) {
            // previous values stay
        }
    }

    /**
     * K = L·W / (H·(L + W)), or 0 when H is not positive. With the defaults 10, 6 and 3.5, K =
     * 60/56 ≈ 1.07, so the minimum is 9, the grid step is 1.00, and 10 x 6 = 60 points are
     * recommended. Results are written only when L and W are both positive; otherwise the shown
     * text stays as it was. Always returns 0.
     */
    int calculate()
    {
        double K;
        N_MINIMALNE = 0;
        N_ZALECANE = 0;

        // Obliczenie współczynnika K
        if(H > 0)
            K = (L * W) / (H * (L + W));
        else
            K = 0;

        // K of 0 gives 0 points, K below 1 gives 4, below 2 gives 9, below 3 gives 16, and from 3
        // on 25. A negative K matches no branch and keeps the 0 set above.
        if (K == 0)
            N_MINIMALNE = 0;
        else if (K > 0 && K < 1)
            N_MINIMALNE = 4;
        else if (K >= 1 && K < 2 )
            N_MINIMALNE = 9;
        else if (K >= 2 && K < 3)
            N_MINIMALNE = 16;
        else if (K >= 3)
            N_MINIMALNE = 25;

        // obliczenie liczby punktów zalecanych
        if(L > 0 && W > 0)
        {
            /* Obliczenia na podstawie: PN-EN 12464-1

             */

            double divL = 0;
            double divW = 0;
            double maxL = 0;
            double minK = 0;

            // obliczenie stosunków L do W
            if(L > W)
                divL = L / W;
            else
                divW = W / L;

            // znajdź wartość największą
            if(divL > 0) // jeśli stosunek jest dodatni, to oznacza, że największa wartość to L (dłuższy bok)
                maxL = L;
            else
                maxL = W;

            // minK is the longer side, unless one side is more than twice the other, in which case
            // it is the shorter: 10 x 6 gives 10, while 20 x 5 gives 5. When L equals W, maxL
            // holds W, which equals L, so this branch runs and picks L.
            if(maxL == L ) //jeśli największa wartości to L
            {
                // oblicz stosun L do W oraz W do L
                if ((L / W) > 2 || (W / L) > 2)
                    minK = W;
                else
                    minK = L;
            }
            else // największa wartość to W
            {
                if ((L / W) > 2 || (W / L) > 2)
                    minK = L;
                else
                    minK = W;
            }

            // przelicznik sprawdloności geometrycznej
            double kSl = 0.2 * Math.pow(5.0, Math.log10(minK));

            // przelicznik sprawloności geometrycznej nie może być większy od 10
            if(kSl > 10)
                kSl = 10;

            // kSl = 0.2·5^log10(minK), capped at 10: minK 10 gives 1.0, minK 1000 gives 25 and so
            // 10. Each side is cut into whole steps by rounding up, so L = 10.5 with step 1 gives
            // 11.
            double L1 = Math.ceil(L / kSl);
            double W1 = Math.ceil(W / kSl);

            double N1 = L1 * W1;
            N_ZALECANE = N1;

            // Uses the default locale, so the step's decimal separator follows the device; the
            // defaults show 60 (10 x 6) 1.00 m where the separator is a point.
            lightingEditTextOpt.setText(String.format("%.0f (%.0f x %.0f) %.2f m", N1, L1, W1, kSl));
            lightingEditTextMin.setText(String.format("%.0f", N_MINIMALNE));

            String lightStr = String.format("Zalecana liczba punktów pomiarowych wg. PN-EN 12464-1:2012 to %.0f. ", N_ZALECANE) +
                              String.format("Wymagana minimalna liczba punktów pomiarowych to %.0f.", N_MINIMALNE);
            lightingTextViewOutput.setText(Html.fromHtml(String.format(Locale.US, lightStr)));
        }
        return 0;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
// Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.calc, menu);
        // The shared calc menu carries a PDF action that this screen hides; action_calc
        // recalculates in onOptionsItemSelected.
        menu.findItem(R.id.action_renderpdf).setVisible(false);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L = 0;
        W = 0;
        H = 0;
        N_MINIMALNE = 0;
        app = ProtonApp.getInstance();
        setContentView(R.layout.calc_lighting);
        lightingEditTextL = (EditText)super.findViewById(R.id.lightingEditTextL);
        lightingEditTextW = (EditText)super.findViewById(R.id.lightingEditTextW);
        lightingEditTextH = (EditText)super.findViewById(R.id.lightingEditTextH);
        lightingEditTextOpt = (EditText)super.findViewById(R.id.lightingEditTextOptPoints);
        lightingEditTextMin = (EditText)super.findViewById(R.id.lightingEditTextMINPoints);

        lightingTextViewOutput = (TextView) super.findViewById(R.id.lightingOutput);

        this.btnLightingStandard = (Button) super.findViewById(R.id.btnLightingStandard);
        btnLightingStandard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CalcLightingActivity.this, LightStandardsActivity.class);
                intent.putExtra("SHOWRESULTS", true);
                startActivity(intent);
            }
        });

        // Defaults are written before getUiValues runs below, so the first calculate already shows
        // a result.
        lightingEditTextL.setText("10");
        lightingEditTextL.setOnClickListener(this);
        lightingEditTextL.setOnKeyListener(this);
        lightingEditTextW.setText("6");
        lightingEditTextW.setOnClickListener(this);
        lightingEditTextW.setOnKeyListener(this);
        lightingEditTextH.setText("3.5");
        lightingEditTextH.setOnClickListener(this);
        lightingEditTextH.setOnKeyListener(this);

        lightingTextViewOutput.setOnClickListener(this);

        // zmiana tytułu
        setTitle(R.string.lightingStrTitle);
        getUiValues();
        calculate();

        FloatingActionButton helpButton = (FloatingActionButton) findViewById(R.id.helpbutton);

        // Odczytaj, czy ukryc guzik pomocy
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // The preference defaults to false, so the help button shows unless it has been set.
        boolean hidehelp = SP.getBoolean("hidehelpbutton", false);
        if (hidehelp) helpButton.setVisibility(View.GONE);
        else helpButton.setVisibility(View.VISIBLE);

        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getBaseContext(), HelpActivity.class);
                i.putExtra("HELP_TOPIC", ProtonApp.HELP_TOPIC_CALCLIGHT);
                startActivity(i);
            }
        });

    }

    @Override
    public void onClick(View view) {
        getUiValues();
        calculate();

    }

    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        // Only the key-down of Enter or D-pad centre acts, so one press recalculates once. The
        // keyboard is hidden through the pressed view's window token. Returning false lets the
        // EditText still handle the key.
        if(keyEvent.getAction() == KeyEvent.ACTION_DOWN )
            if(( i == KeyEvent.KEYCODE_DPAD_CENTER) || (i == KeyEvent.KEYCODE_ENTER)) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                getUiValues();
                calculate();
            }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();  // close this activity and return to preview activity (if there is any)
                return true;
            // Same recalculation as a click, then hides the keyboard of whichever view has the
            // focus.
            case R.id.action_calc:
                getUiValues();
                calculate();
                try {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
                }
                catch (NullPointerException ex)
                {
                    // no view has the focus: no keyboard to hide
                }
                return true;

            case R.id.action_renderpdf:
                return true;

        }

        return super.onOptionsItemSelected(item);
    }
}
