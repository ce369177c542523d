/*
 * Reads the code and msg fields of a JSON response. It shows error text through AppMsg, taken from
 * the response, from a given string, or from the app_error_login string resource.
 */
package com.quarora.commons.tools;

import android.content.Context;
import android.util.Log;

import com.quarora.R;
import com.quarora.commons.widgets.customtoast.AppMsg;

import org.json.JSONObject;

/**
 * Android 项目通用Json Response处理类
 */
public class ResponseUtil {

	public static boolean isResponseOk(JSONObject response) {
		
		// optString gives "" for a missing code and turns a number into text. So a missing code
		// and a numeric 0 both count as success, while {"code":"1"} does not.
		String result = response.optString("code");
		Log.i(">>>>>>>", "response code: " + result);
		if (result == null || result.equals("")) {
			result = "0";
		}

		return result.equals("0");
	}

	public static String responseMessage(JSONObject response) {
		return response.optString("msg");
	}
	
	public static void showErrorMessage(Context context) {
		showErrorMessage(context, context
				.getString(R.string.app_error_login));
	}

	public static void showErrorMessage(Context context, JSONObject response) {
		String errorMessage = responseMessage(response);

		showErrorMessage(context, errorMessage);
	}

	public static void showErrorMessage(Context context, String errorMessage) {
		AppMsg.makeText(context, errorMessage, 0).show();
	}
	
}
