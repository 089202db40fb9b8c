/*
 * Drives the app as a scripted walk-through. It starts a GalleryServer on the folder named by the
 * pictures property, opens MainActivity, then runs each comma-separated step from the steps
 * property: scroll, open N, swipe, back or fav N. After the start and after every step, it prints
 * the grid's rows or the viewer's page and draws the window into a numbered PNG in the screens
 * folder. open pauses MainActivity and builds the viewer; back destroys the viewer and resumes
 * MainActivity.
 */
package com.lanvovex.go.fantasy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lanvovex.go.fantasy.activity.MainActivity;
import com.lanvovex.go.fantasy.activity.WallpapersActivity;
import com.lanvovex.go.fantasy.fragment.FragmentWallpaper;
import com.lanvovex.go.fantasy.model.PictureModel;
import com.lanvovex.go.fantasy.model.RowType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import gallery.GalleryServer;

/**
 * The README's start: the app on the pictures of -Dpictures, served by the picture server stand-in, doing
 * -Dsteps one by one; after each it prints what the screen shows and saves it as a PNG in -Dscreens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private ActivityController<MainActivity> main;
    private ActivityController<WallpapersActivity> viewer;
    /**
     * Counter behind the screen file names, raised after each save.
     */
    private int screen;

    @Test
    public void start() throws Exception {
        // Without the property, a pictures folder in the working directory is served.
        GalleryServer server = new GalleryServer(new File(System.getProperty("pictures", "pictures")), GalleryServer.PORT);
        try {
            main = Robolectric.buildActivity(MainActivity.class).setup();
            waitFor(() -> grid() != null && grid().getAdapter() != null && grid().getAdapter().getItemCount() > 0, 10000);
            // A condition that is never true just runs the looper for the full second, letting
            // thumbnails load before the first shot.
            waitFor(() -> false, 1000);
            show("start");
            for (String step : System.getProperty("steps", "").split(",")) {
                if (!step.isBlank()) {
                    // Words split on runs of spaces, so "open  5" gives the two words open and 5.
                    step(step.trim().split(" +"));
                    show(step.trim());
                }
            }
        } finally {
            // The server is stopped even if a step throws.
            server.stop();
        }
    }

    private void step(String[] step) throws Exception {
        switch (step[0]) {
            case "scroll":
                int before = grid().getAdapter().getItemCount();
                // Scrolling to the last row should load the next page. It waits up to 3 s for more
                // rows, then scrolls to the new end; on the last page the wait simply runs out.
                grid().scrollToPosition(before - 1);
                waitFor(() -> grid().getAdapter().getItemCount() > before, 3000);
                grid().scrollToPosition(grid().getAdapter().getItemCount() - 1);
                break;
            case "open":
                row(Integer.parseInt(step[1])).findViewById(R.id.imageView2).performClick();
                Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                // If the tap started nothing, no viewer is built and the screen stays on the grid.
                if (intent != null) {
                    // Pausing the grid stands for leaving it, so resuming it on back lets it read
                    // the stored position.
                    main.pause();
                    viewer = Robolectric.buildActivity(WallpapersActivity.class, intent).setup();
                }
                break;
            case "swipe":
                ViewPager pager = viewer.get().findViewById(R.id.viewPager);
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                break;
            case "back":
                // onBackPressed stores the page for the grid; the viewer is then run to the end of
                // its lifecycle before MainActivity resumes.
                viewer.get().onBackPressed();
                viewer.pause().stop().destroy();
                viewer = null;
                main.resume();
                waitFor(() -> false, 1000);
                break;
            case "fav":
                int position = Integer.parseInt(step[1]);
                // The step is done when the count text changes, or after 3 s.
                String shown = countText(position);
                row(position).findViewById(R.id.text_fav).performClick();
                waitFor(() -> !shown.equals(countText(position)), 3000);
                break;
            default:
                System.out.println("unknown step: " + String.join(" ", step));
        }
        // Every step ends with 300 ms of looper time so pending UI work finishes before the screen
        // is saved.
        waitFor(() -> false, 300);
    }

    private void show(String step) throws Exception {
        Activity activity = viewer != null ? viewer.get() : main.get();
        System.out.println("== " + step);
        if (viewer != null) {
            ViewPager pager = viewer.get().findViewById(R.id.viewPager);
            System.out.println("viewer \"" + activity.getTitle() + "\": picture " + pager.getCurrentItem() + " of " + pager.getAdapter().getCount());
        } else {
            RecyclerView.LayoutManager layout = grid().getLayoutManager();
            // The fragment's row list is private, so it is read by reflection for the printout.
            Field field = FragmentWallpaper.class.getDeclaredField("arrayList");
            field.setAccessible(true);
            List<?> rows = (List<?>) field.get(main.get().getSupportFragmentManager().findFragmentById(R.id.container));
            for (int i = 0; i < rows.size(); i++) {
                PictureModel row = (PictureModel) rows.get(i);
                // A row counts as on screen when the layout manager currently holds a view for it.
                boolean shown = layout.findViewByPosition(i) != null;
                System.out.println(i + ": " + (row.rowType == RowType.ADS ? "ad" : "picture " + row.imageID + ", count " + row.favCount)
                        + (shown ? "  (on screen)" : ""));
            }
        }
        View root = activity.getWindow().getDecorView();
        // The decor view must be laid out, since a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Files are named screen-00.png, screen-01.png and so on, in the order the shots are
        // taken.
        File file = new File(System.getProperty("screens", "screens"), String.format("screen-%02d.png", screen++));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: " + file.getAbsolutePath());
    }

    private RecyclerView grid() {
        return main.get().findViewById(R.id.recyclerView_recent);
    }

    private View row(int position) throws InterruptedException {
        grid().scrollToPosition(position);
        // Waits up to a second for the row to be bound; if it never is, the next line throws.
        waitFor(() -> grid().findViewHolderForAdapterPosition(position) != null, 1000);
        return grid().findViewHolderForAdapterPosition(position).itemView;
    }

    private String countText(int position) {
        RecyclerView.ViewHolder holder = grid().findViewHolderForAdapterPosition(position);
        // An unbound row reads as empty text.
        return holder == null ? "" : ((TextView) holder.itemView.findViewById(R.id.text_fav)).getText().toString();
    }

    /**
     * Unlike AppTest's version, this one never fails: it returns when the condition holds or the
     * time is up.
     */
    private static void waitFor(java.util.function.BooleanSupplier done, long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
