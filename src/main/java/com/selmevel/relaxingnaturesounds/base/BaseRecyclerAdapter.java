package com.selmevel.relaxingnaturesounds.base;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Common base of list adapters whose rows use more than one holder type.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
}
