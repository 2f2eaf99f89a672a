/*
 * Switches a RecyclerView between its list and an empty-state view that is inflated from a
 * ViewStub on first use, and shows a loading spinner after a delay. Message, image, button and
 * theme settings are kept in fields and applied when showEmptyView first inflates the stub.
 * setMessage, setImageResId and applyTheme also update a view that is already inflated, while the
 * button and extra-text settings only count if set before that first inflation. The inflated inner
 * layout starts invisible and reports its size through onViewSizeChanged, which places and reveals
 * it. Visibility swaps are posted to the RecyclerView, so they run in call order and the last call
 * decides.
 */
package app.player.view;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import audio.mp3.free.music.player.R;

import com.lb.library.configuration.ConfigurationLinearLayout;

import util.DebugConfig;
import util.ViewUtil;
import util.ColorUtil;
import util.DensityUtil;

import callback.ViewSizeListener;

import skin.DialogBinder;
import skin.ThemeManager;

public class EmptyViewController implements ViewSizeListener {
    private View emptyView;

    private int imageResId;

    private View.OnClickListener buttonClickListener;

    private String emptyButtonText;

    private ConfigurationLinearLayout emptyLayout;

    /**
     * Extra pixels, on top of 80 dp, left out of the height that the empty layout is centred in.
     */
    private int extraOffset;

    private String message;

    private ProgressBar progressBar;

    private RecyclerView recyclerView;

    private boolean showButton;

    private boolean showExtraText;

    private ViewStub stub;

