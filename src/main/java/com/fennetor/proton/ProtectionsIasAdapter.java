/*
 * Binds ProtectionsIa entries to list rows that show only the rated current, reusing recycled row
 * views through a ViewHolder kept in the view's tag.
 */
package com.fennetor.proton;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fennetor.proton.database.ProtectionsIa;

import java.util.List;

public class ProtectionsIasAdapter extends ArrayAdapter<ProtectionsIa> {
    private Activity context;
    private List<ProtectionsIa> mProtectionsIas;

    public ProtectionsIasAdapter(Activity context, List<ProtectionsIa> mProtectionsIas)
    {
        super(context, R.layout.protectionsias_list_item, mProtectionsIas);
        this.context = context;
        this.mProtectionsIas = mProtectionsIas;
    }

    public View getView(int position, View view, ViewGroup parent)
    {
        final ViewHolder holder;

        // Only a freshly inflated row looks up its TextView; a recycled row takes the holder
        // stored in its tag.
        if(view == null)
        {
            LayoutInflater inflater = context.getLayoutInflater();

            view = inflater.inflate(R.layout.protectionsias_list_item, null, true);

            holder = new ViewHolder();
            holder.tvProtectionsIaIn = (TextView) view.findViewById(R.id.tvProtectionsIasIn);
            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }

        double In = mProtectionsIas.get(position).getIn();

        // Below 1 A the value is shown in milliamps without decimals, e.g. 0.03 becomes 30 mA;
        // from 1 up it keeps one decimal, e.g. 16 becomes 16.0 A. No Locale is passed, so the
        // decimal separator follows the device default.
        if(In < 1)
            holder.tvProtectionsIaIn.setText(String.format("%.0f mA", In * 1000));
        else
            holder.tvProtectionsIaIn.setText(String.format("%.1f A", In));

        return view;
    }

    static class ViewHolder
    {
        public TextView tvProtectionsIaIn;
        public TextView tvProtectionsIaI5;
        public TextView tvProtectionsIaI4;
        public TextView tvProtectionsIaI1;
        public TextView tvProtectionsIaI04;
        public TextView tvProtectionsIaI02;
        public TextView tvProtectionsIaI01;
    }

}
