package lanrerio.tags.bridge;

import java.util.Calendar;

/**
 * The subscription of this computer, checked with the app server.
 */
interface TagService {
	String getLogin();

	String getToken();

	// throws TagsException when the server can't be reached
	LoginResult signIn(String login, String token);

	Credentials getCredentials();

	void setKey(String key);

	boolean isActive();

	boolean isAutoRenew();

	Calendar getValidTill();
}
