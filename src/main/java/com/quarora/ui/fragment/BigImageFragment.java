/*
 * Shows one image at full size on the enlarged-image screen and closes the host activity when that
 * image is tapped. The path must be stored through setImgs or getImgs before the view is created,
 * because onCreateView is the only place that loads it. Each resume records an analytics page
 * event.
 */
package com.quarora.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quarora.R;
import com.quarora.ui.BIgimageActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zhuge.analysis.stat.ZhugeSDK;

/**
 * 大图
 * 
 */

@SuppressLint("ValidFragment")
public class BigImageFragment extends BaseFragment {
	private DisplayImageOptions options;
	public ImageView iv;
	private String imgspath;
	private BIgimageActivity bigimage;


	public BigImageFragment(BIgimageActivity bigimage){
		this.bigimage =bigimage;
	}

	public void setImgs(String imgspath){
			this.imgspath =imgspath;
		}

	public void getImgs(String imgspath){
		this.imgspath =imgspath;
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// ImageScaleType.NONE keeps the decoded bitmap at its original size. The same placeholder
		// covers the loading, empty-path and failed-load cases. Results are cached both in memory
		// and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.app_placeholder)
				.showImageForEmptyUri(R.drawable.app_placeholder)
				.showImageOnFail(R.drawable.app_placeholder)
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.NONE)
				.build();
		RelativeLayout rv = (RelativeLayout) inflater.inflate(R.layout.app_gallery_big_image, container, false);
		iv = (ImageView) rv.findViewById(R.id.app_iv_big_Gestureiv);
		// A null or empty path skips loading entirely, so the view keeps whatever image the layout
		// itself supplies.
		if(!TextUtils.isEmpty(imgspath))
		{
			ImageLoader.getInstance().displayImage(imgspath,
					iv, options);

		}
		
		// Tapping the image finishes the whole host activity, not just this fragment.
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});
		
		
		return rv;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Sends a fixed event name to the analytics SDK each time the fragment returns to the
		// foreground.
		ZhugeSDK.getInstance().track(getActivity(), "放大图片界面");
	}
	
	}
