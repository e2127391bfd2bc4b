/*
 * Binds ProtectionsManufacturer entries to list rows that show each description, reusing recycled
 * rows through a ViewHolder kept in the view's tag.
 */
package com.fennetor.proton;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fennetor.proton.database.ProtectionsManufacturer;

import java.util.List;

public class ProtectionsManufacturersAdapter extends ArrayAdapter<ProtectionsManufacturer> {
    private Activity context;
    private List<ProtectionsManufacturer> mProtectionsManufacturers;


    public ProtectionsManufacturersAdapter(Activity context, List<ProtectionsManufacturer> mProtectionsManufacturers)
    {
        super(context, R.layout.protectionsmanufacturers_list_item, mProtectionsManufacturers);
        this.context = context;
        this.mProtectionsManufacturers = mProtectionsManufacturers;
    }

    public View getView(int position, View view, ViewGroup parent)
    {
        ViewHolder holder = null;
        // Only a new row inflates the layout and looks up its TextView; a recycled row reuses the
        // holder from its tag, so the tag has to be set before the row is returned.
        if(view == null)
        {
            LayoutInflater inflater = context.getLayoutInflater();

            view = inflater.inflate(R.layout.protectionsmanufacturers_list_item, null, true);

            holder = new ViewHolder();
            holder.tvProtectionsManufacturerDescription = (TextView) view.findViewById(R.id.tvProtectionsManufacturerDescription);
            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }

        // position indexes the list given to the constructor, so it must stay within that list's
        // size.
        final ProtectionsManufacturer currentProtectionsManufacturer = mProtectionsManufacturers.get(position);

        // The text is set on every call because a recycled row still shows the previous entry's
        // description.
        holder.tvProtectionsManufacturerDescription.setText(currentProtectionsManufacturer.getDescription());

        return view;
    }


    static class ViewHolder
    {
        public TextView tvProtectionsManufacturerDescription;
    }
}
