/*
 * Shows the caller's "image_list" in a grid and lets the user toggle picks up to a limit,
 * "can_add_image_size", which defaults to 9. Picks are held in a map keyed by imageId and mirrored
 * in each item's isSelected flag, which the adapter reads to draw the check mark. Done and Cancel
 * either return the picks as a result, when a caller waits for one, or open ReleaseProjcetActivity
 * with CLEAR_TOP and pass "TEXT" back.
 */
package com.quarora.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarora.R;
import com.quarora.bean.ImageItem;
import com.quarora.commons.ioc.ContentView;
import com.quarora.commons.ioc.InjectView;
import com.quarora.commons.simple.SimpleBaseAdapter;
import com.quarora.commons.tools.ImageDisplayer;
import com.quarora.commons.widgets.RoundImageView;
import com.quarora.commons.widgets.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 相册图片选择页
 * 
 *
 */
@ContentView(R.layout.app_act_image_choose)
public class ImageChooseActivity extends BaseActivity {
	@InjectView(R.id.image_choose_gv)
	GridView choosegv;
	@InjectView(R.id.app_image_cancel)
	TextView canceltv;
	@InjectView(R.id.app_finish_btn)
	Button finishbtu;
	@InjectView(R.id.app_image_title)
	TextView titletv;
	@InjectView(R.id.app_rl_back)
	RelativeLayout app_rl_back;
	/**
	 * Current picks keyed by imageId. The grid click handler keeps this map in step with each
	 * item's isSelected, and its size drives the counter and the limit.
	 */
	private HashMap<String, ImageItem> selectedImgs = new HashMap<String, ImageItem>();

	/**
	 * Replaced in onCreate by the intent's list, and the adapter keeps that same list, so flag
	 * changes on its items show after notifyDataSetChanged.
	 */
	private List<ImageItem> mDataList = new ArrayList<ImageItem>();
	private ImageGridAdapter mAdapter;
	private String mBucketName;
	/**
	 * For example, with 3, a fourth new pick is refused.
	 */
	private int availableSize;// 最多还能选择几张图片
	/**
	 * Passed back unchanged to ReleaseProjcetActivity as "TEXT", or as an empty string when it is
	 * missing.
	 */
	private String content;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Listeners are set before mDataList is replaced, but the grid handler reads the field at
		// click time, so it sees the final list.
		setLister();
		mDataList = (List<ImageItem>) getIntent().getSerializableExtra(
				"image_list");
		mDataList = (List<ImageItem>) getIntent().getSerializableExtra(
				"image_list");

