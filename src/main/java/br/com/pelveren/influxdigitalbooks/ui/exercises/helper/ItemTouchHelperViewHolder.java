package br.com.pelveren.influxdigitalbooks.ui.exercises.helper;

/**
 * A row told when a drag picks it up, moves it and lets it go.
 */
public interface ItemTouchHelperViewHolder {
    void onItemSelected();

    void onItemClear();

    void onItemMovedPosition(int to);
}
