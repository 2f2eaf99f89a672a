package app.player.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import app.config.FeedbackManager;
import audio.mp3.free.music.player.R;
import skin.SkinViewSetter;
import skin.ThemeManager;
import util.DensityUtil;

/**
 * The topic chips of the feedback screen. All topics are offered in one row; a tap picks a topic
 * (it is then shown selected there and also in the row of picked topics, where a tap drops it).
 * The picked topics are kept in the {@link FeedbackManager}, in the order picked, so a rebuilt
 * screen shows them again.
 */
public class FeedbackTagsManager {

    /** The topics offered, as string resources. */
    private static final int[] TAGS = {
            R.string.feedback_tag_playback, R.string.feedback_tag_scan, R.string.feedback_tag_lyrics,
            R.string.feedback_tag_equalizer, R.string.feedback_tag_theme, R.string.feedback_tag_crash,
            R.string.feedback_tag_suggestion, R.string.feedback_tag_other};

    private final FeedbackManager manager;
    private final ViewGroup tagsView;
    private final ViewGroup selectedView;

    /**
     * @param tagsView     the group the offered topics go into
     * @param selectedView the group the picked topics go into; hidden while none is picked
     */
    public FeedbackTagsManager(FeedbackManager manager, View tagsView, View selectedView) {
        this.manager = manager;
        this.tagsView = (ViewGroup) tagsView;
        this.selectedView = (ViewGroup) selectedView;
    }

    /** Fills both rows. */
    public void init() {
        tagsView.removeAllViews();
        for (int resId : TAGS) {
            final String tag = tagsView.getContext().getString(resId);
            TextView chip = createChip(tagsView.getContext(), tag);
            chip.setSelected(manager.getTags().contains(tag));
            chip.setOnClickListener(v -> toggle(tag));
            tagsView.addView(chip);
        }
        updateSelected();
    }

    private void toggle(String tag) {
        List<String> tags = manager.getTags();
        if (!tags.remove(tag)) {
            tags.add(tag);
        }
        for (int i = 0; i < tagsView.getChildCount(); i++) {
            TextView chip = (TextView) tagsView.getChildAt(i);
            chip.setSelected(tags.contains(chip.getText().toString()));
        }
        updateSelected();
    }

    private void updateSelected() {
        selectedView.removeAllViews();
        for (final String tag : manager.getTags()) {
            TextView chip = createChip(selectedView.getContext(), tag);
            chip.setSelected(true);
            chip.setOnClickListener(v -> toggle(tag));
            selectedView.addView(chip);
        }
        selectedView.setVisibility(manager.getTags().isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** A chip themed by the screen ("tagItemText": its look when picked or not). */
    private static TextView createChip(Context context, String text) {
        TextView chip = new TextView(context);
        chip.setText(text);
        chip.setTag("tagItemText");
        chip.setGravity(Gravity.CENTER);
        chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        int horizontal = DensityUtil.dp2px(context, 12);
        chip.setPadding(horizontal, 0, horizontal, 0);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dp2px(context, 32));
        params.rightMargin = DensityUtil.dp2px(context, 8);
        chip.setLayoutParams(params);
        ThemeManager.getInstance().applyTheme(chip, SkinViewSetter.of(context));
        return chip;
    }
}
