/*
 * Shows a full-screen intro that loops a video and plays a sound once, then opens gameactivity
 * after ten seconds and closes itself. onCreate loads the layout and views, and initializeLogic
 * styles the bars and text and schedules the timed switch. onPostCreate copies both media assets
 * into the cache directory and starts them from there. The timer task, onPostCreate and
 * onBackPressed share _timer and media. A back press cancels the pending switch and leaves the
 * app's task instead.
 */
package com.daldetra.welcome.anim;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.ixvetor.nba2k20and.gameactivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

import u1d54u2ceu2c8u2c9u2bfu2bfu2cfu5d9u1d54u2beu2cbu2bbu2bfu2bd.u2c9u2c6u2bfu1d62u1d35ufe76u2cau1427u2bfu1d4e.u2ceu5d9u2bcu5d9.u640u1d62u640u2cau674ufe76u640u1d62u2c9u2bdu2bfu1d62;

public class ActivityvideoActivity extends Activity {
	
	
	/**
	 * One Timer runs the single delayed switch. Both the task and onBackPressed cancel it, and a
	 * cancelled Timer cannot schedule again.
	 */
	private Timer _timer = new Timer();
	
	private RelativeLayout linear4;
	private VideoView video_daldetra;
	private LinearLayout linear5;
	private LinearLayout linear7;
	private TextView text_fnmodsvideo;
	private TextView textview2;
	
	private TimerTask timerfn;
	/**
	 * The sound player is created in onPostCreate and released by the timer task. It stays null
	 * when create fails.
	 */
	private MediaPlayer media;
	private VideoView vd;
	private MediaController mediaControls;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		// Layout and view ids are looked up by name at runtime through getDaldetra rather than
		// through R constants.
		setContentView(getDaldetra(u640u1d62u640u2cau674ufe76u640u1d62u2c9u2bdu2bfu1d62.aOhbiﹳˈٴˏʻﾞٴˉᵔˈﹳᵎˑˈᵎʾPfaXd(), u640u1d62u640u2cau674ufe76u640u1d62u2c9u2bdu2bfu1d62.REDJLٴˉʼﾞˆﾞʿʽᵎᐧᐧʽˏˉvVSQz()));
		// initialize must run first, because initializeLogic dereferences video_daldetra and
		// text_fnmodsvideo, which are only assigned there.
		initialize(_savedInstanceState);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		
		// Each view id comes from getDaldetra, so a name missing from the resources yields id 0
		// instead of a compile error.
		linear4 = findViewById(getDaldetra(u640u1d62u640u2cau674ufe76u640u1d62u2c9u2bdu2bfu1d62.EtmJzᴵˈᵢˉـᐧᵢᵔˆᵔᵔٴˉﹳﹶˋMpJYB(), u640u1d62u640u2cau674ufe76u640u1d62u2c9u2bdu2bfu1d62.htcyhˑˆᵔᵎˋٴﾞʿﹳⁱـʾetYaz()));
		video_daldetra = findViewById(getDaldetra(u640u1d62u640u2cau674ufe76u640u1d62u2c9u2bdu2bfu1d62.AhTSVˊˑﹳˑʾˋˋˆʽᐧˏᴵʽsEMJj(), u640u1d62u640u2cau674ufe76u640u1d62u2c9u2bdu2bfu1d62.rTrdOـˆˋˑٴʼˈˏᵎˎˑˏᵢـיﾞIphYj()));
		
		MediaController mediaController = new MediaController(this);
		video_daldetra.setMediaController(mediaController);
		
