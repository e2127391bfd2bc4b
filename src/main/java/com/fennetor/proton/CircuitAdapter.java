/*
 * Turns a list of Circuit objects into two-line rows: the base adapter inflates and recycles the
 * row, and getView fills both lines.
 */
package com.fennetor.proton;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fennetor.proton.database.Circuit;

import java.util.List;

/**
 * Shows each stored circuit's description with its symbol below it.
 */
public class CircuitAdapter extends ArrayAdapter<Circuit>
{
    public CircuitAdapter(Activity context, List<Circuit> mCircuits)
    {
        // Because text1 is passed, the base adapter first writes the item's toString there;
        // getView overwrites it.
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, mCircuits);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = super.getView(position, convertView, parent);
        Circuit circuit = getItem(position);

        ((TextView) view.findViewById(android.R.id.text1)).setText(circuit.getDescription());
        ((TextView) view.findViewById(android.R.id.text2)).setText(circuit.getSymbol());

        return view;
    }
}
