/*
 * Feeds a list of shows into an AdapterView, one row per show with image, name, time and host.
 * Rows are reused when the caller passes back an earlier view. The image is a drawable resource
 * named after the show's image field in lower case.
 */
package com.belvarex.android.coolfm.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvarex.android.coolfm.R;
import com.belvarex.android.coolfm.model.ScheduleShow;

import java.util.List;
import java.util.Locale;

public class ScheduleDayAdapter extends BaseAdapter {
    private List<ScheduleShow> mShows;
    private Context mContext;

    public ScheduleDayAdapter(List<ScheduleShow> shows, Context context) {
        mShows = shows;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mShows.size();
    }

    @Override
    public Object getItem(int i) {
        return mShows.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The list index doubles as the row id, so ids stay stable only while the list keeps its
        // order.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ScheduleShow show = mShows.get(i);

        // Inflates only when no recycled view is given; otherwise every field is overwritten
        // below, so no old values remain.
        if (view == null) {
            final LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
            view = layoutInflater.inflate(R.layout.day_show_item, viewGroup, false);
        }

        final ImageView image = (ImageView) view.findViewById(R.id.image);
        // Looks the image up by name among this app's drawables, so an image field of "Morning"
        // resolves the drawable named "morning". getIdentifier returns 0 when nothing matches.
        final int imageId = mContext.getResources().getIdentifier(show.getImageUrl().toLowerCase(Locale.getDefault()),
                "drawable", mContext.getPackageName());
        image.setImageResource(imageId);

        final TextView name = (TextView) view.findViewById(R.id.name);
        name.setText(show.getName());

        final TextView time = (TextView) view.findViewById(R.id.time);
        time.setText(show.getTime());

        final TextView host = (TextView) view.findViewById(R.id.host);
        host.setText(show.getHost());

        return view;
    }
}
