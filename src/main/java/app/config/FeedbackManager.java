package app.config;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import audio.mp3.free.music.player.R;
import data.BackgroundTask;
import l8.ImagePicker;
import util.BackgroundRunner;
import util.DebugConfig;
import util.IoUtils;
import util.ToastUtil;

/**
 * What the feedback screen (ActivityFeedback) sends and how: the user's text, the topics picked
 * ({@link #getTags()}) and up to {@link #MAX_ATTACHMENTS} screenshots ({@link #getAttachments()}),
 * mailed through the user's mail app (ACTION_SEND, started for a result). The screenshots are
 * copied into the cache folder first and shared through the app's FileProvider, since the
 * picker's grant to read them does not pass on to the mail app.
 */
public class FeedbackManager {

    /** How many screenshots a feedback carries at most. */
    public static final int MAX_ATTACHMENTS = 4;

    private static final int REQUEST_IMAGE = 21;
    private static final int REQUEST_SUBMIT = 22;
    private static final String TAG = "FeedbackManager";

    private final Activity activity;
    private final ImagePicker imagePicker = new ImagePicker(REQUEST_IMAGE);
    private final List<Uri> attachments = new ArrayList<>();
    private final List<String> tags = new ArrayList<>();
    private String title = "";
    private String version = "";
    private String authority;
    private String cachePath;
    private String content = "";

    public FeedbackManager(Activity activity) {
        this.activity = activity;
    }

    /** The app's name, which starts the mail's subject. */
    public FeedbackManager setTitle(String title) {
        this.title = title == null ? "" : title;
        return this;
    }

    /** The app's version, told in the subject and the device details. */
    public FeedbackManager setVersion(String version) {
        this.version = version == null ? "" : version;
        return this;
    }

    /** The authority of the FileProvider that shares the copied screenshots. */
    public FeedbackManager setAuthority(String authority) {
        this.authority = authority;
        return this;
    }

    /** The folder (the app's cache) the screenshots are copied into before sending. */
    public FeedbackManager setCachePath(String cachePath) {
        this.cachePath = cachePath;
        return this;
    }

    /** The user's text. */
    public void setContent(String content) {
        this.content = content == null ? "" : content;
    }

    /** The picked screenshots (Uris); the screen adds and removes them. */
    public List<Uri> getAttachments() {
        return attachments;
    }

    /** The picked topics, in the order picked. */
    public List<String> getTags() {
        return tags;
    }

    /** Opens the picture picker for one more screenshot, while there is room for one. */
    public void pickImage() {
        if (attachments.size() < MAX_ATTACHMENTS) {
            imagePicker.pick(activity);
        }
    }

    /**
     * Handles the picker's result: each picked picture not attached yet goes to {@code listener}
     * while there is room. False for other results.
     */
    public boolean handleImageResult(int requestCode, int resultCode, Intent data, final ImagePicker.Listener<Uri> listener) {
        return imagePicker.handleResult(requestCode, resultCode, data, uri -> {
            if (attachments.size() < MAX_ATTACHMENTS && !attachments.contains(uri)) {
                listener.onImagePicked(uri);
            }
        });
    }

    /**
     * True for the result of the mail app started by {@link #submit()}: the feedback was handed
     * over (mail apps report no more than that).
     */
    public boolean handleSubmitResult(int requestCode, int resultCode, Intent data) {
        return requestCode == REQUEST_SUBMIT;
    }

    /** Copies the screenshots (off the main thread), then opens the mail app with the feedback. */
    public void submit() {
        final List<Uri> picked = new ArrayList<>(attachments);
        BackgroundTask.execute(() -> {
            final ArrayList<Uri> shared = copyAttachments(picked);
            BackgroundRunner.getInstance().post(() -> {
                if (!activity.isFinishing()) {
                    send(shared);
                }
            });
        });
    }

    private void send(ArrayList<Uri> shared) {
        Intent intent = new Intent(shared.size() > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        String email = activity.getString(R.string.feedback_email);
        if (!TextUtils.isEmpty(email)) {
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, buildSubject());
        intent.putExtra(Intent.EXTRA_TEXT, buildBody());
        if (shared.size() == 1) {
            intent.putExtra(Intent.EXTRA_STREAM, shared.get(0));
        } else if (shared.size() > 1) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shared);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.feedback_send_with)), REQUEST_SUBMIT);
        } catch (ActivityNotFoundException e) {
            ToastUtil.show(activity, R.string.feedback_no_mail_app);
        }
    }

    /** "App version Feedback [topic, topic]". */
    private String buildSubject() {
        StringBuilder subject = new StringBuilder(title);
        if (!version.isEmpty()) {
            subject.append(' ').append(version);
        }
        subject.append(' ').append(activity.getString(R.string.feedback_title));
        if (!tags.isEmpty()) {
            subject.append(" [").append(TextUtils.join(", ", tags)).append(']');
        }
        return subject.toString().trim();
    }

    /** The user's text, then the details that help to reproduce a problem. */
    private String buildBody() {
        return content + "\n\n----\n"
                + "App: " + title + " " + version + "\n"
                + "Device: " + Build.MANUFACTURER + " " + Build.MODEL + "\n"
                + "Android: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\n"
                + "Language: " + Locale.getDefault().toString();
    }

    /** Copies each screenshot into the cache folder; the FileProvider Uris of the copies made. */
    private ArrayList<Uri> copyAttachments(List<Uri> picked) {
        ArrayList<Uri> shared = new ArrayList<>();
        if (picked.isEmpty() || cachePath == null || authority == null) {
            return shared;
        }
        File folder = new File(cachePath, "feedback");
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return shared;
        }
        ContentResolver resolver = activity.getContentResolver();
        for (int i = 0; i < picked.size(); i++) {
            Uri uri = picked.get(i);
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
            File copy = new File(folder, "screenshot_" + (i + 1) + "." + (extension == null ? "jpg" : extension));
            InputStream in = null;
            OutputStream out = null;
            try {
                in = resolver.openInputStream(uri);
                if (in == null) {
                    continue;
                }
                out = new FileOutputStream(copy);
                byte[] buffer = new byte[8192];
                int length;
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }
                out.close();
                out = null;
                shared.add(FileProvider.getUriForFile(activity, authority, copy));
            } catch (Exception e) {
                // A screenshot that cannot be read is left out; the feedback still goes.
                DebugConfig.logError(TAG, e);
            } finally {
                IoUtils.closeQuietly(in);
                IoUtils.closeQuietly(out);
            }
        }
        return shared;
    }
}
