/*
 * Inflates the mini-player layout and passes every tap on its root view to the host activity,
 * which must implement OnFragmentClickListener because onAttach casts the context to it. While the
 * fragment is resumed, an observer watches the main grid's adapter. After each data change it
 * picks the activity's currentSong again from LAST_TRACK_PLAYED and shows the container when
 * MEDIA_PLAYER_STATUS is 1. The observer is registered in onResume and removed in onPause, so the
 * grid and its adapter must exist by the first resume.
 */
package com.cynolin.independence.day.song;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynolin.independence.day.song.helper.AppUtils;

/**
 * The main screen's mini-player: the playing song's title, set by MusicPlayer. A tap on it is
 * handed to the activity's OnFragmentClickListener.
 */
public class MainFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private OnFragmentClickListener clickListener;
    AppUtils prefs = new AppUtils();

    public interface OnFragmentInteractionListener {
    }

    public interface OnFragmentClickListener {
        void fragmentClickListener(View view);
    }

    /**
     * Stores both strings in the arguments bundle under param1 and param2; setArguments has to
     * happen before the fragment is attached.
     */
    public static MainFragment newInstance(String param1, String param2) {
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement the interface; the listener is
        // set here, before onCreateView, so the click handler can rely on it.
        clickListener = (OnFragmentClickListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.fragmentClickListener(v);
            }
        });
        return view;
    }

    /**
     * While a song is loaded, the activity's currentSong is the song at LAST_TRACK_PLAYED and the
     * mini-player is shown. The online list arrives after the screen resumes, so it is looked up
     * again whenever the grid's data changes.
     */
    private final RecyclerView.AdapterDataObserver songListObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            keepCurrentSong();
        }
    };

    private RecyclerView.Adapter songAdapter() {
        // The host activity must have recyclerViewBoard with an adapter already set, since the
        // result is used without a null check.
        return ((RecyclerView) getActivity().findViewById(R.id.recyclerViewBoard)).getAdapter();
    }

    private void keepCurrentSong() {
        MainActivity activity = (MainActivity) getActivity();
        // An absent key reads as 0, so a device that has never played anything counts as stopped.
        // Example: status 1 and LAST_TRACK_PLAYED 2 pick the third song of a list of three; with
        // an empty list the index check fails, currentSong stays unchanged and the observer tries
        // again once the list arrives.
        if (prefs.getIntValue(activity, "MEDIA_PLAYER_STATUS") == 1) {
            int index = prefs.getIntValue(activity, "LAST_TRACK_PLAYED");
            if (index < activity.songList.size()) {
                activity.currentSong = activity.songList.get(index);
            }
            // The container is shown even when the index is still out of range, so the mini-player
            // appears before its song is found.
            activity.fragmentContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs once before registering, so the state is right on resume even if the adapter never
        // reports a change.
        keepCurrentSong();
        songAdapter().registerAdapterDataObserver(songListObserver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must pair with the registration in onResume: the adapter's observable throws
        // IllegalStateException if the same observer is registered twice.
        songAdapter().unregisterAdapterDataObserver(songListObserver);
    }
}
