/*
 * Keeps one MediaPlayer for the service's lifetime and a queue that gains a track each time a new
 * one starts playing. Clients bind through MyBinder, get the service object and drive it with
 * playOrStopMusic, changeOrder, changeLoopMode and pauseMusic. When a track finishes, nextSong
 * picks the next one by the current order mode and calls play. A single executor thread polls the
 * play position and reports it to the registered listener. onDestroy stops that thread and
 * releases the player.
 */
package com.quarora.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.quarora.app.QuaroraApplication;
import com.quarora.bean.PlayerAudio;
import com.quarora.commons.tools.LogUtils;

import java.util.LinkedList;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Bound service that owns one MediaPlayer and a play queue. Every state change is copied into
 * static fields on QuaroraApplication and then announced with a broadcast.
 */
public class MusicPlayService extends Service {


    /**
     * Holds STATE_PLAYING or STATE_PAUSE, but starts at 0, which matches neither, until the first
     * play or pause sets it.
     */
    private int mCurrentState;
    /**
     * The order values (0, 1, 2) and state values (1, 2) overlap numerically; each family is only
     * compared with its own field and published to its own static field.
     */
    public static final int ORDER_LOOP = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSE = 2;
    public static final int ORDER_ONLY = 1;
    public static final int ORDER_RANDOM = 2;
    /**
     * String commands accepted by changeOrder; any other value is ignored there.
     */
    public static final String STATE_NEXT = "STATE_NEXT";
    public static final String STATE_PRE = "STATE_PRE";
    private MyBinder myBinder = new MyBinder();
    private PlayerAudio mCurrentPlayerAudio;

    private MediaPlayer mMediaPlayer;
    private int mCurrentOrder = ORDER_LOOP;
    /**
     * Tracks are appended in the order they first start successfully, with no duplicates by
     * equals; nextSong and prevSong move through this list.
     */
    private LinkedList<PlayerAudio> mAudiosQueue = new LinkedList<>();
    private OnMusicEventListener mListener;
    /**
     * One thread, used only to run mPublishProgressRunnable.
     */
    private ExecutorService mProgressUpdatedListener = Executors
            .newSingleThreadExecutor();

