/*
 * A row passes its ViewHolder here so that a drag can start.
 */
package br.com.pelveren.influxdigitalbooks.ui.exercises.helper;

import androidx.recyclerview.widget.RecyclerView;

public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
