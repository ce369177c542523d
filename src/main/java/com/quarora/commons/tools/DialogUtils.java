/*
 * Builds and shows a full-width dialog from a layout, and lets the caller bind data and listeners
 * through DialogBack before the dialog appears. The current dialog is kept in a static field so
 * cancelDialog can close it from anywhere. An attach-state listener on the inflated view keeps
 * that field pointing at the dialog whose view is on screen.
 */
package com.quarora.commons.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.quarora.R;

public class DialogUtils {
	/**
	 * Only the most recent dialog is kept, while it is on screen; cancelDialog needs showDialog to have run first.
	 */
	private static Dialog dialog;
	public interface DialogBack {
		void setInitDataAndListener(View popView, Dialog dialog);
	}
	
	/**
	 * The context is cast to Activity to get the inflater and the window manager, so any other
	 * Context throws ClassCastException.
	 */
	public static void showDialog(Context context,int layoutId, DialogBack db) {
		View view = (View) ((Activity) context).getLayoutInflater().inflate(layoutId,null);
		dialog = new Dialog(context, R.style.transparentFrameWindowStyle);
		final Dialog shown = dialog;
		view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				dialog = shown;
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				// The field is cleared only if no later showDialog has replaced it, so dismissing
				// an older dialog does not forget a newer one.
				if (dialog == shown) {
					dialog = null;
				}
			}
		});
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		// 设置显示动画
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.FILL_PARENT;// 由于dialog自己有边框样式，故成满屏。
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;// 这种代码才能使widget中内容居中
		db.setInitDataAndListener(view, dialog);
		dialog.onWindowAttributesChanged(wl);
		// 设置显示位置
		dialog.show();

	}
	//注意，只能cancel
	public static void cancelDialog(){
		if (dialog != null) {
			dialog.cancel();
		}
	}
}
