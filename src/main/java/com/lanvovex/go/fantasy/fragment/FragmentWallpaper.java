/*
 * Shows a paged grid of pictures for one fixed category, fetched with Volley, with native ad rows
 * mixed in and an adaptive banner in its own container. Server JSON is parsed into
 * arrayListPrevious, which holds pictures only. handleAdView then rebuilds arrayList, the list the
 * adapter displays, with ad rows added. Binding a row near the end of the grid requests the next
 * page, and the loadingNextPage flag keeps the grid from starting a second request while one is
 * open. Tapping a picture opens WallpapersActivity with the picture-only list and an index
 * corrected for ad rows, and onResume uses the same correction to scroll back. Favorites are read
 * from and written to DBHelper, keyed by the medium image URL.
 */
package com.lanvovex.go.fantasy.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.lanvovex.go.fantasy.R;
import com.lanvovex.go.fantasy.activity.MainActivity;
import com.lanvovex.go.fantasy.activity.WallpapersActivity;
import com.lanvovex.go.fantasy.app.BaseTask;
import com.lanvovex.go.fantasy.app.TaskRunner;
import com.lanvovex.go.fantasy.db.DBHelper;
import com.lanvovex.go.fantasy.extra.Extra;
import com.lanvovex.go.fantasy.model.PictureModel;
import com.lanvovex.go.fantasy.model.RowType;
import com.lanvovex.go.fantasy.singleton.AppData;
import com.lanvovex.go.fantasy.singleton.VolleySingleton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnRefreshListener so a pull on swipeRefreshLayout calls onRefresh, which reloads the
 * grid from page 0.
 */
