/*
 * Receives the download service's alarm broadcast and asks the downloader library to restart
 * downloadservice if a download is still required. A failed package lookup is only logged.
 */
package com.ixvetor.nba2k20and;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class alarmreceiver extends BroadcastReceiver 
{
	public alarmreceiver()
	{
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		try 
		{
			DownloaderClientMarshaller.startDownloadServiceIfRequired(context,intent,downloadservice.class);	
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

}
