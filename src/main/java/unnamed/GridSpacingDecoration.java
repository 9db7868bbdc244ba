package unnamed;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing around the tiles of the dashboard grid: every tile gets the same margin on each
 * side, so gaps between tiles are twice the margin at the edges.
 */
public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int space = Math.round(6 * view.getResources().getDisplayMetrics().density);
        outRect.set(space, space, space, space);
    }
}
