/*
 * Feeds an Android expandable list from a list of TimeLineGroupInfo: each group gives a header row
 * built from its TimeLineParent, and child rows built from its TimeLineChild entries. Counts and
 * lookups read straight from the list given to the constructor, so the caller owns that list and
 * must call notifyDataSetChanged after changing it. Row views are inflated and filled on each
 * call, and the header image is loaded through the Universal Image Loader singleton, which expects
 * the loader to be set up before any header is drawn.
 */
package com.quarora.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarora.R;
import com.quarora.bean.TimeLineChild;
import com.quarora.bean.TimeLineGroupInfo;
import com.quarora.bean.TimeLineParent;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TimeLineExpandableListAdapter extends BaseExpandableListAdapter {
	private Context context;
	/**
	 * Held by reference, not copied; group and child positions index straight into it.
	 */
	private List<TimeLineGroupInfo> group;
	private LayoutInflater mChildInflater;
	private LayoutInflater mGroupInflater;

	public TimeLineExpandableListAdapter(Context context,
			List<TimeLineGroupInfo> group) {
		this.context = context;
		this.group = group;
		this.mChildInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mGroupInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getGroupCount() {
		return group.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The child count comes from the group itself, so getChildView's lookups must stay within
		// getChildSize.
		return group.get(groupPosition).getChildSize();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return group.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return group.get(groupPosition).getChild(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are only positions, and child ids repeat across groups, which is why hasStableIds
		// reports false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A new row is inflated on every call with no parent; convertView is not consulted.
		View group = mGroupInflater.inflate(
				R.layout.app_timeline_parent_layout, null);
		TextView app_tv_album_time=(TextView) group.findViewById(R.id.app_tv_album_time);
		TextView app_tv_album_name=(TextView) group.findViewById(R.id.app_tv_album_name);
		TextView app_tv_singer_name=(TextView) group.findViewById(R.id.app_tv_singer_name);
		ImageView app_iv_album=(ImageView) group.findViewById(R.id.app_iv_album);
		TimeLineGroupInfo groupinfo=this.group.get(groupPosition);
		// A null group entry leaves the layout's default texts and image.
		if(groupinfo!=null){
			TimeLineParent parentinfo=groupinfo.getParentInfo();
			app_tv_album_time.setText(parentinfo.issutime);
			app_tv_album_name.setText(parentinfo.album_title);
			app_tv_singer_name.setText(parentinfo.singers);
			// Loads the icon URL into the image view asynchronously, so the image may appear after
			// the row is shown.
			ImageLoader.getInstance().displayImage(parentinfo.album_icon, app_iv_album);
		}
		return group;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View child = mGroupInflater.inflate(
				R.layout.app_timeline_children_layout, null);
		TextView app_tv_song_sort=(TextView) child.findViewById(R.id.app_tv_song_sort);
		TextView app_tv_song_name=(TextView) child.findViewById(R.id.app_tv_song_name);
		TextView app_tv_roles=(TextView) child.findViewById(R.id.app_tv_roles);
		// Reads the child from the list directly, the same lookup getChild performs.
		TimeLineChild childinfo=this.group.get(groupPosition).getChild(childPosition);
		if(childinfo!=null){
			app_tv_song_sort.setText(childinfo.song_sort);
			app_tv_song_name.setText(childinfo.song_name);
			app_tv_roles.setText(childinfo.role_names);
		}
		return child;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Reporting children as not selectable keeps the list from treating taps on them as child
		// clicks.
		return false;
	}

}
