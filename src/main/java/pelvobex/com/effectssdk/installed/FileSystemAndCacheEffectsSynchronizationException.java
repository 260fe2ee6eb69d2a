/*
 * An IOException with a fixed message, thrown when the installed-effects cache and the effects
 * folder disagree; LocalEffectsManager catches it to start a resync.
 */
package pelvobex.com.effectssdk.installed;

import java.io.IOException;

@SuppressWarnings("serial")
public class FileSystemAndCacheEffectsSynchronizationException extends IOException {

	public FileSystemAndCacheEffectsSynchronizationException() {
	}

	@Override
	public String getMessage() {
		return "The local effects cache and the filesystem directory should contains the fxs are not synchronized!";
	}

}
