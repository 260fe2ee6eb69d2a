/*
 * An IOException tied to one effect, whose message names that effect through its toString.
 */
package pelvobex.com.effectssdk.installed;

import java.io.IOException;

import pelvobex.com.effectssdk.models.PelvobexEffect;

@SuppressWarnings("serial")
public class FileSystemAndCacheEffectSynchronizationException extends IOException {
	
	private final PelvobexEffect pelvobexEffect;
	
	public FileSystemAndCacheEffectSynchronizationException(PelvobexEffect pelvobexEffect) {
		this.pelvobexEffect = pelvobexEffect;
	}
	
	@Override
	public String getMessage() {
		// The effect is not checked for null in the constructor, so a null effect makes getMessage
		// throw NullPointerException.
		return "file system synchronization error for effect " + pelvobexEffect.toString();
	}

}
