/*
 * Lets a view holder react when dragging or swiping starts and ends.
 */
package com.fennetor.proton.helper;

public interface ItemTouchHelperViewHolder {
    void onItemSelected();
    void onItemClear();
}
