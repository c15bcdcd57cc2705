/*
 * Plays a full-screen video from the app's external files directory for a native caller, showing a
 * video layout in place of the GL view and switching back afterwards. initialize must run first:
 * it stores the activity, context, inflated layout and surface in static fields and calls the
 * native init. Each constructor call shows the layout, requests transient audio focus and prepares
 * a shared static MediaPlayer asynchronously. onPrepared scales the video and starts it.
 * Completion, errors, the skip button and a failed setup all end in stopVideoJava, which restores
 * the GL view, notifies native code through the stored pointer and releases the player. Static
 * hooks called by MainActivity pause, resume or destroy whatever player exists.
 */
package net.syvevo.gofa;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileInputStream;

import net.syvevo.ae3.AE3Activity;

public class MoviePlayer implements
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        SurfaceHolder.Callback,
        View.OnTouchListener,
        View.OnClickListener,
        AudioManager.OnAudioFocusChangeListener {

    /**
     * Implemented in native code; called once from initialize.
     */
    private static native void init();

    /**
     * Notifies native code that playback for the object at clsPtr has ended; called only from
     * stopVideoJava.
     */
    private static native void stopVideo(long clsPtr);

    /**
     * These static fields are shared by every instance and set by initialize; mMediaP is reused
     * across videos and set to null once released.
     */
    private static AE3Activity activity = null;
    private static Context context = null;
    private static SurfaceView mSurface = null;
    private static View mLayout = null;
    private static MediaPlayer mMediaP = null;
    /**
     * Per instance: the holder this player registered itself with as a callback; stopVideoJava
     * removes that callback again.
     */
    private SurfaceHolder mHolder = null;
    /**
     * Native object pointer handed back to stopVideo when playback ends.
     */
    private long cClassPointer;
    private int videoWidth;
    private int videoHeight;

    /**
     * Runs on the caller's thread. Only the layout switch is posted to the UI thread; skip button
     * setup, the touch listener, audio focus and playVideoJava all run immediately.
     */
    public MoviePlayer(long clsPtr, String filename) {
        assert context != null && activity != null;
        cClassPointer = clsPtr;

        // Turn on video layout
        activity.runOnUiThread(new Runnable() {
            public void run() {
                mLayout.setVisibility(View.VISIBLE);
                activity.getGlView().setVisibility(View.INVISIBLE);
                // Detaching the layout from any earlier parent keeps addContentView from throwing
                // when the same inflated layout is shown for a second video.
                ViewGroup parent = (ViewGroup) mLayout.getParent();
                if (parent != null) {
                    parent.removeView(mLayout);
                }
                activity.addContentView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT));
            }
        });

        // Setup Skip Button
        ImageButton skipButton = (ImageButton) mLayout.findViewById(R.id.skipButtonId);
        skipButton.setOnClickListener(this);
        // The skip button starts hidden; taps on the surface toggle it in onTouch.
        skipButton.setVisibility(View.GONE);

        // Setup Tap Listener
        mSurface.setOnTouchListener(this);

        // Request audio focus
        AudioManager am = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
        // Requests transient focus on the music stream. If focus is denied, only a warning is
        // logged and playback still goes ahead.
        int result = am.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.w(MainActivity.GetLogTag(), "MoviePlayer::MoviePlayer could not get audio focus.");
        }

        playVideoJava(filename);
    }

    static public void initialize(Context context_, AE3Activity activity_) {
        activity = activity_;
        context = context_;
        // Inflated with no parent, so it is attached only when a video starts.
        mLayout =
                LayoutInflater.from(context).inflate(R.layout.video, null);
        mSurface = (SurfaceView) mLayout.findViewById(R.id.surfaceView);

        init();
    }

    public void playVideoJava(String filename) {
        // The callback is added before preparing so that surfaceCreated can attach the display
        // once the surface exists.
        mHolder = mSurface.getHolder();
        mHolder.addCallback(this);

        try {
            // The first video creates the player. A later video stops and resets the existing
            // player, because setDataSource only works on a reset player.
            if (mMediaP == null) {
                mMediaP = new MediaPlayer();
                mMediaP.setScreenOnWhilePlaying(true);
            } else {
                mMediaP.stop();
                mMediaP.reset();
            }

            // filename is appended directly to the directory path, so it must begin with a
            // separator; "/intro.mp4" gives ".../files/intro.mp4".
            String filePath = context.getExternalFilesDir(null) + filename;
            File mediaFile = new File(filePath);
            FileInputStream mediaStream = new FileInputStream(mediaFile);
            // The stream can be closed as soon as setDataSource(FileDescriptor) returns, because
            // the player keeps its own reference to the descriptor.
            try {
                mMediaP.setDataSource(mediaStream.getFD());
            } finally {
                mediaStream.close();
            }
            mMediaP.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaP.setOnPreparedListener(this);
            // prepareAsync returns at once; playback starts later in onPrepared.
            mMediaP.prepareAsync();
            mMediaP.setOnCompletionListener(this);
            mMediaP.setOnErrorListener(this);
        } catch (Throwable t) {
            Log.e(MainActivity.GetLogTag(), "MoviePlayer::playVideoJava Exception in media prep", t);
            stopVideoJava();
        }
    }

    /**
     * Reached from the skip button, completion, errors or a failed setup. The view switch is
     * posted to the UI thread, while the callback removal, native notification, player release and
     * audio focus release run on the calling thread.
     */
    public void stopVideoJava() {
        // Turn off video layout
        activity.runOnUiThread(new Runnable() {
            public void run() {
                mLayout.setVisibility(View.INVISIBLE);
                activity.getGlView().setVisibility(View.VISIBLE);
                ViewGroup parent = (ViewGroup) mLayout.getParent();
                if (parent != null) {
                    parent.removeView(mLayout);
                }
            }
        });
        mHolder.removeCallback(this);
        stopVideo(cClassPointer);
        if (mMediaP != null) {
            mMediaP.reset();
            mMediaP.release();
            // Cleared so that the next video creates a fresh player and the static lifecycle hooks
            // do nothing in the meantime.
            mMediaP = null;
        }

        // Release audio focus
        AudioManager am = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(this);
    }

    public void onClick(View v) {
        stopVideoJava();
    }

    @Override
    public void onPrepared(MediaPlayer mplayer) {
        // Fits the video to the screen and keeps its aspect ratio: dividing both sides by the
        // larger of the two size ratios makes the tighter side fill the screen. Example: a
        // 1920x1080 video on a 1280x800 screen gives ratios 1.5 (width) and 1.35 (height), so both
        // sides are divided by 1.5, giving 1280x720. Videos smaller than the screen have ratios
        // below 1 and are scaled up.
        videoWidth = mMediaP.getVideoWidth();
        videoHeight = mMediaP.getVideoHeight();

        float scaleWidth = videoWidth / (float)context.getResources().getDisplayMetrics().widthPixels;
        float scaleHeight = videoHeight / (float)context.getResources().getDisplayMetrics().heightPixels;

        if(scaleHeight > scaleWidth){
            videoWidth = (int) Math.ceil(videoWidth / scaleHeight);
            videoHeight = (int) Math.ceil(videoHeight / scaleHeight);
        } else {
            videoWidth = (int) Math.ceil(videoWidth / scaleWidth);
            videoHeight = (int) Math.ceil(videoHeight / scaleWidth);
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mSurface.getLayoutParams();
        params.width = videoWidth;
        params.height = videoHeight;
        // The centring rules place the resized surface in the middle of its RelativeLayout parent,
        // leaving bars on the unfilled sides.
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        mSurface.setLayoutParams(params);

        mMediaP.start();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        stopVideoJava();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The display is attached only once the surface exists; if the player has already been
        // released, nothing happens.
        if (mMediaP != null) {
            mMediaP.setDisplay(mHolder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Paused, not stopped, so onResume can start it again.
        if (mMediaP != null && mMediaP.isPlaying()) {
            mMediaP.pause();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Log.e(MainActivity.GetLogTag(), "MoviePlayer::onError");
        if (mMediaP != null) {
            mMediaP.stop();
        }
        stopVideoJava();

        return false;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Ducking lowers the volume to 10%. Regaining focus restores full volume and restarts
        // playback if it was paused. A permanent loss is only logged.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // resume playback
                if (!mMediaP.isPlaying()) {
                    mMediaP.start();
                }
                mMediaP.setVolume(1.0f, 1.0f);
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                Log.w(MainActivity.GetLogTag(), "MoviePlayer::onAudioFocusChange AUDIOFOCUS_LOSS");
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (mMediaP.isPlaying()) {
                    mMediaP.setVolume(0.1f, 0.1f);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (mMediaP.isPlaying()) {
                    mMediaP.pause();
                }
                break;
        }
    }

    // Called when Video View is tapped
    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        int action = ev.getAction();

        // Each ACTION_DOWN toggles the skip button between hidden and visible. Returning true
        // consumes every touch, including moves and releases.
        if (action == MotionEvent.ACTION_DOWN) {
            ImageButton skipButton = (ImageButton) mLayout.findViewById(R.id.skipButtonId);
            if (skipButton != null) {
                if (skipButton.getVisibility() == View.GONE) {
                    skipButton.setVisibility(View.VISIBLE);
                } else {
                    skipButton.setVisibility(View.GONE);
                }
            }
        }

        return true;
    }

    public static void onStop() {
        // onStop and onPause both pause only a player that is currently playing, so a player
        // already paused by onPause is left as it is.
        if (mMediaP != null && mMediaP.isPlaying()) {
            mMediaP.pause();
        }
    }

    public static void onResume() {
        // Starts whatever player exists, whether or not it was playing before the pause.
        if (mMediaP != null) {
            mMediaP.start();
        }
    }


    public static void onPause() {
        if (mMediaP != null && mMediaP.isPlaying()) {
            mMediaP.pause();
        }
    }


    public static void onDestroy() {
        // Only the player is released here; the layout, audio focus and native object are left to
        // stopVideoJava.
        if (mMediaP != null) {
            mMediaP.reset();
            mMediaP.release();
            mMediaP = null;
        }
    }
}
