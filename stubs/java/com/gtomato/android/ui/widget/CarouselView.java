package com.gtomato.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the CarouselView library, which no registry here serves: a horizontal RecyclerView
 * that keeps one item selected in its centre (snapping to it after a scroll), lets a
 * ViewTransformer shape each item by its distance from the selected one, and reports selection and
 * clicks to its listeners.
 */
public class CarouselView extends RecyclerView {

    /** Shapes an item; position is its distance from the selected item, in items (0 = selected). */
    public interface ViewTransformer {
        void transform(View view, float position);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(CarouselView carouselView, int position, int adapterPosition, RecyclerView.Adapter adapter);

        void onItemDeselected(CarouselView carouselView, int position, int adapterPosition, RecyclerView.Adapter adapter);
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView.Adapter adapter, View view, int position, int adapterPosition);
    }

    private ViewTransformer transformer;
    private OnItemSelectedListener selectedListener;
    private OnItemClickListener clickListener;
    private int gravity = Gravity.CENTER_HORIZONTAL;
    private boolean infinite;
    private boolean clickToScroll = true;
    private int extraVisibleChilds = 1;
    private int selected = NO_POSITION;

    public CarouselView(Context context) {
        this(context, null);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        setClipToPadding(false);
        new LinearSnapHelper().attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                transformChildren();
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) updateSelection();
            }
        });
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull final View view) {
                view.setOnClickListener(v -> {
                    int position = getChildAdapterPosition(v);
                    if (position == NO_POSITION) return;
                    if (clickToScroll && position != selected) smoothScrollToPosition(position);
                    if (clickListener != null) clickListener.onItemClick(getAdapter(), v, position, position);
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
                view.setOnClickListener(null);
            }
        });
    }

    public void setTransformer(ViewTransformer transformer) {
        this.transformer = transformer;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        requestLayout();
    }

    /** Infinite: scrolling to a position past either end wraps around the items. */
    public void setInfinite(boolean infinite) {
        this.infinite = infinite;
    }

    /** Click to scroll: a click on an item that is not selected first scrolls it to the centre. */
    public void setClickToScroll(boolean clickToScroll) {
        this.clickToScroll = clickToScroll;
    }

    /** How many items on each side of the selected one stay visible. */
    public void setExtraVisibleChilds(int extraVisibleChilds) {
        this.extraVisibleChilds = extraVisibleChilds;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.selectedListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void scrollToPosition(int position) {
        position = wrap(position);
        if (position == NO_POSITION) return;
        View child = getChildAt(0);
        int offset = child == null ? 0 : (getWidth() - getPaddingLeft() - getPaddingRight() - child.getWidth()) / 2;
        ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, centred() ? offset : 0);
        post(this::updateSelection);
    }

    @Override
    public void smoothScrollToPosition(int position) {
        position = wrap(position);
        if (position == NO_POSITION) return;
        View child = getLayoutManager().findViewByPosition(position);
        if (child == null) {
            scrollToPosition(position);
        } else {
            int dx = (child.getLeft() + child.getRight()) / 2 - centreX();
            if (dx == 0) updateSelection(); else smoothScrollBy(dx, 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        View child = getChildAt(0);
        if (child != null && centred()) {
            int padding = Math.max(0, (getWidth() - child.getWidth()) / 2);
            if (padding != getPaddingLeft()) {
                setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
                post(() -> scrollToPosition(selected == NO_POSITION ? 0 : selected));
                return;
            }
        }
        transformChildren();
        if (selected == NO_POSITION && getChildCount() > 0) updateSelection();
    }

    private boolean centred() {
        return (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL;
    }

    private int centreX() {
        return centred() ? getWidth() / 2 : getPaddingLeft();
    }

    private int wrap(int position) {
        int count = getAdapter() == null ? 0 : getAdapter().getItemCount();
        if (count == 0) return NO_POSITION;
        if (infinite) return ((position % count) + count) % count;
        return Math.max(0, Math.min(count - 1, position));
    }

    private void transformChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float itemCentre = centred() ? (child.getLeft() + child.getRight()) / 2f : child.getLeft();
            float position = child.getWidth() == 0 ? 0 : (itemCentre - centreX()) / child.getWidth();
            child.setVisibility(Math.abs(position) > extraVisibleChilds + 0.5f ? INVISIBLE : VISIBLE);
            if (transformer != null) transformer.transform(child, position);
        }
    }

    private void updateSelection() {
        View nearest = null;
        int best = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int anchor = centred() ? (child.getLeft() + child.getRight()) / 2 : child.getLeft();
            int distance = Math.abs(anchor - centreX());
            if (distance < best) {
                best = distance;
                nearest = child;
            }
        }
        int position = nearest == null ? NO_POSITION : getChildAdapterPosition(nearest);
        if (position == NO_POSITION || position == selected) return;
        int old = selected;
        selected = position;
        if (selectedListener != null) {
            if (old != NO_POSITION) selectedListener.onItemDeselected(this, old, old, getAdapter());
            selectedListener.onItemSelected(this, position, position, getAdapter());
        }
    }
}
