/*
 * Sets the app's resource locale. It starts from defaultLocale, which nothing in this class
 * assigns, so the system default is used. It switches the resources to English whenever the locale
 * string does not contain "it". setLanguages applies this to the given context's resources and
 * then repeats it on the application context through setLanguage.
 */
package com.xc.hdscreen.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.Locale;

public class LanguageUtils {

	public static void setLanguages(Context context) {
		Resources resources = context.getResources();
		Configuration config = resources.getConfiguration();
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		if (defaultLocale == null) {
			config.locale = Locale.getDefault();
		} else {
			config.locale = defaultLocale;
		}
		// For example, "it_IT" contains "it" and is left as it is without updating resources,
		// while "fr_FR" becomes English and the resources are updated.
		if (!config.locale.toString().contains("it")) {
			config.locale = Locale.ENGLISH;
			resources.updateConfiguration(config, displayMetrics);
		}
		setLanguage(context);
	}
	
	
	public static void setLanguage(Context context) {
		// Uses the application context so the change hits the app-wide Resources rather than only
		// those of the passed context.
		context = context.getApplicationContext();
		Resources resources = context.getResources();
		Configuration config = resources.getConfiguration();
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		if (defaultLocale == null) {
			config.locale = Locale.getDefault();
		} else {
			config.locale = defaultLocale;
		}
		if (!config.locale.toString().contains("it")) {
			config.locale = Locale.ENGLISH;
			resources.updateConfiguration(config, displayMetrics);
		}
	}
	 
	private static Locale defaultLocale = null;
}
