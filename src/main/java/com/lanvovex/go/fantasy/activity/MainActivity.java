/*
 * Starts the app: unless the activity is being restored or the device is offline, it shows a
 * progress dialog, asks the server for one category's picture total, and stores the total in
 * AppData.specialPhotosCount. It then adds the wallpaper grid fragment. The grid is added after
 * success, after a parse failure and after a network error alike. Only the stored count differs
 * between these paths: it keeps its old value when the reply can't be read.
 */
package com.lanvovex.go.fantasy.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanvovex.go.fantasy.R;
import com.lanvovex.go.fantasy.dialogs.ProgressDialog;
import com.lanvovex.go.fantasy.extra.Extra;
import com.lanvovex.go.fantasy.fragment.FragmentWallpaper;
import com.lanvovex.go.fantasy.singleton.AppData;
import com.lanvovex.go.fantasy.singleton.VolleySingleton;

import org.json.JSONException;

/**
 * The launcher: reads how many pictures the special category holds, behind the progress dialog,
 * then shows the wallpaper grid.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Recreated: the fragment manager restores the grid.
        if (savedInstanceState != null) {
            return;
        }
        // Offline, the grid is shown at once with no dialog and no request, so the count keeps
        // whatever value it had.
        if (!Extra.isInternetON()) {
            showWallpapers();
            return;
        }
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.show();
        String url = getString(R.string.get_category).replace("CATEGORY_ID", String.valueOf(112));
        VolleySingleton.getInstance().getRequestQueue().add(new JsonObjectRequest(Request.Method.GET, url, null, response -> {
            try {
                // The value is read from result.categories[0].total_nb_images and kept as a
                // string; a missing key lands in the catch and leaves the previous value.
                AppData.specialPhotosCount = response.getJSONObject("result").getJSONArray("categories")
                        .getJSONObject(0).getString("total_nb_images");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            progressDialog.dismiss();
            showWallpapers();
        }, error -> {
            progressDialog.dismiss();
            showWallpapers();
        }));
    }

    private void showWallpapers() {
        getSupportFragmentManager().beginTransaction().add(R.id.container, new FragmentWallpaper()).commit();
    }
}
