package lanrerio.tags.bridge;

import java.util.Calendar;
import java.util.logging.Logger;

import lanrerio.tags.messages.CheckSubscriptionMessage;
import lanrerio.tags.messages.SubscriptionStatusReply;

class TagServiceImpl implements TagService {
	private static Logger log = Logger.getLogger("lanrerio.tags");

	private final ServerConnector connector;
	private volatile String login = "";
	private volatile String token = "";
	private volatile String key = "";
	private volatile Calendar validTill = null;
	private volatile boolean autoRenew = false;

	TagServiceImpl(ServerConnector connector) {
		this.connector = connector;
		var saved = CredentialStore.load();
		if (saved != null) {
			login = saved.login;
			token = saved.token;
		}
	}

	@Override
	public void setKey(String key) {
		this.key = key;
		// the saved subscription is checked with the server again at every start
		if (!login.isEmpty()) {
			var check = new Thread(() -> {
				try {
					log.info("saved subscription check: " + signIn(login, token));
				} catch (TagsException e) {
					log.info("saved subscription check: " + e.getMessage());
				}
			});
			check.setDaemon(true);
			check.start();
		}
	}

	@Override
	public LoginResult signIn(String login, String token) {
		var request = new CheckSubscriptionMessage();
		request.login = login;
		request.token = token;
		request.key = key;
		var answer = connector.send(request);
		if (!(answer instanceof SubscriptionStatusReply)) {
			return LoginResult.OTHER_ERROR;
		}
		var reply = (SubscriptionStatusReply) answer;
		var result = resultOf(reply.status);
		if (result == LoginResult.OK) {
			var till = Calendar.getInstance();
			till.setTimeInMillis(reply.validTill);
			this.login = login;
			this.token = token;
			this.validTill = till;
			this.autoRenew = reply.autoRenew;
		}
		return result;
	}

	private LoginResult resultOf(String status) {
		if (status == null) return LoginResult.OTHER_ERROR;
		return switch (status) {
			case "ok" -> LoginResult.OK;
			case "wrong-login" -> LoginResult.WRONG_LOGIN;
			case "wrong-token" -> LoginResult.WRONG_TOKEN;
			case "sn-error" -> LoginResult.SN_ERROR;
			case "renew-error" -> LoginResult.RENEW_ERROR;
			default -> LoginResult.OTHER_ERROR;
		};
	}

	@Override
	public String getLogin() {
		return login;
	}

	@Override
	public String getToken() {
		return token;
	}

	@Override
	public Credentials getCredentials() {
		var credentials = new Credentials();
		credentials.login = login;
		credentials.token = token;
		return credentials;
	}

	@Override
	public boolean isActive() {
		var till = validTill;
		return till != null && till.after(Calendar.getInstance());
	}

	@Override
	public boolean isAutoRenew() {
		return autoRenew;
	}

	@Override
	public Calendar getValidTill() {
		return validTill;
	}
}
