// Stand-in for the Cocos2d-x engine's Cocos2dxActivity: the engine is not rebuilt here, so this
// only shows the GL view and runs GL-thread work on the UI thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(onCreateView());
    }

    /**
     * Makes the view the game draws in.
     */
    public abstract Cocos2dxGLSurfaceView onCreateView();

    /**
     * Runs the task where the script engine runs; the stand-in has no GL thread, so on the UI thread.
     */
    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
