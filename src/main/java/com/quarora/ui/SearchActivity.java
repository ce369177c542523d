/*
 * Runs a search screen: a search box, a history list and a two-tab ViewPager of result fragments,
 * exposing the current keyword through getMyKeyword. The keyword comes from a VIEW intent's URI, a
 * "searname" extra, the keyboard search key or a tapped history row. Each path stores it in
 * myKeyword, usually hides the history list, and calls setAdapter to rebuild the pager. History is
 * persisted through ConfigurationIM under "config_search_history" and mirrored in
 * historySearchData, which backs the list adapter.
 */
package com.quarora.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.quarora.R;
import com.quarora.commons.config.Configuration;
import com.quarora.commons.config.ConfigurationIM;
import com.quarora.commons.widgets.ScllorTabView;
import com.quarora.ui.fragment.BaseFragment;
import com.quarora.ui.fragment.BehinderFragment;
import com.quarora.ui.fragment.RoleFragment;

import java.util.ArrayList;

/**
 * 搜索页面
 */
public class SearchActivity extends BaseActivity {
	private TextView app_search_tv1;
	private TextView app_search_tv2;
	private EditText app_et_search;
	private ScllorTabView app_viewpager_point;
	private ViewPager app_search_viewpager;
	private LinearLayout app_ll_search_cancel;// 取消搜索
	private LinearLayout app_ll_search_result;// 搜索结果
	private InputMethodManager inputManager;// 键盘管理器
	protected InputMethodManager imm;// 键盘管理器
	/**
	 * Filled in initView with exactly two fragments; index 0 and 1 match the tab texts, the
	 * page-change colours and the pager adapter's positions.
	 */
	public ArrayList<BaseFragment> pages = new ArrayList<BaseFragment>();
	private ImageView app_iv_clear_text;

	private ListView app_lv_search_history;
	private ArrayAdapter<String> myArrayAdapter;
	/**
	 * The same list object is handed to myArrayAdapter, so adding to or clearing it and then
	 * notifying the adapter updates the history rows.
	 */
	public ArrayList<String> historySearchData;
	private View footer_view;
	private View header_view;
	/**
	 * Overwritten by every search path just before setAdapter runs.
	 */
	private String myKeyword;

	public String getMyKeyword() {
		return myKeyword;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_search1_layout);
		// initView must run before initData, because initData writes to the views and calls
		// setAdapter, which needs pages already filled.
		initView();