		linear5 = findViewById(getDaldetra(u640u1d62u640u2cau674ufe76u640u1d62u2c9u2bdu2bfu1d62.SLigGʾᵔᵢˋˑٴʾיʾˊˋʼـᐧⁱᵎˆˆᐧybRhJ(), u640u1d62u640u2cau674ufe76u640u1d62u2c9u2bdu2bfu1d62.qMpmRˆᵎʽʽⁱⁱᵔˏᵎᵔᵢᵎʿⁱˑᵢﹳˎiICWH()));
		linear7 = findViewById(getDaldetra(u640u1d62u640u2cau674ufe76u640u1d62u2c9u2bdu2bfu1d62.YgCIMˆˊˑᵔⁱˋﹶﹶˎﹶtuKOv(), u640u1d62u640u2cau674ufe76u640u1d62u2c9u2bdu2bfu1d62.wDDRtٴˉˆٴᵎˉـⁱWcgOZ()));
		text_fnmodsvideo = findViewById(getDaldetra(u640u1d62u640u2cau674ufe76u640u1d62u2c9u2bdu2bfu1d62.yIMaPﹶˏʻˈˈʻʻⁱᵔﹶaxXqh(), u640u1d62u640u2cau674ufe76u640u1d62u2c9u2bdu2bfu1d62.xcvPSˏٴᐧᵢᐧˊˈˎˉˑᵎﹶᵢᐧـⁱﾞXKfQq()));
		textview2 = findViewById(getDaldetra(u640u1d62u640u2cau674ufe76u640u1d62u2c9u2bdu2bfu1d62.XyYTcˈᴵˆـﾞﾞﹶיᵔˉˑᐧkQUte(), u640u1d62u640u2cau674ufe76u640u1d62u2c9u2bdu2bfu1d62.iGnTSᵔʾˑʽⁱᵔᐧˑﹳʾـˋיˉxuvbG()));
	}
	
	private void initializeLogic() {
		
		transparentStatusAndNavigation();
		MediaController mediaController = new MediaController(this);
		
		mediaController.setVisibility(View.GONE);
		// This hidden controller replaces the one attached in initialize, so the video plays with
		// no visible controls.
		video_daldetra.setMediaController(mediaController);
		text_fnmodsvideo.setTypeface(Typeface.createFromAsset(getAssets(),u640u1d62u640u2cau674ufe76u640u1d62u2c9u2bdu2bfu1d62.vXKQWˈˋˆיⁱˉˏᵔᐧⁱﹳʻٴᴵᵢˊVgSFZ()), Typeface.BOLD);
		// after the intro, open the game screen
		timerfn = new TimerTask() {
			@Override
			public void run() {
				// Timer runs tasks on its own background thread, so starting the next activity and
				// finishing this one are posted to the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						startActivity(new Intent(getApplicationContext(), gameactivity.class));
						// media is assigned in onPostCreate, which runs after onCreate, well
						// before this ten-second task fires; it is null when the sound could not
						// be played. The player and the timer are released once the screen goes.
						if (media != null) {
							media.pause();
							media.release();
						}
						// The task is one-shot, and cancelling here also ends the timer's thread.
						_timer.cancel();
						finish();
					}
				});
			}
		};
		// The delay is 10000 ms, ten seconds counted from onCreate and independent of the video's
		// length.
		_timer.schedule(timerfn, 10000);
	}
	
	
	/**
	 * On API 19 and 20 the translucent bar flags are set. From API 21 they are cleared and both
	 * bar colours are set to transparent instead, while the layout flags are applied from 19
	 * upward.
	 */
	private void transparentStatusAndNavigation() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			//make full transparent statusBar
			setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
				| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, true);
			
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// These flags let the content lay out behind the status and navigation bars without
			// hiding them.
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		
				}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
				| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, false);
			getWindow().setStatusBarColor(Color.TRANSPARENT); 
			getWindow().setNavigationBarColor(Color.TRANSPARENT);
		    
		}
	}
	
	/**
	 * Read-modify-write of the window flags. For example, flags 0b1100 with bits 0b0100 and on
	 * false become 0b1000; with on true they stay 0b1100.
	 */
	private void setWindowFlag(final int bits, boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits; 
		}
		// Writing the parameters back is what makes the window apply the changed flags.
		win.setAttributes(winParams);
	}


	@Override
	protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
		super.onActivityResult(_requestCode, _resultCode, _data);
		
	}
	
	
	public int getDaldetra(String name, String defType) {
		// getIdentifier returns 0 when no resource of that name and type exists in the app's
		// package.
		return getBaseContext().getResources().getIdentifier(name,defType,getBaseContext().getPackageName());
	}
	
	@Override
	protected void onPostCreate(Bundle _savedInstanceState) {
		super.onPostCreate(_savedInstanceState);
		// copy the video and sound assets to the cache once, then play them from there
		File videofiles = new File(getCacheDir(), u640u1d62u640u2cau674ufe76u640u1d62u2c9u2bdu2bfu1d62.cklVpⁱٴˆʽˊˋʼʽᐧᴵFlHgY());
		// The asset is copied only when no cached file exists. An existing file is reused as it
		// is, so a copy that fails is deleted and tried again on the next start.
		if (!videofiles.exists()) {
			try (InputStream inputfiles = getAssets().open(u640u1d62u640u2cau674ufe76u640u1d62u2c9u2bdu2bfu1d62.fcmzfʻٴᵢʾˆˆˆˋˉʻKSygv());
				OutputStream outputfiles = new FileOutputStream (videofiles)) {
				
				// Copies in 1 KB chunks. read returns -1 only at end of stream, and each chunk
				// writes exactly the count read, so a short final read adds no stray bytes.
				byte[] buffer = new byte[1024];
				int read;
				
				while ((read = inputfiles.read(buffer)) != -1){
					outputfiles.write(buffer,0,read);
				}
			}
			catch (IOException e){
				// Removing the partial file keeps a truncated copy from being treated as cached on
				// a later start.
				videofiles.delete();
			}
		}
		
		video_daldetra.setVideoPath(videofiles.getAbsolutePath());
		video_daldetra.start();
		// Restarting on completion loops the video until the activity finishes.
		video_daldetra.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	        @Override
	        public void onCompletion(MediaPlayer mediaPlayer) {
	            video_daldetra.start();
	        }
	    });
		File soundfile = new File(getCacheDir(), u640u1d62u640u2cau674ufe76u640u1d62u2c9u2bdu2bfu1d62.XnhCrʾˊˉⁱᵎˆᴵʿʿˎᵢᴵʾـˎWwweo());
		if (!soundfile.exists()) {
			try (InputStream inputfiles = getAssets().open(u640u1d62u640u2cau674ufe76u640u1d62u2c9u2bdu2bfu1d62.IXsJEⁱˎˊʿᐧﹳʾˆⁱʻﹶʾˑˎᵎʾysNyx());
				OutputStream outputfiles = new FileOutputStream (soundfile)) {
				
				byte[] buffer = new byte[1024];
				int read;
				
				while ((read = inputfiles.read(buffer)) != -1){
					outputfiles.write(buffer,0,read);
				}
			}
			catch (Exception e){
				soundfile.delete();
			}
		}
		
		// The sound plays once through its own MediaPlayer and is not looped like the video.
		// create returns null when the file is missing or cannot be played; the intro then runs
		// without sound.
		media = MediaPlayer.create(getApplicationContext(), Uri.fromFile(soundfile));
		if (media != null) {
			media.start();
		}
		
	}
	
	@Override
	public void onBackPressed() {
		// Cancelling first keeps the pending task from opening the game screen after the user has
		// left. The sound is only paused here, not released.
		_timer.cancel();
		if (media != null) {
			media.pause();
		}
		// finishAffinity closes this activity and those below it in the same task, rather than
		// only this one.
		finishAffinity();
	}
}
