/*
 * Holds one weigh-in: its time, weight, body fat, a trend for each, and a comment. The time is
 * also the id, and compareTo orders values by time. Numeric fields use UNDEFINED when no reading
 * exists.
 */
package net.cachapa.libra.business.entity;

import android.content.Context;

import net.cachapa.libra.util.DateHelper;
import net.cachapa.libra.util.PrefsManager;

public class Value implements Comparable<Value> {
    /**
     * -1 marks an absent number, so a real reading of exactly -1 would count as unset.
     */
    public static final int UNDEFINED = -1;

    private long time;
    private float weight, weightTrend;
    private float fat, fatTrend;
    private String comment;

    public Value(long time) {
        this(time, UNDEFINED, UNDEFINED, UNDEFINED, UNDEFINED, null);
    }

    public Value(long time, float weight) {
        this(time, weight, UNDEFINED, UNDEFINED, UNDEFINED, null);
    }

    public Value(long time, float weight, float weightTrend) {
        this(time, weight, weightTrend, UNDEFINED, UNDEFINED, null);
    }

    /**
     * All other constructors delegate here, filling missing numbers with UNDEFINED and the comment
     * with null.
     */
    public Value(long time,  float weight, float weightTrend, float fat, float fatTrend, String comment) {
        this.time = time;
        this.weight = weight;
        this.weightTrend = weightTrend;
        this.fat = fat;
        this.fatTrend = fatTrend;
        this.comment = comment;
    }

    public Value(Value value) {
        this(value.time, value.weight, value.weightTrend, value.fat, value.fatTrend, value.comment);
    }

    /**
     * Returns only the sign of the long time difference, since a raw long delta cannot be returned
     * as an int. For times 1000 and 3000 the delta is -2000, so the result is -1.
     */
    @Override
    public int compareTo(Value another) {
        long timeDelta = time - another.time;
        if (timeDelta < 0) {
            return -1;
        } else if (timeDelta == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    public float getFat() {
        return fat;
    }

    public String getComment() {
        return comment;
    }

    public float getFatTrend() {
        return fatTrend;
    }

    /**
     * The id is the timestamp, so two values with the same time share an id.
     */
    public long getId() {
        return time;
    }

    /**
     * Returns the trend when the useTrend preference is on, otherwise the raw weight.
     */
    public float getPreferredWeightValue(Context c) {
        return PrefsManager.getInstance(c).useTrend ? weightTrend : weight;
    }

    public long getTime() {
        return time;
    }

    public float getWeight() {
        return weight;
    }

    public float getWeightTrend() {
        return weightTrend;
    }

    /**
     * A comment of only spaces counts as unset, since setComment trims it to an empty string.
     */
    public boolean isCommentSet() {
        return comment != null && !comment.isEmpty();
    }

    /**
     * Only the raw fat field is checked; fatTrend may still be UNDEFINED.
     */
    public boolean isFatSet() {
        return fat != UNDEFINED;
    }

    public void setComment(String comment) {
        // A null argument throws a NullPointerException from trim.
        this.comment = comment.trim();
    }

    public void setFat(float fat) {
        this.fat = fat;
    }

    public void setFat(float fat, float fatTrend) {
        this.fat = fat;
        this.fatTrend = fatTrend;
    }

    public void setFatTrend(float fatTrend) {
        this.fatTrend = fatTrend;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setWeightTrend(float weightTrend) {
        this.weightTrend = weightTrend;
    }

    @Override
    public String toString() {
        // Unset fat and trend fields print as "undefined", and a null comment prints as empty
        // quotes.
        return DateHelper.toString(time)
                + " w: " + weight + " (" + (weightTrend != UNDEFINED ? weightTrend : "undefined")
                + ") f: " + (fat != UNDEFINED ? fat : "undefined")
                + " (" + (fatTrend != UNDEFINED ? fatTrend : "undefined")
                + ") c: \"" + (comment != null ? comment : "") + "\"";
    }
}
