/*
 * Public-field ranking entry that also serves as a Comparator: any instance sorts items by
 * priority ascending, breaking ties by score descending.
 */
package unnamed;

import java.util.Comparator;

/**
 * 排行榜条目
 */
public class RankedItem implements Comparator {

    public int count;
    public String tag;
    public String title;
    public String summary;
    public String subtitle;
    public String author;
    public long timestamp;
    public int id;
    public int score;
    public String iconUrl;
    public String url;
    public int priority;

    @Override
    public int compare(Object o1, Object o2) {
        RankedItem left = (RankedItem) o1;
        RankedItem right = (RankedItem) o2;
        // For example, priorities 1 versus 2 give -1; with equal priorities, scores 80 versus 90
        // give 10, so the 90 comes first.
        return (left.priority - right.priority) == 0 ? right.score - left.score : left.priority - right.priority;
    }
}
