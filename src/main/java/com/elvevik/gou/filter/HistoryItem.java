/*
 * Represents a viewed entry that sorts newest first and matches other entries by itemId.
 */
package com.elvevik.gou.filter;

import android.text.TextUtils;

import java.io.Serializable;

public class HistoryItem implements Serializable, Comparable {
    public int kind;
    public String itemId;
    public String title;
    public String summary;
    public String imageUrl;
    public long timestamp;
    public double weight;
    public boolean viewed = false;

    /**
     * Orders by descending timestamp: with this at 200 and another at 100 the difference is
     * positive, so -1 is returned and this sorts first.
     */
    public int compareByTime(HistoryItem another)
    {
        long time = this.timestamp - another.timestamp;
        if (time > 0)
            return -1;
        else if (time < 0)
            return 1;
        else
            return 0;
    }

    @Override
    public int compareTo(Object another)
    {
        return compareByTime((HistoryItem) another);
    }

    public boolean equals(Object o) {
        if (!(o instanceof HistoryItem))
            return false;

        // Returns true only when both itemIds are non-empty and equal; an item with an empty id
        // equals nothing, not even itself.
        if (!(TextUtils.isEmpty(itemId) || TextUtils.isEmpty(((HistoryItem) o).itemId))) {
            return itemId.equals(((HistoryItem) o).itemId);
        } else {
            return false;
        }
    }
}
