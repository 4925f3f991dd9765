package unnamed;

/**
 * One picture of the beauty list: its name, which can be set but is not readable through this
 * class, and its picture URL.
 */
public class AccountInfo {

	private String name;
	private String picUrl;

	public String getPicUrl() {
		return picUrl;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

}
