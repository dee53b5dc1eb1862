/*
 * Reserves one pixel under every row except the last and paints it with the line color, between
 * the list's left and right padding.
 */
package com.pelrotix.sharebook.okgo.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelrotix.sharebook.R;

/**
 * FileName: DividerItemDecoration
 * Description: RecyclerView 行与行之间的 1px 分割线
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final Rect bounds = new Rect();

    /**
     * @param orientation LinearLayoutManager.VERTICAL（横线）
     */
    public DividerItemDecoration(Context context, int orientation) {
        paint.setColor(context.getResources().getColor(R.color.custom_line_diver));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom offset is set, so rows are pushed apart by 1px and the last row gets no
        // gap.
        outRect.set(0, 0, 0, isLast(view, parent) ? 0 : 1);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent)) {
                continue;
            }
            parent.getDecoratedBoundsWithMargins(child, bounds);
            // Adding translationY keeps the line attached to a row while that row is animating.
            int bottom = bounds.bottom + Math.round(child.getTranslationY());
            // The line fills the reserved 1px; for example, a decorated bottom of 300 gives a
            // rectangle from y 299 to 300.
            c.drawRect(parent.getPaddingLeft(), bottom - 1, parent.getWidth() - parent.getPaddingRight(), bottom, paint);
        }
    }

    private boolean isLast(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        // With 5 items, only the child at adapter position 4 counts as last; with no adapter, no
        // child does.
        return parent.getAdapter() != null && position == parent.getAdapter().getItemCount() - 1;
    }
}
