/*
 * Adapter over a list of Kind objects that inflates kinds_list_item rows and writes each kind's
 * symbol into the row's text view. A ViewHolder stored in the row's tag lets recycled rows skip
 * the findViewById lookup.
 */
package com.fennetor.proton;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fennetor.proton.database.Kind;

import java.util.List;

public class KindsAdapter  extends ArrayAdapter<Kind>
{
    private Activity context ;
    private List<Kind> mKinds ;

    /**
     * The same list instance goes to the base ArrayAdapter and to mKinds, so getCount, getItem and
     * getView all read one list.
     */
    public KindsAdapter(Activity context, List<Kind> mKinds)  
    {
        super(context, R.layout.kinds_list_item, mKinds);
        this.context = context ;
        this.mKinds  = mKinds ;
    }

    @Override 
    public View getView(int position, View convertView, ViewGroup parent)  
    {
        View view = convertView ;
        ViewHolder viewHolder ;

        // A new row is inflated and given a holder; a recycled row already carries one, and the
        // tag read just below takes the holder from the view in both cases.
        if ( view == null )  
        {
            LayoutInflater inflater = context.getLayoutInflater();
            view = inflater.inflate(R.layout.kinds_list_item, null, true);

            ViewHolder holder = new ViewHolder();

            holder.tvKindDescription = (TextView) view.findViewById(R.id.tvKindDescription);
            view.setTag(holder);
        }  else {
               viewHolder = (ViewHolder) view.getTag();
            }

        viewHolder = (ViewHolder) view.getTag();

        Kind kind = mKinds.get(position);
        // Writes the kind's symbol, not its description, into the view named tvKindDescription.
        viewHolder.tvKindDescription.setText(kind.getSymbol());

        return view;
    }

    // static to save the reference to the outer class and to avoid access to
    // any members of the containing class
    static class ViewHolder
    {
        public TextView tvKindDescription ;
        public TextView tvKindSymbol ;
    }
}
