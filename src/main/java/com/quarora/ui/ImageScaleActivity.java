/*
 * Opens one image in a gesture-enabled view with an optional title, both taken from intent extras,
 * and closes when the back area is tapped. onCreate sets the layout, binds the views, then fills
 * them from the extras.
 */
package com.quarora.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarora.R;
import com.polites.android.GestureImageView;
import com.squareup.picasso.Picasso;
import com.zhuge.analysis.stat.ZhugeSDK;

/**
 * 图片相册的详情和放大缩小
 */
public class ImageScaleActivity extends BaseActivity {
    private GestureImageView iv_image;
    private TextView tv_title;
    private RelativeLayout iv_return;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.app_single_scale_image);
        // initView must run first because initData writes into the views it finds.
        initView();
        initData();
    }
    @Override
    protected void onResume() {
        super.onResume();
        ZhugeSDK.getInstance().track(ImageScaleActivity.this, "点击个人界面头像的图片详情界面");
    }
    protected void initData() {
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        }
        // A missing or empty url leaves the view empty; otherwise Picasso loads the image
        // asynchronously into it.
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(this).load(url).into(iv_image);
        }
    }

    protected void initView() {
        iv_image = (GestureImageView) findViewById(R.id.app_iv_scale_image);
        tv_title = (TextView) findViewById(R.id.app_tv_title);
        iv_return = (RelativeLayout) findViewById(R.id.app_rl_back);
        iv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageScaleActivity.this.finish();
            }
        });
    }
}
