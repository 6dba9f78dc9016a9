/*
 * A Facebook account's id and display name, both fixed at construction.
 */
package lornetor.fingerprintlovetest.model.fb;

public class FacebookUser {
	private String facebookId;
	private String name;

	public FacebookUser(String facebookId, String name) {
		this.facebookId = facebookId;
		this.name = name;
	}

	public String getFacebookId() {
		return facebookId;
	}

	public String getName() {
		return name;
	}
}
