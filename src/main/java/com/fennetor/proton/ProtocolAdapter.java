/*
 * Binds a list of Protocol records to list rows, each showing three text lines: number with
 * measurement date, customer firm with customer address, and object description with object
 * address. getView inflates a row only when no recycled view is offered. It caches the three
 * TextViews in a ViewHolder stored as the view's tag, and reuses that holder when a view is
 * recycled. Null fields are shown as empty strings.
 */
package com.fennetor.proton;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fennetor.proton.database.Protocol;

import java.util.List;
import java.util.Locale;

public class ProtocolAdapter  extends ArrayAdapter<Protocol> {
    /**
     * private fields
     */
    private Activity context;
    /**
     * Holds the same list reference handed to the superclass; getView reads rows from it directly.
     */
    private List<Protocol>mProtocols;
    /**
     * Constructor
     * @param context
     * @param protocols
     */
    public ProtocolAdapter(Activity context, List<Protocol> protocols) {
        super(context, R.layout.protocols_list_item, protocols);
        this.context = context;
        this.mProtocols = protocols;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;// we recycle views
        // The record is read before the recycling branch, so position must lie within mProtocols.
        Protocol protocol=mProtocols.get(position);
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.protocols_list_item, null);
            // cache view fields into the holder
            holder = new ViewHolder();
            holder.tvProtocolNumber = (TextView)convertView.findViewById(R.id.tvProtocolNumber);
            holder.tvProtocolCustomerFirm = (TextView)convertView.findViewById(R.id.tvProtocolCustomerFirm);
            holder.tvProtocolObjectDescription = (TextView)convertView.findViewById(R.id.tvProtocolObjectDescription);
            // associate the holder with the view for later reuse
            convertView.setTag(holder);
        }else {
            // recover holder from tag
            holder = (ViewHolder)convertView.getTag();
        }
        String mProtocolNumber=protocol.getNumberText();
        String mProtocolMeasDate=protocol.getMeasDate();
        if(mProtocolNumber==null)
            mProtocolNumber="";
        if(mProtocolMeasDate==null)
            mProtocolMeasDate="";
        // The title format receives the number first and the date second; Locale.US keeps number
        // formatting independent of the device locale. Example: number "17" with no date passes
        // "17" and "" into the format.
        holder.tvProtocolNumber.setText(String.format(Locale.US, context.getString(R.string.strProtocolListTitle),mProtocolNumber,mProtocolMeasDate));
        String mCustFirmName=protocol.getCustomerFirm();
        String mCustName=protocol.getCustomerAddress();
        if(mCustFirmName==null)
            mCustFirmName="";
        if(mCustName==null)
            mCustName="";
        // Joined with one space, so a row whose firm and address are both null shows a lone space.
        holder.tvProtocolCustomerFirm.setText(mCustFirmName+" "+mCustName);
        // The two locals are reused for the third line: object description and address.
        mCustFirmName=protocol.getObjectDescription();
        mCustName=protocol.getObjectAddress();
        if(mCustFirmName==null)
            mCustFirmName="";
        if(mCustName==null)
            mCustName="";
        holder.tvProtocolObjectDescription.setText(mCustFirmName+" "+mCustName);
        return convertView;
    }

    /**
     * Caches the three TextViews of one row, so findViewById runs once per inflated view rather
     * than on every bind.
     */
    static class ViewHolder {
        public TextView tvProtocolNumber;
        public TextView tvProtocolCustomerFirm;
        public TextView tvProtocolObjectDescription;
    }
}
