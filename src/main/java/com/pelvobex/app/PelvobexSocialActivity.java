package com.pelvobex.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelvobex.app.frags.MyLumysFragment;
import com.pelvobex.core.PelvobexCore;
import com.pelvobex.core.routing.PelvobexRouter;

/**
 * The app's one activity: hosts its screens, opened through the router.
 */
public class PelvobexSocialActivity extends Activity {

    private PelvobexRouter router;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        PelvobexCore pelvobexCore = PelvobexCore.getInstance(this);
        router = pelvobexCore.getRouter();
        router.register(MyLumysFragment.ROUTE, MyLumysFragment.class);
        router.attach(this, R.id.mainContainer);
        openRequestedScreen(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        openRequestedScreen(intent);
    }

    /** Opens the class named by REQUESTED_FRAGMENT, else the home. */
    private void openRequestedScreen(Intent intent) {
        String requestedFragment = intent.getStringExtra("REQUESTED_FRAGMENT");
        if (requestedFragment != null) {
            router.routeToClass(requestedFragment, new Bundle());
        } else {
            router.routeTo(MyLumysFragment.ROUTE, new Bundle());
        }
    }

    @Override
    public void onBackPressed() {
        router.goBack();
    }
}
