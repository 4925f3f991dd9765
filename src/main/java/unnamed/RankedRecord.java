/*
 * Holds a record's id, type, URL, title and rank, and orders records ascending by rank.
 */
package unnamed;

public class RankedRecord implements Comparable{

    private int id;
    private String type;
    private String url;
    private String title;
    /**
     * Null until setRank is called; getRank unboxes it and compareRank calls compareTo on it, so
     * both throw NullPointerException while it is unset.
     */
    private Integer rank;

    public int compareRank(RankedRecord other) {
        return this.rank.compareTo(other.getRank());
    }


    public String getUrl() {
        return url;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getRank() {
        return rank;
    }

    public void setType(String type) {
        this.type = type;
    }


    @Override
    public int compareTo(Object o) {
        // Casts to RankedRecord, so any other type throws ClassCastException.
        return compareRank((RankedRecord) o);
    }

    public String getType() {
        return type;
    }

    public int getId() {
        return id;
    }
}
