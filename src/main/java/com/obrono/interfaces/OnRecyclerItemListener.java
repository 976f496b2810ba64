package com.obrono.interfaces;

import android.view.View;

/**
 * interface when a RecyclerviewlistItem is clicked in the ui.
 *
 */
public interface OnRecyclerItemListener
{
    /**
     * Receives the view of the clicked item.
     */
    void onItemClicked(View view);
}
