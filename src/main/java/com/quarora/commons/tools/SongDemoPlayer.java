package com.quarora.commons.tools;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quarora.R;

import java.util.Locale;

/**
 * One shared MediaPlayer for the song demos in the order timelines. The screen points it at the
 * seek bar, elapsed-time label and play button of the row being played; while playing, the seek
 * bar and the label follow the playback, and when the song ends the button goes back to "play".
 * playUrl may be called from a background thread; all view work runs on the main thread.
 */
public class SongDemoPlayer {

	private static final int UPDATE_INTERVAL = 500;

	private static SongDemoPlayer songPlayer;

	private final MediaPlayer mMediaPlayer;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private volatile SeekBar mSeekBar;
	private volatile TextView mCurrentPosition;
	private volatile ImageView mPlayerBtn;
	private volatile String mPlayUrl;
	/** true once the current url is prepared, until the next reset */
	private volatile boolean mPrepared;
	/** Serialises playUrl calls, so the player's own lock need not be held while preparing. */
	private final Object mLoadLock = new Object();
	/** Set by playUrl and play, cleared by pause: whether a song still preparing starts once ready. */
	private volatile boolean mStartWanted;

	private final Runnable mUpdateRunnable = new Runnable() {
		@Override
		public void run() {
			updateProgress();
			if (isPlaying()) {
				mHandler.postDelayed(this, UPDATE_INTERVAL);
			}
		}
	};

	private SongDemoPlayer() {
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mHandler.removeCallbacks(mUpdateRunnable);
				resetViews();
			}
		});
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				synchronized (SongDemoPlayer.this) {
					mPrepared = false;
					mp.reset();
				}
				mHandler.removeCallbacks(mUpdateRunnable);
				resetViews();
				// Handled: no completion callback follows.
				return true;
			}
		});
	}

	public static synchronized SongDemoPlayer getSongPlayer() {
		if (songPlayer == null) {
			songPlayer = new SongDemoPlayer();
		}
		return songPlayer;
	}

	public void setSeekBar(SeekBar seekBar) {
		mSeekBar = seekBar;
	}

	/**
	 * The label that shows the elapsed time ("mm:ss").
	 */
	public void setCurrentPosition(TextView textView) {
		mCurrentPosition = textView;
	}

	/**
	 * The button whose background goes back to btn_play when the song ends.
	 */
	public void setPlayerBtn(ImageView playerBtn) {
		mPlayerBtn = playerBtn;
	}

	public MediaPlayer getMediaPlayer() {
		return mMediaPlayer;
	}

	/**
	 * The url last given to playUrl (null before any).
	 */
	public String getPlayUrl() {
		return mPlayUrl;
	}

	/**
	 * Loads the url and starts it from the beginning. Preparing blocks, so call it off the main
	 * thread. A url that cannot be played leaves the player stopped and the button on "play".
	 */
	public void playUrl(String url) {
		synchronized (mLoadLock) {
			mPlayUrl = url;
			mHandler.removeCallbacks(mUpdateRunnable);
			try {
				synchronized (this) {
					mPrepared = false;
					mStartWanted = true;
					mMediaPlayer.reset();
					mMediaPlayer.setDataSource(url);
				}
				mMediaPlayer.prepare();
				boolean started;
				synchronized (this) {
					mPrepared = true;
					started = mStartWanted;
					if (started) {
						mMediaPlayer.start();
					}
				}
				if (started) {
					startUpdates();
				}
			} catch (Exception e) {
				e.printStackTrace();
				synchronized (this) {
					mPrepared = false;
					mMediaPlayer.reset();
				}
				resetViews();
			}
		}
	}

	/**
	 * Resumes the loaded song where it was paused; does nothing when none is loaded.
	 */
	public synchronized void play() {
		mStartWanted = true;
		if (mPrepared && !mMediaPlayer.isPlaying()) {
			mMediaPlayer.start();
			startUpdates();
		}
	}

	/**
	 * Pauses the song, or keeps a song still preparing from starting once ready.
	 */
	public synchronized void pause() {
		mStartWanted = false;
		if (mPrepared && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
		mHandler.removeCallbacks(mUpdateRunnable);
	}

	private synchronized boolean isPlaying() {
		return mPrepared && mMediaPlayer.isPlaying();
	}

	private void startUpdates() {
		mHandler.removeCallbacks(mUpdateRunnable);
		mHandler.post(mUpdateRunnable);
	}

	/**
	 * Main thread: moves the seek bar and the label to the current position.
	 */
	private void updateProgress() {
		int position;
		int duration;
		synchronized (this) {
			if (!mPrepared) {
				return;
			}
			position = mMediaPlayer.getCurrentPosition();
			duration = mMediaPlayer.getDuration();
		}
		SeekBar seekBar = mSeekBar;
		// A bar the user is dragging keeps the thumb where the finger puts it.
		if (seekBar != null && duration > 0 && !seekBar.isPressed()) {
			seekBar.setProgress((int) ((long) position * seekBar.getMax() / duration));
		}
		TextView textView = mCurrentPosition;
		if (textView != null) {
			textView.setText(formatTime(position));
		}
	}

	private void resetViews() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ImageView playerBtn = mPlayerBtn;
				if (playerBtn != null) {
					playerBtn.setBackgroundResource(R.drawable.btn_play);
				}
				SeekBar seekBar = mSeekBar;
				if (seekBar != null) {
					seekBar.setProgress(0);
				}
				TextView textView = mCurrentPosition;
				if (textView != null) {
					textView.setText(formatTime(0));
				}
			}
		});
	}

	private static String formatTime(int ms) {
		int seconds = ms / 1000;
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}
}
