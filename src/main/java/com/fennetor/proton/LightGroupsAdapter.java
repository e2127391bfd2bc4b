/*
 * Filterable adapter over light groups that keeps two references: mAllLightGroups is always the
 * list passed to the constructor, and mLightGroups is the list currently shown. getCount, getItem
 * and getView all read mLightGroups, so the filter can swap it without touching the base
 * ArrayAdapter's storage. Filtering is a case-insensitive prefix match on the description; a null
 * or empty text shows the full list again.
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

import com.fennetor.proton.database.LightGroup;

import java.util.ArrayList;
import java.util.List;

public class LightGroupsAdapter extends ArrayAdapter<LightGroup> implements Filterable
{
    private Activity context ;
    /**
     * Starts as the same instance as mAllLightGroups and is replaced by each published filter
     * result.
     */
    private List<LightGroup> mLightGroups ;
    // full, unfiltered list
    private List<LightGroup> mAllLightGroups ;
    private Filter mFilter ;

    public LightGroupsAdapter(Activity context, List<LightGroup> lightgroups)
    {
        super(context, R.layout.lightgroups_list_item , lightgroups);

        this.context = context ;
        this.mLightGroups  = lightgroups ;
        this.mAllLightGroups = lightgroups ;
    }

    /**
     * Overridden so the count follows the filtered list rather than the list held by the base
     * class.
     */
    @Override
    public int getCount()
    {
        return mLightGroups.size();
    }

    /**
     * Overridden so positions index the filtered list; the activity's click handler relies on
     * this.
     */
    @Override
    public LightGroup getItem(int position)
    {
        return mLightGroups.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView ;
        ViewHolder viewHolder ;

        // Inflates a new row with its holder, or takes the holder from a recycled row's tag; the
        // tag read below serves both cases.
        if ( view == null )
        {
            LayoutInflater inflater = context.getLayoutInflater();
            view = inflater.inflate(R.layout.lightgroups_list_item, null, true);

            ViewHolder holder = new ViewHolder();

            holder.tvLightGroupReference = (TextView) view.findViewById(R.id.tvLightgroupReference);
            holder.tvLightGroupDescription = (TextView) view.findViewById(R.id.tvLightgroupDescription);

            view.setTag(holder);
        }
        else
        {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder = (ViewHolder) view.getTag();

        LightGroup lightgroup = mLightGroups.get(position);
        // Reference and description share one view; for reference "A1" and description "Office"
        // the row reads "A1 Office".
        viewHolder.tvLightGroupReference.setText(lightgroup.getReference() + " " + lightgroup.getDescription());

        return view;
    }

    @Override
    public Filter getFilter()
    {
        // One Filter serves every call, so a newer text replaces a pending one and results
        // arrive in order; performFiltering runs off the UI thread and publishResults runs on it.
        if (mFilter == null) mFilter = new Filter()
        {
            @Override
            protected FilterResults performFiltering(CharSequence constraint)
            {
                FilterResults constraintResult = new FilterResults();
                // Null or empty text means no filter, so the else branch restores the full list.
                if (constraint != null && constraint.length() != 0)
                {
                    List<LightGroup> tempMatches = new ArrayList<LightGroup>();

                    for (int i = 0; i < mAllLightGroups.size(); i++)
                    {
                        LightGroup item = mAllLightGroups.get(i);

                        // Prefix match after lowercasing both sides: "off" matches "Office", but
                        // "fic" does not, since only the start of the description counts.
                        if (item.getDescription().toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                            tempMatches.add(item);
                        }
                    }
                    constraintResult.values = tempMatches;
                    constraintResult.count = tempMatches.size();

                } else {
                    // Returns the original list instance, not a copy, so clearing the search shows
                    // exactly the rows given to the constructor.
                    constraintResult.values = mAllLightGroups;
                    constraintResult.count = mAllLightGroups.size();

                }
                return constraintResult;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results)
            {
                // Replaces the shown list; the cast needs results.values to be an ArrayList, which
                // the filtered list always is and the full list is only when the caller passed
                // one.
                mLightGroups = (ArrayList<LightGroup>) results.values;
                // With no matches the adapter calls notifyDataSetInvalidated, otherwise
                // notifyDataSetChanged so the list view redraws the new rows.
                if (results.count > 0)
                {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();

                }
            }
        };
        return mFilter;
    }

    // static to save the reference to the outer class and to avoid access to
    // any members of the containing class
    static class ViewHolder
    {
        public TextView tvLightGroupReference;
        public TextView tvLightGroupDescription;
    }
}
