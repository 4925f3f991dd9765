package unnamed;

public class ListItem implements Comparable{
    private String title;
    private String description;
    private Integer rank;
    private int count;
    private String url;

    /**
     * Ascending by rank. Both items need setRank first: a null rank throws NullPointerException
     * here or in getRank.
     */
    public int compareRank(ListItem other) {
        return this.rank.compareTo(other.getRank());
    }

    public String getTitle() {
        return title;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Unboxes rank, so calling this before setRank throws NullPointerException.
     */
    public int getRank() {
        return rank;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int compareTo(Object o) {
        ListItem listItem = (ListItem) o;
        return compareRank(listItem);
    }

    public String getUrl() {
        return url;
    }

    public int getCount() {
        return count;
    }
}
