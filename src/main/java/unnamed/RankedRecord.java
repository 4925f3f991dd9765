package unnamed;

public class RankedRecord implements Comparable{

    private int code;
    private String title;
    private String subtitle;
    private String description;
    private Integer rank;

    /**
     * Ascending by rank. Both records need setRank first: a null rank throws NullPointerException
     * here or in getRank.
     */
    public int compareRank(RankedRecord other) {
        return this.rank.compareTo(other.getRank());
    }


    public String getSubtitle() {
        return subtitle;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDescription() {
        return description;
    }

    public void setCode(int code) {
        this.code = code;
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

    public void setTitle(String title) {
        this.title = title;
    }


    @Override
    public int compareTo(Object o) {
        RankedRecord rankedRecord = (RankedRecord) o;
        return compareRank(rankedRecord);
    }

    public String getTitle() {
        return title;
    }

    public int getCode() {
        return code;
    }
}
