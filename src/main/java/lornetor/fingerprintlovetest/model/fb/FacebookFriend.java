package lornetor.fingerprintlovetest.model.fb;

public class FacebookFriend {
	private String facebookId;
	private String name;

	public FacebookFriend(String facebookId, String name) {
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
