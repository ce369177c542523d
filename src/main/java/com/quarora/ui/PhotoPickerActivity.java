/*
 * Lets the user pick images from albums built out of MediaStore, or take a photo, and returns
 * their file paths to the caller. onCreate fixes the limit and loads albums on a worker thread
 * once read permission is held, or after the permission reply. Tapping an album hands fresh item
 * copies to ImageChooseActivity, and the items it returns arrive in onActivityResult, capped at
 * availableSize. The camera path inserts a MediaStore entry, keeps its uri in cameraUri across
 * recreation, and on success copies the photo into an app folder. Both paths end in returnResult,
 * which sets RESULT_OK and finishes.
 */
package com.quarora.ui;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarora.R;
import com.quarora.app.QuaroraApplication;
import com.quarora.bean.ImageBucket;
import com.quarora.bean.ImageItem;
import com.quarora.commons.simple.SimpleBaseAdapter;
import com.quarora.commons.tools.ImageDisplayer;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 选择图片：列出相册（MediaStore 图片按文件夹分组成 ImageBucket），点开一个相册后由
 * ImageChooseActivity 在格子里勾选；也可拍照。
 * 输入 "is_show_camera"（boolean）、"can_add_image_size"（int，还能选几张）、
 * "select_mode"（0 单选 / 1 多选）、"max_num"（int）；
 * 输出 RESULT_OK + "picker_result"（ArrayList<String> 图片文件路径）。
 */
public class PhotoPickerActivity extends BaseActivity {

	/**
	 * Request codes for startActivityForResult; onActivityResult tells the album and camera
	 * results apart by them.
	 */
	private static final int REQUEST_CHOOSE = 1;
	private static final int REQUEST_CAMERA = 2;
	/**
	 * Permission request codes, matched again in onRequestPermissionsResult.
	 */
	private static final int PERMISSION_READ = 11;
	private static final int PERMISSION_CAMERA = 12;

