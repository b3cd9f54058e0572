/*
 * Posts and cancels one status-bar notification for the activity given to setActivity, and posts
 * it only while the app's process is not in the foreground. setActivity has to be called first
 * because every method reads context. showNotification calls isAppOnBackground and then
 * postNotification. The flag field records a post, so cancelNotification removes notification id 5
 * only after a post.
 */
package com.lorbevia.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

public class NotificationExtend 
{
	private Activity context;
	
	private final String TAG = "TONY";
	/**
	 * True from postNotification until cancelNotification.
	 */
	private boolean flag = false;
	
	public NotificationExtend()
	{
		
	}
	
	public void setActivity(Activity context)
	{
		this.context = context;
	}
	
	public void showNotification()
	{
		if(isAppOnBackground() == false)
		{
			Log.e(TAG, "---Foreground---");
		}
		else
		{
			Log.e(TAG, "---Background---");
			postNotification();
		}
	}

	public void postNotification()
	{
		NotificationManager notificationManager = 
    		(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Log.e(TAG, "");
		Notification notification = new Notification(R.drawable.bluelover_lauch, 
					                   		         "WIFI_CAM", 
                                                     System.currentTimeMillis());
		// Ongoing, auto-cancel and lights are combined into one flags value with bitwise OR.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		CharSequence contentTitle = "WIFI_CAM";
		CharSequence contentText = "WIFI_CAM";
		// Targets the class of the supplied activity as a MAIN/LAUNCHER intent. SINGLE_TOP reuses
		// that activity if it is already on top.
		Intent notificationIntent = new Intent(context, context.getClass());
		
		notificationIntent.setAction(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); 
		// Request code 0 with FLAG_UPDATE_CURRENT makes repeated posts update the same
		// PendingIntent instead of creating new ones.
		PendingIntent contentIntent = PendingIntent.getActivity(context,
									  0,
									  notificationIntent,
									  PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		// Id 5 is also used by cancelNotification. Posting again replaces the existing
		// notification.
		notificationManager.notify(5, notification); 	
				
		flag = true;
	}
	
	public void cancelNotification()
	{
		if(flag == true)
		{
			NotificationManager notificationManager = 
	    		(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(5);
			flag = false;
		}
		
	}
	
	//判断Background
	public boolean isAppOnBackground()
	{
		// Returns true when a running process named after this package is not in the foreground.
		// Returns false if the process list or the package name is null.
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		
		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		
		String packageName = context.getPackageName();
		if (appProcesses == null || packageName == null) 
		{
			return false ;
		}
		
		// Matches processes by name against the package name. The first match that is not
		// IMPORTANCE_FOREGROUND returns true, and if none match the method returns false.
		for(RunningAppProcessInfo appProcess : appProcesses)
		{
			if(appProcess.processName.equals(packageName)
					&& appProcess.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
			{
				return true;
			}
		}
		return false;
	}
}
