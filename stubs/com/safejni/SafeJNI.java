// Stand-in for the Java half of the SafeJNI bridge, which no registry serves: it keeps what the
// activity registers; its native half, absent here, would take the activity results.
package com.safejni;

import android.app.Activity;
import android.content.Intent;

public enum SafeJNI {
    INSTANCE;

    public interface JavaToNativeDispatcher {
        void dispatch(Runnable runnable);
    }

    private Activity activity;
    private JavaToNativeDispatcher dispatcher;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setJavaToNativeDispatcher(JavaToNativeDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
