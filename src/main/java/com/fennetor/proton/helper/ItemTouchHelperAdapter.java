/*
 * Receives drag moves and dismissals as adapter positions from touch handling.
 */
package com.fennetor.proton.helper;

public interface ItemTouchHelperAdapter {
    void onItemDismiss(int position);
    boolean onItemMove(int fromPosition, int toPosition);
}
