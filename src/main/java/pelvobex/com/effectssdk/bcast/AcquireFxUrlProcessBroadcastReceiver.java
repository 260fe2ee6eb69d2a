/*
 * Receives a broadcast carrying an effect download-process id and, on a background thread, loads
 * that process record and asks the download-processes monitor to commit its URL acquisition for
 * the logged-in user's effects manager. The database read holds the lock object the monitor hands
 * out, while the commit runs outside it. Any exception during lookup or commit triggers a rollback
 * of the same record. Nothing happens when the id is missing or no user is logged in.
 */
package pelvobex.com.effectssdk.bcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvobex.core.PelvobexCore;
import com.pelvobex.core.auth.AuthenticationManager;
import com.pelvobex.core.models.PelvobexUser;

import pelvobex.com.effectssdk.core.EffectsManager;
import pelvobex.com.effectssdk.core.EffectsSDK;
import pelvobex.com.effectssdk.download.process.FxDownloadProcess;
import pelvobex.com.effectssdk.download.process.FxDownloadProcessesMonitor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AcquireFxUrlProcessBroadcastReceiver extends BroadcastReceiver {

    public final static String ON_START_ACQUIRE_FX_PROCESS_ACTION = "pelvobex.com.effectssdk.bcast.ON_START_ACQUIRE_FX_PROCESS_ACTION";

    public static final class extras {
        /**
         * Key of the long extra holding the download-process id; an absent extra reads as 0 and is
         * ignored.
         */
        public final static String FX_ID_KEY_LONG = "FX_ID_KEY_LONG";
    }

    static Logger logger = LoggerFactory.getLogger(AcquireFxUrlProcessBroadcastReceiver.class);

    @Override
    public void onReceive(final Context context, Intent intent) {

        if(context != null && intent != null) {
            // 0 is both the default for a missing extra and the value treated as no id, so an id
            // of 0 is never processed.
            long fxId = intent.getLongExtra(extras.FX_ID_KEY_LONG,0l);
            if(fxId != 0l) {

                // A new thread per broadcast does the database read and commit, so onReceive
                // returns at once; no ordering is kept between threads started by concurrent
                // broadcasts.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FxDownloadProcessesMonitor fxDownloadProcessesMonitor = FxDownloadProcessesMonitor.getInstance(context);
                        if(fxDownloadProcessesMonitor != null) {

                            // Lock object obtained from the monitor, held here only while reading
                            // the process record.
                            Object dbWriteLock = fxDownloadProcessesMonitor.getDbReadWriteLock();

                            AuthenticationManager auth = PelvobexCore.getInstance(context).getAuthenticationManager();
                            // Without a logged-in user the broadcast is dropped silently, with no
                            // rollback.
                            boolean isUserLogged = auth.isUserLogged();
                            FxDownloadProcess fxDownloadProcess = null;
                            if (isUserLogged) {
                                try {

                                    PelvobexUser user = auth.getUserLogged();
                                    EffectsManager eeFxManager = EffectsSDK.getInstance(context).getEffectsManager(user);
                                    synchronized (dbWriteLock){
                                        fxDownloadProcess = fxDownloadProcessesMonitor.getFxDownloadProcessesDao().get(fxId);
                                    }

                                    // The commit runs outside the lock and receives the record
                                    // exactly as read under it.
                                    fxDownloadProcessesMonitor.commitAcquireFxUrlTransaction(eeFxManager,fxDownloadProcess);


                                } catch (Exception e) {
                                    // fxDownloadProcess is still null if the failure came before
                                    // or during the database read, and that null is what gets
                                    // passed here.
                                    fxDownloadProcessesMonitor.rollbackAcquireFxUrlTransaction(fxDownloadProcess);
                                    logger.debug("Error on onReceive, rollback executed",e);
                                }
                            }
                        }
                    }
                }).start();


            }

        }
    }
}
