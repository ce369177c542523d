/*
 * Lets the user pick up to nine work photos for an order, shows them in a grid with a trailing add
 * tile, and uploads them before reporting to the server. The photo paths live in the static
 * mDataList, which the activity, the adapter and the upload chain all read. The draft is written
 * to preferences on pause and read back when no "delemdatalist" extra arrives. Saving runs
 * requestQiniuToken, then uploadSingleImg from index 0; each finished upload posts to handler,
 * which starts the next image or, after the last, calls requestSendStatus with the collected file
 * names.
 */
package com.quarora.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiRequest;
import com.quarora.commons.net.ApiV2Request;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.simple.SimpleBaseAdapter;
import com.quarora.commons.tools.MD5;
import com.quarora.commons.widgets.RoundProgressBar;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传图片
 */
public class WorkPhotoActivity extends BaseActivity {
	private Button app_btn_savephoto;
	private GridView app_gv_show_photos;
	protected static final int PICK_PHOTO = 602;
	/**
	 * Static, so it outlives a single instance; it is cleared on back, in onDestroy and after a
	 * successful report.
	 */
	public static ArrayList<String> mDataList = new ArrayList<String>();
	private ImagePublishAdapter mAdapter;
	/**
	 * True while the upload popup is showing; the back handler does nothing while it is set.
	 */
	private boolean showPop = false;
	private PopupWindow popupWindow;
	private RoundProgressBar app_upload_progressbar;
	private RelativeLayout app_rl_back;
	private String token;
	/**
	 * Uploaded file names (the key after its last slash) in upload order; emptied before each new
	 * upload run.
	 */
	List<String> list = new ArrayList<String>();
	protected static final int UPDATE = 603;
	/**
	 * nowProgress is oldProgress plus the current file's share, out of 100 per image; the handler
	 * divides it by the photo count. With three images and the second at 50%, 100 + 50 = 150,
	 * shown as 50.
	 */
	private int nowProgress;
	private int oldProgress;
	private String order_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.app_work_photo);
		// initView and initData must run before setView, which wires listeners on these views and
		// builds the adapter over mDataList.
		this.initView();
		this.initData();
		this.setView(mDataList);
	}

	private void initView() {
		app_btn_savephoto = (Button) findViewById(R.id.app_btn_savephoto);
		app_gv_show_photos = (GridView) findViewById(R.id.app_gv_show_photos);
		app_rl_back = (RelativeLayout) findViewById(R.id.app_rl_back);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mAdapter.notifyDataSetChanged();
		ZhugeSDK.getInstance().track(this, "订单详情工作照界面");
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Runs also after the back button clears the list, so leaving that way stores an empty
		// list.
		this.saveTempToPref();
	}

	private void saveTempToPref() {
		SharedPreferences sp = this.getSharedPreferences("myApp", Context.MODE_PRIVATE);
		String prefStr = new Gson().toJson(mDataList);
		sp.edit().putString("pref_temp_images", prefStr).commit();
	}

	/**
	 * Replaces the mDataList reference rather than filling it; a missing or empty stored value
	 * deletes the key instead.
	 */
	private void getTempFromPref() {
		SharedPreferences sp = this.getSharedPreferences("myApp", Context.MODE_PRIVATE);
		String prefStr = sp.getString("pref_temp_images", null);
		if (!TextUtils.isEmpty(prefStr)) {
			Gson gson = new Gson();
			ArrayList<String> tempImages = gson.fromJson(prefStr, new TypeToken<ArrayList<String>>() {
			}.getType());
			mDataList = tempImages;
		} else {
			this.removeTempFromPref();
		}
	}

	private void setView(final ArrayList<String> dataList) {
		app_gv_show_photos.setSelector(new ColorDrawable(Color.TRANSPARENT));
		try {
			mAdapter = new ImagePublishAdapter(this, dataList);
			app_gv_show_photos.setAdapter(mAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
		app_gv_show_photos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter puts the add tile right after the last photo, so this index means
				// "add".
				if (position == getDataSize()) {
					Intent intent = new Intent(WorkPhotoActivity.this, PhotoPickerActivity.class);
					intent.putExtra("is_show_camera", true);
					// The picker gets the remaining free slots so the total stays within nine.
					intent.putExtra("can_add_image_size", getAvailableSize());
					intent.putExtra("select_mode", 1);
					intent.putExtra("max_num", 9);
					startActivityForResult(intent, PICK_PHOTO);
				} else {
					Intent intent = new Intent(WorkPhotoActivity.this, ImageZoomActivity.class);
					intent.putExtra("current_img_position", position);
					intent.putExtra("image_list", mDataList);
					// ImageZoomActivity answers with result code 45 and the edited list, handled
					// in onActivityResult.
					startActivityForResult(intent, 100);
				}
			}

		});
		app_rl_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!showPop) {
					mDataList.clear();
					WorkPhotoActivity.this.overridePendingTransition(0, R.anim.slide_out_bottom);
					WorkPhotoActivity.this.finish();
				} else {
					return;
				}
			}
		});

		app_btn_savephoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The saved draft is dropped first, even when there turns out to be nothing to
				// upload.
				WorkPhotoActivity.this.removeTempFromPref();
				if (mDataList.size() != 0) {
					View upload_view = View.inflate(WorkPhotoActivity.this, R.layout.app_release_view, null);
					// Focusable popup that ignores touches, so the screen cannot be used until the
					// upload ends.
					popupWindow = new PopupWindow(upload_view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
					popupWindow.setTouchable(false);
					app_upload_progressbar = (RoundProgressBar) upload_view.findViewById(R.id.app_upload_progressbar);
					TextView tv = (TextView) upload_view.findViewById(R.id.app_tv_content);
					tv.setText("正在上传");
					popupWindow.showAtLocation((View) findViewById(R.id.app_rl_work_photo), Gravity.CENTER, 0, 0);
					showPop = true;
					// The grid stays disabled for the whole upload and is re-enabled when the
					// upload ends or fails.
					app_gv_show_photos.setEnabled(false);
					requestQiniuToken();
				} else {
					return;
				}
			}
		});
	}

	private void removeTempFromPref() {
		SharedPreferences sp = this.getSharedPreferences("myApp", Context.MODE_PRIVATE);
		sp.edit().remove("pref_temp_images").commit();
	}

	/**
	 * 请求七牛token
	 */
	private void requestQiniuToken() {
		ApiRequest request = new ApiRequest("/app/qiniutoken", null, new OnResponseListener<JSONObject>() {
			@Override
			public void onResponse(String url, JSONObject object) {
				String code = object.optString("code");
				String msg = object.optString("msg");
				// A code of "-1" carries a server message that is shown as is; any other code must
				// hold data.qiniu_token.
				if ("-1".equals(code)) {
					if (showPop) {
						popupWindow.dismiss();
						showPop = false;
					}
					app_gv_show_photos.setEnabled(true);
					AppMsg.makeText(WorkPhotoActivity.this, msg, 0).show();
				} else {
					JSONObject obt;
					try {
						obt = object.getJSONObject("data");
						token = obt.getString("qiniu_token");
						if (!TextUtils.isEmpty(token)) {
							// Progress counters and the name list are reset so a retried upload
							// starts from zero.
							oldProgress = 0;
							nowProgress = 0;
							list.clear();
							uploadSingleImg(mDataList, 0);
						} else {
							if (showPop) {
								popupWindow.dismiss();
								showPop = false;
							}
							app_gv_show_photos.setEnabled(true);
							AppMsg.makeText(WorkPhotoActivity.this, getString(R.string.app_error_login), 0).show();
						}
					} catch (JSONException e) {
						if (showPop) {
							popupWindow.dismiss();
							showPop = false;
						}
						app_gv_show_photos.setEnabled(true);
						e.printStackTrace();
						AppMsg.makeText(WorkPhotoActivity.this, getString(R.string.app_error_login), 0).show();
					}

				}
			}

			@Override
			public void OnError(String url, VolleyError error) {
				if (showPop) {
					popupWindow.dismiss();
					showPop = false;
				}
				app_gv_show_photos.setEnabled(true);
				AppMsg.makeText(WorkPhotoActivity.this, getString(R.string.app_error_login), 0).show();
			}
		});
		ApiManager.add(request);
	}

	/**
	 * 上传数据
	 */
	private void requestSendStatus(HashMap<String, String> params) {
		// The order id is added here, so it is sent for every report; it stays null when the
		// intent had none.
		params.put("ID", order_id);
		ApiV2Request request = new ApiV2Request("/v2/teamServiceOrder/post/create", params, new OnResponseListener<JSONObject>() {
			@Override
			public void onResponse(String url, JSONObject object) {
				if (showPop) {
					popupWindow.dismiss();
					showPop = false;
				}
				app_gv_show_photos.setEnabled(true);
				String code = object.optString("code");
				String msg = object.optString("msg");
				if ("-1".equals(code)) {
					AppMsg.makeText(WorkPhotoActivity.this, msg, 0).show();
				} else {
					app_gv_show_photos.setEnabled(true);
					// The result holds the local paths in mDataList, not the uploaded names, as a
					// JSON array string.
					JSONArray array = new JSONArray();
					for (String str : mDataList) {
						array.put(str);
					}
					Intent intent = new Intent();
					intent.putExtra("imgArrayList", array.toString());
					setResult(RESULT_OK, intent);
					finish();
					mDataList.clear();
				}
			}

			@Override
			public void OnError(String url, VolleyError error) {
				if (showPop) {
					popupWindow.dismiss();
					showPop = false;
				}
				app_gv_show_photos.setEnabled(true);
				AppMsg.makeText(WorkPhotoActivity.this, getString(R.string.app_error_login), 0).show();
			}
		});
		ApiManager.add(request);
	}

	/**
	 * The list parameter is the photo path list, hiding the field of the same name. Calls with an
	 * index past the end do nothing.
	 */
	private void uploadSingleImg(ArrayList<String> list, final int currentNum) {
		if (currentNum < list.size()) {

			UploadManager uploadmanager = new UploadManager();
			String path = list.get(currentNum);

			// The key comes from the MD5 of the current time; its first two characters form a
			// folder, giving keys such as "ab/ab….jpg".
			String md5 = MD5.getMD5(System.currentTimeMillis() + "");
			String dirName = md5.substring(0, 2);
			final String key = dirName + "/" + md5 + ".jpg";
			try {
				uploadmanager.put(path, key, token, new UpCompletionHandler() {
					public void complete(String key, ResponseInfo info, JSONObject res) {
						// Only the file name without the folder is passed on to the report.
						String pathstr = key.substring(key.lastIndexOf("/") + 1, key.length());
						if (info.isOK()) {
							Message mes = new Message();
							mes.obj = pathstr;
							mes.arg1 = currentNum;
							mes.what = GET_PAHT_SCUCCESS;
							handler.sendMessage(mes);

							// Counted after the message is sent; the next image's progress adds to
							// this total.
							oldProgress += 100;
						} else {
							// A failed file stops the chain: no later image is uploaded and no
							// report is sent.
							if (showPop) {
								popupWindow.dismiss();
								showPop = false;
							}
							app_gv_show_photos.setEnabled(true);
							AppMsg.makeText(WorkPhotoActivity.this, getString(R.string.app_error_login), 0).show();
						}
					}
				}, new UploadOptions(null, null, false, new UpProgressHandler() {
					public void progress(String key, double percent) {
						nowProgress = (int) (oldProgress + 100 * percent);
						Message mes = new Message();
						mes.obj = nowProgress;
						mes.what = UPDATE;
						// Progress updates reach the handler half a second late, and it reads the
						// nowProgress field at that moment.
						handler.sendMessageDelayed(mes, 500);
					}

				}, null));
			} catch (Exception e) {
				if (showPop) {
					popupWindow.dismiss();
					showPop = false;
				}
				app_gv_show_photos.setEnabled(true);
				e.printStackTrace();
				AppMsg.makeText(WorkPhotoActivity.this, getString(R.string.app_error_login), 0).show();
			}
		}
	}

	private final int GET_PAHT_SCUCCESS = 1;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_PAHT_SCUCCESS:
				HashMap<String, String> params = new HashMap<String, String>();
				String path = (String) msg.obj;
				list.add(path);
				int currentNum = msg.arg1;
				// Index 0 to size - 2 continue with the next photo; the last one builds the form
				// fields imgURLs[0] to imgURLs[n-1] from the collected names.
				if (currentNum < (mDataList.size() - 1)) {
					uploadSingleImg(mDataList, currentNum + 1);
				} else {
					for (int i = 0; i < list.size(); i++) {
						params.put("imgURLs[" + i + "]", list.get(i));
					}
					requestSendStatus(params);
				}
				break;
			case UPDATE:
				if (mDataList.size() > 0) {
					// Guards the division; the ring shows the average percentage across all
					// photos.
					app_upload_progressbar.setProgress((int) (nowProgress / mDataList.size()));
				}
				break;
			}
		};
	};

	private void initData() {
		try {
			// order_id is kept only when the extra is present and not empty.
			if (!TextUtils.isEmpty(getIntent().getStringExtra("order_id"))) {
				order_id = getIntent().getStringExtra("order_id");
			}
			// Without this extra the draft saved in preferences is restored; an empty extra clears
			// the list, otherwise its items are added to whatever the static list already holds.
			if (getIntent().getSerializableExtra("delemdatalist") == null) {
				getTempFromPref();
			} else {
				ArrayList<String> deletmadatalist = (ArrayList<String>) getIntent().getSerializableExtra("delemdatalist");
				if (deletmadatalist.size() == 0) {
					mDataList.clear();
				}
				if (deletmadatalist != null) {
					mDataList.addAll(deletmadatalist);
				}
			}

			// Photos passed in "image_list" are appended after those from the previous step.
			if (getIntent().getSerializableExtra("image_list") != null) {
				ArrayList<String> incomingDataList = (ArrayList<String>) getIntent().getSerializableExtra("image_list");
				if (incomingDataList != null) {
					mDataList.addAll(incomingDataList);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Decodes in two passes: first only the bounds, then the real image scaled down by the larger
	 * of the two ratios. A 4000x3000 file for a 400x300 target gives ratios of 10 and 10, so
	 * inSampleSize is 10, which the decoder rounds down to a power of two.
	 */
	public Bitmap decodeBitmap(String path, int targetWidth, int targetHeight) {
		// 先只读取图片的尺寸
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			System.out.println("bitmap为空");
		}
		// 计算出实际宽高和目标宽高的比率，选择大的比率作为缩放值
		float widthRatio = options.outWidth / (float) targetWidth;
		float heightRatio = options.outHeight / (float) targetHeight;
		int scale = (int) (heightRatio > widthRatio ? heightRatio : widthRatio);
		// Ratios below 1, for images smaller than the target, truncate to 0 and are raised to 1,
		// meaning no scaling.
		if (scale <= 0) {
			scale = 1;
		}
		options.inSampleSize = scale;
		// 设置Options的inJustDecodeBounds为false，进行真正的读入以及缩放
		options.inJustDecodeBounds = false;
		// 传进options的含义：通过它指定的宽高比率来对图片进行缩放
		bitmap = BitmapFactory.decodeFile(path, options);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		System.out.println("缩略图高度：" + height + "宽度:" + width);
		return bitmap;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_PHOTO && resultCode == RESULT_OK) {
			// Only the current count is checked; the picker itself was limited to the free slots.
			if (mDataList.size() < 9) {
				ArrayList<String> result = data.getStringArrayListExtra("picker_result");
				mDataList.addAll(result);
				mAdapter.notifyDataSetChanged();
			} else {
				AppMsg.makeText(this, "图片最多上传9张", 0).show();
			}
		} else if (requestCode == 100 && resultCode == 45) {
			mDataList.clear();
			ArrayList<String> result = data.getStringArrayListExtra("mDatalist");
			mDataList.addAll(result);
			mAdapter.notifyDataSetChanged();
		}
	}

	private int getDataSize() {
		return mDataList == null ? 0 : mDataList.size();
	}

	/**
	 * Free slots out of nine, never negative; with 7 photos it returns 2.
	 */
	private int getAvailableSize() {
		int availSize = 9 - mDataList.size();
		if (availSize < 0) {
			availSize = 0;
		}
		return availSize;
	}

	// 用于上传的适配器
	public class ImagePublishAdapter extends SimpleBaseAdapter<String> {

		private Context mContext;

		/**
		 * The dataList argument is not stored; every method reads the static mDataList.
		 */
		public ImagePublishAdapter(Context ctx, ArrayList<String> dataList) {
			this.mContext = ctx;
		}

		@Override
		public int getCount() {
			// With nine photos the add tile is left out, so the grid shows exactly nine cells;
			// otherwise one cell more than the photos.
			int count = 1;
			if (mDataList == null) {
				count = 1;
			} else if (mDataList.size() == 9) {
				count = 9;
			} else {
				count = mDataList.size() + 1;
			}
			return count;
		}

		@Override
		public String getItem(int i) {
			// With fewer than nine photos the index is shifted by one, so 0 gives null and 1 to
			// size give photos 0 to size - 1.
			return mDataList != null && mDataList.size() == 9 ? mDataList.get(i) : (mDataList == null || i - 1 < 0 || i > mDataList.size() ? null
					: mDataList.get(i - 1));
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int i, View convertView, ViewGroup viewGroup) {
			try {
				// A new view is inflated for every cell, without reuse, which the lint suppression
				// above allows.
				convertView = View.inflate(mContext, R.layout.app_item_publish, null);
				SimpleDraweeView imageIv = (SimpleDraweeView) convertView.findViewById(R.id.item_grid_image);
				if (isShowAddItem(i)) {
					imageIv.setImageResource(R.drawable.app_btn_add_pic);
				} else {
					String item = mDataList.get(i);
					Uri parse;
					// Entries starting with "http" are loaded as URLs; anything else is treated as
					// a local file path.
					if (item.startsWith("http")) {
						parse = Uri.parse(item);
					} else {
						parse = Uri.parse("file://" + item);
					}
					imageIv.setImageURI(parse);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private boolean isShowAddItem(int i) {
			int size = mDataList == null ? 0 : mDataList.size();
			return i == size;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing here stops the static list from carrying photos into the next instance.
		mDataList.clear();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// 验证后退按钮被按下
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			app_rl_back.performClick();
			flag = true;
		}
		return flag ? flag : super.onKeyDown(keyCode, event);

	}
}