public class FragmentWallpaper extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView recyclerView;
    private TanaySpecialAdapter adapter;
    private DisplayImageOptions displayImageOptions;
    private ImageLoader imageLoader;
    /**
     * Rows the adapter shows, pictures plus ad rows; it is only cleared and refilled, never
     * reassigned, so an adapter built on it sees every rebuild.
     */
    private ArrayList<PictureModel> arrayList = new ArrayList<>();
    /**
     * Pictures only, in server order; each page response appends to it, and it is what gets saved
     * in the Bundle and sent to WallpapersActivity, so indices into it skip ad rows.
     */
    private ArrayList<PictureModel> arrayListPrevious = new ArrayList<>();

    /**
     * Page number last reported by the server's paging object, kept as text and parsed when the
     * next page URL is built.
     */
    private String page;
    /**
     * Highest page number that may be requested; onCreate derives it and onSaveInstanceState keeps
     * it across recreation.
     */
    private String noOfPage;
    private String url;
    /**
     * Number of ad rows at or before the last tapped picture, set in MyViewHolder.onClick and read
     * by onResume; it starts at 0.
     */
    private int adRowsBeforeTapped;
    /**
     * Set when a next-page request is queued and cleared by both its success and error callbacks,
     * so binding can trigger a new request afterwards.
     */
    private boolean loadingNextPage;
    /**
     * Grid columns: 3 in landscape, 2 otherwise; it also sets the ad spacing in handleAdView and
     * the width of an ad row in the span lookup.
     */
    private int spanCount;
    SwipeRefreshLayout swipeRefreshLayout;
    private static final String STRING_KEY_SPECIAL = "keySpecial";
    /**
     * Values returned by getItemViewType and handed to onCreateViewHolder and the span lookup.
     */
    private final int VIEW_NORMAL = 0;
    private final int VIEW_ADS = 1;


    private FrameLayout adContainerView;
    private AdView adView;
    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recent,container,false);
        if(getActivity().getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE){
            spanCount = 3;
        } else {
            spanCount = 2;
        }

        recyclerView = view.findViewById(R.id.recyclerView_recent);
        swipeRefreshLayout = view.findViewById(R.id.refreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        adContainerView = view.findViewById(R.id.ad_view_container);
        TextView tv = view.findViewById(R.id.noConnectionText);
        ImageView iv = view.findViewById(R.id.noConnectionImage);
        Button btn = view.findViewById(R.id.retry);

        if(!Extra.isInternetON()) {
            iv.setVisibility(View.VISIBLE);
            tv.setVisibility(View.VISIBLE);
            btn.setVisibility(View.VISIBLE);

                // Retry finishes the host activity and starts a fresh MainActivity; requireNonNull
                // throws a NullPointerException when the fragment has no activity, and that
                // exception is caught and only logged.
                btn.setOnClickListener(v -> {
                    try {
                        Objects.requireNonNull(getActivity()).finish();
                        startActivity(new Intent(getActivity(),MainActivity.class));
                        requireActivity().overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);

                    }catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                });
        }
        // Runs after adContainerView is looked up, since loadBanner adds the AdView to it.
        loadBanner();
        return view ;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Image setup comes first because the adapter's binding uses displayImageOptions and
        // imageLoader; the shared ImageLoader is initialised only if no earlier caller did so.
        displayImageOptions = Extra.imageDisplayOption(getContext());
        imageLoader = ImageLoader.getInstance();
        if(!imageLoader.isInited()){
            imageLoader.init(Extra.imageLoaderConfig(getContext()).build());
        }

        // The request URL is a string resource with CATEGORY_ID and PAGE_NO placeholders; here the
        // category is 112 and the page is 0, the first page.
        url = getResources().getString(R.string.get_pictures);
        url = url.replace("CATEGORY_ID", String.valueOf(112));
        url = url.replace("PAGE_NO","0");

        // Integer division by 30: a count of "95" gives 3, so pages 1 to 3 can be requested after
        // page 0. parseInt throws NumberFormatException if the count is not a whole number.
        noOfPage = String.valueOf(Integer.parseInt(AppData.specialPhotosCount) / 30);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With saved state the grid is rebuilt from the restored picture list without a network
        // call, and page and noOfPage continue from their saved values.
        if(savedInstanceState!=null){
            // These keys match the ones written in onSaveInstanceState.
            arrayListPrevious = savedInstanceState.getParcelableArrayList(STRING_KEY_SPECIAL);
            page = savedInstanceState.getString("PAGE");
            noOfPage = savedInstanceState.getString("NO_OF_PAGE");
            // handleAdView runs before the adapter is built so arrayList already holds the rows
            // with ads.
            handleAdView();
            adapter = new TanaySpecialAdapter(arrayList);
            // setUpLayOutManager's span lookup reads the adapter field, so the adapter is assigned
            // before the layout manager is set.
            setUpLayOutManager();
            recyclerView.setAdapter(adapter);
            if(!Extra.isInternetON())
                Extra.toast(getString(R.string.connect_to_internet));
        } else if(Extra.isInternetON()) {
            // A first start loads page 0 only when online; offline, the grid stays empty behind
            // the no-connection views.
            loadFirstPage(url);
        }
    }

    private void loadBanner() {
        // Create a new ad view.
        adView = new AdView(getActivity());
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // Clearing the container first leaves only the newest banner in it if loadBanner runs
        // again on the same view.
        adContainerView.removeAllViews();
        adContainerView.addView(adView);

        // The size is set before loadAd is called; getAdSize derives it from the container width.
        adView.setAdSize(getAdSize());

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }
    /**
     * Returns an anchored adaptive banner size for a width in dp: for example, a 1080-pixel-wide
     * screen at density 2.75 gives 1080 / 2.75, which truncates to 392.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);
    }
    /**
     * Builds a grid with spanCount columns in which an ad row fills a whole line and each picture
     * takes one column.
     */
    private void setUpLayOutManager() {
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), spanCount);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // getItemViewType returns only VIEW_ADS or VIEW_NORMAL, so the default branch is
                // not reached by this adapter.
                switch (adapter.getItemViewType(position)) {
                    case VIEW_ADS:
                        // In landscape an ad row takes all 3 spans, so the pictures after it start
                        // on a new line.
                        return spanCount;
                    case VIEW_NORMAL:
                        return 1;
                    default:
                        return 0;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Only pictures are saved; ad rows are rebuilt from them on restore with the spanCount of
        // the new view, so the spacing matches the new orientation.
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(STRING_KEY_SPECIAL,arrayListPrevious);
        outState.putString("PAGE",page);
        outState.putString("NO_OF_PAGE",noOfPage);
    }

    /**
     * Rebuilds arrayList from arrayListPrevious, inserting an ad row before every spanCount*4
     * pictures. With two columns and 10 pictures the result is pictures 0-7, an ad, then pictures
     * 8-9, giving 11 rows. The list is cleared and refilled in place because the adapter holds
     * this same list.
     */
    private void handleAdView() {
        arrayList.clear();
        // handle the ads content here
        PictureModel pictureModel;
        // k is the number of ads placed so far plus one, so the next ad goes where the source
        // index reaches spanCount*4*k: 8, 16 and 24 with two columns.
        int k = 1;
        for(int i = 0 ; i< arrayListPrevious.size() ; i++){
            // Every row, ad or picture, is a new PictureModel, so changing a row in arrayList,
            // such as the favorite count in onClick, leaves arrayListPrevious untouched.
            pictureModel = new PictureModel(Parcel.obtain());
            if(i ==(spanCount*4*k)){

                pictureModel.rowType = RowType.ADS;
                arrayList.add(pictureModel);
                k++;
                // Stepping i back by one makes the loop visit the same source index again, so the
                // picture at that index follows the ad instead of being skipped. With two columns,
                // a list of exactly 8 pictures ends before index 8 and gets no trailing ad.
                i = i-1;

            }
            else{
                // Copies the fields the grid and detail screen use; rowType is set to NORMAL
                // rather than copied.
                pictureModel.url = arrayListPrevious.get(i).url;
                pictureModel.favCount = arrayListPrevious.get(i).favCount;
                pictureModel.pageUrl = arrayListPrevious.get(i).pageUrl;
                pictureModel.rowType = RowType.NORMAL;
                pictureModel.imageID = arrayListPrevious.get(i).imageID;
                pictureModel.picMedium = arrayListPrevious.get(i).picMedium;
                pictureModel.picOriginal = arrayListPrevious.get(i).picOriginal;
                arrayList.add(pictureModel);
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both keys live in the SettingsActivity preferences file and are read here, then reset
        // below.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("SettingsActivity", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        boolean backPressed = sharedPreferences.getBoolean("backPressed",false);

        if(backPressed) {
            // The stored index counts pictures only. Adding adRowsBeforeTapped, the number of ad
            // rows before the last tapped item, maps it back to an adapter position.
            recyclerView.smoothScrollToPosition(sharedPreferences.getInt("listViewPosition", 0) + adRowsBeforeTapped);
        }

        // The reset runs whether or not a scroll happened, so a single resume consumes the flag
        // and a later resume does not scroll again.
        editor.putInt("listViewPosition" , 0);
        editor.putBoolean("backPressed",false);
        editor.apply();
    }

    /**
     * Requests one page and, on success, builds a new adapter from the parsed pictures; it appends
     * to arrayListPrevious, so callers start from an empty list to show only this page.
     */
    private void loadFirstPage(String url){
        int thumbnail ;
        int preview;

        SharedPreferences sharedPreferencesSettings = getActivity().getSharedPreferences("SettingsActivity",Context.MODE_PRIVATE);
        // thumbnail and preview default to 1; the values 0, 1 and 2 pick the derivative sizes
        // below, and any other value leaves that URL null.
        thumbnail = sharedPreferencesSettings.getInt("thumbnail",1);
        preview = sharedPreferencesSettings.getInt("preview",1);
        RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, response -> {
            Log.d("JORDAN", String.valueOf(response));
            // AppData.urlM and urlO are static lists that are emptied on each first-page response;
            // this method does not refill them.
            AppData.urlM.clear();
            AppData.urlO.clear();
            try {
                JSONObject jsonObject = response.getJSONObject("result");
                // The server's current page number is stored so onBindViewHolder can ask for the
                // page after it.
                page = jsonObject.getJSONObject("paging").getString("page");
                JSONArray jsonArray = jsonObject.getJSONArray("images");
                // Each image maps to a PictureModel: element_url becomes the original, hit the
                // favorite count, page_url and id are copied, and the thumbnail and medium URLs
                // come from its derivatives object.
                for(int i = 0 ; i < jsonArray.length() ;i++ ){
                    PictureModel pictureModel = new PictureModel(Parcel.obtain());
                    JSONObject image = jsonArray.getJSONObject(i);
                    String originalImage = image.getString("element_url");
                    pictureModel.favCount = image.getString("hit");
                    pictureModel.pageUrl = image.getString("page_url");
                    pictureModel.imageID = image.getString("id");
                    // jsonObject is reused for the current image's derivatives, since the result
                    // object is no longer needed once images has been read.
                    jsonObject = image.getJSONObject("derivatives");
                    String mediumImage = null;
                    String thumb = null;
                    // With the default setting of 1 the thumbnail is the xsmall derivative.
                    if (thumbnail == 0)
                        thumb = jsonObject.getJSONObject("2small").getString("url");
                    else if(thumbnail == 1)
                        thumb = jsonObject.getJSONObject("xsmall").getString("url");
                    else if(thumbnail == 2)
                        thumb = jsonObject.getJSONObject("small").getString("url");

                    // With the default setting of 1 the medium image is the small derivative; that
                    // URL is also the key DBHelper uses for favorites.
                    if(preview == 0 )
                        mediumImage = jsonObject.getJSONObject("2small").getString("url");
                    else if(preview == 1)
                        mediumImage = jsonObject.getJSONObject("small").getString("url");
                    else if(preview == 2)
                        mediumImage = jsonObject.getJSONObject("large").getString("url");


                    pictureModel.url = thumb;
                    pictureModel.picMedium = mediumImage;
                    pictureModel.picOriginal = originalImage;

                    arrayListPrevious.add(pictureModel);

                }


            } catch (JSONException e) {
                // A missing key stops parsing at that image; pictures parsed before it stay in
                // arrayListPrevious and are still shown below.
                e.printStackTrace();
            }
            handleAdView();
            // A new adapter replaces any earlier one, and setUpLayOutManager then attaches a
            // lookup that reads this new adapter.
            adapter = new TanaySpecialAdapter(arrayList);
            recyclerView.setAdapter(adapter);
            // Lifts the layout suppression that onRefresh set.
            recyclerView.suppressLayout(false);
            setUpLayOutManager();
        }, error -> {
            // getString needs an attached fragment, so the error toast is skipped after the
            // fragment is detached.
            if(isAdded()) {
                Extra.toast(getString(R.string.error_message));
            }
            // Reattaches the current adapter and lifts suppression so the grid redraws after a
            // failed refresh.
            recyclerView.setAdapter(adapter);
            recyclerView.suppressLayout(false);
        });

        requestQueue.add(jsonObjectRequest);
    }


    /**
     * Appends one more page to the grid with the same parsing as loadFirstPage, but it keeps the
     * existing adapter and notifies it instead of replacing it, and it leaves the AppData lists
     * alone.
     */
    public void loadNextPage(String url) {
        int thumbnail;
        int preview;
        SharedPreferences sharedPref = getActivity().getSharedPreferences("SettingsActivity", Context.MODE_PRIVATE);
        thumbnail = sharedPref.getInt("thumbnail", 1);
        preview = sharedPref.getInt("preview", 1);
        RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, response -> {
            // Cleared before parsing, so a parse failure below still lets a later bind request
            // again.
            loadingNextPage = false;
            String thumb;
            String md;
            try{
                JSONObject jsonObject = response.getJSONObject("result");
                page = jsonObject.getJSONObject("paging").getString("page");
                JSONArray jsonArray = jsonObject.getJSONArray("images");
                for(int i = 0 ; i < jsonArray.length() ;i++ ){
                    PictureModel pictureModel = new PictureModel(Parcel.obtain());
                    JSONObject image = jsonArray.getJSONObject(i);
                    String originalImage = image.getString("element_url");
                    pictureModel.favCount = image.getString("hit");
                    pictureModel.pageUrl = image.getString("page_url");
                    pictureModel.imageID = image.getString("id");
                    jsonObject = image.getJSONObject("derivatives");

                    thumb = null;
                    md = null;

                    if (thumbnail == 0)
                        thumb = jsonObject.getJSONObject("2small").getString("url");
                    else if(thumbnail == 1)
                        thumb = jsonObject.getJSONObject("xsmall").getString("url");
                    else if(thumbnail == 2)
                        thumb = jsonObject.getJSONObject("small").getString("url");

                    if(preview == 0 )
                        md = jsonObject.getJSONObject("2small").getString("url");
                    else if(preview == 1)
                        md = jsonObject.getJSONObject("small").getString("url");
                    else if(preview == 2)
                        md = jsonObject.getJSONObject("large").getString("url");


                    pictureModel.url = thumb;
                    pictureModel.picOriginal = originalImage;
                    pictureModel.picMedium = md;

                    arrayListPrevious.add(pictureModel);
                }

            }catch (JSONException e){
                e.printStackTrace();
            }
            // Rebuilds every row, ad positions included, from the grown picture list, and
            // notifyDataSetChanged then redraws the whole grid.
            handleAdView();
            adapter.notifyDataSetChanged();

        }, error -> {
            loadingNextPage = false;
            if(isAdded()) {
                Extra.toast(getString(R.string.error_message));
            }
        });

        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public void onRefresh() {
        // Layout is suppressed while both lists are emptied without notifying the adapter; the
        // first-page response, its failure or being offline lifts it.
        recyclerView.suppressLayout(true);

        if(arrayList!=null && arrayListPrevious!=null){
            arrayList.clear();
            arrayListPrevious.clear();
        }

        // The reload waits 2000 ms on a Handler bound to the current thread's looper, then loads
        // page 0 again if the device is online.
        new Handler().postDelayed(() -> {
            if(Extra.isInternetON()) {
            loadFirstPage(url);
        } else {
                recyclerView.setAdapter(adapter);
                recyclerView.suppressLayout(false);
            }

            // stop showing the refreshing animation
            swipeRefreshLayout.setRefreshing(false);

        },2000);
    }

    /**
     * Shows arrayList rows as pictures or native ads, and starts next-page loading from binding.
     */
    private class TanaySpecialAdapter extends RecyclerView.Adapter<FragmentWallpaper.TanaySpecialAdapter.MainViewHolder> {
        private ArrayList<PictureModel> arrayList ;

        TanaySpecialAdapter(ArrayList<PictureModel> arrayList){
            // Keeps the reference it is given, so refilling the fragment's arrayList in place
            // changes what this adapter shows.
            this.arrayList = arrayList;
        }

        @NonNull
        @Override
        public MainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view ;
            // Any view type other than VIEW_NORMAL gets the native ad layout.
            if(viewType == VIEW_NORMAL) {
                view = getActivity().getLayoutInflater().inflate(R.layout.single_row_pictures, parent, false);
                return new TanaySpecialAdapter.MyViewHolder(view);
            }else{
                view = getActivity().getLayoutInflater().inflate(R.layout.ad_unit_native,parent,false);
                return new TanaySpecialAdapter.AdsViewHolder(view);
            }

        }

        @Override
        public int getItemViewType(int position) {
            // The row type decides the view type: RowType.ADS rows become VIEW_ADS and all others
            // VIEW_NORMAL.
            return arrayList.get(position).rowType.equals(RowType.ADS) ? VIEW_ADS : VIEW_NORMAL;
        }

        @Override
        public void onBindViewHolder(@NonNull MainViewHolder holder, int position) {
                if (arrayList.get(position).rowType.equals(RowType.NORMAL)) {
                    FragmentWallpaper.TanaySpecialAdapter.MyViewHolder myViewHolder = (FragmentWallpaper.TanaySpecialAdapter.MyViewHolder) holder;
                    // The favorite icon follows DBHelper's record for the picture's medium URL,
                    // looked up on every bind.
                    if (DBHelper.getInstance().getFavorite(arrayList.get(position).picMedium)) {
                        myViewHolder.favCount.setCompoundDrawablesWithIntrinsicBounds(ActivityCompat.getDrawable(getContext(), R.drawable.fav_x), null, null, null);
                    } else {
                        myViewHolder.favCount.setCompoundDrawablesWithIntrinsicBounds(ActivityCompat.getDrawable(getContext(), R.drawable.no_fav_x), null, null, null);
                    }
                    imageLoader.displayImage(arrayList.get(position).url, myViewHolder.image, displayImageOptions);
                    myViewHolder.favCount.setText(arrayList.get(position).favCount);
                } else {
                    // Each bind of an ad row starts a new native ad request.
                    LoadAdMobNativeAd((FragmentWallpaper.TanaySpecialAdapter.AdsViewHolder) holder);
                }
                // Binding the fourth row from the end requests the next page, unless that page
                // would pass noOfPage, is loading or the device is offline. page holds the last
                // page number the server reported.
                if (position == arrayList.size() - 4) {
                    // For example, after page 2 has loaded, nextPage is 3, and it is fetched only
                    // if noOfPage is at least 3.
                    int nextPage = Integer.parseInt(page) + 1;
                    String url = getString(R.string.get_pictures).replace("CATEGORY_ID", String.valueOf(112)).replace("PAGE_NO", String.valueOf(nextPage));

                    if (nextPage <= Integer.parseInt(noOfPage) && !loadingNextPage && Extra.isInternetON()) {
                        loadingNextPage = true;
                        loadNextPage(url);
                    }
                }

        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }


        /**
         * Common base type, so onCreateViewHolder can return either holder and onBindViewHolder
         * casts it by row type.
         */
        class MainViewHolder extends RecyclerView.ViewHolder{

            MainViewHolder(View itemView){
                super(itemView);
            }
        }

        private class MyViewHolder extends FragmentWallpaper.TanaySpecialAdapter.MainViewHolder implements View.OnClickListener{
            private ImageView image;
            private TextView favCount;

            MyViewHolder(View view){
                super(view);
                image = view.findViewById(R.id.imageView2);
                favCount = view.findViewById(R.id.text_fav);
                image.setOnClickListener(this);
                favCount.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                if(view.getId() == R.id.imageView2 ){
                    if ( arrayList!= null && arrayList.size()>0){
                        int j = 0;
                        // Counts ad rows from position 0 through the tapped one; since the tapped
                        // row is a picture, this equals the ads before it. With two columns,
                        // tapping position 10 finds the ad at 8, so j is 1 and picture index 9 is
                        // sent.
                        for(int i = 0 ; i<=getLayoutPosition()  ; i++ ){
                            if(arrayList.get(i).rowType.equals(RowType.ADS))
                                j++;
                        }
                        adRowsBeforeTapped = j;
                        Intent intent = new Intent(getActivity(), WallpapersActivity.class);
                        // The index and the list both count pictures only, so the detail screen
                        // needs no knowledge of ad rows.
                        intent.putExtra("position", getLayoutPosition() - j);
                        intent.putParcelableArrayListExtra("arrayList",arrayListPrevious);
                        intent.putExtra("title" , "Special");
                        if(Extra.isInternetON()) {
                            startActivity(intent);
                        }else {
                            Extra.toast(getString(R.string.connect_to_internet));
                        }
                        // The transition is applied even when no activity was started because the
                        // device is offline.
                        requireActivity().overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
                    }
                }else if(view.getId() == R.id.text_fav){
                    if( arrayList != null && arrayList.size() > 0 ){
                        // Already a favorite: it is removed and the shown count drops by one right
                        // away, with no network call.
                        if(DBHelper.getInstance().getFavorite(arrayList.get(getLayoutPosition()).picMedium)) {
                            DBHelper.getInstance().removeFromFavorites(arrayList.get(getLayoutPosition()).picMedium);
                            PictureModel pictureModel = arrayList.get(getLayoutPosition());
                            // favCount is stored as text; parseInt needs a whole number, so "12"
                            // becomes "11".
                            pictureModel.favCount = String.valueOf(Integer.parseInt(pictureModel.favCount) - 1);
                            arrayList.set(getLayoutPosition(), pictureModel);
                            adapter.notifyItemChanged(getLayoutPosition());
                        }else {
                            // Not yet a favorite: the page URL is opened in the background first,
                            // and the row is added and its count raised in the post-execute
                            // callback.
                            TaskRunner taskRunner = new TaskRunner();
                            taskRunner.executeAsync(new BaseTask<Object>() {
                                @Override
                                public void onMyPostExecute(Object response) {
                                    try{
                                        super.onMyPostExecute(response);
                                        // getLayoutPosition is read again here, so the row used is
                                        // whichever one holds that position when the callback
                                        // runs. Any exception, including a non-numeric count, ends
                                        // in the toast.
                                        DBHelper.getInstance().addToFavorites(arrayList.get(getLayoutPosition()).picMedium , arrayList.get(getLayoutPosition()).picOriginal);
                                        PictureModel pictureModel = arrayList.get(getLayoutPosition());
                                        pictureModel.favCount = String.valueOf(Integer.parseInt(pictureModel.favCount) + 1);
                                        arrayList.set(getLayoutPosition(), pictureModel);
                                        adapter.notifyItemChanged(getLayoutPosition());
                                    } catch (Exception e) {
                                        Toast.makeText(getContext(), "Sorry, please try again", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public Object call() {
                                    HttpURLConnection httpURLConnection = null;
                                    try {
                                        // opens the picture's page URL before it is added to favorites
                                        URL url = new URL(arrayList.get(getLayoutPosition()).pageUrl);
                                        httpURLConnection = (HttpURLConnection) url.openConnection();
                                        httpURLConnection.connect();
                                        // Reading the response code makes the request complete;
                                        // the code itself is not checked.
                                        httpURLConnection.getResponseCode();

                                    } catch (Exception e) {
                                        // runOnUiThread shows the toast on the main thread
                                        // whichever thread call() runs on.
                                        requireActivity().runOnUiThread(() -> Toast.makeText(getContext(), "Sorry, please try again", Toast.LENGTH_SHORT).show());
                                    } finally {
                                        // The connection is closed in finally, so it is released
                                        // on both success and failure.
                                        if (httpURLConnection != null) {
                                            httpURLConnection.disconnect();
                                        }
                                    }
                                    // onMyPostExecute does not use the result apart from passing
                                    // it to super.
                                    return null;
                                }
                            });
                        }
                    }

                }
            }
        }

        /**
         * Loads one native ad and, when it arrives, shows it as a NativeAdView holding only a
         * headline TextView, replacing whatever the ad container held.
         */
        private void LoadAdMobNativeAd(FragmentWallpaper.TanaySpecialAdapter.AdsViewHolder adsViewHolder){
            AdLoader adLoader = new AdLoader.Builder(getContext(), "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
                    .forNativeAd(nativeAd -> {
                        NativeAdView nativeAdView = new NativeAdView(getContext());
                        TextView headline = new TextView(getContext());
                        headline.setText(nativeAd.getHeadline());
                        nativeAdView.addView(headline);
                        nativeAdView.setNativeAd(nativeAd);
                        // Clearing first keeps a recycled holder from stacking ads from earlier
                        // binds.
                        adsViewHolder.adView.removeAllViews();
                        adsViewHolder.adView.addView(nativeAdView);
                    })
                    .build();
            adLoader.loadAd(new AdRequest.Builder().build());
        }

        /**
         * Holds the native_ad_container from ad_unit_native, into which the loaded ad view is
         * placed.
         */
        private class AdsViewHolder extends FragmentWallpaper.TanaySpecialAdapter.MainViewHolder{
            FrameLayout adView;

            AdsViewHolder(View itemView) {
                super(itemView);
                adView = itemView.findViewById(R.id.native_ad_container);
            }
        }


    }
}
