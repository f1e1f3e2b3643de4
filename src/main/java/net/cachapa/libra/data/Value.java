/*
 * Mutable record of one day's measurement: the date, the weight and its trend, the body fat and
 * its trend, and an optional comment. Numbers that are not set hold UNDEFINED, and the shorter
 * constructors fill every missing field with it and leave the comment null. The id comes from the
 * date, so it serves as the database key and as the sort order.
 */
package net.cachapa.libra.data;

import android.content.Context;

import net.cachapa.libra.util.LDate;
import net.cachapa.libra.util.PrefsManager;

public class Value implements Comparable<Value> {
  /**
   * The sentinel for unset numbers; isFatSet and toString compare against it.
   */
  public static final int UNDEFINED = -1;

  private LDate date;
  private float weight;
  private float weightTrend;
  private float fat;
  private float fatTrend;
  private String comment;

  // Create a value with all parameters
  public Value(LDate date, float weight, float trendWeight, float fat, float trendFat,
      String comment) {
    this.date = date;

    this.weight = weight;
    this.weightTrend = trendWeight;

    this.fat = fat;
    this.fatTrend = trendFat;

    this.comment = comment;
  }

  /**
   * Only the date is set: weight, trends and fat are -1 and the comment is null.
   */
  public Value(LDate date) {
    this(date, UNDEFINED, UNDEFINED, UNDEFINED, UNDEFINED, null);
  }

  public Value(LDate date, float weight) {
    this(date, weight, UNDEFINED, UNDEFINED, UNDEFINED, null);
  }

  public Value(LDate date, float weight, float trendWeight) {
    this(date, weight, trendWeight, UNDEFINED, UNDEFINED, null);
  }

  // Copy constructor
  public Value(Value value) {
    // Copies every field; the new object refers to the same LDate and comment objects as the
    // source.
    this(value.date, value.weight, value.weightTrend, value.fat, value.fatTrend,
        value.comment);
  }

  public LDate getDate() {
    return date;
  }

  public float getWeight() {
    return weight;
  }

  public float getWeightTrend() {
    return weightTrend;
  }

  /**
   * Returns the trend when the preference is on. That trend is -1 for a value that was built
   * without one.
   */
  public float getPreferredWeightValue(Context context) {
    PrefsManager prefsManager = PrefsManager.getInstance(context);
    if (prefsManager.useTrend) {
      return weightTrend;
    }
    return weight;
  }

  public boolean isFatSet() {
    return fat != UNDEFINED;
  }

  public float getFat() {
    return fat;
  }

  public float getFatTrend() {
    return fatTrend;
  }

  public boolean isCommentSet() {
    // Null or empty means unset. A whitespace-only comment passed through setComment is trimmed to
    // empty and so counts as unset.
    return comment != null && !comment.isEmpty();
  }

  public String getComment() {
    return comment;
  }

  public void setDate(LDate date) {
    this.date = date;
  }

  public void setWeight(float weight) {
    this.weight = weight;
  }

  public void setWeightTrend(float weightTrend) {
    this.weightTrend = weightTrend;
  }

  public void setFat(float fat) {
    this.fat = fat;
  }

  public void setFatTrend(float fatTrend) {
    this.fatTrend = fatTrend;
  }

  /**
   * Sets both fat fields together; ValuesDatabase.readValue, in the same package, uses it.
   */
  protected void setFat(float fat, float trendFat) {
    this.fat = fat;
    this.fatTrend = trendFat;
  }

  public void setComment(String comment) {
    // Surrounding whitespace is removed: for example, " gym " is stored as "gym".
    this.comment = comment.trim();
  }

  public long getId() {
    // Derived from the date, so two values on the same date share an id.
    return date.toLong();
  }

  @Override
  public String toString() {
    // Unset trends and fat print as "undefined", while weight prints as its raw number.
    return date.toString()
        + " w: " + weight + " (" + (weightTrend != UNDEFINED ? weightTrend : "undefined") + ")"
        + " f: " + (fat != UNDEFINED ? fat : "undefined") + " (" + (fatTrend != UNDEFINED ? fatTrend : "undefined") + ")"
        + " c: \"" + (comment != null ? comment : "") + "\"";
  }

  @Override
  public int compareTo(Value another) {
    // Orders by id: ids 5 and 8 give -3, so the earlier date sorts first.
    return (int) (getId() - another.getId());
  }
}
