/*
 * Drives one shared MediaPlayer through a queue of PlayerAudio items and reports what happens to
 * listeners. Track changes report STOP while mCurrentPlayerAudio still names the old audio, then
 * switch it and report PLAYING, so each audio's listeners see their own track stop and start.
 * Completion and unhandled errors from MediaPlayer lead to nextSong, which picks the following
 * track by loop mode. Random mode walks a shuffled copy of the queue kept in mPlaylist. State
 * listeners are held per audio and weakly, and cleared references are pruned when notifications
 * run.
 */
package com.quarora.mediapalyer;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.util.SparseArray;

import com.quarora.bean.PlayerAudio;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;

public class QuaroraPlayer {
	// 未开始
	public static final int STATE_IDLE = 0;
	// 播放中
	public static final int STATE_PLAYING = 1;
	//Buffer
	public static final int STATE_BUFFERING = 2;
	// 暂停中
	public static final int STATE_PAUSE = 3;
	// 停止
	public static final int STATE_STOP = 4;

	// 列表循环
	public static final int ORDER_LOOP = 0;
	// 单曲循环
	public static final int ORDER_ONLY = 1;
	// 随机播放
	public static final int ORDER_RANDOM = 2;

	/**
	 * Playback order used by next, prev and loop mode; play puts audios it has not seen before at
	 * the head.
	 */
	private LinkedList<PlayerAudio> mAudiosQueue = new LinkedList<PlayerAudio>();
	/**
	 * Shuffled copy of the queue, used only in random mode and rebuilt by makePlaylist, so it can
	 * lack audios added since the last shuffle.
	 */
	private LinkedList<PlayerAudio> mPlaylist = new LinkedList<PlayerAudio>();
	private MediaPlayer mMediaPlayer;

	/**
	 * Created eagerly when the class loads and returned by getInstance.
	 */
	private static QuaroraPlayer mQuaroraPlayer = new QuaroraPlayer();
	private PlayerAudio mCurrentPlayerAudio;
	/**
	 * Last reported state; it changes only through updateStateChange, which ignores calls while no
	 * audio is current.
	 */
	private int mCurrentStutas;
	private int mCurrentOrder;

	/**
	 * State listeners grouped by the hashCode of the audio they watch, so audios with equal
	 * hashCodes share one list. Weak references keep a registration from holding the listener
	 * alive.
	 */
	private SparseArray<ArrayList<WeakReference<OnPlayerStateChangeListener>>> mListeners = new SparseArray<ArrayList<WeakReference<OnPlayerStateChangeListener>>>();

	private LinkedList<WeakReference<OnAudioChangeListener>> mAudioListeners = new LinkedList<WeakReference<OnAudioChangeListener>>();

	/**
	 * Returns the live queue, so edits by callers change what next, prev and nextSong play.
	 */
	public LinkedList<PlayerAudio> getAudiosList() {
		return mAudiosQueue;
	}

	/**
	 * 清空播放列表及当前播放的音乐
	 */
	public void clear() {
		// Stops playback but keeps mCurrentPlayerAudio, so afterwards getCurrentIndex returns -1
		// while getCurrentAudio still returns the old audio.
		stop();
		mAudiosQueue.clear();
		mPlaylist.clear();
	}

	/**
	 * @return 正在播放的位置 -1表示 整个播放列表没有正在播放的音乐
	 */
	public int getCurrentIndex() {
		// Linear scan using equals; for example, queue [A,B,C] with B current gives 1.
		int index = -1;
		for (int i = 0; i < mAudiosQueue.size(); i++) {
			PlayerAudio audio = mAudiosQueue.get(i);
			if (audio.equals(mCurrentPlayerAudio)) {
				// 正在播放音乐
				index = i;
				break;
			}
		}
		return index;
	}


	public int getCount() {
		return mAudiosQueue.size();
	}

