package com.pelvobex.core.routing;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.pelvobex.core.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens screens by route name in the current Activity's container and keeps their history.
 * The editor's gallery route goes into the current screen's bottom gallery container instead.
 */
public class PelvobexRouter {

    static Logger logger = LoggerFactory.getLogger(PelvobexRouter.class);
    static final String GALLERY_ROUTE = "LocalCategoriesFxGalleryFragment";

    private final Map<String, Class<? extends Fragment>> routes = new HashMap<>();
    private final List<Object[]> history = new ArrayList<>();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private int containerId;

    public void register(String routeName, Class<? extends Fragment> fragmentClass) {
        routes.put(routeName, fragmentClass);
    }

    /** Binds the router to the Activity whose container shows the screens. */
    public void attach(Activity activity, int containerId) {
        this.activity = activity;
        this.containerId = containerId;
        history.clear();
    }

    public void routeTo(final String routeName, final Bundle args) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                Class<? extends Fragment> fragmentClass = routes.get(routeName);
                if (fragmentClass == null) {
                    logger.error("No route {}", routeName);
                    return;
                }
                Bundle bundle = args != null ? args : new Bundle();
                if (GALLERY_ROUTE.equals(routeName)) {
                    final String galleryClass = fragmentClass.getName();
                    final Bundle galleryArgs = bundle;
                    // asked for while the editor builds its view: shown once that view is in place
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (activity.findViewById(R.id.editorEditLumyBottomAreaInnerContainer) != null) {
                                show(galleryClass, galleryArgs, R.id.editorEditLumyBottomAreaInnerContainer);
                            }
                        }
                    });
                    return;
                }
                routeToClass(fragmentClass.getName(), bundle);
            }
        });
    }

    /** Opens a screen by its class name, as a launch intent names it. */
    public void routeToClass(String className, Bundle args) {
        history.add(new Object[]{className, args});
        show(className, args, containerId);
    }

    /** Shows the previous screen; with none, the Activity ends. */
    public void goBack() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (history.size() < 2) {
                    activity.finish();
                    return;
                }
                history.remove(history.size() - 1);
                Object[] previous = history.get(history.size() - 1);
                show((String) previous[0], (Bundle) previous[1], containerId);
            }
        });
    }

    public void clearHistory() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                history.clear();
            }
        });
    }

    /** Takes the current screen out of the history, so that the next route stands in its place. */
    public void removePreviuos() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (!history.isEmpty()) {
                    history.remove(history.size() - 1);
                }
            }
        });
    }

    private void show(String className, Bundle args, int container) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        Fragment fragment = Fragment.instantiate(activity, className, args);
        activity.getFragmentManager().beginTransaction().replace(container, fragment).commitAllowingStateLoss();
        activity.getFragmentManager().executePendingTransactions();
    }

    private void runOnUi(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            uiHandler.post(runnable);
        }
    }
}
