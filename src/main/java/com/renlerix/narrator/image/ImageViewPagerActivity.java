/*
 * Shows a swipeable pager of zoomable images. onCreate reads the URL list from the intent bundle,
 * and the adapter builds one PhotoView per page, loading its URL through the shared ImageLoader.
 * The pager then jumps to the requested starting index.
 */
package com.renlerix.narrator.image;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlerix.narrator.R;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * 网页图片大图浏览：extra "img_bundle" 中 "img_url_list" 为图片地址，"img_index" 为首先显示的一张
 */
public class ImageViewPagerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewpager);
        // The caller must supply the "img_bundle" extra, because the next line reads it without a
        // null check.
        Bundle bundle = getIntent().getBundleExtra("img_bundle");
        final ArrayList<String> urls = bundle.getStringArrayList("img_url_list");
        ViewPager pager = findViewById(R.id.vp_images);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // A missing URL list gives an empty pager instead of a crash.
                return urls == null ? 0 : urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key object, so an identity
                // check is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                PhotoView photoView = new PhotoView(container.getContext());
                photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // ImageLoader.getInstance() must already be configured elsewhere in the app. The
                // load runs asynchronously, so the view is added before its bitmap arrives.
                ImageLoader.getInstance().displayImage(urls.get(position), photoView);
                container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return photoView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the same view object that instantiateItem returned for this page.
                container.removeView((View) object);
            }
        });
        // This runs after setAdapter because the pager has no pages to move to before that. A
        // missing index defaults to the first image.
        pager.setCurrentItem(bundle.getInt("img_index", 0));
    }
}
