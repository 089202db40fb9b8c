/*
 * Robolectric tests that start MainActivity against a local GalleryServer serving a temp folder of
 * blank PNGs, then check the app's behaviour end to end. They cover the start-up dialog and count,
 * grid paging and ad rows, pull-to-refresh, offline views, the viewer and its return position,
 * favourites, size settings, rotation and ads. Each test builds the activity, then drives it with
 * helpers that scroll, run the main looper and poll until a condition holds. Singletons are reset
 * before each test, and the server, request queue and image loader are shut down after it.
 */
package com.lanvovex.go.fantasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.lanvovex.go.fantasy.activity.MainActivity;
import com.lanvovex.go.fantasy.activity.WallpapersActivity;
import com.lanvovex.go.fantasy.db.DBHelper;
import com.lanvovex.go.fantasy.dialogs.ProgressDialog;
import com.lanvovex.go.fantasy.fragment.FragmentWallpaper;
import com.lanvovex.go.fantasy.model.PictureModel;
import com.lanvovex.go.fantasy.singleton.AppData;
import com.lanvovex.go.fantasy.singleton.VolleySingleton;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import gallery.GalleryServer;

/** The jobs, from MainActivity as the app starts, against the picture server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Null until start runs; tests that stop the server mid-test null it so stop() doesn't stop it
     * again.
     */
    private GalleryServer server;
    private ActivityController<MainActivity> controller;

    @Before
    public void freshSingletons() throws Exception {
        // Each test gets a new Robolectric Application, so the cached DBHelper and VolleySingleton
        // are cleared by reflection; otherwise they would keep the previous test's context and the
        // queue that stop() shut down.
        for (Class<?> singleton : new Class<?>[]{DBHelper.class, VolleySingleton.class}) {
            java.lang.reflect.Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
        // Stops Volley's dispatcher threads so no request from this test is delivered during the
        // next one.
        VolleySingleton.getInstance().getRequestQueue().stop();
        // The image loader is process-global; destroying it clears its state before the next
        // test's app starts.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
    }

    /** Serves a folder of n small pictures and starts the app. */
    private MainActivity start(int n) throws Exception {
        // Files are named pic000.png, pic001.png and so on in a fresh temp folder.
        File folder = Files.createTempDirectory("pictures").toFile();
        for (int i = 0; i < n; i++) {
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(folder, String.format("pic%03d.png", i)));
        }
        server = new GalleryServer(folder, GalleryServer.PORT);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Start-up counts as done once the grid exists and its adapter holds at least one row.
        waitFor(() -> grid() != null && grid().getAdapter() != null && grid().getAdapter().getItemCount() > 0);
        return controller.get();
    }

    private RecyclerView grid() {
        return controller.get().findViewById(R.id.recyclerView_recent);
    }

    private View row(int position) {
        // Scrolling first makes the row get laid out and bound, so a view holder exists; idle lets
        // that layout pass run.
        grid().scrollToPosition(position);
        idle();
        return grid().findViewHolderForAdapterPosition(position).itemView;
    }

    private static void idle() {
        // Advances the paused main-looper clock by 10 ms and runs whatever became due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /**
     * Polls for up to 10 seconds of real time, running the looper and sleeping between checks so
     * Volley's worker threads can deliver; on timeout it fails the test rather than returning.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            idle();
            Thread.sleep(10);
        }
    }

    private static void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network, Extra.isInternetON reports offline.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    private static Intent nextStarted() {
        // Pops the next intent passed to startActivity, or null if none was started since the last
        // call.
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static int drawableOf(TextView text) {
        // Reads which resource the left compound drawable came from, to tell fav_x and no_fav_x
        // apart.
        return shadowOf(text.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    private SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SettingsActivity", Context.MODE_PRIVATE);
    }

    private int adapterSizeAfterScrollingToEnd() {
        // Scrolling to the last row binds the rows near the end, which is what the paging tests
        // use to trigger the next page.
        grid().scrollToPosition(grid().getAdapter().getItemCount() - 1);
        idle();
        return grid().getAdapter().getItemCount();
    }

    @Test
    public void startReadsTheCountBehindTheProgressDialogThenShowsTheGrid() throws Exception {
        MainActivity activity = start(10);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog must have been built with a bare progress bar and no title, and already
        // dismissed by the time the grid shows.
        assertTrue(dialog instanceof ProgressDialog);
        assertTrue(((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0) instanceof ProgressBar);
        assertTrue(dialog.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertFalse(dialog.isShowing());
        assertEquals("10", AppData.specialPhotosCount);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentWallpaper);
    }

    @Test
    public void firstPageShowsPicturesCountsAndASpanningAdRow() throws Exception {
        start(10);
        // 10 pictures plus one ad row give 11 rows; with two columns the ad at position 8 spans
        // both, while row 9 takes one.
        assertEquals(11, grid().getAdapter().getItemCount());
        GridLayoutManager layout = (GridLayoutManager) grid().getLayoutManager();
        assertEquals(2, layout.getSpanCount());
        assertEquals(2, layout.getSpanSizeLookup().getSpanSize(8));
        assertEquals(1, layout.getSpanSizeLookup().getSpanSize(9));
        TextView count = row(0).findViewById(R.id.text_fav);
        // No favourites exist yet, so the first row's count reads 0 with no_fav_x.
        assertEquals("0", count.getText().toString());
        assertEquals(R.drawable.no_fav_x, drawableOf(count));
        ImageView thumbnail = row(0).findViewById(R.id.imageView2);
        // The thumbnail loads in the background, so the test polls until the image view has a
        // drawable.
        waitFor(() -> thumbnail.getDrawable() != null);
    }

    @Test
    public void bindingNearTheEndAppendsTheNextPageUpToTheLast() throws Exception {
        start(40);
        RecyclerView.Adapter adapter = grid().getAdapter();
        // The first page of the 40-picture folder is expected to show 33 rows; 44 rows later means
        // every picture plus its ad rows.
        assertEquals(33, adapter.getItemCount());
        // Row 29 bound twice (here, then by the scroll) before page 1 arrives.
        adapter.bindViewHolder(adapter.createViewHolder(grid(), 0), 29);
        adapterSizeAfterScrollingToEnd();
        // Reaching exactly 44 also checks that the row bound twice did not append the same page
        // twice.
        waitFor(() -> grid().getAdapter().getItemCount() == 44);
        // 40 / 30 = 1 is the last page: no request for page 2, so no error with the server gone.
        server.stop();
        server = null;
        adapterSizeAfterScrollingToEnd();
        // Gives any stray request time to fail before checking that no error toast appeared.
        Thread.sleep(200);
        idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(44, adapter.getItemCount());
    }

    @Test
    public void failedNextPageShowsTheErrorMessage() throws Exception {
        MainActivity activity = start(40);
        server.stop();
        server = null;
        adapterSizeAfterScrollingToEnd();
        // With the server gone, the next-page request fails and the fragment is expected to toast
        // error_message.
        waitFor(() -> activity.getString(R.string.error_message).equals(ShadowToast.getTextOfLatestToast()));
    }

    private void refreshAfterTwoSeconds(MainActivity activity) {
        ((FragmentWallpaper) activity.getSupportFragmentManager().findFragmentById(R.id.container)).onRefresh();
        // onRefresh empties the adapter at once; the reload only runs after the two-second delay.
        assertEquals(0, grid().getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void pullToRefreshEmptiesTheGridAndReloadsAfterTwoSeconds() throws Exception {
        MainActivity activity = start(10);
        SwipeRefreshLayout refresh = activity.findViewById(R.id.refreshLayout);
        refreshAfterTwoSeconds(activity);
        // Once the delay has passed, the refresh spinner is expected to be off again.
        assertFalse(refresh.isRefreshing());
        waitFor(() -> grid().getAdapter().getItemCount() == 11);
        // A failed reload, then one offline: each shows the emptied grid, no longer suppressed.
        server.stop();
        server = null;
        refreshAfterTwoSeconds(activity);
        waitFor(() -> activity.getString(R.string.error_message).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(grid().isLayoutSuppressed());
        goOffline();
        refreshAfterTwoSeconds(activity);
        assertFalse(grid().isLayoutSuppressed());
    }

    @Test
    public void offlineShowsNoConnectionViewsAndRetryRestarts() throws Exception {
        goOffline();
        // Built directly rather than through start, since nothing is fetched while offline.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Offline there is no progress dialog, because MainActivity returns before showing it.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noConnectionImage).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noConnectionText).getVisibility());
        activity.findViewById(R.id.retry).performClick();
        // Retry finishes this activity and starts MainActivity again.
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The recreated activity, still offline, is expected to toast connect_to_internet.
        controller.recreate();
        assertEquals(activity.getString(R.string.connect_to_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingAPictureOpensTheViewerAtItsIndexOrAsksForTheInternet() throws Exception {
        MainActivity activity = start(10);
        // Row 10 is the last picture; with the ad at 8 before it, its picture index is 9, which
        // the viewer receives as its position.
        row(10).findViewById(R.id.imageView2).performClick();
        Intent intent = nextStarted();
        assertEquals(WallpapersActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(9, intent.getIntExtra("position", -1));
        // The viewer gets the 10 pictures without the ad row.
        assertEquals(10, intent.<PictureModel>getParcelableArrayListExtra("arrayList").size());
        assertEquals("Special", intent.getStringExtra("title"));
        goOffline();
        row(10).findViewById(R.id.imageView2).performClick();
        // Offline, a tap starts nothing and asks for a connection instead.
        assertNull(nextStarted());
        assertEquals(activity.getString(R.string.connect_to_internet), ShadowToast.getTextOfLatestToast());
    }

    private WallpapersActivity openViewer(int row) {
        row(row).findViewById(R.id.imageView2).performClick();
        // The intent the grid fired is fed to a real WallpapersActivity so the viewer itself can
        // be checked.
        return Robolectric.buildActivity(WallpapersActivity.class, nextStarted()).setup().get();
    }

    @Test
    public void viewerSwipesAndStoresTheShownIndexOnBack() throws Exception {
        start(10);
        WallpapersActivity viewer = openViewer(10);
        ViewPager pager = viewer.findViewById(R.id.viewPager);
        assertEquals(9, pager.getCurrentItem());
        assertEquals("Special", viewer.getTitle().toString());
        pager.setCurrentItem(7);
        viewer.onBackPressed();
        // Back stores the page shown, 7 here, not the page the viewer opened on.
        assertEquals(7, settings().getInt("listViewPosition", -1));
        assertTrue(settings().getBoolean("backPressed", false));
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void gridScrollsToTheViewedPictureOnReturn() throws Exception {
        start(10);
        // Back from picture 9 stores listViewPosition 9; the grid is then scrolled to the top so
        // row 10 loses its holder.
        openViewer(10).onBackPressed();
        grid().scrollToPosition(0);
        idle();
        assertNull(grid().findViewHolderForAdapterPosition(10));
        // Pausing and resuming lets the fragment read the stored index, scroll back to row 10 past
        // the ad, and reset backPressed to false.
        controller.pause().resume();
        waitFor(() -> grid().findViewHolderForAdapterPosition(10) != null);
        assertFalse(settings().getBoolean("backPressed", true));
    }

    @Test
    public void tappingTheCountAddsAndRemovesTheFavourite() throws Exception {
        start(10);
        TextView count = row(0).findViewById(R.id.text_fav);
        String picMedium = "http://127.0.0.1:8112/picture?id=1&size=small";
        // Adding a favourite hits the server once for picture 1 and stores the row in DBHelper;
        // the count then reads 1 with fav_x.
        count.performClick();
        waitFor(() -> DBHelper.getInstance().getFavorite(picMedium));
        waitFor(() -> ((TextView) row(0).findViewById(R.id.text_fav)).getText().toString().equals("1"));
        assertEquals(R.drawable.fav_x, drawableOf(row(0).findViewById(R.id.text_fav)));
        assertEquals(1, server.hits(1));
        // Removing is expected to finish on the main looper alone: the row leaves the database and
        // the count returns to 0 with no polling.
        row(0).findViewById(R.id.text_fav).performClick();
        idle();
        assertFalse(DBHelper.getInstance().getFavorite(picMedium));
        TextView after = row(0).findViewById(R.id.text_fav);
        assertEquals("0", after.getText().toString());
        assertEquals(R.drawable.no_fav_x, drawableOf(after));
        server.stop();
        server = null;
        // With the server down, a new add fails and the retry message is toasted.
        after.performClick();
        waitFor(() -> "Sorry, please try again".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sizeSettingsPickTheDerivatives() throws Exception {
        // Stored size settings must change which derivative URLs the pictures carry, checked on
        // the first picture passed to the viewer.
        settings().edit().putInt("thumbnail", 0).putInt("preview", 2).apply();
        start(10);
        row(0).findViewById(R.id.imageView2).performClick();
        PictureModel first = nextStarted().<PictureModel>getParcelableArrayListExtra("arrayList").get(0);
        assertTrue(first.url.endsWith("size=2small"));
        assertTrue(first.picMedium.endsWith("size=large"));
    }

    @Test
    public void rotationRestoresThePicturesAndRebuildsAdRows() throws Exception {
        start(13);
        // 13 pictures in portrait give an ad row at position 8, view type 1.
        assertEquals(1, rowTypeAt(8));
        // The server is stopped before rotating, so the rebuilt grid must come from saved state
        // rather than a new request.
        server.stop();
        server = null;
        RuntimeEnvironment.setQualifiers("+land");
        controller.recreate();
        waitFor(() -> grid().getAdapter() != null);
        assertEquals(3, ((GridLayoutManager) grid().getLayoutManager()).getSpanCount());
        // In landscape with three columns, the same 13 pictures give 14 rows, with the ad row
        // moved from 8 to 12.
        assertEquals(14, grid().getAdapter().getItemCount());
        assertEquals(0, rowTypeAt(8));
        assertEquals(1, rowTypeAt(12));
    }

    private int rowTypeAt(int position) {
        return grid().getAdapter().getItemViewType(position);
    }

    @Test
    public void adsShowABannerAndANativeAdInAdRows() throws Exception {
        MainActivity activity = start(10);
        ViewGroup banner = activity.findViewById(R.id.ad_view_container);
        // The banner container's first child must be an AdView, and the ad row at 8 must hold a
        // NativeAdView.
        assertTrue(banner.getChildAt(0) instanceof AdView);
        ViewGroup adRow = (ViewGroup) row(8);
        assertTrue(adRow.getChildAt(0) instanceof NativeAdView);
    }
}
