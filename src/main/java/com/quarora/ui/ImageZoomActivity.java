/*
 * Shows a list of image paths or URLs in a pager and lets the user delete the image on screen.
 * currentPosition is the shared cursor: it starts from the intent, follows page swipes, and is
 * used by delete and by the counter. Each delete removes the entry and sets the result to the
 * remaining list; unless nothing is left, it then installs a new adapter so the pager shows the
 * shorter list at the clamped position.
 */
package com.quarora.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarora.R;
import com.quarora.commons.config.CustomConstants;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;

/**
 * 已选图片预览，可删除当前一张。
 * 输入 "image_list"（ArrayList<String> 本地路径或 http 地址）、"current_img_position"（int）；
 * 删除过图片时以 resultCode 45（CustomConstants.DELETE_RELEASE_PHOTO）带回 "mDatalist"（剩下的列表）。
 */
public class ImageZoomActivity extends BaseActivity {

	/**
	 * Filled from the incoming list; deletes change only this list, which is returned in the
	 * result.
	 */
	private ArrayList<String> mDatalist = new ArrayList<String>();
	private ViewPager app_vp_zoom;
	private TextView app_tv_zoom_index;
	private int currentPosition = 0;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_image_zoom_layout);
		RelativeLayout app_rl_back = (RelativeLayout) findViewById(R.id.app_rl_back);
		TextView app_tv_zoom_delete = (TextView) findViewById(R.id.app_tv_zoom_delete);
		app_tv_zoom_index = (TextView) findViewById(R.id.app_tv_zoom_index);
		app_vp_zoom = (ViewPager) findViewById(R.id.app_vp_zoom);

		Intent intent = getIntent();
		ArrayList<String> list = (ArrayList<String>) intent.getSerializableExtra("image_list");
		if (list != null) {
			mDatalist.addAll(list);
		}
		currentPosition = intent.getIntExtra("current_img_position", 0);
		// An index outside the list, or any index when the list is empty, falls back to 0.
		if (currentPosition < 0 || currentPosition >= mDatalist.size()) {
			currentPosition = 0;
		}

		app_rl_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		app_tv_zoom_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteCurrent();
			}
		});
		app_vp_zoom.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
				showIndex();
			}
		});
		setPager();
	}

	private void setPager() {
		// A new adapter makes the pager build every page again from mDatalist, which after a
		// delete no longer matches the old pages.
		app_vp_zoom.setAdapter(new ZoomAdapter());
		app_vp_zoom.setCurrentItem(currentPosition);
		// The counter is set directly for the current page: at index 0 of 4 it reads 1/4.
		showIndex();
	}

	private void showIndex() {
		// An empty list shows no counter text instead of 1/0.
		if (mDatalist.size() == 0) {
			app_tv_zoom_index.setText("");
		} else {
			app_tv_zoom_index.setText((currentPosition + 1) + "/" + mDatalist.size());
		}
	}

	/**
	 * Removes the image on screen and sets the result the caller reads. The screen closes when
	 * nothing is left.
	 */
	private void deleteCurrent() {
		// With an empty list there is nothing on screen to delete, so the tap does nothing.
		if (currentPosition < 0 || currentPosition >= mDatalist.size()) {
			return;
		}
		mDatalist.remove(currentPosition);
		Intent data = new Intent();
		data.putStringArrayListExtra("mDatalist", mDatalist);
		// The result is replaced on each delete, so the caller gets the list as it stood after the
		// last deletion, however the screen is closed, including by the back button.
		setResult(CustomConstants.DELETE_RELEASE_PHOTO, data);
		if (mDatalist.size() == 0) {
			// When the last image is deleted, the screen closes with the empty list as its result.
			finish();
			return;
		}
		if (currentPosition >= mDatalist.size()) {
			// Deleting the last page moves to the new last one: with 3 images at index 2, removal
			// leaves 2 images and the cursor becomes 1. Otherwise the same index now shows the
			// next image.
			currentPosition = mDatalist.size() - 1;
		}
		setPager();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Records an analytics screen event each time the screen comes back to the front.
		ZhugeSDK.getInstance().track(this, "图片预览界面");
	}

	class ZoomAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mDatalist.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			SimpleDraweeView image = new SimpleDraweeView(ImageZoomActivity.this);
			image.getHierarchy().setActualImageScaleType(
					ScalingUtils.ScaleType.FIT_CENTER);
			String item = mDatalist.get(position);
			// Picked photos are local paths; anything starting with "http" is loaded as it is.
			if (item.startsWith("http")) {
				image.setImageURI(Uri.parse(item));
			} else {
				image.setImageURI(Uri.parse("file://" + item));
			}
			// Each page fills the pager, and FIT_CENTER shows the whole image without cropping.
			container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
