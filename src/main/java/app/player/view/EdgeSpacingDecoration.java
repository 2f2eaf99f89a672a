/*
 * Gives every RecyclerView item an 18 dp gap on its leading edge, and the last adapter item a
 * matching gap on its trailing edge too, swapping left and right for right-to-left layouts.
 */
package app.player.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import util.DensityUtil;

public class EdgeSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private final int layoutDirection;

    public EdgeSpacingDecoration(Context context) {
        this.spacing = DensityUtil.dp2px(context, 18.0f);
        // The direction is read once here, so a later change of layout direction is only seen by a
        // new decoration.
        this.layoutDirection = context.getResources().getConfiguration().getLayoutDirection();
    }

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        super.getItemOffsets(rect, view, recyclerView, state);
        int currentPosition = recyclerView.getChildAdapterPosition(view);

        // Any direction other than LTR is handled as right-to-left.
        if (layoutDirection == View.LAYOUT_DIRECTION_LTR) {
            rect.left = spacing;
        } else {
            rect.right = spacing;
        }

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // Example: with 5 items, only position 4 also gets the trailing gap; with a null adapter
        // no item gets one.
        if (adapter != null && currentPosition == adapter.getItemCount() - 1) {
            if (layoutDirection == View.LAYOUT_DIRECTION_LTR) {
                rect.right = spacing;
            } else {
                rect.left = spacing;
            }
        }
    }
}
