/*
 * Decides which stored download processes, keyed by effect id, may start next.
 */
package pelvobex.com.effectssdk.download.process;

import java.util.List;
import java.util.Map;

public interface StartableProcessesPickStrategy {
	List<FxDownloadProcess> filterStartableProcesses(
			Map<Long, FxDownloadProcess> map);
}