	public QuaroraPlayer() {
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				Log.e("", percent + "");
			}
		});
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {

				mMediaPlayer.start();
			}
		});
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {

				nextSong();
			}
		});
		// When buffering starts, playback is paused and listeners get PAUSE then BUFFERING; the
		// explicit PAUSE covers the case where playback was not running. When buffering ends, play
		// on the current audio takes its toggle branch and resumes playback.
		mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
					if (mMediaPlayer.isPlaying()){
						pause();
					}
					updateStateChange(STATE_PAUSE);
					updateStateChange(STATE_BUFFERING);

				} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
					if (!mMediaPlayer.isPlaying()){
						play(mCurrentPlayerAudio);
					}
					updateStateChange(STATE_PLAYING);
				}
				return true;
			}
		});
		// After the reset, returning true ends handling with STOP when there is no other track to
		// move to. Returning false makes MediaPlayer call the completion listener, whose nextSong
		// moves on to another track.
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				mp.reset();
				if (mCurrentOrder == ORDER_ONLY || mAudiosQueue.size() <= 1) {
					updateStateChange(STATE_STOP);
					return true;
				}
				return false;
			}
		});
	}

	public int getCurrentState() {
		return mCurrentStutas;
	}

	/**
	 * The synchronous prepare blocks the calling thread until the source is ready. Failures are
	 * printed and not rethrown, so the caller goes on with its state updates.
	 */
	private void play(String url) {
		try {
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(url);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public void play(PlayerAudio playerAudio) {
		// A different audio is looked up in the queue by equals, and one not found is inserted at
		// the head. Asking for the current audio again toggles between pause and resume instead of
		// reloading it.
		if (!playerAudio.equals(mCurrentPlayerAudio)) {
			boolean flag = false;
			for (Iterator iterator = mAudiosQueue.iterator(); iterator
					.hasNext(); ) {
				PlayerAudio localaudio = (PlayerAudio) iterator.next();
				if (playerAudio.equals(localaudio)) {
					play(localaudio.url);
					// STOP goes out before mCurrentPlayerAudio changes, so it reaches the old
					// audio's listeners; PLAYING after the switch reaches the new audio's
					// listeners.
					updateStateChange(STATE_STOP);
					mCurrentPlayerAudio = playerAudio;
					updateStateChange(STATE_PLAYING);
					notifyAudioChange();
					flag = true;
					break;
				}
			}
			if (!flag) {
				updateStateChange(STATE_STOP);
				mCurrentPlayerAudio = playerAudio;
				mAudiosQueue.add(0, playerAudio);
				play(playerAudio.url);
				updateStateChange(STATE_PLAYING);
				notifyAudioChange();
			}
		} else {
				if (!mMediaPlayer.isPlaying()) {
					mMediaPlayer.start();
					updateStateChange(STATE_PLAYING);
				} else {
					mMediaPlayer.pause();
					updateStateChange(STATE_PAUSE);
				}
		}
	}

	/**
	 * Only entering random mode reshuffles, and choosing the mode already set does nothing.
	 */
	public void changeLoopMode(int newOrder) {
		if (mCurrentOrder != newOrder) {
			mCurrentOrder = newOrder;
			if (mCurrentOrder == ORDER_RANDOM) {
				makePlaylist();
			}
		}
	}

	public int getLoopMode() {
		return mCurrentOrder;
	}

	private void notifyAudioChange() {
		// Cleared references are gathered and removed after the loop, because removing from
		// mAudioListeners while iterating it would throw ConcurrentModificationException.
		LinkedList<WeakReference<OnAudioChangeListener>> abandonedListeners = new LinkedList<WeakReference<OnAudioChangeListener>>();
		for (WeakReference<QuaroraPlayer.OnAudioChangeListener> listenerRef : mAudioListeners) {
			QuaroraPlayer.OnAudioChangeListener listener = listenerRef.get();
			if (listener != null) {
				listener.onAudioChangeListener(mCurrentPlayerAudio);
			} else {
				abandonedListeners.add(listenerRef);
			}
		}
		for (WeakReference<QuaroraPlayer.OnAudioChangeListener> listenerRef : abandonedListeners) {
			mAudioListeners.remove(listenerRef);
		}
	}


	public void seekTo(int msec) {
		mMediaPlayer.seekTo(msec);
	}

	public void prev() {
		// All three modes fall through to the same code, so prev ignores the loop mode.
		switch (mCurrentOrder) {
			case ORDER_LOOP:

			case ORDER_ONLY:

			case ORDER_RANDOM:
				// With queue [A,B,C], A current gives index -1, which wraps to C, and C current
				// plays B. If the current audio is not in the queue, nothing happens.
				for (int i = mAudiosQueue.size() - 1; i >= 0; i--) {
					PlayerAudio localaudio = mAudiosQueue.get(i);
					if (localaudio.equals(mCurrentPlayerAudio)) {
						// 正在播放音乐
						updateStateChange(STATE_STOP);
						int index = i - 1;
						if (index == -1) {

							play(mAudiosQueue.get(mAudiosQueue.size() - 1).url);
							mCurrentPlayerAudio = mAudiosQueue.get(mAudiosQueue.size() - 1);
						} else {

							play(mAudiosQueue.get(index).url);
							mCurrentPlayerAudio = mAudiosQueue.get(index);
						}
						updateStateChange(STATE_PLAYING);
						notifyAudioChange();

						break;
					}
				}
				break;
		}
	}

	/**
	 * Moves to the following queue entry whatever the loop mode, wrapping from last to first: with
	 * [A,B,C] and C current, index 3 equals the size and A plays.
	 */
	public void next() {
		for (int i = 0; i < mAudiosQueue.size(); i++) {
			PlayerAudio localaudio = mAudiosQueue.get(i);
			if (!localaudio.equals(mCurrentPlayerAudio)) {
				continue;
			} else {
				updateStateChange(STATE_STOP);
				int index = i + 1;
				if (index == mAudiosQueue.size()) {
					play(mAudiosQueue.get(0).url);
					mCurrentPlayerAudio = mAudiosQueue.get(0);
				} else {
					play(mAudiosQueue.get(index).url);
					mCurrentPlayerAudio = mAudiosQueue.get(index);
				}
				updateStateChange(STATE_PLAYING);
				notifyAudioChange();
				break;
			}
		}
	}

	/**
	 * 根据当前的播放规则寻找下一首歌曲
	 */
	public void nextSong() {
		switch (mCurrentOrder) {
			case ORDER_LOOP:
				for (int i = 0; i < mAudiosQueue.size(); i++) {
					PlayerAudio localaudio = mAudiosQueue.get(i);
					if (localaudio.equals(mCurrentPlayerAudio)) {
						// 正在播放音乐
						updateStateChange(STATE_STOP);
						int index = i + 1;
						if (index == mAudiosQueue.size()) {

							// With a single audio in the queue this is the current audio, so play
							// restarts it through its toggle branch.
							play(mAudiosQueue.get(0));
							// 播放完成，播放整个列表的第一首或播放下一首
							mCurrentPlayerAudio = mAudiosQueue.get(0);
						} else {

							play(mAudiosQueue.get(index));
							mCurrentPlayerAudio = mAudiosQueue.get(index);
						}
						updateStateChange(STATE_PLAYING);
						notifyAudioChange();

						break;
					}
				}
				break;
			case ORDER_ONLY:
				// Reporting STOP first makes the later PLAYING a real change. play with the same
				// audio then takes the toggle branch, and since playback has completed, start
				// replays the track from the beginning.
				updateStateChange(STATE_STOP);
				play(mCurrentPlayerAudio);
				updateStateChange(STATE_PLAYING);
				notifyAudioChange();
				break;
			// An audio added to the queue after the last shuffle is not in mPlaylist, so the
			// playlist is reshuffled first. A fresh shuffle may start with the audio that just
			// finished, which then replays through the toggle branch.
			case ORDER_RANDOM:
				if (!mPlaylist.contains(mCurrentPlayerAudio)) {
					makePlaylist();
				}
				for (int i = 0; i < mPlaylist.size(); i++) {
					PlayerAudio audio = mPlaylist.get(i);
					if (audio.equals(mCurrentPlayerAudio)) {
						int index = i + 1;
						if (index == mPlaylist.size()) {
							// 随机列表播放完毕，重新生成随机播放列表
							makePlaylist();
							play(mPlaylist.get(0));
						} else {
							play(mPlaylist.get(index));
						}
						break;
					}
				}
				break;
		}
	}

	/**
	 * 将播放列表打乱，生成随机播放列表
	 */
	public void makePlaylist() {
		// Takes a random remaining audio from a copy of the queue until the copy is empty, giving
		// every order the same chance. For example, [A,B,C] with picks 1, 0, 0 yields [B,A,C]. An
		// empty queue gives an empty playlist, and the new list replaces mPlaylist whole.
		Random random = new Random();
		LinkedList<PlayerAudio> audios = new LinkedList<PlayerAudio>(mAudiosQueue);
		LinkedList<PlayerAudio> playlist = new LinkedList<PlayerAudio>();
		while (true) {
			int size = audios.size();
			if (size == 0) {
				break;
			}
			PlayerAudio audio = audios.remove(random.nextInt(size));
			playlist.add(audio);
		}
		mPlaylist = playlist;
	}

	public void start() {
		mMediaPlayer.start();
		updateStateChange(STATE_PLAYING);

	}

	/**
	 * After reset the MediaPlayer is idle and needs a data source before it can start again;
	 * play(String) supplies one.
	 */
	public void stop() {
		mMediaPlayer.stop();
		mMediaPlayer.reset();
		updateStateChange(STATE_STOP);
	}

	public void pause() {
		mMediaPlayer.pause();
		updateStateChange(STATE_PAUSE);

	}

	public static QuaroraPlayer getInstance() {
		return mQuaroraPlayer;
	}

	public PlayerAudio getCurrentAudio() {
		return mCurrentPlayerAudio;
	}


	public int getCurrentPosition(){
		return mMediaPlayer.getCurrentPosition();
	}

	public int getDuration() {
		return mMediaPlayer.getDuration();
	}

	public boolean isPlaying() {

		return mMediaPlayer.isPlaying();
	}

	/**
	 * Does nothing, not even record the state, while no audio is current. Listeners under the
	 * current audio's hashCode are told only on a real change, so calling PLAYING twice notifies
	 * them once.
	 */
	public void updateStateChange(int newState) {
		if(null!=mCurrentPlayerAudio) {
			int oldStatus = mCurrentStutas;
			mCurrentStutas = newState;
			if (oldStatus != mCurrentStutas) {
				Log.e("", "state=" + mCurrentStutas + " " + mCurrentPlayerAudio.name);
				ArrayList<WeakReference<OnPlayerStateChangeListener>> listeners = mListeners.get(mCurrentPlayerAudio.hashCode());
				ArrayList<WeakReference<OnPlayerStateChangeListener>> abandonedLelisteners = new ArrayList<WeakReference<OnPlayerStateChangeListener>>();
				if (listeners != null) {
					for (WeakReference<QuaroraPlayer.OnPlayerStateChangeListener> listenerRef : listeners) {
						if (listenerRef.get() != null) {
							listenerRef.get().onPlayerStateChange(
									mCurrentPlayerAudio, mCurrentStutas);
						} else {
							abandonedLelisteners.add(listenerRef);
						}
					}
				}
				// Pruning after the loop avoids changing the list mid-iteration. When listeners is
				// null the abandoned list is empty, so this loop never touches it.
				for (WeakReference<QuaroraPlayer.OnPlayerStateChangeListener> listenerRef : abandonedLelisteners) {
					listeners.remove(listenerRef);
				}
			}
		}
	}

	/**
	 * Duplicate registrations are kept, so the same listener can be called more than once per
	 * change.
	 */
	public void registPlayerListener(PlayerAudio playerAudio,
									 OnPlayerStateChangeListener listener) {
		ArrayList<WeakReference<OnPlayerStateChangeListener>> weak_listeners = mListeners
				.get(playerAudio.hashCode());
		if (weak_listeners == null) {
			weak_listeners = new ArrayList<WeakReference<OnPlayerStateChangeListener>>();
			mListeners.put(playerAudio.hashCode(), weak_listeners);
		}
		weak_listeners.add(new WeakReference<OnPlayerStateChangeListener>(
				listener));
	}

	/**
	 * Removes every reference to this exact listener object. A missing or empty list drops the
	 * key, while a list emptied here stays in the map until a later call.
	 */
	public void unregistPlayerListener(PlayerAudio playerAudio,
									   OnPlayerStateChangeListener listener) {
		ArrayList<WeakReference<OnPlayerStateChangeListener>> weak_listeners = mListeners
				.get(playerAudio.hashCode());
		if (weak_listeners == null || weak_listeners.size() <= 0) {
			mListeners.remove(playerAudio.hashCode());
		} else {
			Iterator<WeakReference<OnPlayerStateChangeListener>> iterator = weak_listeners.iterator();
			while (iterator.hasNext()) {
				if (iterator.next().get() == listener) {
					iterator.remove();
				}
			}
		}
	}

	public void addOnAudioChangeListener(OnAudioChangeListener listener) {
		mAudioListeners
				.add(new WeakReference<QuaroraPlayer.OnAudioChangeListener>(
						listener));
	}

	/**
	 * Removes only the first matching reference; breaking right after the remove stops the
	 * for-each before it fails on the changed list.
	 */
	public void removeAudioChangeListener(OnAudioChangeListener listener) {
		for (WeakReference<QuaroraPlayer.OnAudioChangeListener> weakReference : mAudioListeners) {
			if (weakReference.get() == listener) {
				mAudioListeners.remove(weakReference);
				break;
			}
		}
	}

	public interface OnPlayerStateChangeListener {
		public void onPlayerStateChange(PlayerAudio audio, int status);
	}

	public interface OnAudioChangeListener {
		public void onAudioChangeListener(PlayerAudio audio);
	}

}
