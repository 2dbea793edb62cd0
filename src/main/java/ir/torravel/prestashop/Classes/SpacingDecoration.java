/*
 * Adds spacing around RecyclerView items in one of two modes. With a positive edgeSpacing it
 * treats the list as a single horizontal row and pads only the outer side of the first and last
 * item, mirrored in RTL. Otherwise it works as a grid: items in the first row get topSpacing and
 * items in the last row get bottomSpacing. The row width is either one fixed span count or a
 * per-view-type count from spanSizes.
 */
package ir.torravel.prestashop.Classes;

import android.graphics.Rect;
import android.util.SparseIntArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ir.torravel.prestashop.G;

public class SpacingDecoration extends RecyclerView.ItemDecoration {
    /**
     * Maps an adapter view type to the number of items per row for that type; when null, spanCount
     * is used for all items.
     */
    private final SparseIntArray spanSizes;
    private int edgeSpacing;
    private final int spanCount, topSpacing;
    private int bottomSpacing;

    public SpacingDecoration(int edgeSpacing) {
        this.edgeSpacing = edgeSpacing;
        this.spanSizes = null;
        this.spanCount = 0;
        this.topSpacing = 0;
        this.bottomSpacing = 0;
    }

    /**
     * This constructor leaves edgeSpacing at 0, so the grid path is used, with one span count for
     * every item.
     */
    public SpacingDecoration(int spanCount, int topSpacing, int bottomSpacing) {
        this.spanSizes = null;
        this.spanCount = spanCount;
        this.topSpacing = topSpacing;
        this.bottomSpacing = bottomSpacing;
    }

    SpacingDecoration(SparseIntArray spanSizes, int topSpacing, int bottomSpacing) {
        this.spanSizes = spanSizes;
        this.spanCount = 0;
        this.topSpacing = topSpacing;
        this.bottomSpacing = bottomSpacing;
    }

    /**
     * Rows are counted with ceiling division. With 10 items and 3 spans the last row is 4;
     * position 9 gives itemsCount 10 and row 4, so it is in the last row, while position 8 gives
     * row 3. spans must be positive.
     */
    private boolean isLastRow(RecyclerView.Adapter adapter, Integer spans, int position) {
        int itemsCount = position + 1;
        int lastRow = adapter.getItemCount() / spans + (adapter.getItemCount() % spans > 0 ? 1 : 0);
        int rowNumber = itemsCount / spans + (itemsCount % spans > 0 ? 1 : 0);
        return rowNumber == lastRow;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null) return;
        int adapterPosition = parent.getChildAdapterPosition(view);
        if (edgeSpacing > 0) {
            int newRight = 0, newLeft;
            // A single item is handled as the first item and gets only the start-side spacing.
            // Middle items get no horizontal spacing.
            if (adapterPosition == 0) {
                //This is first item
                newLeft = G.isRtl() ? 0 : edgeSpacing;
                newRight = G.isRtl() ? edgeSpacing : 0;
            } else if (adapterPosition == adapter.getItemCount() - 1) {
                //Last Item
                newLeft = G.isRtl() ? edgeSpacing : 0;
                newRight = G.isRtl() ? 0 : edgeSpacing;
            } else {
                newLeft = 0;
            }
            outRect.left = newLeft;
            outRect.right = newRight;
            return;
        }
        // Every view type must have a positive entry in spanSizes: SparseIntArray.get returns 0
        // for a missing key.
        int spanSize = spanSizes == null ? spanCount : spanSizes.get(adapter.getItemViewType(adapterPosition));
        // An item that falls in both the first and the last row gets only the top spacing.
        if (adapterPosition < spanSize) outRect.top = topSpacing;
        else if (this.isLastRow(adapter, spanSize, adapterPosition)) outRect.bottom = bottomSpacing;
    }

    /**
     * These adjust the spacing used the next time the offsets are computed; no relayout is
     * requested here.
     */
    void reduceBottomSpacing(int spacing) {
        this.bottomSpacing -= spacing;
    }

    void addBottomSpacing(int spacing) {
        this.bottomSpacing += spacing;
    }
}
