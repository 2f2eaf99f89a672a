/*
 * A feedback screen where the user writes text, picks tags and attaches images, then submits
 * everything through a single FeedbackManager. initView creates the manager and the attachment
 * adapter only on its first run, but rebuilds the tag manager and rebinds every view on each run;
 * onOrientationChanged depends on this and runs it again. A text watcher keeps the submit button
 * disabled until the draft is long enough. Both picked images and the submit outcome return
 * through onActivityResult: the manager is asked about an image result first, then about a submit
 * result. Attachments are kept in the manager's list, and the adapter is given the whole list
 * again after each add or remove.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mp3.free.music.player.R;

import com.prisario.music.activity.base.BaseActivity;

import task.TaskHelper;

import util.ColorUtil;
import util.ContextUtil;
import util.DebugConfig;
import util.DensityUtil;
import util.EditTextUtil;
import l8.ImagePicker;
import util.StatusBarUtil;
import util.ViewUtil;

import skin.DialogBinder;

import app.player.view.FeedbackTagsManager;

import o5.AttachmentAdapter;

import app.dialog.FeedbackCompletedDialog;

import helper.ActivityHelper;

import app.config.FeedbackManager;
import app.config.ToolbarUtils;

import listener.ItemClickListener;

public class ActivityFeedback extends BaseActivity {

    private FeedbackTagsManager tagsManager;
    private FeedbackManager feedbackManager;
    private EditText inputEdit;
    private TextView submitButton;
    private RecyclerView attachmentRecycler;
    private AttachmentAdapter attachmentAdapter;

    /**
     * Passed to handleImageResult in onActivityResult, so an image returned by the picker ends up
     * here as an untyped object and is cast to Uri.
     */
    private final ImagePicker.Listener imagePickedListener = new ImagePicker.Listener() {
        @Override
        public void onImagePicked(Object uri) {
            addAttachment((Uri) uri);
        }

        // The attachment list belongs to the manager, so the adapter is handed that list again
        // rather than holding its own. Scrolling to position count minus one shows the newest
        // tile, for example position 2 when there are 3 items.
        public void addAttachment(Uri uri) {
            feedbackManager.getAttachments().add(uri);
            attachmentAdapter.setUris(feedbackManager.getAttachments());
            attachmentRecycler.scrollToPosition(attachmentAdapter.getItemCount() - 1);
        }
    };

    /**
     * The content is set on the manager before submit(). A submit outcome that handleSubmitResult
     * later accepts opens the completion dialog.
     */
    private void submitFeedback() {
        String content = EditTextUtil.getText(inputEdit, true);
        feedbackManager.setContent(content);
        feedbackManager.submit();
    }

    public static void start(Activity activity) {
        ContextUtil.startActivity(activity, new Intent(activity, ActivityFeedback.class));
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // Called on every initView, so the spacer height is reapplied whenever the layout is rebuilt.
        StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        ((Toolbar) rootView.findViewById(R.id.toolbar)).setNavigationOnClickListener(v -> this.onBackPressed());
        // Created only once per instance, so a repeated initView keeps the same manager together
        // with the attachments and tags it already holds.
        if (feedbackManager == null) {
            feedbackManager = new FeedbackManager(this)
                    .setTitle(getString(R.string.music_player))
                    .setVersion("5.7.2")
                    .setAuthority(getString(R.string.file_provider_name))
                    .setCachePath(ActivityHelper.getCachePath());
        }

        // Recreated on every initView so it binds to the current tag views, while still sharing
        // the long-lived manager and the tags that manager already holds.
        tagsManager = new FeedbackTagsManager(feedbackManager, rootView.findViewById(R.id.feedback_tags), rootView.findViewById(R.id.feedback_flex_selected_tags));
        tagsManager.init();

        submitButton = rootView.findViewById(R.id.feedback_submit);
        // Starts disabled. Only the input watcher enables it, including when onOrientationChanged
        // puts saved text back.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(v -> this.submitFeedback());

        inputEdit = rootView.findViewById(R.id.feedback_input);
        inputEdit.addTextChangedListener(inputWatcher);

        attachmentRecycler = rootView.findViewById(R.id.feedback_attachment_recycler);
        attachmentRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // Kept across repeated initView so the attachment list survives. Only the RecyclerView
        // binding below is redone each time.
        if (attachmentAdapter == null) {
            attachmentAdapter = new AttachmentAdapter(getLayoutInflater());
            // The adapter starts with a null list and is filled only by later setUris calls with
            // the manager's attachments.
            attachmentAdapter.setUris(null);
            attachmentAdapter.setListener(attachmentListener);
        }
        attachmentRecycler.setAdapter(attachmentAdapter);

        ScrollView scrollView = rootView.findViewById(R.id.feedback_scroll_view);
        // A floor of four text heights, for example 16px text gives a minimum of 64px. The layout
        // pass below may only raise it.
        inputEdit.setMinimumHeight((int) (inputEdit.getTextSize() * 4));
        // Scroll to the bottom if the content overflows, otherwise stretch the input to fill the free space
        ViewUtil.runAfterLayout(scrollView, () -> {
            // A positive overflow is how far the content runs past the viewport. For example, content
            // 1200px in a 1000px viewport scrolls to 200.
            int overflow = scrollView.getChildAt(0).getHeight() - scrollView.getHeight();
            if (overflow > 0) {
                scrollView.scrollTo(0, overflow);
            } else {
                int minHeight = inputEdit.getMinimumHeight();
                // Here overflow is zero or negative, so subtracting it adds the free space. For example,
                // with input 300px, overflow = -200 and 32dp = 96px, height = 300 + 200 - 96 = 404.
                // The input only ever grows past its current minimum.
                int height = inputEdit.getHeight() - overflow - DensityUtil.dp2px(scrollView.getContext(), 32);
                if (height > minHeight) {
                    inputEdit.setMinimumHeight(height);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void onOrientationChanged(boolean visible) {
        super.onOrientationChanged(visible);
        // The adapter is detached and the typed text saved before reloadViews, so the draft is
        // put back after the state reset.
        attachmentRecycler.setAdapter(null);
        Editable editable = inputEdit.getText();
        // An empty Bundle is passed, so the rebuilt views start from default state. The draft
        // survives only because it was read into editable before this call.
        reloadViews(new Bundle());
        // Setting the text fires the input watcher, which recomputes whether submit is enabled for
        // the restored draft.
        inputEdit.setText(editable);
    }

    /**
     * Each theme key handled here returns true. Any other key, and activityBackgroundColor when
     * the binder is not dark, falls through to the base class.
     */
    @Override
    public boolean applyTheme(DialogBinder binder, Object themeKey, View view) {
        if ("activityBackgroundColor".equals(themeKey) && binder.isDark()) {
            view.setBackgroundColor(0xFFF8F8F8);
            return true;
        } else if ("toolbar".equals(themeKey)) {
            ToolbarUtils.applyThemeColors(((Toolbar) view), binder, false, null);
            return true;
        } else if ("tagItemText".equals(themeKey)) {
            int textColor = binder.getTextColor();
            ((TextView) view).setTextColor(ColorUtil.createColorStateList(textColor, 0xFFFFFFFF));
            int radius = DensityUtil.dp2px(view.getContext(), 48);
            // The normal and pressed tag backgrounds switch on isDark. The selected background is
            // built from the accent colour with the same 48dp radius.
            int normalColor = binder.isDark() ? 0x0D000000 : 0x1AFFFFFF;
            int pressedColor = binder.isDark() ? 0x26000000 : 0x33FFFFFF;
            view.setBackground(ColorUtil.createSelectorDrawable(ColorUtil.createRoundSelector(normalColor, pressedColor, radius), ColorUtil.createRoundSelector(binder.getAccentColor(), 0x33FFFFFF, radius), null));
            return true;
        } else if ("editBackground".equals(themeKey)) {
            // The input box gets a 12dp rounded background whose colour depends on isDark.
            int backgroundColor = binder.isDark() ? 0xFFFFFFFF : 0x1AFFFFFF;
            view.setBackground(ColorUtil.createRoundDrawable(DensityUtil.dp2px(view.getContext(), 12), backgroundColor));
            return true;
        } else if ("inputEdit".equals(themeKey)) {
            EditText editText = ((EditText) view);
            editText.setTextColor(binder.getTextColor());
            editText.setHintTextColor(ColorUtils.setAlphaComponent(binder.getTextColor(), 0x4D));
            editText.setHighlightColor(ColorUtils.setAlphaComponent(binder.getAccentColor(), 0x4D));
            return true;
        } else if ("buttonConfirm".equals(themeKey)) {
            // A 1000px radius makes the button a pill at any ordinary height. The state
            // background and 50% (0x80) white text give it distinct enabled and disabled looks.
            view.setBackground(ColorUtil.createSelectorDrawable(ColorUtil.createRoundSelector(binder.getAccentColor(), 0x33FFFFFF, 1000f), null, ColorUtil.createRoundDrawable(1000f, ColorUtils.setAlphaComponent(binder.getAccentColor(), 0x4D))));
            ((TextView) view).setTextColor(ColorUtil.createTint(0xFFFFFFFF, 0x80FFFFFF));
            return true;
        }
        return super.applyTheme(binder, themeKey, view);
    }

    /**
     * Order matters. An image result is handled and consumed first, then a submit result. Only a
     * result that neither claims reaches the base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (DebugConfig.DEBUG) {
            Log.e("FeedbackManager", "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
        }
        if (feedbackManager.handleImageResult(requestCode, resultCode, data, imagePickedListener)) {
            return;
        }
        if (feedbackManager.handleSubmitResult(requestCode, resultCode, data)) {
            // The completion dialog is posted as a named task through runTask rather than shown
            // directly in this callback.
            runTask(new TaskHelper.NamedTask("showFeedbackDialog") {
                @Override
                public void run() {
                    FeedbackCompletedDialog.newInstance().show(getSupportFragmentManager(), null);
                }
            }, true);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private final TextWatcher inputWatcher = new TextWatcher() {
        // Counts only characters that are not whitespace, and returns 0 for null. For example "a b
        // c" counts 3 and "hello" counts 5.
        private int countNonWhitespace(CharSequence s) {
            if (s == null) {
                return 0;
            }
            int count = 0;
            for (int i = 0; i < s.length(); i++) {
                if (!Character.isWhitespace(s.charAt(i))) {
                    count++;
                }
            }
            return count;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Submitting needs at least five non-whitespace characters
            submitButton.setEnabled(countNonWhitespace(s) >= 5);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    private final ItemClickListener attachmentListener = new ItemClickListener() {
        public void onAttachmentClick(Uri item, View v, int pos) {
            // ADD_URI marks the adapter's add tile. Clicking it opens the image picker, and the
            // picked image comes back through onActivityResult.
            if (AttachmentAdapter.ADD_URI.equals(item)) {
                feedbackManager.pickImage();
            } else {
                // Removes the clicked uri from the manager's list and gives the adapter the
                // updated list.
                feedbackManager.getAttachments().remove(item);
                attachmentAdapter.setUris(feedbackManager.getAttachments());
            }
        }

        @Override
        public void onItemClick(Object item, View v, int pos) {
            onAttachmentClick((Uri) item, v, pos);
        }
    };
}
