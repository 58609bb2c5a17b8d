/*
 * Runs the expansion-file download and check for one activity through a shared instance. onCreate
 * stores the activity and posts UI setup, which creates the downloader stub and full-screen
 * progress dialog and then calls onStart. onStart compares the downloads database and disk with
 * the installed version and shows a prompt if anything is missing. Accepting starts
 * downloadservice and connects the stub, after which the service's state and progress callbacks
 * drive the dialog. On completion the files are listed from the database and checked natively in
 * the background, setting mCompleted to 1 on success; declining exits through nativeExitGame.
 */
package com.ixvetor.nba2k20and;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Messenger;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.google.android.vending.expansion.downloader.impl.DownloadInfo;
import com.google.android.vending.expansion.downloader.impl.DownloadsDB;
import com.ixvetor.vclibrary.util.vcbootbridge;

import java.io.File;

public class  expansiondownload implements IDownloaderClient
{
    /**
     * Shared instance returned by GetDownloader. initializeDownloadUI binds the downloader stub to
     * it, so callers should obtain this object through GetDownloader.
     */
    private static expansiondownload THIS = null;

	/**
	 * Returns 1 once the expansion files are found present or validated, otherwise 0. It can drop
	 * back to 0 when the no-download path finds the file missing.
	 */
	public int isDone()
	{
		return mCompleted;
	}
    /**
     * Client stub created in initializeDownloadUI; until then onStart, onResume, onPause and
     * onStop do nothing.
     */
    private IStub mDownloaderClientStub;
    private static final String LOG_TAG = "OBBDownloader";

    private ProgressBar mPB;

    private TextView mStatusText;
    private TextView mProgressFraction;
    private TextView mProgressPercent;
    private TextView mAverageSpeed;
    private TextView mTimeRemaining;

    private View mDashboard;
    private View mCellMessage;

    private Button mPauseButton;
    private Button mWiFiSettingsButton;

    /**
     * Matches the pause button's label: true shows Resume and makes the next press request
     * continue.
     */
    private boolean mStatePaused;
    private int mState;
    /**
     * Set once a download has been started from the prompt; onResume and onPause only connect or
     * disconnect after that.
     */
    private boolean mStarted = false;
    private int mCompleted = 0;

    /**
     * Proxy to the download service, set in onServiceConnected; the pause button checks it for
     * null before sending requests.
     */
    private IDownloaderService mRemoteService;

    private Activity mActivity;

    /**
     * One expansion file entry built from the downloads database: main or patch, its version code
     * and expected byte size. A size of 0 makes validation skip the entry.
     */
    private static class XAPKFile
    {
		public boolean mIsMain;
        public int mFileVersion;
        public long mFileSize;

        XAPKFile()
		{
			mIsMain = true;
            mFileVersion = 1;
            mFileSize = 0;
		}

        XAPKFile( boolean isMain, int fileVersion, long fileSize )
		{
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
        }
    }

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static expansiondownload GetDownloader()
    {
        if(THIS == null)
        {
            THIS = new expansiondownload();
        }

        return THIS;
    }