		initData();

	}

	private void initData() {
		// 通过 VIEW Intent 进入时，取路径最后一段作为关键字；否则读取 searname 参数
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}

		// An intent with any non-empty action other than VIEW does nothing here; only an intent
		// with no action reads the extra.
		if (!TextUtils.isEmpty(intent.getAction())) {
			String action = intent.getAction();
			if (Intent.ACTION_VIEW.equals(action)) {
				Uri uri = intent.getData();

				if (uri != null && uri.getPath() != null) {
					String encodedPath = uri.getPath();
					// The last path segment is taken decoded. For example, "/search/abc"
					// gives "abc". A path without a slash gives the whole path, because
					// lastIndexOf returns -1 and -1 + 1 is 0.
					myKeyword = encodedPath.substring(encodedPath
							.lastIndexOf("/") + 1);
					app_et_search.setText(myKeyword);
					// Unlike the extra branch below, this leaves the history and result panels as
					// initView set them.
					setAdapter();
				}
				
			}
		} else {
			if (!TextUtils.isEmpty(intent.getStringExtra("searname"))) {
				myKeyword = intent.getStringExtra("searname");
				// Shows the result panel and hides history before loading the pager.
				app_ll_search_result.setVisibility(View.VISIBLE);
				app_lv_search_history.setVisibility(View.GONE);
				app_et_search.setText(myKeyword);
				setAdapter();
			}
		}
	}

	private void exitKeyBoard() {
		imm.hideSoftInputFromWindow(app_et_search.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@SuppressWarnings("deprecation")
	private void initView() {

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		app_et_search = (EditText) findViewById(R.id.app_et_search);
		// Moves the cursor to the end of whatever text the layout supplied.
		app_et_search.setSelection(app_et_search.length());
		// The configured placeholder replaces the layout hint only when it is non-empty.
		if (!TextUtils.isEmpty(Configuration
				.getString("config_search_place_holder"))) {
			app_et_search.setHint(Configuration
					.getString("config_search_place_holder"));
		}


		app_ll_search_cancel = (LinearLayout) findViewById(R.id.app_ll_search_cancel);

		app_ll_search_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SearchActivity.this.finish();
				exitKeyBoard();
				// Passing 0 and 0 after finish turns off the closing animation.
				overridePendingTransition(0, 0);
			}
		});
		// 键盘管理器
		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// Focus is requested first so the soft keyboard opens for the search box.
		app_et_search.requestFocus();
		inputManager.showSoftInput(app_et_search, 0);

		/*
		 *  点击搜索键展示搜索结果
		 */

		app_et_search.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean flag = false;
				// 3 is the value of EditorInfo.IME_ACTION_SEARCH; other actions return false and
				// fall through to default handling.
				if (actionId == 3) {// 点了键盘的搜索键,搜索框有内容的时候

					// Blank or whitespace-only input starts no search, yet the search action is
					// still consumed because flag becomes true below.
					if (!TextUtils.isEmpty(app_et_search.getText().toString()
							.trim())) {

						app_ll_search_result.setVisibility(View.VISIBLE);
						app_lv_search_history.setVisibility(View.GONE);
						myKeyword = app_et_search.getText().toString().trim();
						setAdapter();
						// 点击键盘搜索键后 将键盘隐藏
						if (inputManager.isActive()) {// 软件盘已打开

							inputManager.hideSoftInputFromWindow(
									v.getApplicationWindowToken(), 0);

						}

						if (!TextUtils.isEmpty(app_et_search.getText()
								.toString().trim())) {
							boolean inseartSuccess;
							// The in-memory list grows only when the store reports the keyword was
							// stored, keeping the visible history in step with what is saved.
							inseartSuccess = ConfigurationIM
									.putHistorySearchList(
											"config_search_history", app_et_search.getText()
													.toString().trim());
							if (inseartSuccess) {
								historySearchData.add(myKeyword);
								myArrayAdapter.notifyDataSetInvalidated();
							}
						}
					}
					flag = true;
				}

				return flag;
			}
		});
		// 编辑框变化事件
		app_et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// An empty s means the box was empty before this edit, so the configured hint is
				// reapplied.
				if (TextUtils.isEmpty(s)) {
					if (!TextUtils.isEmpty(Configuration
							.getString("config_search_place_holder"))) {
						app_et_search.setHint(Configuration
								.getString("config_search_place_holder"));
					}
				}

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Uses trimmed text, so typing only spaces keeps the clear icon hidden.
				if (TextUtils.isEmpty(app_et_search.getText().toString()
						.trim())) {

					app_iv_clear_text.setVisibility(View.GONE);

				} else {
					app_iv_clear_text.setVisibility(View.VISIBLE);
				}
			}
		});

		app_search_tv1 = (TextView) findViewById(R.id.app_search_tv1);
		app_search_tv2 = (TextView) findViewById(R.id.app_search_tv2);
		app_search_viewpager = (ViewPager) findViewById(R.id.app_search_viewpager);
		app_iv_clear_text = (ImageView) findViewById(R.id.app_iv_clear_text);

		app_viewpager_point = (ScllorTabView) findViewById(R.id.app_viewpager_point);

		// Two tabs, one per fragment added below.
		app_viewpager_point.setTabNum(2);

		pages.add(new BehinderFragment());

		pages.add(new RoleFragment());

		app_search_viewpager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// The selected tab gets the write colour and the other light_white.
				if (arg0 == 0) {
					app_search_tv1.setTextColor(getResources().getColor(
							R.color.write));
					app_search_tv2.setTextColor(getResources().getColor(
							R.color.light_white));
				} else if (arg0 == 1) {
					app_search_tv1.setTextColor(getResources().getColor(
							R.color.light_white));
					app_search_tv2.setTextColor(getResources().getColor(
							R.color.write));
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// Feeds the page index and scroll fraction to the indicator, so halfway from page
				// 0 to page 1 passes (0, 0.5).
				app_viewpager_point.setOffset(arg0, arg1);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		app_search_tv1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				app_search_viewpager.setCurrentItem(0);
			}
		});
		app_search_tv2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				app_search_viewpager.setCurrentItem(1);
			}
		});

		// 清空编辑框中的关键字
		app_iv_clear_text.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Setting empty text triggers afterTextChanged, which hides this icon again.
				app_et_search.setText("");
			}
		});

		// Reads only the layout's initial text; initData or a later search replaces it.
		myKeyword = app_et_search.getText().toString();

		app_lv_search_history = (ListView) findViewById(R.id.app_lv_search_history);
		app_ll_search_result = (LinearLayout) findViewById(R.id.app_ll_search_result);
		app_lv_search_history = (ListView) findViewById(R.id.app_lv_search_history);
		historySearchData = getHistorySearchData();
		// Each history string is bound to the text view app_tv_search_history_item_text inside the
		// row layout.
		myArrayAdapter = new ArrayAdapter<String>(this,
				R.layout.app_search_history_item_layout,
				R.id.app_tv_search_history_item_text, historySearchData);
		header_view = View.inflate(this, R.layout.app_search_header_view, null);
		footer_view = View.inflate(this, R.layout.app_search_footer_view, null);
		footer_view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Clears the stored history, then the in-memory copy, then removes the header and
				// footer so the emptied list shows no extra rows.
				ConfigurationIM.clearHistorySearchList("config_search_history");
				historySearchData.clear();
				myArrayAdapter.notifyDataSetChanged();

				app_lv_search_history.removeHeaderView(header_view);
				app_lv_search_history.removeFooterView(footer_view);

			}
		});
		app_lv_search_history
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Toggles the soft keyboard rather than hiding it outright.
						imm.toggleSoftInput(0,
								InputMethodManager.HIDE_NOT_ALWAYS);
						app_ll_search_result.setVisibility(View.VISIBLE);
						app_lv_search_history.setVisibility(View.GONE);
						// 列表带有头部视图，位置需减一
						myKeyword = historySearchData.get(position - 1);
						app_et_search.setText(myKeyword);

						setAdapter();
						// Runs after setText so the cursor lands at the end of the new keyword.
						app_et_search.setSelection(myKeyword.length());
						// A tapped keyword is stored again and, on success, appended again, so the
						// same term can appear in more than one row.
						boolean inseartSuccess = ConfigurationIM
								.putHistorySearchList("config_search_history",
										myKeyword);
						if (inseartSuccess) {
							historySearchData.add(myKeyword);
							myArrayAdapter.notifyDataSetInvalidated();
						}
					}

				});
		// The header count check stops the header and footer from being added twice; both are
		// added as non-selectable views, so clicks on them reach neither the footer row's
		// selection nor the item listener's position logic.
		if (historySearchData.size() > 0
				&& app_lv_search_history.getHeaderViewsCount() == 0) {
			app_lv_search_history.addHeaderView(header_view, null, false);
			app_lv_search_history.addFooterView(footer_view, null, false);
			app_lv_search_history.setVisibility(View.VISIBLE);
			app_lv_search_history.setAdapter(myArrayAdapter);
			app_ll_search_result.setVisibility(View.GONE);
			app_lv_search_history.setAdapter(myArrayAdapter);
		} else {
			// With no saved history the pager is shown and loaded at once, so the result tabs
			// appear even before any keyword is entered.
			app_lv_search_history.setVisibility(View.GONE);
			app_search_viewpager.setVisibility(View.VISIBLE);
			setAdapter();
		}

	}

	private void setAdapter() {

		// A fresh adapter is built on every call; setting it on the pager makes the pager reload
		// its pages for the current myKeyword.
		SearchFragmentAdapter FragmentAdapter = new SearchFragmentAdapter(
				getSupportFragmentManager());

		FragmentAdapter.notifyDataSetChanged();

		app_search_viewpager.setAdapter(FragmentAdapter);
	}

	/**
	 * 搜索历史
	 */
	private ArrayList<String> getHistorySearchData() {
		ArrayList<String> historySearchList = ConfigurationIM
				.getHistorySearchList("config_search_history");

		return historySearchList;

	}

	/**
	 * Serves the same fragment instances from pages by position, so the count is always
	 * pages.size(), which is two here.
	 */
	public class SearchFragmentAdapter extends FragmentStatePagerAdapter {

		public SearchFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			return pages.get(arg0);
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// Reporting POSITION_NONE for every object makes the pager treat each page as changed
			// whenever the data set is notified, so pages are rebuilt instead of reused.
			return POSITION_NONE;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event (repeat count 0) closes the screen without animation;
		// repeats from a held key go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			SearchActivity.this.finish();
			overridePendingTransition(0, 0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