    @Override
    public void onCreate() {
        super.onCreate();
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            //设置播放结束时监听
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    nextSong();
                }
            });
        }
        // Starts the polling loop once per service creation; it runs until onDestroy interrupts
        // it.
        mProgressUpdatedListener.execute(mPublishProgressRunnable);
    }

    /**
     * Cycles LOOP to ONLY to RANDOM and back to LOOP, then broadcasts so observers see the new
     * mode.
     */
    public void changeLoopMode(){
        switch (mCurrentOrder){
            case ORDER_LOOP:
                mCurrentOrder = ORDER_ONLY;
                break;
            case ORDER_ONLY:
                mCurrentOrder = ORDER_RANDOM;
                break;
            case ORDER_RANDOM:
                mCurrentOrder = ORDER_LOOP;
                break;
            default:
                break;
        }
        sendBroadCast4State();
    }

    private Runnable mPublishProgressRunnable = new Runnable() {

        public void run() {
            while (true) {
                try {
                    // Reports only while actually playing and only when a listener is set;
                    // onPublish runs on the executor thread, not the main thread.
                    if (mMediaPlayer != null && mMediaPlayer.isPlaying() && mListener != null) {
                        mListener.onPublish(mMediaPlayer.getCurrentPosition());
                    }
                    // A 200 ms sleep gives at most five position updates per second.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    // onDestroy stops the executor: the thread ends.
                    return;
                }
            }
        }

    };

    /**
     * Only one listener is kept; a new one replaces the old, and null is ignored, so this cannot
     * clear it.
     */
    public void setOnMusicEventListener(OnMusicEventListener listener) {
        if (listener != null) {
            mListener = listener;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Null input does nothing; with no current track the given one plays; the same track by equals
     * toggles between resume and pause; a different track restarts playback from its beginning.
     */
    public void playOrStopMusic(PlayerAudio playerAudioinfo) {
        if (playerAudioinfo != null){
            if (mCurrentPlayerAudio == null){
                play(playerAudioinfo);
            }else{
                if (playerAudioinfo.equals(mCurrentPlayerAudio)){
                    if (!mMediaPlayer.isPlaying())
                    {
                        resume();
                    }
                    else
                    {
                        pauseMusic();
                    }
                }else{
                    play(playerAudioinfo);
                }
            }
        }
    }

    /**
     * The player is paused only if it is playing, but the state is set to paused and broadcast in
     * every case.
     */
    public void pauseMusic() {
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
        mCurrentState = STATE_PAUSE;
        sendBroadCast4State();
    }

    public void changeOrder(String state) {
        if (!TextUtils.isEmpty(state)){
            if (STATE_NEXT.equals(state)){
                nextSong();
            }else if (STATE_PRE.equals(state)){
                prevSong();
            }
        }
    }

    /**
     * reset() is required because setDataSource is only accepted while the player is idle.
     * prepare() blocks the caller until the source is ready. If any step throws,
     * mCurrentPlayerAudio already points at the new track, nothing plays, and the paused state
     * is broadcast; the queue is left unchanged.
     */
    private void play(PlayerAudio playerAudio) {
        mCurrentPlayerAudio = playerAudio;
        try {
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(playerAudio.url);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
            // Replaying a track already in the queue leaves its position alone; a new track goes
            // to the end.
            if (!mAudiosQueue.contains(playerAudio))
            {
                mAudiosQueue.add(mCurrentPlayerAudio);
            }
            sendBroadCast4State();
        } catch (Exception e) {
            e.printStackTrace();
            mCurrentState = STATE_PAUSE;
            sendBroadCast4State();
        }
    }

    /**
     * Continues the prepared source from where it paused rather than preparing it again.
     */
    private void resume(){
        mMediaPlayer.start();
        mCurrentState = STATE_PLAYING;
        sendBroadCast4State();
    }

    /**
     * The static fields receive references, so QuaroraApplication.mAudiosQueue is the same list
     * the service keeps appending to. Receivers of the action below read these fields, because the
     * intent carries no extras.
     */
    public void sendBroadCast4State() {
        QuaroraApplication.mCurrentPlayerAudio = this.mCurrentPlayerAudio;
        QuaroraApplication.musicstate = mCurrentState;
        QuaroraApplication.musicorder = mCurrentOrder;
        QuaroraApplication.mAudiosQueue = this.mAudiosQueue;
        if (QuaroraApplication.mCurrentPlayerAudio != null) {
            LogUtils.showLog(QuaroraApplication.mCurrentPlayerAudio.toString());
        }
        Intent intent = new Intent();
        intent.setAction("com.quarora.musicstate");
        sendBroadcast(intent);
    }

    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    /**
     * LOOP finds the current track by equals and plays the one after it, wrapping at the end: in
     * queue [A, B, C] with C current, i + 1 == 3 == size, so A plays. If the current track is not
     * in the queue, nothing plays.
     */
    public void nextSong(){
        switch (mCurrentOrder){
            case MusicPlayService.ORDER_LOOP:
                // The breaks inside this loop leave only the loop; the break after it leaves the
                // switch.
                for (int i = 0;i < mAudiosQueue.size(); i++){
                    PlayerAudio audio = mAudiosQueue.get(i);
                    if (audio.equals(mCurrentPlayerAudio)){
                        if (i + 1 == mAudiosQueue.size()){
                            mCurrentPlayerAudio = mAudiosQueue.get(0);
                            play(mCurrentPlayerAudio);
                            break;
                        }else{
                            mCurrentPlayerAudio = mAudiosQueue.get(i+1);
                            play(mCurrentPlayerAudio);
                            break;
                        }
                    }
                }
                break;
            case MusicPlayService.ORDER_ONLY:
                // Restarts the current track from the beginning through play.
                play(mCurrentPlayerAudio);
                break;
            case MusicPlayService.ORDER_RANDOM:
                int size = mAudiosQueue.size();
                Random random = new Random();
                // nextInt needs a non-empty queue; with nothing played yet there is no next, as in
                // LOOP.
                if (size == 0) {
                    break;
                }
                // For a queue of size 3 this yields index 0, 1 or 2 with equal chance, so the
                // current track can be chosen again.
                int nowIndex = random.nextInt(size);
                mCurrentPlayerAudio = mAudiosQueue.get(nowIndex);
                play(mCurrentPlayerAudio);
                break;
            default:
                break;
        }
    }

    /**
     * Ignores the order mode and always steps backwards, wrapping to the last track: in [A, B, C]
     * with A current, C plays. A current track not in the queue plays nothing.
     */
    public void prevSong(){
        for (int i = 0;i < mAudiosQueue.size(); i++){
            PlayerAudio audio = mAudiosQueue.get(i);
            if (audio.equals(mCurrentPlayerAudio)){
                if (i == 0){
                    mCurrentPlayerAudio = mAudiosQueue.get(mAudiosQueue.size() - 1);
                    play(mCurrentPlayerAudio);
                }else{
                    mCurrentPlayerAudio = mAudiosQueue.get(i - 1);
                    play(mCurrentPlayerAudio);
                }
                break;
            }else{
                continue;
            }
        }
    }

    /**
     * Gives clients bound in the same process direct access to this service instance.
     */
    public class MyBinder extends Binder {
        public MusicPlayService getService() {
            return MusicPlayService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.myBinder;
    }

    /**
     * Receives play positions in milliseconds from the polling thread.
     */
    public interface OnMusicEventListener {
        void onPublish(int progress);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts the sleeping polling thread, whose catch block then returns.
        mProgressUpdatedListener.shutdownNow();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            // Nulling the field makes the polling check skip the player if it runs once more
            // before exiting.
            mMediaPlayer = null;
        }
    }
}
