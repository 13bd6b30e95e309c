package br.com.pelveren.influxdigitalbooks.ui.exercises.helper;

/**
 * An adapter whose items the user reorders by dragging (SimpleItemTouchHelperCallback).
 */
public interface ItemTouchHelperAdapter {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
