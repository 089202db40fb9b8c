/*
 * Static helpers over the Application context from App: an active-network check, a short toast,
 * and the image loader's display options. Those options cache both in memory and on disk, and the
 * loader configuration also uses them as its default.
 */
package com.lanvovex.go.fantasy.extra;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.lanvovex.go.fantasy.App;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/** Small helpers: connectivity, toasts and the image loader's settings. */
public class Extra {

    public static boolean isInternetON() {
        ConnectivityManager manager = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // When there is no active network the call returns null, which counts as offline.
        return info != null && info.isConnected();
    }

    public static void toast(String message) {
        Toast.makeText(App.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public static DisplayImageOptions imageDisplayOption(Context context) {
        // The context argument is unused; each call builds a fresh options object.
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    }

    public static ImageLoaderConfiguration.Builder imageLoaderConfig(Context context) {
        return new ImageLoaderConfiguration.Builder(context).defaultDisplayImageOptions(imageDisplayOption(context));
    }
}
