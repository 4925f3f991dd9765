package unnamed;

/** 物品信息 */
public class ProductInfo implements Comparable{

	/**
	 * No setter assigns id, so it stays null unless filled by other means.
	 */
	private Long id;
	private String title;
	private String imageUrl;
	private String subtitle;
	private long price;
	private String link;
	private long count;
	private long timestamp;

	/**
	 * Ascending by id; a null id on either side throws NullPointerException.
	 */
	public int compareId(ProductInfo other) {
		return this.id.compareTo(other.getId());
	}

	public String getTitle() {
		return title;
	}

	public void setPrice(long price) {
		this.price = price;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setCount(long count) {
		this.count = count;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public Long getId() {
		return id;
	}

    @Override
    public int compareTo(Object o) {
        return compareId((ProductInfo) o);
    }
}
