/*
 * Shows the inverter calculator screen; onCreate only inflates the inverter_activity layout and
 * adds no listeners or calculation.
 */
package com.fennetor.proton.calc;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.fennetor.proton.R;

public class CalcInverterActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inverter_activity);

    }

}
