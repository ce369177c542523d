/*
 * Collects a real-name verification form (a hand-held ID photo, ID front and back photos taken
 * with the camera, a name, a space-grouped ID number and an expiry date) and submits it. Save
 * checks that all six values are present, shows a modal progress popup and locks the form. It then
 * fetches an upload token, uploads each queued image in turn and finally posts the stored image
 * names with the text fields. Each upload's completion goes through the Handler, which starts the
 * next upload or, after the last, the certificate request. showPop marks an upload in progress; on
 * every failure path the popup is dismissed and enableForm unlocks the form.
 */
package com.quarora.ui;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.app.QuaroraApplication;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiRequest;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.tools.MD5;
import com.quarora.commons.widgets.RoundProgressBar;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RealnameVerifyActivity extends BaseActivity implements
		OnClickListener {
	private ImageView app_iv_photo1, app_iv_photo2, app_iv_photo3;
	private LinearLayout app_ll_photo, app_ll_idcard_front,  app_ll_idcard_back,
		app_ll_photo1, app_ll_photo2, app_ll_photo3;
	private Button app_btn_example, app_btn_save;
	private EditText app_et_realname, app_write_cardid;
	private RelativeLayout backll;
	private TextView app_tv_expiration_time;

	/**
	 * Request codes shared by takePhoto (to choose the target), startActivityForResult and
	 * onActivityResult (to route the returned capture).
	 */
	private final int TAKE_ID_PHOTO_BY_HAND = 601;

	private final int TAKE_ID_FRONT_PHOTO = 602;
	private final int TAKE_ID_BACK_PHOTO = 603;
	/**
	 * File paths of the three captures; each stays null until its kind is taken, and Save treats
	 * an empty one as a missing photo.
	 */
	private String imagePath1, imagePath2, imagePath3;

	/**
	 * True from Save until the token, upload or certificate step ends; it blocks both back routes
	 * and stops a second dismiss of the popup.
	 */
	private boolean showPop = false;
	private PopupWindow popupWindow;

	private RoundProgressBar app_upload_progressbar;
	/**
	 * Handler message codes: UPDATE redraws the progress ring and GET_PAHT_SCUCCESS advances the
	 * upload chain.
	 */
	protected static final int UPDATE = 604;
	/**
	 * oldProgress adds 100 per finished image, and nowProgress adds the current image's percent to
	 * it, so with three images it runs from 0 to 300.
	 */
	private int nowProgress;
	private int i, oldProgress;
	/**
	 * Queue of capture paths in the order they were taken; uploads walk it by index, so its order
	 * decides upload order.
	 */
	private ArrayList<String> imgList = new ArrayList<String>();
	private ScrollView appp_my_scroll;

	/**
	 * The upload token and the server-side file names of the three photos, filled in as uploads
	 * finish and sent by requestCertificate.
	 */
	private String token = "", photo = "", card_back = "", card_front = "";
	private TextView app_tv_content;
	/**
	 * Form values copied when Save is pressed, so requestCertificate sends what was validated.
	 */
	String card_no = "", name = "", expired_at = "";
	/**
	 * Collects the uploaded file names in completion order.
	 */
	List<String> list = new ArrayList<String>();
	private final int GET_PAHT_SCUCCESS = 0x001;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_name_verify);
		initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
				// Records an analytics event for this screen on every resume.
				ZhugeSDK.getInstance().track(this, "实名认证界面");

	}
	private void initView() {
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int heightPixels = getResources().getDisplayMetrics().heightPixels;
		appp_my_scroll = (ScrollView) findViewById(R.id.appp_my_scroll);

		app_iv_photo1 = (ImageView) findViewById(R.id.app_iv_photo1);
		app_iv_photo2 = (ImageView) findViewById(R.id.app_iv_photo2);
		app_iv_photo3 = (ImageView) findViewById(R.id.app_iv_photo3);
		app_ll_photo1 = (LinearLayout) findViewById(R.id.app_ll_photo1);
		app_ll_photo2 = (LinearLayout) findViewById(R.id.app_ll_photo2);
		app_ll_photo3 = (LinearLayout) findViewById(R.id.app_ll_photo3);

		app_ll_photo = (LinearLayout) findViewById(R.id.app_ll_photo);

		backll = (RelativeLayout) findViewById(R.id.app_rl_back);
		// Containers are sized from the screen width: 60% wide, the hand-held photo square and the
		// ID cards at 5/9 height. On a 1080 px wide screen that is 648x648 and 648x360.
		android.view.ViewGroup.LayoutParams llParams = app_ll_photo
				.getLayoutParams();
		llParams.width = (int) (screenWidth * 0.6);
		llParams.height = (int) (screenWidth * 0.6);
		app_ll_idcard_front = (LinearLayout) findViewById(R.id.app_ll_idcard_front);
		android.view.ViewGroup.LayoutParams params = app_ll_idcard_front
				.getLayoutParams();
		params.width = (int) (screenWidth * 0.6);
		params.height = (int) (screenWidth * 0.6 * 5 / 9);
		app_ll_idcard_back = (LinearLayout) findViewById(R.id.app_ll_idcard_back);
		android.view.ViewGroup.LayoutParams paramsback = app_ll_idcard_back
				.getLayoutParams();
		paramsback.width = (int) (screenWidth * 0.6);
		paramsback.height = (int) (screenWidth * 0.6 * 5 / 9);
		app_btn_example = (Button) findViewById(R.id.app_btn_example);
		app_et_realname = (EditText) findViewById(R.id.app_et_realname);
		android.view.ViewGroup.LayoutParams params1 = app_et_realname
				.getLayoutParams();
		params1.width = (int) (screenWidth * 0.6);
		app_write_cardid = (EditText) findViewById(R.id.app_write_cardid);
		android.view.ViewGroup.LayoutParams params2 = app_write_cardid
				.getLayoutParams();
		params2.width = (int) (screenWidth * 0.6);
		app_tv_expiration_time = (TextView) findViewById(R.id.app_tv_expiration_time);
		android.view.ViewGroup.LayoutParams params3 = app_tv_expiration_time
				.getLayoutParams();
		params3.width = (int) (screenWidth * 0.6);
		app_btn_save = (Button) findViewById(R.id.app_btn_save);

		app_ll_photo.setOnClickListener(this);
		app_ll_idcard_front.setOnClickListener(this);
		app_ll_idcard_back.setOnClickListener(this);
		app_btn_example.setOnClickListener(this);
		app_tv_expiration_time.setOnClickListener(this);
		app_btn_save.setOnClickListener(this);
		backll.setOnClickListener(this);

		i = app_write_cardid.getText().toString().trim().length();
		// 输入证件号时自动插入空格分组
		app_write_cardid.addTextChangedListener(new TextWatcher() {

			// beforeTextLength is the length before each edit. isChanged marks an edit that needs
			// regrouping and also lets the nested callback caused by setText be ignored.
			int beforeTextLength = 0;
			int onTextLength = 0;
			boolean isChanged = false;

			int location = 0;// 记录光标的位置
			private char[] tempChar;
			private StringBuffer buffer = new StringBuffer();
			int konggeNumberB = 0;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				onTextLength = s.length();
				buffer.append(s.toString());
				// Edits that keep the length, leave three or fewer characters, or arrive while a
				// regroup is running are not reformatted; clearing isChanged here ends the nested
				// pass.
				if (onTextLength == beforeTextLength || onTextLength <= 3
						|| isChanged) {
					isChanged = false;
					return;
				}
				isChanged = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				beforeTextLength = s.length();
				// The buffer is emptied before each edit so onTextChanged leaves only the new text
				// in it. The old space count is needed later to shift the cursor.
				if (buffer.length() > 0) {
					buffer.delete(0, buffer.length());
				}
				konggeNumberB = 0;
				for (int i = 0; i < s.length(); i++) {
					if (s.charAt(i) == ' ') {
						konggeNumberB++;
					}
				}

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (isChanged) {
					// The cursor is read before the text is rebuilt so it can be placed back
					// relative to the new spacing.
					location = app_write_cardid.getSelectionEnd();
					int index = 0;
					// Spaces are removed first, so the grouping depends only on the characters
					// typed, not on where old spaces were.
					while (index < buffer.length()) {
						if (buffer.charAt(index) == ' ') {
							buffer.deleteCharAt(index);
						} else {
							index++;
						}
					}

					index = 0;
					int konggeNumberC = 0;
					// Spaces go at index 6 and then every five positions (11, 16, ...), counting
					// the inserted spaces. Eighteen characters "123456789012345678" become "123456
					// 7890 1234 5678" with three spaces.
					while (index < buffer.length()) {
						if (index == 6) {// 身份证号码

							buffer.insert(index, ' ');
							konggeNumberC++;
						} else {
							if ((index - 2) % 5 == 4) {
								buffer.insert(index, ' ');
								konggeNumberC++;

							}
						}
						index++;
					}

					// When regrouping adds spaces the cursor moves right by the difference. Typing
					// the seventh character into "123456" adds one space, so the cursor moves from
					// 7 to 8.
					if (konggeNumberC > konggeNumberB) {// 添加
						location += (konggeNumberC - konggeNumberB);
					}

					tempChar = new char[buffer.length()];
					buffer.getChars(0, buffer.length(), tempChar, 0);
					String str = buffer.toString();
					// The shifted cursor is clamped to the new text so setSelection gets a valid
					// offset.
					if (location > str.length()) {
						location = str.length();
					} else if (location < 0) {
						location = 0;
					}

					// setText fires the watcher again; isChanged is still true then, so that
					// nested pass returns at once instead of regrouping forever.
					app_write_cardid.setText(str);
					Editable etable = app_write_cardid.getText();
					Selection.setSelection(etable, location);
					isChanged = false;
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 按下的是BACK
			// While the upload popup is shown the back key is consumed, so the activity cannot
			// close during an upload.
			if (showPop) {// 上传弹窗显示时屏蔽返回键
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Undoes what Save disables, so that after a failed upload or a refused request the form can
	 * be corrected and sent again.
	 */
	private void enableForm() {
		app_ll_photo.setEnabled(true);
		app_ll_idcard_front.setEnabled(true);
		app_et_realname.setEnabled(true);
		app_write_cardid.setEnabled(true);
		app_tv_expiration_time.setEnabled(true);
		app_ll_idcard_back.setEnabled(true);
		backll.setEnabled(true);
		appp_my_scroll.setOnTouchListener(null);
		app_btn_example.setEnabled(true);
		app_btn_save.setEnabled(true);
	}

	private void exitKeyBoard() {
		InputMethodManager immbankid = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		immbankid.hideSoftInputFromWindow(app_et_realname.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		// 隐藏
		InputMethodManager bankinfoimm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		bankinfoimm.hideSoftInputFromWindow(app_write_cardid.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		// 隐藏
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_rl_back:// 返回
			// The header back button does nothing during an upload, matching the back-key rule in
			// onKeyDown.
			if (!showPop) {
				exitKeyBoard();
				finish();
			}
			break;
		case R.id.app_ll_photo:// 手持身份证照片
			takePhoto(TAKE_ID_PHOTO_BY_HAND);
			break;
		case R.id.app_btn_example:// 样例
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url",
					"http://www.app.example/m/pages/help/real_name_authentication_sample");
			startActivity(intent);
			break;
		case R.id.app_tv_expiration_time:// 证件有效期
			// The picker always opens at the same fixed starting date rather than at the date
			// already chosen.
			showDatePicker(2020, 1, 1);

			break;
		case R.id.app_ll_idcard_front:// 身份证正面
			takePhoto(TAKE_ID_FRONT_PHOTO);
			break;

		case R.id.app_ll_idcard_back:// 身份证反面
			takePhoto(TAKE_ID_BACK_PHOTO);
			break;
		case R.id.app_btn_save:// 保存
			// 姓名
			name = app_et_realname.getText().toString().trim();
			// 身份证号码
			card_no = app_write_cardid.getText().toString().trim();
			// 证件有效期
			expired_at = app_tv_expiration_time.getText().toString().trim();
			// Photos are checked through their imagePath fields, but the upload itself walks
			// imgList.
			if (!TextUtils.isEmpty(imagePath1)
					&& !TextUtils.isEmpty(imagePath2)
					&& !TextUtils.isEmpty(imagePath3)
					&& !TextUtils.isEmpty(name) && !TextUtils.isEmpty(card_no)
					&& !TextUtils.isEmpty(expired_at)) {
				
				View upload_view = View.inflate(this,
						R.layout.app_release_view, null);
				// The popup is created focusable, so it takes key focus while it is shown.
				popupWindow = new PopupWindow(upload_view,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
				
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				// With touches off, taps go to the views behind the popup; those views are
				// disabled just below.
				popupWindow.setTouchable(false);
				popupWindow.setOutsideTouchable(false);
				app_upload_progressbar = (RoundProgressBar) upload_view
						.findViewById(R.id.app_upload_progressbar);
				app_tv_content = (TextView) upload_view
						.findViewById(R.id.app_tv_content);
				app_tv_content.setText("正在上传");
				app_ll_photo.setEnabled(false);
				app_ll_idcard_front.setEnabled(false);
				app_et_realname.setEnabled(false);
				app_write_cardid.setEnabled(false);
				app_tv_expiration_time.setEnabled(false);
				app_ll_idcard_front.setEnabled(false);
				app_ll_idcard_back.setEnabled(false);
				backll.setEnabled(false);
				// Consuming every touch stops the form scrolling while the upload runs; enableForm
				// removes this listener.
				appp_my_scroll.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});

				app_btn_example.setEnabled(false);
				popupWindow.showAtLocation((View) findViewById(R.id.ll_realname_verify),
						Gravity.CENTER, 0, 0);
				app_btn_save.setEnabled(false);
				showPop = true;
				// Progress restarts from zero on each Save, so a retry after a failure does not
				// start where the last try stopped.
				oldProgress = 0;
				
				// Starts the chain: token, then uploads, then the certificate request.
				requestQiniuToken();
				
			} else {
				AppMsg.makeText(RealnameVerifyActivity.this, "请还有信息未输入",
						Toast.LENGTH_SHORT).show();
			}
			break;
	
		default:
			break;
		}
	}

	// 获取token
	private void requestQiniuToken() {
		ApiRequest request = new ApiRequest("/app/qiniutoken", null,
				new OnResponseListener<JSONObject>() {

					@Override
					public void onResponse(String url, JSONObject object) {
						String code = object.optString("code");
						String msg = object.optString("msg");
						// A code of "-1" is a refusal: the form is unlocked and the server's
						// message is shown.
						if ("-1".equals(code)) {
							if (showPop) {
								popupWindow.dismiss();
								showPop = false;
								enableForm();
							}
							AppMsg.makeText(RealnameVerifyActivity.this, msg,
									Toast.LENGTH_SHORT).show();
						} else {
							try {
								JSONObject obt = object.getJSONObject("data");
								token = obt.getString("qiniu_token");
								// With no token there is nothing to upload with, so the popup
								// closes and the form unlocks without a message.
								if(!TextUtils.isEmpty(token)){
									uploadSingleImg(imgList, 0);
								} else if (showPop) {
									popupWindow.dismiss();
									showPop = false;
									enableForm();
								}
								
							} catch (JSONException e) {
								// A reply without data.qiniu_token ends the upload the same way as
								// an empty token.
								if (showPop) {
									popupWindow.dismiss();
									showPop=false;
									enableForm();
									}
								e.printStackTrace();
							}
						}
					}

					@Override
					public void OnError(String url, VolleyError error) {
						if (showPop) {
							popupWindow.dismiss();
							showPop = false;
							enableForm();
						}
						AppMsg.makeText(RealnameVerifyActivity.this,
								getString(R.string.app_error_login),
								Toast.LENGTH_SHORT).show();

					}
				});
		ApiManager.add(request);

	}

	// 上传图片
	private void uploadSingleImg(final List<String> list,
			final int currentNum) {
		// An index past the end of the queue does nothing; the Handler only calls this while more
		// images remain.
		if (currentNum < list.size()) {
			UploadManager uploadmanager = new UploadManager();

			final String path = list.get(currentNum);
			// The key comes from an MD5 of the current time, and its first two characters become a
			// subfolder: "cert/<2 chars>/<md5>.jpg".
			String str = MD5.getMD5("" + System.currentTimeMillis());
			String kb = str.substring(0, 2);
			String key = "cert/" + kb + "/" + str + ".jpg";
			try {
				uploadmanager.put(path, key, token,
						new UpCompletionHandler() {

							@Override
							public void complete(String key, ResponseInfo info,
									JSONObject res) {
								// Only the part after the last slash, "<md5>.jpg", is kept as the
								// name sent to the server.
								String pathstr = key.substring(key.lastIndexOf("/") + 1, key.length());
								if(info.isOK()){
								    // The uploaded path is matched against the three capture paths
								    // to decide which request field receives the name.
								    if(path.equals(imagePath1)){
									   photo=pathstr;
								       
								    }else if(path.equals(imagePath2)){
								    	card_front=pathstr;
								    }else if(path.equals(imagePath3)){
								    	card_back=pathstr;
								    }
								    
								    // Success is passed to the Handler with the index in arg1, so
								    // the next step runs on the main thread.
								    Message mes = new Message();
									mes.obj = pathstr;
									mes.arg1 = currentNum;
									mes.what = GET_PAHT_SCUCCESS;
									handler.sendMessage(mes);
									
									// Moving the base up by 100 starts the next image's progress
									// where this one ended.
									oldProgress += 100;
								}else{
									if (showPop) {
										popupWindow.dismiss();
										showPop = false;
										enableForm();
									}
									AppMsg.makeText(RealnameVerifyActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
								}
							
							}
						}, new UploadOptions(null, null, false,
								new UpProgressHandler() {
									public void progress(String key,
											double percent) {
										// 上传的进度条
										nowProgress = (int) (oldProgress + 100 * percent);
										Message mes = new Message();
										mes.obj = nowProgress;
										mes.what = UPDATE;
										// The message is delayed half a second, and the Handler
										// reads the nowProgress field rather than mes.obj, so it
										// shows the latest value when it runs.
										handler.sendMessageDelayed(mes, 500);
									}
								}, null));
			} catch (Exception e) {
				// If the upload cannot be started, the popup closes and the form unlocks; no
				// message is shown.
				if (showPop) {
					popupWindow.dismiss();
					showPop = false;
					enableForm();
				}
				e.printStackTrace();
			}
		}

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE:
				// Dividing by 3 maps the 0 to 300 total to 0 to 100. Halfway through the second
				// image, (100 + 50) / 3 = 50.
				app_upload_progressbar.setProgress(nowProgress / 3);
				break;
			case GET_PAHT_SCUCCESS:
				HashMap<String, String> imgpaths = new HashMap<String, String>();
				String path = (String) msg.obj;
				list.add(path);
				int currentNum = msg.arg1;
				// If images remain the next index is uploaded; after the last one the certificate
				// request is sent.
				if (currentNum < imgList.size() - 1) {
					uploadSingleImg(imgList, currentNum + 1);
				} else {
					requestCertificate();
				}
				break;
		
			}
		}
	};

	/**
	 * 实名认证请求接口
	 */
	private void requestCertificate() {
		// The names set in the upload callbacks are sent with the three form values copied at
		// Save.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("photo", photo);
		params.put("name", name);
		params.put("card_no", card_no);
		params.put("expired_at", expired_at);
		params.put("card_front", card_front);
		params.put("card_back", card_back);
		ApiRequest request = new ApiRequest("/certificate/person", params,
				new OnResponseListener<JSONObject>() {

					@Override
					public void onResponse(String url, JSONObject object) {
						// Back is re-enabled on every reply, so the user can leave even when the
						// form stays locked.
						backll.setEnabled(true);
						if (showPop) {
							popupWindow.dismiss();
							showPop = false;
						}
						String code = object.optString("code");
						String msg = object.optString("msg");
						// On refusal the form is unlocked for correction and the server's message
						// is shown.
						if ("-1".equals(code)) {
							enableForm();
							AppMsg.makeText(RealnameVerifyActivity.this, msg,
									Toast.LENGTH_SHORT).show();
						} else {
							// On success a toast is shown, a background thread sleeps 2.5 seconds
							// so it can be read, and then the activity finishes; the form stays
							// locked until then.
							new AsyncTask<Void, Void, Void>() {

								@Override
								protected void onPreExecute() {
									AppMsg.makeText(RealnameVerifyActivity.this, "信息保存成功",
								                     Toast.LENGTH_LONG).show();
								}

								@Override
								protected Void doInBackground(Void... params) {
									try {
										Thread.sleep(2500);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									return null;
								}

								@Override
								protected void onPostExecute(Void result) {
									finish();
								}

							}.execute();

						}
					}

					@Override
					public void OnError(String url, VolleyError error) {
						// A network error unlocks the form so Save can be tried again.
						backll.setEnabled(true);
						if (showPop) {
							popupWindow.dismiss();
							showPop = false;
							enableForm();
						}
						AppMsg.makeText(RealnameVerifyActivity.this,
								getString(R.string.app_error_login), Toast.LENGTH_SHORT)
								.show();

					}
				});
		ApiManager.add(request);

	}

	// 选择日期 dialog
	private void showDatePicker(int year, int month, int day) {
		// Callers pass a 1-based month, and it is turned into the picker's 0-based one.
		DatePickerDialog pickerDialog = new DatePickerDialog(this,R.style.AppThemeDialog,
				new OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						String monthStr, daystr;
						// The picker's month is 0-based, so 1 is added; month and day are padded
						// to two digits. monthOfYear 8 with dayOfMonth 3 gives "/09/03".
						if (monthOfYear + 1 < 10) {
							monthStr = "0" + (monthOfYear + 1);
						} else {
							monthStr = "" + (monthOfYear + 1);
						}
						if (dayOfMonth < 10) {
							daystr = "0" + dayOfMonth;
						} else {
							daystr = "" + dayOfMonth;
						}
						app_tv_expiration_time.setText(year + "/" + monthStr
								+ "/" + daystr);
					}
				}, year, month - 1, day);
		pickerDialog.show();

	}

	/**
	 * 拍照
	 * 
	 * @param type
	 */
	private void takePhoto(int type) {
		// mkdir creates only the last folder level, so the parent folder must already exist.
		File imageParentPath = new File(QuaroraApplication.sdCardImages);
		if (!imageParentPath.exists()) {
			imageParentPath.mkdir();
		}
		// Only the path of the kind being taken is assigned, so the save check sees which photos
		// were taken. Because the file names are fixed, retaking a photo of the same kind
		// overwrites the earlier capture.
		String path1 = imageParentPath + "/" + "ID_PHOTO_BY_HAND.jpg";
		String path2 = imageParentPath + "/" + "TAKE_ID_FRONT_PHOTO.jpg";
		String path3 = imageParentPath + "/" + "TAKE_ID_BACK_PHOTO.jpg";

		File dirimagpath1 = new File(imageParentPath, path1);
		File dirimagpath2 = new File(imageParentPath, path2);
		File dirimagpath3 = new File(imageParentPath, path3);
		try {
			if (!dirimagpath1.exists()) {
				dirimagpath1.createNewFile();
			}
			if (!dirimagpath2.exists()) {
				dirimagpath2.createNewFile();
			}
			if (!dirimagpath3.exists()) {
				dirimagpath3.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// EXTRA_OUTPUT makes the camera write the full image to the chosen file instead of
		// returning a thumbnail.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		switch (type) {
		case TAKE_ID_PHOTO_BY_HAND:
			imagePath1 = path1;
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(imagePath1)));
			startActivityForResult(intent, TAKE_ID_PHOTO_BY_HAND);
			// The path is queued as soon as the camera starts; onActivityResult takes it off again
			// when the capture is cancelled.
			imgList.add(imagePath1);
			break;
		case TAKE_ID_FRONT_PHOTO:
			imagePath2 = path2;
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(imagePath2)));
			startActivityForResult(intent, TAKE_ID_FRONT_PHOTO);
			imgList.add(imagePath2);
			break;
		case TAKE_ID_BACK_PHOTO:
			imagePath3 = path3;
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(imagePath3)));
			startActivityForResult(intent, TAKE_ID_BACK_PHOTO);
			imgList.add(imagePath3);
			break;

		}

	}

	public Bitmap BitmapCompress(String imagepah, View view) {
		// The first decode reads only the image size (no pixels are loaded); the second decodes
		// with the computed sample size.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		Bitmap bm = BitmapFactory.decodeFile(imagepah, opts);

		int width = opts.outWidth;
		int height = opts.outHeight;
		int view_width = view.getWidth();
		int view_height = view.getHeight();
		int scaleX = width / view_width;
		int scaleY = height / view_height;
		// The larger integer ratio of image to view is used. A 3264x2448 image in a 648x360 view
		// gives 5 and 6, so 6. The decoder rounds that down to a power of two.
		opts.inSampleSize = scaleX > scaleY ? scaleX : scaleY;

		opts.inJustDecodeBounds = false;
		bm = BitmapFactory.decodeFile(imagepah, opts);
		return bm;
	}

	protected void onDestroy() {
		super.onDestroy();
	}
	

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);  
		// Any exception while handling the capture, including decoding, is only printed.
		try {
			// Any result other than OK is handled as a cancel in the branches below.
			if (resultCode == RESULT_OK) {
			
				if (requestCode == TAKE_ID_PHOTO_BY_HAND) {
					app_ll_photo1.setVisibility(View.GONE);
					app_iv_photo1.setVisibility(View.VISIBLE);

					// The photo is decoded at about the size of the container that was tapped, so
					// a full camera image is not kept in memory.
					Bitmap bitmap = BitmapCompress(imagePath1,app_ll_photo);
					app_iv_photo1.setImageBitmap(bitmap);
					
					

				} else if (requestCode == TAKE_ID_FRONT_PHOTO) {
					app_ll_photo2.setVisibility(View.GONE);
					app_iv_photo2.setVisibility(View.VISIBLE);
					app_iv_photo2.setImageBitmap(BitmapCompress(imagePath2,app_ll_idcard_front));
					
				} else if (requestCode == TAKE_ID_BACK_PHOTO) {
					app_ll_photo3.setVisibility(View.GONE);
					app_iv_photo3.setVisibility(View.VISIBLE);
					app_iv_photo3.setImageBitmap(BitmapCompress(imagePath3,app_ll_idcard_back));
					
				}

			} else if (requestCode == TAKE_ID_PHOTO_BY_HAND) {
				// A cancelled capture takes back what takePhoto queued. The path stays only when
				// an earlier capture of this kind is shown.
				imgList.remove(imagePath1);
				imagePath1 = app_iv_photo1.getVisibility() == View.VISIBLE ? imagePath1 : null;
			} else if (requestCode == TAKE_ID_FRONT_PHOTO) {
				imgList.remove(imagePath2);
				imagePath2 = app_iv_photo2.getVisibility() == View.VISIBLE ? imagePath2 : null;
			} else if (requestCode == TAKE_ID_BACK_PHOTO) {
				imgList.remove(imagePath3);
				imagePath3 = app_iv_photo3.getVisibility() == View.VISIBLE ? imagePath3 : null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
