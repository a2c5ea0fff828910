/*
 * Pages through a list of image locations as zoomable full-screen views for a ViewPager. Each
 * position's view is inflated once, its bitmap is loaded asynchronously by Glide, and a
 * PhotoViewAttacher is attached for gestures. The finished view is kept in a SparseArray keyed by
 * position, so a later instantiateItem for the same page reuses it instead of inflating and
 * loading again. A tap on the photo finishes the hosting Activity, so the context passed in must
 * be an Activity.
 */
package com.xc.hdscreen.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.views.photoview.PhotoViewAttacher;

import java.util.List;

public class ViewPageAdapter extends PagerAdapter {

    private Context context;

    private List<String> images;

    /**
     * Holds one built page per position; destroyItem only detaches views from the container, so
     * entries stay here for the adapter's lifetime.
     */
    private SparseArray<View> cacheView;

    private View view;

    private ViewGroup containerTemp;

    public static Object tag=new Object();

    public ViewPageAdapter(Context context, List<String> images) {
        this.context = context;
        this.images = images;
        cacheView = new SparseArray<View>(images.size());
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page View itself as the key object, so a plain identity
        // comparison matches a page to its key.
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (containerTemp == null) {
            containerTemp = container;
        }
        // A cache hit skips inflation and the image load; only a miss builds a new page.
        view = cacheView.get(position);
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.vp_item_image, container, false);
            view.setTag(position);
            final ImageView image = (ImageView) view.findViewById(R.id.image);
            // The attacher is created before the load finishes so the Glide callback below can
            // call update() on it once the bitmap arrives.
            final PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(image, true, context);
            Glide.with(context).load(images.get(position)).asBitmap().into(new SimpleTarget<Bitmap>() {

                // Glide delivers this callback on the main thread after decoding, so touching the
                // ImageView here is allowed.
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    photoViewAttacher.update();
                    image.setImageBitmap(resource);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    params.topMargin = 1;
                    params.gravity = Gravity.CENTER;
                    image.setLayoutParams(params);
                }
            });

            // The cast to Activity throws ClassCastException on tap if the adapter was built with
            // a non-Activity context.
            photoViewAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float v, float v1) {
                    ((Activity) context).finish();
                }
            });
            // The view is cached only after its load and tap listener are set up, so a reused page
            // keeps both.
            cacheView.put(position, view);
        }
        // Both new and cached views are attached here; destroyItem removes them again.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Detaches the view only; it stays in cacheView and is attached again when the page comes
        // back.
        container.removeView((View) object);
    }
}
