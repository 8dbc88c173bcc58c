// Stand-in for the AdMob SDK's video controller: no video ever plays, so no callback is called.
package com.google.android.gms.ads;

public class VideoController {
    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
