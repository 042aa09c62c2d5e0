/*
 * Lays out a news list as rows of up to three items, alternating between two row layouts for even
 * and odd rows. getItemCount derives the row count and the last row's remainder from the list
 * size, and onBindViewHolder relies on those stored values to decide whether the last row shows
 * one, two or three items. Each row layout holds all three groups; binding makes one group
 * visible, hides the others, fills in titles and, once setData has supplied an image fetcher,
 * starts image loads. Taps are sent to the owning fragment with the item's index in the news list.
 */
package com.belvarex.android.coolfm.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvarex.android.coolfm.NewsFragment;
import com.belvarex.android.coolfm.R;
import com.belvarex.android.coolfm.model.News;
import com.belvarex.android.coolfm.utils.ImageFetcher;

import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> {

    /**
     * Null until setData fetches it from the fragment; until then rows are bound with titles only
     * and no image loads start.
     */
    private ImageFetcher mImageFetcher;
    private OnItemClickListener mListener;
    /**
     * Items left over after the full rows of three (0, 1 or 2). It is recomputed by every
     * getItemCount call and read when the last row is bound.
     */
    private int mItemsCountRemainder;
    /**
     * Number of rows, that is the item count divided by three and rounded up.
     */
    private int mItemsCount;
    private List<News> mItems;
    /**
     * Kept so that setData can fetch the image fetcher from the fragment.
     */
    private NewsFragment mNewsFragment;
    private static final int TYPE_EVEN = 0;
    private static final int TYPE_ODD = 1;

    /**
     * One holder type serves both layouts. It looks up the views of the single, double and triple
     * groups, so the binder can switch between them by visibility alone.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final View mSingleItemRL;
        private final ImageView mSingleItemIV;
        private final TextView mSingleItemTV;
        private final View mDoubleItemsRL;
        private final RelativeLayout mDoubleItemsRL1;
        private final TextView mDoubleItemsTV1;
        private final ImageView mDoubleItemsIV1;
        private final RelativeLayout mDoubleItemsRL2;
        private final ImageView mDoubleItemsIV2;
        private final TextView mDoubleItemsTV2;
        private final View mTripleItemsLL;
        private final RelativeLayout mTripleItemsRL1;
        private final ImageView mTripleItemsIV1;
        private final TextView mTripleItemsTV1;
        private final RelativeLayout mTripleItemsRL2;
        private final ImageView mTripleItemsIV2;
        private final TextView mTripleItemsTV2;
        private final RelativeLayout mTripleItemsRL3;
        private final ImageView mTripleItemsIV3;
        private final TextView mTripleItemsTV3;

        public ViewHolder(View v) {
            super(v);
            mSingleItemRL = v.findViewById(R.id.single_item_relative_layout);
            mSingleItemIV = (ImageView) v.findViewById(R.id.single_item_image_view);
            mSingleItemTV = (TextView) v.findViewById(R.id.single_item_text_view);
            mDoubleItemsRL = v.findViewById(R.id.double_items_relative_layout);
            mDoubleItemsRL1 = (RelativeLayout) v.findViewById(R.id.double_items_relative_layout_1);
            mDoubleItemsTV1 = (TextView) v.findViewById(R.id.double_items_text_view_1);
            mDoubleItemsIV1 = (ImageView) v.findViewById(R.id.double_items_image_view_1);
            mDoubleItemsRL2 = (RelativeLayout) v.findViewById(R.id.double_items_relative_layout_2);
            mDoubleItemsIV2 = (ImageView) v.findViewById(R.id.double_items_image_view_2);
            mDoubleItemsTV2 = (TextView) v.findViewById(R.id.double_items_text_view_2);
            mTripleItemsLL = v.findViewById(R.id.triple_items_linear_layout);
            mTripleItemsRL1 = (RelativeLayout) v.findViewById(R.id.triple_items_relative_layout_1);
            mTripleItemsIV1 = (ImageView) v.findViewById(R.id.triple_items_image_view_1);
            mTripleItemsTV1 = (TextView) v.findViewById(R.id.triple_items_text_view_1);
            mTripleItemsRL2 = (RelativeLayout) v.findViewById(R.id.triple_items_relative_layout_2);
            mTripleItemsIV2 = (ImageView) v.findViewById(R.id.triple_items_image_view_2);
            mTripleItemsTV2 = (TextView) v.findViewById(R.id.triple_items_text_view_2);
            mTripleItemsRL3 = (RelativeLayout) v.findViewById(R.id.triple_items_relative_layout_3);
            mTripleItemsIV3 = (ImageView) v.findViewById(R.id.triple_items_image_view_3);
            mTripleItemsTV3 = (TextView) v.findViewById(R.id.triple_items_text_view_3);
        }

        public View getSingleItemRL() {
            return mSingleItemRL;
        }

        public ImageView getSingleItemIV() {
            return mSingleItemIV;
        }

        public TextView getSingleItemTV() {
            return mSingleItemTV;
        }

        public View getDoubleItemsRL() {
            return mDoubleItemsRL;
        }

        public RelativeLayout getDoubleItemsRL1() {
            return mDoubleItemsRL1;
        }

        public ImageView getDoubleItemsIV1() {
            return mDoubleItemsIV1;
        }

        public TextView getDoubleItemsTV1() {
            return mDoubleItemsTV1;
        }

        public RelativeLayout getDoubleItemsRL2() {
            return mDoubleItemsRL2;
        }

        public ImageView getDoubleItemsIV2() {
            return mDoubleItemsIV2;
        }

        public TextView getDoubleItemsTV2() {
            return mDoubleItemsTV2;
        }

        public View getTripleItemsLL() {
            return mTripleItemsLL;
        }

        public RelativeLayout getTripleItemsRL1() {
            return mTripleItemsRL1;
        }

        public ImageView getTripleItemsIV1() {
            return mTripleItemsIV1;
        }

        public TextView getTripleItemsTV1() {
            return mTripleItemsTV1;
        }

        public RelativeLayout getTripleItemsRL2() {
            return mTripleItemsRL2;
        }

        public ImageView getTripleItemsIV2() {
            return mTripleItemsIV2;
        }

        public TextView getTripleItemsTV2() {
            return mTripleItemsTV2;
        }

        public RelativeLayout getTripleItemsRL3() {
            return mTripleItemsRL3;
        }

        public ImageView getTripleItemsIV3() {
            return mTripleItemsIV3;
        }

        public TextView getTripleItemsTV3() {
            return mTripleItemsTV3;
        }
    }

    public NewsAdapter(NewsFragment newsFragment, List<News> items) {
        mNewsFragment = newsFragment;
        // Assigning the fragment to the listener field means NewsFragment implements
        // OnItemClickListener; its onItemClick receives every tap.
        mListener = newsFragment;
        mItems = items;
    }

    @Override
    public NewsAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v;
        // The view type comes from getItemViewType, so even rows use the even layout and odd rows
        // use the odd one.
        if (viewType == TYPE_EVEN) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.alternating_three_cells_items_group_even, viewGroup, false);
        } else {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.alternating_three_cells_item_group_odd, viewGroup, false);
        }
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // A row position maps to three consecutive list indices: row 2 covers items 6, 7 and 8.
        int position1 = (position * 3);
        int position2 = (position * 3) + 1;
        int position3 = (position * 3) + 2;
        // True only for the last row, because position1 + 3 equals mItemsCount * 3 exactly when
        // position is mItemsCount - 1. With 7 items, mItemsCount is 3 and the remainder is 1, so
        // row 2 starts at index 6 and shows a single item. With 8 items it shows two, at indices 6
        // and 7. With 9 items the remainder is 0 and the last row is full.
        if ((position1 + 3) == mItemsCount * 3) {
            switch (mItemsCountRemainder) {
                case 0: {// %3 == 0
                    setTripleItems(viewHolder, position1, position2, position3);
                }
                break;
                case 1: {// %3 == 1
                    setSingleItem(viewHolder, position1);
                }
                break;
                case 2: {// %3 == 2
                    setDoubleItems(viewHolder, position1, position2);
                }
                break;
            }
        } else {
            // Rows before the last always hold three items, since only the final row can be short.
            setTripleItems(viewHolder, position1, position2, position3);
        }
    }

    /**
     * Each setter sets the visibility of all three groups, not just the one it shows, because a
     * recycled holder may still show the group from its previous row.
     */
    private void setSingleItem(ViewHolder viewHolder, int position1) {
        viewHolder.getSingleItemRL().setVisibility(View.VISIBLE);
        viewHolder.getDoubleItemsRL().setVisibility(View.GONE);
        viewHolder.getTripleItemsLL().setVisibility(View.GONE);
        if (mImageFetcher != null) {
            mImageFetcher.loadImage(mItems.get(position1).getImageURL(), viewHolder.getSingleItemIV());
        }
        String title = mItems.get(position1).getTitle();
        viewHolder.getSingleItemTV().setText(title);
        // The listener goes on the group's container and reports the list index, not the row
        // position.
        setOnClick(viewHolder.getSingleItemRL(), position1);
    }

    private void setDoubleItems(ViewHolder viewHolder, int position1, int position2) {
        viewHolder.getSingleItemRL().setVisibility(View.GONE);
        viewHolder.getDoubleItemsRL().setVisibility(View.VISIBLE);
        viewHolder.getTripleItemsLL().setVisibility(View.GONE);

        if (mImageFetcher != null) {
            mImageFetcher.loadImage(mItems.get(position1).getImageURL(), viewHolder.getDoubleItemsIV1());
        }
        String title1 = mItems.get(position1).getTitle();
        viewHolder.getDoubleItemsTV1().setText(title1);
        setOnClick(viewHolder.getDoubleItemsRL1(), position1);

        if (mImageFetcher != null) {
            mImageFetcher.loadImage(mItems.get(position2).getImageURL(), viewHolder.getDoubleItemsIV2());
        }
        String title2 = mItems.get(position2).getTitle();
        viewHolder.getDoubleItemsTV2().setText(title2);
        setOnClick(viewHolder.getDoubleItemsRL2(), position2);
    }

    private void setTripleItems(ViewHolder viewHolder, int position1, int position2, int position3) {
        viewHolder.getSingleItemRL().setVisibility(View.GONE);
        viewHolder.getDoubleItemsRL().setVisibility(View.GONE);
        viewHolder.getTripleItemsLL().setVisibility(View.VISIBLE);

        if (mImageFetcher != null) {
            mImageFetcher.loadImage(mItems.get(position1).getImageURL(), viewHolder.getTripleItemsIV1());
        }
        String title1 = mItems.get(position1).getTitle();
        viewHolder.getTripleItemsTV1().setText(title1);
        setOnClick(viewHolder.getTripleItemsRL1(), position1);

        if (mImageFetcher != null) {
            mImageFetcher.loadImage(mItems.get(position2).getImageURL(), viewHolder.getTripleItemsIV2());
        }
        String title2 = mItems.get(position2).getTitle();
        viewHolder.getTripleItemsTV2().setText(title2);
        setOnClick(viewHolder.getTripleItemsRL2(), position2);

        if (mImageFetcher != null) {
            mImageFetcher.loadImage(mItems.get(position3).getImageURL(), viewHolder.getTripleItemsIV3());
        }
        String title3 = mItems.get(position3).getTitle();
        viewHolder.getTripleItemsTV3().setText(title3);
        setOnClick(viewHolder.getTripleItemsRL3(), position3);
    }

    /**
     * The position is captured per call, so each rebind replaces the listener with one carrying
     * the new item's index.
     */
    private void setOnClick(View view, final int position) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemClick(v, position);
            }
        });

    }

    /**
     * Recomputes the row count and remainder on each call, which keeps them in step with the
     * current list before rows are bound.
     */
    @Override
    public int getItemCount() {
        computeItemsCount();
        return mItemsCount;
    }

    private void computeItemsCount() {
        mItemsCount = mItems.size() / 3;
        mItemsCountRemainder = mItems.size() % 3;
        // Leftover items need one more, shorter row: 7 items give 7 / 3 = 2 full rows, plus 1, so
        // 3 rows.
        if (mItemsCountRemainder > 0) {
            mItemsCount += 1;
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Alternates layouts by row: rows 0, 2 and 4 get TYPE_EVEN, and rows 1, 3 and 5 get
        // TYPE_ODD.
        return (position % 2 == 0 ? TYPE_EVEN : TYPE_ODD);
    }

    /**
     * Replaces the list and picks up the fragment's image fetcher, so images load only for rows
     * bound after a setData call.
     */
    public void setData(List<News> newsList) {
        mItems = newsList;
        mImageFetcher = mNewsFragment.getImageFetcher();
        notifyDataSetChanged();
    }

    /**
     * Returns the held list reference; the indices passed to onItemClick point into this list.
     */
    public List<News> getData() {
        return mItems;
    }

    /**
     * The fragment implements this. The view is the tapped group container, and position is the
     * item's index in the news list.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
