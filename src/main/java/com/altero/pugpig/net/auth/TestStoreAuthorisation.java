/*
 * Simulates a store for development builds: purchases are confirmed through dialogs and recorded
 * in an in-memory list. enableIfInConfigAndDebugMode must run first; it finds the provider entry
 * whose Store is "teststore" and, if that entry names a proxy provider, builds it into a static
 * PPPugpigAuthorisation that supplies the credentials. requestCredentialsForProductIdentifier
 * accepts identifiers starting with the sku prefix and, when the proxy has not logged in, logs in
 * by dialog before showing the buy dialog. A successful buy records the identifier and posts a
 * change notification. Prices are fixed values for every identifier.
 */
package com.altero.pugpig.net.auth;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.net.analytics.KGAnalyticsManager;
import com.altero.pugpig.products.lib.R;
import com.altero.pugpig.ui.PPConfig;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.NotificationCenter;

import java.util.ArrayList;

// development mode only
public class TestStoreAuthorisation implements Authorisation {

	/**
	 * Identifiers must start with this prefix to be sold, and isSubscribed checks for a purchase
	 * of exactly this value.
	 */
	protected String skuPrefix = "";
	/**
	 * Filled only by a successful buy dialog on this instance; repeated purchases can add
	 * duplicates.
	 */
	protected ArrayList<String> purchased = new ArrayList<String>();

	public boolean canPurchaseProductIdentifier(String productIdentifier) {
		// Any identifier is purchasable exactly when development mode is on.
		return PPConfig.isDevelopmentMode();
	}

	public static void addTestStoreToProviders(ArrayList<Dictionary> authProviders) {
		// Nothing is added until enableIfInConfigAndDebugMode has stored a test store entry. That
		// entry is then appended only when no provider already has Store "teststore", compared
		// case-insensitively.
		if (providerConfig != null) {
			boolean found = false;
			for (Dictionary authProvider : authProviders) {
				String store = (String) authProvider.objectForCaseInsensitiveStringKey("Store");
				if (store != null && store.equalsIgnoreCase("teststore")) {
					found = true;
					break;
				}
			}
			if (!found) {
				authProviders.add(providerConfig);
			}
		}
	}

	private Dictionary buildNotificationDictionary(Authorisation.ChangeType changeType, String productIdentifier, Object extra) {
		Dictionary notificationDictionary = new Dictionary();
		notificationDictionary.setObject("TestStore", "provider");
		if (productIdentifier != null) {
			notificationDictionary.setObject(productIdentifier, "identifier");
		}

		// The change type is always set, while identifier and extra are added only when non-null.
		notificationDictionary.setObject(changeType, "type");
		if (extra != null) {
			notificationDictionary.setObject(extra, "extra");
		}
		return notificationDictionary;
	}

	public TestStoreAuthorisation(String skuPrefix) {
		// Construction fails outside development mode, and the RuntimeException reaches the
		// caller.
		if (!PPConfig.isDevelopmentMode()) {
			throw new RuntimeException("TestStore authorisation only works when 'Enable Development Mode' is true.");
		}

		this.skuPrefix = skuPrefix;
	}

