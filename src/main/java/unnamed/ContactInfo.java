/*
 * Holds a contact's name, email and phone as strings, all null until set; email and phone are
 * readable, the name is write-only.
 */
package unnamed;

/** 联系人信息 */
public class ContactInfo {
	private String name = null; // 联系人
	private String email = null; // 邮箱
	private String phone = null; // 手机号码

	public String getEmail() {
		return email;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
