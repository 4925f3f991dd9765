package unnamed;

/**
 * The token can be set but is not readable through this class.
 */
public class AccountInfo {

	private String token;
	private String accountName;

	public String getAccountName() {
		return accountName;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

}
