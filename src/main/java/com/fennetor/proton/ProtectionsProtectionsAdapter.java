/*
 * Binds ProtectionsProtection entries to list rows that show each entry's description and its type
 * description, reusing recycled rows through a ViewHolder stored in the view's tag.
 */
package com.fennetor.proton;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fennetor.proton.database.ProtectionsProtection;

import java.util.List;

public class ProtectionsProtectionsAdapter extends ArrayAdapter<ProtectionsProtection> {
    private Activity context;
    private List<ProtectionsProtection> mProtectionsProtections;


    public ProtectionsProtectionsAdapter(Activity context, List<ProtectionsProtection> mProtectionsProtections)
    {
        super(context, R.layout.protectionsprotections_list_item, mProtectionsProtections);
        this.context = context;
        this.mProtectionsProtections = mProtectionsProtections;
    }

    public View getView(int position, View view, ViewGroup parent)
    {
        ViewHolder holder = null;
        // A new row inflates the layout and caches both TextViews in a holder; a recycled row
        // reads the holder back, which avoids repeating the view lookups while scrolling.
        if(view == null)
        {
            LayoutInflater inflater = context.getLayoutInflater();

            view = inflater.inflate(R.layout.protectionsprotections_list_item, null, true);

            holder = new ViewHolder();
            holder.tvProtectionsProtectionDescription = (TextView) view.findViewById(R.id.tvProtectionsProtectionsDescription);
            holder.tvProtectionsProtectionType = (TextView) view.findViewById(R.id.tvProtectionsProtectionsType);
            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }

        // Both fields are set on every call because a recycled row still shows the previous
        // entry's text.
        final ProtectionsProtection currentProtectionsProtection = mProtectionsProtections.get(position);

        holder.tvProtectionsProtectionDescription.setText(currentProtectionsProtection.getDescription());
        holder.tvProtectionsProtectionType.setText(currentProtectionsProtection.getTypeDescription());

        return view;
    }


    /**
     * Holds the two text views of one row; each instance lives in its row's tag.
     */
    static class ViewHolder
    {
        public TextView tvProtectionsProtectionDescription;
        public TextView tvProtectionsProtectionType;
    }
}
