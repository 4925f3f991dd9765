package unnamed;

public class ScoredItem implements Comparable {

    public int securityType;
    public int score;
    public String label;

    /**
     * Descending by score; securityType and label are ignored, so equal scores compare as 0.
     */
    public int compareScore(ScoredItem other) {
        int result = 0;
        if (this.score > other.score) {
            result = -1;
        } else if (this.score < other.score) {
            result = 1;
        }
        return result;
    }

    @Override
    public int compareTo(Object o) {
        return compareScore((ScoredItem) o);
    }
}