	private ListView app_lv_photo_buckets;
	private TextView app_tv_photo_empty;
	private BucketAdapter adapter;
	/**
	 * Album list the adapter shows; index 0 is the all-images bucket whenever any image was found.
	 */
	private ArrayList<ImageBucket> buckets = new ArrayList<ImageBucket>();
	private boolean isShowCamera;
	/**
	 * Most paths that may be returned; set once in onCreate and used both for ImageChooseActivity
	 * and for trimming its result.
	 */
	private int availableSize;
	/**
	 * MediaStore entry the camera writes into; set by takePhoto, then copied or deleted in
	 * onActivityResult, and saved in the instance state because the activity can be recreated
	 * while the camera app is in front.
	 */
	private Uri cameraUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_photo_picker_layout);
		Intent intent = getIntent();
		isShowCamera = intent.getBooleanExtra("is_show_camera", false);
		// Missing extras default to multi mode, nine at most, and room for all nine.
		int selectMode = intent.getIntExtra("select_mode", 1);
		int maxNum = intent.getIntExtra("max_num", 9);
		// E.g. max_num 9 with can_add_image_size 4 gives 4, while select_mode 0 gives 1 whatever
		// the others say.
		int canAdd = intent.getIntExtra("can_add_image_size", maxNum);
		// Single mode picks exactly one; multi mode picks up to what the caller still has room for.
		availableSize = selectMode == 0 ? 1 : Math.min(canAdd, maxNum);
		// Restores a pending camera uri, so a capture that finishes after recreation can still be
		// read and copied.
		if (savedInstanceState != null) {
			String uri = savedInstanceState.getString("camera_uri");
			if (!TextUtils.isEmpty(uri)) {
				cameraUri = Uri.parse(uri);
			}
		}
		initView();
		// Albums load now when read permission is held; otherwise loading waits for
		// onRequestPermissionsResult.
		if (hasPermission(readPermission())) {
			loadBuckets();
		} else {
			ActivityCompat.requestPermissions(this, new String[] { readPermission() }, PERMISSION_READ);
		}
	}

	private void initView() {
		RelativeLayout app_rl_back = (RelativeLayout) findViewById(R.id.app_rl_back);
		app_rl_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		app_lv_photo_buckets = (ListView) findViewById(R.id.app_lv_photo_buckets);
		app_tv_photo_empty = (TextView) findViewById(R.id.app_tv_photo_empty);
		View app_rl_photo_camera = findViewById(R.id.app_rl_photo_camera);
		// The camera row shows only when the caller asked for it.
		app_rl_photo_camera.setVisibility(isShowCamera ? View.VISIBLE : View.GONE);
		app_rl_photo_camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Camera permission is asked on the first tap; takePhoto then runs from
				// onRequestPermissionsResult once it is granted.
				if (hasPermission(Manifest.permission.CAMERA)) {
					takePhoto();
				} else {
					ActivityCompat.requestPermissions(PhotoPickerActivity.this,
							new String[] { Manifest.permission.CAMERA }, PERMISSION_CAMERA);
				}
			}
		});
		adapter = new BucketAdapter();
		app_lv_photo_buckets.setAdapter(adapter);
		app_lv_photo_buckets.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list adds no header rows, so position indexes the adapter directly.
				openBucket(adapter.getItem(position));
			}
		});
	}

	private String readPermission() {
		// From SDK 33 reading images needs READ_MEDIA_IMAGES; older versions use
		// READ_EXTERNAL_STORAGE.
		return Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_IMAGES"
				: Manifest.permission.READ_EXTERNAL_STORAGE;
	}

	private boolean hasPermission(String permission) {
		return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty grantResults array counts as a denial.
		boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
		if (requestCode == PERMISSION_READ) {
			if (granted) {
				loadBuckets();
			} else {
				AppMsg.makeText(this, "没有读取相册的权限", 0).show();
				// On denial the empty hint shows, since buckets is still empty at this point.
				showEmpty();
			}
		} else if (requestCode == PERMISSION_CAMERA) {
			if (granted) {
				takePhoto();
			} else {
				AppMsg.makeText(this, "没有使用相机的权限", 0).show();
			}
		}
	}

	/**
	 * Reads every image from MediaStore off the main thread, newest first, and groups them by
	 * folder. The first bucket holds all images.
	 */
	private void loadBuckets() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// queryBuckets runs on this worker thread; only its finished result crosses to the
				// UI thread.
				final ArrayList<ImageBucket> result = queryBuckets();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A finishing activity skips the update, as its views are about to go
						// away.
						if (isFinishing()) {
							return;
						}
						// The shared list is changed only here, on the UI thread, after the whole
						// query is done.
						buckets.clear();
						buckets.addAll(result);
						adapter.addAndClearNotify(buckets);
						showEmpty();
					}
				});
			}
		}).start();
	}

	private void showEmpty() {
		app_tv_photo_empty.setVisibility(buckets.size() == 0 ? View.VISIBLE : View.GONE);
	}

	private ArrayList<ImageBucket> queryBuckets() {
		ArrayList<ImageBucket> result = new ArrayList<ImageBucket>();
		// Thumbnails are read first so each item can get its thumbnail path in the single pass
		// below.
		HashMap<String, String> thumbnails = queryThumbnails();
		// LinkedHashMap keeps albums in the order their first image appears, which with the DESC
		// sort puts the album holding the newest image first.
		LinkedHashMap<String, ImageBucket> map = new LinkedHashMap<String, ImageBucket>();
		ImageBucket all = new ImageBucket();
		all.bucketName = "所有图片";
		all.imageList = new ArrayList<ImageItem>();
		Cursor cursor = null;
		try {
			String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
					MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
					null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String id = cursor.getString(0);
					String path = cursor.getString(1);
					// Rows whose path is empty or whose file no longer exists are skipped and
					// counted in no album.
					if (TextUtils.isEmpty(path) || !new File(path).exists()) {
						continue;
					}
					String bucketName = cursor.getString(2);
					if (TextUtils.isEmpty(bucketName)) {
						// A row without an album name is grouped by its folder name, e.g.
						// /sdcard/DCIM/Camera/a.jpg goes to Camera.
						bucketName = new File(path).getParentFile().getName();
					}
					ImageItem item = new ImageItem();
					item.imageId = id;
					item.sourcePath = path;
					item.thumbnailPath = thumbnails.get(id);
					// Albums are keyed by name, so two folders with the same name share one
					// bucket.
					ImageBucket bucket = map.get(bucketName);
					if (bucket == null) {
						bucket = new ImageBucket();
						bucket.bucketName = bucketName;
						bucket.imageList = new ArrayList<ImageItem>();
						map.put(bucketName, bucket);
					}
					bucket.imageList.add(item);
					bucket.count++;
					// The same ImageItem object sits in its album and in the all bucket;
					// openBucket copies before handing items on.
					all.imageList.add(item);
					all.count++;
				}
			}
		} catch (Exception e) {
			// A failing query keeps whatever was grouped before the failure; the cursor is closed
			// in finally either way.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// With no images the result stays empty instead of holding a lone empty all bucket, so
		// showEmpty shows the hint.
		if (all.count > 0) {
			result.add(all);
			result.addAll(map.values());
		}
		return result;
	}

	/**
	 * Image id → thumbnail file, where the system has made one. ImageDisplayer falls back to the
	 * source file when there is none.
	 */
	private HashMap<String, String> queryThumbnails() {
		HashMap<String, String> thumbnails = new HashMap<String, String>();
		Cursor cursor = null;
		try {
			String[] columns = { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA };
			cursor = getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, columns,
					null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					thumbnails.put(cursor.getString(0), cursor.getString(1));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return thumbnails;
	}

	/**
	 * Opens the grid of one album. ImageChooseActivity marks picks on the items it is given, so
	 * it gets fresh copies with nothing selected.
	 */
	private void openBucket(ImageBucket bucket) {
		ArrayList<ImageItem> items = new ArrayList<ImageItem>();
		for (ImageItem source : bucket.imageList) {
			ImageItem item = new ImageItem();
			item.imageId = source.imageId;
			item.sourcePath = source.sourcePath;
			item.thumbnailPath = source.thumbnailPath;
			items.add(item);
		}
		Intent intent = new Intent(this, ImageChooseActivity.class);
		// The list travels as a Serializable extra, and the chosen items come back under the same
		// key.
		intent.putExtra("image_list", items);
		intent.putExtra("buck_name", bucket.bucketName);
		// The grid gets the same cap, and onActivityResult trims to availableSize again.
		intent.putExtra("can_add_image_size", availableSize);
		startActivityForResult(intent, REQUEST_CHOOSE);
	}

	/**
	 * The camera writes into a new MediaStore entry (a content uri needs no file provider); the
	 * photo is then copied to a file in the app's image folder, since callers want file paths.
	 */
	private void takePhoto() {
		try {
			ContentValues values = new ContentValues();
			// The millisecond time gives each shot a distinct display name.
			values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			// insert can return null; the camera then starts without EXTRA_OUTPUT and
			// saveCameraPhoto falls back to the returned bitmap.
			cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if (cameraUri != null) {
				intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
				// Lets the camera app write to this content uri with only the grant this intent
				// carries.
				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			}
			startActivityForResult(intent, REQUEST_CAMERA);
		} catch (Exception e) {
			e.printStackTrace();
			AppMsg.makeText(this, "无法打开相机", 0).show();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved only while a capture is pending; onCreate reads it back.
		if (cameraUri != null) {
			outState.putString("camera_uri", cameraUri.toString());
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed result with data counts; a cancel leaves the user on the album list.
		if (requestCode == REQUEST_CHOOSE && resultCode == RESULT_OK && data != null) {
			List<ImageItem> items = (List<ImageItem>) data.getSerializableExtra("image_list");
			ArrayList<String> paths = new ArrayList<String>();
			if (items != null) {
				for (ImageItem item : items) {
					// Items past availableSize are dropped, e.g. 5 returned with a cap of 3 give
					// the first 3 paths.
					if (paths.size() < availableSize) {
						paths.add(item.sourcePath);
					}
				}
			}
			// Nothing picked: stay on the album list.
			if (paths.size() > 0) {
				returnResult(paths);
			}
		} else if (requestCode == REQUEST_CAMERA) {
			if (resultCode == RESULT_OK) {
				// An empty path means neither the uri stream nor a returned bitmap was there, or
				// copying failed; the user then stays here to try again.
				String path = saveCameraPhoto(data);
				if (TextUtils.isEmpty(path)) {
					AppMsg.makeText(this, "保存照片失败，请重新尝试", 0).show();
				} else {
					ArrayList<String> paths = new ArrayList<String>();
					paths.add(path);
					returnResult(paths);
				}
			} else if (cameraUri != null) {
				// A cancelled capture deletes the empty MediaStore entry takePhoto made, so no
				// blank image stays in the gallery.
				try {
					getContentResolver().delete(cameraUri, null, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Cleared so a later save or result cannot reach the deleted entry.
				cameraUri = null;
			}
		}
	}

	private String saveCameraPhoto(Intent data) {
		InputStream in = null;
		OutputStream out = null;
		try {
			// The target folder is QuaroraApplication.sdCardImages when set, else the app's cache
			// folder; it is created when missing.
			File dir = new File(TextUtils.isEmpty(QuaroraApplication.sdCardImages)
					? getCacheDir().getAbsolutePath() : QuaroraApplication.sdCardImages);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
			// The full photo the camera wrote to cameraUri is preferred over the bitmap extra.
			if (cameraUri != null) {
				in = getContentResolver().openInputStream(cameraUri);
			}
			if (in != null) {
				out = new FileOutputStream(file);
				// Copies in 8 KB chunks until read returns -1 at the end of the stream.
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} else if (data != null && data.getExtras() != null
					&& data.getExtras().get("data") instanceof Bitmap) {
				// A camera that ignored EXTRA_OUTPUT returns only a small bitmap.
				out = new FileOutputStream(file);
				((Bitmap) data.getExtras().get("data"))
						.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} else {
				// With no source nothing is written, and the caller shows the save-failed toast.
				return null;
			}
			out.flush();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Both streams are closed whether copying worked or not; a failing close is only
			// logged and does not change the returned path.
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Paths go back under picker_result with RESULT_OK; finishing here ends the picker for both
	 * the album and the camera path.
	 */
	private void returnResult(ArrayList<String> paths) {
		Intent result = new Intent();
		result.putStringArrayListExtra("picker_result", paths);
		setResult(RESULT_OK, result);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Records a page view with the analytics tracker each time the screen comes to the front.
		ZhugeSDK.getInstance().track(this, "选择图片界面");
	}

	/**
	 * Album row with cover, name and count; rows are recycled, with their views kept in a
	 * ViewHolder tag.
	 */
	class BucketAdapter extends SimpleBaseAdapter<ImageBucket> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(PhotoPickerActivity.this, R.layout.app_photo_picker_bucket_item, null);
				holder = new ViewHolder();
				holder.cover = (ImageView) convertView.findViewById(R.id.app_iv_bucket_cover);
				holder.name = (TextView) convertView.findViewById(R.id.app_tv_bucket_name);
				holder.count = (TextView) convertView.findViewById(R.id.app_tv_bucket_count);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ImageBucket bucket = getItem(position);
			holder.name.setText(bucket.bucketName);
			holder.count.setText(bucket.count + "张");
			// The cover is the album's first, and so newest, image; ImageDisplayer gets both its
			// thumbnail and its source path.
			if (bucket.imageList != null && bucket.imageList.size() > 0) {
				ImageItem first = bucket.imageList.get(0);
				ImageDisplayer.getInstance(PhotoPickerActivity.this).displayBmp(holder.cover,
						first.thumbnailPath, first.sourcePath);
			} else {
				// Clears a recycled row's old cover when an album has no images.
				holder.cover.setImageBitmap(null);
			}
			return convertView;
		}
	}

	class ViewHolder {
		ImageView cover;
		TextView name;
		TextView count;
	}
}
