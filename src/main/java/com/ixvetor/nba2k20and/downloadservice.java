/*
 * Configures the expansion downloader service. It names alarmreceiver as the class that restarts
 * the service and returns the public key and salt constants that the base service asks for.
 */
package com.ixvetor.nba2k20and;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class downloadservice extends DownloaderService
{
	private static final String BASE64_PUBLIC_KEY ="YOUR_BASE64_PUBLIC_KEY";

	private static final byte[] SALT =new byte[]{1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20};

	@Override
	public String getAlarmReceiverClassName()
	{
		return alarmreceiver.class.getName();
	}

	@Override
	public byte[] getSALT()
	{
		return SALT;
	}

	@Override
	public String getPublicKey()
	{
		return BASE64_PUBLIC_KEY;
	}
}
