/*
 * Shows an action tag holding the service's login and token, with a subscription summary as its
 * tooltip. Clicking signs in with the tag's current text and subtitle. On OK the credentials are
 * persisted and the tooltip is refreshed. Other results and TagsException become error dialogs.
 */
package lanrerio.tags.bridge;

import java.text.SimpleDateFormat;

import lanrerio.actions.AbstractActionHandler;
import lanrerio.actions.ActionRequest;
import lanrerio.tags.model.ActionTag;

class SubscriptionInfoAction extends AbstractActionHandler {
	final AppRunner controller;

	SubscriptionInfoAction(AppRunner controller) {
		this.controller = controller;
	}

	@Override
	public boolean isEnabled(ActionRequest rq) {
		return true;
	}

	@Override
	public void execute(ActionRequest rq) {
		var tag = new ActionTag();
		tag.text = controller.services.getLogin();
		tag.subtitle = controller.services.getToken();
		tag.tooltip = describeSubscription(controller.services);
		// Reads tag.text and tag.subtitle when clicked, so whatever they hold at that moment is
		// sent.
		tag.onClick = () -> {
			try {
				var result = controller.services.signIn(tag.text, tag.subtitle);
				if (result == LoginResult.OK) {
					CredentialStore.save(controller.services.getCredentials());
					tag.tooltip = describeSubscription(controller.services);
				} else controller.showError(describeError(result));
			} catch (TagsException ex) {
				controller.showError(ex.getMessage());
			}
		};
		controller.dialogHost.execute(tag);
	}

	/**
	 * Maps each failing result to a message; OK or an unlisted value throws
	 * IllegalArgumentException, and the click handler calls this only for non-OK results.
	 */
	private String describeError(LoginResult result) {
		return switch (result) {
			case WRONG_LOGIN -> "Wrong login";
			case WRONG_TOKEN -> "Wrong token";
			case SN_ERROR -> "Too many computers for one subscription";
			case RENEW_ERROR -> "Can`t renew subscription. Check your account for details";
			case OTHER_ERROR -> "Unknown error. Check your account for details";
			default -> throw new IllegalArgumentException("Unexpected value: " + result);
		};
	}

	/**
	 * If active, shows the login and expiry date plus an auto-renew note when it applies. If
	 * inactive, shows an expired message when auto-renew is on, otherwise the no-subscription
	 * text.
	 */
	private String describeSubscription(TagService info) {
		if (info.isActive()) {
			var dateFormat = new SimpleDateFormat("dd MMM yyyy");
			var tillDate = dateFormat.format(info.getValidTill().getTime());
			var subscriptionInfo = "Registered to " + info.getLogin() + "\n" +
				"Subscription valid till " + tillDate;
			if (info.isAutoRenew()) subscriptionInfo += ". Auto renew active";
			return subscriptionInfo;
		} else {
			if (info.isAutoRenew()) return "Subscription expired\nClick 'Connect' to renew";
			else return "No active subscription\n ";
		}
	}
}
