/*
 * Reads the image list from one of two intent extras, clamps the start index into range, and pages
 * through the images with a fragment state adapter that gives each page one image address. A page
 * change listener keeps the "n/total" counter in step, and the counter is also set once directly
 * for the starting page. Saved fragment state is dropped, so the adapter rebuilds the pages after
 * recreation.
 */
package com.quarora.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quarora.R;
import com.quarora.ui.fragment.BigImageFragment;

import java.util.ArrayList;

/**
 * 全屏看大图：每页一个 BigImageFragment，点图关闭。
 * 接收两种 extra：
 * "currentimgs"（ArrayList<String>）+ "postion"（起始下标的字符串）；
 * 或 ProjectDetailsFragment 发的 "currentimg"（String[]，从第一张开始）。
 */
public class BIgimageActivity extends BaseActivity {

	private ArrayList<String> imgs = new ArrayList<String>();
	private TextView app_tv_big_image_index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_bigimage_activity_layout);
		ViewPager app_vp_big_image = (ViewPager) findViewById(R.id.app_vp_big_image);
		app_tv_big_image_index = (TextView) findViewById(R.id.app_tv_big_image_index);

		int position = 0;
		Intent intent = getIntent();
		// The list extra takes precedence; the array extra is read only when the list is absent.
		ArrayList<String> list = intent.getStringArrayListExtra("currentimgs");
		if (list != null) {
			imgs.addAll(list);
			String postion = intent.getStringExtra("postion");
			if (!TextUtils.isEmpty(postion)) {
				try {
					// The start index arrives as a string; trimmed text that is not a whole number
					// falls back to the first image.
					position = Integer.parseInt(postion.trim());
				} catch (NumberFormatException e) {
					position = 0;
				}
			}
		} else {
			String[] array = intent.getStringArrayExtra("currentimg");
			if (array != null) {
				for (String img : array) {
					imgs.add(img);
				}
			}
		}
		// This also covers an empty list, where any index becomes 0.
		if (position < 0 || position >= imgs.size()) {
			position = 0;
		}

		app_vp_big_image.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int i) {
				// Each page gets a new fragment built with this activity and given its single
				// image.
				BigImageFragment fragment = new BigImageFragment(BIgimageActivity.this);
				fragment.setImgs(imgs.get(i));
				return fragment;
			}

			@Override
			public int getCount() {
				return imgs.size();
			}
		});
		app_vp_big_image.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int i) {
				showIndex(i);
			}
		});
		app_vp_big_image.setCurrentItem(position);
		// Sets the counter for the starting page directly: with 3 images starting at index 1 it
		// reads 2/3.
		showIndex(position);
	}

	private void showIndex(int position) {
		// The counter is shown only when there is more than one image.
		if (imgs.size() > 1) {
			app_tv_big_image_index.setVisibility(View.VISIBLE);
			app_tv_big_image_index.setText((position + 1) + "/" + imgs.size());
		} else {
			app_tv_big_image_index.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// BigImageFragment has no no-arg constructor, so its pages must not be restored by the
		// fragment manager; the adapter builds them again.
		outState.remove("android:support:fragments");
	}
}
