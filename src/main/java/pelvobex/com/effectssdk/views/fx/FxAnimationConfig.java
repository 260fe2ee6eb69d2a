package pelvobex.com.effectssdk.views.fx;

import java.io.Serializable;

public class FxAnimationConfig implements Serializable {

	private int fps = 25;

	private FxImageView.FxViewTagStrategy fxViewTagStrategy;

	public static FxAnimationConfig getDefault() {
		FxAnimationConfig res = new FxAnimationConfig();
		res.setFps(25);
		return res;
	}

	/**
	 * @return the fps of the animation, prevent for throwing any IllegalState.
	 *         If incorrect config then return default.
	 */
	public int getFps() {
		// Also repairs values that never went through setFps, such as deserialized ones; anything
		// outside 1..25 becomes 25 and is stored back.
		if (fps <= 0 || fps > 25) return fps = 25;
		return fps;
	}

	/**
	 * Set the fps of the animation, prevent for throwing any IllegalState. If
	 * incorrect config then set to default.
	 * 
	 * @param fps
	 *            the fps
	 */
	public void setFps(int fps) {
		this.fps = fps <= 0 || fps > 25 ? 25 : fps;
	}

	public void setFxViewTagStrategy(FxImageView.FxViewTagStrategy fxViewTagStrategy) {
		this.fxViewTagStrategy = fxViewTagStrategy;
	}

	public FxImageView.FxViewTagStrategy getFxViewTagStrategy() {
		return fxViewTagStrategy;
	}

	/** @return the time between two frames in milliseconds */
	public float getFrameInterval() {
		// Integer division: 25 fps gives 40 ms, 24 fps gives 41 ms rather than 41.67. getFps never
		// returns 0, so this cannot divide by zero.
		int frameInterval = 1000 / getFps();
		return frameInterval;
	}

}
