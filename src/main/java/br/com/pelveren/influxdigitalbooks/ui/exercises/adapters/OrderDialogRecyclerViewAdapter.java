/*
 * RecyclerView adapter for an ordering exercise, showing each MultipleAnswer as a speech bubble on
 * the left or right and letting rows be reordered or removed. Through the ItemTouchHelperAdapter
 * methods onItemMove and onItemDismiss, it changes the caller's answer list in place, so
 * getmOptions returns the current order. onBindViewHolder stores each row's answer as the tag of
 * its ConstraintLayout. The holder's onItemSelected and onItemClear read that tag back to restyle
 * the bubble while it is dragged and when it is released. Only answers whose fixed value is "0"
 * change style during a drag.
 */
package br.com.pelveren.influxdigitalbooks.ui.exercises.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import br.com.pelveren.influxdigitalbooks.R;
import br.com.pelveren.influxdigitalbooks.data.MultipleAnswer;
import br.com.pelveren.influxdigitalbooks.ui.exercises.helper.ItemTouchHelperAdapter;
import br.com.pelveren.influxdigitalbooks.ui.exercises.helper.ItemTouchHelperViewHolder;
import br.com.pelveren.influxdigitalbooks.ui.exercises.helper.OnStartDragListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OrderDialogRecyclerViewAdapter extends RecyclerView.Adapter<OrderDialogRecyclerViewAdapter.ItemViewHolder>
        implements ItemTouchHelperAdapter {
    private final OnStartDragListener mDragStartListener;
    private final Context ctx;
    /**
     * Holds the caller's list itself, not a copy, so swaps and removals here are visible to
     * whoever passed it in.
     */
    private List<MultipleAnswer> mOptions = new ArrayList<>();
    /**
     * Last target position of a move; stays -1 until the first onItemMove.
     */
    private int positionActual = -1;

    public OrderDialogRecyclerViewAdapter(Context ctx, OnStartDragListener dragListen, List<MultipleAnswer> questions) {
        this.mDragStartListener = dragListen;
        this.ctx = ctx;
        this.mOptions = questions;
    }

    public List<MultipleAnswer> getmOptions() {
        return mOptions;
    }

    @Override
    public OrderDialogRecyclerViewAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent,
                                                                            int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.exercise_order_dialog_adapter_details2, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final OrderDialogRecyclerViewAdapter.ItemViewHolder holder, int position) {
        // The tag lets the holder's drag callbacks find this row's answer without a position
        // lookup.
        holder.constView.setTag(mOptions.get(position));

        // Side "L" uses btnLeft and any other side uses btnRight. getSide and getFixed must not return
        // null.
        if (mOptions.get(position).getSide().equals("L")) {
            holder.btnLeft.setText(mOptions.get(position).getTitle());
            holder.btnLeft.setVisibility(View.VISIBLE);

            // Fixed equal to "0" selects the to_move bubble drawable; any other value selects the
            // plain one.
            if (mOptions.get(position).getFixed().equals("0"))
                holder.btnLeft.setBackground(ctx.getResources().getDrawable(R.drawable.shape_speech_bubble_left_to_move));
            else
                holder.btnLeft.setBackground(ctx.getResources().getDrawable(R.drawable.shape_speech_bubble_left));
            // Views are recycled, so the row may still show btnRight from an earlier right-side
            // answer and must be hidden explicitly.
            holder.btnRight.setVisibility(View.GONE);
        } else {
            holder.btnRight.setText(mOptions.get(position).getTitle());
            holder.btnRight.setVisibility(View.VISIBLE);

            if (mOptions.get(position).getFixed().equals("0"))
                holder.btnRight.setBackground(ctx.getResources().getDrawable(R.drawable.shape_speech_bubble_right_to_move));
            else
                holder.btnRight.setBackground(ctx.getResources().getDrawable(R.drawable.shape_speech_bubble_right));
            // Same as the left case: the recycled row may still show btnLeft.
            holder.btnLeft.setVisibility(View.GONE);
        }
    }

    /**
     * Setting a background resource can replace the button's padding with the drawable's own, so
     * the current padding is read first and reapplied afterwards; a button padded 16, 8, 16, 8
     * keeps those values.
     */
    public void restorePadding(Button btn, int res) {
        int paddingLeft = btn.getPaddingLeft();
        int paddingTop = btn.getPaddingTop();
        int paddingRight = btn.getPaddingRight();
        int paddingBottom = btn.getPaddingBottom();
        btn.setBackgroundResource(res);
        btn.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    @Override
    public void onItemDismiss(int position) {
        // List.remove shifts every later entry down by one, matching what notifyItemRemoved tells
        // the RecyclerView; an out-of-range position throws.
        mOptions.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Swapping matches notifyItemMoved when the positions are adjacent, for example moving 2
        // to 3 exchanges rows 2 and 3; for positions further apart only the two end entries trade
        // places.
        Collections.swap(mOptions, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        positionActual = toPosition;
        // Returning true reports the move as accepted.
        return true;
    }

    @Override
    public int getItemCount() {
        return mOptions.size();
    }

    // The ItemViewHolder class
    public class ItemViewHolder extends RecyclerView.ViewHolder
            implements ItemTouchHelperViewHolder {
        public final Button btnLeft;
        public final Button btnRight;
        public final ConstraintLayout constView;


        /**
         * The ids belong to the row layout inflated in onCreateViewHolder; both buttons exist in
         * every row and binding decides which one shows.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);
            btnLeft = itemView.findViewById(R.id.exercise_adapter_order_dialog_btn1);
            btnRight = itemView.findViewById(R.id.exercise_adapter_order_dialog_btn2);
            constView = itemView.findViewById(R.id.exercise_adapter_order_dialog_View);
        }

        @Override
        public void onItemSelected() {
            // The tag is the answer set by the last onBindViewHolder for this holder.
            MultipleAnswer innerMulti = (MultipleAnswer) constView.getTag();

            // Fixed answers keep their bubble while selected; movable ones switch to the selected
            // shape with white text on the button for their side.
            if (innerMulti.getFixed().equals("0")) {
                if (innerMulti.getSide().equals("L")) {
                    btnLeft.setBackground(ctx.getResources().getDrawable(R.drawable.button_shape_order_dialog_selected));
                    btnLeft.setTextColor(ctx.getResources().getColor(R.color.White));
                } else {
                    btnRight.setBackground(ctx.getResources().getDrawable(R.drawable.button_shape_order_dialog_selected));
                    btnRight.setTextColor(ctx.getResources().getColor(R.color.White));
                }
            }
        }

        @Override
        public void onItemClear() {
            MultipleAnswer innerMulti = (MultipleAnswer) constView.getTag();
            // Restores the movable bubble once the drag ends.
            if (innerMulti.getFixed().equals("0")) {
                if (innerMulti.getSide().equals("L")) {
                    btnLeft.setVisibility(View.VISIBLE);
                    btnLeft.setBackground(ctx.getResources().getDrawable(R.drawable.shape_speech_bubble_left_to_move));
                    // Left bubbles return to dark blue text, while right bubbles below return to
                    // white.
                    btnLeft.setTextColor(ctx.getResources().getColor(R.color.mobileTreiner_BlueDark));
                    btnRight.setVisibility(View.GONE);
                    // When the side's button shows no text, the title is moved over from the other
                    // button, which is then emptied.
                    if (btnLeft.getText().equals("")) {
                        btnLeft.setText(btnRight.getText());
                        btnRight.setText("");
                    }
                } else {
                    btnRight.setVisibility(View.VISIBLE);
                    btnRight.setBackground(ctx.getResources().getDrawable(R.drawable.shape_speech_bubble_right_to_move));
                    btnRight.setTextColor(ctx.getResources().getColor(R.color.White));
                    btnLeft.setVisibility(View.GONE);
                    if (btnRight.getText().equals("")) {
                        btnRight.setText(btnLeft.getText());
                        btnLeft.setText("");
                    }
                }
            }
        }

        @Override
        public void onItemMovedPosition(int to) {
            // A position change restores the row's idle look in the same way as the end of a drag.
            onItemClear();
        }
    }

}
