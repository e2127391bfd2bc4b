/*
 * Looks up the rated current of a flat copper or aluminium busbar from two built-in string tables
 * and shows it. The material radio group and the dimension, surface and parallel spinners all call
 * back into this activity. Each callback stores the selection in the DIM, SURFACE, PARELLEL and
 * MAT fields and then calls calculate. calculate fills the cross-section and weight fields from
 * the chosen table row and formats the AC and DC currents picked from that row. When the
 * application reports that an update is needed, the licence notice replaces the result.
 * setUiValues rebuilds the dimension list whenever the material changes, because the two tables
 * have different rows.
 */
package com.fennetor.proton.calc;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennetor.proton.ProtonApp;
import com.fennetor.proton.R;

import java.util.Locale;
import java.util.Vector;

/**
 * Implements both listener interfaces so that the radio group and all three spinners can register
 * this activity directly and share one recalculation path.
 */
public class CalcRailsActivity extends AppCompatActivity implements
		RadioGroup.OnCheckedChangeListener, AdapterView.OnItemSelectedListener
{

	/**
	 * Application singleton; calculate asks it whether the result must be replaced by the licence
	 * notice.
	 */
	public ProtonApp app;
	/**
	 * Row index into the current material table, taken from the dimension spinner position.
	 */
	private int DIM;
	/**
	 * Surface spinner position; calculate multiplies it by two to skip one AC or DC pair of
	 * columns.
	 */
	private int SURFACE;
	/**
	 * Parallel spinner position, 0 for "I" and 1 for "II"; it selects the first or second column
	 * of a pair.
	 */
	private int PARELLEL;
	/**
	 * Either RAIL_MAT_CU or RAIL_MAT_AL; it decides which table setUiValues and calculate read.
	 */
	private int MAT;
	private RadioGroup rgMaterial;
	private Spinner spRailDim;
	private Spinner spRailSurface;
	private Spinner spRailParellel;
	private EditText etRailS;
	private EditText etRailWeight;
	private TextView tvOutput;
	private TextView tvHelp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// MAT must be set before setUiValues runs, because that method chooses the dimension list
		// by material.
		MAT = RAIL_MAT_CU;
		app = ProtonApp.getInstance();
		setContentView(R.layout.calc_rails);

		rgMaterial = (RadioGroup) super.findViewById(R.id.railRadioGroupMaterial);
		RadioButton radioButtonMatCu = (RadioButton) super.findViewById(R.id.railMaterialCu);
		RadioButton radioButtonMatAl = (RadioButton) super.findViewById(R.id.railMaterialAl);

		// radio groups
		rgMaterial.setOnCheckedChangeListener(this);
		// MAT was just set to Cu above, so this always checks the Cu button, which the layout
		// has already checked; so no onCheckedChanged runs before the views below are bound.
		if (MAT == RAIL_MAT_CU) {
			rgMaterial.check(R.id.railMaterialCu);
		} else {
			rgMaterial.check(R.id.railMaterialAl);
		}

		String[] arrSpinner01;
		ArrayAdapter<String> spinnerAdapter01;
		spRailDim = (Spinner) super.findViewById(R.id.railsSpinnerDim);
		// This spinner gets no adapter here; setUiValues fills it from the selected material
		// table.
		spRailDim.setOnItemSelectedListener(this);
		spRailDim.setPrompt(Html.fromHtml(getResources().getString(R.string.railsStrDim)));

		spRailSurface = (Spinner) super.findViewById(R.id.railsSpinnerSurface);
		// The surface labels come from a string-array resource, so the spinner positions follow
		// that resource's order.
		arrSpinner01 = getResources().getStringArray(R.array.railSurfaceArr);
		spinnerAdapter01 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrSpinner01);
		spinnerAdapter01.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spRailSurface.setAdapter(spinnerAdapter01);
		spRailSurface.setOnItemSelectedListener(this);
		spRailSurface.setPrompt(Html.fromHtml(getResources().getString(R.string.railsStrSurface)));

		spRailParellel = (Spinner) super.findViewById(R.id.railsSpinnerParallel);
		// Only two entries, so PARELLEL is 0 or 1 and indexes within a pair of table columns.
		arrSpinner01 = new String[]{"I", "II"};
		spinnerAdapter01 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrSpinner01);
		spinnerAdapter01.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spRailParellel.setAdapter(spinnerAdapter01);
		spRailParellel.setOnItemSelectedListener(this);
		spRailParellel.setPrompt(Html.fromHtml(getResources().getString(R.string.railsStrParallel)));

		etRailS = (EditText) super.findViewById(R.id.railsEditTextS);
		etRailWeight = (EditText) super.findViewById(R.id.railsEditTextWeight);

		tvOutput = (TextView) super.findViewById(R.id.railsOutput);
		tvHelp = (TextView) super.findViewById(R.id.railsTextViewHelp);

		// Runs only after every view is bound, because setUiValues writes to spRailDim and tvHelp
		// and calculate writes to the edit fields and the output view.
		setUiValues();
		getUiValues();
		calculate();
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		// Only a material change needs the dimension list rebuilt; recalculation below runs for
		// any group.
		if (radioGroup.getId() == R.id.railRadioGroupMaterial) {
			if (checkedId == R.id.railMaterialCu) {
				MAT = RAIL_MAT_CU;
			} else {
				MAT = RAIL_MAT_AL;
			}
			// Rebuild the dimension spinner, because the copper and aluminium tables list
			// different sizes.
			setUiValues();
		}

		getUiValues();
		calculate();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Reads all three spinners no matter which one fired, so the fields always match the whole
		// visible selection.
		DIM = spRailDim.getSelectedItemPosition();
		SURFACE = spRailSurface.getSelectedItemPosition();
		PARELLEL = spRailParellel.getSelectedItemPosition();

		getUiValues();
		calculate();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	void setUiValues() {
		String[] arrAux = null;
		Vector<String> vecAux = new Vector<String>();

		// The spinner lists the first column of every row in table order, so a spinner position is
		// the same number as a table row index.
		if (MAT == RAIL_MAT_CU) {
			for (int r=0; r<RailsICu.length; r++) {
				vecAux.add(RailsICu[r][RAIL_INDEX_DIM]);
			}
		} else {
			for (int r=0; r<RailsIAl.length; r++) {
				vecAux.add(RailsIAl[r][RAIL_INDEX_DIM]);
			}
		}
		// The Cu table has 26 rows and the Al table has 30, so positions past row 22 name
		// different sizes, for example index 23 is "100 x 15" in Al but "120 x 10" in Cu.
		arrAux = vecAux.toArray(new String[0]);
		// the material tables differ in length; keep the selection inside the new one
		if (DIM >= arrAux.length) {
			// Example: with Al row 28 ("200 x 10") selected, switching to Cu gives 28 >= 26, so
			// DIM falls back to row 0, "12 x 2".
			DIM = 0;
		}
		// A new adapter is built on every call; nothing is reused from the previous material.
		ArrayAdapter<String> spinnerAdapterDim = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrAux);
		spinnerAdapterDim.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spRailDim.setAdapter(spinnerAdapterDim);

		tvHelp.setText(R.string.railsStrHelp);
	}

	void getUiValues() {

	}

	int calculate() {
		int ret = 0;
		String strOut = "";

		// Both branches do the same work and differ only in the table they read.
		if (MAT == RAIL_MAT_CU) {
			// The cross-section and weight are table strings copied straight into the edit fields,
			// so they are overwritten on each recalculation.
			etRailS.setText(RailsICu[DIM][RAIL_INDEX_S]);
			etRailWeight.setText(RailsICu[DIM][RAIL_INDEX_WEIGTH]);

			String fmtOut = getResources().getString(R.string.railsStrOutput);
			// Column arithmetic: SURFACE = 1 and PARELLEL = 1 give AC column 3 + 2 + 1 = 6 and DC
			// column 7 + 2 + 1 = 10. For the Cu "20 x 5" row these hold "500" and "502".
			strOut = String.format(fmtOut,
						RailsICu[DIM][RAIL_INDEX_I_AC + SURFACE*2 + PARELLEL],
						RailsICu[DIM][RAIL_INDEX_I_DC + SURFACE*2 + PARELLEL]);
		} else {
			etRailS.setText(RailsIAl[DIM][RAIL_INDEX_S]);
			etRailWeight.setText(RailsIAl[DIM][RAIL_INDEX_WEIGTH]);

			String fmtOut = getResources().getString(R.string.railsStrOutput);
			strOut = String.format(fmtOut,
					RailsIAl[DIM][RAIL_INDEX_I_AC + SURFACE*2 + PARELLEL],
					RailsIAl[DIM][RAIL_INDEX_I_DC + SURFACE*2 + PARELLEL]);
		}

		// notify if update is needed
		if (app.NeedUpdate()) {
			// When an update is needed, the licence notice is shown in bold instead of the
			// currents.
			String strAct = "<B>" + getResources().getString(R.string.appStrOutLic) + "</B>";
			strOut = strAct;
		}

		// The text is rendered as HTML, so markup in the output format resource or in the notice
		// is shown as formatting.
		tvOutput.setText(Html.fromHtml(String.format(Locale.US, strOut)));

		// The result reaches the user only through the views; the returned value is 0 on every
		// path.
		return ret;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The action-bar home button closes this screen; other menu items go to the default
			// handling.
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Column positions within each table row: name, cross-section, weight, then four AC currents
	 * starting at 3 and four DC currents starting at 7.
	 */
	public static final int RAIL_INDEX_DIM		= 0;
	public static final int RAIL_INDEX_S		= 1;
	public static final int RAIL_INDEX_WEIGTH	= 2;
	public static final int RAIL_INDEX_I_AC		= 3;
	public static final int RAIL_INDEX_I_DC		= 7;
	/**
	 * Values stored in MAT; they are compared directly and not used as indexes.
	 */
	public static final int RAIL_MAT_CU		= 0;
	public static final int RAIL_MAT_AL		= 1;

	/**
	 * Each row has 11 string columns, read through the RAIL_INDEX_* constants. Values stay
	 * strings, so the cross-section, weight and currents are shown exactly as written here.
	 */
	private String[][] RailsICu = {
			// DIM, S (mm2), Weight (Kg/m), AC currents (surface 0: I, II; surface 1: I, II), DC currents (same order)
			{ "12 x 2",		"23.5",	"0.209"	,	"123",	"202",	"108",	"182",	"123",	"202",	"108",	"182"	},
			{ "15 x 2",		"29.5",	"0.262"	,	"148",	"240",	"128",	"212",	"148",	"240",	"128",	"212"	},
			{ "15 x 3",		"44.5",	"0.396"	,	"187",	"316",	"162",	"282",	"187",	"316",	"162",	"282"	},

			{ "20 x 2",		"39.5",	"0.351"	,	"189",	"302",	"162",	"264",	"189",	"302",	"162",	"266"	},
			{ "20 x 3",		"59.5",	"0.529"	,	"237",	"394",	"204",	"348",	"237",	"394",	"204",	"348"	},
			{ "20 x 5",		"99.1",	"0.882"	,	"319",	"560",	"274",	"500",	"320",	"562",	"274",	"502"	},
			{ "20 x 10",	"199",	"1.77"	,	"497",	"924",	"427",	"825",	"499",	"932",	"428",	"832"	},
			{ "25 x 3",		"74.5",	"0.663"	,	"287",	"470",	"245",	"412",	"287",	"470",	"245",	"414"	},
			{ "25 x 5",		"124",	"1.11"	,	"384",	"662",	"327",	"586",	"384",	"664",	"327",	"590"	},
			{ "30 x 3",		"89.5",	"0.796"	,	"337",	"544",	"285",	"476",	"337",	"546",	"286",	"478"	},
			{ "30 x 5",		"149",	"1.33"	,	"447",	"760",	"379",	"672",	"448",	"766",	"380",	"676"	},
			{ "30 x 10",	"299",	"2.66"	,	"676",	"1200",	"573",	"1060",	"683",	"1230",	"579",	"1080"	},
			{ "40 x 3",		"119",	"1.06"	,	"435",	"692",	"366",	"600",	"436",	"696",	"367",	"604"	},
			{ "40 x 5",		"199",	"1.77"	,	"573",	"952",	"482",	"836",	"576",	"966",	"484",	"878"	},
			{ "40 x 10",	"399",	"3.55"	,	"850",	"1470",	"715",	"1290",	"865",	"1530",	"728",	"1350"	},
			{ "50 x 5",		"249",	"2.22"	,	"697",	"1140",	"583",	"994",	"703",	"1170",	"588",	"1020"	},
			{ "50 x 10",	"499",	"4.44"	,	"1020",	"1720",	"852",	"1510",	"1050",	"1830",	"875",	"1610"	},
			{ "60 x 5",		"299",	"2.66"	,	"826",	"1330",	"688",	"1150",	"836",	"1370",	"696",	"1190"	},
			{ "60 x 10",	"599",	"5.33"	,	"1180",	"1960",	"985",	"1720",	"1230",	"2130",	"1020",	"1870"	},
			{ "80 x 5",		"399",	"3.55"	,	"1070",	"1680",	"885",	"1450",	"1090",	"1770",	"902",	"1530"	},
			{ "80 x 10",	"799",	"7.11"	,	"1500",	"2410",	"1240",	"2110",	"1590",	"2730",	"1310",	"2380"	},
			{ "100 x 5",	"499",	"4.44"	,	"1300",	"2010",	"1080",	"1730",	"1340",	"2160",	"1110",	"1810"	},
			{ "100 x 10",	"999",	"8.89"	,	"1810",	"2850",	"1490",	"2480",	"1940",	"3310",	"1600",	"2890"	},
			{ "120 x 10",	"1200",	"10.7"	,	"2110",	"3280",	"1740",	"2860",	"2300",	"3900",	"1890",	"3390"	},
			{ "160 x 10",	"1600",	"14.2"	,	"2700",	"4130",	"2220",	"3590",	"3010",	"5060",	"2470",	"4400"	},
			{ "200 x 10",	"2000",	"17.8"	,	"3290",	"4970",	"2690",	"4310",	"3720",	"6220",	"3040",	"5390"	}
	};

	/**
	 * Same column layout as the copper table, with four extra sizes that copper lacks, which gives
	 * 30 rows against copper's 26.
	 */
	private String[][] RailsIAl = {
			// DIM, S (mm2), Weight (Kg/m), AC currents (surface 0: I, II; surface 1: I, II), DC currents (same order)
			{ "12 x 2",		"23.5",		"0.0633",	"97",	"160",	"84",	"142",	"97",	"160",	"84",	"142"	},
			{ "15 x 2",		"29.5",		"0.0795",	"118",	"190",	"100",	"166",	"118",	"190",	"100",	"166"	},
			{ "15 x 3",		"44.5",		"0.12",		"148",	"252",	"126",	"222",	"148",	"252",	"126",	"222"	},

			{ "20 x 2",		"39.5",		"0.107",	"150",	"240",	"127",	"206",	"150",	"240",	"127",	"206"	},
			{ "20 x 3",		"59.5",		"0.161",	"188",	"312",	"159",	"272",	"188",	"312",	"159",	"272"	},
			{ "20 x 5",		"99.1",		"0.268",	"254",	"446",	"214",	"392",	"254",	"446",	"214",	"392"	},
			{ "20 x 10",	"199",		"0.538",	"393",	"730",	"331",	"643",	"393",	"733",	"331",	"646"	},
			{ "25 x 3",		"74.5",		"0.201",	"228",	"372",	"190",	"322",	"228",	"372",	"191",	"322"	},
			{ "25 x 5",		"124",		"0.335",	"305",	"526",	"255",	"460",	"305",	"528",	"255",	"460"	},
			{ "30 x 3",		"89.5",		"0.242",	"267",	"432",	"222",	"372",	"268",	"432",	"222",	"372"	},
			{ "30 x 5",		"149",		"0.403",	"356",	"606",	"295",	"526",	"356",	"608",	"296",	"528"	},
			{ "30 x 10",	"299",		"0.808",	"536",	"956",	"445",	"832",	"538",	"964",	"447",	"839"	},
			{ "40 x 3",		"119",		"0.323",	"346",	"550",	"285",	"470",	"346",	"552",	"285",	"470"	},
			{ "40 x 5",		"199",		"0.538",	"456",	"763",	"376",	"658",	"457",	"766",	"376",	"662"	},
			{ "40 x 10",	"399",		"1.08",		"677",	"1180",	"557",	"1030",	"682",	"1200",	"561",	"1040"	},
			{ "50 x 5",		"249",		"0.673",	"556",	"916",	"455",	"786",	"558",	"924",	"456",	"794"	},
			{ "50 x 10",	"499",		"1.35",		"815",	"1400",	"667",	"1210",	"824",	"1440",	"674",	"1250"	},
			{ "60 x 5",		"299",		"0.808",	"655",	"1070",	"533",	"910",	"658",	"1080",	"536",	"924"	},
			{ "60 x 10",	"599",		"1.62",		"951",	"1610",	"774",	"1390",	"966",	"1680",	"787",	"1450"	},
			{ "80 x 5",		"399",		"1.08",		"851",	"1360",	"688",	"1150",	"858",	"1390",	"694",	"1180"	},
			{ "80 x 10",	"799",		"2.16",		"1220",	"2000",	"983",	"1720",	"1250",	"2150",	"1010",	"1840"	},
			{ "100 x 5",	"499",		"1.35",		"1050",	"1650",	"846",	"1390",	"1060",	"1710",	"858",	"1450"	},
			{ "100 x 10",	"999",		"2.7",		"1480",	"2390",	"1190",	"2050",	"1540",	"2630",	"1240",	"2250"	},
			{ "100 x 15",	"1500",		"4.04",		"1800",	"2910",	"1450",	"2500",	"1930",	"3380",	"1560",	"2900"	},
			{ "120 x 10",	"1200",		"3.24",		"1730",	"2750",	"1390",	"2360",	"1830",	"3090",	"1460",	"2650"	},
			{ "120 x 15",	"1800",		"4.86",		"2090",	"3320",	"1680",	"2850",	"2280",	"3950",	"1830",	"3390"	},
			{ "160 x 10",	"1600",		"4.32",		"2220",	"3470",	"1780",	"2960",	"2380",	"4010",	"1900",	"3420"	},
			{ "160 x 15",	"2400",		"6.47",		"2670",	"4140",	"2130",	"3540",	"2960",	"5090",	"2370",	"4360"	},
			{ "200 x 10",	"2000",		"5.4",		"2710",	"4180",	"2160",	"3560",	"2960",	"4940",	"2350",	"4210"	},
			{ "200 x 15",	"3000",		"8.09",		"3230",	"4950",	"2580",	"4230",	"3660",	"6250",	"2920",	"5350"	}
	};
}
