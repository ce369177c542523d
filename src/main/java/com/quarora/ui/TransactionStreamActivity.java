/*
 * Shows the user's account statement as a paged list. requestUserAccountStatement sends a page
 * number and a limit of 20 to /user/account/statement, parses the "data" array with Gson into
 * Transaction objects and adds them to the shared transactions list, which TransactionAdapter
 * renders. The first load from onCreate shows a blocking loading dialog, a swipe refresh goes back
 * to page 1 and replaces the list, and scrolling onto the footer fetches the next page and appends
 * it. The footer also serves as the has-more flag: it is shown only after a full page of 20, and
 * the scroll listener loads more only while it is visible. currentPaper and isLoadingMore are the
 * state shared between these paths.
 */
package com.quarora.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.bean.Transaction;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiRequest;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.simple.SimpleBaseAdapter;
import com.quarora.commons.widgets.customeloading.KyLoadingBuilder;
import com.quarora.commons.widgets.customtoast.AppMsg;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransactionStreamActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Next page number to request, 1-based. After each non-empty page it is incremented; a refresh
	 * resets it to 1.
	 */
	private int currentPaper = 1;

	/**
	 * True while a load-more request is in flight. Both response callbacks clear it, so a second
	 * scroll to the footer cannot send a duplicate page request.
	 */
	private boolean isLoadingMore = false;

	private TransactionAdapter adapter;

	@Override
	@SuppressLint("ResourceAsColor")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_transaction_stream);

		setView();
		// The activity itself is the refresh listener, so a swipe ends up in onRefresh.
		app_transaction_stream_refresh.setOnRefreshListener(this);
        app_transaction_stream_refresh.setColorScheme(android.R.color.holo_blue_bright,  
	             android.R.color.holo_green_light,  
	             android.R.color.holo_orange_light,  
	             android.R.color.holo_red_light);
		// isfirst is true only here, so only the initial load shows the loading dialog; refreshes
		// rely on the swipe indicator instead.
		requestUserAccountStatement(true, false);
	}

	ListView app_ll_transaction_stream;
	private LinearLayout app_ll_footer;
	RelativeLayout app_ll_back;
	SwipeRefreshLayout app_transaction_stream_refresh;

	private void setView() {
		app_ll_back = (RelativeLayout) findViewById(R.id.app_ll_back);
		app_ll_transaction_stream = (ListView) findViewById(R.id.app_ll_transaction_stream);
		View view = View.inflate(this, R.layout.app_listview_footer, null);
		app_ll_footer = (LinearLayout) view.findViewById(R.id.app_ll_footer);
		app_ll_transaction_stream.addFooterView(view);
		app_transaction_stream_refresh = (SwipeRefreshLayout) findViewById(R.id.app_transaction_stream_refresh);

		app_ll_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		app_ll_transaction_stream.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// load the next page once the list comes to rest on the footer
				if (scrollState == SCROLL_STATE_IDLE
						&& app_ll_footer.getVisibility() == View.VISIBLE) {
					// getCount includes the footer view added in setView, so position count-1 is
					// the footer row itself.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						requestUserAccountStatement(false, true);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		ZhugeSDK.getInstance().track(this, "交易流水界面");
	}

	/**
	 * The one list shared with the adapter. Rows are appended on load-more and cleared only after
	 * a successful refresh response, so the old rows stay on screen while a request runs or if it
	 * fails.
	 */
	private ArrayList<Transaction> transactions = new ArrayList<Transaction>();

	private void requestUserAccountStatement(boolean isfirst, boolean isUpLoad) {
		// currentPaper is 1 only before any page has arrived or right after a reset, so there is
		// nothing to continue from yet.
		if (currentPaper == 1 && isUpLoad) {
			return;
		}
		if (isUpLoad && isLoadingMore) {
			return;
		}
		if (isUpLoad) {
			isLoadingMore = true;
		}
		// Any request that is not a load-more starts over from the first page. Because this
		// happens before the params are built, the request sends start=1.
		if (!isUpLoad) {
			currentPaper = 1;
		}
		final KyLoadingBuilder builder = new KyLoadingBuilder(this);
		builder.setIcon(R.drawable.loading02);
		builder.setText("正在加载中...");
		builder.setOutsideTouchable(true);
		builder.setBackTouchable(true);
		if (isfirst) {
			builder.show();
		}
		HashMap<String, String> params = new HashMap<String, String>();
		// "start" carries the page number, not a row offset. With 20 rows per page, the third page
		// is sent as start=3, limit=20.
		params.put("start", "" + currentPaper);
		params.put("limit", "20");
		ApiRequest apiRequest = new ApiRequest("/user/account/statement", params,
				new OnResponseListener<JSONObject>() {

					@Override
					public void onResponse(String url, JSONObject object) {
						app_transaction_stream_refresh.setRefreshing(false);
						// The dialog is dismissed even when show() was never called, as happens
						// for refresh and load-more.
						builder.dismiss();
						if (isUpLoad) {
							isLoadingMore = false;
						}

						String code = object.optString("code");
						String msg = object.optString("msg");
						if ("-1".equals(code)) {
							AppMsg.makeText(TransactionStreamActivity.this,
									msg, 0).show();
						} else {
							if (!isUpLoad) {
								// Cleared here rather than before the request, so a refresh swaps
								// the list contents in one step.
								transactions.clear();
							}
							Gson gson = new Gson();

							JSONArray jsonArray = object.optJSONArray("data");
							ArrayList<Transaction> transaction = gson.fromJson(
									jsonArray.toString(),
									new TypeToken<ArrayList<Transaction>>() {
									}.getType());
							if (transaction.size() == 0 || transaction == null) {
								app_ll_footer.setVisibility(View.GONE);
								if (isUpLoad) {
									AppMsg.makeText(
											TransactionStreamActivity.this,
											"没有更多数据了", 0)
											.show();
								} else {
									AppMsg.makeText(
											TransactionStreamActivity.this,
											"暂无数据", 0).show();
								}
							} else {
								// Only non-empty pages advance the counter. Example: the first
								// page returns 20 rows, so currentPaper becomes 2, the footer
								// shows, and the next scroll requests start=2.
								currentPaper++;
								transactions.addAll(transaction);
								// A page shorter than 20 means the server has run out of rows.
								// Hiding the footer then also stops the scroll listener from
								// asking again.
								if (transaction.size() == 20) {
									app_ll_footer.setVisibility(View.VISIBLE);
								} else {
									app_ll_footer.setVisibility(View.GONE);
									if (isUpLoad) {
										AppMsg.makeText(
												TransactionStreamActivity.this,
												"没有更多数据了", 0)
												.show();
									}
								}
							}
							// This runs for empty pages too, so the adapter is created even when
							// there is no data.
							setAdapter();
						}
					}

					@Override
					public void OnError(String url, VolleyError error) {
						app_transaction_stream_refresh.setRefreshing(false);
						builder.dismiss();
						if (isUpLoad) {
							isLoadingMore = false;
						}
						// The shared error string is shown whatever the cause of the failure. The
						// page counter is unchanged, so the same page is asked for again next
						// time.
						AppMsg.makeText(TransactionStreamActivity.this,
								getString(R.string.app_error_login),
								0).show();
					}
				});
		ApiManager.add(apiRequest);
	}

	/**
	 * The first call creates the adapter and attaches it to the list; later calls only notify it.
	 * Both paths hand over the same transactions list.
	 */
	protected void setAdapter() {
		if (adapter == null) {
			adapter = new TransactionAdapter(transactions);
			app_ll_transaction_stream.setAdapter(adapter);
		} else {
			adapter.onDateChange(transactions);
		}
	}

	/**
	 * Holds the row's text views in the convertView tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView amount;
		TextView description;
		TextView create_at;
	}

	class TransactionAdapter extends SimpleBaseAdapter<Transaction> {

		private ArrayList<Transaction> transactions;

		public TransactionAdapter(ArrayList<Transaction> transactions) {
			this.transactions = transactions;
		}

		@Override
		public Transaction getItem(int position) {
			return transactions.get(position);
		}

		@Override
		public int getCount() {
			return transactions.size();
		}

		@Override
		public long getItemId(int position) {
			return super.getItemId(position);
		}

		/**
		 * Swaps the backing list and redraws the rows. With the shared list passed in, the
		 * reference stays the same and only the notification matters.
		 */
		public void onDateChange(ArrayList<Transaction> transactions) {
			this.transactions = transactions;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A null convertView means a new row must be inflated and tagged; otherwise the holder
			// saved in its tag is reused.
			ViewHolder viewholder = null;
			if (convertView == null) {
				convertView = View.inflate(TransactionStreamActivity.this,
						R.layout.app_transaction_stream_item, null);
				viewholder = new ViewHolder();

				viewholder.amount = (TextView) convertView
						.findViewById(R.id.app_tv_amount);
				viewholder.create_at = (TextView) convertView
						.findViewById(R.id.app_tv_create_at);
				viewholder.description = (TextView) convertView
						.findViewById(R.id.app_tv_description);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			Transaction transaction = transactions.get(position);
			// A pay_type of "2" (spending) shows a full-width minus, and any other value shows a
			// plus.
			if (!TextUtils.isEmpty(transaction.pay_type)
					&& !TextUtils.isEmpty(transaction.amount)) {
				if (transaction.pay_type.equals("2")) {
					viewholder.amount.setText("－" + transaction.amount);
				} else {
					viewholder.amount.setText("＋" + transaction.amount);
				}
			} else {
				// Each field is blanked when empty, because a recycled row would otherwise keep
				// the previous transaction's text.
				viewholder.amount.setText("");
			}

			if (!TextUtils.isEmpty(transaction.description)) {
				viewholder.description.setText(transaction.description);
			} else {
				viewholder.description.setText("");
			}

			if (!TextUtils.isEmpty(transaction.create_at)) {
				try {
					// create_at is a unix timestamp in seconds
					Date date = new Date(Long.parseLong(transaction.create_at)
							* 1000);
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					// The zone is fixed at GMT+8 whatever the device setting. For example,
					// create_at "0" is shown as 1970-01-01 08:00:00.
					sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
					String date_str = sdf.format(date);
					viewholder.create_at.setText(date_str);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				viewholder.create_at.setText("");
			}
			return convertView;
		}
	}

	/**
	 * Swipe refresh reloads from page 1 and replaces the list.
	 */
	@Override
	public void onRefresh() {
		requestUserAccountStatement(false, false);
	}

}
