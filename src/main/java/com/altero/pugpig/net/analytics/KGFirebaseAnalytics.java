/*
 * Forwards analytics calls to Firebase Analytics. `init` first starts the default Firebase app if
 * there is none, then stores the FirebaseAnalytics instance that each overridden method uses, so
 * `init` must run before any of them. `trackEvent` turns an attribute map into a Bundle of
 * renamed, length-limited parameters, and `trackScreen` sets the current screen on the top
 * activity.
 */
package com.altero.pugpig.net.analytics;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.altero.pugpig.app.Application;
import com.altero.pugpig.ui.PPConfig;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class KGFirebaseAnalytics extends SimpleAnalytics {

	private FirebaseAnalytics _firebaseAnalytics;
	
	/**
	 * Screen properties, and user properties without the custom_analytics prefix, are skipped. An
	 * ArrayList value is joined with commas. A value that is still not a String after that is
	 * counted but not added. The loop stops once 25 values have been counted.
	 */
	private Bundle dimensions(HashMap<String, Object> attributes) {
		Bundle bundle;
		int		dimensionsIndex;

		bundle = new Bundle();
		dimensionsIndex = 0;
		
		Iterator<String> iter = attributes.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			
			Object object = null;
			
			// Screen properties, and user properties without our custom prefix, are not sent as dimensions.
			if (this.customScreenProperties().objectForKey(key) != null || (this.customUserProperties().objectForKey(key) != null && !key.startsWith("http://schema.pugpig.com/custom_analytics/")))
				key = null;

			if (key != null)
				object = attributes.get(key);

			if (object != null) {
				if (object instanceof ArrayList) {
					object = StringUtils.componentsJoinedByString((ArrayList<String>) object, ",");
				}
				
				if (object instanceof String) {
					bundle.putString(escapedKey(key), escapedValue((String) object));
				}

				dimensionsIndex++;
			}

			if (dimensionsIndex == 25)
				break;
		}
		
		return bundle;
	}

	private static String escapedKey(String key) {
		String result = key;

		if (key.startsWith("KGAnalyticsContext")) {
			result = "KG" + key.substring("KGAnalyticsContext".length());
		}

		if (key.startsWith("http://schema.pugpig.com/custom_analytics/")) {
			result = "KGU_" + key.substring("http://schema.pugpig.com/custom_analytics/".length());
		}
		else if (key.startsWith("http://schema.pugpig.com/custom_tags/")) {
			result = "KGT_" + key.substring("http://schema.pugpig.com/custom_tags/".length());
		}

		if (key.startsWith("google_") || key.startsWith("ga_") || key.startsWith("firebase")) {
			result = "pp_" + key;
		}
		
		// replace non-alphanumeric characters with '_' and drop leading underscores
		StringBuilder str = new StringBuilder(result.length());
		for (int i=0; i<result.length(); i++) {
			char ch = result.charAt(i);
			if (Character.isLetterOrDigit(ch) == false)
				ch = '_';
			
			// An underscore is only appended once str holds a character, so "__x" becomes "x".
			if (ch != '_' || str.length() > 0)
				str.append(ch);
		}
		
		// Name length must be no more than 40 characters.
		if (str.length() > 40) {
			String newValue = str.substring(0, 40);
			str.setLength(0);
			str.append(newValue);
		}

		return str.toString();
	}

	private static String escapedScreenName(String screenName) {
		String result = screenName;
		if (result.length() > 100) {
			result = result.substring(0, 100);
		}
		return result;
	}
	
	private static String escapedValue(String value)
	{
		String result = value;
		
		// Value length must be no more than 100 characters.
		if (result.length() > 100) {
			result = result.substring(0, 100);
		}		
		return result;
	}

	private void startFirebase() {
		try {
			// getInstance throws IllegalStateException when no default app has been initialised.
			FirebaseApp.getInstance();
		} catch (IllegalStateException e) {
			// No default app yet, so initialise it
			FirebaseApp.initializeApp(Application.context());
		}
	}

	@Override
	public Object init(Dictionary config) {
		super.init(config);

		startFirebase();

		// Needs the default app started just above.
		_firebaseAnalytics = FirebaseAnalytics.getInstance(Application.context());

		if (PPConfig.isDevelopmentMode()) {
		}
		
		return this;
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		_firebaseAnalytics.setAnalyticsCollectionEnabled(enabled);
	}
	
	@Override
	public void setVersion(String version) {
		super.setVersion(version);

		// Shorten the version string for the Firebase user property.
		String firebaseString = version
				.replace("Android PP ", "A.PP ")
				.replace(" rev ", " r");

		_firebaseAnalytics.setUserProperty("PP_Version", firebaseString);
	}
	
	@Override
	public void trackEvent(String eventName, HashMap<String, Object> attributes) {
		Bundle object = dimensions(attributes);
		_firebaseAnalytics.logEvent(escapedKey(eventName), object);
	}
	
	@Override
	public void trackScreen(String screenName, HashMap<String, Object> attributes) {
		Activity activity = Application.topActivity();
		// With no top activity the screen is not reported. The attributes are not used here.
		if (activity != null) {
			_firebaseAnalytics.setCurrentScreen(activity, escapedScreenName(screenName), null);
		}
	}
}
