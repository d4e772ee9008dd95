/*
 * Stand-in for BGABanner of cn.bingoogolapple:bga-banner, whose served 2.1.7 lacks
 * setData(BGALocalImageSize, ...); written for this app from GuideActivity's calls only: a pager
 * of local images with a page indicator, and the guide's enter and skip views.
 */
package cn.bingoogolapple.bgabanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class BGABanner extends FrameLayout {

    public interface GuideDelegate {
        void onClickEnterOrSkip();
    }

    private final List<ImageView> mViews = new ArrayList<>();
    private final ViewPager mViewPager;
    private final TextView mIndicator;
    private View mEnterView;
    private View mSkipView;

    public BGABanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(mViews.get(position));
                return mViews.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateViews();
                // The banners beside this one (the background under the foreground) follow its page.
                ViewGroup parent = (ViewGroup) getParent();
                for (int i = 0; i < parent.getChildCount(); i++) {
                    if (parent.getChildAt(i) instanceof BGABanner) {
                        ((BGABanner) parent.getChildAt(i)).mViewPager.setCurrentItem(position);
                    }
                }
            }
        });
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicator = new TextView(context);
        mIndicator.setTextColor(0xFF212121);
        addView(mIndicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void setIndicatorVisibility(boolean visible) {
        mIndicator.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Finds the enter and skip views in the screen: the skip view shows on every page but the
     * last, the enter view on the last only, and a tap on either calls the delegate.
     */
    public void setEnterSkipViewIdAndDelegate(int enterResId, int skipResId, final GuideDelegate delegate) {
        mEnterView = getRootView().findViewById(enterResId);
        mSkipView = getRootView().findViewById(skipResId);
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.onClickEnterOrSkip();
            }
        };
        mEnterView.setOnClickListener(listener);
        mSkipView.setOnClickListener(listener);
        updateViews();
    }

    /**
     * One page an image, each decoded no larger than the size's maximum bounds.
     */
    public void setData(BGALocalImageSize localImageSize, ImageView.ScaleType scaleType, int... drawableIds) {
        mViews.clear();
        for (int drawableId : drawableIds) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(scaleType);
            imageView.setImageBitmap(decode(localImageSize, drawableId));
            mViews.add(imageView);
        }
        mViewPager.getAdapter().notifyDataSetChanged();
        updateViews();
    }

    /**
     * Halves the image while it exceeds the maximum bounds.
     */
    private Bitmap decode(BGALocalImageSize size, int drawableId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), drawableId, options);
        int sample = 1;
        while (options.outWidth / sample > size.maxWidth || options.outHeight / sample > size.maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeResource(getResources(), drawableId, options);
    }

    private void updateViews() {
        int position = mViewPager.getCurrentItem();
        boolean last = position == mViews.size() - 1;
        mIndicator.setText((position + 1) + "/" + mViews.size());
        if (mEnterView != null) {
            mEnterView.setVisibility(last ? VISIBLE : GONE);
            mSkipView.setVisibility(last ? GONE : VISIBLE);
        }
    }
}
