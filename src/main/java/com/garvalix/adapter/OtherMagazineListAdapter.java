/*
 * Shows a list of other magazines in a RecyclerView, using a phone row layout when screenType is
 * "1" and a tablet row layout otherwise. Cover images load through the supplied Glide
 * RequestManager and are cleared when a row is recycled. A tap on a row's button sends the
 * callback that magazine's news URL with a referrer query value appended. clearData empties the
 * list, drops the callback so later taps do nothing, and calls onDestroy on the request manager.
 */
package com.garvalix.adapter;

import android.net.Uri;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.evrorex.msidergisi.R;
import com.garvalix.fragment.PublisherOtherMagazineFragment;
import com.garvalix.model.PublisherOtherMagazine;

import java.util.ArrayList;

public class OtherMagazineListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private PublisherOtherMagazineFragment.IPublisherOtherMagazine iPublisherOtherMagazine;
    /**
     * The constructor copies the entries from the caller's list into this list, so later changes
     * to the caller's list are not shown.
     */
    private ArrayList<PublisherOtherMagazine> otherMagazines = new ArrayList<>();
    private String screenType;
    private String magazineName;
    private final int MOBILE_ITEM = 1;
    private final int TAB_ITEM = 2;
    private RequestManager glide;

    public void clearData() {
        otherMagazines.clear();
        iPublisherOtherMagazine = null;
        glide.onDestroy();
    }

    /**
     * Every position returns the same type, chosen only by screenType, so each row in one list
     * uses the same layout.
     */
    @Override
    public int getItemViewType(int position) {
        return screenType.equals("1") ? MOBILE_ITEM : TAB_ITEM;
    }

    public OtherMagazineListAdapter(ArrayList<PublisherOtherMagazine> otherMagazines, String screenType, String magazineName, PublisherOtherMagazineFragment.IPublisherOtherMagazine iPublisherOtherMagazine, RequestManager glide) {
        this.screenType = screenType;
        this.magazineName = magazineName;
        this.iPublisherOtherMagazine = iPublisherOtherMagazine;
        this.otherMagazines.addAll(otherMagazines);
        this.glide = glide;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Phone rows inflate other_magazines_mobile and tablet rows inflate othermagazinelistrow,
        // and both must contain the view ids the holder looks up.
        View itemView = viewType == MOBILE_ITEM ? LayoutInflater.from(parent.getContext()).inflate(R.layout.other_magazines_mobile, parent, false) : LayoutInflater.from(parent.getContext()).inflate(R.layout.othermagazinelistrow, parent, false);
        return new OtherMagazinesHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        OtherMagazinesHolder viewHolder = (OtherMagazinesHolder) holder;
        viewHolder.title.setText(otherMagazines.get(position).getMagname());
        viewHolder.description.setText(otherMagazines.get(position).getMagdesc());
        // A half-size thumbnail request loads alongside the full image, the placeholder shows
        // until something arrives, and dontAnimate skips the fade-in.
        glide.load(otherMagazines.get(position).getImg()).thumbnail(0.5f).dontAnimate().placeholder(R.drawable.thumb_image_lite).into(viewHolder.image);
        // The button's id carries the item position for the click handler
        viewHolder.btnDownload.setId(position);
        viewHolder.btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = v.getId();

                if (iPublisherOtherMagazine != null) {
                    // The referrer is joined with "&", so news_url is expected to already carry a
                    // query string. The magazine name is encoded as a query value.
                    iPublisherOtherMagazine.onOtherMagazineTapped(otherMagazines.get(position).getNews_url() + "&referrer=" + Uri.encode(magazineName));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return otherMagazines.size();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof OtherMagazinesHolder && holder != null) {
            OtherMagazinesHolder otherMagazinesHolder = (OtherMagazinesHolder) holder;

            ImageView imageView = otherMagazinesHolder.image;
            if (imageView != null) {
                Glide.clear(imageView);
                imageView.setImageDrawable(null);
                imageView.setImageBitmap(null);
            }
        }
        super.onViewRecycled(holder);
    }

    private class OtherMagazinesHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView title, description;
        private ImageView image;
        private LinearLayout otherMagazineLinear;
        private TextView btnDownload;

        public OtherMagazinesHolder(View itemView) {
            super(itemView);

            otherMagazineLinear = itemView.findViewById(R.id.other_magazine_linear);
            title = itemView.findViewById(R.id.othermagazinelist_magazinename);
            description = itemView.findViewById(R.id.othermagazinelist_magazinedescription);
            image = itemView.findViewById(R.id.othermagazinelist_magazineimage);
            btnDownload = itemView.findViewById(R.id.btnDownload);
        }
    }
}
