/*
 * Shows a two-column grid of songs and opens the player screen for the tapped one, with banner,
 * interstitial and splash ads around it. onCreate fills songList from a JSON file fetched with
 * Volley when the network is up, or from bundled resource arrays otherwise, and notifies the grid
 * adapter after adding songs. A tap builds playerIntent, and openPlayer sends it with an isData
 * flag that depends on whether MusicService runs and already holds that song. On the second tap
 * the interstitial can come first, and its close handler then calls openPlayer. The lifecycle
 * methods pass pause, resume and saved state to the StartApp helper, and register the activity
 * with the MusicPlayer singleton only between onResume and onPause.
 */
package com.cynolin.independence.day.song;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cynolin.independence.day.song.helper.AppController;
import com.cynolin.independence.day.song.helper.AppUtils;
import com.cynolin.independence.day.song.helper.RecyclerItemClickListener;
import com.cynolin.independence.day.song.musicbackground.MusicPlayer;
import com.cynolin.independence.day.song.musicbackground.MusicService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.startapp.android.publish.ads.splash.SplashConfig;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements MainFragment.OnFragmentInteractionListener, MainFragment.OnFragmentClickListener {
    private static final String TAG = MainActivity.class.getSimpleName();
    AppUtils preferenceUtils = new AppUtils();
    /**
     * Shared with the grid adapter and passed whole as the arrayList extra, so its order fixes the
     * positions sent to the player.
     */
    ArrayList<Song> songList = new ArrayList<>();
    /**
     * Index of the last tapped grid item; openPlayer and the ad close handler read it to compare
     * URLs with currentSong.
     */
    int selectedPosition = 0;
    /**
     * Set to 1 in onCreate and passed on unchanged as the lastIndex extra.
     */
    int lastIndex;
    Song selectedSong;
    Song currentSong;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter songAdapter;
    private LinearLayoutManager layoutManager;
    LinearLayout fragmentContainer;
    FragmentManager fragmentManager;
    int playerStatus;
    /**
     * Built anew on each tap; openPlayer adds isData to it, so openPlayer needs a tap to have set
     * it first.
     */
    Intent playerIntent;
    /**
     * Only grows, so within one activity instance only the second tap equals 2; a recreated
     * activity starts again from 0.
     */
    int clickCount;
    private InterstitialAd interstitialAd;
    private AdView adView;
    private FirebaseAnalytics analytics;

    /**
     * Bound to this activity at construction; the lifecycle overrides below forward to it.
     */
    private StartAppAd startAppHelper = new StartAppAd(this);

    /**
     * Scans every running service the system reports, asking for up to Integer.MAX_VALUE entries,
     * and matches on the fully qualified class name.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the player details for currentSong with isData 0, so the player is not asked to load
     * new data.
     */
    @Override
    public void fragmentClickListener(View view) {
        Bundle params = new Bundle();
        params.putString("item_name", currentSong.getTitle());
        analytics.logEvent("select_content", params);
        Intent i = new Intent(this, MusicPlayerDetails.class);
        i.putExtra("isData", 0);
        i.putExtra("arrayList", songList);
        // indexOf compares with equals and yields -1 when currentSong is not in songList.
        i.putExtra("position", songList.indexOf(currentSong));
        i.putExtra("lastIndex", lastIndex);
        i.setPackage(getApplicationContext().getPackageName());
        i.setComponent(new ComponentName(getApplicationContext().getPackageName(), MusicPlayerDetails.class.getName()));
        startActivity(i);
    }

    /**
     * Called from a grid tap and from the interstitial close handler, so both paths decide isData
     * the same way.
     */
    public void openPlayer() {
        if (isServiceRunning(MusicService.class)) {
            // currentSong is null while the service has no song loaded. When the service already
            // plays the selected URL, isData is 0 and nothing is stopped. Otherwise STOP is sent
            // before the player opens with isData 1.
            if (currentSong != null && currentSong.getUrl().equals(songList.get(selectedPosition).getUrl())) {
                playerIntent.putExtra("isData", 0);
            } else {
                playerIntent.putExtra("isData", 1);
                Intent stopIntent = new Intent();
                stopIntent.setAction("com.cynolin.independence.day.song.musicbackground.action.STOP");
                stopIntent.setPackage(getApplicationContext().getPackageName());
                startService(stopIntent);
            }
        } else {
            playerIntent.putExtra("isData", 1);
        }
        // Explicit component and package keep the intent inside this app.
        startActivity(playerIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised before showSplash, and both run before setContentView so the
        // splash can cover the layout.
        StartAppSDK.init(this, getResources().getString(R.string.start_app_id), false);
        StartAppAd.showSplash(this, savedInstanceState, new SplashConfig().setTheme(SplashConfig.Theme.BLAZE).setAppName(getString(R.string.app_name)).setLogo(R.mipmap.ic_launcher).setOrientation(SplashConfig.Orientation.PORTRAIT));
        setContentView(R.layout.activity_main);

        analytics = FirebaseAnalytics.getInstance(this);
        // Banner loads at once; the interstitial is requested now so it may be ready by the second
        // tap.
        MobileAds.initialize(this, getString(R.string.admob_adunit_id));
        adView = findViewById(R.id.adViewContainer);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_intertitial_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());

        lastIndex = 1;
        recyclerView = findViewById(R.id.recyclerViewBoard);
        recyclerView.setHasFixedSize(true);
        // Two columns, vertical scroll; GridLayoutManager extends LinearLayoutManager, so it fits
        // the field's type.
        layoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        songAdapter = new WebGalleryAdapter(songList, MainActivity.this);
        recyclerView.setAdapter(songAdapter);
        fragmentContainer = findViewById(R.id.fragment_container);

        // These arrays are parallel: index i of each describes one song, and the offline loop runs
        // to the length of the titles array, so the others must be at least that long.
        String[] music_list_array = getResources().getStringArray(R.array.music_list_value);
        String[] music_key_list_array = getResources().getStringArray(R.array.music_list_key);
        int[] music_list_isonline = getResources().getIntArray(R.array.music_list_isonline);
        String[] music_image_list_array = getResources().getStringArray(R.array.music_list_coverimage);
        // The network path only queues a request; songList stays empty until the response arrives.
        if (preferenceUtils.isNetworkAvailable(getBaseContext())) {
            new MusicFetchTask().execute();
        } else {
            // Build the list from the bundled resource arrays
            for (int i = 0; i < music_list_array.length; i++) {
                Song song = new Song();
                // Offline, the key doubles as the URL, and the cover image string fills both cover
                // fields.
                song.setUrl(music_key_list_array[i]);
                song.setTitle(music_list_array[i]);
                song.setIsOnline(music_list_isonline[i]);
                song.setCoverImageUrl(music_image_list_array[i]);
                song.setCoverImage(music_image_list_array[i]);
                song.setKey(music_key_list_array[i]);
                songList.add(song);
                songAdapter.notifyDataSetChanged();
            }
        }
        // The mini-player starts hidden; onResume hides it again when the stored player status is
        // 0.
        fragmentContainer.setVisibility(View.GONE);
        fragmentManager = getSupportFragmentManager();
        // A recreated activity gets its mini-player back from the saved state.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.fragment_container, MainFragment.newInstance("alex", "rivera"), getString(R.string.app_name));
            fragmentTransaction.commit();
        }
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Stored for openPlayer, which runs later when the ad path is taken.
                selectedPosition = position;
                selectedSong = songList.get(position);
                Bundle params = new Bundle();
                params.putString("item_name", selectedSong.getTitle());
                analytics.logEvent("select_content", params);

                playerIntent = new Intent(MainActivity.this, MusicPlayerDetails.class);
                playerIntent.putExtra("arrayList", songList);
                playerIntent.putExtra("position", position);
                playerIntent.putExtra("lastIndex", lastIndex);
                playerIntent.setPackage(getApplicationContext().getPackageName());
                playerIntent.setComponent(new ComponentName(getApplicationContext().getPackageName(), MusicPlayerDetails.class.getName()));
                clickCount++;
                // The interstitial is shown on the second click only
                if (clickCount == 2) {
                    // If no ad is loaded yet, the player opens straight away and the counter moves
                    // past 2, so later taps show no interstitial.
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    } else {
                        openPlayer();
                    }
                } else {
                    openPlayer();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        // On close, the next interstitial is requested first. The player then opens through
        // openPlayer, as a click without the ad does.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Requests the next ad before opening the player, so an ad can be ready again.
                interstitialAd.loadAd(new AdRequest.Builder().build());
                if (isServiceRunning(MusicService.class)) {
                    // Logs the service's current URL beside the selected one, the same pair
                    // openPlayer compares.
                    Log.d(TAG, "onItemClick: From Service"+(currentSong != null ? currentSong.getUrl() : null)+"From local List"+songList.get(selectedPosition).getUrl());
                }
                openPlayer();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // StartApp is paused before the activity leaves the MusicPlayer singleton, which onResume
        // re-registers.
        startAppHelper.onPause();
        MusicPlayer.getInstance().unregister(this);
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The helper reads its saved state before the framework restores views.
        startAppHelper.onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startAppHelper.onResume();
        // Only a stored status of 0 changes visibility here; any other value leaves the container
        // as it is.
        if (preferenceUtils.containsKey(getBaseContext(), "MEDIA_PLAYER_STATUS")) {
            playerStatus = preferenceUtils.getIntValue(getBaseContext(), "MEDIA_PLAYER_STATUS");
            if (playerStatus == 0) {
                fragmentContainer.setVisibility(View.GONE);
            }
        }
        MusicPlayer.getInstance().register(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        startAppHelper.onSaveInstanceState(outState);
    }

    /**
     * doInBackground only enqueues a Volley request and returns; the response listener fills
     * songList after that, and onPostExecute does nothing extra.
     */
    public class MusicFetchTask extends AsyncTask<Void, Integer, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            Log.d(TAG, "doInBackground: " + preferenceUtils.getFileUrl(getApplicationContext(), getString(R.string.music_json)));
            // A null body makes this a GET request for the URL that AppUtils builds from the
            // music_json resource name.
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(preferenceUtils.getFileUrl(getApplicationContext(), getString(R.string.music_json)), null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        Log.d(TAG, "onResponse: " + response);
                        String responseText = response.toString();
                        try {
                            // Re-read the response text as UTF-8. Volley has read the body as UTF-8
                            // already, so encoding it as ISO-8859-1 would turn other letters to "?".
                            String utf8 = URLDecoder.decode(URLEncoder.encode(responseText, "UTF-8"), "UTF-8");
                            response = new JSONObject(utf8);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // A response without responseData throws here; the outer catch skips every
                        // song, but the adapter is still notified below.
                        JSONArray musicArray = response.getJSONArray("responseData");
                        for (int i = 0; i < musicArray.length(); i++) {
                            Song song = new Song();
                            try {
                                JSONObject jsonobject = musicArray.getJSONObject(i);
                                song.setTitle(jsonobject.getString("title"));
                                int isonline = jsonobject.getInt("isonline");
                                song.setIsOnline(isonline);
                                // isonline 0 keeps the key as a plain URL; otherwise the URL is
                                // base URL + "music" + separator + key, so base B, separator s and
                                // key k.mp3 give B music s k.mp3 joined with no other text.
                                if (isonline == 0) {
                                    song.setUrl(jsonobject.getString("key"));
                                } else {
                                    song.setUrl(preferenceUtils.getBaseUrl(getApplicationContext()).concat("music").concat(getString(R.string.file_separator)).concat(jsonobject.getString("key")));
                                }
                                // Cover URLs follow the same pattern under "img", while
                                // setCoverImage keeps the bare file name.
                                song.setCoverImageUrl(preferenceUtils.getBaseUrl(getApplicationContext()).concat("img").concat(getString(R.string.file_separator)).concat(jsonobject.getString("coverImage")));
                                song.setCoverImage(jsonobject.getString("coverImage"));
                                song.setKey(jsonobject.getString("key"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            songList.add(song);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // One notification after the whole loop, on the thread Volley delivers
                    // responses on.
                    songAdapter.notifyDataSetChanged();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the list stays empty and only a Volley log line is written.
                    VolleyLog.d("ERROR", "Error: " + error.getMessage());
                }
            });
            // The shared AppController queue performs the request; this method does no network I/O
            // itself.
            AppController.getInstance().addToRequestQueue(jsObjRequest);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }
}
