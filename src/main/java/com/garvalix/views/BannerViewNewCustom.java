/*
 * Pages through banner images. Each setBanners call installs a new PagerAdapter over the list it
 * is given. The adapter holds that list by reference, not a copy. When the pager asks for a page,
 * it creates an ImageView, loads the banner's image into it with Glide and wires its click to the
 * listener. When the page is dropped, it removes the view. The listener gets the whole list with
 * the tapped position.
 */
package com.garvalix.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.garvalix.model.Banners;

import java.util.ArrayList;

/**
 * The ad banners, one image a page; a tap on a banner goes to the listener with its position.
 */
public class BannerViewNewCustom extends ViewPager {

    public interface OnItemBannerClickListener {
        void onSingleTapListener(ArrayList<Banners> mCurrentBanner, int pos);
    }

    public BannerViewNewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBanners(final ArrayList<Banners> banners, final OnItemBannerClickListener listener) {
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return banners.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so identity is
                // enough here.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Glide loads whatever getImg returns into the new view, in the background.
                Glide.with(getContext()).load(banners.get(position).getImg()).into(imageView);
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // position is captured per page, so each view reports its own index into
                        // banners.
                        listener.onSingleTapListener(banners, position);
                    }
                });
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // object is the ImageView that instantiateItem returned for this position.
                container.removeView((View) object);
            }
        });
    }
}
