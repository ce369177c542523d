/*
 * Shows one project image and opens the enlarged-image activity when it is tapped. The constructor
 * takes the whole array of image paths, which is used only as the extra passed to that activity.
 * setImgs or getImgs stores the single path this page displays, and it must be set before
 * onCreateView runs, because loading happens there. Loaded images are cached in memory and on disk
 * and fade in. Each resume records an analytics page event.
 */
package com.quarora.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quarora.R;
import com.quarora.ui.BIgimageActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zhuge.analysis.stat.ZhugeSDK;

/**
 * 
 * 单个的项目详情界面
 */
@SuppressLint("ValidFragment")
public class ProjectDetailsFragment extends BaseFragment {

    private String[] imgStrings;
    private String imgspath;
    private DisplayImageOptions options;

    public ProjectDetailsFragment(String[] imgStrings) {
        this.imgStrings = imgStrings;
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

        // EXIF orientation is applied when decoding, and each image fades in over 500
        // milliseconds. Empty, loading and failed paths all show the same placeholder.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.app_placeholder).showImageForEmptyUri(R.drawable.app_placeholder).showImageOnFail(R.drawable.app_placeholder).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).displayer(
                new FadeInBitmapDisplayer(500)).build();// 设置图片渐显的时间

        FrameLayout frameLayout = (FrameLayout) inflater.inflate(R.layout.app_fragment_project_details_vp, container, false);

        ImageView iv = (ImageView) frameLayout.findViewById(R.id.app_show_image);

        /**
         * 点击放大图片
         */
        iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), BIgimageActivity.class);
                // Passes the full path array under the key currentimg, not just this page's own
                // path.
                i.putExtra("currentimg", imgStrings);
                startActivity(i);
            }
        });

        // Runs even when imgspath is null, in which case the loader shows the empty-URI
        // placeholder.
        ImageLoader.getInstance().displayImage(imgspath, iv, options);

        return frameLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        ZhugeSDK.getInstance().track(getActivity(), "项目详情界面");
    }
}
