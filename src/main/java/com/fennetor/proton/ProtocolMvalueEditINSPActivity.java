/*
 * Inspection variant of the editor. It sets its own layout before initUI and setUiValues, hides
 * the symbol controls, and turns the result field into a yes/no toggle that writes straight into
 * the record.
 */
package com.fennetor.proton;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class ProtocolMvalueEditINSPActivity extends ProtocolMvalueEditActivity {

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.protocol_edit_mvalue_insp);
        setTitle("Oględziny");

        initUI();
        setUiValues();
    }

    @Override
    void initUI() {
        super.initUI();
        etSymbol.setVisibility(View.GONE);
        btnMvalueSymbol.setVisibility(View.GONE);
        TextView tvSymbol = (TextView) findViewById(R.id.tvSymbolTitle);
        tvSymbol.setVisibility(View.GONE);
        // Each finger lift changes the result: empty or no becomes yes, and yes becomes no,
        // compared without case. Any other text, such as the notes result, stays as it is.
        // Returning false lets the field still handle the touch itself.
        etMvalueResult.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (etMvalueResult.getText().toString().isEmpty()) {
                        etMvalueResult.setText(getString(R.string.strMvalueResultYes));
                    } else if (etMvalueResult.getText().toString().equalsIgnoreCase((getString(R.string.strMvalueResultNo)))) {
                        etMvalueResult.setText(getString(R.string.strMvalueResultYes));
                    } else if (etMvalueResult.getText().toString().equalsIgnoreCase((getString(R.string.strMvalueResultYes)))) {
                        etMvalueResult.setText(getString(R.string.strMvalueResultNo));
                    }
                    m_Mvalue.setResult(etMvalueResult.getText().toString());
                }
                return false;
            }
        });
    }
}
