/*
 * Single callback receiving the RecyclerView view holder from which a drag should start.
 */
package com.fennetor.proton.helper;

import android.support.v7.widget.RecyclerView;

public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
