/*
 * Resolves a fixed host name on a background thread, yielding true when the lookup returns without
 * an exception and false when it throws.
 */
package com.dalrorio.mintubeapp.a;

import android.os.AsyncTask;

import java.net.InetAddress;

public class ConnectivityChecker extends AsyncTask<Void, Void, Boolean> {
    public ConnectivityChecker() {
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            return !InetAddress.getByName("google.com").equals("");
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean isConnect) {
        super.onPostExecute(isConnect);
    }


}
