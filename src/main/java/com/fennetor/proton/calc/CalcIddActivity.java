/*
 * Android screen that computes Idd for a cable conductor from its cross-section and installation
 * conditions, or, in a second mode, lets a calling activity pick those conditions and returns
 * them. Each spinner or radio change copies the widget state into the activity's fields. Calculate
 * then multiplies a base value from GetIdd by temperature, ground-resistance and grouping factors,
 * rounds the product up to a half step and shows it as HTML. The static helpers take every input
 * as a parameter and read no instance fields, so GetS can reuse them to find the smallest standard
 * section that reaches a required value. The mode comes from the FUNC extra of the starting
 * intent, and in selection mode OK and Cancel hand the chosen parameters back as result extras.
 */
package com.fennetor.proton.calc;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.fennetor.proton.HelpActivity;
import com.fennetor.proton.ProtonApp;
import com.fennetor.proton.R;

import java.util.Locale;

/**
 * The activity is its own listener for clicks, keys, spinner selections and the material radio
 * group, so every handler reads and writes the same parameter fields below.
 */
public class CalcIddActivity extends AppCompatActivity implements View.OnClickListener, View.OnKeyListener,
               AdapterView.OnItemSelectedListener, RadioGroup.OnCheckedChangeListener
{
    // Constants       
    public static final int IDD_MAT_CU = 0;
    /**
     * Material codes are set from the radio group in onCheckedChanged, not from a spinner
     * position.
     */
    public static final int IDD_MAT_AL = 1;

    /**
     * Insulation codes equal positions in the insulation spinner, whose two entries are PVC and
     * XLPE/EPR, because onItemSelected stores the selected position directly.
     */
    public static final int IDD_ISOL_PVC  = 0;
    public static final int IDD_ISOL_XLPE = 1;
    public static final int IDD_ISOL_MINERAL = 2;

    /**
     * Arrangement codes are positions in the iddStrArrArr resource array shown by the arrangement
     * spinner; D alone switches grouping to WTK and enables the ground-resistance factor.
     */
    public static final int IDD_ARR_A1 = 0;
    public static final int IDD_ARR_A2 = 1;
    public static final int IDD_ARR_B1 = 2;
    public static final int IDD_ARR_B2 = 3;
    public static final int IDD_ARR_C  = 4;
    public static final int IDD_ARR_D  = 5;
    public static final int IDD_ARR_E  = 6;
    public static final int IDD_ARR_F  = 7;
    public static final int IDD_ARR_G  = 8;

    /**
     * Positions in the work-condition spinner, whose labels are 1-faz and 3-faz in that order;
     * GetIdd chooses its k and alpha pair by this code.
     */
    public static final int IDD_WC_2 = 0;
    public static final int IDD_WC_3 = 1;

    /**
     * Positions in the RCG spinner, whose labels are 1, 1.5, 2, 2.5 and 3 K*m/W.
     */
    public static final int IDD_RCG_1_0 = 0;
    public static final int IDD_RCG_1_5 = 1;
    public static final int IDD_RCG_2_0 = 2;
    public static final int IDD_RCG_2_5 = 3;
    public static final int IDD_RCG_3_0 = 4;
        
    /**
     * Screen modes chosen from the FUNC intent extra in onCreate.
     */
    public static final int IDD_FUNC_CALC_IDD = 0;
    public static final int IDD_FUNC_SELECT_COND = 1;
    
    // Global application settings
    public ProtonApp app;
    
    private RadioGroup material;
    
    /**
     * OK and Cancel are visible only in selection mode.
     */
    Button buttonOk;
    Button buttonCancel;
    private TextView Output;
    private TextView tvIntro;
    private TextView tvHelp;
    /**
     * Rows shown or hidden in onCreate according to the mode.
     */
    TableRow trS;
    TableRow trWC;
    TableRow trBtns;
    
    // Idd calculation parameters
    private double S = 0.0;
    /**
     * T is the temperature in degrees C parsed from the temperature spinner label; S above is the
     * section in mm2 parsed from the section spinner label.
     */
    private double T = 0.0;
    /**
     * ARR, MAT, ISOL, WC and RCG hold the codes above, W the circuit count parsed from its label,
     * and WTP/WTK the grouping-type positions GetKObw uses for A1 to C and for D respectively.
     */
    private int ARR, MAT, ISOL, WC, RCG, W, WTP, WTK;
    private Spinner IddspinnerS, IddspinnerT, IddspinnerIsol, IddspinnerArr, IddspinnerWC, IddspinnerRCG, IddspinnerW, IddspinnerWTK, IddspinnerWTP;
              
    /**
     * One of the IDD_FUNC_ codes; fixed once onCreate has read the intent.
     */
    private int ActivityFunc;
        
    /**
     * Recomputes from the fields and writes HTML into Output; returns 0 in every case. The section
     * line and condition text are built first, and the result line is prefixed last so it is shown
     * at the top.
     */
    int Calculate()
    {
         String strOut = "";

         strOut += String.format("<BR>" + getResources().getString(R.string.iddStrOutS) +" [mm2]. ", S);
         strOut += GetCondString(this, MAT, ISOL, ARR, WC, T, W, WTP, WTK);
         strOut += ".";
         // Example: Cu, PVC, A1, 3-phase code, S=2.5 gives 10.4*2.5^0.605 ≈ 18.1; at T=30 with one
         // circuit away from D, all three factors are 1.0.
         double Idd = GetIdd(S, MAT, ISOL, ARR, WC) * GetKTemp(T, ISOL, ARR) * GetKRCG(ARR, RCG) * GetKObw(ARR, W, WTP, WTK);
         // Rounds up to the next multiple of 0.5: 18.1*2=36.2, ceil gives 37, halved gives 18.5;
         // an exact 18.5 stays 18.5.
         Idd = Math.ceil(Idd * 2) / 2;
         strOut = String.format("<B>" + getResources().getString(R.string.iddStrOutIdd) + "</B>", Idd) + strOut;
                
         // When the app reports that it needs an update, the whole text, result included, is
         // replaced by the bold appStrOutLic message.
         if (app.NeedUpdate())
         {
           strOut = "<B>" + getResources().getString(R.string.appStrOutLic) + "</B>";
         }

         // strOut is used as a format string with no arguments, so a percent sign already in it is
         // parsed again as a format specifier.
         Output.setText(Html.fromHtml(String.format(Locale.US, strOut)));
      
      return 0;
    }
    
    /**
     * Builds a comma-separated description of the conditions from string resources, ending with a
     * period; it depends only on its arguments and the resources of act. Insulation and
     * work-condition codes other than the ones handled add no text. arr, WTP and WTK index
     * resource arrays directly, so they must lie within those arrays.
     */
    static String GetCondString(Activity act, int mat, int isol, int arr, int wc, double T, int W, int WTP, int WTK)
    {
        String strCond = "";
        
        if (mat == IDD_MAT_CU) strCond += act.getResources().getString(R.string.iddStrOutMatCu);
        else strCond += act.getResources().getString(R.string.iddStrOutMatAl);

        switch (isol)
        {
          case IDD_ISOL_PVC: strCond += ", " + act.getResources().getString(R.string.iddStrOutIsolPVC); break;
          case IDD_ISOL_XLPE: strCond += ", " + act.getResources().getString(R.string.iddStrOutIsolXLPE); break;
        }

        strCond += ", " + act.getResources().getString(R.string.iddStrOutArr);
        strCond += " " + act.getResources().getStringArray(R.array.iddStrArrArr)[arr];

        switch (wc)
        {
           case IDD_WC_2: strCond += ", " + act.getResources().getString(R.string.iddStrOutWC2); break;
           case IDD_WC_3: strCond += ", " + act.getResources().getString(R.string.iddStrOutWC3); break;
        }

        // The iddStrOutT resource pattern receives T as its only argument.
        strCond += String.format(", " + act.getResources().getString(R.string.iddStrOutT) + "[oC]", T);

        // Grouping text appears only for more than one circuit, matching onItemSelected, which
        // hides both grouping rows when W is 1; arrangement D reads the WTK array and every other
        // arrangement reads WTP.
        if (W > 1)
        {
           strCond += String.format(", " + act.getResources().getString(R.string.iddStrOutW), W);
           if (arr != IDD_ARR_D)
           {
              strCond += ", " + act.getResources().getString(R.string.iddStrOutWTP);
              strCond += act.getResources().getStringArray(R.array.iddStrArrWTP)[WTP];
           }
           else
           {
              strCond += ", " + act.getResources().getString(R.string.iddStrOutWTK);
              strCond += " " + act.getResources().getStringArray(R.array.iddStrArrWTK)[WTK];
           }
        }
            
        strCond += ".";
        return strCond;
    }
        
    /**
     * Linear search of the spinner items using equals; returns the last matching position, or 0
     * when none matches. With the default W=0, "0" is not a label, so the circuit spinner starts
     * at position 0, label 1.
     */
    private int getSpinnerIndex(Spinner spinner, String val)
    {
      int index = 0;
      
      for (int i = 0; i < spinner.getCount(); i++)
      {
        if (spinner.getItemAtPosition(i).equals(val))
        {
           index = i;
        }
      }
      return index;
    }    
           
   /**
    * Reverse of the calculation: walks the standard sections upward and returns the first whose
    * derated value, computed as in Calculate but without the half-step rounding, is at least Idd;
    * returns 0.0 when even 300 falls short. Note RCG sits between W and WTP here, unlike the other
    * helpers.
    */
   static double GetS(double Idd, int mat, int isol, int arr, int wc, double T, int W, int RCG, int WTP, int WTK)
    {
      double S;
      
      // Same sixteen values as the section spinner labels in onCreate.
      double stdS[] = { 1.5, 2.5, 4.0, 6.0, 10.0, 16.0, 25.0, 35.0, 50.0, 70.0, 95.0, 120.0, 150.0, 185.0, 240.0, 300.0 };
      // Count of stdS entries; it has to change together with the array.
      int stdSc = 16;
      
      for (int i=0; i < stdSc; i++)
      {
        S = stdS[i];
        // Example: for a required 18 with Cu, PVC, A1, 3-phase code, T=30 and one circuit, 1.5
        // gives about 13.3 and 2.5 about 18.1, so 2.5 is returned.
        if (GetIdd(S, mat, isol, arr, wc) * GetKTemp(T, isol, arr) * GetKRCG(arr, RCG) * GetKObw(arr, W, WTP, WTK) >= Idd)
        {
          return S;
        }
      }  
      
      return 0.0; 
    }

  /**
   * Base value as a power law k*S^alpha, with k and alpha looked up by insulation, material,
   * arrangement and work condition. For C in all four tables, and for A2 in the aluminium PVC and
   * both XLPE tables, a second pair applies above a section threshold. A combination with no entry
   * leaves k at 0, so the result is 0.
   */
  static double GetIdd(double S, int mat, int isol, int arr, int wc)
  {
    // Calculate Idd for the given conductor section
    double Idd = 0.0;
    
    double k = 0.0;
    double alpha = 0.0;
    
    if (isol == IDD_ISOL_PVC)
    {
      if (mat == IDD_MAT_CU)
      {
        switch (arr)
        {
          case IDD_ARR_A1: k = (wc == IDD_WC_2)?11.2:10.4; alpha=(wc == IDD_WC_2)?0.6118:0.605; break;
          case IDD_ARR_A2: k = (wc == IDD_WC_2)?10.8:10.1; alpha=(wc == IDD_WC_2)?0.6015:0.592; break;
          case IDD_ARR_B1: k = (wc == IDD_WC_2)?13.5:11.84; alpha=(wc == IDD_WC_2)?0.625:0.628; break;
          case IDD_ARR_B2: k = (wc == IDD_WC_2)?13.1:11.65; alpha=(wc == IDD_WC_2)?0.6:0.6005; break;
          // Threshold is inclusive: S=16 still uses the first pair, and 25 uses the second.
          case IDD_ARR_C:  k = (S <= 16.0)? ((wc == IDD_WC_2)? 15.0 : 13.5) : ((wc == IDD_WC_2)? 15.0 : 12.4); 
                           alpha = (S <= 16.0)? ((wc == IDD_WC_2)? 0.625 : 0.605) : ((wc == IDD_WC_2)? 0.625 : 0.635);
                           break;
          case IDD_ARR_D: k = (wc == IDD_WC_2)?17.6:14.6; alpha=(wc == IDD_WC_2)?0.551:0.55; break;
          case IDD_ARR_E: 
          case IDD_ARR_F: 
          case IDD_ARR_G:
          // E, F, G and any unknown code fall through to zero coefficients.
          default: k=0.0; alpha=0.0; 
        }
      }
      else if (mat == IDD_MAT_AL)
      {
        switch (arr)
        {
          case IDD_ARR_A1: k = (wc == IDD_WC_2)?8.61:7.94; alpha=(wc == IDD_WC_2)?0.616:0.612; break;
          // Threshold 120 is inclusive: S=120 uses the first pair and 150 the second.
          case IDD_ARR_A2: k = (S <= 120.0)?((wc == IDD_WC_2)?8.361:7.712):((wc == IDD_WC_2)?7.84:7.225); alpha=(S <= 120.0)?((wc == IDD_WC_2)?0.6025:0.5984):((wc == IDD_WC_2)?0.616:0.612); break;    
          case IDD_ARR_B1: k = (wc == IDD_WC_2)?10.51:9.265; alpha=(wc == IDD_WC_2)?0.6254:0.627; break;
          case IDD_ARR_B2: k = (wc == IDD_WC_2)?10.24:9.03; alpha=(wc == IDD_WC_2)?0.5994:0.601; break;
          case IDD_ARR_C:  k = (S <= 16.0)? ((wc == IDD_WC_2)? 11.6 : 10.5) : ((wc == IDD_WC_2)? 10.55 : 9.536); 
                           alpha = (S <= 16.0)? ((wc == IDD_WC_2)? 0.625 : 0.625) : ((wc == IDD_WC_2)? 0.64 : 0.6324);
                           break;
          case IDD_ARR_D: k = (wc == IDD_WC_2)?13.5:11.3; alpha=(wc == IDD_WC_2)?0.551:0.55; break;
          case IDD_ARR_E: 
          case IDD_ARR_F: 
          case IDD_ARR_G:
          default: k=0.0; alpha=0.0; 
        }    
      }
    }
    else if (isol == IDD_ISOL_XLPE)
    {
      if (mat == IDD_MAT_CU)
      {
        switch (arr)
        {
          case IDD_ARR_A1: k = (wc == IDD_WC_2)?14.9:13.34; alpha=0.611; break;
          case IDD_ARR_A2: k = (S <= 120.0)?((wc == IDD_WC_2)?14.46:12.95):((wc == IDD_WC_2)?13.56:12.14); alpha=(S <= 120.0)?((wc == IDD_WC_2)?0.598:0.598):((wc == IDD_WC_2)?0.611:0.611); break;    
          case IDD_ARR_B1: k = (wc == IDD_WC_2)?17.76:16.62; alpha=(wc == IDD_WC_2)?0.625:0.6252; break;
          case IDD_ARR_B2: k = (wc == IDD_WC_2)?17.25:15.17; alpha=0.6; break;
          case IDD_ARR_C:  k = (S <= 16.0)? ((wc == IDD_WC_2)? 18.77 : 17.0) : ((wc == IDD_WC_2)? 17.0 : 15.4); 
                           alpha = (S <= 16.0)? ((wc == IDD_WC_2)? 0.628 : 0.623) : ((wc == IDD_WC_2)? 0.65 : 0.635);
                           break;
          case IDD_ARR_D: k = (wc == IDD_WC_2)?20.8:17.3; alpha=(wc == IDD_WC_2)?0.548:0.549; break;
          case IDD_ARR_E: 
          case IDD_ARR_F: 
          case IDD_ARR_G:
          default: k=0.0; alpha=0.0; 
        }
      }
      else if (mat == IDD_MAT_AL)
      {
        switch (arr)
        {
          case IDD_ARR_A1: k = (wc == IDD_WC_2)?11.6:10.9; alpha=(wc == IDD_WC_2)?0.615:0.605; break;
          case IDD_ARR_A2: k = (S <= 120.0)?((wc == IDD_WC_2)?11.26:10.58):((wc == IDD_WC_2)?10.56:9.92); alpha=(S <= 120.0)?((wc == IDD_WC_2)?0.602:0.592):((wc == IDD_WC_2)?0.615:0.605); break;    
          case IDD_ARR_B1: k = (wc == IDD_WC_2)?13.95:12.3; alpha=(wc == IDD_WC_2)?0.627:0.63; break;
          case IDD_ARR_B2: k = (wc == IDD_WC_2)?13.5:11.95; alpha=(wc == IDD_WC_2)?0.603:0.605; break;
          case IDD_ARR_C:  k = (S <= 16.0)? ((wc == IDD_WC_2)? 14.8 : 13.5) : ((wc == IDD_WC_2)? 12.6 : 11.5); 
                           alpha = (S <= 16.0)? ((wc == IDD_WC_2)? 0.625 : 0.625) : ((wc == IDD_WC_2)? 0.648 : 0.639);
                           break;
          case IDD_ARR_D: k = (wc == IDD_WC_2)?15.8:13.3; alpha=(wc == IDD_WC_2)?0.55:0.551; break;
          case IDD_ARR_E: 
          case IDD_ARR_F: 
          case IDD_ARR_G:
          default: k=0.0; alpha=0.0; 
        }    
      }
    }

    // Worked value: XLPE, Cu, D, WC code 0, S=10 gives 20.8*10^0.548 ≈ 73.5.
    Idd = k * Math.pow(S, alpha);
    
    return Idd;
  }
  
  /**
   * Grouping factor from a table row chosen by WTP for A1 to C, or by WTK for D, and a column wCnt
   * = W-1, so one circuit reads column 0 and six read column 5. Other arrangements, or a WTP/WTK
   * code without a row, keep the factor 1.0. Example: W=3, A1, WTP=0 gives wCnt=2 and 0.7.
   */
  static double GetKObw(int arr, int W, int WTP, int WTK)
  {
     // Calculate Kobv factor for grouped cable arrangement
     
     double ret = 1.0;

     // Scratch table refilled on each call; only the first nine slots (WTP rows) or six slots (WTK
     // rows) are set, and the rest stay 0.0.
     double kArr[] = new double[20];
     int wCnt = 0;

     // W of 0 or less also reads column 0, the same as a single circuit.
     if (W > 0) wCnt = W - 1;

     switch (arr)
     {
       case IDD_ARR_C:
       case IDD_ARR_B2: 
       case IDD_ARR_B1: 
       case IDD_ARR_A2: 
       case IDD_ARR_A1:
          switch (WTP)
          {
            case 0: kArr[0] = 1.0; kArr[1] = 0.8; kArr[2] = 0.7; kArr[3] = 0.65; kArr[4] = 0.6; kArr[5] = 0.57; kArr[6] = 0.54; kArr[7] = 0.52; kArr[8] = 0.5; ret = kArr[wCnt]; break;
            case 1: kArr[0] = 1.0; kArr[1] = 0.85; kArr[2] = 0.79; kArr[3] = 0.75; kArr[4] = 0.73; kArr[5] = 0.72; kArr[6] = 0.72; kArr[7] = 0.71; kArr[8] = 0.7; ret = kArr[wCnt]; break;
            // The only row whose single-circuit entry is 0.95 rather than 1.0.
            case 2: kArr[0] = 0.95; kArr[1] = 0.81; kArr[2] = 0.72; kArr[3] = 0.68; kArr[4] = 0.66; kArr[5] = 0.64; kArr[6] = 0.63; kArr[7] = 0.62; kArr[8] = 0.61; ret = kArr[wCnt]; break;
            case 3: kArr[0] = 1.0; kArr[1] = 0.88; kArr[2] = 0.82; kArr[3] = 0.77; kArr[4] = 0.75; kArr[5] = 0.73; kArr[6] = 0.73; kArr[7] = 0.72; kArr[8] = 0.72; ret = kArr[wCnt]; break;
            case 4: kArr[0] = 1.0; kArr[1] = 0.87; kArr[2] = 0.82; kArr[3] = 0.8; kArr[4] = 0.8; kArr[5] = 0.79; kArr[6] = 0.79; kArr[7] = 0.78; kArr[8] = 0.78; ret = kArr[wCnt]; break;
          }
          break;
       case IDD_ARR_D:
         switch (WTK)
         {
            case 0: kArr[0] = 1.0; kArr[1] = 0.75; kArr[2] = 0.65; kArr[3] = 0.6; kArr[4] = 0.55; kArr[5] = 0.5; ret = kArr[wCnt]; break;
            case 1: kArr[0] = 1.0; kArr[1] = 0.8; kArr[2] = 0.7; kArr[3] = 0.6; kArr[4] = 0.55; kArr[5] = 0.55; ret = kArr[wCnt]; break;
            case 2: kArr[0] = 1.0; kArr[1] = 0.85; kArr[2] = 0.75; kArr[3] = 0.7; kArr[4] = 0.65; kArr[5] = 0.6; ret = kArr[wCnt]; break;
            case 3: kArr[0] = 1.0; kArr[1] = 0.9; kArr[2] = 0.8; kArr[3] = 0.75; kArr[4] = 0.7; kArr[5] = 0.7; ret = kArr[wCnt]; break;
            case 4: kArr[0] = 1.0; kArr[1] = 0.9; kArr[2] = 0.85; kArr[3] = 0.8; kArr[4] = 0.8; kArr[5] = 0.8; ret = kArr[wCnt]; break;
            case 5: kArr[0] = 1.0; kArr[1] = 0.85; kArr[2] = 0.75; kArr[3] = 0.7; kArr[4] = 0.65; kArr[5] = 0.6; ret = kArr[wCnt]; break;
            case 6: kArr[0] = 1.0; kArr[1] = 0.9; kArr[2] = 0.85; kArr[3] = 0.8; kArr[4] = 0.8; kArr[5] = 0.8; ret = kArr[wCnt]; break;
            case 7: kArr[0] = 1.0; kArr[1] = 0.95; kArr[2] = 0.9; kArr[3] = 0.85; kArr[4] = 0.85; kArr[5] = 0.8; ret = kArr[wCnt]; break;
            case 8: kArr[0] = 1.0; kArr[1] = 0.95; kArr[2] = 0.95; kArr[3] = 0.9; kArr[4] = 0.9; kArr[5] = 0.9; ret = kArr[wCnt]; break;
            case 9: kArr[0] = 1.0; kArr[1] = 0.8; kArr[2] = 0.7; kArr[3] = 0.65; kArr[4] = 0.6; kArr[5] = 0.6; ret = kArr[wCnt]; break;
            case 10: kArr[0] = 1.0; kArr[1] = 0.9; kArr[2] = 0.8; kArr[3] = 0.75; kArr[4] = 0.7; kArr[5] = 0.7; ret = kArr[wCnt]; break;
            case 11: kArr[0] = 1.0; kArr[1] = 0.9; kArr[2] = 0.85; kArr[3] = 0.8; kArr[4] = 0.8; kArr[5] = 0.8; ret = kArr[wCnt]; break;
            case 12: kArr[0] = 1.0; kArr[1] = 0.95; kArr[2] = 0.9; kArr[3] = 0.9; kArr[4] = 0.9; kArr[5] = 0.9; ret = kArr[wCnt]; break;
         }
         break;
     }

     return ret;

  }

  /**
   * Temperature factor from 5-degree bands with inclusive upper bounds; e.g. t=22 or t=25 for PVC
   * away from D falls in (20,25] and gives 1.06. The factor is 1.0 in (15,20] for D and in (25,30]
   * elsewhere. Above the last band, 60 for PVC and 80 for XLPE, it returns 0.0, which zeroes the
   * product in Calculate; other insulation codes return 1.0.
   */
  static double GetKTemp(double t, int isol, int arr)
  {
    if (isol==IDD_ISOL_PVC)
    {
       if (arr==IDD_ARR_D)
       {
          // Anything at or below 10, negatives included, takes the first band.
          if (t <= 10) return 1.10;
          if (t > 10 && t <= 15) return 1.05;
          if (t > 15 && t <= 20) return 1.0;
          if (t > 20 && t <= 25) return 0.95;
          if (t > 25 && t <= 30) return 0.89;
          if (t > 30 && t <= 35) return 0.84;
          if (t > 35 && t <= 40) return 0.77;
          if (t > 40 && t <= 45) return 0.71;
          if (t > 45 && t <= 50) return 0.63;
          if (t > 50 && t <= 55) return 0.55;
          if (t > 55 && t <= 60) return 0.45;

          return 0.0;
       }
       else
       {
          if (t <= 10) return 1.22;
          if (t > 10 && t <= 15) return 1.17;
          if (t > 15 && t <= 20) return 1.12;
          if (t > 20 && t <= 25) return 1.06;
          if (t > 25 && t <= 30) return 1.0;
          if (t > 30 && t <= 35) return 0.94;
          if (t > 35 && t <= 40) return 0.84;
          if (t > 40 && t <= 45) return 0.79;
          if (t > 45 && t <= 50) return 0.71;
          if (t > 50 && t <= 55) return 0.61;
          if (t > 55 && t <= 60) return 0.50;

          return 0.0;
       }
    }
    else if (isol== IDD_ISOL_XLPE) //XLPE
    {
       if (arr==IDD_ARR_D)
       {
          if (t <= 10) return 1.07;
          if (t > 10 && t <= 15) return 1.04;
          if (t > 15 && t <= 20) return 1.0;
          if (t > 20 && t <= 25) return 0.96;
          if (t > 25 && t <= 30) return 0.93;
          if (t > 30 && t <= 35) return 0.89;
          if (t > 35 && t <= 40) return 0.85;
          if (t > 40 && t <= 45) return 0.80;
          if (t > 45 && t <= 50) return 0.76;
          if (t > 50 && t <= 55) return 0.71;
          if (t > 55 && t <= 60) return 0.65;
          if (t > 60 && t <= 65) return 0.60;
          if (t > 65 && t <= 70) return 0.53;
          if (t > 70 && t <= 75) return 0.46;
          if (t > 75 && t <= 80) return 0.38;
          return 0.0;
       }
       else
       {
          if (t <= 10) return 1.15;
          if (t > 10 && t <= 15) return 1.12;
          if (t > 15 && t <= 20) return 1.08;
          if (t > 20 && t <= 25) return 1.04;
          if (t > 25 && t <= 30) return 1.0;
          if (t > 30 && t <= 35) return 0.96;
          if (t > 35 && t <= 40) return 0.91;
          if (t > 40 && t <= 45) return 0.87;
          if (t > 45 && t <= 50) return 0.82;
          if (t > 50 && t <= 55) return 0.76;
          if (t > 55 && t <= 60) return 0.71;
          if (t > 60 && t <= 65) return 0.65;
          if (t > 65 && t <= 70) return 0.58;
          if (t > 70 && t <= 75) return 0.50;
          if (t > 75 && t <= 80) return 0.41;

          return 0.0;
       }
    }

    return 1.0;
  }

  /**
   * Ground-resistance factor applied only for arrangement D: position 2.5 gives 1.0, lower
   * resistance raises the factor and 3 lowers it. Any other arrangement or unknown RCG code
   * returns 1.0.
   */
  static double GetKRCG(int arr, int RCG)
  {
     double ret = 1.0;
     if (arr==IDD_ARR_D)
     {
        switch (RCG)
        {
           case IDD_RCG_1_0: ret = 1.18; break;
           case IDD_RCG_1_5: ret = 1.1; break;
           case IDD_RCG_2_0: ret = 1.05; break;
           case IDD_RCG_2_5: ret = 1.0; break;
           case IDD_RCG_3_0: ret = 0.96; break;
        }
     }

     return ret;
  }

    /**
     * Sets defaults, lets a SELECT_COND intent overwrite them, then builds each spinner with its
     * selection taken from the fields, so that onItemSelected, which rereads every spinner, reads
     * back the same settings. The widgets shown depend on ActivityFunc.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
      super.onCreate(savedInstanceState);
            
      // Defaults: A1, copper, PVC, 3-phase code, RCG 2.5, no grouping, 20 degrees.
      ARR=IDD_ARR_A1;
      MAT=IDD_MAT_CU;
      ISOL=IDD_ISOL_PVC;
      WC=IDD_WC_3;
      RCG=IDD_RCG_2_5;
      W=0;
      WTP=0;
      WTK=0;
      T = 20.0;
      
      // Pick up global application settings
      app = ProtonApp.getInstance();
      
      ActivityFunc = IDD_FUNC_CALC_IDD;
      
      // Without extras the screen stays in calculation mode with the defaults; when extras exist,
      // FUNC is used without a null check, so callers must supply it.
      Bundle bndl = getIntent().getExtras();
      if (bndl != null)
      {
         String strFunc = bndl.getString("FUNC");
         
         if (strFunc.compareTo("CALC_IDD") == 0)
         {            
            ActivityFunc =  IDD_FUNC_CALC_IDD;                        
         }
         else if (strFunc.compareTo("SELECT_COND") == 0)
         {
            ActivityFunc = IDD_FUNC_SELECT_COND;
                            
            // Reads every parameter with the same keys that onClick writes back on OK; a missing
            // int key reads as 0 and a missing IDD_T as 0.0.
            MAT = bndl.getInt("IDD_MAT");
            ARR = bndl.getInt("IDD_ARR");
            WC = bndl.getInt("IDD_WC");
            ISOL = bndl.getInt("IDD_ISOL");
            RCG = bndl.getInt("IDD_RCG");
            T = bndl.getDouble("IDD_T");
            W = bndl.getInt("IDD_W");
            WTP = bndl.getInt("IDD_WTP");
            WTK = bndl.getInt("IDD_WTK");
         }                
      }      

      // The layout has to be set before any findViewById below.
      setContentView(R.layout.calc_idd);
          
      // Get layout rows
      trS = (TableRow) super.findViewById(R.id.IddTableRowS);
      trBtns = (TableRow) super.findViewById(R.id.IddTableRowButtons);
      trWC = (TableRow) super.findViewById(R.id.IddTableRowWC);
            
      // Get Section spinner
      IddspinnerS = (Spinner) super.findViewById(R.id.IddSpinnerS);        
      // Labels are parsed into S in onItemSelected.
      String[] Sc = {"1.5", "2.5", "4", "6", "10", "16", "25", "35", "50", "70", "95", "120", "150", "185", "240", "300" };
      ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, Sc);
      adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
      IddspinnerS.setAdapter(adapter);
      IddspinnerS.setOnItemSelectedListener(this);
      IddspinnerS.setPrompt(Html.fromHtml(getResources().getString(R.string.iddStrSTitle) + " [mm<sup>2</sup>]"));
            
      // Get material type radio group
      material = (RadioGroup) super.findViewById(R.id.iddMatType);
        
      // Both radio buttons get click listeners that reach the default branch of onClick and
      // recalculate, while the group listener only stores MAT.
      final RadioButton matCu = (RadioButton) super.findViewById(R.id.iddMatCu);
      RadioButton matAl = (RadioButton) super.findViewById(R.id.iddMatAl);

      matCu.setOnClickListener(this);
      matAl.setOnClickListener(this);

      material.setOnCheckedChangeListener(this);

      // Shows MAT, which may have come from the extras.
      if (MAT == IDD_MAT_CU)
      {
         material.check(R.id.iddMatCu);
      }
      else 
      {
         material.check(R.id.iddMatAl);
      }      
      
      // Get insulation type spinner        
      IddspinnerIsol = (Spinner) super.findViewById(R.id.IddSpinnerIsol);        
      
      String[] IsolTitle = {"PVC", "XLPE, EPR" };
      adapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, IsolTitle);
      adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
      IddspinnerIsol.setAdapter(adapter);
      IddspinnerIsol.setOnItemSelectedListener(this);
      IddspinnerIsol.setPrompt(Html.fromHtml(getResources().getString(R.string.iddStrIsolTitle)));
      // Spinner positions equal the ISOL code, so the field selects the entry directly.
      IddspinnerIsol.setSelection(ISOL);

      // Get cables arrangement spinner
      IddspinnerArr = (Spinner) super.findViewById(R.id.IddSpinnerArr);        
      String[] ArrTitle = getResources().getStringArray(R.array.iddStrArrArr); 
      adapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, ArrTitle);
      adapter.setDropDownViewResource(R.layout.multiline_spinner_dropdown_item);
      IddspinnerArr.setAdapter(adapter);
      IddspinnerArr.setOnItemSelectedListener(this);
      IddspinnerArr.setPrompt(Html.fromHtml(getResources().getString(R.string.iddStrArrTitle)));                  
      IddspinnerArr.setSelection(ARR);
      
      // Get work condition spinner
      IddspinnerWC = (Spinner) super.findViewById(R.id.IddSpinnerWC);        
      // Position 0 is IDD_WC_2 and position 1 is IDD_WC_3.
      String[] WCTitle = {"1-faz", "3-faz"};
      adapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, WCTitle);
      adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
      IddspinnerWC.setAdapter(adapter);
      IddspinnerWC.setOnItemSelectedListener(this);
      IddspinnerWC.setPrompt(Html.fromHtml(getResources().getString(R.string.iddStrWCTitle)));
      IddspinnerWC.setSelection(WC);

      // Get thermal resistance of ground spinner
      IddspinnerRCG = (Spinner) super.findViewById(R.id.IddSpinnerRCG);        
      String[] RCGTitle = {"1", "1.5", "2", "2.5", "3"};
      adapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, RCGTitle);
      adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
      IddspinnerRCG.setAdapter(adapter);
      IddspinnerRCG.setOnItemSelectedListener(this);
      IddspinnerRCG.setPrompt(Html.fromHtml(getResources().getString(R.string.iddStrRCGTitle) + " [K*m/W]"));                  
      IddspinnerRCG.setSelection(RCG);
      
      // Get temperature spinner
      IddspinnerT = (Spinner) super.findViewById(R.id.IddSpinnerT);        
      // Whole degrees; the starting position is found by formatting T with no decimals, so T=20.0
      // selects 20 and a value not in the list selects 10.
      String[] TTitle = {"10", "15", "20", "25", "30", "35", "40", "45", "50", "55", "60", "65", "70", "75", "80", "85", "90", "95"};
      adapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, TTitle);
      adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
      IddspinnerT.setAdapter(adapter);
      IddspinnerT.setOnItemSelectedListener(this);      
      IddspinnerT.setPrompt(Html.fromHtml(getResources().getString(R.string.iddStrTTitle) + " [<sup>o</sup>C]"));                  
      IddspinnerT.setSelection(getSpinnerIndex(IddspinnerT, String.format("%.0f", T)));
       
      // Get number of cable circuits spinner
      IddspinnerW = (Spinner) super.findViewById(R.id.IddSpinnerW);        
      String[] WTitle = {"1", "2", "3", "4", "5", "6"};
      adapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, WTitle);
      adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
      IddspinnerW.setAdapter(adapter);
      IddspinnerW.setOnItemSelectedListener(this);
      IddspinnerW.setPrompt(Html.fromHtml(getResources().getString(R.string.iddStrWTitle)));                  
      IddspinnerW.setSelection(getSpinnerIndex(IddspinnerW, String.format("%d", W)));
      
      // Get grouping type spinner used with arrangements A1..C
      IddspinnerWTP = (Spinner) super.findViewById(R.id.IddSpinnerWTP);        
      // The selected position becomes WTP directly and picks the GetKObw row with the same number.
      String[] WTPTitle = getResources().getStringArray(R.array.iddStrArrWTP);
      adapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, WTPTitle);
      adapter.setDropDownViewResource(R.layout.multiline_spinner_dropdown_item);
      IddspinnerWTP.setAdapter(adapter);
      IddspinnerWTP.setOnItemSelectedListener(this);
      IddspinnerWTP.setPrompt(Html.fromHtml(getResources().getString(R.string.iddStrWTPTitle)));                  
      IddspinnerWTP.setSelection(WTP);

      // Get grouping type spinner used with arrangement D
      IddspinnerWTK = (Spinner) super.findViewById(R.id.IddSpinnerWTK);        
      // The selected position becomes WTK and picks the matching D row of GetKObw.
      String[] WTKTitle = getResources().getStringArray(R.array.iddStrArrWTK);
      adapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, WTKTitle);
      adapter.setDropDownViewResource(R.layout.multiline_spinner_dropdown_item);
      IddspinnerWTK.setAdapter(adapter);
      IddspinnerWTK.setOnItemSelectedListener(this);
      IddspinnerWTK.setPrompt(Html.fromHtml(getResources().getString(R.string.iddStrWTKTitle)));                  
      IddspinnerWTK.setSelection(WTK);
      
      // Get Text and numeric views
      tvIntro = (TextView) super.findViewById(R.id.textViewIntro);
      Output = (TextView) super.findViewById(R.id.iddOutput);
      tvHelp = (TextView) super.findViewById(R.id.iddHelp);
        
      buttonOk = (Button) super.findViewById(R.id.iddButtonOK);
      buttonOk.setOnClickListener(this);
      
      buttonCancel = (Button) super.findViewById(R.id.iddButtonCancel);
      buttonCancel.setOnClickListener(this);
      
      // Tapping the result text recalculates through the default branch of onClick.
      Output.setOnClickListener(this);
      
      // Enter or D-pad center on the radio buttons also recalculates through onKey.
      matCu.setOnKeyListener(this);
      matAl.setOnKeyListener(this);
    
      // Set activity main functionality
      if (ActivityFunc == IDD_FUNC_SELECT_COND)
      {         
         tvIntro.setText(R.string.iddStrSelectTitle);
         trS.setVisibility(View.GONE);
         trWC.setVisibility(View.GONE);
         trBtns.setVisibility(View.VISIBLE);         
         Output.setVisibility(View.GONE);
         tvHelp.setVisibility(View.GONE);         
      }
      else // ActivityFunc == IDD_FUNC_CALC_IDD
      {
         tvIntro.setText(R.string.iddStrTitle);
         trS.setVisibility(View.VISIBLE);
         trWC.setVisibility(View.VISIBLE);
         trBtns.setVisibility(View.GONE);         
         Output.setVisibility(View.VISIBLE);
         tvHelp.setVisibility(View.VISIBLE);
         tvHelp.setText(R.string.iddHelp);         
      }

      // Runs with the current fields; S is still 0.0 here, so the result is 0 until onItemSelected
      // parses the section spinner.
      Calculate();

        // Floating help button
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.helpbutton);

        // The hidehelpbutton preference defaults to false, so the button is shown unless it was
        // set.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        boolean hideHelpButton = prefs.getBoolean("hidehelpbutton", false);

        if (hideHelpButton)
        {
            fab.setVisibility(View.GONE);
        }
        else
        {
            fab.setVisibility(View.VISIBLE);
        }

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the help screen on the topic for this calculator.
                Intent i = new Intent(getBaseContext(), HelpActivity.class);

                i.putExtra("HELP_TOPIC", ProtonApp.HELP_TOPIC_CALCIDD);
                startActivity(i);
            }
        });


      // Set focus to first element of the screen
      IddspinnerS.requestFocus();

    }
    
    /**
     * OK returns every parameter with STATUS true and Cancel returns only STATUS false. Both use
     * RESULT_OK, so the caller must tell them apart by STATUS. Any other view routed here, the
     * radio buttons or the result text, just recalculates.
     */
    public void onClick(View v) {
      Intent returnIntent;
      switch (v.getId())
      {   
          
         case R.id.iddButtonOK:          
            returnIntent = new Intent();
            returnIntent.putExtra("STATUS", true);
            
            returnIntent.putExtra("IDD_MAT", MAT);
            returnIntent.putExtra("IDD_ARR", ARR);
            returnIntent.putExtra("IDD_WC", WC);
            returnIntent.putExtra("IDD_ISOL", ISOL);
            returnIntent.putExtra("IDD_RCG", RCG);
            // T is sent as a double, matching getDouble in onCreate; the other extras are ints.
            returnIntent.putExtra("IDD_T", T);
            returnIntent.putExtra("IDD_W", W);
            returnIntent.putExtra("IDD_WTP", WTP);
            returnIntent.putExtra("IDD_WTK", WTK);
            setResult(RESULT_OK, returnIntent);
            finish();   
            
            break;
         case R.id.iddButtonCancel:          
            returnIntent = new Intent();
            returnIntent.putExtra("STATUS", false);
            setResult(RESULT_OK, returnIntent);
            finish(); 
            
            break;            
         default:
            Calculate();    
            break;
      }
    }

    /**
     * Only the key-down of Enter or D-pad center recalculates, so one press gives one calculation;
     * returning false keeps the normal key handling.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {        
        if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            Calculate();
        }
        
        return false;
    }

    /**
     * Shared by every spinner: whichever one changed, it rereads all of them into the fields,
     * updates which optional rows are visible, and recalculates. Labels are parsed as numbers for
     * S, T and W, and the other spinners store their positions.
     */
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        
       TableRow trRCG = (TableRow) super.findViewById(R.id.IddTableRowRCG);
       TableRow trWTP = (TableRow) super.findViewById(R.id.IddTableRowWTP);
       TableRow trWTK = (TableRow) super.findViewById(R.id.IddTableRowWTK);
       
       S = Double.valueOf((String)IddspinnerS.getSelectedItem());
       ARR = IddspinnerArr.getSelectedItemPosition();
       // The ground-resistance row is shown only for arrangement D, the only case GetKRCG uses it.
       if (ARR == IDD_ARR_D) trRCG.setVisibility(View.VISIBLE);
       else trRCG.setVisibility(View.GONE);

       ISOL = IddspinnerIsol.getSelectedItemPosition();
       WC = IddspinnerWC.getSelectedItemPosition();
       RCG = IddspinnerRCG.getSelectedItemPosition();
       T = Double.valueOf((String)IddspinnerT.getSelectedItem());

       W = Integer.valueOf((String)IddspinnerW.getSelectedItem());
       // With grouping, A1 to C show the WTP row and D the WTK row; other arrangements change
       // neither row and keep the earlier WTP and WTK.
       if (W > 1)
       {
          switch (ARR)
          {
              case IDD_ARR_C:
              case IDD_ARR_B2:
              case IDD_ARR_B1:
              case IDD_ARR_A2:
              case IDD_ARR_A1:
                 trWTK.setVisibility(View.GONE);
                 trWTP.setVisibility(View.VISIBLE);
                 WTP = IddspinnerWTP.getSelectedItemPosition();
                 break;

              case IDD_ARR_D:
                 trWTP.setVisibility(View.GONE);
                 trWTK.setVisibility(View.VISIBLE);
                 WTK = IddspinnerWTK.getSelectedItemPosition();
                 break;
          }
       }
       else 
       {
          // Single circuit: both grouping codes reset to 0, and GetKObw gives 1.0 in column 0 for
          // WTP 0 and for every WTK row.
          WTP = 0;
          WTK = 0;
          trWTP.setVisibility(View.GONE);
          trWTK.setVisibility(View.GONE);
       }

       Calculate();
    }

    public void onNothingSelected(AdapterView<?> parent) {

    }

   /**
    * Stores MAT from the group's current checked id; anything but the copper button counts as
    * aluminium. It does not recalculate, since the radio buttons' click and key listeners do that.
    */
   @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) 
    {
                    
       if (material.getCheckedRadioButtonId() == R.id.iddMatCu)
       {
          MAT = IDD_MAT_CU;
       }
       else
       {
          MAT = IDD_MAT_AL; 
       } 
       
    }

   @Override
    public boolean onOptionsItemSelected(MenuItem mi)
    {
       switch (mi.getItemId())
       {
           // The home item just closes the screen without calling setResult, so a caller waiting
           // for a result gets RESULT_CANCELED and no data.
           case android.R.id.home:
               finish();
              return true;

           default:
              return super.onOptionsItemSelected(mi);         

       }
    }

}
