package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import audio.mp3.free.music.player.R;

import util.DensityUtil;
import util.ScreenUtil;

/**
 * Shows the app's message dialog: a title, a message or a custom view (such as an input field),
 * and up to three buttons, described by an {@link AlertDialogBuilder}. The dialog is tracked by
 * {@link CacheManager}, which closes it on request.
 */
public final class DialogHelper {

    private DialogHelper() {
    }

    /**
     * Shows the dialog on {@code activity}. Nothing is shown while the activity is finishing, as
     * its window could no longer take one.
     */
    public static void show(Activity activity, AlertDialogBuilder builder) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setOwnerActivity(activity);
        View root = LayoutInflater.from(activity).inflate(builder.layoutId, null);
        dialog.setContentView(root);
        dialog.setCancelable(builder.cancelable);

        bindText(root.findViewById(R.id.dialog_title), builder.title, builder.themed, builder.titleColor);
        bindText(root.findViewById(R.id.dialog_message), builder.message, builder.themed, builder.messageColor);
        ViewGroup customContainer = root.findViewById(R.id.dialog_custom_container);
        if (builder.customView != null) {
            // A view kept by the caller may still sit in the container of an earlier dialog.
            if (builder.customView.getParent() instanceof ViewGroup) {
                ((ViewGroup) builder.customView.getParent()).removeView(builder.customView);
            }
            customContainer.addView(builder.customView);
        } else {
            customContainer.setVisibility(View.GONE);
        }
        bindButton(dialog, root.findViewById(R.id.dialog_button_ok), DialogInterface.BUTTON_POSITIVE,
                builder.positiveText, builder.positiveListener, builder.themed, builder.positiveTextColor, builder.positiveBackground);
        bindButton(dialog, root.findViewById(R.id.dialog_button_cancel), DialogInterface.BUTTON_NEGATIVE,
                builder.negativeText, builder.negativeListener, builder.themed, builder.negativeTextColor, builder.negativeBackground);
        // No caller gives the third button a text yet, so it stays hidden; its colours are kept
        // for when one does.
        bindButton(dialog, root.findViewById(R.id.dialog_button_neutral), DialogInterface.BUTTON_NEUTRAL,
                null, null, builder.themed, builder.neutralTextColor, builder.neutralBackground);

        Window window = dialog.getWindow();
        if (window != null) {
            if (builder.themed && builder.background != null) {
                window.setBackgroundDrawable(builder.background);
            }
            window.setLayout(getDialogWidth(activity), ViewGroup.LayoutParams.WRAP_CONTENT);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(builder.dimAmount);
            window.setSoftInputMode(builder.softInputMode);
        }
        builder.shownDialog = dialog;
        final LifecycleOwner owner = builder.dialogOwner;
        final LifecycleObserver ownerObserver = dismissWithOwner(dialog, owner);
        final DialogInterface.OnDismissListener onDismissListener = builder.onDismissListener;
        CacheManager.track(dialog, d -> {
            builder.shownDialog = null;
            if (ownerObserver != null) {
                owner.getLifecycle().removeObserver(ownerObserver);
            }
            if (onDismissListener != null) {
                onDismissListener.onDismiss(d);
            }
        });
        dialog.show();
    }

    /** The width of a centred dialog: most of a phone in portrait, less in landscape, capped on tablets. */
    static int getDialogWidth(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        float share = ScreenUtil.isLandscape(configuration) ? 0.55f : 0.85f;
        return Math.min((int) (ScreenUtil.getScreenWidth(context) * share), DensityUtil.dp2px(context, 420));
    }

    /**
     * Closes the dialog when the page it belongs to is destroyed, so it cannot leak that window.
     * Returns the observer to remove once the dialog is gone, or null when there is no owner.
     */
    static LifecycleObserver dismissWithOwner(Dialog dialog, LifecycleOwner owner) {
        if (owner == null) {
            return null;
        }
        LifecycleObserver observer = new OwnerObserver(dialog);
        owner.getLifecycle().addObserver(observer);
        return observer;
    }

    /** Closes its dialog as the owning page is destroyed. */
    private static final class OwnerObserver implements LifecycleObserver {
        private final Dialog dialog;

        OwnerObserver(Dialog dialog) {
            this.dialog = dialog;
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void onOwnerDestroyed() {
            dialog.dismiss();
        }
    }

    private static void bindText(TextView view, CharSequence text, boolean themed, int color) {
        if (text == null) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setText(text);
        if (themed) {
            view.setTextColor(color);
        }
    }

    /**
     * A button with a listener leaves closing to it (a prompt may stay open on bad input); one
     * without a listener just closes the dialog.
     */
    private static void bindButton(final Dialog dialog, TextView button, final int which, CharSequence text,
                                   final DialogInterface.OnClickListener listener, boolean themed, int textColor,
                                   Drawable background) {
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        if (themed) {
            button.setTextColor(textColor);
            if (background != null) {
                button.setBackground(background);
            }
        }
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(dialog, which);
            } else {
                dialog.dismiss();
            }
        });
    }

    /**
     * What the message dialog shows and how it looks. Callers fill the public fields, usually
     * starting from app.config.DialogStyler, and pass the builder to {@link #show}. Colours and
     * backgrounds apply only when {@link #themed} is set.
     */
    public static class AlertDialogBuilder {
        public String title;
        public String message;
        /** Shown under the message, e.g. an input field. */
        public View customView;
        public String positiveText;
        public String negativeText;
        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;
        public DialogInterface.OnDismissListener onDismissListener;
        public boolean cancelable = true;
        /** The window's soft-input mode, WindowManager.LayoutParams.SOFT_INPUT_*. */
        public int softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;
        public float dimAmount = 0.5f;
        /** The layout; it holds the views with the ids dialog_title, dialog_message, ... */
        public int layoutId = R.layout.music_material_dialog_layout;
        /** The page the dialog belongs to; the dialog closes when it is destroyed. */
        public LifecycleOwner dialogOwner;

        public boolean themed;
        public Drawable background;
        public int titleColor;
        public int messageColor;
        public int positiveTextColor;
        public int negativeTextColor;
        public int neutralTextColor;
        public Drawable positiveBackground;
        public Drawable negativeBackground;
        public Drawable neutralBackground;

        /** The dialog shown from this builder while it is open, for CacheManager.dismissDialog. */
        Dialog shownDialog;

        /** A builder for a dialog on {@code context}, which by default is also the dialog's owner. */
        public static AlertDialogBuilder create(Context context) {
            AlertDialogBuilder builder = new AlertDialogBuilder();
            if (context instanceof LifecycleOwner) {
                builder.dialogOwner = (LifecycleOwner) context;
            }
            return builder;
        }
    }
}
