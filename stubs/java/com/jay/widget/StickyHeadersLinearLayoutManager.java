// Stand-in for StickyHeadersLinearLayoutManager of the sticky-layoutmanager library
// (com.jay.widget): a vertical LinearLayoutManager that, when the adapter implements StickyHeaders,
// draws a copy of the current section's header over the top of the list while it scrolls; the next
// header pushes it up. The copy is only drawn: it takes no touches.
package com.jay.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

@SuppressWarnings({"rawtypes", "unchecked"})
public class StickyHeadersLinearLayoutManager<T extends RecyclerView.Adapter> extends LinearLayoutManager {

    private final HeaderDecoration decoration = new HeaderDecoration();

    public StickyHeadersLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        view.removeItemDecoration(decoration);
        view.addItemDecoration(decoration);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        view.removeItemDecoration(decoration);
        super.onDetachedFromWindow(view, recycler);
    }

    // any change of the data may change what the pinned header shows: bind it again
    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        decoration.reset();
    }

    @Override
    public void onItemsChanged(@NonNull RecyclerView recyclerView) {
        decoration.reset();
    }

    @Override
    public void onItemsAdded(@NonNull RecyclerView recyclerView, int positionStart, int itemCount) {
        decoration.reset();
    }

    @Override
    public void onItemsRemoved(@NonNull RecyclerView recyclerView, int positionStart, int itemCount) {
        decoration.reset();
    }

    @Override
    public void onItemsUpdated(@NonNull RecyclerView recyclerView, int positionStart, int itemCount) {
        decoration.reset();
    }

    @Override
    public void onItemsMoved(@NonNull RecyclerView recyclerView, int from, int to, int itemCount) {
        decoration.reset();
    }

    private final class HeaderDecoration extends RecyclerView.ItemDecoration {
        private RecyclerView.ViewHolder holder;
        private int holderType = -1;
        private int boundPosition = RecyclerView.NO_POSITION;
        private int boundWidth;

        void reset() {
            boundPosition = RecyclerView.NO_POSITION;
        }

        @Override
        public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            RecyclerView.Adapter adapter = parent.getAdapter();
            if (!(adapter instanceof StickyHeaders) || getChildCount() == 0) return;
            StickyHeaders headers = (StickyHeaders) adapter;
            int first = findFirstVisibleItemPosition();
            if (first == RecyclerView.NO_POSITION || first >= adapter.getItemCount()) return;
            int headerPosition = RecyclerView.NO_POSITION;
            for (int p = first; p >= 0; p--) {
                if (headers.isStickyHeader(p)) {
                    headerPosition = p;
                    break;
                }
            }
            if (headerPosition == RecyclerView.NO_POSITION) return;
            int top = parent.getPaddingTop();
            View firstView = findViewByPosition(first);
            // the header itself is at the top and fully shown: nothing to pin
            if (headerPosition == first && firstView != null && getDecoratedTop(firstView) >= top) return;

            View header = bind(parent, adapter, headerPosition);
            int height = header.getHeight();
            // the next header, once it reaches the pinned one, pushes it up
            int offset = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int position = getPosition(child);
                if (position > headerPosition && headers.isStickyHeader(position)) {
                    int childTop = getDecoratedTop(child);
                    if (childTop > top && childTop < top + height) offset = childTop - top - height;
                    if (childTop > top) break;
                }
            }
            canvas.save();
            canvas.clipRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), parent.getHeight());
            canvas.translate(parent.getPaddingLeft(), top + offset);
            header.draw(canvas);
            canvas.restore();
        }

        private View bind(RecyclerView parent, RecyclerView.Adapter adapter, int position) {
            int type = adapter.getItemViewType(position);
            if (holder == null || holderType != type) {
                holder = adapter.createViewHolder(parent, type);
                holderType = type;
                boundPosition = RecyclerView.NO_POSITION;
            }
            int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            if (boundPosition != position || boundWidth != width) {
                adapter.onBindViewHolder(holder, position);
                View view = holder.itemView;
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                int heightSpec = ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        0, lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height);
                view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec);
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                boundPosition = position;
                boundWidth = width;
            }
            return holder.itemView;
        }
    }
}
