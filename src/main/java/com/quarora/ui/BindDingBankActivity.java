/*
 * Lets the user bind a bank card. On creation it fetches the selectable banks from
 * /user/bank/prepare into the shared bankname list. Tapping the bank-name view opens a dialog
 * built from that list, and the chosen row sets both the displayed name and banknameid. The
 * confirm button starts disabled, and three text watchers enable it only when the bank name, card
 * number and address are all non-blank. Confirming posts the three values to /user/bank/index;
 * both back paths return to MyBalanceCopyRightActivity with CLEAR_TOP.
 */
package com.quarora.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.bean.BankName;
import com.quarora.bean.Bankinfo;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiRequest;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.simple.SimpleBaseAdapter;
import com.quarora.commons.tools.DialogUtils;
import com.quarora.commons.widgets.customeloading.KyLoadingBuilder;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.google.gson.Gson;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class BindDingBankActivity extends BaseActivity{
	private RelativeLayout app_ll_back;
	private Button app_btu_sure;
	private EditText app_et_bankid;
	private TextView app_tv_bankname;
	/**
	 * Bank list taken from the prepare response by setBankName. It is null until that response
	 * arrives, and the dialog and adapter index into it directly.
	 */
	private ArrayList<BankName> bankname;
	private EditText app_bank_info;
	/**
	 * Id of the bank picked in the dialog, sent as bank_code. It stays null until a row is tapped.
	 */
	private String banknameid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_bind_ding_bank);
		// Must run before the next line, because it binds every view field that setEnabled and the
		// later callbacks use.
		setLister();
		app_btu_sure.setEnabled(false);
		requestUserBankPrepare();
	}
	   @Override
	protected void onResume() {
		super.onResume();
		ZhugeSDK.getInstance().track(BindDingBankActivity.this, "绑定银行卡界面");
	}
	/**
	 * Shows a loader that can be dismissed by an outside tap or the back key, then requests the
	 * bank list. Both callbacks dismiss the loader first. A "-1" code shows the server message;
	 * any other code parses data into Bankinfo and stores its bank_code list.
	 */
	private void requestUserBankPrepare() {
	    final KyLoadingBuilder builder = new KyLoadingBuilder(this);
	    builder.setIcon(R.drawable.loading02);
	    builder.setText("正在加载中...");
	    builder.setOutsideTouchable(true);
	    builder.setBackTouchable(true);
	    builder.show();
	    ApiRequest request = new ApiRequest("/user/bank/prepare",null,new OnResponseListener<JSONObject>() {
			@Override
			public void onResponse(String url, JSONObject object) {
				builder.dismiss();
				String code = object.optString("code");
				String msg = object.optString("msg");
				// Only the literal "-1" counts as failure. Any other code, including an empty one
				// when the key is absent, is treated as success.
				if("-1".equals(code)){
					AppMsg.makeText(BindDingBankActivity.this, msg, 0).show();
				}else{
					Gson gson = new Gson();
					JSONObject data = object.optJSONObject("data");
					Bankinfo bankinfo = gson.fromJson(data.toString(), Bankinfo.class);
					if(bankinfo!=null){
						setBankName(bankinfo);
					}
				}
			}
			@Override
			public void OnError(String url, VolleyError error) {
				builder.dismiss();
				AppMsg.makeText(BindDingBankActivity.this, getString(R.string.app_error_login), 0).show();
			}
		});
	    ApiManager.add(request);
	}
    /**
     * Hides the soft keyboard for both edit texts before leaving the screen; each call targets the
     * window token of its own field.
     */
    private void exitKeyBoard() {
		InputMethodManager immbankid = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		immbankid.hideSoftInputFromWindow(app_et_bankid.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		InputMethodManager bankinfoimm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		bankinfoimm.hideSoftInputFromWindow(app_bank_info.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
	}
	/**
	 * Sends the current card number and address as typed, without trimming, plus the selected bank
	 * id. On success the activity finishes; on a "-1" code it stays open and shows the message. No
	 * loader is shown for this request.
	 */
	private void requestUserBankIndex() {
	    HashMap<String,String> params = new HashMap<String,String>();
	    params.put("bank_code", banknameid);
	    params.put("bank_no", app_et_bankid.getText().toString());
	    params.put("bank_address", app_bank_info.getText().toString());
	    ApiRequest request = new ApiRequest("/user/bank/index", params, new OnResponseListener<JSONObject>() {
			@Override
			public void onResponse(String url, JSONObject object) {
				String code = object.optString("code");
				String msg = object.optString("msg");
				if("-1".equals(code)){
					AppMsg.makeText(BindDingBankActivity.this, msg, 0).show();
				}else{
					BindDingBankActivity.this.finish();
				}
			}
			@Override
			public void OnError(String url, VolleyError error) {
				AppMsg.makeText(BindDingBankActivity.this, getString(R.string.app_error_login), 0).show();
			}
		});
	    ApiManager.add(request);
	}
	/**
	 * Keeps a reference to the parsed list, so the dialog adapter sees whatever this last stored.
	 */
	protected void setBankName(Bankinfo bankinfo) {
       	bankname = bankinfo.bank_code;
	}
	/**
	 * Inflates the bank-name dialog, fills its list from bankname, and wires the cancel button to
	 * dismiss it without changing the selection.
	 */
	public void setDialog() {
		DialogUtils.showDialog(this, R.layout.app_bank_name_dialog,
				new DialogUtils.DialogBack() {
					@Override
					public void setInitDataAndListener(View view,
							final Dialog dialog) {
						ListView listview=(ListView) view.findViewById(R.id.app_ll_bankname);
						listview.setAdapter(new BankNameAdapter());
						listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// Setting the name text here fires the bank-name watcher, so the
								// confirm button's state is re-evaluated right after a pick.
								app_tv_bankname.setText(bankname.get(position).name);
								// The id comes from the same position as the name, keeping the
								// shown name and the submitted bank_code in step.
								banknameid=bankname.get(position).id;
								dialog.dismiss();
							}
						});
                        Button btucancel=(Button) view.findViewById(R.id.app_btu_cancle);
                        btucancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
					}
				});
	}
	/**
	 * The hardware back key is handled like the back row, except the keyboard is not hidden.
	 * Returning true consumes the event, so the default back handling does not run as well.
	 */
	@Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				Intent intent = new Intent(this,MyBalanceCopyRightActivity.class);
				// CLEAR_TOP removes activities above an existing MyBalanceCopyRightActivity in the
				// task instead of stacking a new one over them.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
	private void setLister() {
        app_ll_back = (RelativeLayout) findViewById(R.id.app_ll_back);
        app_tv_bankname=(TextView) findViewById(R.id.app_tv_bankname);
        app_et_bankid=(EditText) findViewById(R.id.app_et_bankid);
        app_bank_info=(EditText) findViewById(R.id.app_bank_info);
        app_btu_sure=(Button) findViewById(R.id.app_btu_sure);
		app_ll_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitKeyBoard();
				Intent intent = new Intent(BindDingBankActivity.this,MyBalanceCopyRightActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
		app_btu_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 requestUserBankIndex();
			}
		});
		app_tv_bankname.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The empty branch makes a tap do nothing until a non-empty list has loaded,
					// which keeps the adapter from reading a null list.
					if(bankname==null||bankname.size()==0){}else{
						setDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		app_bank_info.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				try {
					// The address is checked twice, so the effective rule is that the address,
					// bank name and card number must each be non-empty after trimming. For
					// example, an address of "  " trims to "", which greys out and disables the
					// button.
					if(!TextUtils.isEmpty(app_bank_info.getText().toString().trim())&&!TextUtils.isEmpty(app_tv_bankname.getText().toString().trim())
							&&!TextUtils.isEmpty(app_bank_info.getText().toString().trim())&&!TextUtils.isEmpty(app_et_bankid.getText().toString().trim())){
						// The background swap gives the visual cue for the enabled state; the grey
						// drawable below marks the disabled one.
						app_btu_sure.setBackgroundResource(R.drawable.app_infomation__item);
						app_btu_sure.setEnabled(true);
					}else{
						app_btu_sure.setBackgroundResource(R.drawable.app_circle_graybtu);
						app_btu_sure.setEnabled(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Repeats the enable rule for card-number edits, so typing in any of the three fields
		// updates the button. Unlike the address watcher, it has no try/catch.
		app_et_bankid.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(!TextUtils.isEmpty(app_bank_info.getText().toString().trim())&&!TextUtils.isEmpty(app_tv_bankname.getText().toString().trim())
						&&!TextUtils.isEmpty(app_bank_info.getText().toString().trim())&&!TextUtils.isEmpty(app_et_bankid.getText().toString().trim())){
					app_btu_sure.setBackgroundResource(R.drawable.app_infomation__item);
					app_btu_sure.setEnabled(true);
				}else{
					app_btu_sure.setBackgroundResource(R.drawable.app_circle_graybtu);
					app_btu_sure.setEnabled(false);
				}
			}
		});
		// Fires when a dialog pick sets the bank name, which is the only place the shown code
		// writes this text.
		app_tv_bankname.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(!TextUtils.isEmpty(app_bank_info.getText().toString().trim())&&!TextUtils.isEmpty(app_tv_bankname.getText().toString().trim())
						&&!TextUtils.isEmpty(app_bank_info.getText().toString().trim())&&!TextUtils.isEmpty(app_et_bankid.getText().toString().trim())){
					app_btu_sure.setBackgroundResource(R.drawable.app_infomation__item);
					app_btu_sure.setEnabled(true);
				}else{
					app_btu_sure.setBackgroundResource(R.drawable.app_circle_graybtu);
					app_btu_sure.setEnabled(false);
				}
			}
		});
	}
	/**
	 * Caches a row's name TextView on the recycled view through setTag, so getView avoids repeated
	 * lookups.
	 */
	class ViewHolder{TextView name;}
	/**
	 * Reads the outer bankname list on every call. It relies on the dialog opening only after that
	 * list is non-null and non-empty.
	 */
	class BankNameAdapter extends SimpleBaseAdapter<BankName>{
		@Override
		public int getCount() {
			return bankname.size();
		}
		@Override
		public BankName getItem(int position) {
			return bankname.get(position);
		}
		@Override
		public long getItemId(int position) {
			// The position doubles as the id, because the adapter never reorders the list.
			return position;
		}
		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewholder;
			// A row layout is inflated only when no recycled view is offered; otherwise the holder
			// stored on the view is reused.
			if(convertView==null){
				convertView=View.inflate(BindDingBankActivity.this, R.layout.app_bank_name_item, null);
				viewholder=new ViewHolder();
				viewholder.name=(TextView) convertView.findViewById(R.id.app_tv_name);
				convertView.setTag(viewholder);
			}else{
				viewholder=(ViewHolder) convertView.getTag();
			}
			viewholder.name.setText(bankname.get(position).name);
			return convertView;
		}
		
	}
}
