/*
 * Lets the user rate an order with one to five stars and an optional text, then submits the rating
 * to the server. initView routes every click to onClick, where star taps set score and redraw the
 * stars through changValue, and the submit button calls requestEvaluate. The order_id comes from
 * the launching Intent in initData. On a reply whose code is not "-1", the keyboard is hidden and
 * the activity finishes with RESULT_OK.
 */
package com.quarora.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiRequest;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EvaluateActivity extends BaseActivity implements View.OnClickListener{

	private RelativeLayout app_rl_back;
	private ImageView app_iv_start1;
	private ImageView app_iv_start2;
	private ImageView app_iv_start3;
	private ImageView app_iv_start4;
	private ImageView app_iv_start5;
	private Button app_btn_evalute;
	private EditText app_et_content;
	/**
	 * 0 means no star chosen yet; star taps set 1 to 5, and nothing resets it.
	 */
	private int score = 0;
	/**
	 * Null when the launching Intent has no "order_id" extra.
	 */
	private String order_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before initView, whose findViewById calls need the inflated layout.
		setContentView(R.layout.app_evaluate_layout);
		initView();
		initData();
	}
	private void initData() {
		order_id = getIntent().getStringExtra("order_id");
	}

	private void exitKeyBoard() {
		// Uses the text field's window token; called before finishing from back and after a
		// successful submit.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(app_et_content.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		
	}
	/**
	 * The back area, all five stars and the submit button share this activity as listener and are
	 * told apart by view id in onClick.
	 */
	private void initView() {
		app_rl_back = findViewById(R.id.app_rl_back);
		app_iv_start1 = findViewById(R.id.app_iv_start1);
		app_iv_start2 = findViewById(R.id.app_iv_start2);
		app_iv_start3 = findViewById(R.id.app_iv_start3);
		app_iv_start4 = findViewById(R.id.app_iv_start4);
		app_iv_start5 = findViewById(R.id.app_iv_start5);
		app_btn_evalute = findViewById(R.id.app_btn_evalute);
		app_et_content = findViewById(R.id.app_et_content);
		
		app_rl_back.setOnClickListener(this);
		app_iv_start1.setOnClickListener(this);
		app_iv_start2.setOnClickListener(this);
		app_iv_start3.setOnClickListener(this);
		app_iv_start4.setOnClickListener(this);
		app_iv_start5.setOnClickListener(this);
		app_btn_evalute.setOnClickListener(this);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sends a tracking event each time the screen comes to the front.
		ZhugeSDK.getInstance().track(this, "订单评价界面");
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_rl_back:
			exitKeyBoard();
			finish();
			break;
		case R.id.app_iv_start1:
			score = 1;
			changValue(1);
			break;
		case R.id.app_iv_start2:
			score = 2;
			changValue(2);
			break;
		case R.id.app_iv_start3:
			score = 3;
			changValue(3);
			break;
		case R.id.app_iv_start4:
			score = 4;
			changValue(4);
			break;
		case R.id.app_iv_start5:
			score = 5;
			changValue(5);
			break;
		case R.id.app_btn_evalute:
			String description = app_et_content.getText().toString().trim();
			
			// Blocked only when both are missing, so text alone is sent with score "0" and stars
			// alone with an empty description.
			if (score==0&&TextUtils.isEmpty(description)){
				AppMsg.makeText(this, "请打分或填写评价后再提交",0).show();
			}else {
				// The type is always sent as "1".
				requestEvaluate(order_id, description, "1", score+"");
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Posts order_id, description, type and score to "/score/modify" through ApiManager's queue;
	 * the reply arrives later in the listener, so the activity stays open until then.
	 */
	public void requestEvaluate(String order_id, String description,String type,String score){
		Map<String, String> params = new HashMap<String, String>();
        params.put("order_id", order_id);
        params.put("description", description);
        params.put("type", type);
        params.put("score", score.trim());
        ApiRequest request = new ApiRequest("/score/modify",
                params, new OnResponseListener<JSONObject>() {

			@Override
				public void onResponse(String url, JSONObject jo) {
				// optString returns an empty string for a missing code, so a reply without one
				// counts as success.
				String code = jo.optString("code");
				jo.optString("msg");
				// Only "-1" is treated as rejection, and it reuses the prompt from the empty-form
				// check.
				if ("-1".equals(code)){
					AppMsg.makeText(EvaluateActivity.this, "请打分或填写评价后再提交",0).show();
				}else {
					exitKeyBoard();
					setResult(RESULT_OK);
					finish();
				}

			}

			@Override
			public void OnError(String url, VolleyError error) {
				// A request failure shows a string resource message and leaves the form open for
				// another try.
				AppMsg.makeText(EvaluateActivity.this, getString(R.string.app_error_login),0).show();
			}
        });
        ApiManager.add(request);
	
	}
	/**
	 * Paints the first num stars red and the rest gray, e.g. 3 gives red, red, red, gray, gray; a
	 * num outside 1 to 5 leaves the stars unchanged.
	 */
	private void changValue(int num){

		if (num==1){
			app_iv_start1.setImageResource(R.drawable.icon_star_red);
			app_iv_start2.setImageResource(R.drawable.icon_star_gray);
			app_iv_start3.setImageResource(R.drawable.icon_star_gray);
			app_iv_start4.setImageResource(R.drawable.icon_star_gray);
			app_iv_start5.setImageResource(R.drawable.icon_star_gray);

		}else if(num==2){
			app_iv_start1.setImageResource(R.drawable.icon_star_red);
			app_iv_start2.setImageResource(R.drawable.icon_star_red);
			app_iv_start3.setImageResource(R.drawable.icon_star_gray);
			app_iv_start4.setImageResource(R.drawable.icon_star_gray);
			app_iv_start5.setImageResource(R.drawable.icon_star_gray);

		}else if(num==3){
			app_iv_start1.setImageResource(R.drawable.icon_star_red);
			app_iv_start2.setImageResource(R.drawable.icon_star_red);
			app_iv_start3.setImageResource(R.drawable.icon_star_red);
			app_iv_start4.setImageResource(R.drawable.icon_star_gray);
			app_iv_start5.setImageResource(R.drawable.icon_star_gray);

		}else if(num==4){
			app_iv_start1.setImageResource(R.drawable.icon_star_red);
			app_iv_start2.setImageResource(R.drawable.icon_star_red);
			app_iv_start3.setImageResource(R.drawable.icon_star_red);
			app_iv_start4.setImageResource(R.drawable.icon_star_red);
			app_iv_start5.setImageResource(R.drawable.icon_star_gray);

		}else if(num==5){
			app_iv_start1.setImageResource(R.drawable.icon_star_red);
			app_iv_start2.setImageResource(R.drawable.icon_star_red);
			app_iv_start3.setImageResource(R.drawable.icon_star_red);
			app_iv_start4.setImageResource(R.drawable.icon_star_red);
			app_iv_start5.setImageResource(R.drawable.icon_star_red);
		}
	}

}
