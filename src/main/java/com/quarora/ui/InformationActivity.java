/*
 * Shows and edits the signed-in user's profile. Each time the screen resumes with a session id, it
 * fetches the profile and the real-name certificate, and setView and the certificate callback fill
 * in the rows. Changing the avatar runs as a chain of callbacks: pick a photo, crop it in place at
 * the same Uri, decode and recompress it to a temp file, fetch an upload token, upload the file
 * under a generated key, then send the key's file name to the server. The fields uri, token and
 * popupWindow carry state between these steps, so each step relies on the one before it having set
 * them.
 */
package com.quarora.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.app.QuaroraApplication;
import com.quarora.bean.SingerInfo;
import com.quarora.bean.SureContract;
import com.quarora.bean.UserInfo;
import com.quarora.commons.config.Configuration;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiRequest;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.tools.LevelApplyStatusUtils;
import com.quarora.commons.tools.LevelUtils;
import com.quarora.commons.tools.MD5;
import com.quarora.commons.widgets.RoundProgressBar;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile screen that shows the avatar, stage name, quaroraID, creator status and real-name
 * status, and lets the user change the avatar by picking, cropping and uploading a photo.
 */
public class InformationActivity extends BaseActivity {
	/**
	 * Clickable rows: each one opens a child screen, and some are disabled once their value is
	 * fixed.
	 */
	private RelativeLayout app_my_head, app_my_name, app_my_behind, app_rl_back, app_information_verifymusicer, app_information_nameverwify;
	private SimpleDraweeView app_my_image;
	private TextView app_my_behiderID;
	private TextView app_identificationname, app_information_musicername, app_information_nameverwifystate, app_information_realname;
	private TextView app_behiderid, app_information_muicerstate;
	private ImageView app_information_level;
	/**
	 * Request codes 4 and 3 are also compared against the result code in onActivityResult, so the
	 * ID and name screens must finish with that same number as their result.
	 */
	private final int REQUESTCODEID = 4;
	private final int REQUESTCODENAME = 3;
	protected static final int PICK_PHOTO = 601;
	private static final int CROP_REQUEST_CODE = 602;
	/**
	 * Holds the picked photo's file Uri from the pick result until the crop result, because the
	 * crop writes its output back to this same Uri.
	 */
	private Uri uri;
	private Bitmap photo;
	/**
	 * Set by requestQiniuToken and read by uploadQiNiumage.
	 */
	private String token;
	/**
	 * Created per upload and dismissed by the upload failure paths or by sendImagePath2Server's
	 * callbacks.
	 */
	private PopupWindow popupWindow;
	private RoundProgressBar app_upload_progressbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_my_information);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both requests repeat on every resume, so values changed on the child screens show up on
		// return; with no session id the rows keep whatever they last showed.
		if (!TextUtils.isEmpty(Configuration.getString("config_user_sid", ""))) {
			requestUserCustom();
			requestCheckCertificate();
		}
		ZhugeSDK.getInstance().track(this, "我的资料界面");
	}

	/**
	 * Looks up the profile for the stored uid. A code of "-1" shows the server message; any other
	 * code is parsed as SingerInfo, and the rows are filled only when it carries a userinfo.
	 */
	private void requestUserCustom() {
		HashMap<String, String> parmars = new HashMap<String, String>();
		parmars.put("uid", Configuration.getString("config_user_uid", ""));
		ApiRequest request = new ApiRequest("/user/show", parmars, new OnResponseListener<JSONObject>() {

			@Override
			public void onResponse(String url, JSONObject object) {
				String code = object.optString("code");
				String msg = object.optString("msg");
				if ("-1".equals(code)) {
					AppMsg.makeText(InformationActivity.this, msg, 0).show();
				} else {
					Gson gson = new Gson();
					JSONObject data = object.optJSONObject("data");
					SingerInfo singerInfo = gson.fromJson(data.toString(), SingerInfo.class);

					UserInfo userInfo = singerInfo.userinfo;
					if (userInfo != null) {
						setView(userInfo);
					}
				}
			}

			@Override
			public void OnError(String url, VolleyError error) {
				AppMsg.makeText(InformationActivity.this, getString(R.string.app_error_login), 0)
						.show();
			}
		});
		ApiManager.add(request);

	}

	/**
	 * Sends no parameters. A status of "1" greys out and disables the real-name row and shows the
	 * name with its first character replaced by "*", so "abc" becomes "*bc". Any other non-empty
	 * status re-enables the row and shows the unverified label in red. An empty status leaves the
	 * views untouched.
	 */
	private void requestCheckCertificate() {
		try {
			ApiRequest request = new ApiRequest("/user/check/certificate", null,
					new OnResponseListener<JSONObject>() {

						@Override
						public void onResponse(String url, JSONObject object) {
							String code = object.optString("code");
							String msg = object.optString("msg");
							if ("-1".equals(code)) {
								AppMsg.makeText(InformationActivity.this, msg, 0).show();
							} else {
								Gson gson = new Gson();
								JSONObject data = object.optJSONObject("data");
								SureContract surecontract = gson.fromJson(data.toString(), SureContract.class);

								if (!TextUtils.isEmpty(surecontract.cert_status)) {
									if (surecontract.cert_status.equals("1")) {
										// 设置控件不可点击
										app_information_realname.setTextColor(getResources().getColor(
												R.color.light_gray));
										app_information_nameverwify.setEnabled(false);
										// substring(1, length) drops only the first character, so
										// a one-character name shows as just "*".
										if (!TextUtils.isEmpty(surecontract.cert.name)) {
											app_information_nameverwifystate.setText("*"
													+ surecontract.cert.name.substring(1,
															surecontract.cert.name.length()));
										}
										app_information_nameverwifystate.setTextColor(getResources().getColor(
												R.color.light_gray));
									} else {
										app_information_nameverwify.setEnabled(true);
										app_information_nameverwifystate.setText("未认证");
										app_information_nameverwifystate.setTextColor(getResources().getColor(
												R.color.thme_red));
									}

								}
							}
						}

						@Override
						public void OnError(String url, VolleyError error) {
							AppMsg.makeText(InformationActivity.this, getString(R.string.app_error_login),
									0).show();
						}
					});
			ApiManager.add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		app_my_head = (RelativeLayout) findViewById(R.id.app_my_head);
		app_my_name = (RelativeLayout) findViewById(R.id.app_my_name);
		app_my_behind = (RelativeLayout) findViewById(R.id.app_my_behind);
		app_my_image = (SimpleDraweeView) findViewById(R.id.app_my_image);
		app_behiderid = (TextView) findViewById(R.id.app_behiderid);
		app_identificationname = (TextView) findViewById(R.id.app_identificationname);
		app_my_behiderID = (TextView) findViewById(R.id.app_my_behiderID);
		app_information_verifymusicer = (RelativeLayout) findViewById(R.id.app_information_verifymusicer);
		app_rl_back = (RelativeLayout) findViewById(R.id.app_rl_back);
		app_information_musicername = (TextView) findViewById(R.id.app_information_musicername);
		app_information_muicerstate = (TextView) findViewById(R.id.app_information_muicerstate);
		app_information_level = (ImageView) findViewById(R.id.app_information_level);

		app_information_nameverwify = (RelativeLayout) findViewById(R.id.app_information_nameverwify);
		app_information_nameverwifystate = (TextView) findViewById(R.id.app_information_nameverwifystate);
		app_information_realname = (TextView) findViewById(R.id.app_information_realname);

		// The picker is asked for exactly one image, with the camera offered, so the result
		// handler reads only the first entry.
		app_my_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InformationActivity.this, PhotoPickerActivity.class);
				intent.putExtra("is_show_camera", true);
				intent.putExtra("can_add_image_size", 1);
				intent.putExtra("select_mode", 0);
				intent.putExtra("max_num", 1);
				startActivityForResult(intent, PICK_PHOTO);
			}
		});
		app_my_name.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(InformationActivity.this, StagenameActivity.class);
				startActivityForResult(intent, REQUESTCODENAME);
			}
		});

		app_my_behind.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent(InformationActivity.this, BehiderActivity.class);
				startActivityForResult(intent, REQUESTCODEID);

			}
		});
		app_rl_back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

		// These two rows use startActivity, so no result comes back; their state is refreshed by
		// the requests in onResume.
		app_information_verifymusicer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent(InformationActivity.this, VerifyActivity.class);
				startActivity(intent);

			}
		});

		app_information_nameverwify.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(InformationActivity.this, RealnameVerifyActivity.class);
				startActivity(intent);
			}
		});

	}

	/**
	 * The level icon uses the 48-size image and shows only for a behinder level.
	 */
	private void setView(UserInfo user) {

		if (LevelUtils.isBehinderLevel(user.level)) {
			app_information_level.setVisibility(View.VISIBLE);
			app_information_level.setBackgroundResource(LevelUtils.getLevelImage(user.level, 48));
		} else {
			app_information_level.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(user.headimg)) {
			Uri parse = Uri.parse(user.headimg);
			app_my_image.setImageURI(parse);
		}
		if (!TextUtils.isEmpty(user.displayname)) {
			app_identificationname.setText(user.displayname);
		} else {
			app_identificationname.setText("未设置");
		}
		// Once a quaroraID exists, its row is disabled, so the ID can be set only once from this
		// screen.
		if (!TextUtils.isEmpty(user.quaroraID)) {
			app_my_behind.setEnabled(false);
			app_behiderid.setText(user.quaroraID);
			app_behiderid.setTextColor(getResources().getColor(R.color.light_gray));
			app_my_behiderID.setTextColor(getResources().getColor(R.color.light_gray));
		} else {
			app_behiderid.setEnabled(true);
			app_behiderid.setText("未设置");
		}

		// The status text starts grey, and only the final unverified branch turns it red. The
		// checks run in order: behinder level, out-behinder level, applying, otherwise unverified.
		// A behinder level wins even while an application is pending.
		app_information_muicerstate.setTextColor(getResources().getColor(R.color.light_gray));
		if (LevelUtils.isBehinderLevel(user.level)) {
			app_information_muicerstate.setText("已认证");
		} else if (LevelUtils.isOutBehinder(user.level)) {
			app_information_muicerstate.setText("幕后人");
		} else if (LevelApplyStatusUtils.isApplying(user.apply_status)) {
			app_information_muicerstate.setText("认证进行中");
		} else {
			app_information_muicerstate.setText("未认证");
			app_information_muicerstate.setTextColor(getResources().getColor(R.color.thme_red));
		}

	}

	/**
	 * Asks the system crop activity for a square 1:1 crop scaled to 1000x1000 JPEG. Because
	 * return-data is false and output is the source Uri, the cropped image replaces the picked
	 * file, and the result handler reads it back from uri.
	 */
	private void startCrop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪切的图片的宽高
		intent.putExtra("outputX", 1000);
		intent.putExtra("outputY", 1000);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		// 裁剪结果写回原图片
		intent.putExtra("output", uri);
		intent.putExtra("return-data", false);
		startActivityForResult(intent, CROP_REQUEST_CODE);
	}

	/**
	 * Writes the bitmap as JPEG at quality 50 into the app's image directory, creating the
	 * directory first if needed. The millisecond suffix after ".jpg" gives each save its own name,
	 * such as compress_temp.jpg1700000000000.
	 */
	public File saveBitmapFile(Bitmap bitmap) {
		File file = new File(QuaroraApplication.sdCardImages);
		file = new File(file, "compress_temp.jpg" + System.currentTimeMillis());// 将要保存图片的路径
		try {
			File dir = new File(QuaroraApplication.sdCardImages);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			FileOutputStream bos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
			bos.flush();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		// Null is returned when writing threw, so callers only get a path to a written file.
		return file;
	}

	/**
	 * Fetches a fresh upload token for every avatar change. If data or qiniu_token is missing,
	 * getJSONObject or getString throws JSONException, which is caught, so nothing is uploaded and
	 * no message appears. An empty token also skips the upload.
	 */
	private void requestQiniuToken(final File file) {
		ApiRequest request = new ApiRequest("/app/qiniutoken", null, new OnResponseListener<JSONObject>() {

			@Override
			public void onResponse(String url, JSONObject object) {
				String code = object.optString("code");
				String msg = object.optString("msg");
				if ("-1".equals(code)) {
					AppMsg.makeText(InformationActivity.this, msg, 0).show();
				} else {
					try {
						JSONObject obt = object.getJSONObject("data");
						token = obt.getString("qiniu_token");
						if (!TextUtils.isEmpty(token)) {
							uploadQiNiumage(file);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void OnError(String url, VolleyError error) {
				AppMsg.makeText(InformationActivity.this, getString(R.string.app_error_login), 0)
						.show();
			}
		});
		ApiManager.add(request);

	}

	public void uploadQiNiumage(final File file) {
		// 弹出popupWindow
		View upload_view = View.inflate(this, R.layout.app_upload_view, null);
		// The popup is built focusable but not touchable and centred over the information layout,
		// so it shows progress until a callback dismisses it.
		popupWindow = new PopupWindow(upload_view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(false);
		app_upload_progressbar = (RoundProgressBar) upload_view.findViewById(R.id.app_upload_progressbar);
		popupWindow.showAtLocation((View) findViewById(R.id.app_ll_information), Gravity.CENTER, 0, 0);
		UploadManager uploadmanager = new UploadManager();// 创建上传对象
		String path = file.getAbsolutePath();
		// MD5算法
		long currtimemillis = System.currentTimeMillis();
		// The key is derived from the current time: its MD5 string's first two characters form a
		// subfolder, giving head/<two chars>/<md5>.jpg.
		String md5time = MD5.getMD5("" + currtimemillis);
		String kb = md5time.substring(0, 2);
		String key = "head/" + kb + "/" + md5time + ".jpg";
		try {
			// On success, the avatar view shows the local file at once, and only the part of the
			// key after its last "/", such as <md5>.jpg, is sent to the server. That call leaves
			// the popup open, because sendImagePath2Server dismisses it.
			uploadmanager.put(path, key, token, new UpCompletionHandler() {
				@Override
				public void complete(String key, ResponseInfo info, JSONObject res) {
					// res包含hash、key等信息，具体字段取决于上传策略的设置。
					if (info.isOK()) {
						// 成功
						String pathstr = key.substring(key.lastIndexOf("/") + 1, key.length());
						Uri parse = Uri.parse("file://" + file.toString());
						app_my_image.setImageURI(parse);
						sendImagePath2Server(pathstr);
					} else {
						// 关闭PopupWindow
						popupWindow.dismiss();
					}
				}
			}, new UploadOptions(null, null, false, new UpProgressHandler() {
				// percent runs from 0 to 1 and is scaled to whole percent, so 0.457 becomes 45.
				public void progress(String key, double percent) {
					app_upload_progressbar.setProgress((int) (percent * 100));
				}
			}, null));
		} catch (Exception e) {
			// 关闭PopupWindow
			popupWindow.dismiss();
			e.printStackTrace();
		}
	}

	// 将头像路径上传到服务器
	public void sendImagePath2Server(String path) {
		// Each of the three outcomes dismisses the upload popup. The success message uses duration
		// 1 instead of 0.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("image_path", path);
		ApiRequest request = new ApiRequest("/user/upload", params, new OnResponseListener<JSONObject>() {
			@Override
			public void onResponse(String url, JSONObject object) {
				String code = object.optString("code");
				String msg = object.optString("msg");
				if ("-1".equals(code)) {
					popupWindow.dismiss();
					AppMsg.makeText(InformationActivity.this, msg, 0).show();
				} else {
					popupWindow.dismiss();
					AppMsg.makeText(InformationActivity.this, msg, 1).show();
				}
			}

			@Override
			public void OnError(String url, VolleyError error) {
				popupWindow.dismiss();
				AppMsg.makeText(InformationActivity.this, getString(R.string.app_error_login), 0)
						.show();
			}
		});
		ApiManager.add(request);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the first picked path is used; its file Uri is kept in uri for the crop step.
		if (requestCode == PICK_PHOTO && resultCode == RESULT_OK) {
			ArrayList<String> result = data.getStringArrayListExtra("picker_result");
			if (result != null) {
				File file = new File(result.get(0));
				uri = Uri.fromFile(file);
				startCrop(uri);
			} else {
				AppMsg.makeText(InformationActivity.this, "保存头像失败，请重新尝试", 0).show();
			}
		} else if (requestCode == CROP_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
			// 从裁剪结果写入的 uri 读取图片
			try {
				if (uri == null) {
					AppMsg.makeText(InformationActivity.this, "保存头像失败，请重新尝试", 0).show();
					return;
				}
				photo = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
			} catch (Exception e) {
				photo = null;
				e.printStackTrace();
			}
			// Decode failures, including exceptions, end here with the save-failed message, before
			// any file or network work.
			if (photo == null) {
				AppMsg.makeText(InformationActivity.this, "保存头像失败，请重新尝试", 0).show();
				return;
			}
			File saveBitmapFile = saveBitmapFile(photo);
			if (saveBitmapFile == null) {
				AppMsg.makeText(InformationActivity.this, "保存头像失败，请重新尝试", 0).show();
				return;
			}
			// The compressed temp file, not the cropped original, is what gets uploaded.
			requestQiniuToken(saveBitmapFile);
		} else if (resultCode == REQUESTCODENAME && requestCode == REQUESTCODENAME) {
			String name = data.getExtras().getString("name");
			app_identificationname.setText(name);
		} else if (resultCode == REQUESTCODEID && requestCode == REQUESTCODEID) {
			app_my_behiderID.setTextColor(getResources().getColor(R.color.light_gray));
			app_my_behiderID.setEnabled(false);
			app_behiderid.setVisibility(View.VISIBLE);
			String id = data.getExtras().getString("ID");
			app_my_behind.setEnabled(false);
			app_behiderid.setText(id);

		}
	}
}