    /**
     * Posted with a one-second delay by setProgressVisible; it checks the field again because a
     * later setProgressVisible(false) sets it to null.
     */
    private final Runnable showProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (EmptyViewController.this.progressBar != null) {
                EmptyViewController.this.progressBar.setVisibility(View.VISIBLE);
            }
        }
    };

    private DialogBinder theme;

    /**
     * The spinner is looked up in the RecyclerView's parent; when that parent or the view is
     * missing, progressBar stays null and setProgressVisible does nothing.
     */
    public EmptyViewController(RecyclerView recyclerView, ViewStub viewStub) {
        this.recyclerView = recyclerView;
        this.stub = viewStub;
        View view = (View) recyclerView.getParent();
        if (view == null) {
            return;
        }
        this.progressBar = (ProgressBar) view.findViewById(R.id.loading_progress_bar);
        if (this.progressBar == null) {
            return;
        }
        Drawable indeterminateDrawable = this.progressBar.getIndeterminateDrawable();
        if (indeterminateDrawable != null) {
            // SRC_ATOP with a single-colour tint list recolours the indeterminate drawable to that
            // one colour in every state.
            DrawableCompat.setTintMode(indeterminateDrawable, PorterDuff.Mode.SRC_ATOP);
            DrawableCompat.setTintList(indeterminateDrawable, ColorStateList.valueOf(-1));
        }
    }

    @Override
    public void onViewSizeChanged(final View view, final int width, final int height) {
        if (DebugConfig.DEBUG) {
            Log.i("RecyclerEmptyModel", "onViewSizeChanged width:" + width + " height:" + height);
        }
        // A zero or negative size gives nothing to centre in, so it is ignored.
        if (width <= 0 || height <= 0) {
            return;
        }
        // Centers the empty layout vertically once its parent has been measured
        view.post(new Runnable() {
            @Override
            public void run() {
                // Nothing is placed if the layout is missing or detached by the time the posted
                // task runs.
                if (EmptyViewController.this.emptyLayout == null || EmptyViewController.this.emptyLayout.getParent() == null) {
                    return;
                }
                int parentHeight = ((View) EmptyViewController.this.emptyLayout.getParent()).getHeight();
                int layoutHeight = EmptyViewController.this.emptyLayout.getHeight();
                int extend = DensityUtil.dp2px(EmptyViewController.this.emptyLayout.getContext(), 80.0f) + EmptyViewController.this.extraOffset;
                // Example: parent 1000 px, 80 dp = 160 px at density 2, extraOffset 0 and layout
                // 400 px give (1000 - 160 - 400) / 2 = 220; a layout taller than the space left
                // gives a negative value, which is clamped to 0.
                int topMargin = Math.max(0, ((parentHeight - extend) - layoutHeight) / 2);
                if (parentHeight > 0 && extend > 0) {
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) EmptyViewController.this.emptyLayout.getLayoutParams();
                    marginLayoutParams.topMargin = topMargin;
                    // Gravity is only set for FrameLayout params; under other parents only the top
                    // margin applies.
                    if (marginLayoutParams instanceof FrameLayout.LayoutParams) {
                        ((FrameLayout.LayoutParams) marginLayoutParams).gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    }
                    EmptyViewController.this.emptyLayout.setLayoutParams(marginLayoutParams);
                    // The layout was made invisible at inflation and only becomes visible here,
                    // after its first placement. If the parent height is 0 it stays invisible; a
                    // showList run since then (gone) stands.
                    if (EmptyViewController.this.emptyLayout.getVisibility() == View.INVISIBLE) {
                        EmptyViewController.this.emptyLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Does nothing until showEmptyView has inflated the stub, so before that the RecyclerView's
     * visibility is left as it is.
     */
    public void showList() {
        if (this.emptyView != null) {
            this.recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    EmptyViewController.this.emptyView.setVisibility(View.GONE);
                    EmptyViewController.this.recyclerView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * The theme is kept so the first inflation in showEmptyView reuses it. The callback styles
     * only views tagged emptyButton and empty_image, returning true for them and false for every
     * other tag.
     */
    public void applyTheme(DialogBinder newTheme) {
        this.theme = newTheme;
        View view = this.emptyView;
        if (view != null) {
            ThemeManager.getInstance().applyTheme(view, newTheme, (currentTheme, tag, target) -> {
                if ("emptyButton".equals(tag)) {
                    TextView textView = (TextView) target;
                    textView.setTextColor(currentTheme.getTextColor());
                    TextViewCompat.setCompoundDrawableTintList(textView, ColorStateList.valueOf(currentTheme.getTextColor()));
                    // The background is built by ColorUtil.createBackground from sizes of 100 dp
                    // and 1 dp, a colour picked by isLightTheme(), and the theme's background
                    // colour.
                    ViewUtil.setBackground(target, ColorUtil.createBackground(DensityUtil.dp2px(target.getContext(), 100.0f), DensityUtil.dp2px(target.getContext(), 1.0f), currentTheme.isLightTheme() ? 436207616 : 872415231, currentTheme.getBackgroundColor()));
                    return true;
                } else if (!"empty_image".equals(tag)) {
                    return false;
                } else {
                    ImageViewCompat.setImageTintList((ImageView) target, ColorStateList.valueOf(currentTheme.isLightTheme() ? 855638016 : -2130706433));
                    return true;
                }
            });
        }
    }

    /**
     * Read only when showEmptyView first inflates the stub, as are the button text, the button
     * visibility and the extra-text flag; calls made after that do not reach the inflated views.
     */
    public void setButtonClickListener(View.OnClickListener onClickListener) {
        this.buttonClickListener = onClickListener;
    }

    public void setButtonText(String str) {
        this.emptyButtonText = str;
    }

    public void setImageResId(int resId) {
        this.imageResId = resId;
        View view = this.emptyView;
        if (view != null) {
            ImageView imageView = (ImageView) view.findViewById(R.id.empty_image);
            int currentResId = this.imageResId;
            // Id 0 clears the image here, whereas showEmptyView skips 0 and keeps the layout's own
            // image.
            if (currentResId != 0) {
                imageView.setImageResource(currentResId);
            } else {
                imageView.setImageDrawable(null);
            }
        }
    }

    /**
     * A null message blanks an inflated text view here, while showEmptyView skips null and keeps
     * the layout's own text.
     */
    public void setMessage(String str) {
        this.message = str;
        View view = this.emptyView;
        if (view != null) {
            ((TextView) view.findViewById(R.id.empty_text)).setText(this.message);
        }
    }

    public void setEmptyVisible(boolean visible) {
        if (visible) {
            showEmptyView();
        } else {
            showList();
        }
    }

    /**
     * Calling removeCallbacks first makes repeated true calls restart the one-second wait instead
     * of stacking posts, so the spinner only appears if no call comes within a second. A false
     * call hides the spinner and drops the reference, after which every call returns at once.
     */
    public void setProgressVisible(boolean visible) {
        if (this.progressBar != null) {
            this.progressBar.removeCallbacks(this.showProgressRunnable);
            if (visible) {
                this.progressBar.postDelayed(this.showProgressRunnable, 1000L);
                return;
            }
            this.progressBar.setVisibility(View.GONE);
            this.progressBar = null;
        }
    }

    public void setShowButton(boolean show) {
        this.showButton = show;
    }

    public void setShowExtraText(boolean show) {
        this.showExtraText = show;
    }

    public void showEmptyView() {
        // A ViewStub can be inflated only once, so setup runs on the first call and later calls
        // only swap visibility.
        if (this.emptyView == null) {
            this.emptyView = this.stub.inflate();

            this.emptyLayout = (ConfigurationLinearLayout) this.emptyView.findViewById(R.id.empty_linear_layout);
            // It is made invisible rather than gone so that it is still measured and reports its
            // size; onViewSizeChanged reveals it after placing it.
            this.emptyLayout.setVisibility(View.INVISIBLE);
            this.emptyLayout.setOnViewSizeChangeListener(this);
            TextView textView = (TextView) this.emptyView.findViewById(R.id.empty_button);
            if (this.showButton) {
                if (this.emptyButtonText != null) {
                    textView.setText(this.emptyButtonText);
                }
                textView.setVisibility(View.VISIBLE);
                View.OnClickListener onClickListener = this.buttonClickListener;
                if (onClickListener != null) {
                    textView.setOnClickListener(onClickListener);
                }
            } else {
                textView.setVisibility(View.GONE);
            }
            this.emptyView.findViewById(R.id.empty_text_extra).setVisibility(this.showExtraText ? View.VISIBLE : View.GONE);
            if (this.message != null) {
                ((TextView) this.emptyView.findViewById(R.id.empty_text)).setText(this.message);
            }
            if (this.imageResId != 0) {
                ((ImageView) this.emptyView.findViewById(R.id.empty_image)).setImageResource(this.imageResId);
            }
            // With no theme set yet, ThemeManager's current theme is applied, and applyTheme then
            // stores it.
            DialogBinder currentTheme = this.theme;
            if (currentTheme == null) {
                applyTheme(ThemeManager.getInstance().getCurrentTheme());
            } else {
                applyTheme(currentTheme);
            }
        }
        this.recyclerView.post(new Runnable() {
            @Override
            public void run() {
                EmptyViewController.this.emptyView.setVisibility(View.VISIBLE);
                EmptyViewController.this.recyclerView.setVisibility(View.GONE);
            }
        });
    }
}
