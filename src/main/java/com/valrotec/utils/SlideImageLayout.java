/*
 * Builds the views of an ad carousel and tracks which page is current. setCircleImageLayout must
 * be called with the page count before getCircleImageLayout or setPageIndex, because both index
 * into its array. Pages are numbered in the order getSlideImageLayout is called. A page's click
 * opens its link only while setPageIndex has marked that page as current and setPageImageUrl has
 * supplied a non-empty link.
 */
package com.valrotec.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garnofen.R;

/**
 * 广告轮播的视图工厂：每张广告图一页（点击打开当前页的链接），每页一个指示圆点。
 * 调用者在翻页时用 setPageIndex / setPageImageUrl 告诉它当前页和当前页的链接。
 */
public class SlideImageLayout {
	private Activity mActivity;
	/**
	 * One dot per page, indexed like the pages and filled in by getCircleImageLayout.
	 */
	private ImageView[] mCircleImages;
	/**
	 * Next page number to hand out; each page built takes the current value and then increments
	 * it.
	 */
	private int mPageCount = 0;
	private int mPageIndex = 0;
	private String mPageImageUrl;

	public SlideImageLayout(Activity activity) {
		mActivity = activity;
	}

	/** 按广告张数准备圆点 */
	public void setCircleImageLayout(int size) {
		mCircleImages = new ImageView[size];
	}

	/** 一页广告：铺满的图片，点击时若这页是当前页且有链接就用浏览器打开 */
	public View getSlideImageLayout(Bitmap bitmap) {
		LinearLayout layout = new LinearLayout(mActivity);
		ImageView imageView = new ImageView(mActivity);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageBitmap(bitmap);
		// Captured per page: the third call gets index 2, and that page reacts to clicks only
		// while mPageIndex is 2.
		final int index = mPageCount++;
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (index == mPageIndex && mPageImageUrl != null && mPageImageUrl.length() > 0) {
					mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mPageImageUrl)));
				}
			}
		});
		layout.addView(imageView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		return layout;
	}

	/** 第 index 个圆点，第一个为选中状态 */
	public ImageView getCircleImageLayout(int index) {
		ImageView imageView = new ImageView(mActivity);
		imageView.setBackgroundResource(index == 0 ? R.drawable.dot_selected : R.drawable.dot_none);
		// index must be below the size given to setCircleImageLayout.
		mCircleImages[index] = imageView;
		return imageView;
	}

	/** 把 view 以 width x height 像素放进一个带左右间距的布局 */
	public View getLinearLayout(View view, int width, int height) {
		LinearLayout layout = new LinearLayout(mActivity);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		// Each side margin is half the width, so 10-pixel dots get 5 pixels on each side and sit
		// 10 pixels apart.
		params.setMargins(width / 2, 0, width / 2, 0);
		layout.addView(view, params);
		return layout;
	}

	/** 记下当前页，并把它的圆点设为选中 */
	public void setPageIndex(int index) {
		mPageIndex = index;
		// Requires every dot to have been created by getCircleImageLayout before the first call.
		for (int i = 0; i < mCircleImages.length; i++) {
			mCircleImages[i].setBackgroundResource(i == index ? R.drawable.dot_selected : R.drawable.dot_none);
		}
	}

	public void setPageImageUrl(String url) {
		mPageImageUrl = url;
	}
}
