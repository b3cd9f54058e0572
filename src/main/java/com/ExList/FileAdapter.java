/*
 * Feeds an ExpandableListView with files grouped by day, from two parallel lists the caller
 * builds: the day labels and, at the same position, that day's files. Each row view is inflated
 * anew and filled from the file's name, length and modification time. Each row is then tagged with
 * an int pair, so a click or long-press handler can map the view back to its group and child
 * through Lw_Get_Group and Lw_Get_Child.
 */
package com.ExList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbevia.main.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Files grouped by day: group i is the day group.get(i), and its files are child.get(i). Each row
 * view is tagged with its positions, child -1 for a group row.
 */
public class FileAdapter extends BaseExpandableListAdapter {
	private LayoutInflater inflater = null;
	private List<String> group = null;
	private List<List<File>> child = null;
	/**
	 * Picks the row icon: 2 gives the video icon, and any other value gives the photo icon.
	 */
	private int index = 0;

	public FileAdapter(Context context, List<String> group, List<List<File>> child, int index) {
		this.inflater = LayoutInflater.from(context);
		this.group = group;
		this.child = child;
		this.index = index;
	}

	@Override
	public int getGroupCount() {
		return group.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return child.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return group.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return child.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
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
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		// convertView is never reused, so every call builds a new row and the tag set below always
		// belongs to this position.
		View view = inflater.inflate(R.layout.group, parent, false);
		((TextView) view.findViewById(R.id.gdate)).setText(group.get(groupPosition));
		((TextView) view.findViewById(R.id.gcount)).setText(
				String.valueOf(getChildrenCount(groupPosition)));
		// Child -1 marks a group row, so a caller can tell it from a file row through
		// Lw_Get_Child.
		view.setTag(new int[] { groupPosition, -1 });
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		File file = (File) getChild(groupPosition, childPosition);
		// The size is divided by 1024.0 and shown with one decimal, so a 2048-byte file reads 2.0
		// KB. The date uses Locale.US, so the format does not follow the device locale.
		View view = inflater.inflate(R.layout.child, parent, false);
		((ImageView) view.findViewById(R.id.imgView)).setImageResource(
				index == 2 ? R.drawable.list_video : R.drawable.list_photo);
		((TextView) view.findViewById(R.id.name)).setText(file.getName());
		((TextView) view.findViewById(R.id.size)).setText(
				String.format(Locale.US, "%.1f KB", file.length() / 1024.0));
		((TextView) view.findViewById(R.id.date)).setText(new SimpleDateFormat(
				"yyyy-MM-dd HH:mm", Locale.US).format(new Date(file.lastModified())));
		view.setTag(new int[] { groupPosition, childPosition });
		return view;
	}

	/** The group's own list, so that files added to it show. */
	public List<File> GetGroupFiles(int groupPosition) {
		return child.get(groupPosition);
	}

	/**
	 * Reads the pair set by getGroupView or getChildView; a view without that tag fails with an
	 * exception rather than returning a position.
	 */
	public int Lw_Get_Group(View view) {
		return ((int[]) view.getTag())[0];
	}

	public int Lw_Get_Child(View view) {
		return ((int[]) view.getTag())[1];
	}
}
