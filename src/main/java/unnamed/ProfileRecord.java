package unnamed;

public class ProfileRecord implements Comparable {
    public Integer order;
    public String name;
    public int status;
    public String host;
    public int score;
    public String label;
    public long id;
    public int level;
    public String sourceUrl;
    public int type;
    public String token;
    public String region;
    public Long timestamp;
    public String path;
    public String remark;


    /**
     * Ascending by order; a null order on either side throws NullPointerException.
     */
    public int compareOrder(ProfileRecord other) {
        return this.order.compareTo(other.order);
    }

    /**
     * Checks the given record, not this one: true only when host, path and token are each non-null
     * and non-blank after trim.
     */
    public Boolean hasRequiredFields(ProfileRecord record) {
        Boolean result = true;
        if (record.host == null || record.host.trim().equals("")) {
            result = false;
        } else if (record.path == null || record.path.trim().equals("")) {
            result = false;
        } else if (record.token == null || record.token.trim().equals("")) {
            result = false;
        }
        return result;
    }

    @Override
    public int compareTo(Object o) {
        ProfileRecord profileRecord = (ProfileRecord) o;
        return compareOrder(profileRecord);
    }
}
