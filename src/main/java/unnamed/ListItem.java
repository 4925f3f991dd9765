/*
 * Holds a list entry's target, description, rank, type and icon URL, and orders entries ascending
 * by rank.
 */
package unnamed;

public class ListItem implements Comparable{
    private String target;
    private String description;
    /**
     * Boxed and null until setRank is called; getRank unboxes it and compareRank calls compareTo
     * on it, so both throw NullPointerException while it is unset.
     */
    private Integer rank;
    private int type;
    private String iconUrl;

    public int compareRank(ListItem other) {
        // Ascending, so rank 2 sorts before rank 5.
        return this.rank.compareTo(other.getRank());
    }

    public String getTarget() {
        return target;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getDescription() {
        return description;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getRank() {
        return rank;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    @Override
    public int compareTo(Object o) {
        // Casts to ListItem, so any other type throws ClassCastException.
        return compareRank((ListItem) o);
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getType() {
        return type;
    }
}
