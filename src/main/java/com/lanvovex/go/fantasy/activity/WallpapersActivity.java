/*
 * Full-screen pager over the picture list passed in the starting intent. Each page is an ImageView
 * created on demand, loaded with that picture's picMedium URL, and removed again when the pager
 * drops it. The pager opens on the intent's position without animation. Pressing back writes the
 * current page index and a backPressed flag to the SettingsActivity preferences before finishing,
 * so the grid can scroll to the picture last viewed.
 */
package com.lanvovex.go.fantasy.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanvovex.go.fantasy.R;
import com.lanvovex.go.fantasy.extra.Extra;
import com.lanvovex.go.fantasy.model.PictureModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Shows the pictures of the list it is given (picMedium), from the given position, one a page.
 * Back stores the index shown for the grid to scroll to.
 */
public class WallpapersActivity extends FragmentActivity {
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpapers);
        setTitle(getIntent().getStringExtra("title"));
        // The starting intent must carry this list, since getCount reads its size for every layout
        // pass.
        ArrayList<PictureModel> arrayList = getIntent().getParcelableArrayListExtra("arrayList");
        ImageLoader imageLoader = ImageLoader.getInstance();
        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return arrayList.size();
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                // Loading runs in the background: the view is returned at once and the picture
                // fills in later, cached in memory and on disk as Extra's options ask.
                imageLoader.displayImage(arrayList.get(position).picMedium, imageView, Extra.imageDisplayOption(container.getContext()));
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Pages are matched by identity because instantiateItem returns the ImageView
                // itself as the page key.
                return view == object;
            }
        });
        // ViewPager clamps an out-of-range index, so position 12 with 10 pictures opens on the
        // last one, index 9.
        viewPager.setCurrentItem(getIntent().getIntExtra("position", 0), false);
    }

    @Override
    public void onBackPressed() {
        // apply() writes in the background; the flag tells the grid, when it next resumes, that
        // listViewPosition holds the picture to scroll to.
        getSharedPreferences("SettingsActivity", Context.MODE_PRIVATE).edit()
                .putInt("listViewPosition", viewPager.getCurrentItem())
                .putBoolean("backPressed", true)
                .apply();
        finish();
    }
}
