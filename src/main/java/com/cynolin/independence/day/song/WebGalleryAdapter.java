/*
 * Feeds a RecyclerView with cards that show each Song's title and cover image. onCreateViewHolder
 * inflates the single card layout, and onBindViewHolder fills it through bindViewHolder. At each
 * bind the adapter checks the network and either loads the cover as a URL through the shared
 * Volley ImageLoader or shows it as a local drawable of that name.
 */
package com.cynolin.independence.day.song;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.cynolin.independence.day.song.helper.AppController;
import com.cynolin.independence.day.song.helper.AppUtils;

import java.util.List;

public class WebGalleryAdapter extends RecyclerView.Adapter {
    /**
     * Kept by reference, so changes to the caller's list appear only after a notify call.
     */
    List<Song> items;
    private ImageLoader imageLoader = AppController.getInstance()
            .getImageLoader();
    private Context context;
    AppUtils prefs=new AppUtils();
    public WebGalleryAdapter(List<Song> items, Context context) {
        super();
        this.items=items;
        this.context=context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a single layout the view type plays no part in inflation.
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        WebGalleryViewHolder vh = (WebGalleryViewHolder) holder;
        bindViewHolder(vh, position);
    }

    public void bindViewHolder(WebGalleryViewHolder vh, int position) {
        Song item = items.get(position);
        String name = item.getTitle();
        String image = item.getCoverImageUrl();
        Log.d("binder", "onBindViewHolder: super " + name + "image " + image);
        vh.titleView.setText(name);
        // Fetched again if it is null, so setImageUrl always receives a loader.
        if (imageLoader == null)
            imageLoader = AppController.getInstance()
                    .getImageLoader();
        // Checked on each bind, so rows bound after a connectivity change use the new mode.
        if (prefs.isNetworkAvailable(context)){
            vh.imageView.setImageUrl(image, imageLoader);
        }
        else{
            // getIdentifier returns 0 when no drawable of that name exists.
            int imageResourceId = context.getResources().getIdentifier(image, "drawable", context.getPackageName());
            vh.imageView.setDefaultImageResId(imageResourceId);
            // Clears a URL left by an earlier binding of this recycled row.
            vh.imageView.setImageUrl(null, imageLoader);
        }


        // Keeps a transparent background behind the image, whichever source filled it.
        vh.imageView.setBackgroundResource(android.R.color.transparent);
    }

    public WebGalleryViewHolder inflateViewHolder(ViewGroup parent,
                                                  int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_webgallery, parent, false);
        return new WebGalleryViewHolder(itemView);

    }

    class WebGalleryViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public NetworkImageView imageView;

        public WebGalleryViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.textViewTitle);
            imageView = view.findViewById(R.id.networkImageView);
        }
    }
}
