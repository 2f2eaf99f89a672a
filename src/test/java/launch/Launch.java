package launch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowUiAutomation;

import java.awt.GraphicsEnvironment;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import testing.Host;

/**
 * Starts the app outside the tests, with Robolectric as its host: it does the host's part (the
 * media store, what MediaPlayer knows of a file, the music given with {@code -Dlaunch.music=DIR}
 * in the emulated storage's Music folder), starts the launcher activity, lets the first scan run
 * and saves a picture of the screen ({@code -Dlaunch.png}, target/launch.png by default). With
 * {@code -Dlaunch.window=true} it then keeps the screen in a desktop window that takes clicks and
 * drags as touches and a right click as the back key, and starts and closes the app's screens as the
 * system would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

    private static final boolean WINDOW = Boolean.getBoolean("launch.window");

    private static final int BACK = -1;

    /** The app's screens, as the system's back stack holds them; the last one is on top. */
    private static final List<ActivityController<? extends Activity>> STACK = new ArrayList<>();
    /** The request code each screen above the first was started with (-1: no result wanted). */
    private static final List<Integer> REQUESTS = new ArrayList<>();

    public static void main(String[] args) {
        if (WINDOW) {
            // The runner sets java.awt.headless when it loads; asking first keeps the display.
            GraphicsEnvironment.isHeadless();
        }
        Result result = new JUnitCore().run(Request.method(Launch.class, "start"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Host.installMedia();
        String music = System.getProperty("launch.music");
        if (music != null && !music.isEmpty()) {
            copyMusic(new File(music), new File(Environment.getExternalStorageDirectory(), "Music"));
        }
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        STACK.add(Robolectric.buildActivity(launcher, intent).setup());
        // The first scan and list loads run on background threads and post back to the main thread.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        File png = new File(System.getProperty("launch.png", "target/launch.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            drawScreen().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getAbsolutePath());
        if (WINDOW) {
            showWindow();
        }
    }

    /** Copies the audio files of a folder (and its subfolders) into the device's Music folder. */
    private static void copyMusic(File from, File to) throws IOException {
        File[] files = from.listFiles();
        if (files == null) {
            throw new IOException("Not a folder: " + from);
        }
        to.mkdirs();
        for (File file : files) {
            if (file.isDirectory()) {
                copyMusic(file, new File(to, file.getName()));
            } else {
                Files.copy(file.toPath(), new File(to, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Draws every window of the app (activity, dialogs, popups) at its place on the screen. */
    private static Bitmap drawScreen() {
        android.util.DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        List<View> roots = new ArrayList<>();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            if (root != null && root.isShown()) {
                roots.add(root);
            }
        }
        // Dialogs and popups lie over their screen, even when added before its window (at the start).
        roots.sort(Comparator.comparingInt(root -> ((WindowManager.LayoutParams) root.getLayoutParams()).type));
        for (View root : roots) {
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }

    /**
     * Shows the screen in a desktop window until it is closed: mouse presses, drags and releases
     * become touches, and the main looper runs between frames.
     */
    private static void showWindow() throws Exception {
        ConcurrentLinkedQueue<int[]> touches = new ConcurrentLinkedQueue<>();
        JLabel label = new JLabel();
        JFrame[] frame = new JFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            frame[0] = new JFrame("Music player");
            frame[0].setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            MouseAdapter mouse = new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    // The right button is the device's back key.
                    touches.add(new int[]{SwingUtilities.isRightMouseButton(e) ? BACK : MotionEvent.ACTION_DOWN, e.getX(), e.getY()});
                }

                @Override
                public void mouseDragged(MouseEvent e) {
                    touches.add(new int[]{MotionEvent.ACTION_MOVE, e.getX(), e.getY()});
                }

                @Override
                public void mouseReleased(MouseEvent e) {
                    if (SwingUtilities.isRightMouseButton(e)) {
                        return;
                    }
                    touches.add(new int[]{MotionEvent.ACTION_UP, e.getX(), e.getY()});
                }
            };
            label.addMouseListener(mouse);
            label.addMouseMotionListener(mouse);
            frame[0].add(label);
            frame[0].setVisible(true);
        });
        long downTime = 0;
        while (frame[0].isDisplayable() && !STACK.get(0).get().isFinishing()) {
            int[] touch;
            while ((touch = touches.poll()) != null) {
                if (touch[0] == BACK) {
                    STACK.get(STACK.size() - 1).get().onBackPressed();
                    continue;
                }
                long now = SystemClock.uptimeMillis();
                if (touch[0] == MotionEvent.ACTION_DOWN) {
                    downTime = now;
                }
                MotionEvent event = MotionEvent.obtain(downTime, now, touch[0], touch[1], touch[2], 0);
                event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
                ShadowUiAutomation.injectInputEvent(event);
                event.recycle();
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            followScreens();
            Bitmap bitmap = drawScreen();
            BufferedImage image = new BufferedImage(bitmap.getWidth(), bitmap.getHeight(), BufferedImage.TYPE_INT_ARGB);
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            image.setRGB(0, 0, bitmap.getWidth(), bitmap.getHeight(), pixels, 0, bitmap.getWidth());
            SwingUtilities.invokeLater(() -> {
                label.setIcon(new ImageIcon(image));
                if (frame[0].getWidth() < image.getWidth()) {
                    frame[0].pack();
                }
            });
            Thread.sleep(40);
        }
    }

    /**
     * Does the system's part for the app's own screens: starts the screen the top one asked for
     * (over it, which stops), and takes a finished screen away, handing its result back to the
     * one below, which shows again.
     */
    private static void followScreens() throws ClassNotFoundException {
        Activity top = STACK.get(STACK.size() - 1).get();
        ShadowActivity.IntentForResult next = Shadows.shadowOf(top).getNextStartedActivityForResult();
        if (next != null && next.intent.getComponent() != null) {
            Class<?> screen = Class.forName(next.intent.getComponent().getClassName());
            STACK.get(STACK.size() - 1).pause().stop();
            top.getWindow().getDecorView().setVisibility(View.GONE);
            STACK.add(Robolectric.buildActivity(screen.asSubclass(Activity.class), next.intent).setup());
            REQUESTS.add(next.requestCode);
        } else if (top.isFinishing() && STACK.size() > 1) {
            ActivityController<? extends Activity> done = STACK.remove(STACK.size() - 1);
            int request = REQUESTS.remove(REQUESTS.size() - 1);
            done.pause().stop().destroy();
            Activity below = STACK.get(STACK.size() - 1).get();
            below.getWindow().getDecorView().setVisibility(View.VISIBLE);
            if (request >= 0) {
                Shadows.shadowOf(below).receiveResult(done.getIntent(),
                        Shadows.shadowOf(done.get()).getResultCode(), Shadows.shadowOf(done.get()).getResultIntent());
            }
            STACK.get(STACK.size() - 1).restart().resume();
        }
    }
}
