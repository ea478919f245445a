/*
 * Pages through the clips passed in the intent with a ViewPager. Its adapter inflates one
 * clipping_page per position, fills in the title and loads the image with Glide. Pages are added
 * to and removed from the pager's container as the user swipes, and the pager opens on the
 * requested position.
 */
package com.evrorex.msidergisi;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garvalix.model.Clippings;

import java.util.ArrayList;

/**
 * Shows the clips it is given ("clipList") one page at a time, starting at "position"; swiping
 * moves between them.
 */
public class ClippingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clipping);
        final ArrayList<Clippings> clipList = getIntent().getParcelableArrayListExtra("clipList");
        ViewPager clippingPager = (ViewPager) findViewById(R.id.clipping_pager);
        clippingPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // The page count is the list's size, so every clip gets one page.
                return clipList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so a page matches its
                // key only by identity.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Inflating with attachToRoot false gives the page the container's layout params
                // without adding it.
                View page = getLayoutInflater().inflate(R.layout.clipping_page, container, false);
                ((TextView) page.findViewById(R.id.clipping_page_title)).setText(clipList.get(position).getTitle());
                Glide.with(ClippingActivity.this).load(clipList.get(position).getImage())
                        .dontAnimate().placeholder(R.drawable.thumb_image_lite).into((ImageView) page.findViewById(R.id.clipping_page_image));
                // The adapter has to add the page to the container itself, since the inflation
                // above did not.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the view that instantiateItem returned for this position.
                container.removeView((View) object);
            }
        });
        // ViewPager clamps the index to the clip count; a missing extra gives 0, the first clip.
        clippingPager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }
}
