/*
 * Binds a list of Panel objects to ListView rows, showing each panel's manufacturer and type in
 * the pvpanels_list_item layout. It uses the same ViewHolder recycling as the other list adapters
 * and reads positions from the list given at construction.
 */
package com.fennetor.proton;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fennetor.proton.database.Panel;

import java.util.List;

public class PVPanelsAdapter extends ArrayAdapter<Panel> {
    private List<Panel> mPVPanles;
    private Activity context;

    /**
     * Holds the manufacturer and type TextViews so reused rows skip the view lookups.
     */
    static class ViewHolder {
        public TextView tvPVPanelManufacturer;
        public TextView tvPVPanelType;
    }

    public PVPanelsAdapter(Activity context, List<Panel> panels){
        super(context, R.layout.pvpanels_list_item, panels);
        this.context = context;
        mPVPanles = panels;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View rowView = view;

        final ViewHolder viewHolder;
        // New rows are inflated only when there is no view to recycle; a recycled row gets its
        // holder back from the tag.
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.pvpanels_list_item, null, true);

            viewHolder = new ViewHolder();
            viewHolder.tvPVPanelManufacturer = (TextView) rowView.findViewById(R.id.tvPVPanelManufacturer);
            viewHolder.tvPVPanelType = (TextView) rowView.findViewById(R.id.tvPVPanelType);

            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // The position indexes the constructor's list directly, which is the same list the base
        // adapter counts.
        Panel panel = mPVPanles.get(position);

        viewHolder.tvPVPanelManufacturer.setText(panel.getManufacturer());
        viewHolder.tvPVPanelType.setText(panel.getType());

        return rowView;
    }
}
