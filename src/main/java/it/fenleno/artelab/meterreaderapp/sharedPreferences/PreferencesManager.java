package it.fenleno.artelab.meterreaderapp.sharedPreferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * This class is used to store and retrieve information on disk
 */
public class PreferencesManager {
	private static String NUM_LAUNCHES = "numRun";
	private static String RATED        = "hasRated";
	private static String TUTORIAL     = "tutorial";
	private Context context;

	/**
	 * Default constructor
	 * @param context A reference of an object of type context
	 */
	public PreferencesManager(Context context) {
		this.context = context;
	}

	/**
	 *
	 * @return A reference to the SharedPreference
	 */
	private SharedPreferences getPrefs() {
		// All keys share the private "prefs" file, so renaming it would lose every stored value.
		return context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
	}

	/**
	 *
	 * @return True if an user has already rated the app and, viceversa, false in other cases
	 */
	public boolean getHasRated() {
		return getPrefs().getBoolean(RATED, false);
	}

	/**
	 * It's used to get the number of time which an user has used the application
	 * @return The number of time which an user has used the application
	 */
	public int getLaunchCount() {
		// Reads 0 when no count has been stored yet.
		return getPrefs().getInt(NUM_LAUNCHES, 0);
	}

	/**
	 * It's used to set the number of time which an user has used the application
	 * @param runs The number of time which an user has used the application
	 */
	public void setLaunchCount(int runs) {
		// The caller passes the new total because nothing is incremented here; apply writes to
		// disk in the background.
		getPrefs().edit().putInt(NUM_LAUNCHES, runs).apply();
	}

	/**
	 * Used to mark that the user has already rated the app (true)
	 */
	public void setHasRated() {
		getPrefs().edit().putBoolean(RATED, true).apply();
	}

	/**
	 *
	 * @return True if the user has opened the app for the first time
	 */
	public boolean firstLaunch(){
		// The default is true, so a fresh install with no stored key counts as a first launch
		// until setTutorialLaunched writes false.
		return getPrefs().getBoolean(TUTORIAL, true);
	}

	/**
	 * Used to set if the user has already opened the app to the disabled state (false)
	 */
	public void setTutorialLaunched(){
		getPrefs().edit().putBoolean(TUTORIAL, false).apply();
	}

}
