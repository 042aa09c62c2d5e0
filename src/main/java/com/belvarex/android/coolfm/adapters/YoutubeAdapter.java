/*
 * Shows a list of videos in a RecyclerView, each row with a title and a high-quality thumbnail
 * loaded by the given image fetcher. Tapping a row passes that video's id to the listener given at
 * construction. setData swaps the list and rebinds every row.
 */
package com.belvarex.android.coolfm.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvarex.android.coolfm.R;
import com.belvarex.android.coolfm.model.YouTubeVideo;
import com.belvarex.android.coolfm.utils.ImageFetcher;

import java.util.List;

public class YoutubeAdapter extends RecyclerView.Adapter<YoutubeAdapter.ViewHolder> {

    private List<YouTubeVideo> mItems;
    private ImageFetcher mImageFetcher;
    private OnVideoClickListener mListener;

    public YoutubeAdapter(List<YouTubeVideo> items, ImageFetcher imageFetcher, OnVideoClickListener listener) {
        mItems = items;
        mImageFetcher = imageFetcher;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.youtube_item,
                parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.mTitle.setText(mItems.get(position).getTitle());
        // Needs the non-null fetcher from the constructor. Each bind starts a load of the row's
        // thumbnail into its image view.
        mImageFetcher.loadImage(mItems.get(position).getHighThumb().getUrl(), holder.image);
        // The listener captures the position at bind time and reads mItems only when tapped, so it
        // reports the video at that index in whatever list is current then. Rebinding the holder
        // replaces the listener.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onVideoClick(mItems.get(position).getVideoId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }


    /**
     * Holds the row's root view, used for clicks, plus its title and thumbnail views.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        public final View view;
        public final TextView mTitle;
        public final ImageView image;

        public ViewHolder(View v) {
            super(v);
            view = v;
            mTitle = (TextView) v.findViewById(R.id.show_title);
            image = (ImageView) v.findViewById(R.id.show_image);


        }
    }

    public void setData(List<YouTubeVideo> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    public interface OnVideoClickListener {
        void onVideoClick(String videoId);
    }
}
