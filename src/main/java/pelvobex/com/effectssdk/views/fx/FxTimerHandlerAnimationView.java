/*
 * Plays an effect's frames in a loop on an FxImageView that it creates, with optional looping
 * audio. A java.util.Timer ticks on its own thread. Each tick posts a message so a Handler puts
 * the prepared bitmap on the view, advances frameIndex with wrap-around, starts an idle audio
 * player and decodes the next frame. Stop cancels the timer and releases the player but keeps
 * frameIndex, so a later start resumes from there.
 */
package pelvobex.com.effectssdk.views.fx;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import pelvobex.com.effectssdk.models.PelvobexEffect;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Concrete implementation of {@link IFxAnimationViewWrapper} */
public class FxTimerHandlerAnimationView implements IFxAnimationViewWrapper {

    static Logger logger = LoggerFactory.getLogger(FxTimerHandlerAnimationView.class);
    /**
     * Frame indices run from 0 to FX_FRAMES_NUMBER - 1, and startFxAnimation(int) accepts only
     * this range.
     */
    private static final int LAST_FRAME_INDEX = PelvobexEffect.FX_FRAMES_NUMBER - 1;
    private static final int FIRST_FRAME = 0;
    /**
     * Recreated on each start on the calling thread, so it delivers to that thread's Looper;
     * building it on a thread without a Looper throws.
     */
    private MyHandler handler;
    /**
     * Advanced by the timer thread and kept across stop; only a valid startFxAnimation(int)
     * argument overwrites it.
     */
    private int frameIndex = FIRST_FRAME;
    private Activity activity;
    private FxImageView fxImageView;
    private FxAnimationConfig config;
    private PelvobexEffect effect;
    private Timer timer;
    /**
     * Written on the timer thread and read by the handler when it shows a frame.
     */
    private Bitmap bitmapAtIndex;
    private boolean isRunningAnimation;
    /**
     * Created on each start only for audio effects; it is released and nulled on stop or before it
     * is recreated.
     */
    protected MediaPlayer audioMediaPlayer;

    /**
     * Constructor
     */
    public FxTimerHandlerAnimationView(Activity activity, FxAnimationConfig config, PelvobexEffect effect, boolean liveLumy) {
        this.activity = activity;
        this.config = config;
        this.effect = effect;
        // A null config, or a config without a strategy, passes null here, and FxImageView then
        // tags the view with the effect id.
        FxImageView.FxViewTagStrategy fxViewTagStrategy = null;
        if (config != null && config.getFxViewTagStrategy() != null) {
            fxViewTagStrategy = config.getFxViewTagStrategy();
        }
        this.fxImageView = new FxImageView(activity, effect, fxViewTagStrategy, liveLumy);
    }

    @Override
    public synchronized boolean isRunningAnimation() {
        return isRunningAnimation;
    }

    @Override
    public synchronized void startFxAnimation() {
        startFxAnimationLogic();
    }

    private void startFxAnimationLogic() {
        // The interval comes from an int division in FxAnimationConfig, so it is whole
        // milliseconds, for example 1000 / 30 = 33.
        float frameIntervaleMillisecs = config.getFrameInterval();
        // A start while running replaces the running timer, so only one ticks.
        if (timer != null) timer.cancel();
        timer = new Timer();
        handler = new MyHandler();
        // A player left from an earlier start is stopped and released before a new one is created.
        if (effect.isAudioLumy(activity)) {
            clearMediaPlayer(); // in case
            initMediaPlayer();
        }
        // Fixed-delay schedule: the first tick comes one interval after the start, then one tick
        // follows every interval.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The running flag is set on the first tick, not when start is called, so
                // isRunningAnimation stays false until then.
                setIsRunning();
                kickFrameParallelProcessingOperation();
            }

            /** Shows the prepared frame, starts the audio if needed and prepares the next frame */
            private void kickFrameParallelProcessingOperation() {
                try {
                    // The first tick after a fresh start decodes the frame it shows.
                    if (bitmapAtIndex == null) bitmapAtIndex = effect.getBitmapAtIndex(activity, frameIndex);
                    handler.sendEmptyMessage(frameIndex); // async ui processing
                    frameIndex = getIndexvalue(frameIndex); // next frame is prepared while the current one is shown
                    // Under the view's lock, so stopAnimation can't release the player in between.
                    synchronized (FxTimerHandlerAnimationView.this) {
                        if (effect.isAudioLumy(activity) && audioMediaPlayer != null && !audioMediaPlayer.isPlaying()) {
                            audioMediaPlayer.start();
                        }
                    }
                    bitmapAtIndex = effect.getBitmapAtIndex(activity, frameIndex);
                } catch (IOException e) {
                    logger.error("Error on FxTimerHandlerAnimationView handleMessage ", e);
                }
            }
        }, (long) frameIntervaleMillisecs, (long) frameIntervaleMillisecs);
    }

    /**
     * Audio position in ms for a frame: with a 33 ms interval, frame 10 maps to 330 ms, and frame
     * 0 maps to 0.
     */
    private static int findAudioCursorAt(float frameIntervaleMillisecs, int frameIndex) {
        return frameIndex == FIRST_FRAME ? FIRST_FRAME : (int) (frameIndex * frameIntervaleMillisecs);
    }

    private void clearMediaPlayer() {
        if (audioMediaPlayer != null) {
            audioMediaPlayer.stop();
            audioMediaPlayer.release();
            this.audioMediaPlayer = null;
        }
    }

    private void initMediaPlayer() {
        audioMediaPlayer = MediaPlayer.create(activity, Uri.parse(effect.getAudio(activity).getAbsolutePath()));
        audioMediaPlayer.setLooping(true);
    }

    @Override
    public synchronized void startFxAnimation(int startAtFrameIndex) {
        float frameIntervaleMillisecs = config.getFrameInterval();
        // An out-of-range index is only logged, and the animation restarts from the current
        // frameIndex.
        if (startAtFrameIndex > -1 && startAtFrameIndex <= LAST_FRAME_INDEX) {
            frameIndex = startAtFrameIndex;
            logger.warn("WARNING: startFxAnimation at frameIndex contains the audio trace NOT sync with the image-frame");
        } else {
            logger.warn("startAtFrameIndex invalid param -> " + startAtFrameIndex);
        }
        startFxAnimationLogic();
        // The seek happens after startFxAnimationLogic has created the player and before the first
        // tick starts it.
        if (audioMediaPlayer != null) {
            audioMediaPlayer.seekTo(findAudioCursorAt(frameIntervaleMillisecs, frameIndex));
        }
    }

    @Override
    public synchronized int getPlayingFrameIndex() {
        return frameIndex;
    }

    private synchronized void setIsRunning() {
        isRunningAnimation = true;
    }

    @Override
    public synchronized void stopAnimation() {
        isRunningAnimation = false;
        if (timer != null) timer.cancel();
        if (effect.isAudioLumy(activity)) {
            clearMediaPlayer();
        }
    }

    /** @return the next frame index, wrapping around to the first frame after the last one */
    private static int getIndexvalue(int frameIndex) {
        // With 30 frames, index 28 becomes 29 and index 29 wraps to 0; the pre-increment changes
        // only the local copy.
        return frameIndex >= LAST_FRAME_INDEX ? FIRST_FRAME : ++frameIndex;
    }

    @Override
    public FxImageView getView() {
        return fxImageView;
    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the thread the handler was created on, so the view update happens on that
            // thread.
            fxImageView.setImageBitmap(bitmapAtIndex);
        }
    }
}
