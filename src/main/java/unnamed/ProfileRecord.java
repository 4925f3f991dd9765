/*
 * Public-field record for a displayable entry, ordered ascending by its boxed order field. It also
 * has a check that a given record carries a title, an image URL and a link.
 */
package unnamed;

public class ProfileRecord implements Comparable {
    /**
     * Must be non-null on both sides when sorting, because compareOrder calls compareTo on it.
     */
    public Integer order;
    public String name;
    public int status;
    public String title;
    public int score;
    public String author;
    public long id;
    public int viewType;
    public String imageUrls;
    public int type;
    public String url;
    public String date;
    public Long timestamp;
    public String imageUrl;
    public String source;


    public int compareOrder(ProfileRecord other) {
        return this.order.compareTo(other.order);
    }

    /**
     * Checks the given record, not this one: true only when title, imageUrl and url are each non-null
     * and non-blank after trim.
     */
    public Boolean hasRequiredFields(ProfileRecord record) {
        // The first missing field decides: with title "News", imageUrl " " and url set, the second
        // test returns false and url is never looked at.
        Boolean result = true;
        if (record.title == null || record.title.trim().equals("")) {
            result = false;
        } else if (record.imageUrl == null || record.imageUrl.trim().equals("")) {
            result = false;
        } else if (record.url == null || record.url.trim().equals("")) {
            result = false;
        }
        return result;
    }

    @Override
    public int compareTo(Object o) {
        // Casts to ProfileRecord, so any other type throws ClassCastException.
        return compareOrder((ProfileRecord) o);
    }
}
