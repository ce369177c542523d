/*
 * Shows a searchable, alphabetically sorted list of country dialing codes and returns the chosen
 * one to the caller. initView builds the views, a fixed header block from headInfos and the
 * adapter over countyCodeInfos. initData then sorts that same list and refreshes the adapter, so
 * initView must run first. Typing in the search field calls filterData, which gives the adapter a
 * filtered, sorted list and toggles the header and the no-results text. Tapping any row sets
 * RESULT_OK with its mobile_prefix under the "code" extra and finishes with a slide-down
 * animation.
 */
package com.quarora.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quarora.R;
import com.quarora.bean.CountyCodeInfo;
import com.quarora.commons.widgets.customecountycode.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CountyCodeActivityBackup extends BaseActivity {

	private EditText app_et_county;
	private ListView app_lv_county;
	private TextView app_tv_dialog;
	private TextView app_tv_nocode;
	private SideBar app_sidebar_index;
	private CountyCodeAdapter countyCodeAdapter;
	private ImageView app_iv_clear_text;
	private LinearLayout app_ll_head;
	private View headView;

	/**
	 * Master list; the adapter starts on this same instance, so sorting it in place (in initData,
	 * or in filterData with an empty query) reorders what the list shows.
	 */
	private ArrayList<CountyCodeInfo> countyCodeInfos = new ArrayList<CountyCodeInfo>();
	/**
	 * Rows for the fixed header above the list; the header is built once in initView from whatever
	 * this holds at that moment.
	 */
	private ArrayList<CountyCodeInfo> headInfos = new ArrayList<CountyCodeInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: initData calls notifyDataSetChanged on the adapter that initView creates.
		initView();
		initData();
	}

	private void initData() {
		// Case-insensitive because both English names are upper-cased, e.g. "chad" and "China"
		// compare as "CHAD" before "CHINA".
		Collections.sort(countyCodeInfos, new Comparator<CountyCodeInfo>() {

			@Override
			public int compare(CountyCodeInfo lhs, CountyCodeInfo rhs) {
				return lhs.country_english.toUpperCase().compareTo(
						rhs.country_english.toUpperCase());
			}
		});
		countyCodeAdapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Applied after super.onBackPressed so the closing transition uses the slide-down
		// animation.
		overridePendingTransition(R.anim.slide_in_bottom,
				R.anim.slide_out_bottom);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * An empty query restores the header and reuses countyCodeInfos itself rather than a copy.
	 * Otherwise it keeps entries whose country_english or country contains the text as a
	 * case-sensitive substring, so "chi" does not match "China". The result is sorted, handed to
	 * the adapter, and the no-results text shows only when nothing matched.
	 */
	private void filterData(String filterStr) {
		ArrayList<CountyCodeInfo> filterDateList = new ArrayList<CountyCodeInfo>();

		if (TextUtils.isEmpty(filterStr)) {
			app_ll_head.setVisibility(View.VISIBLE);
			filterDateList = countyCodeInfos;
			app_tv_nocode.setVisibility(View.GONE);
		} else {
			app_ll_head.setVisibility(View.GONE);
			filterDateList.clear();
			for (CountyCodeInfo sortModel : countyCodeInfos) {
				String englishname = sortModel.country_english;
				String chinaname = sortModel.country;
				if (englishname.indexOf(filterStr.toString()) != -1
						|| chinaname.indexOf(filterStr.toString()) != -1) {
					filterDateList.add(sortModel);
				}
			}
		}
		// 根据a-z进行排序
		Collections.sort(filterDateList, new Comparator<CountyCodeInfo>() {
			@SuppressLint("DefaultLocale")
			@Override
			public int compare(CountyCodeInfo lhs, CountyCodeInfo rhs) {
				return lhs.country_english.toUpperCase().compareTo(
						rhs.country_english.toUpperCase());
			}
		});
		// updateListView swaps the adapter's list reference, so each later filter starts again
		// from countyCodeInfos rather than from the last result.
		countyCodeAdapter.updateListView(filterDateList);
		if (filterDateList.size() == 0) {
			app_tv_nocode.setVisibility(View.VISIBLE);
		} else {
			app_tv_nocode.setVisibility(View.GONE);
		}
	}

	private void initView() {
		setContentView(R.layout.app_countycode_activity_layout);
		app_et_county = (EditText) findViewById(R.id.app_et_county);
		app_lv_county = (ListView) findViewById(R.id.app_lv_county);

		headView = View.inflate(this, R.layout.app_county_head_view, null);
		app_ll_head = (LinearLayout) headView.findViewById(R.id.app_ll_head);

		// Header rows reuse the list item layout: only the first shows its category label and only
		// the last hides its divider, so with three entries row 0 has the label and row 2 has no
		// line.
		for (int i = 0; i < headInfos.size(); i++) {
			final CountyCodeInfo countyCodeInfo = headInfos.get(i);
			View headViewitem = View.inflate(this,
					R.layout.app_county_code_item, null);
			TextView app_tv_category = (TextView) headViewitem
					.findViewById(R.id.app_tv_category);
			TextView app_tv_ch_name = (TextView) headViewitem
					.findViewById(R.id.app_tv_ch_name);
			TextView app_tv_eng_name = (TextView) headViewitem
					.findViewById(R.id.app_tv_eng_name);
			TextView app_tv_code = (TextView) headViewitem
					.findViewById(R.id.app_tv_code);
			View app_line_bg = headViewitem.findViewById(R.id.app_line_bg);
			if (i == 0) {
				app_tv_category.setVisibility(View.VISIBLE);
				app_tv_category.setText(countyCodeInfo.category);
			} else {
				app_tv_category.setVisibility(View.GONE);
			}
			if (i == headInfos.size() - 1) {
				app_line_bg.setVisibility(View.GONE);
			} else {
				app_line_bg.setVisibility(View.VISIBLE);
			}
			app_tv_ch_name.setText(countyCodeInfo.country);
			app_tv_eng_name.setText(countyCodeInfo.country_english);
			app_tv_code.setText(countyCodeInfo.mobile_prefix);

			app_ll_head.addView(headViewitem);

			// Each listener captures its own final countyCodeInfo, so a tapped header row returns
			// its own prefix.
			headViewitem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("code", countyCodeInfo.mobile_prefix);
					CountyCodeActivityBackup.this.setResult(RESULT_OK, intent);
					CountyCodeActivityBackup.this.finish();
					CountyCodeActivityBackup.this.overridePendingTransition(
							R.anim.slide_in_bottom, R.anim.slide_out_bottom);
				}
			});
		}
		// Added before setAdapter further down, an order older Android releases require for
		// addHeaderView.
		app_lv_county.addHeaderView(headView);
		app_sidebar_index = (SideBar) findViewById(R.id.app_sidebar_index);
		app_tv_dialog = (TextView) findViewById(R.id.app_tv_dialog);
		app_tv_nocode = (TextView) findViewById(R.id.app_tv_nocode);
		app_iv_clear_text = (ImageView) findViewById(R.id.app_iv_clear_text);

		app_iv_clear_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text fires onTextChanged, so filterData runs with an empty string
				// and the full list and header come back.
				app_et_county.setText("");
			}
		});
		app_sidebar_index.setTextView(app_tv_dialog);
		// 设置右侧触摸监听
		app_sidebar_index
				.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

					@Override
					public void onTouchingLetterChanged(String s) {
						// 该字母首次出现的位置
						int position = countyCodeAdapter
								.getPositionForSection(s.substring(0, 1));
						// Adapter positions exclude the header while ListView positions count it,
						// so the header count is added; -1 means no row has that category and the
						// list stays where it is.
						if (position != -1) {
							app_lv_county.setSelection(position
									+ app_lv_county.getHeaderViewsCount());
						}

					}
				});
		countyCodeAdapter = new CountyCodeAdapter(this, countyCodeInfos);
		app_lv_county.setAdapter(countyCodeAdapter);
		app_et_county.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Filtering runs on every edit, using the whole current text.
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Groups rows by their category field: the first row of a group shows the category label and
	 * the last hides its divider.
	 */
	public class CountyCodeAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<CountyCodeInfo> list = null;

		public CountyCodeAdapter(Context mContext,
				ArrayList<CountyCodeInfo> list) {
			this.mContext = mContext;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void updateListView(ArrayList<CountyCodeInfo> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder viewHolder = null;
			final CountyCodeInfo countyCodeInfo = list.get(position);
			// Recycled rows keep their child views in a ViewHolder tag, so findViewById runs only
			// when a row is first inflated.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.app_county_code_item, null);
				viewHolder.app_tv_category = (TextView) convertView
						.findViewById(R.id.app_tv_category);
				viewHolder.app_tv_ch_name = (TextView) convertView
						.findViewById(R.id.app_tv_ch_name);
				viewHolder.app_tv_eng_name = (TextView) convertView
						.findViewById(R.id.app_tv_eng_name);
				viewHolder.app_tv_code = (TextView) convertView
						.findViewById(R.id.app_tv_code);
				viewHolder.app_line_bg = convertView
						.findViewById(R.id.app_line_bg);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();

			}
			// These checks assume rows of the same category sit next to each other in the list.
			String section = getSectionForPosition(position);
			if (position == getPositionForSection(section)) {
				viewHolder.app_tv_category.setVisibility(View.VISIBLE);
				viewHolder.app_tv_category.setText(countyCodeInfo.category);
			} else {
				viewHolder.app_tv_category.setVisibility(View.GONE);
			}
			// The getCount() - 1 test is needed because getLastPositionForSection returns -1 for a
			// group that runs to the end of the list.
			if (position == getLastPositionForSection(section)
					|| position == getCount() - 1) {
				viewHolder.app_line_bg.setVisibility(View.GONE);
			} else {
				viewHolder.app_line_bg.setVisibility(View.VISIBLE);
			}
			viewHolder.app_tv_ch_name.setText(countyCodeInfo.country);
			viewHolder.app_tv_eng_name.setText(countyCodeInfo.country_english);
			viewHolder.app_tv_code.setText(countyCodeInfo.mobile_prefix);
			// Set again on every bind so a recycled row returns the prefix of the entry it now
			// shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("code", countyCodeInfo.mobile_prefix);
					CountyCodeActivityBackup.this.setResult(RESULT_OK, intent);
					CountyCodeActivityBackup.this.finish();
					CountyCodeActivityBackup.this.overridePendingTransition(
							R.anim.slide_in_bottom, R.anim.slide_out_bottom);
				}
			});
			return convertView;
		}

		public String getSectionForPosition(int position) {
			String sortStr = list.get(position).category;
			return sortStr;
		}

		/**
		 * Linear scan for the first row whose category equals the upper-cased section, so only
		 * categories stored in upper case ever match; returns -1 when none does.
		 */
		public int getPositionForSection(String section) {
			for (int i = 0; i < getCount(); i++) {
				String sortStr = list.get(i).category;
				if (section.toUpperCase().equals(sortStr)) {
					return i;
				}
			}
			return -1;
		}

		/**
		 * Returns the index just before the first row that ends a run of matching categories, e.g.
		 * categories A, A, B give 1 for "a". A group that reaches the end of the list, or a
		 * section not present, gives -1.
		 */
		public int getLastPositionForSection(String section) {
			boolean has = false;
			for (int i = 0; i < getCount(); i++) {
				String sortStr = list.get(i).category;
				if (section.toUpperCase().equals(sortStr)) {
					has = true;
				} else if (has) {
					return i - 1;
				}
			}
			return -1;
		}

		class ViewHolder {
			TextView app_tv_category;
			TextView app_tv_ch_name;
			TextView app_tv_eng_name;
			TextView app_tv_code;
			View app_line_bg;
		}
	}

}
