/*
 * Public-field record ordered ascending by its boxed rank, which must be non-null on both sides
 * when compared.
 */
package unnamed;

public class SortableRecord implements Comparable{

    public Integer rank;
    public String title;
    public String url;
    public String subtitle;
    public int position;

    public int compareRank(SortableRecord other) {
        return this.rank.compareTo(other.rank);
    }

    @Override
    public int compareTo(Object o) {
        return compareRank((SortableRecord) o);
    }
}