	private void buyItem(final String identifier, final AuthCompletionHandler completion) {
		Context context = Application.topViewController().getContext();
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

		// set dialog message
		alertDialogBuilder.setTitle("Test Store")
				.setMessage("Do you want to buy " + identifier)
				.setCancelable(true)
				.setPositiveButton("Buy",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Confirming dismisses the dialog and asks the proxy provider for
								// credentials for the same identifier.
								dialog.dismiss();

								proxyAuthorisation.requestCredentialsForProductIdentifier(
										identifier,
										new AuthCompletionHandler() {
											@Override
											public void run(String productIdentifier, String serverSideTransactionID, String authTokenOrReceipt, Dictionary authData, AuthError error) {
												if (error != null) {
													completion.run(productIdentifier, null, null, null, error);
												} else {
													// The identifier is recorded before the completion
													// runs, so hasPurchasedProductIdentifier is already
													// true inside it; the notification follows with
													// extra 100.
													purchased.add(productIdentifier);
													completion.run(productIdentifier, serverSideTransactionID, authTokenOrReceipt, authData, null);

													// fire change notification
													NotificationCenter.postNotification("KGAuthChangeNotification", TestStoreAuthorisation.this,
															buildNotificationDictionary(ChangeType.purchase, productIdentifier, 100));
												}
											}
										}
								);
							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Cancelling reports AuthError(-3) and records nothing.
								completion.run(identifier, null, null, null, new AuthError(-3));
							}
						});

		// create alert dialog
		AlertDialog promptForCredentials = alertDialogBuilder.create();
		promptForCredentials.show();
	}

	private static boolean initialised = false;
	private static Dictionary providerConfig = null;
	private static PPPugpigAuthorisation proxyAuthorisation = null;

	/**
	 * Looks for a "teststore" auth provider in the config (development mode only) and,
	 * if it names a proxy auth provider, creates that provider.
	 */
	public static void enableIfInConfigAndDebugMode() {
		// The flag is set before the development-mode check, so the search runs at most once, even
		// when it returns early.
		if (initialised) {
			return;
		}
		initialised = true;
		if (!PPConfig.isDevelopmentMode()) {
			return;
		}
		// There is no break, so when several entries name the test store, the last one is kept.
		for (int i = 0; i < PPConfig.sharedConfig().authProviders().size(); i++) {
			Dictionary authProvider = (Dictionary) PPConfig.sharedConfig().authProviders().get(i);
			String store = (String) authProvider.objectForKey("Store");
			if (store != null && store.equalsIgnoreCase("teststore")) {
				providerConfig = authProvider;
			}
		}
		if (providerConfig == null) {
			return;
		}
		KGAnalyticsManager.sharedInstance().trackDeveloperEvent("Warning! The test store is being used. It is for testing only. Do not release this version of the app.");
		if (!PPConfig.isDevelopmentMode()) {
			throw new RuntimeException("Fix the config!");
		}
		// Without a proxy name the test store config stays registered but no proxy is created.
		String proxyProviderName = ((String) providerConfig.objectForKey("Proxy Auth Provider Name"));
		if (proxyProviderName == null || proxyProviderName.isEmpty()) {
			return;
		}
		// now find proxy provider
		for (int i = 0; i < PPConfig.sharedConfig().authProviders().size(); i++) {
			Dictionary authProvider = (Dictionary) PPConfig.sharedConfig().authProviders().get(i);
			String providerName = (String) authProvider.objectForKey("Name");
			// The first provider whose Name matches case-insensitively is built into the proxy;
			// calling equalsIgnoreCase on the non-null proxy name tolerates entries with no Name.
			if (proxyProviderName.equalsIgnoreCase(providerName)) {
				proxyAuthorisation = PPPurchasesManager.initPugpigAuthorisation(authProvider);
				break;
			}
		}
		if (proxyAuthorisation == null) {
			return;
		}
	}

	private void logIntoProxyThenBuyItem(final String identifier, final AuthCompletionHandler completion) {
		// The login form is inflated without a parent and read only when Log In is pressed.
		ViewGroup containerView = (ViewGroup) Application.topActivity().getLayoutInflater().inflate(R.layout.teststore_login, null);

		Context context = Application.topViewController().getContext();
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

		// set dialog message
		alertDialogBuilder.setTitle("Test Store: Proxy Login")
				.setMessage("Authenticate with the proxy auth provider (playing the role of 'credit card company')")
				.setCancelable(true)
				.setView(containerView)
				.setPositiveButton("Log In",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								String userID = ((TextView) containerView.findViewById(R.id.userID)).getText().toString();
								String passwrd = ((TextView) containerView.findViewById(R.id.password)).getText().toString();

								Dictionary subscriberData = new Dictionary();
								// The fields go into the subscriber data under the proxy's
								// configured parameter names; a field whose parameter name is null
								// is left out.
								if(proxyAuthorisation.userIDParameter != null)
									subscriberData.setObject(userID, proxyAuthorisation.userIDParameter);
								if(proxyAuthorisation.passwordParameter != null)
									subscriberData.setObject(passwrd, proxyAuthorisation.passwordParameter);
								proxyAuthorisation.loginWithSubscriberData(subscriberData,
										new PugpigAuthorisation.PugpigAuthorisationLoginCompletionHandler() {
											@Override
											public void run(AuthError error) {
												if (error != null) {
													completion.run(identifier, null, null, null, error);
												} else {
													// A login that returns no error can still leave the
													// proxy logged out, which is reported as
													// AuthError(-7) instead of going on to the buy
													// dialog.
													if (!proxyAuthorisation.hasLoggedIn()) {
														completion.run(identifier, null, null, null, new AuthError(-7));
													} else {
														// logged in to the proxy, now buy the item
														buyItem(identifier, completion);
													}
												}
											}
										});
							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								completion.run(identifier, null, null, null, new AuthError(-3));
							}
						});

		// create alert dialog
		AlertDialog promptForCredentials = alertDialogBuilder.create();
		promptForCredentials.show();
	}

	@Override
	public boolean hasPurchasedProductIdentifier(String productIdentifier) {
		return purchased.contains(productIdentifier);
	}

	public boolean isSubscribed() {
		// Only an exact purchase of the prefix counts. With prefix "test.sub", buying
		// "test.sub.month" through requestCredentialsForProductIdentifier leaves isSubscribed
		// false.
		return hasPurchasedProductIdentifier(skuPrefix);
	}

	@Override
	public String key() {
		return "http://schema.pugpig.com/productid/teststore";
	}

	public String price(String productIdentifier) {
		// Fixed display price for every identifier, consistent with priceCurrency and priceValue.
		return "£1.23";
	}

	public String priceCurrency(String productIdentifier) {
		return "GBP";
	}

	public double priceValue(String productIdentifier) {
		return 1.23;
	}

	@Override
	public void requestCredentialsForProductIdentifier(String productIdentifier, AuthCompletionHandler completionHandler) {
		// With prefix "test.sub", "test.sub.month" goes on to the dialogs, while "other.item" gets
		// AuthError(-1) at once.
		if (productIdentifier.startsWith(skuPrefix)) {
			// log in to the proxy first if needed, then buy
			if (proxyAuthorisation != null && !proxyAuthorisation.hasLoggedIn()) {
				logIntoProxyThenBuyItem(productIdentifier, completionHandler);
			} else {
				buyItem(productIdentifier, completionHandler);
			}
		} else {
			completionHandler.run(productIdentifier, null, null, null, new AuthError(-1));
		}
	}

	public void subscribe() {
		// Buys the prefix itself, so success makes isSubscribed true. An error is shown to the
		// user, and the subscribe notification with extra 101 is posted either way.
		requestCredentialsForProductIdentifier(skuPrefix,
				new AuthCompletionHandler() {
					@Override
					public void run(String productIdentifier, String serverSideTransactionID, String authTokenOrReceipt, Dictionary authData, AuthError error) {
						if (error != null) {
							AuthHelper.displayAuthError(error);
						}

						// fire change notification
						NotificationCenter.postNotification("KGAuthChangeNotification", TestStoreAuthorisation.this,
								buildNotificationDictionary(ChangeType.subscribe, productIdentifier, 101));
					}
				}
		);
	}
}
