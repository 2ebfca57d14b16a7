/*
 * Runs the settings screen once under Robolectric with native rendering. It expands every group,
 * prints each laid-out row's type followed by its visible non-empty texts, then draws the whole
 * window into a bitmap and saves it as a PNG. It follows the same steps as SettingsActivityTest:
 * build, expand, idle, then walk the list's children.
 */
package ui.settings;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric, the host here: prints the rows that the settings screen shows
 * and saves it, all groups expanded, to target/settings.png. Not part of the test run; README
 * gives the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1700dp-mdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Groups start collapsed, so each one is expanded so that its rows appear in both the
        // print-out and the image.
        for (int g = 0; g < activity.adapter.getGroupCount(); g++) activity.list.expandGroup(g);
        // Layout after expanding runs on the main looper; without idling, the children and the
        // window size would not be ready.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        for (int i = 0; i < activity.list.getChildCount(); i++) {
            View row = activity.list.getChildAt(i);
            // The row's flat position leads back to its RowItem, whose rowType starts the printed
            // line.
            RowItem item = (RowItem) activity.list.getItemAtPosition(
                    activity.list.getPositionForView(row));
            StringBuilder line = new StringBuilder("rowType " + item.rowType + ":");
            texts(row, line);
            System.out.println(line);
        }
        // The bitmap takes the decor view's laid-out size; at mdpi one dp is one pixel, so it is
        // 400 pixels wide.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream throws if the target directory does not exist; try-with-resources
        // closes the file after compressing.
        try (FileOutputStream out = new FileOutputStream("target/settings.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/settings.png");
    }

    static void texts(View view, StringBuilder line) {
        // A view that is not VISIBLE is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Only TextViews with some text add a bracketed entry, so empty labels leave no "[]" in
        // the line.
        if (view instanceof TextView && ((TextView) view).length() > 0)
            line.append(" [").append(((TextView) view).getText()).append(']');
        if (!(view instanceof ViewGroup)) return;
        ViewGroup group = (ViewGroup) view;
        // Depth-first order prints texts in the order the views appear in the layout tree.
        for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), line);
    }
}
