// Stand-in for the Java side of the cocos2d-x engine, which is not in this source and is not rebuilt:
// it only makes the content frame that holds the game view.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
    private Cocos2dxGLSurfaceView glSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onLoadNativeLibraries();
        FrameLayout frame = new FrameLayout(this);
        setContentView(frame);
        glSurfaceView = onCreateView();
        frame.addView(glSurfaceView);
    }

    /**
     * Loads nothing here, unlike cocos2d-x, which loads the native library named in the manifest.
     */
    protected void onLoadNativeLibraries() {
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    public Cocos2dxGLSurfaceView getGLSurfaceView() {
        return glSurfaceView;
    }
}
