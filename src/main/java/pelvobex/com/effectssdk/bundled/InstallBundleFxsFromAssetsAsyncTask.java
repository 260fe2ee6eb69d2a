/*
 * Background task that installs the bundled effects when the bundle manager reports them not yet
 * installed, logging the elapsed seconds. The check and install run inside a lock on the task
 * class, so concurrent task instances in one process run one after another, each re-checking the
 * installed state before installing.
 */
package pelvobex.com.effectssdk.bundled;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Date;

import pelvobex.com.effectssdk.core.EffectsSDK;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstallBundleFxsFromAssetsAsyncTask extends AsyncTask<Void, Void, Void> {

    static Logger logger = LoggerFactory.getLogger(InstallBundleFxsFromAssetsAsyncTask.class);


    private Context context;

    public InstallBundleFxsFromAssetsAsyncTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {

            // Holding the class lock across both check and install keeps two tasks from starting a
            // bundle install at the same time.
            synchronized (InstallBundleFxsFromAssetsAsyncTask.class) {


                IBundleEffectsManager bundleFxManager = EffectsSDK.getInstance(context).getBundleEffectsManager();

                boolean areBundleEffectsInstalled = bundleFxManager.areBundleEffectsInstalled();

                if (!areBundleEffectsInstalled) {
                    Date current = new Date();


                    logger.debug("track installBundleFxsFromAssets process BEGIN");
                    bundleFxManager.installBundleFxs();

                    Date finished = new Date();
                    // Integer division truncates, so 2,999 ms is logged as 2 secs.
                    long seconds = (finished.getTime() - current.getTime()) / 1000;


                    logger.debug("track installBundleFxsFromAssets process ENDS in " + seconds + " secs");

                }

            }

        } catch (Exception e) {
            // Failures are only logged; the task returns null either way.
            logger.error("Erron on doInBackground", e);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }
}
