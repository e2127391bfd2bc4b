/*
 * Fills a ListView row for each measurement record, showing the same fields and type-dependent
 * value as the editable RecyclerView list, but with no click, delete or drag handling. getView
 * reuses the row passed in as convertView when there is one and finds its child views through a
 * ViewHolder stored as the view's tag. Otherwise it inflates a new row and attaches a new holder.
 * Because rows are reused, each bind first resets text and visibility before the type branches.
 * The result colour and the group styling come last and override those branches.
 */
package com.fennetor.proton;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennetor.proton.database.Mvalue;

import java.util.List;

public class ProtocolMvalueAdapter extends ArrayAdapter<Mvalue>{
    private Activity context;
    /**
     * The same list handed to ArrayAdapter; getView reads from it directly by position.
     */
    private List<Mvalue> mMvalues;
    public ProtonApp app;

    public ProtocolMvalueAdapter(Activity context, List<Mvalue> mvalues) {
        // getView below inflates each row itself instead of relying on ArrayAdapter's own getView.
        super(context, R.layout.protocols_mvalue_list_item, mvalues);

        this.context = context;
        this.mMvalues = mvalues;
        app = ProtonApp.getInstance();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        Mvalue mvalue;

        mvalue = mMvalues.get(position);

        // A null convertView means there is no row to reuse, so one is inflated and its children
        // are looked up once; a reused row already carries its holder in the tag.
        if (convertView == null) {
            LayoutInflater lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so layout_ attributes on the layout's root have no parent
            // to apply to.
            view = lInflater.inflate(R.layout.protocols_mvalue_list_item, null);
            final ViewHolder holder = new ViewHolder();
            holder.llMvalueListItem = (LinearLayout) view.findViewById(R.id.llMvalueListItem);
            holder.tvMvalueSymbol = (TextView) view.findViewById(R.id.tvMvalueSymbol);
            holder.tvMvalueCircuit = (TextView) view.findViewById(R.id.tvMvalueCircuit);
            holder.tvMvalueResult = (TextView) view.findViewById(R.id.tvMvalueResult);
            holder.tvMvalueValue = (TextView) view.findViewById(R.id.tvMvalueValue);
            holder.ivMvaluePhoto = (ImageView) view.findViewById(R.id.ivMvaluePhoto);
            // The tag is how a reused view hands its holder back on the next getView call.
            view.setTag(holder);
        } else {
            view = convertView;
        }

        // Read from the tag on both paths, so every convertView must be a row this adapter built.
        ViewHolder holder = (ViewHolder) view.getTag();

        holder.tvMvalueSymbol.setText(mvalue.getSymbol());
        holder.tvMvalueCircuit.setText(mvalue.getCircuit());
        // The icon only shows that a photo exists; nothing of the photo is displayed.
        if (mvalue.getPhoto() != null) {
            holder.ivMvaluePhoto.setVisibility(View.VISIBLE);
        } else {
            holder.ivMvaluePhoto.setVisibility(View.GONE);
        }
        holder.tvMvalueResult.setText(mvalue.getResult());

        // ****************** Wyświetlanie wyniku pomiaru ******************
        // A reused row starts plain: symbol and result shown, no value. The branches below change
        // that for their types.
        holder.tvMvalueSymbol.setVisibility(View.VISIBLE);
        holder.tvMvalueResult.setVisibility(View.VISIBLE);
        holder.tvMvalueValue.setText("");
        holder.tvMvalueValue.setVisibility(View.GONE);
        // Impedancja pętli zwarcia -> Zs
        if (mvalue.getTypeId() == ProtonApp.ProtKindSSW) {
            double zs;
            // Shows Zsz only when it is positive, for example 1.5 gives "Zsz: 1.5 Ω"; otherwise
            // the value stays hidden.
            if (mvalue.getSWZZsz() > 0) {
                zs = mvalue.getSWZZsz();
                holder.tvMvalueValue.setText("Zsz: "+Double.toString(zs) + " Ω");
                holder.tvMvalueValue.setVisibility(View.VISIBLE);
            } else {
                // Wyczyścić wartość
                holder.tvMvalueValue.setText("");
                holder.tvMvalueValue.setVisibility(View.GONE);
            }
        }

        else if (mvalue.getTypeId() == ProtonApp.ProtKindOSW) {
            if (mvalue.getIsGroup() == 1) {
                if (mvalue.getValue1() > 0) {
                    // Uses the default locale for decimals; only a positive value1 is needed for
                    // the whole summary line to appear.
                    String texFromResult = String.format("Esr=%.1f Ew=%.1f Uy=%.2f",mvalue.getValue1(),mvalue.getValue2(),mvalue.getValue7());
                    holder.tvMvalueValue.setText(texFromResult);
                    holder.tvMvalueValue.setVisibility(View.VISIBLE);
                } else {
                    // Wyczyścić wartość
                    holder.tvMvalueValue.setText("");
                    holder.tvMvalueValue.setVisibility(View.GONE);
                }
            } else {
                if (mvalue.getValue1() > 0) {
                    holder.tvMvalueValue.setText(Double.toString(mvalue.getValue1()));
                    holder.tvMvalueValue.setVisibility(View.VISIBLE);
                } else {
                    // Wyczyścić wartość
                    holder.tvMvalueValue.setText("");
                    holder.tvMvalueValue.setVisibility(View.GONE);
                }
            }
        }

        // Rezystancja izolacji
        else if (mvalue.getTypeId() == ProtonApp.ProtKindTNS) {

            // Smallest positive value among value1 to value10, with -1 marking none found yet. For
            // example, value1 7.5, value4 3.2 and the rest 0 go 7.5, then 3.2, shown as "Rmin: 3.2
            // MΩ".
            double minRes = mvalue.getValue1();
            double value;
            // -1 oznacza, że nie ma jeszcze dodatniej wartości
            if (!(minRes > 0)) {
                minRes = -1;
            }
            for (int i=2; i<11; i+=1) {
                if (i==2) value = mvalue.getValue2();
                else if (i==3) value = mvalue.getValue3();
                else if (i==4) value = mvalue.getValue4();
                else if (i==5) value = mvalue.getValue5();
                else if (i==6) value = mvalue.getValue6();
                else if (i==7) value = mvalue.getValue7();
                else if (i==8) value = mvalue.getValue8();
                else if (i==9) value = mvalue.getValue9();
                else if (i==10) value = mvalue.getValue10();
                else value = 0;

                // The first positive value replaces the marker; later ones replace it only if
                // smaller.
                if ((value >0 && value < minRes && minRes != -1) || (value>0&&minRes == -1)){
                    minRes = value;
                }
            }

            if (minRes > 0) {
                // Wyświetl najmniejszą wartość rezystancji
                holder.tvMvalueValue.setText("Rmin: " + Double.toString(minRes) + " MΩ");
                holder.tvMvalueValue.setVisibility(View.VISIBLE);
            } else {
                // Wyczyścić wartość
                holder.tvMvalueValue.setText("");
                holder.tvMvalueValue.setVisibility(View.GONE);
            }
        }

        // Rezystancja izolacji
        else if (mvalue.getTypeId() == ProtonApp.ProtKindTNC) {

            // Same search as above, limited to value1 to value6.
            double minRes = mvalue.getValue1();
            double value;
            // -1 oznacza, że nie ma jeszcze dodatniej wartości
            if (!(minRes > 0)) {
                minRes = -1;
            }
            for (int i=2; i<7; i+=1) {
                if (i==2) value = mvalue.getValue2();
                else if (i==3) value = mvalue.getValue3();
                else if (i==4) value = mvalue.getValue4();
                else if (i==5) value = mvalue.getValue5();
                else if (i==6) value = mvalue.getValue6();
                else value = 0;

                // Parsed as (positive and below minRes) or (positive with no minimum yet), because
                // && binds tighter than ||.
                if (value>0 && value < minRes || (value>0 && minRes == -1)){
                    minRes = value;
                }
            }

            if (minRes > 0) {
                // Wyświetl najmniejszą wartość rezystancji
                holder.tvMvalueValue.setText("Rmin: " + Double.toString(minRes) + " MΩ");
                holder.tvMvalueValue.setVisibility(View.VISIBLE);
            } else {
                // Wyczyścić wartość
                holder.tvMvalueValue.setText("");
                holder.tvMvalueValue.setVisibility(View.GONE);
            }
        }

        // Oględziny
        else if (mvalue.getTypeId() == ProtonApp.ProtKindINSP) {
            // Inspection rows show neither the symbol nor a value.
            holder.tvMvalueSymbol.setVisibility(View.GONE);
            holder.tvMvalueValue.setVisibility(View.GONE);
        }

        // Wyłączniki różnicowoprądowe
        else if (mvalue.getTypeId() == ProtonApp.ProtKindRCD) {
            holder.tvMvalueSymbol.setVisibility(View.VISIBLE);
            holder.tvMvalueValue.setVisibility(View.GONE);
        }

        // Pomiar natężenia oświetlenia
        else if (mvalue.getTypeId() == ProtonApp.ProtKindOSW) {
            holder.tvMvalueSymbol.setVisibility(View.VISIBLE);
            if (mvalue.getOSWE() > 0) {
                holder.tvMvalueValue.setText(Double.toString(mvalue.getOSWE()) + " Lx");
                holder.tvMvalueValue.setVisibility(View.VISIBLE);
            } else {
                holder.tvMvalueValue.setText("");
                holder.tvMvalueValue.setVisibility(View.GONE);
            }
        }


        // ****************** Sprawdzanie wyniku pomiaru ******************
        if (mvalue.getResult().equalsIgnoreCase(context.getString(R.string.strMvalueResultNo))) {
            // Red for a result equal to strMvalueResultNo, ignoring case; transparent otherwise,
            // so a recycled row does not stay red.
            holder.tvMvalueResult.setBackgroundColor(Color.RED);
        } else {
            holder.tvMvalueResult.setBackgroundColor(Color.TRANSPARENT);
        }

        // Set the rest special properties
        if (mvalue.getIsGroup() == 1) {
            // Applied after the type branches, so for every group row except ProtKindOSW it hides
            // the value and result they set.
            holder.llMvalueListItem.setBackgroundColor(Color.rgb(0x99,0xff,0xff));
            if (mvalue.getTypeId() != ProtonApp.ProtKindOSW) {
                holder.tvMvalueValue.setVisibility(View.GONE);
                holder.tvMvalueResult.setVisibility(View.GONE);
            }
        } else {
            // An explicit white clears the group tint from a recycled row.
            holder.llMvalueListItem.setBackgroundColor(Color.rgb(0xff,0xff,0xff));
        }
        // Returns either the new row or the rebound convertView.
        return view;
    }

    /**
     * Holds a row's child views as its tag, so findViewById runs only when the row is first
     * inflated.
     */
    static class ViewHolder {
        public LinearLayout llMvalueListItem;
        public TextView tvMvalueSymbol;     // Oznaczenie
        public TextView tvMvalueCircuit;    // Nazwa obwodu/urządzenia
        public ImageView ivMvaluePhoto;     // Zdjęcie/komentarz
        public TextView tvMvalueResult;     // Wynik
        public TextView tvMvalueValue;      // Wartość
    }
}