		// A missing extra gives an empty grid, not a null list in the adapter and the click
		// handler.
		if (mDataList == null)
			mDataList = new ArrayList<ImageItem>();
		mBucketName = getIntent().getStringExtra("buck_name");
		content=getIntent().getStringExtra("TEXT");
		if (TextUtils.isEmpty(mBucketName))
			mBucketName = "请选择";
		availableSize = getIntent().getIntExtra("can_add_image_size", 9);
		initView();
	}

	private void initView() {
		app_rl_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ImageChooseActivity.this.finish();
			}
		});
		titletv.setText(mBucketName + "文件夹");
		choosegv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mAdapter = new ImageGridAdapter(this, mDataList);
		choosegv.setAdapter(mAdapter);
		// The counter starts at zero picks, for example "0/9".
		finishbtu.setText("完成(" + selectedImgs.size() + "/" + availableSize + ")");
		mAdapter.notifyDataSetChanged();
	}

	private void setLister() {
		canceltv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Started for a result (PhotoPickerActivity): just close.
				if (getCallingActivity() != null) {
					finish();
					return;
				}
				// Otherwise ReleaseProjcetActivity is opened. With CLEAR_TOP, an instance already
				// in the task is brought forward and the screens above it are cleared, and TEXT is
				// always set.
				Intent intent = new Intent(ImageChooseActivity.this,
						ReleaseProjcetActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				if(TextUtils.isEmpty(content)){
					intent.putExtra("TEXT","");
				}else{
					intent.putExtra("TEXT",content);
				}
				startActivity(intent);
				finish();
			}
		});
		finishbtu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Started for a result (PhotoPickerActivity): hand the picks back to the caller.
				if (getCallingActivity() != null) {
					Intent data = new Intent();
					// The map values are copied into a list whose order follows HashMap iteration,
					// not the order of the taps.
					data.putExtra("image_list", new ArrayList<ImageItem>(selectedImgs.values()));
					setResult(RESULT_OK, data);
					finish();
					return;
				}
				Intent intent = new Intent(ImageChooseActivity.this,
						ReleaseProjcetActivity.class);
				intent.putExtra("image_list", new ArrayList<ImageItem>(
						selectedImgs.values()));
				if(TextUtils.isEmpty(content)){
					intent.putExtra("TEXT","");
				}else{
					intent.putExtra("TEXT",content);
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
		choosegv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes mDataList directly, which is the same list the adapter renders.
				ImageItem bean = mDataList.get(position);
				if (bean.isSelected) {
					bean.isSelected = false;
					// Keyed by imageId, so items that share an id share one map entry.
					selectedImgs.remove(bean.imageId);
				} else {
					// The limit is checked only when adding. With 9 allowed and 9 picked, a tenth
					// tap shows the toast and changes nothing, while tapping a picked item still
					// removes it.
					if (selectedImgs.size() >= availableSize) {
						Toast.make("最多只能选择" + availableSize, 5000)
								.showMessage();
						return;
					}
					bean.isSelected = true;
					selectedImgs.put(bean.imageId, bean);
				}
				finishbtu.setText("完成(" + selectedImgs.size() + "/"
						+ availableSize + ")");
				// Redraws the grid so getView picks up the changed isSelected flag.
				mAdapter.notifyDataSetChanged();
			}
		});
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}

	/**
	 * Holds a cell's child views so that a recycled cell skips the findViewById lookups.
	 */
	class ViewHolder {
		private RoundImageView imageIv;
		private TextView selectedBgTv;
		private ImageView selectedIv;
	}

	/**
	 * Draws each cell from the shared list, and the selection look comes only from the item's
	 * isSelected flag.
	 */
	class ImageGridAdapter extends SimpleBaseAdapter<ImageItem> {

		private List<ImageItem> mDataList;
		private Context mContext;

		public ImageGridAdapter(Context context, List<ImageItem> dataList) {
			mContext = context;
			mDataList = dataList;
		}

		@Override
		public int getCount() {
			return mDataList == null ? 0 : mDataList.size();
		}

		@Override
		public ImageItem getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder;
			// A new cell is inflated only when no recycled view is offered; otherwise the holder
			// stored in its tag is reused.
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.app_choose_image_list, null);
				mHolder = new ViewHolder();
				mHolder.imageIv = (RoundImageView) convertView
						.findViewById(R.id.app_image);
				mHolder.selectedIv = (ImageView) convertView
						.findViewById(R.id.app_selected_tag);
				mHolder.selectedBgTv = (TextView) convertView
						.findViewById(R.id.app_image_selected_bg);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			ImageItem bean = mDataList.get(position);
			ImageDisplayer.getInstance(mContext).displayBmp(mHolder.imageIv,
					bean.thumbnailPath, bean.sourcePath);
			Log.i("info", bean.thumbnailPath + "=========" + bean.sourcePath);
			// Both branches set the check mark, its visibility and the background, because a
			// recycled cell still shows the previous item. For example, a cell that showed a
			// picked item must drop the mark when it is reused for an unpicked one.
			if (bean.isSelected) {
				mHolder.selectedIv.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.icon_gou));
				mHolder.selectedIv.setVisibility(View.VISIBLE);
				mHolder.selectedBgTv
						.setBackgroundResource(R.drawable.app_image_selected);
			} else {
				mHolder.selectedIv.setImageDrawable(null);
				mHolder.selectedIv.setVisibility(View.GONE);
				mHolder.selectedBgTv
						.setBackgroundResource(R.color.light_gray);
			}
			return convertView;
		}
	}
}
