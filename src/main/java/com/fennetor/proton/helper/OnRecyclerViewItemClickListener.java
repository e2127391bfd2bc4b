package com.fennetor.proton.helper;

/**
 * The Interface RecyclerViewItemClickListener.
 */
public interface OnRecyclerViewItemClickListener {

    /**
     * This method will be invoked when an item in the RecyclerView is clicked.
     */
    void onRecyclerViewItemClicked(long group_id, long item_id, long item_position);
}
