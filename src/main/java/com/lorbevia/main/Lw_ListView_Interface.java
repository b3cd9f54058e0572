/*
 * Lists media files of one type from a chosen storage folder in an expandable list, grouped by the
 * day each file was last modified. The starting intent's "index" picks the type (0 audio, 1 image,
 * 2 video), which drives both FilterFile and the MIME type used to open a file. Candidate storage
 * roots come from the mount table. The chosen folder is kept in the "savepath" preferences and is
 * changed through a spinner. group and child are lists shared with FileAdapter: initData fills
 * them, and the click, long-press and delete handlers read and change them before telling the
 * adapter to refresh.
 */
package com.lorbevia.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ExList.FileAdapter;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public class Lw_ListView_Interface extends Activity {
	FileAdapter adapter = null;
	static Date DT;
	/**
	 * This field is static, so every instance shares it. onCreate sets it from the intent, and
	 * both the file filter and FileAdapter read it.
	 */
	static int index = -1;
	/**
	 * MIME type used to open files. Because it is static, an index that matches no case keeps
	 * whatever an earlier call set.
	 */
	static String format = "image/*";
	private TextView path_select_notice = null;
	private Spinner path_select_spinner = null;
	private TextView notice = null; // 警告没有文件夹拌随explorer 的小 widget
	/**
	 * Number of mount points GetPath found, which is how many entries of location and savepath are
	 * in use.
	 */
	private int count = 0;
	private int cur_index = 0;
	private List<String> select_list = new ArrayList<String>();
	ArrayAdapter<String> select_adapter = null;
	ExpandableListView expandList;
	Activity activity;
	String activity_cur_path = null;
	/**
	 * Spinner labels; position i labels savepath[i], the i-th mount found.
	 */
	String[] location = {"SD0/DCIM", "SD1/DCIM", "SD2/DCIM", "SD3/DCIM", "SD4/DCIM"};
	private String[] savepath = new String[5];
	private boolean first = true;

	public static final int MENU_ADD = Menu.FIRST; /* 新建 */
	public static final int MENU_DELETE = Menu.FIRST + 1; /* 删除 */
	
	/**
	 * group holds one day string per group, and child holds that group's file list at the same
	 * index as initData builds them.
	 */
	List<String> group;
	List<List<File>> child;
	List<File> temp;
	
	public void initialData() {
		group = new ArrayList<String>();
		child = new ArrayList<List<File>>();
	}
	
	/**
	 * Starts a new group with a one-file list. The name and the list share an index as long as
	 * group and child grow together.
	 */
	public void addInfo(String group_name, File file) {
		group.add(group_name);
		List<File> item = new ArrayList<File>();
		item.add(file);
		child.add(item);
	}
	
	public void addInfo(File file, List<File> items) {
		// A file already in items changes nothing; otherwise the file is appended to items, and
		// items is appended to child.
		if (items.indexOf(file) == -1) {
			items.add(file);
			child.add(items);
		}
	}
	
	private class ItemLongClicked implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// A child position of -1 opens no dialog. Returning false leaves the long press
			// unconsumed.
			int childlocation = adapter.Lw_Get_Child(view);
			int grouplocation = adapter.Lw_Get_Group(view);
			if (childlocation != -1)
				Delete_Dialog(childlocation, grouplocation);
			return false;
		}

	}
	
	private class GroupClicked implements ExpandableListView.OnGroupClickListener {

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			// Returning true consumes the tap, so the list does not expand or collapse groups.
			// They stay as opened in onCreate and in the spinner handler.
			return true;
		}
	}
	
	private class ChildClicked implements ExpandableListView.OnChildClickListener {

		/**
		 * 點Child item 動作
		 * */
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			// The child is read through the adapter. An unreadable entry only shows a notice. A
			// readable folder is listed into the current groups without clearing them, and a
			// readable file goes to a viewer.
			File file = (File) adapter.getChild(groupPosition, childPosition);
			// get the selected item
			if (file.canRead()) {
				if (file.isDirectory()) {
					initData(file);
				} else {
					openFile(file);
				}
			} else {
				// open a Dialog to notice user
				new AlertDialog.Builder(Lw_ListView_Interface.this)
						.setTitle(R.string.Point).setMessage(
								R.string.authority).setPositiveButton(
								android.R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

									}

								})
						.show();
			}
			return false;
		}
	}
	
	private void ChildAdd(int groupposition,File file){

		temp = adapter.GetGroupFiles(groupposition);
		this.addInfo(file, temp);
	}
	
	private void ChildDelete(int grouplocation,int childlocation) {
		
		temp = adapter.GetGroupFiles(grouplocation);
		// Removal is by position, so childlocation must be an index within that group's list.
		temp.remove(childlocation);
		
		// An emptied group is dropped from both group and child at grouplocation, which keeps the
		// two lists aligned.
		if(temp.isEmpty())
		{
			group.remove(grouplocation);
			child.remove(grouplocation);
		}
		else
		{
			child.add(temp);
		}
		adapter.notifyDataSetChanged();
		if(group.isEmpty()){
			notice.setVisibility(View.VISIBLE);
		}
	}	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		
		getWindow().addFlags(
				android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(
				android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN,
				android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.list);

		Intent intent = getIntent();
		// The intent must carry an integer extra "index"; with no extras, getExtras returns null
		// and this line throws.
		index = (Integer) intent.getExtras().get("index");
		this.SetFormat(this.index);
		activity = this;

		this.path_select_notice = (TextView) this.findViewById(R.id.path_select_notice);
		this.path_select_notice.setText(R.string.Select_save_path);
		this.path_select_spinner = (Spinner) this.findViewById(R.id.path_select_spinner);	
		expandList = (ExpandableListView)this.findViewById(R.id.list);

		notice = (TextView) this.findViewById(R.id.notice); // 沒有資料通告訊息
		notice.setVisibility(View.GONE);
		
		expandList.setGroupIndicator(null);
	
		expandList.setOnGroupClickListener(new GroupClicked());	//點group item
		expandList.setOnChildClickListener(new ChildClicked());	//點Child action
		expandList.setOnItemLongClickListener(new ItemLongClicked());	//長按Child 刪除
		
		this.initialData();
		// The adapter is built on the still-empty lists, and initView then fills them through
		// initData.
		adapter = new FileAdapter(this,group,child,index);	//資料來源
		expandList.setAdapter(adapter);
		
		// Mount roots are read before the spinner loop, which compares each of them with the
		// stored path.
		this.savepath = this.GetPath();
		// 得到现在的路径
		this.activity_cur_path = this.ReadSharedPreferences();
		// Stored paths end in "/DCIM/", and the path is "none" when nothing has been saved yet.
		// initView creates the folder if it is missing and then lists it.
		this.initView(); // 初始化
		
		// 展开所有group 
		int groupcount = expandList.getCount();
		for(int flag=0; flag<groupcount; ++flag)
		{	
			expandList.expandGroup(flag);
		}
		/*****Spinner****/
		for (int i = 0; i < this.count; i++) {		
			this.select_list.add(this.location[i]);
			// Selects the spinner position whose mount plus "/DCIM/" equals the stored path. With
			// no match, the selection stays at 0.
			if (this.activity_cur_path.equals(this.savepath[i] + "/DCIM/")) {
				this.cur_index = i;
			}
		}
		this.select_adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, this.select_list);
		this.select_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.path_select_spinner.setAdapter(this.select_adapter);
		this.path_select_spinner.setPromptId(R.string.Save_Path);
		// set default Selection
		this.path_select_spinner.setSelection(this.cur_index);
		this.path_select_spinner.setOnItemSelectedListener(new ItemSelected());
		// With one mount or none there is nothing to choose, so the spinner and its label are
		// hidden.
		if (this.count <= 1) {
			this.path_select_spinner.setVisibility(View.GONE);
			this.path_select_notice.setVisibility(View.GONE);
		}
	}

	/** 列舉所有的路徑 */
	private String[] GetPath() {
		String line;
		String[] buffer = new String[5];
		Process proc;
		try {
			proc = Runtime.getRuntime().exec("mount");
			InputStream is = proc.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			while ((line = br.readLine()) != null) {
				// Example: the line "dev /mnt/card vfat rw" contains neither "secure" nor "asec",
				// contains "fat" (also matching vfat), and yields column 1, "/mnt/card". Each
				// match fills the next of the 5 buffer slots, and unfilled slots stay null.
				if (!line.contains("secure") && !line.contains("asec")) {
					if (line.contains("fat")) {
						String columns[] = line.split(" ");
						if (columns != null && columns.length > 1) {
							buffer[this.count] = columns[1];
							this.count++;
						}
					}// contains("fat")
				}// !contains("secure") && !contains("asec")
			}// while()
			proc.destroy();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If starting or reading fails, the error is only printed and the paths found so far are
		// returned.
		return buffer;
	}

	/** 設置檔案類型 */
	private void SetFormat(int i) {
		// 0, 1 and 2 match the index passed in the intent; any other value leaves format
		// unchanged.
		switch (i) {
		case 0:
			format = "audio/*";
			break;
		case 1:
			format = "image/*";
			break;
		case 2:
			format = "video/*";
			break;
		default:
			break;
		}
	}

	/** 過濾檔案 */
	private boolean FilterFile(File file, int index) {
		// For an index outside 0 to 2, every entry, folders included, is accepted because the
		// default stays true.
		boolean Is_right_format = true;

		switch (index) {
		case 0: /* Voice */
			if ((file.isFile() && file.getName().toLowerCase().startsWith("audio_"))
					&& (file.getAbsolutePath().toLowerCase().endsWith(".m4a")
							|| file.getAbsolutePath().toLowerCase().endsWith(
									".m3u")
							|| file.getAbsolutePath().toLowerCase().endsWith(
									".m4b")
							|| file.getAbsolutePath().toLowerCase().endsWith(
									".m4p")
							|| file.getAbsolutePath().toLowerCase().endsWith(
									".mp2")
							|| file.getAbsolutePath().toLowerCase().endsWith(
									".mp3")
							|| file.getAbsolutePath().toLowerCase().endsWith(
									".ogg")
							|| file.getAbsolutePath().toLowerCase().endsWith(
									".wma") || file.getAbsolutePath()
							.toLowerCase().endsWith(".wav"))) {
				Is_right_format = true;
			} else {
				Is_right_format = false;
			}
			break;
		case 1: /* Image */
			// Example: "IMG_0001.JPG" lowercases to "img_0001.jpg", passes the "img_" prefix and
			// the ".jpg" suffix, and is kept, while "photo.jpg" fails the prefix. Folders fail
			// isFile under every type from 0 to 2.
			if ((file.isFile() && file.getName().toLowerCase().startsWith("img_"))
					&& (file.getAbsolutePath().toLowerCase().endsWith(".bmp")
							|| file.getAbsolutePath().toLowerCase().endsWith(
									".jpg") || file.getAbsolutePath()
							.toLowerCase().endsWith(".png"))) {
				Is_right_format = true;
			} else {
				Is_right_format = false;
			}
			break;
		case 2:/* Video */
			if ((file.isFile() && file.getName().toLowerCase().startsWith("media_"))
					&& (file.getAbsolutePath().toLowerCase().endsWith(".avi")
							|| file.getAbsolutePath().toLowerCase().endsWith(
									".m4v")
							|| file.getAbsolutePath().toLowerCase().endsWith(
									".m4u")
							|| file.getAbsolutePath().toLowerCase().endsWith(
									".mpe")
							|| file.getAbsolutePath().toLowerCase().endsWith(
									".mpeg")
							|| file.getAbsolutePath().toLowerCase().endsWith(
									".mpg")
							|| file.getAbsolutePath().toLowerCase().endsWith(
									".3gp")
							|| file.getAbsolutePath().toLowerCase().endsWith(
									".mpg4") || file.getAbsolutePath()
							.toLowerCase().endsWith(".mp4"))) {
				Is_right_format = true;
			} else {
				Is_right_format = false;
			}
			break;
		default:
			break;
		}

		return Is_right_format;
	}

	/**
	 * 删除功能
	 * */
	private void Delete_Dialog(final int childlocation,final int grouplocation) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setTitle(R.string.Point).setMessage(R.string.Delect_File)
				.setNeutralButton(R.string.OK,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The file is fetched before ChildDelete, because removing it
								// shifts the positions after it. The result of the disk delete is
								// not checked.
								File file = (File)adapter.getChild(grouplocation, childlocation);
								ChildDelete(grouplocation, childlocation);
								file.delete();
								adapter.notifyDataSetChanged();
								if (group.isEmpty() && child.isEmpty()) {
									notice.setVisibility(View.VISIBLE);
								}
							}
						}).setNegativeButton(R.string.Cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		alertBuilder.create().show();
	}

	/** 初始化內容 */
	private void initView() {
		File folder = new File(activity_cur_path);
		if (!folder.exists())
			folder.mkdirs();
		this.initData(folder); // 换目录
	}

	/**
	 * Runs the command in a su shell, followed by exit, and waits for it. Returns false only when
	 * starting, writing or waiting throws; the command's own exit status is not read.
	 */
	public static boolean RootCommand(String command) {
		Process process = null;
		DataOutputStream os = null;
		try {
			process = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(process.getOutputStream());
			os.writeBytes(command + "\n");
			os.writeBytes("exit\n");
			os.flush();
			process.waitFor();
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				process.destroy();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/** list顯示檔案名稱 */
	private void initData(final File folder) {
		FileFilter ff = new FileFilter() {
			@Override
			public boolean accept(File file) {
				return FilterFile(file, index);
			}
		};
		
		// Only entries that FilterFile accepts for the current index are listed. listFiles returns
		// null when the folder cannot be read, and then only the empty-list notice is checked.
		File[] filterFiles = folder.listFiles(ff);
		if (filterFiles != null && filterFiles.length > 0) {
			for (File tmp : filterFiles) {
				// java.sql.Date prints as year-month-day, so files are grouped per calendar day in
				// the default time zone. Example: with files a and b from day D1 and c from day
				// D2, this pass makes groups D1 [a] and D2 [c] and skips b because D1 already
				// exists. The second pass then adds b to D1 and finds a and c already present.
				DT = new Date(tmp.lastModified());
				String str = DT.toString();
				if(group.indexOf(str) == -1){					
					this.addInfo(DT.toString(), tmp);
				}
			}
			
			// The adapter is rebuilt before the second pass, because ChildAdd reads the lists
			// through adapter.GetGroupFiles.
			adapter = new FileAdapter(this,group,child,index);
			expandList.setAdapter(adapter);
			for (File tmp : filterFiles) {
				DT = new Date(tmp.lastModified());
				String str = DT.toString();
				for(int i=0;i<group.size();i++)
				{
					if(str.equals(group.get(i))){
						this.ChildAdd(i, tmp);
					}
				}
			}
		}
		// Both lists being empty means no file matched, so the notice is shown.
		if (group.isEmpty() && child.isEmpty()) {
			notice.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 直接开启档案
	 * */
	private void openFile(File f) {
		Intent intent = new Intent();
		// NEW_TASK lets the viewer start in its own task. Any failure, such as no app handling the
		// type, shows a toast instead.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		Uri uri = Uri.fromFile(f);
		intent.setDataAndType(uri, format);
		try {
			this.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(Lw_ListView_Interface.this, R.string.Unknown_type,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	/** 按实体钥返回键 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			// Back leaves this page for Lw_List_Interface, and finishing first keeps this page
			// from staying beneath it.
			Intent intent = new Intent(this, Lw_List_Interface.class);
			startActivity(intent);
		}

		return super.onKeyDown(keyCode, event);
	}

	private void WriteSharedPreferences(String path) {
		SharedPreferences user = this.getSharedPreferences("savepath",
				MODE_PRIVATE);
		SharedPreferences.Editor edit = user.edit();
		edit.putString("savepath", path);
		// commit writes synchronously. The value is the full folder path ending in "/DCIM/".
		edit.commit();
	}

	private String ReadSharedPreferences() {
		SharedPreferences preferences = this.getSharedPreferences("savepath",
				MODE_PRIVATE);
		return preferences.getString("savepath", "none");
	}

	private class ItemSelected implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes savepath in the same order as the location labels. The chosen folder
			// is saved and created if missing.
			String path = Lw_ListView_Interface.this.savepath[position] +"/DCIM/";
			Lw_ListView_Interface.this.WriteSharedPreferences(path);
			File folder = new File(path);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			// initialData swaps in fresh lists, so the previous folder's groups are dropped before
			// the new folder is read. The adapter is then rebuilt on those lists.
			Lw_ListView_Interface.this.initialData();
			Lw_ListView_Interface.this.initData(folder);
			adapter = new FileAdapter(Lw_ListView_Interface.this
					.getApplicationContext(),group,child,index);
			expandList.setAdapter(Lw_ListView_Interface.this.adapter);
			int groupcount = expandList.getCount();
			// initData shows the notice when nothing matches, so the notice is hidden again here
			// only when groups exist.
			if(groupcount>0){
				Lw_ListView_Interface.this.notice.setVisibility(View.GONE);	
			}
			
			// 展开所有group 
			for(int flag=0; flag<groupcount; flag++)
			{	
				expandList.expandGroup(flag);
			}
				
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	}

}
