/*
 * Wraps the app's default SharedPreferences behind typed getters and setters keyed by Pair
 * objects, where first is the preference key and second is the default returned when the key is
 * unset. One instance is created lazily and shared, so the Context given on the first getInstance
 * call decides which preferences are opened. Later Contexts are ignored. Every setter and
 * deletePreference edits one key and calls apply(), which updates memory at once and writes to
 * disk in the background.
 */
package net.cachapa.libra.business.repository;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Pair;

/**
 * Handles shared preferences - accessible via convenience methods listed below
 */
public class Settings {
  /**
   * Shared instance; stays null until the first getInstance call.
   */
  private static Settings instance;

  /**
   * Both keys default to 0L, so they are meant for getLong and setLong.
   */
  public static final Pair LAST_BACKUP = new Pair("last_backup", 0L);
  public static final Pair SCALE_LAST_SYNC = new Pair("scale_last_sync", 0L);

  private SharedPreferences preferences;

  private Settings(Context context) {
    preferences = PreferenceManager.getDefaultSharedPreferences(context);
  }

  /**
   * Only the first call constructs; every later call returns the same object whatever Context is
   * passed.
   */
  public static Settings getInstance(Context context) {
    if (instance == null) {
      instance = new Settings(context);
    }
    return instance;
  }

  /**
   * After removal, the getters return the pair's default for this key again.
   */
  public void deletePreference(Pair<String,?> pair) {
    SharedPreferences.Editor editor = preferences.edit();
    editor.remove(pair.first);
    editor.apply();
  }

  /**
   * The primitive getters unbox pair.second as the default, so it must not be null.
   */
  public boolean getBoolean(Pair<String,Boolean> pair) {
    return preferences.getBoolean(pair.first, pair.second);
  }

  public float getFloat(Pair<String,Float> pair) {
    return preferences.getFloat(pair.first, pair.second);
  }

  public int getInt(Pair<String,Integer> pair) {
    return preferences.getInt(pair.first, pair.second);
  }

  public long getLong(Pair<String,Long> pair) {
    return preferences.getLong(pair.first, pair.second);
  }

  /**
   * Unlike the primitive getters, a null default is allowed here and is returned as null when the
   * key is unset.
   */
  public String getString(Pair<String,String> pair) {
    return preferences.getString(pair.first, pair.second);
  }

  public void setBoolean(Pair<String,Boolean> pair, boolean value) {
    SharedPreferences.Editor editor = preferences.edit();
    editor.putBoolean(pair.first, value);
    editor.apply();
  }

  public void setFloat(Pair<String,Float> pair, float value) {
    SharedPreferences.Editor editor = preferences.edit();
    editor.putFloat(pair.first, value);
    editor.apply();
  }

  public void setInt(Pair<String,Integer> pair, int value) {
    SharedPreferences.Editor editor = preferences.edit();
    editor.putInt(pair.first, value);
    editor.apply();
  }

  public void setLong(Pair<String,Long> pair, long value) {
    SharedPreferences.Editor editor = preferences.edit();
    editor.putLong(pair.first, value);
    editor.apply();
  }

  /**
   * A stored null is kept by putString, so getString then returns null rather than the pair's
   * default.
   */
  public void setString(Pair<String,String> pair, String value) {
    SharedPreferences.Editor editor = preferences.edit();
    editor.putString(pair.first, value);
    editor.apply();
  }
}