    /**
     * Gives the installed versionCode that onStart compares with the last version the downloader
     * checked; returns 0 if the package lookup fails.
     */
    public static int GetVersionCode( Activity activity )
    {
		try
		{
			PackageInfo packageInfo = activity.getPackageManager().getPackageInfo( activity.getPackageName(), 0 );

			return packageInfo.versionCode;
		}
        catch (PackageManager.NameNotFoundException e)
		{
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Must be called first: it resets completion state and posts initializeDownloadUI to the UI
     * thread, which creates the stub and dialog and then runs onStart itself.
     */
    public void onCreate( Activity activity )
	{
        mActivity = activity;

        this.mCompleted = 0;
        this.mDownloaderClientStub = null;
        this.mStarted = false;

        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                initializeDownloadUI();
            }
        });
        Log.d(LOG_TAG, "expansion downloader initialized");
    }

    /**
     * Shows a non-cancelable prompt, so the back key cannot dismiss it and the user must either
     * start the download or exit.
     */
    private void showDialog( final String title, String message )
    {
        AlertDialog.Builder builder = new AlertDialog.Builder( mActivity );

        builder.setTitle( title ).setMessage( message );

        String positive = mActivity.getResources().getString( R.string.text_dialog_ok );

        builder.setPositiveButton(positive, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialogInterface, int id)
            {
                try
				{
                    // The relaunch intent copies this activity's class, action and categories, so
                    // the PendingIntent given to the downloader reopens the same screen.
                    Intent intent = mActivity.getIntent();
                    Intent launch_intent=new Intent(mActivity, mActivity.getClass());
                    launch_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    launch_intent.setAction(intent.getAction());
                    if (intent.getCategories() != null)
                    {
                        for (String category : intent.getCategories())
                        {
                            launch_intent.addCategory(category);
                        }
                    }
                    PendingIntent pi = PendingIntent.getActivity(mActivity, 0,
                            launch_intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    // Check if we should download
                    int i = DownloaderClientMarshaller.startDownloadServiceIfRequired( mActivity, pi, downloadservice.class);
                    // A required download or license check connects the stub so callbacks reach
                    // this object, shows the progress dialog and sets mStarted so onResume and
                    // onPause manage the connection.
                    if (i != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED)
					{
                        Log.d(LOG_TAG, "LVL Check or Download Required.");
                        mDownloaderClientStub.connect( mActivity );
                        dialog.show();
                        mStarted = true;
                    }
                    else
					{
                        // The library reports nothing to download, but the main file named for the
                        // last checked version must still exist and the database must list
                        // downloads. Otherwise completion is undone and noMatchingAPK shows a
                        // dialog whose only button calls nativeExitGame.
                        mCompleted = 1;
                        Log.e( LOG_TAG, "validation finish, no need to download");

                        final DownloadsDB db = DownloadsDB.getDB( mActivity.getApplicationContext() );

                        DownloadInfo []downloadInfos = db.getDownloads();
                        Log.e(LOG_TAG, "last checked version code: " + db.getLastCheckedVersionCode());
                        String xapk = Helpers.getExpansionAPKFileName(mActivity, true, db.getLastCheckedVersionCode() );

                        boolean bNeedDownload = false;
                        File saveFileName = new File(Helpers.generateSaveFileName(mActivity, xapk));
                        if( !saveFileName.exists() )
                        {
                            bNeedDownload = true;
                        }

                        if( bNeedDownload || downloadInfos == null )
                        {
                            mCompleted = 0;
                            mStarted = true;

                            dialog.show();

                            noMatchingAPK();
                        }
                    }
                }
                catch (PackageManager.NameNotFoundException e)
				{
                    Log.e(LOG_TAG, "Cannot find own package!");
                	e.printStackTrace();
                }
            }
        });

        String negative = mActivity.getResources().getString( R.string.text_dialog_cancel );

        // Declining calls nativeExitGame, so this prompt gives no way to continue without the
        // files.
        builder.setNegativeButton(negative, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                vcbootbridge.getInstance().nativeExitGame();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Decides on the UI thread whether a download is needed, and does nothing before the stub
     * exists or after completion. A download is needed when the database lists no downloads, when
     * its last checked version code differs from the installed versionCode, or when the main file
     * for that version is missing. For example, a last checked version of 12 with installed 13
     * prompts even if the file for 12 exists.
     */
    public void onStart()
	{
        Log.d(LOG_TAG, "on start");

		if( this.mCompleted == 0 && this.mDownloaderClientStub != null )
		{
			Log.d(LOG_TAG, "starting");
            mActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    final DownloadsDB db = DownloadsDB.getDB( mActivity.getApplicationContext() );

                    boolean bNeedDownload = false;
                    DownloadInfo []downloadInfos = db.getDownloads();
                    if( downloadInfos != null )
                    {
                        int nCurCode = db.getLastCheckedVersionCode();
                        int nAPKCode = GetVersionCode( mActivity );
                        if( nCurCode != nAPKCode )
                        {
                            bNeedDownload = true;
                        }

                        // The name is built from the database's version code, not the installed
                        // one; a mismatch between the two is caught by the comparison above.
                        String xapk = Helpers.getExpansionAPKFileName(mActivity, true, db.getLastCheckedVersionCode() );
                        Log.d(LOG_TAG, "check expansion file existence:" + xapk );
                        File saveFileName = new File(Helpers.generateSaveFileName(mActivity, xapk));
                        if( !saveFileName.exists() )
                        {
                            bNeedDownload = true;
                        }
                    }
                    else
                    {
                        bNeedDownload = true;
                    }


                    Log.d(LOG_TAG, "downloadInfos:" + downloadInfos + " : versioncode:<"  + db.getLastCheckedVersionCode() + ":" + GetVersionCode( mActivity ));
                    if( bNeedDownload )
                    {
                        String title = mActivity.getResources().getString( R.string.text_title_download );
                        String prompt = mActivity.getResources().getString(R.string.text_prompt_start_download);
                        showDialog( title, prompt );
                    }
                    else
                    {
                        // Everything matches, so the files count as already present and the
                        // progress dialog stays hidden.
                        mCompleted = 1;
                        dialog.hide();
                        Log.d( LOG_TAG, "no need download");
                    }
                }
            });
        }
    }

    /**
     * Reconnects only while a started download is incomplete, pairing with the disconnect in
     * onPause.
     */
    public void onResume()
	{
        if (mCompleted == 0 && mDownloaderClientStub != null && mStarted)
		{
            mDownloaderClientStub.connect( mActivity );
        }
    }

    public void onPause()
	{
        if (mCompleted == 0 && mDownloaderClientStub != null && mStarted)
		{
            mDownloaderClientStub.disconnect( mActivity );
        }
    }

    /**
     * Unlike onPause, this disconnects without requiring mStarted.
     */
    public void onStop()
	{
        if (mCompleted == 0 && mDownloaderClientStub != null)
		{
            mDownloaderClientStub.disconnect( mActivity );
        }
    }

    /**
     * Asks the native side to cancel any running bin file validation; the verify-cancel button
     * makes the same call.
     */
    public void onDestroy()
	{
        vcbootbridge.getInstance().nativeCancelValidatingBinFile();
    }

    /**
     * Creates the stub bound to THIS, builds the full-screen non-cancelable dialog and looks up
     * its views, which every later UI method assumes are set. The dialog starts hidden, and
     * onStart is called at the end because any earlier onStart returned while the stub was null.
     */
    private void initializeDownloadUI()
	{
        mDownloaderClientStub = DownloaderClientMarshaller.CreateStub( THIS, downloadservice.class );
        dialog = new Dialog( mActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.download);
        dialog.setTitle("ddd");
        dialog.setCancelable(false);

        mPB = dialog.findViewById(R.id.progressBar);
        mStatusText = dialog.findViewById(R.id.statusText);
        mProgressFraction = dialog.findViewById(R.id.progressAsFraction);
        mProgressPercent = dialog.findViewById(R.id.progressAsPercentage);
        mAverageSpeed = dialog.findViewById(R.id.progressAverageSpeed);
        mTimeRemaining = dialog.findViewById(R.id.progressTimeRemaining);
        mDashboard = dialog.findViewById(R.id.downloaderDashboard);
        mCellMessage = dialog.findViewById(R.id.approveCellular);
        mPauseButton = dialog.findViewById(R.id.pauseButton);
        mWiFiSettingsButton = dialog.findViewById(R.id.wifiSettingsButton);

        // Toggles pause and resume using mStatePaused; the label flips even when the service is
        // not yet connected.
        mPauseButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (null != mRemoteService)
                {
                    if (mStatePaused)
                    {
                        mRemoteService.requestContinueDownload();
                    }
                    else
                    {
                        mRemoteService.requestPauseDownload();
                    }
                }
                setButtonPausedState(!mStatePaused);
            }
        });

        mWiFiSettingsButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                mActivity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });

        // Allows the download over mobile data: it sets the cellular flag, asks the service to
        // continue and hides the cellular message.
        Button resumeOnCell = dialog.findViewById(R.id.resumeOverCellular);
        resumeOnCell.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                mRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
                mRemoteService.requestContinueDownload();
                mCellMessage.setVisibility(View.GONE);
            }
        });
        dialog.hide();
        onStart();
    }

    @Override
    public void onServiceConnected( Messenger m )
    {
        // Sends this client's messenger to the service so it can deliver state and progress
        // callbacks here.
        mRemoteService = DownloaderServiceMarshaller.CreateProxy( m );
        mRemoteService.onClientUpdated( mDownloaderClientStub.getMessenger() );
    }

    /**
     * Maps each downloader state to dashboard and cellular message visibility, the paused label
     * and the progress bar mode. For example, STATE_PAUSED_NEED_CELLULAR_PERMISSION hides the
     * dashboard and status text, shows the cellular message and labels the button Resume.
     */
    @Override
    public void onDownloadStateChanged( final int newState )
    {
        // The status text is updated before the switch, so STATE_COMPLETED still shows its string
        // even though it returns early.
        setState( newState );
        boolean showDashboard = true;
        boolean showCellMessage = false;
        boolean paused;
        boolean indeterminate;
        switch (newState)
		{
            case IDownloaderClient.STATE_DOWNLOADING:
                paused = false;
                indeterminate = false;
                break;
            case IDownloaderClient.STATE_IDLE:
            case IDownloaderClient.STATE_CONNECTING:
            case IDownloaderClient.STATE_FETCHING_URL:
                paused = false;
                indeterminate = true;
                break;
            // Completion leaves the views as they are; it lists the files and starts validation
            // instead.
            case IDownloaderClient.STATE_COMPLETED:
                PopulateXAPKs();
                validateXAPKFiles();
                return;
            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
                showCellMessage = true;
                paused = true;
                indeterminate = false;
                showDashboard = false;
                break;

            case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
                paused = true;
                indeterminate = false;
                break;

            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
                showCellMessage = true;
                paused = false;
                indeterminate = false;
                showDashboard = false;
                break;

            case IDownloaderClient.STATE_FAILED_UNLICENSED:
            case IDownloaderClient.STATE_FAILED:
            case IDownloaderClient.STATE_FAILED_CANCELED:
            case IDownloaderClient.STATE_PAUSED_ROAMING:
            case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
                paused = true;
                indeterminate = false;
                break;
            // Any unlisted state shows as paused, with an indeterminate bar and the dashboard
            // visible.
            default:
                paused = true;
                indeterminate = true;
                showDashboard = true;
        }

        int newDashboardVisibility = showDashboard ? View.VISIBLE : View.GONE;
        if (mDashboard.getVisibility() != newDashboardVisibility)
		{
            mDashboard.setVisibility(newDashboardVisibility);
        }

        int cellMessageVisibility = showCellMessage ? View.VISIBLE : View.GONE;
        if (mCellMessage.getVisibility() != cellMessageVisibility)
		{
            mCellMessage.setVisibility(cellMessageVisibility);
        }

        // The status text follows the dashboard, so it is hidden whenever the cellular message
        // replaces the dashboard.
        mStatusText.setVisibility( newDashboardVisibility );

        mPB.setIndeterminate(indeterminate);
        setButtonPausedState(paused);
    }

    @Override
    public void onDownloadProgress( DownloadProgressInfo progress )
    {
        mAverageSpeed.setText(mActivity.getString(R.string.kilobytes_per_second,
                Helpers.getSpeedString(progress.mCurrentSpeed)));
        mTimeRemaining.setText(mActivity.getString(R.string.time_remaining,
                Helpers.getTimeRemaining(progress.mTimeRemaining)));

        // ProgressBar takes int, so byte counts are shifted right by 8 (divided by 256), keeping
        // totals up to 512 GiB in range. For example, 524,288 of 1,048,576 bytes becomes 2,048 of
        // 4,096.
        mPB.setMax((int) (progress.mOverallTotal >> 8));
        mPB.setProgress((int) (progress.mOverallProgress >> 8));
        // The percentage uses the unshifted longs: 524,288 * 100 / 1,048,576 = 50.
        mProgressPercent.setText(Long.toString(progress.mOverallProgress * 100 / progress.mOverallTotal));
        mProgressFraction.setText(Helpers.getDownloadProgressString(progress.mOverallProgress, progress.mOverallTotal));
    }

    /**
     * Rewrites the status text only when the state differs from the one last shown.
     */
    private void setState( int newState )
    {
        if (mState != newState)
		{
            mState = newState;
            mStatusText.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
        }
    }

    /**
     * Stores the flag that the pause button reads, and shows Resume while paused and Pause
     * otherwise.
     */
    private void setButtonPausedState(boolean paused)
	{
        mStatePaused = paused;
        int stringResourceID = paused ? R.string.text_button_resume : R.string.text_button_pause;
        mPauseButton.setText(stringResourceID);
    }

    /**
     * Shows the non-cancelable text_nomatch_data message; its only button calls nativeExitGame.
     */
    public void noMatchingAPK()
	{
        AlertDialog.Builder builder = new AlertDialog.Builder( mActivity );

        String title = mActivity.getResources().getString( R.string.text_title_download );
        builder.setTitle( title );

		String message = mActivity.getResources().getString( R.string.text_nomatch_data );
		builder.setMessage(message);

		String negative = mActivity.getResources().getString( R.string.text_dialog_confirm );
		builder.setNegativeButton(negative, new DialogInterface.OnClickListener()
		{
            public void onClick(DialogInterface dialog, int id)
			{
                vcbootbridge.getInstance().nativeExitGame();
            }
        });

        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Filled by PopulateXAPKs. Validation treats null as failure and then calls noMatchingAPK.
     */
    private static XAPKFile[] xAPKs;
    /**
     * Full-screen progress dialog created in initializeDownloadUI; shown when a download starts
     * and hidden once the files are found or validated.
     */
    static Dialog dialog;

    /**
     * Rebuilds xAPKs from the downloads database after a download completes. A last checked
     * version code of -1 skips the rebuild, and the database is closed only in the other branch.
     */
    private void PopulateXAPKs()
    {
    	final DownloadsDB db = DownloadsDB.getDB( mActivity.getApplicationContext() );
    	int lastVersionCode = db.getLastCheckedVersionCode();
        Log.d( LOG_TAG, "populate xapks" + lastVersionCode + ":" + db.getDownloads() );
    	if( lastVersionCode != -1 )
    	{
    		DownloadInfo [] downloadInfos = db.getDownloads();
    		if( downloadInfos != null )
    		{
	    		xAPKs = new XAPKFile[downloadInfos.length];
	    		int index = 0;
	    		for( DownloadInfo downloadInfo : downloadInfos )
	    		{
	    			XAPKFile xAPKFile = new XAPKFile();
	    			xAPKFile.mFileSize = downloadInfo.mTotalBytes;

	    			String name = downloadInfo.mFileName;
	    			// The prefix and the one character after it are cut off, so main.12.pkg.obb
	    			// becomes 12.pkg.obb and patch.3.pkg.obb becomes 3.pkg.obb.
	    			if( name.startsWith( "main" ))
					{
	    				xAPKFile.mIsMain = true;
	    				name = name.substring( 5 );
	    			}
					else if(name.startsWith("patch"))
					{
						xAPKFile.mIsMain = false;
	    				name = name.substring( 6 );
					}

	    			// The text up to the next dot is parsed as the version code, so 12.pkg.obb
	    			// yields 12.
	    			String versionCode = name.substring(0, name.indexOf('.'));
	    			xAPKFile.mFileVersion = Integer.parseInt( versionCode );

	    			xAPKs[index++] = xAPKFile;
	    		}
    		}
    		db.close();
    	}
    }

    /**
     * Checks the listed expansion files on a background thread and reports the result on the UI
     * thread.
     */
    void validateXAPKFiles()
    {
        AsyncTask<Object, DownloadProgressInfo, Boolean> validationTask = new AsyncTask<Object, DownloadProgressInfo, Boolean>()
        {
            @Override
            protected void onPreExecute()
            {
                // During the check the dashboard is shown, and the pause button becomes a
                // cancel-verify button that calls nativeCancelValidatingBinFile.
                mDashboard.setVisibility(View.VISIBLE);
                mPB.setVisibility(View.VISIBLE);
                mPB.setIndeterminate(false);
                mCellMessage.setVisibility(View.GONE);
                mStatusText.setText(R.string.text_verifying_download);
                mPauseButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        vcbootbridge.getInstance().nativeCancelValidatingBinFile();
                    }
                });
                mPauseButton.setText(R.string.text_button_cancel_verify);
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground( Object... params )
            {
            	if( xAPKs == null )
            		return false;

                for (XAPKFile xf : xAPKs)
                {
                	// Entries with a size of 0 have no expected length and are skipped.
                	if( xf.mFileSize == 0 )
                	{
                		continue;
                	}

                    String fileName = Helpers.getExpansionAPKFileName(mActivity, xf.mIsMain, xf.mFileVersion);
                    // The file must exist with exactly the recorded size, and the false flag
                    // leaves a mismatched file on disk. The first entry that passes is validated
                    // natively and its result is returned without looking at later entries.
                    if (!Helpers.doesFileExist(mActivity, fileName, xf.mFileSize, false ) )
                    	return false;

                	String savePath = Helpers.generateSaveFileName(mActivity, fileName);
                	return vcbootbridge.getInstance().nativeValidateBinFile(savePath);
                }

            	// Reached when the list is empty or every entry has size 0.
            	return true;
            }

            @Override
            protected void onProgressUpdate( DownloadProgressInfo... values )
            {
                // Progress values go through onDownloadProgress so that verification uses the same
                // display as the download.
                onDownloadProgress(values[0]);
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Boolean result)
            {
                // On success the files count as done and the dialog is hidden.
                if (result)
                {
                    mStatusText.setText(R.string.text_validation_complete);
                    mCompleted = 1;
                    mDashboard.setVisibility(View.GONE);
                    dialog.hide();
                }
                else
                {
                    if( xAPKs == null )
                    {
                        noMatchingAPK();
                    }
                    else
                    {
                        mDashboard.setVisibility(View.VISIBLE);
                        mStatusText.setText(R.string.text_validation_failed);

                        // Confirm only dismisses this prompt and cancel calls nativeExitGame; the
                        // new download is offered by the onStart call below.
                        new AlertDialog.Builder( mActivity ).setTitle(mActivity.getResources().getString( R.string.text_validation_failed ))
                                .setMessage(mActivity.getResources().getString(R.string.text_prompt_retry_download))
                                .setPositiveButton(mActivity.getResources().getString( R.string.text_dialog_confirm ), new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                    }
                                })
                                .setNegativeButton(mActivity.getResources().getString( R.string.text_dialog_cancel ), new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        vcbootbridge.getInstance().nativeExitGame();
                                    }
                                }).setCancelable(false).create().show();

                        // An expected size of 1 with delete-on-mismatch set removes each file of
                        // any other length. The following onStart then finds the main file missing
                        // and shows the download prompt again.
                        for (XAPKFile xf : xAPKs)
                        {
                            String fileName = Helpers.getExpansionAPKFileName(mActivity, xf.mIsMain, xf.mFileVersion);
                            Helpers.doesFileExist(mActivity, fileName, 1, true);
                        }

                        onStart();

                        // download button
                        mPauseButton.setOnClickListener(new View.OnClickListener()
                        {
                            public void onClick(View v)
                            {
                                if (null != mRemoteService)
                                {
                                    if (mStatePaused)
                                    {
                                        mRemoteService.requestContinueDownload();
                                    }
                                    else
                                    {
                                        mRemoteService.requestPauseDownload();
                                    }
                                }
                                setButtonPausedState(!mStatePaused);
                            }
                        });

                        // Shows Resume until the service reports a new state.
                        setButtonPausedState(true);
                    }
                }
                super.onPostExecute(result);
            }
        };
        // The argument is not read by doInBackground.
        validationTask.execute(new Object());
    }
}
