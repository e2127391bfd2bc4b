/*
 * Shows measurement records in a RecyclerView. Each row can be clicked, long-clicked to delete
 * after a confirmation, or dragged by its handle to reorder. onBindViewHolder fills a row from the
 * Mvalue at its position and picks what to show from the record's type id and group flag. The
 * click handlers re-read the holder's current adapter position, so they act on the record the row
 * shows now. Deleting and reordering change both mMvalues and the database through
 * app.protonDBAdapter, then notify the RecyclerView. The list given to the constructor is kept by
 * reference, so the caller's list sees these changes too.
 */
package com.fennetor.proton;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennetor.proton.database.Mvalue;
import com.fennetor.proton.helper.ItemTouchHelperAdapter;
import com.fennetor.proton.helper.ItemTouchHelperViewHolder;
import com.fennetor.proton.helper.OnRecyclerViewItemClickListener;
import com.fennetor.proton.helper.OnStartDragListener;

import java.util.Collections;
import java.util.List;

public class ProtocolEditMValueListAdapter extends RecyclerView.Adapter<ProtocolEditMValueListAdapter.ItemViewHolder>
        implements ItemTouchHelperAdapter{

    /**
     * Receives the holder whose handle got ACTION_DOWN; the drag itself is started by whoever
     * implements this listener.
     */
    private final OnStartDragListener mDragStartListener;
    /**
     * Backing list shared with the caller; entries are removed and swapped in place, so its
     * positions must match what the RecyclerView was last notified of.
     */
    final List<Mvalue> mMvalues;
    private Activity context;
    /**
     * Set by setOnItemClickListener; row clicks call it with no null check, so it must be set
     * before any row can be clicked.
     */
    private OnRecyclerViewItemClickListener listener;
    /**
     * Application singleton, used here for its protonDBAdapter when a record is deleted or
     * reordered.
     */
    public ProtonApp app;

    /**
     * View holder that implements {@link ItemTouchHelperViewHolder} and has a
     * "handle" view that initiates a drag event when touched.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements
            ItemTouchHelperViewHolder {

        /**
         * Looked up by the same id as tvMvalueSymbol, so both fields refer to one view.
         */
        public final TextView textView;
        /**
         * Drag handle; onBindViewHolder attaches the touch listener that starts a drag from it.
         */
        public final ImageView handleView;
        public LinearLayout llMvalueListItem;
        public TextView tvMvalueSymbol;     // Oznaczenie
        public TextView tvMvalueCircuit;    // Nazwa obwodu/urządzenia
        public ImageView ivMvaluePhoto;     // Zdjęcie/komentarz
        public TextView tvMvalueResult;     // Wynik
        public TextView tvMvalueValue;      // Wartość

        /**
         * Looks up every child view once per inflated row, so binding never repeats findViewById;
         * all ids come from protocols_mvalue_list_item.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tvMvalueSymbol);
            llMvalueListItem = (LinearLayout)itemView.findViewById(R.id.llMvalueListItem);
            tvMvalueSymbol = (TextView) itemView.findViewById(R.id.tvMvalueSymbol);
            tvMvalueCircuit = (TextView) itemView.findViewById(R.id.tvMvalueCircuit);
            tvMvalueResult = (TextView) itemView.findViewById(R.id.tvMvalueResult);
            tvMvalueValue = (TextView) itemView.findViewById(R.id.tvMvalueValue);
            ivMvaluePhoto = (ImageView) itemView.findViewById(R.id.ivMvaluePhoto);
            handleView = (ImageView) itemView.findViewById(R.id.imMvalueHandle);
        }

        /**
         * Greys the row while it is being dragged.
         */
        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        /**
         * Restores the row colour after a drag by reading the group flag of the record now at this
         * holder's position. A group row gets rgb 153,255,255, the same colour as 0x99,0xff,0xff
         * in onBindViewHolder. Any other row gets colour 0, which is fully transparent.
         */
        @Override
        public void onItemClear() {
            if (mMvalues.get(getAdapterPosition()).getIsGroup() == 1) {
                itemView.setBackgroundColor(Color.rgb(153, 255, 255));
            } else {
                itemView.setBackgroundColor(0);
            }
        }
    }

    public ProtocolEditMValueListAdapter(Activity context, OnStartDragListener dragListener, List<Mvalue> mvalues) {
        this.context = context;
        mMvalues = mvalues;
        app = ProtonApp.getInstance();
        mDragStartListener = dragListener;
    }

    /**
     * attachToRoot is false so the RecyclerView adds the row itself, while the parent still
     * supplies layout params to the inflated root.
     */
    @Override
    public ProtocolEditMValueListAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.protocols_mvalue_list_item, parent, false);
        return new ItemViewHolder(view);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener){
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        // Read once for the display fields; the handlers below look the record up again because
        // position is fixed at bind time.
        final Mvalue mvalue = mMvalues.get(position);

        holder.tvMvalueSymbol.setText(mvalue.getSymbol());
        holder.tvMvalueCircuit.setText(mvalue.getCircuit());

        // The icon only shows that a photo exists; nothing of the photo is displayed.
        if (mvalue.getPhoto() != null) {
            holder.ivMvaluePhoto.setVisibility(View.VISIBLE);
        } else {
            holder.ivMvaluePhoto.setVisibility(View.GONE);
        }
        holder.tvMvalueResult.setText(mvalue.getResult());

        holder.llMvalueListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Current position; the bound position is outdated after removals and moves
                int currentPosition = holder.getAdapterPosition();
                // With no current position, for example after the row's item was removed, there is
                // no record to report, so the click is dropped.
                if (currentPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                Mvalue mvalue = mMvalues.get(currentPosition);
                // Hands the caller the record's id, type id and group flag, not the Mvalue object.
                listener.onRecyclerViewItemClicked(mvalue.getId(), mvalue.getTypeId(), mvalue.getIsGroup());
            }
        });

        // Delete measurement on long click
        holder.llMvalueListItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Current position; the bound position is outdated after removals and moves
                final int currentPosition = holder.getAdapterPosition();
                if (currentPosition == RecyclerView.NO_POSITION) {
                    // Returning false leaves the long click unconsumed when there is no record to
                    // delete.
                    return false;
                }
                final Mvalue mvalue = mMvalues.get(currentPosition);

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Usuwanie pomiaru");
                builder.setMessage("Czy na pewno chcesz usunąć wybrany pomiar: " + mvalue.getCircuit());
                builder.setCancelable(false);//The back button does not cancel the alert
                //Add positive button to alert dialog
                builder.setPositiveButton("Usuń", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Delete measurement from database
                        app.protonDBAdapter.deleteMvalue(mvalue.getId());

                        String toastMsg = "Usunięto pomiar: " + mvalue.getCircuit();
                        Toast.makeText(context, toastMsg, Toast.LENGTH_SHORT).show();

                        // Removes at the captured index and notifies that same index, so the
                        // RecyclerView drops one row and shifts the ones after it.
                        mMvalues.remove(currentPosition);
                        notifyItemRemoved(currentPosition);
                    }
                });

                //Add negative button to alert dialog
                builder.setNegativeButton(R.string.appStrNo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing to do
                    }
                });
                //Create an instance
                AlertDialog alert = builder.create();
                //Display the dialog
                alert.show();

                // Consuming the long click keeps the ordinary click handler from firing as well.
                return true;
            }
        });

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
            // Shows Zsz only when it is positive, for example 0.42 gives "Zsz: 0.42 Ω"; zero or a
            // negative value keeps the value hidden.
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
                    // Formatted in the device's default locale. For example, 320.0, 250.0 and 0.78
                    // give "Esr=320.0 Ew=250.0 Uy=0.78", with commas instead of points under a
                    // comma-decimal locale. Only value1 has to be positive for the whole line to
                    // appear.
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
                    // Non-group rows show value1 in Double.toString form with no unit, so 300.0
                    // shows as "300.0".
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

            // Finds the smallest positive value among value1 to value10, skipping zeros and
            // negatives; -1 marks that none has been found yet. For example, value1 0, value2 5.0,
            // value3 2.0 and the rest 0 go -1, then 5.0, then 2.0, shown as "Rmin: 2.0 MΩ".
            double minRes = mvalue.getValue1();
            double value;
            // -1 oznacza, że nie ma jeszcze dodatniej wartości
            if (!(minRes > 0)) {
                minRes = -1;
            }
            // The if-chain maps index i onto the getter with the same number; i stays within 2 to
            // 10, so the last else is never taken.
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

                // The first positive value replaces the -1 marker; after that only a smaller
                // positive value replaces the minimum.
                if ((value >0 && value < minRes && minRes != -1) || (value>0&&minRes == -1)){
                    minRes = value;
                }
            }

            // minRes is still -1 only when every value was zero or negative, and then no value is
            // shown.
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

            // Same minimum search as above, but only over value1 to value6.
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

                // && binds tighter than ||, so this reads as (positive and below minRes) or
                // (positive with no minimum yet); because -1 is below every positive value, only
                // the second part can replace the marker.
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
            // Inspection rows show neither the symbol nor a value, only the circuit and result.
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
            // A result equal to strMvalueResultNo, ignoring case, is painted red; any other result
            // is reset to transparent, so a reused row loses an earlier red.
            holder.tvMvalueResult.setBackgroundColor(Color.RED);
        } else {
            holder.tvMvalueResult.setBackgroundColor(Color.TRANSPARENT);
        }

        //Set the rest special properties
        if (mvalue.getIsGroup() == 1) {
            // Runs after the type branches and overrides them for group rows. Value and result are
            // hidden for every type except ProtKindOSW, whose group summary stays visible.
            holder.llMvalueListItem.setBackgroundColor(Color.rgb(0x99,0xff,0xff));
            if (mvalue.getTypeId() != ProtonApp.ProtKindOSW) {
                holder.tvMvalueValue.setVisibility(View.GONE);
                holder.tvMvalueResult.setVisibility(View.GONE);
            }
        } else {
            // Non-group rows are set to white explicitly, so a reused group row does not keep its
            // tint.
            holder.llMvalueListItem.setBackgroundColor(Color.rgb(0xff,0xff,0xff));
        }

        // Start a drag whenever the handle view is touched
        holder.handleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getActionMasked strips the pointer index, and ACTION_DOWN comes only for the
                // first finger, so extra fingers never start another drag.
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    mDragStartListener.onStartDrag(holder);
                }
                // Returning false leaves the touch unconsumed, so other handling of the event
                // still runs.
                return false;
            }
        });

    }

    @Override
    public int getItemCount() {
        // Counts the shared list, so it is only right while every change to that list is followed
        // by a notify call.
        return mMvalues.size();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Zmiana kolejnosci
            Collections.swap(mMvalues, fromPosition, toPosition);
            // The ids are read after the swap, so msIdFrom is the id now at fromPosition. For
            // example, [A, B] moved from 0 to 1 becomes [B, A], which passes A's and B's ids to
            // swapMvalue as msIdTo and msIdFrom.
            long msIdFrom = mMvalues.get(fromPosition).getId();
            long msIdTo = mMvalues.get(toPosition).getId();
            app.protonDBAdapter.swapMvalue(msIdFrom, msIdTo);
            // Keeps the RecyclerView's positions in line with the swapped list; returning true
            // reports that the move was applied.
            notifyItemMoved(fromPosition, toPosition);
            return true;
    }

    /**
     * Swipe dismissal does nothing; rows leave the list only through the long-click dialog.
     */
    @Override
    public void onItemDismiss(int position) {
        // Nie uzywane
    }
}
