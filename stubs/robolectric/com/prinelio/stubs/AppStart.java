// Stand-in for the phone's launcher: under Robolectric it creates the app from its manifest,
// starts the launcher activity and then each activity the app starts, in turn, and prints the
// screen left on top (with a PNG of it). The app's data folder is kept in target/app-state
// between runs, as a phone keeps it. Run it with the README's start command.
package com.prinelio.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private static final File STATE = new File("target/app-state");

    @Test
    public void start() throws Exception {
        Path dataDir = RuntimeEnvironment.getTempDirectory().createIfNotExists("com.prinelio.client-dataDir");
        copy(STATE.toPath(), dataDir);

        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> top = start(launch);
        // Follows at most ten further starts, where a phone would keep going, so an eleventh
        // started activity never shows.
        for (int i = 0; i < 10; i++) {
            Intent next = shadowOf(top.get()).getNextStartedActivity();
            if (next == null) next = shadowOf(app).getNextStartedActivity();
            // An implicit intent ends the chain here, where a phone would resolve it to a matching
            // activity.
            if (next == null || next.getComponent() == null) break;
            top = start(next);
        }
        print(top.get());

        if (STATE.isDirectory()) {
            try (Stream<Path> old = Files.walk(STATE.toPath())) {
                old.sorted(java.util.Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        copy(dataDir, STATE.toPath());
    }

    @SuppressWarnings("unchecked")
    private ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("== started " + type.getName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        // Each activity gets only 3 s of main-looper time before the next start or the printout;
        // tasks due later stay queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return controller;
    }

    private void print(Activity activity) throws IOException {
        System.out.println("== on top: " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"");
        View root = activity.getWindow().getDecorView();
        List<String> lines = new ArrayList<>();
        describe(root, lines);
        // Only the latest dialog is listed, and only while it is showing; an earlier dialog left
        // behind it on screen is not.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            lines.add("[dialog]");
            describe(dialog.getWindow().getDecorView(), lines);
        }
        lines.forEach(System.out::println);

        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screenshot: " + png.getAbsolutePath());
        }
    }

    private void describe(View view, List<String> lines) {
        if (view.getVisibility() != View.VISIBLE) return;
        String kind = view.getClass().getSimpleName();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String state = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? " [on]" : " [off]") : "";
            lines.add(kind + ": " + ((TextView) view).getText() + state);
        } else if (view.isClickable() && view.getContentDescription() != null) {
            lines.add(kind + " (control): " + view.getContentDescription());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) describe(group.getChildAt(i), lines);
        }
    }

    private static void copy(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) return;
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) Files.createDirectories(target);
                else Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
