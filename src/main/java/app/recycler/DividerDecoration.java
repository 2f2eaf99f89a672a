package app.recycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a thin line below each item of a vertical list but the last, inset at the start edge by
 * {@link Builder#startPadding}. Made with {@link Builder}.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int height;
    private final int startPadding;

    private DividerDecoration(int color, int height, int startPadding) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        this.height = height;
        this.startPadding = startPadding;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        outRect.set(0, 0, 0, isLast(view, parent, state) ? 0 : height);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        boolean rtl = ViewCompat.getLayoutDirection(parent) == ViewCompat.LAYOUT_DIRECTION_RTL;
        int left = parent.getPaddingLeft() + (rtl ? 0 : startPadding);
        int right = parent.getWidth() - parent.getPaddingRight() - (rtl ? startPadding : 0);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent, state)) {
                continue;
            }
            int top = child.getBottom() + Math.round(child.getTranslationY());
            canvas.drawRect(left, top, right, top + height, paint);
        }
    }

    private static boolean isLast(View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        return position == RecyclerView.NO_POSITION || position == state.getItemCount() - 1;
    }

    /** Sets up a {@link DividerDecoration}: colour, line height and start inset. */
    public static class Builder {
        private final Context context;
        private int color;
        private int height = 1;
        private int startPadding;

        public Builder(Context context) {
            this.context = context;
        }

        /** The line's colour, a colour resource. */
        public Builder color(int colorRes) {
            this.color = ContextCompat.getColor(context, colorRes);
            return this;
        }

        /** The line's height: a dimension resource, or else a size in pixels (e.g. 1). */
        public Builder height(int height) {
            // Resource ids carry a package byte in their top bits; plain sizes do not.
            this.height = (height >>> 24) != 0
                    ? context.getResources().getDimensionPixelSize(height) : height;
            return this;
        }

        /** Inset in pixels of the line at the start edge (e.g. to line up with the item text). */
        public Builder startPadding(int startPadding) {
            this.startPadding = startPadding;
            return this;
        }

        public DividerDecoration build() {
            return new DividerDecoration(color, height, startPadding);
        }
    }
}
