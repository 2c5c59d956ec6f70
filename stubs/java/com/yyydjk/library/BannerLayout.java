/*
 * Stand-in for BannerLayout (com.yyydjk.library), which no registry here serves: a RelativeLayout holding a
 * ViewPager with one ImageView per url, each filled by the given ImageLoader. No auto-play or page indicator.
 * f_2 and f are the shrunk names under which the app's loaders implement ImageLoader.
 */
package com.yyydjk.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class BannerLayout extends RelativeLayout {

    public interface ImageLoader {
        void displayImage(Context context, String path, ImageView imageView);
    }

    public interface f_2 extends ImageLoader {
        void f(Context context, String path, ImageView imageView);

        @Override
        default void displayImage(Context context, String path, ImageView imageView) {
            f(context, path, imageView);
        }
    }

    private ImageLoader imageLoader;
    private ViewPager pager;

    public BannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    /** Shows one page per url, replacing the pages shown before. */
    public void setViewUrls(List<String> urls) {
        List<View> views = new ArrayList<>();
        for (String url : urls) {
            ImageView view = new ImageView(getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (imageLoader != null) imageLoader.displayImage(getContext(), url, view);
            views.add(view);
        }
        if (pager != null) removeView(pager);
        pager = new ViewPager(getContext());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                container.addView(views.get(position));
                return views.get(position);
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Whether the pages turn by themselves; this stand-in has no auto-play. */
    public void setAutoPlay(boolean autoPlay) {
    }

    /** The pager of the pages, null before setViewUrls. */
    public ViewPager getPager() {
        return pager;
    }
}
