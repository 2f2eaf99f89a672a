/*
 * Callback interface reporting a View together with its new width and height.
 */
package callback;

import android.view.View;

public interface ViewSizeListener {
    void onViewSizeChanged(View view, int newWidth, int newHeight);
}
