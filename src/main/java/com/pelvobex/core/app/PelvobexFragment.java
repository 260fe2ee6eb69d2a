/*
 * Serves as the base of the app's screens. onAttach puts the core into a protected field for
 * subclasses to use after attach. Static factories return error listeners that log the problem,
 * then on the UI thread close the activity's progress dialog and show a generic alert. Alerts are
 * skipped for a missing or finishing activity.
 */
package com.pelvobex.core.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;

import com.ealib.rest.OnBadResponseListener;
import com.ealib.rest.OnExceptionListener;
import com.pelvobex.core.PelvobexCore;
import com.pelvobex.core.R;
import com.pelvobex.core.models.PelvobexUser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

/**
 * Base of the app's screens: gives them the core and the generic error handling.
 */
public class PelvobexFragment extends Fragment {

    static Logger logger = LoggerFactory.getLogger(PelvobexFragment.class);
    /**
     * null until onAttach, so subclasses can use it only from attach onwards.
     */
    protected PelvobexCore pelvobexCore;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        pelvobexCore = PelvobexCore.getInstance(context);
    }

    public PelvobexUser getUserLogged() {
        return PelvobexCore.getInstance(getActivity()).getAuthenticationManager().getUserLogged();
    }

    public void showNoConnectionDialog() {
        if (getActivity() != null) {
            showAlert(getActivity(), getString(R.string.lumyercore_no_connection_error));
        }
    }

    /**
     * Static, taking the activity up front, so async callbacks can report errors after the
     * fragment has gone.
     */
    public static OnExceptionListener getGenericExceptionListener(final Activity activity) {
        return new OnExceptionListener() {
            @Override
            public void onExceptionOccurred(Throwable throwable) {
                logger.error("Generic exception", throwable);
                showGenericError(activity);
            }
        };
    }

    @SuppressWarnings("rawtypes")
    public static OnBadResponseListener getGenericOnBadResponseReceived(final Activity activity) {
        return new OnBadResponseListener() {
            @Override
            public void onBadResponseReceived(Response response) {
                logger.error("Generic bad response {}", response);
                showGenericError(activity);
            }
        };
    }

    /** Shown on the screen that asked; once that screen has gone (no activity), nothing shows. */
    private static void showGenericError(final Activity activity) {
        if (activity == null) {
            return;
        }
        PelvobexCore.runOnUiThread(activity, new Runnable() {
            @Override
            public void run() {
                // Closes the same per-activity dialog that a show() opened, so the spinner does
                // not stay up under the alert.
                PelvobexCore.getProgressDialog(activity).dismiss();
                showAlert(activity, activity.getString(R.string.lumyercore_generic_error));
            }
        });
    }

    private static void showAlert(Activity activity, String message) {
        // No dialog is shown on an activity that is finishing.
        if (activity.isFinishing()) {
            return;
        }
        PelvobexCore.getAlertDialog(activity).setTextMessage(message).show();
    }
}
