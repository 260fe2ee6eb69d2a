package pelvobex.com.effectssdk.views.fx;

import java.io.Serializable;

import pelvobex.com.effectssdk.models.PelvobexEffect;

public class FxAnimationConfig implements Serializable {

	private int fps = PelvobexEffect.DEFAULT_FPS;

	private FxImageView.FxViewTagStrategy fxViewTagStrategy;

	public static FxAnimationConfig getDefault() {
		FxAnimationConfig res = new FxAnimationConfig();
		res.setFps(PelvobexEffect.DEFAULT_FPS);
		return res;
	}

	/**
	 * @return the fps of the animation, prevent for throwing any IllegalState.
	 *         If incorrect config then return default.
	 */
	public int getFps() {
		// Also repairs values that never went through setFps, such as deserialized ones; anything
		// outside 1..25 becomes 25 and is stored back.
		if (fps <= 0 || fps > PelvobexEffect.DEFAULT_FPS) return fps = PelvobexEffect.DEFAULT_FPS;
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
		this.fps = fps <= 0 || fps > PelvobexEffect.DEFAULT_FPS ? PelvobexEffect.DEFAULT_FPS : fps;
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
		return 1000 / getFps();
	}

}
