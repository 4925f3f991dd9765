/*
 * Holds an item's id, a time string, and delay, average and max values. Instances are ordered
 * ascending by id.
 */
package unnamed;

/** 物品信息 */
public class ProductInfo implements Comparable{

	private Long id;
	private String time;
	private String averageText;
	private String delayText;
	/**
	 * The numeric delay, average and max can only be set; only their text forms have getters.
	 */
	private long delay;
	private String maxText;
	private long average;
	private long max;

	/**
	 * Uses Long.compareTo, so both ids must be non-null, else NullPointerException.
	 */
	public int compareId(ProductInfo other) {
		return this.id.compareTo(other.getId());
	}

	public String getTime() {
		return time;
	}

	public void setDelay(long delay) {
		this.delay = delay;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDelayText() {
		return delayText;
	}

	public void setAverage(long average) {
		this.average = average;
	}

	public void setDelayText(String delayText) {
		this.delayText = delayText;
	}

	public String getAverageText() {
		return averageText;
	}

	public void setMax(long max) {
		this.max = max;
	}

	public void setAverageText(String averageText) {
		this.averageText = averageText;
	}

	public String getMaxText() {
		return maxText;
	}

	public void setMaxText(String maxText) {
		this.maxText = maxText;
	}

	public Long getId() {
		return id;
	}

    @Override
    public int compareTo(Object o) {
        // Casts to ProductInfo, so any other type throws ClassCastException.
        return compareId((ProductInfo) o);
    }
}
