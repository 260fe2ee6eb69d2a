package pelvobex.com.effectssdk.views.fx;

/**
 * Contract for controlling a FxAninmationView started using
 * {@code startFxAnimation} method.
 * <p>
 * The Animation has two states. Stopped, or started (startFxAnimation), in
 * which it loops over the frames from animationFrameIndex=0 up to
 * animationFrameIndex=maxAnimationFrames.
 *
 * @see {@link FxImageView} Container of the UIView willing to be Animated
 */
public interface IFxAnimationViewWrapper {

    /** @return the fx view like FxImageView */
    public abstract FxImageView getView();

    /**
     * @return true when the Fx animation started and its frameIndex<=max
     * animation frames. False when the animation is not started.
     */
    public abstract boolean isRunningAnimation();

    /** @return the current animation animationFrameIndex in this view state. */
    public abstract int getPlayingFrameIndex();

    /** Start UI animation-task from the current animationFrameIndex */
    public abstract void startFxAnimation();

    /**
     * Start UI animation-task and it starts from {@code startAtFrameIndex}.
     *
     * Valid param in the range [0 to LAST_FRAME_INDEX]. it is safe of
     * overflow
     *
     * @param startAtFrameIndex
     *            the animation first frame frameIndex in the current animation
     *            state. Valid in [0 to LAST_FRAME_INDEX] otherwise
     *            invalid log and animation continue at previous frameIndex (
     *            current activeAnimation frameIndex of instance
     *            #GetAnimationFrameIndex).
     *            <p/>
     */
    public abstract void startFxAnimation(int startAtFrameIndex);

    /**
     * Stops the UI animation task and it keeps the animation at its current
     * animation animationFrameIndex. It does NOT reset the animationFrameIndex
     * to zero.
     * <p/>
     * To be replay from the first animationFrameIndex use startFxAnimation(0).
     */
    public abstract void stopAnimation();

}
