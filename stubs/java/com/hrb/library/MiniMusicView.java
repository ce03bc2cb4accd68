// Stand-in for MiniMusicView (a small music-player view, not published as a package), over the
// host's android.media.MediaPlayer. It holds no panel of its own: the caller adds its control
// layout with addView and follows the player through OnMusicStateListener.
package com.hrb.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MiniMusicView extends FrameLayout {
    private static final long PROGRESS_INTERVAL_MS = 500;

    public interface OnMusicStateListener {
        void onInfo(int what, int extra);

        void onError(int what, int extra);

        void onPrepared(int length);

        void onSeekComplete();

        void onMusicPlayComplete();

        void onHeadsetPullOut();

        void onProgressUpdate(int totalTime, int position);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private boolean prepared;
    private int startPosition;
    private OnMusicStateListener listener;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (player != null && prepared && player.isPlaying()) {
                if (listener != null) {
                    listener.onProgressUpdate(player.getDuration(), player.getCurrentPosition());
                }
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (player != null && prepared && player.isPlaying()) {
                pausePlayMusic();
                if (listener != null) {
                    listener.onHeadsetPullOut();
                }
            }
        }
    };

    public MiniMusicView(Context context) {
        super(context);
    }

    public MiniMusicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMusicStateListener(OnMusicStateListener listener) {
        this.listener = listener;
    }

    public void startPlayMusic(String path) {
        stopPlayMusic();
        prepared = false;
        startPosition = 0;
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (startPosition > 0) {
                    mp.seekTo(startPosition);
                }
                mp.start();
                if (listener != null) {
                    listener.onPrepared(mp.getDuration());
                }
                handler.removeCallbacks(progressTask);
                handler.post(progressTask);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                handler.removeCallbacks(progressTask);
                if (listener != null) {
                    listener.onProgressUpdate(mp.getDuration(), mp.getDuration());
                    listener.onMusicPlayComplete();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                handler.removeCallbacks(progressTask);
                if (listener != null) {
                    listener.onError(what, extra);
                }
                return true;
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (listener != null) {
                    listener.onInfo(what, extra);
                }
                return false;
            }
        });
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (listener != null) {
                    listener.onSeekComplete();
                }
            }
        });
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    public void pausePlayMusic() {
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
        }
        handler.removeCallbacks(progressTask);
    }

    public void resumePlayMusic() {
        if (player != null && prepared && !player.isPlaying()) {
            player.start();
            handler.removeCallbacks(progressTask);
            handler.post(progressTask);
        }
    }

    /** Sets the play position in ms: taken at once when prepared, else when preparing ends. */
    public void setProgress(int position) {
        if (player != null && prepared) {
            player.seekTo(position);
        } else {
            startPosition = position;
        }
    }

    public void seekToMusic(int position) {
        if (player != null && prepared) {
            player.seekTo(position);
        }
    }

    public void stopPlayMusic() {
        handler.removeCallbacks(progressTask);
        if (player != null) {
            MediaPlayer old = player;
            player = null;
            prepared = false;
            old.release();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getContext().registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
    }

    @Override
    protected void onDetachedFromWindow() {
        getContext().unregisterReceiver(noisyReceiver);
        super.onDetachedFromWindow();
    }
}
