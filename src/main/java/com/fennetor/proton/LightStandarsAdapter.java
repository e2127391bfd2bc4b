/*
 * Binds a list of LightStandard objects to ListView rows, showing each item's reference and
 * description in the lightstandard_list_item layout. Row views are reused through a ViewHolder
 * stored in each view's tag.
 */
package com.fennetor.proton;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fennetor.proton.database.LightStandard;

import java.util.List;

public class LightStandarsAdapter extends ArrayAdapter<LightStandard> {
    private List<LightStandard> mLightStandards;
    private Activity context;

    /**
     * Caches the two TextViews of a row so a recycled row skips findViewById.
     */
    static class ViewHolder {
        public TextView tvLightStandardReference;
        public TextView tvLightStandardDescription;
    }

    public LightStandarsAdapter(Activity context, List<LightStandard> standards){
        super(context, R.layout.lightstandard_list_item, standards);
        this.context = context;
        mLightStandards = standards;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View rowView = view;

        final ViewHolder viewHolder;
        // A null convertView means no row is available to recycle, so a new one is inflated and
        // its holder is attached as the tag. Otherwise the stored holder is read back.
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.lightstandard_list_item, null, true);

            viewHolder = new ViewHolder();
            viewHolder.tvLightStandardReference = (TextView) rowView.findViewById(R.id.tvLightstandardReference);
            viewHolder.tvLightStandardDescription = (TextView) rowView.findViewById(R.id.tvLightstandardDescription);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // Reads from the list passed to the constructor, which is the same list the ArrayAdapter
        // base holds.
        LightStandard standard = mLightStandards.get(position);

        viewHolder.tvLightStandardReference.setText(standard.getReference());
        viewHolder.tvLightStandardDescription.setText(standard.getDescription());

        return rowView;
    }
}
