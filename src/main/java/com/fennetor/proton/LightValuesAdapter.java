/*
 * Adapts a list of LightValue objects for a ListView and supports a case-insensitive prefix search
 * on the description. It keeps two references: mAllLightValues, which is never replaced, and
 * mLightValues, which is what getCount, getItem and getView read. The filter builds a new list
 * from mAllLightValues and publishResults swaps it into mLightValues. An empty query restores the
 * full list.
 */
package com.fennetor.proton;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.fennetor.proton.database.LightValue;

import java.util.ArrayList;
import java.util.List;

public class LightValuesAdapter extends ArrayAdapter<LightValue> implements Filterable {
    /**
     * The list currently shown; it points at either the full list or the latest filter result.
     */
    private List<LightValue> mLightValues;
    // Unfiltered list, the source for every search
    private List<LightValue> mAllLightValues;
    private Activity context;

    static class ViewHolder {
        public TextView tvLightValuedReference;
        public TextView tvLightValueDescription;
    }

    /**
     * Both fields start as the same list, so before any search the shown list is the full one.
     */
    public LightValuesAdapter(Activity context, List<LightValue> values) {
        super(context, R.layout.lightvalues_list_item, values);
        this.context = context;
        mLightValues = values;
        mAllLightValues = values;
    }

    /**
     * Overridden together with getItem so the list view and clicks use the filtered list rather
     * than the list held by the ArrayAdapter base.
     */
    @Override
    public int getCount() {
        return mLightValues.size();
    }

    @Override
    public LightValue getItem(int position) {
        return mLightValues.get(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View rowView = view;

        final ViewHolder viewHolder;
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.lightvalues_list_item, null, true);

            viewHolder = new ViewHolder();
            viewHolder.tvLightValuedReference = (TextView) rowView.findViewById(R.id.tvLightValueReference);
            viewHolder.tvLightValueDescription = (TextView) rowView.findViewById(R.id.tvLightValueDescription);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // position indexes mLightValues, so it lines up with getCount after filtering.
        LightValue value = mLightValues.get(position);

        viewHolder.tvLightValuedReference.setText(value.getReference() + " " + value.getDescription());

        // Builds one summary line in the form "E = <e>Lx, Uy = <uy>, UGRL = <ugrl>, RA = <ra>".
        viewHolder.tvLightValueDescription.setText("E = " + String.valueOf(value.getValue_E()) + "Lx, " +
                                                    "Uy = " + String.valueOf(value.getValue_UY()) + ", " +
                                                    "UGRL = " + String.valueOf(value.getValue_UGRL() + ", " +
                                                     "RA = ") +  String.valueOf(value.getValue_RA()));
        return rowView;
    }

    // Filter Class
    @Override
    public Filter getFilter() {
        // A new Filter is returned on every call. The activity asks for one per keystroke, so each
        // search runs on its own filter.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();

                // A null or empty query hands back the full list itself, not a copy.
                if (constraint == null || constraint.length() == 0) {
                    results.values = mAllLightValues;
                    results.count = mAllLightValues.size();
                }
                else {
                    List<LightValue> tempLightValues = new ArrayList<LightValue>();
                    for (int i = 0; i < mAllLightValues.size(); i++) {
                        LightValue data = mAllLightValues.get(i);

                        // Both sides are lowercased before comparing, so the match ignores case.
                        // For example, "off" matches "Office area" but not "Main office", because
                        // only the start of the description is tested.
                        if (data.getDescription().toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                            tempLightValues.add(data);
                        }
                    }
                    results.values = tempLightValues;
                    results.count = tempLightValues.size();
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults filterResults) {
                // Swaps the shown list to the filter result; mAllLightValues stays as it was, so
                // the next search again starts from every value.
                mLightValues = (ArrayList<LightValue>) filterResults.values;
                // A search with zero matches leaves getCount at 0, and the view is told its data
                // is invalid instead of changed.
                if (filterResults.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

}
