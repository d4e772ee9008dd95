/*
 * Shows a two-layer swipeable guide, with a background banner and a foreground banner filled from
 * two image-resource arrays. onCreate must run initView before setListener and processLogic,
 * because both use the banner fields it assigns. Tapping enter or skip opens MainActivity, records
 * that the guide was shown, and closes this screen.
 */
package com.alrelio.snowapp;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.widget.ImageView;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.bingoogolapple.bgabanner.BGALocalImageSize;

import com.alrelio.snowapp.utils.PrefUtils;

public class GuideActivity extends Activity {
    private static final String TAG = "GuideActivity";
	
	private BGABanner mBackgroundBanner;
	private BGABanner mForegroundBanner;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		setListener();
		processLogic();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the background banner's white backdrop is reapplied each time
		// the screen comes back.
		mBackgroundBanner.setBackgroundResource(android.R.color.white);
	}

	private void initView() {
		setContentView(R.layout.activity_guide);
		mBackgroundBanner = findViewById(R.id.banner_guide_background);
		mForegroundBanner = findViewById(R.id.banner_guide_foreground);
        // Only the background banner hides its indicator; the foreground keeps it.
        mBackgroundBanner.setIndicatorVisibility(false);
	}
	
	private void setListener() {
		mForegroundBanner.setEnterSkipViewIdAndDelegate(R.id.btn_guide_enter, R.id.tv_guide_skip, new BGABanner.GuideDelegate() {
            @Override
            public void onClickEnterOrSkip() {
                GuideActivity.this.startActivity(new Intent(GuideActivity.this, MainActivity.class));
                // Stores has_show_guide as true, and finish then closes this screen so Back does
                // not return to the guide.
                PrefUtils.putBoolean(getApplicationContext(), "has_show_guide", true);
                GuideActivity.this.finish();
            }
        });
	}
	
	private void processLogic() {
		Resources resources = this.getResources();
		TypedArray backgroundTypedArray = resources.obtainTypedArray(R.array.backgroundImages);
		int backgroundSize = backgroundTypedArray.length();
		TypedArray foregroundTypedArray = resources.obtainTypedArray(R.array.foregroundImages);
		int foregroundSize = foregroundTypedArray.length();
		
		int[] backgroundImageResIdArray = new int[backgroundSize];
		int[] foregroundImageResIdArray = new int[foregroundSize];
		//背景效果的资源数组
		for (int i = 0; i < backgroundSize; i++) {
			// An entry that is not a resource reference yields 0, the default given here.
			backgroundImageResIdArray[i] = backgroundTypedArray.getResourceId(i, 0);
		}
		// Recycled only after its ids are copied out, since the array must not be read afterward.
		backgroundTypedArray.recycle();	
		//文字效果的资源数组
		for (int i = 0; i < foregroundSize; i++) {
			foregroundImageResIdArray[i] = foregroundTypedArray.getResourceId(i, 0);
		}
		
		foregroundTypedArray.recycle();
		
		BGALocalImageSize backgroundLocalImageSize = new BGALocalImageSize(1080, 1920, 320, 640);
        
		mBackgroundBanner.setData(backgroundLocalImageSize, ImageView.ScaleType.CENTER_CROP, backgroundImageResIdArray);
		// The foreground reuses the background's size object, so both banners get the same size
		// settings and CENTER_CROP scaling.
		mForegroundBanner.setData(backgroundLocalImageSize, ImageView.ScaleType.CENTER_CROP, foregroundImageResIdArray);
	}
}
