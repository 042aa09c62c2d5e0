/*
 * Shows a ranked song list in a RecyclerView. Each row is inflated from the song layout, and on
 * binding it takes its rank, title and favourite toggle state from the list item at the same
 * position. The list is held by reference and can be replaced through setData, which then asks the
 * RecyclerView to rebind every row.
 */
package com.belvarex.android.coolfm.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belvarex.android.coolfm.R;
import com.belvarex.android.coolfm.model.CoolBest20Song;

import java.util.List;

public class CoolBest20Adapter extends RecyclerView.Adapter<CoolBest20Adapter.ViewHolder> {
    private static final String TAG = CoolBest20Adapter.class.getSimpleName();

    private Activity mActivity;
    private List<CoolBest20Song> mCoolBest20Songs;
    int mHeightWidth;

    public CoolBest20Adapter(Activity activity, List<CoolBest20Song> coolBest20Songs) {
        mActivity = activity;
        mCoolBest20Songs = coolBest20Songs;
    }

    /**
     * Looks up the three row views once per inflated row, so binding does not search the view tree
     * again. Tapping a row only writes its current adapter position to the debug log.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView mSerialNumber;
        private final TextView mTitle;
        private final ToggleButton mFavourite;

        public ViewHolder(View v) {
            super(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "Element " + getAdapterPosition() + " clicked.");
                }
            });
            mSerialNumber = (TextView) v.findViewById(R.id.cool_best_20_song_serial_number);
            mTitle = (TextView) v.findViewById(R.id.cool_best_20_song_title);
            mFavourite = (ToggleButton) v.findViewById(R.id.cool_best_20_song_favourite);
        }

        public TextView getSerialNumber() {
            return mSerialNumber;
        }

        public TextView getTitle() {
            return mTitle;
        }

        public ToggleButton getFavourite() {
            return mFavourite;
        }
    }

    @Override
    public CoolBest20Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cool_best_20_song, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CoolBest20Song coolBest20Song = mCoolBest20Songs.get(position);
        // The rank is shown one-based with a trailing dot, so position 0 reads "1." and position
        // 19 reads "20.".
        holder.getSerialNumber().setText((position + 1) + ".");
        holder.getTitle().setText(coolBest20Song.getTitle());
        // Only sets the toggle's shown state from the model; no change listener is attached to it
        // here.
        holder.getFavourite().setChecked(coolBest20Song.isFavourite());
    }

    @Override
    public int getItemCount() {
        return mCoolBest20Songs.size();
    }

    /**
     * Swaps in a new list and redraws all rows, since notifyDataSetChanged reports no per-item
     * changes.
     */
    public void setData(List<CoolBest20Song> coolBest20Songs) {
        mCoolBest20Songs = coolBest20Songs;
        notifyDataSetChanged();
    }
}
