package com.cynolin.independence.day.song.musicbackground;

import android.content.ContentResolver;
import android.content.Context;
import android.util.Log;

import com.cynolin.independence.day.song.R;
import com.cynolin.independence.day.song.Song;
import com.cynolin.independence.day.song.helper.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Retrieves and organizes media to play. Before being used, you must call {@link #prepare()}.
 */
public class MusicRetriever {
    private static final String TAG = "MusicRetriever";
    AppUtils helper;
    private ContentResolver contentResolver;
    List<Object> items = new ArrayList<Object>();
    Random random = new Random();
    Song currentSong = new Song();
    ArrayList<Song> songs = new ArrayList<Song>();
    Context context;

    public MusicRetriever(ContentResolver cr, Context context) {
        helper = new AppUtils();
        this.contentResolver = cr;
        this.context = context;
    }

    /**
     * Returns the song at index. When that is out of range, the index saved under the
     * LAST_TRACK_PLAYED preference is tried instead. With no songs loaded it returns null.
     */
    public Song getNextSong(int index) {
        Log.d(TAG, "getNextSong: " + songs.size());
        Song musicData = null;
        if (songs.size() > 0) {
            try {
                musicData = songs.get(index);
            } catch (IndexOutOfBoundsException e1) {
                // Fall back to the last played track
                musicData = songs.get(helper.getIntValue(context, "LAST_TRACK_PLAYED"));
            }
        }
        return musicData;
    }

    /**
     * Loads music data. This method may take long, so be sure to call it asynchronously without
     * blocking the main thread.
     */

    public void prepare() {
        // Holds the "isonline" value, which also decides how the URL is built.
        int isOnline;
        // With a network, the list comes from the remote JSON file. Without one, it comes from the
        // bundled resource arrays.
        if (helper.isNetworkAvailable(context)) {
            Log.d(TAG, "prepare: Musicretrive every time called");
            HttpResponse response = null;
            HttpClient client = new DefaultHttpClient();
            try {
                response = client.execute(new HttpGet(helper.getFileUrl(context, context.getString(R.string.music_json))));
            } catch (IOException e1) {
                // No list could be had, so no songs are added.
                e1.printStackTrace();
                return;
            }
            StatusLine statusLine = response.getStatusLine();

            if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try {
                    response.getEntity().writeTo(out);
                    String responseString = out.toString();

                    JSONArray arr = null;
                    try {
                        JSONObject jObj = new JSONObject(responseString);
                        arr = jObj.getJSONArray("responseData");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // arr stays null when the body is not JSON or has no "responseData" array, and
                    // then no songs are added.
                    if (arr != null) {
                        for (int i = 0; i < arr.length(); i++) {
                            Song song = new Song();
                            JSONObject obj = null;
                            try {
                                obj = arr.getJSONObject(i);
                                song.setTitle(obj.getString("title"));
                                isOnline = obj.getInt("isonline");
                                song.setIsOnline(isOnline);
                                // An "isonline" of 0 keeps "key" as the URL unchanged. Any other
                                // value builds base URL + "music" + separator + key, so key
                                // "a.mp3" gives base URL, "music", separator, "a.mp3".
                                if (isOnline == 0) {
                                    song.setUrl(obj.getString("key"));
                                } else {
                                    song.setUrl(helper.getBaseUrl(context).concat("music").concat(context.getString(R.string.file_separator)).concat(obj.getString("key")));
                                }
                                // The cover URL is built the same way under "img". The bare
                                // coverImage name and key are kept as well.
                                song.setCoverImageUrl(helper.getBaseUrl(context).concat("img").concat(context.getString(R.string.file_separator)).concat(obj.getString("coverImage")));
                                song.setCoverImage(obj.getString("coverImage"));
                                song.setKey(obj.getString("key"));

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // A song is added even when a field was missing. It keeps whatever
                            // setters ran before the JSONException.
                            songs.add(song);
                        }
                    }
                    out.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            } else {
                // Closes the connection.
                try {
                    // Closing the content stream releases the connection. The reason phrase is
                    // thrown only so the catch below logs it.
                    response.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        } else {
            // The four arrays are read at the same index, so each must be at least as long as
            // music_list_value and in the same order. These cover names get no base URL.
            String[] musicList = context.getResources().getStringArray(R.array.music_list_value);
            String[] musicListKey = context.getResources().getStringArray(R.array.music_list_key);
            int[] musicListOnline = context.getResources().getIntArray(R.array.music_list_isonline);
            String[] musicListImages = context.getResources().getStringArray(R.array.music_list_coverimage);
            for (int i = 0; i < musicList.length; i++) {
                Song song = new Song();
                song.setUrl(musicListKey[i]);
                song.setTitle(musicList[i]);
                song.setIsOnline(musicListOnline[i]);
                song.setCoverImageUrl(musicListImages[i]);
                song.setCoverImage(musicListImages[i]);
                song.setKey(musicListKey[i]);
                // prepare only appends, so calling it twice lists every song twice.
                songs.add(song);
            }
        }
        Log.i(TAG, "Done querying media. MusicRetriever is ready.");
    }

    /**
     * An index of -1 returns null. Any other out-of-range index throws from List.get.
     */
    public Song getItem(int index) {
        Song item = null;
        Log.d(TAG, "getItem: NULL" + index);
        if (songs == null || index == -1) {
            Log.d(TAG, "getItem: NULL");
        } else {
            Log.d(TAG, "getItem: select music pojo" + songs.get(index));
            item = songs.get(index);
        }
        return item;
    }

}
