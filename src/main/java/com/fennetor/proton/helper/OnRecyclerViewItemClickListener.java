package com.fennetor.proton.helper;

/**
 * The Interface RecyclerViewItemClickListener.
 */
public interface OnRecyclerViewItemClickListener {

    /**
     * This method will be invoked when an item in the RecyclerView is clicked.
     */
    void onRecyclerViewItemClicked(long mvalue_id, long group_id, long is_group);
}
