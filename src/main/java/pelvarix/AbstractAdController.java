/*
 * Forms the base for ad controllers. It holds the ad unit id, ad type, context, user agent,
 * request parameters and URL-type settings that subclasses use. The constructor loads or builds a
 * user agent and then runs SdkInitializer.init. onResponse sends a "Success" status to onSuccess
 * and a "Fail" status to onFail; any other status is ignored, and it always returns null. A static
 * timestamp, shared by all controllers, limits account sending to once per day.
 */
package pelvarix;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class AbstractAdController implements ResponseListener, AdUrlSetter{
	
	protected String adUnitId;
	protected String adType;
	protected Context context;
	protected String userAgent;
	protected JSONObject requestParams = new JSONObject();
	/**
	 * Holds up to three entries, under the fixed keys written by the three URL-type setters. The
	 * map is synchronized so these setters can be called from different threads.
	 */
	protected Map<String,String> urlTypes = Collections
			.synchronizedMap(new HashMap<String, String>());
	protected long retryDelay = -1;
	private static long lastAccountsSentTime = 0;
	protected boolean requestSent = false;
	protected long loadStartTime,loadEndTime;
	public AbstractAdController(Context context){
		this.context = context;
		initUserAgent();	
		SdkInitializer.init(context);
	}
	
	/**
	 * The first call returns true. After that it returns true only when more than 86400000 ms (24
	 * hours) have passed since the last true result, and each true result restarts the window. For
	 * example, with a last send at T, a call at T+1h returns false and a call at T+25h returns
	 * true.
	 */
	protected static boolean shouldSendAccounts() {
		boolean retValue = false;
		long sendAccountsToServerTimestamp = lastAccountsSentTime;
		long currentTimestamp = System.currentTimeMillis();
		if (sendAccountsToServerTimestamp == 0) {
			retValue = true;
			lastAccountsSentTime = currentTimestamp;
		} else {
			
			PelvarixLog.info("AbstractPelvarixController",
					"accs info: sendAccountsToServerTimestamp:"
							+ lastAccountsSentTime + " current:" + currentTimestamp);
			if ((currentTimestamp - lastAccountsSentTime) > 86400000) {
				lastAccountsSentTime = currentTimestamp;
				retValue = true;
			}
			
		}
		return retValue;
	}
	
	/**
	 * The WebView's user agent plus an SDK suffix is computed once and stored under "user-agent";
	 * later controllers read the stored value, so no WebView is created.
	 */
	private void initUserAgent() {
		if(PrefsManager.getInstance().get("user-agent") == null){
			userAgent = new WebView(context).getSettings().getUserAgentString();
			userAgent +="(Mobile; pelvarix-sdk-a-v4.7.1)";
			PrefsManager.getInstance().put("user-agent", new String(userAgent));
		}else{
			userAgent = (String)PrefsManager.getInstance().get("user-agent");
		}
	}
	
	protected abstract void onFail(Object response);
	protected abstract void onSuccess(Object response);
	
	
	 /**
	 * Returns the Activity this controller is bound to.
	 *
	 * @return The activity this controller is bound to, or null if the
	 *         context is not an Activity.
	 */
	@Override
	public Activity getActivity() {
	    if (context instanceof Activity) {
	      return (Activity) context;
	    }
	    PelvarixLog.info("AbstractPelvarixController",
	        "Call getActivity() return null");
	    return null;
	  }

	@Override
	public Object onResponse(String status, Object response) {
		PelvarixLog.d("AbstractPelvarixController",
				"vpon api server response, current timestamp: "
						+ System.currentTimeMillis() + " milliseconds.");
		if (status.equals("Success")) {
			onSuccess(response);
		} else if (status.equals("Fail")) {
			onFail(response);
		}
		return null;
	}
	public void setAdUnitId(String panelKey) {
		this.adUnitId = panelKey;
	}
	public void setAdType(String adType){
		this.adType = adType;
	}
	
	protected boolean isNetworkAvailable(){
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// Returns false when there is no active network or it is neither connected nor connecting.
		if(info == null || !info.isConnectedOrConnecting()){
			return false;
		}
		return true;
	}
	
	/**
	 * Until this runs, getLoadStartTime and getLoadEndTime return 0.
	 */
	protected void initTimeouts() {
		AdConfig adConfig = AdConfig.getInstance();
		loadStartTime = adConfig.getLoadStartTime();
		loadEndTime = adConfig.getLoadEndTime();
	}
	
	@Override
	public void setAdLocationUrlType(String urlType) {
		urlTypes.put("url_type_adLocation",urlType);
	}
	
	protected long getLoadStartTime() {
		return loadStartTime;
	}

	@Override
	public void setClickUrlType(String urlType) {
		urlTypes.put("url_type_click",urlType);
	}

	protected long getLoadEndTime() {
		return loadEndTime;
	}
	
	@Override
	public void setImpressionUrlType(String urlType) {
		urlTypes.put("url_type_impression",urlType);
	}
}
