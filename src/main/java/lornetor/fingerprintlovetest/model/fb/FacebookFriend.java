/*
 * A Facebook friend, holding the same id and name as FacebookUser.
 */
package lornetor.fingerprintlovetest.model.fb;

public class FacebookFriend extends FacebookUser {

	public FacebookFriend(String facebookId, String name) {
		super(facebookId, name);
	}
}
