/*
 * Stand-in for the pelvarix ad SDK, which is not rebuilt here: no ad server can be had.
 */
package pelvarix;

import android.content.Context;

/** The ad controller the app uses; every request fails, so no ad shows. */
public class InterstitialAdController extends AbstractAdController {

    public InterstitialAdController(Context context) {
        super(context);
    }

    public void requestAd() {
        requestSent = true;
        onResponse("Fail", "no ad server");
    }

    @Override
    protected void onFail(Object response) {
        PelvarixLog.info("InterstitialAdController", "no ad: " + response);
    }

    @Override
    protected void onSuccess(Object response) {
    }
}
