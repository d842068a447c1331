/*
 * Stand-in for the pelvarix ad SDK, which is not rebuilt here: no ad server can be had.
 */
package pelvarix;

public interface ResponseListener {
    Object onResponse(String status, Object response);

    android.app.Activity getActivity();
}
