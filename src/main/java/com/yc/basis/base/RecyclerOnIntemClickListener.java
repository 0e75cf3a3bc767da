/*
 * Receives a tapped row's view and the position it was bound with.
 */
package com.yc.basis.base;

import android.view.View;

/**
 * RecyclerView 条目点击
 */
public interface RecyclerOnIntemClickListener {
    void onClick(View view, int position);
}
