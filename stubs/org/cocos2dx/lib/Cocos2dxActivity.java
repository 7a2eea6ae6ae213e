// Stand-in for the Cocos2d-x engine's activity (the engine is not part of this build): it hosts the
// surface view from onCreateView() in mFrameLayout and runs GL-thread work on a thread of its own.
package org.cocos2dx.lib;

import android.os.Handler;
import android.os.HandlerThread;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

public class Cocos2dxActivity extends FragmentActivity {
    private static HandlerThread glThread;

    protected FrameLayout mFrameLayout;
    private Cocos2dxGLSurfaceView surfaceView;

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (surfaceView == null && mFrameLayout != null) {
            surfaceView = onCreateView();
            mFrameLayout.addView(surfaceView);
        }
    }

    /** Starts the GL thread. */
    protected void preInit() {
        synchronized (Cocos2dxActivity.class) {
            if (glThread == null) {
                glThread = new HandlerThread("GLThread");
                glThread.start();
            }
        }
    }

    public void runOnGLThread(Runnable runnable) {
        preInit();
        new Handler(glThread.getLooper()).post(runnable);
    }
}
