/*
 * Turns a list of authorisation provider descriptions into live authorisers and answers purchase,
 * subscription and login questions for the rest of the app. setup loads the providers saved under
 * KGActiveAuthProviderList, or the configured ones when nothing is saved, and passes them to
 * applyProviders. That method clears the previous state, then sends each entry to
 * applyPugpigProvider or applyMultipleStoreProvider according to its "Store" value. Those two fill
 * the shared PPDocumentUtils.authProviders list, the two app store fields and pugpigAuths, and the
 * public query methods read only these. The single shared instance comes from sharedManager, which
 * also subscribes it to auth change notifications so analytics user properties follow the login
 * state.
 */
package com.altero.pugpig.net.auth;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.DocumentManager;
import com.altero.pugpig.net.NetworkReachability;
import com.altero.pugpig.net.PPDocumentUtils;
import com.altero.pugpig.net.analytics.KGAnalyticsManager;
import com.altero.pugpig.products.lib.R;
import com.altero.pugpig.ui.AlertView;
import com.altero.pugpig.ui.PPConfig;
import com.altero.pugpig.util.DeviceIdentity;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.Notification;
import com.altero.pugpig.util.NotificationCenter;
import com.altero.pugpig.util.PPCustomClassHelper;
import com.altero.pugpig.util.PPJSONSerialization;
import com.altero.pugpig.util.PPStringUtils;
import com.altero.pugpig.util.StringUtils;
import com.altero.pugpig.util.URLUtils;
import com.altero.pugpig.util.UserDefaults;

import java.net.URL;
import java.util.ArrayList;

public class PPPurchasesManager {
	// Consts
	private static final String PPSubscriptionCancelled = "com.altero.ppsubscriptioncancelled";
	/**
	 * Provider dictionary key that picks the store type: missing or "pugpig" means a Pugpig
	 * server, while "google", "amazon" and "teststore" mean app stores.
	 */
	static final String KGAuthProviderStore = "Store";

	/**
	 * Keys inside a provider's "Methods" dictionary; each value is a method path resolved against
	 * the provider's "Endpoint" by authMethodForKey.
	 */
	private static final String KGAuthMethodKeySignIn			= "Sign In";
	private static final String KGAuthMethodKeyRenew			= "Renew Token";
	private static final String KGAuthMethodKeyVerify			= "Verify Subscription";
	private static final String KGAuthMethodKeyEditionCredentials	= "Edition Credentials";
	private static final String KGAuthMethodKeySignOut			= "Sign Out";

	/**
	 * Optional boolean provider keys; initPugpigAuthorisation defaults POST to true and automatic
	 * login to false when they are absent.
	 */
	private static final String KGAuthParameterShouldPost		= "Should POST";
	private static final String KGAuthParameterAutoLogin		= "Automatic Login";
	
	/**
	 * Keys inside a provider's "Parameters" dictionary; the values are the query parameter names
	 * the server expects, not the values themselves.
	 */
	private static final String KGAuthParameterToken			= "Token";
	private static final String KGAuthParameterProductId		= "Product ID";
	private static final String KGAuthParameterDeviceId		= "Device ID";
	
	private static final String KGAuthProviderMethods			= "Methods";
	private static final String KGAuthProviderParameters		= "Parameters";
	private static final String KGAuthProviderParameterFormatting = "Parameter Formatting";
	/**
	 * When this boolean key is true, authMethodForKey swaps every "?" in the built URL for "/" so
	 * parameters become path segments.
	 */
	private static final String KGAuthProviderRestMode		= "NoQuery";
	private static final String KGAuthProviderEndpoint		= "Endpoint";
	static final String KGAuthProviderName			= "Name";
	
	/**
	 * Parameter names for the user's credentials, copied onto the Pugpig authoriser and used for
	 * automatic login.
	 */
	private static final String KGAuthProviderParametersUserId  	  = "User ID";
	private static final String KGAuthProviderParametersPassword 	  = "User Password";
	
	/**
	 * App store provider keys: the prefix enables single issue purchases, and the "Subscriptions"
	 * list holds dictionaries with Identifier, Name and Available keys.
	 */
	private static final String KGAuthProviderAllowSingleIssuePurchase = "Allow Single Issue Purchase";
	private static final String KGAuthProviderSingleAuthProductPrefix = "Single Purchase Prefix";
	private static final String KGAuthProviderSubscriptionsParent     = "Subscriptions Parent";
	private static final String KGAuthProviderSubscriptions			  = "Subscriptions";
	private static final String KGAuthProviderStorePugpig 	= "pugpig";
	private static final String KGAuthProviderStoreGoogle 	= "google";
	private static final String KGAuthProviderStoreAmazon 	= "amazon";
	static final String KGAuthProviderStoreTestStore = "teststore";
	
	/**
	 * UserDefaults keys; the first holds the saved provider list as JSON read by setup, and
	 * resetAuthorisationProviders removes both.
	 */
	private static final String KGActiveAuthProviderList = "KGActiveAuthProviderList";
	private static final String KGActiveAuthProvidersHash = "KGActiveAuthProvidersHash";
		
	private static final String KGSubscriptionIdentifier	= "Identifier";
	private static final String KGSubscriptionName 		= "Name";
	private static final String KGSubscriptionAvailable 	= "Available";
	
	// Instance vars
	public KGMultipleStoreAuthorisation appStoreSingleAuth;
	/**
	 * Created lazily by applyMultipleStoreProvider; null means no app store subscriptions are set
	 * up, and availableSubscriptions, canBuySubscription and isAppStoreSubscriber all check for
	 * that.
	 */
	public KGMultipleStoreSubscriptionAuthorisation appStoreSubsAuth;
	/**
	 * One entry per Pugpig provider, in provider order; it is final and cleared in place, so
	 * earlier references to it stay valid across reloads.
	 */
	public final ArrayList	<PPPugpigAuthorisation> pugpigAuths = new ArrayList<PPPugpigAuthorisation>();

	/**
	 * When set, buySubscription calls this in place of showing its own subscription picker.
	 */
	private Runnable buySubscriptionDelegate = null;
	
	// Methods
	private void applyMultipleStoreProvider(Dictionary provider) {
		// Callers pass a non-null store name, since applyProviders only dispatches here after
		// matching the store type.
		String storeName = (String) provider.objectForCaseInsensitiveStringKey(KGAuthProviderStore);
		String signInUrl = (String) provider.objectForCaseInsensitiveStringKey(KGAuthProviderEndpoint);
		String prefixString = (String) provider.objectForCaseInsensitiveStringKey(KGAuthProviderSingleAuthProductPrefix);
		// 1. create the correct provider
		// 2. add validated products to it.
		String subscriptionParentStr = (String) provider.objectForCaseInsensitiveStringKey(KGAuthProviderSubscriptionsParent);
		// Each item must be a Dictionary; the loop below casts without checking.
		ArrayList subscriptions = (ArrayList) provider.objectForCaseInsensitiveStringKey(KGAuthProviderSubscriptions);
		
		// The test store is always applied; other stores need an endpoint plus a prefix or subscriptions.
		if (storeName.equalsIgnoreCase(KGAuthProviderStoreTestStore) || (signInUrl != null && (prefixString != null || subscriptions != null))) {
			
			// Single purchases are only set up when a product prefix is given.
			if (prefixString != null) {
	 			// A single shared authoriser collects every store; each store with a prefix is
	 			// added to it, and the authoriser is put at the front of the shared provider list.
	 			if (appStoreSingleAuth == null) {
					appStoreSingleAuth = new KGMultipleStoreAuthorisation();
				}
	 		
				if (storeName.equalsIgnoreCase(KGAuthProviderStoreAmazon)) {
					appStoreSingleAuth.addAmazon(signInUrl, prefixString);
				} else if(storeName.equalsIgnoreCase(KGAuthProviderStoreGoogle)) {
					appStoreSingleAuth.addGoogle(signInUrl, prefixString);
				} else if (storeName.equalsIgnoreCase(KGAuthProviderStoreTestStore)) {
					appStoreSingleAuth.addTestStore(signInUrl, prefixString);
				}
		
				PPDocumentUtils.authProviders().add(0, this.appStoreSingleAuth);
			} // end single purchase.
			
			// The subscription authoriser goes right after the single purchase one when that
			// exists, else at the front. Example: with a single auth at index 0, it is inserted at
			// index 1.
			if (subscriptions != null) {
				if (appStoreSubsAuth == null) {
					int index = 0;
					if (appStoreSingleAuth != null) {
						index ++;
					}
					
					appStoreSubsAuth = new KGMultipleStoreSubscriptionAuthorisation();
					PPDocumentUtils.authProviders().add(index, appStoreSubsAuth);
				}
				
				for (Object item : subscriptions) {
					Dictionary subscriptionDict = (Dictionary) item;
					String productIdentifier = (String) subscriptionDict.objectForCaseInsensitiveStringKey(KGSubscriptionIdentifier);
					// Subscriptions are available unless the dictionary gives an explicit
					// Available value.
					Boolean isAvailable = true;
					if (subscriptionDict.objectForCaseInsensitiveStringKey(KGSubscriptionAvailable) != null) {
						isAvailable = subscriptionDict.boolForKey(KGSubscriptionAvailable);
					}
					String display = (String) subscriptionDict.objectForCaseInsensitiveStringKey(KGSubscriptionName);
					
					if (storeName.equalsIgnoreCase(KGAuthProviderStoreAmazon)) {
						appStoreSubsAuth.addAmazon(signInUrl, subscriptionParentStr, productIdentifier, display, isAvailable);
					} else if(storeName.equalsIgnoreCase(KGAuthProviderStoreGoogle)) {
						appStoreSubsAuth.addGoogle(signInUrl, productIdentifier, display, isAvailable);
					} else if (storeName.equalsIgnoreCase(KGAuthProviderStoreTestStore)) {
						appStoreSubsAuth.addTestStore(productIdentifier, display, isAvailable);
					}
				}
			}
		}
	}

	/**
	 * Rebuilds all authorisers from scratch; the clearing below must come first, because the apply
	 * methods add to the existing lists and only create the app store authorisers when their
	 * fields are null.
	 */
	private void applyProviders(ArrayList<Dictionary> allProviders) {
		
		if (PPDocumentUtils.authProviders() != null) PPDocumentUtils.authProviders().clear();
		appStoreSingleAuth = null;
		appStoreSubsAuth = null;
		pugpigAuths.clear();
				
		// Runs before the loop, so anything TestStoreAuthorisation adds to the list is applied
		// along with the configured providers.
		TestStoreAuthorisation.addTestStoreToProviders(allProviders);
		
		for (Dictionary provider : allProviders) {
			String storeType = (String) provider.objectForCaseInsensitiveStringKey(KGAuthProviderStore);
			if (storeType == null || storeType.equalsIgnoreCase(KGAuthProviderStorePugpig)) {
				applyPugpigProvider(provider);
			} else if (storeType.equalsIgnoreCase(KGAuthProviderStoreGoogle)) {
				// Google providers are skipped unless a Play public key is configured; entries
				// with an unknown store type are ignored.
				if (PPConfig.sharedConfig().googlePlayPublicKey() != null) applyMultipleStoreProvider(provider);
			} else if (storeType.equalsIgnoreCase(KGAuthProviderStoreAmazon)) {
				applyMultipleStoreProvider(provider);
			} else if (storeType.equalsIgnoreCase(KGAuthProviderStoreTestStore)) {
				applyMultipleStoreProvider(provider);
			}
		}
		
		// Pugpig authorisers without a valid token try to migrate one before automatic login runs,
		// so that a migrated token avoids a new login.
		for (PPPugpigAuthorisation s : pugpigAuths) {
			if (!s.hasValidToken()) {
				s.migrateFromAnyProvider();	
			}
		}
			
		// Automatically log in where the provider asks for it
		for (PPPugpigAuthorisation s : pugpigAuths) {
			// Only providers flagged for automatic login, lacking a valid token and with the
			// network reachable attempt a login, using the configured parameter names in place of
			// user input.
			if (s.autoLogin) {
				if (!s.hasValidToken() && NetworkReachability.isNetworkReachable()) {
					Dictionary subscriberData = new Dictionary();
					if (s.userIDParameter != null) {
						subscriberData.setObject("LOCATION", s.userIDParameter);
					}
					if (s.passwordParameter != null) {
						subscriberData.setObject("LOCATION", s.passwordParameter);
					}

					// Auto login errors are ignored
					PugpigAuthorisation.PugpigAuthorisationLoginCompletionHandler completion = new PugpigAuthorisation.PugpigAuthorisationLoginCompletionHandler() {
						public void run(final AuthError error) {
						}
					};

					s.loginWithSubscriberData(subscriberData, completion);
				}
			}
		}
	}

	/**
	 * Registers the new authoriser both with the document manager and in pugpigAuths; the query
	 * methods here only look at pugpigAuths.
	 */
	private void applyPugpigProvider(Dictionary provider) {
		PPPugpigAuthorisation pugpig = initPugpigAuthorisation(provider);		
		DocumentManager.sharedManager().addAuthorisation(pugpig);
		pugpigAuths.add(pugpig);
	}

	/**
	 * Called by name through the notification registration in sharedManager and directly from
	 * setup; it pushes the current userInfo to analytics.
	 */
	private void authChangeNotification(Notification notification) {
		KGAnalyticsManager.sharedInstance().setCustomUserProperties(userInfo());
	}
	
	private static String authMethodForKey(String authMethod, Dictionary attrs) {
		Dictionary mobileMethods = (Dictionary) attrs.objectForCaseInsensitiveStringKey(KGAuthProviderMethods);
		String	endPoint = (String) attrs.objectForCaseInsensitiveStringKey(KGAuthProviderEndpoint);
		String	method = (String) mobileMethods.objectForCaseInsensitiveStringKey(authMethod);
		String result = null;
		
		if (method != null && method.length() != 0) {
			URL endPointURL = null;
			// Without a parsable endpoint the method must be an absolute URL on its own, or the
			// host check below drops it.
			if (endPoint != null && endPoint.length() != 0) {
				endPointURL = URLUtils.URLWithString(endPoint);
			}
			URL endPointMethod = null;
			if (endPointURL != null) {
				endPointMethod = URLUtils.URLWithString(method, endPointURL);
			} else {
				endPointMethod = URLUtils.URLWithString(method);
			}

			if (endPointMethod != null && endPointMethod.getHost() != null) {
				String methodWithParams = endPointMethod.toString();
				
				String queryIndicator = "&";
				if (methodWithParams.lastIndexOf("?") == -1) {
					queryIndicator = "?";
				}
				// Every "%" already in the URL is doubled so the URL survives the next formatting
				// pass. Example: "a%20b" becomes "a%%20b?%s", and formatting that with "token=%s"
				// gives "a%20b?token=%s".
				result = StringUtils.machineFormat("%s%s%%s", methodWithParams.replace("%", "%%"), queryIndicator);
			}
		}

		// Check for the REST type of query (no query string)
		boolean restMode = false;
		if (attrs.objectForKey(KGAuthProviderRestMode) != null) {
			restMode = attrs.boolForKey(KGAuthProviderRestMode);
		}
		
		if (result != null && restMode) {
			result = result.replace("?", "/");
		}
		
		if (result != null) {
			Dictionary mobileParameters = (Dictionary) attrs.objectForKey(KGAuthProviderParameters);
			if (mobileParameters != null) {
				String deviceId = (String) mobileParameters.objectForKey(KGAuthParameterDeviceId);
				if (!PPStringUtils.isNullOrEmpty(deviceId)) {
					result = result + (StringUtils.machineFormat("&%s=%s", deviceId, DeviceIdentity.deviceIdentity()));
				}
			}
		}
		
		return(result);
	}

	/**
	 * Build an authentication method and then format the list of params
	 * @param authMethod key of the method
	 * @param formatParms keys of the parameters to append
	 * @param attrs provider attributes
	 * @return the method format string, or null
	 */
	private static String authMethodForKeyWithParameters(String authMethod, String[] formatParms, Dictionary attrs) {
		String method = authMethodForKey(authMethod, attrs);
		if (method != null && formatParms != null) {
			// Assumes "Parameters" is present whenever formatParms is given.
			Dictionary mobileParameters = (Dictionary) attrs.objectForCaseInsensitiveStringKey(KGAuthProviderParameters);
			StringBuilder p = new StringBuilder();
			for (String parm : formatParms) {
				if (p.length() != 0) {
					p.append("&");
				}
				p.append(StringUtils.machineFormat("%s=%%s", (String) mobileParameters.objectForCaseInsensitiveStringKey(parm)));
			}
			method = StringUtils.machineFormat(method, p.toString());
		}
		return(method);
	}

	/**
	 * Maps the store chosen by findStoreToBuyFrom to an analytics label; a null authoriser gives
	 * "None", as does any store value not matched below.
	 */
	private String deriveAppStoreName(KGMultipleStoreAuthorisation auth) {
		String appStoreName = "None";
		if (auth != null) {
			KGMultipleStoreAuthorisation.Store store = auth.findStoreToBuyFrom();
			switch (store) {
				case AMAZON_STORE:
					appStoreName = "Amazon";
					break;
					
				case GOOGLE_STORE:
					appStoreName = "GooglePlay";
					break;
					
				case TEST_STORE:
					appStoreName = "TestStore";
					break;
					
				default:
					// Only UNDEFINED gets its own label in the default branch.
					switch (store) {
						case UNDEFINED:
							appStoreName = "Undefined";
							break;
					}
			}
		}
		return(appStoreName);
	}

	/**
	 * Uses the document's category under the authoriser's key as the product ID, and falls back to
	 * the document UUID when there is no authoriser, no key or no such category.
	 */
	public static String documentProductIdForAuthoriser(Document document, Authorisation authorisation) {
		String scheme = null;
		if (authorisation != null) {
			scheme = authorisation.key();
		}
		if (scheme != null) {
			String productId = document.categoryWithScheme(scheme);
			if (productId != null) {
				return(productId);
			}
		}
		return(document.uuid());
	}

	static PPPugpigAuthorisation initPugpigAuthorisation(Dictionary providerDict) {

		// Sign in gets a plain format string with one %s slot, while the other methods have their
		// Token or Token and Product ID parameter names filled in. Any of these may be null when
		// the method is not configured.
		String	signInUrl		= authMethodForKey(KGAuthMethodKeySignIn, providerDict);
		String  validatePurchaseUrl = authMethodForKeyWithParameters(KGAuthMethodKeyVerify, new String[]{KGAuthParameterToken}, providerDict);
		String	downloadContentUrl	= authMethodForKeyWithParameters(KGAuthMethodKeyEditionCredentials, new String[]{KGAuthParameterToken, KGAuthParameterProductId}, providerDict);
		String  refreshTokenUrl		= authMethodForKeyWithParameters(KGAuthMethodKeyRenew, new String[]{KGAuthParameterToken}, providerDict);
		String  signOutUrl			= authMethodForKeyWithParameters(KGAuthMethodKeySignOut, new String[]{KGAuthParameterToken}, providerDict);
		
		boolean shouldPost = true;
		if (providerDict.objectForKey(KGAuthParameterShouldPost) != null) {
			shouldPost = providerDict.boolForKey(KGAuthParameterShouldPost);
		}
		
		boolean autoLogin = false;
		if (providerDict.objectForKey(KGAuthParameterAutoLogin) != null) {
			autoLogin = providerDict.boolForKey(KGAuthParameterAutoLogin);
		}

		PPPugpigAuthorisation auth = new PPPugpigAuthorisation((String) providerDict.objectForCaseInsensitiveStringKey(KGAuthProviderName), 
				signInUrl, refreshTokenUrl, validatePurchaseUrl, downloadContentUrl, signOutUrl, shouldPost);
		
		// Login Provider
		Dictionary loginProviderDict = (Dictionary) providerDict.objectForCaseInsensitiveStringKey("LoginProvider");
		if (loginProviderDict != null) {
			String providerClassName = (String) loginProviderDict.objectForCaseInsensitiveStringKey("Class");
			providerClassName = StringUtils.stringByTrimmingWhitespaceCharacters(providerClassName);
			
			Dictionary loginProviderParms = (Dictionary) loginProviderDict.objectForCaseInsensitiveStringKey("Parameters");
			if (loginProviderParms == null) loginProviderParms = new Dictionary();
			
			auth.loginProvider = (LoginProvider) PPCustomClassHelper.instanceFromNameWithParams(providerClassName, "com.altero.pugpig.net.auth", LoginProvider.class, loginProviderParms);
		}
	    
	    // Parameter mapping
		auth.parameterFormatting = (String) providerDict.objectForCaseInsensitiveStringKey(KGAuthProviderParameterFormatting);
		
		Dictionary mobileParameters = (Dictionary) providerDict.objectForCaseInsensitiveStringKey(KGAuthProviderParameters);
		
		if (mobileParameters != null) {
			auth.userIDParameter = (String) mobileParameters.objectForCaseInsensitiveStringKey(KGAuthProviderParametersUserId);
			auth.passwordParameter = (String) mobileParameters.objectForCaseInsensitiveStringKey(KGAuthProviderParametersPassword);
		}
		auth.autoLogin = autoLogin;
		
		return(auth);
	}
		
	/**
	 * Builds one plain string, not a hash, from every field that shapes the authorisers, so two
	 * provider lists give the same string when those fields match. Pugpig entries need both
	 * "Methods" and "Parameters" dictionaries, and a non-null Should POST value must be a Boolean.
	 */
	private static String hashForProviders(ArrayList<Dictionary> allProviders) {
		StringBuilder SHAKey = new StringBuilder();
		for (Dictionary provider : allProviders) {
			String store = (String) provider.objectForCaseInsensitiveStringKey(KGAuthProviderStore);
			
			String providerKey = null;
			
			if (store == null || store.equalsIgnoreCase(KGAuthProviderStorePugpig)) {
				Dictionary methods = (Dictionary) provider.objectForCaseInsensitiveStringKey(KGAuthProviderMethods);
				Dictionary parameters = (Dictionary) provider.objectForCaseInsensitiveStringKey(KGAuthProviderParameters);
				
				String method = "POST";
				if (provider.objectForCaseInsensitiveStringKey(KGAuthParameterShouldPost) != null 
					&&	((Boolean) provider.objectForCaseInsensitiveStringKey(KGAuthParameterShouldPost)).booleanValue() == false) {
					method = "GET";
				}
				
				// Twelve slash-separated fields: the five method paths, POST or GET, the name, the
				// formatting, and four parameter names; a device ID parameter, when set, becomes a
				// thirteenth field.
				providerKey = StringUtils.machineFormat("%s/%s/%s/%s/%s/%s/%s/%s/%s/%s/%s/%s",
						methods.objectForCaseInsensitiveStringKey(KGAuthMethodKeySignIn), methods.objectForCaseInsensitiveStringKey(KGAuthMethodKeyRenew)
					,	methods.objectForCaseInsensitiveStringKey(KGAuthMethodKeyVerify)
					,	methods.objectForCaseInsensitiveStringKey(KGAuthMethodKeyEditionCredentials)
					,	methods.objectForCaseInsensitiveStringKey(KGAuthMethodKeySignOut)
					,	method
					,	provider.objectForCaseInsensitiveStringKey(KGAuthProviderName)
					,	provider.objectForCaseInsensitiveStringKey(KGAuthProviderParameterFormatting)
					,	parameters.objectForCaseInsensitiveStringKey(KGAuthProviderParametersUserId)
					,	parameters.objectForCaseInsensitiveStringKey(KGAuthProviderParametersPassword)
					,	parameters.objectForCaseInsensitiveStringKey(KGAuthParameterToken)
					,	parameters.objectForCaseInsensitiveStringKey(KGAuthParameterProductId)
					);
				
				if (!PPStringUtils.isNullOrEmpty((String) parameters.objectForKey(KGAuthParameterDeviceId))) {
					providerKey = StringUtils.machineFormat("%s/%s", providerKey, parameters.objectForKey(KGAuthParameterDeviceId));
				}
			} else if (store.equalsIgnoreCase(KGAuthProviderStoreGoogle) || store.equalsIgnoreCase(KGAuthProviderStoreAmazon) || store.equalsIgnoreCase(KGAuthProviderStoreTestStore)) {
				// App store entries give "multiple/endpoint/prefix/" followed by
				// "/identifier/name/available" for each subscription, and entries of other store
				// types add nothing.
				providerKey = StringUtils.machineFormat("multiple/%s/%s/", 
						 provider.objectForCaseInsensitiveStringKey(KGAuthProviderEndpoint), 
						 provider.objectForCaseInsensitiveStringKey(KGAuthProviderSingleAuthProductPrefix));
	
				ArrayList subscriptions = (ArrayList) provider.objectForCaseInsensitiveStringKey(KGAuthProviderSubscriptions);
				if (subscriptions != null) {
	            	for (Object item : subscriptions) {
	            		Dictionary subscriptionDict = (Dictionary) item;
	            		providerKey = StringUtils.machineFormat("%s/%s/%s/%s", providerKey, 
	            				subscriptionDict.objectForCaseInsensitiveStringKey(KGSubscriptionIdentifier), 
	            				subscriptionDict.objectForCaseInsensitiveStringKey(KGSubscriptionName), 
	            				subscriptionDict.objectForCaseInsensitiveStringKey(KGSubscriptionAvailable));
	            	}
				}
			}
			
			if (providerKey != null) {
				SHAKey.append(providerKey);
			}
		}

		return SHAKey.toString();
	}
	
	// Constructors
	private PPPurchasesManager() {
	}
	private PPPurchasesManager init() {
		return(this);
	}

	// Singleton
	private static PPPurchasesManager sharedInstance = null;
	/**
	 * Lazily creates the shared instance with no locking, so it should first be called from a
	 * single thread. The handler is registered by its method name as a string, so renaming
	 * authChangeNotification would break it.
	 */
	public static PPPurchasesManager sharedManager() {
		if (sharedInstance == null) {
			sharedInstance = new PPPurchasesManager().init();

			NotificationCenter.addObserver(sharedInstance, "authChangeNotification", "KGAuthChangeNotification", null);
		}
		return(sharedInstance);
	}

	// Public methods
	/**
	 * Returns an array of the available App Store subscriptions
	 */
	public ArrayList<KGMultipleStoreSubscription> availableSubscriptions() {
		// Returns a new empty list, never null, when no subscription authoriser exists.
		if (appStoreSubsAuth == null) return(new ArrayList<KGMultipleStoreSubscription>());
		else return(appStoreSubsAuth.availableSubscriptions());
	}
	
	/**
	 * Shows a picker of subscription descriptions, or runs the delegate when one is set; with no
	 * subscriptions it shows an alert instead. Choosing an item buys its SKU, and cancelling is
	 * tracked under the cancellation key.
	 */
	public void buySubscription() {
		final ArrayList<KGMultipleStoreSubscription> availableSubscriptions = availableSubscriptions();
	
		if (availableSubscriptions.size() > 0) {
			
			KGAnalyticsManager.sharedInstance().trackSubscriptionAction();
			
			if (buySubscriptionDelegate != null) {
				buySubscriptionDelegate.run();
				
			} else {
				// Needs a visible top view controller to supply the dialog's context.
				Context context = Application.topViewController().getContext();
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.pugpig_alert_title_subscription);
				CharSequence[] subscrptions = new CharSequence[availableSubscriptions.size()];
				for (int i = 0; i < availableSubscriptions.size(); i ++) {
					subscrptions[i] = availableSubscriptions.get(i).description;
				}
				builder.setItems(subscrptions, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						buySubscription(availableSubscriptions.get(item).sku);
					}
				});
				
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						KGAnalyticsManager.sharedInstance().trackSubscriptionChosen(PPSubscriptionCancelled);
			    	}
			    });
	
				builder.show();
			}
		} else {
			AlertView alertView = new AlertView("Subscriptions", "No active subscriptions have been defined.", null, PPStringUtils.get(R.string.pugpig_button_ok), (String)null);
			alertView.show();
		}
	}

	/**
	 * Buy a subscription specified by the product identifier, sku
	 */
	public void buySubscription(String sku) {
		// Assumes appStoreSubsAuth exists; the picker only offers SKUs from that authoriser's
		// available subscriptions.
		KGAnalyticsManager.sharedInstance().trackSubscriptionChosen(sku);
		appStoreSubsAuth.subscribe(sku);
	}
		
	/**
	 * True or false returned depending on whether only a single document
	 * can be purchased from the app stores (i.e. not as subscriptions)
	 * @param document the document containing the issue being bought
	 * @return true: a single issue can be bought
	 */
	public boolean canBuySingleDocument(Document document) {
		if (document != null) {
			// The product ID comes from the single purchase authoriser's key, so the document's
			// category for that key is checked first and its UUID after that.
			return(canBuySingleIssues() && appStoreSingleAuth.canPurchaseProductIdentifier(documentProductIdForAuthoriser(document,appStoreSingleAuth)));
		}
		
		return(false);
	}

	public boolean canBuySingleIssues() {
		return(appStoreSingleAuth != null);
	}
	
	public boolean canBuySubscription() {
		// False for anyone already subscribed through either Pugpig or an app store.
		return(appStoreSubsAuth != null && availableSubscriptions().size() > 0 && !isSubscriber());
	}
		
	public boolean canLogin() {
		return(hasPugpigProviders() && !isLoggedIn());
	}

	/**
	 * Receive URI and match with login providers to perform post-auth
	 * @param uri incoming intent uri
	 * @return true: A post authorisation has occured successfully.
	 */
	public boolean forwardExternalUri(Uri uri) {
		// The first login provider that accepts the redirect handles it, and later providers are
		// not asked.
		if (uri != null) {
			for(PPPugpigAuthorisation auth : pugpigAuths) {
				if (auth.loginProvider != null) {
					if (auth.loginProvider.handleAuthorisationRedirectUrl(uri)) {
						return(true);
					}
				}
			}
		}		
		return(false);
	}

	/**
	 * Gets an authentication string for use in downloading images or other assets 
	 */
	public String globalAuthCredentials() {
		// Uses the first Pugpig authoriser with non-empty global credentials and returns
		// "activeToken:credentials"; null when none has any.
		for(PPPugpigAuthorisation s : pugpigAuths) {
			String auth = s.globalCredentials();
			if (auth != null &&  auth.length() > 0) {
				return(StringUtils.machineFormat("%s:%s", s.activeToken(), auth));
			}
		}
		return(null);
	}
	
	public boolean hasPugpigProviders() {
		return(pugpigAuths != null && pugpigAuths.size() > 0);
	}
	
	public boolean hasPurchasedDocument(Document document) {
		return(document.isPurchased() || isCurrentlyAuthorisedFor(document));
	}
	
	public boolean isAppStoreSubscriber() {
		return(appStoreSubsAuth != null && appStoreSubsAuth.isSubscribed());
	}
	
	public boolean isCurrentlyAuthorisedFor(Document document) {
		// Every provider is asked about the same product ID, worked out from the single purchase
		// authoriser's key, or from the document UUID when that authoriser is null.
		for (Authorisation auth : (ArrayList<Authorisation>) PPDocumentUtils.authProviders()) {
			if (auth.hasPurchasedProductIdentifier(documentProductIdForAuthoriser(document, appStoreSingleAuth))) {
				return(true);
			}
		}
		return(false);
	}
	
	public boolean isLoggedIn() {
		for (PPPugpigAuthorisation s : pugpigAuths) {
			if (s.hasLoggedIn()) {
				return(true);
			}
		}
		return(false);
	}
	
	public boolean isPugpigSubscriber() {
		for (PugpigAuthorisation s : pugpigAuths) {
			if (s.hasPurchasedSubscription()) {
				return(true);
			}
		}
		return(false);
	}
	
	public boolean isSubscriber() {
		// Pugpig subscriptions are checked first, so app store state is consulted only when no
		// Pugpig provider reports a subscription.
		if (!isPugpigSubscriber()) {
			return(isAppStoreSubscriber());
		}
		return(true);
	}
	
	/**
	 * Returns the name of the app store as a string (mainly used for analytics)
	 */
	public String nameOfSingleItemAppStore() {
		return(deriveAppStoreName(appStoreSingleAuth));
	}

	/**
	 * Returns the name of the app store as a string (mainly used for analytics)
	 */
	public String nameOfSubscriptionAppStore() {
		return(deriveAppStoreName(appStoreSubsAuth));
	}

	public String priceStringForDocument(Document document) {
		// The default string resource is shown when single purchases are not set up.
		String message = Application.context().getResources().getString(R.string.pugpig_if_no_price);
		if (appStoreSingleAuth != null) {
			message = appStoreSingleAuth.price(documentProductIdForAuthoriser(document, appStoreSingleAuth));
		}
		return(message);
	}
	
	/**
	 * Unlike applyProviders, this also resets the chosen store and deletes the saved provider list
	 * and its key, so the next setup falls back to the configured providers.
	 */
	public void resetAuthorisationProviders() {
		if (PPDocumentUtils.authProviders() != null) PPDocumentUtils.authProviders().clear();
		appStoreSingleAuth = null;
		appStoreSubsAuth = null;	
		pugpigAuths.clear();
		
		KGMultipleStoreAuthorisation.storeToBuyFrom = KGMultipleStoreAuthorisation.Store.UNDEFINED;
		
		UserDefaults prefs = new UserDefaults();
		prefs.remove(KGActiveAuthProviderList);
		prefs.remove(KGActiveAuthProvidersHash);
		prefs.synchronize();
	}

	/**
	 * Set the function delegate that will be called when the user chooses to buy a subscription
	 */
	public void setBuySubscriptionDelegate(Runnable delegate) {
		this.buySubscriptionDelegate = delegate;
	}
	
	// Variable initialisation
	public void setup() {
		// Runs before the providers are read so that an enabled test store is taken into account
		// when they are applied.
		TestStoreAuthorisation.enableIfInConfigAndDebugMode();
		
		UserDefaults defaults = new UserDefaults();
		// A saved list wins over the app config; the config is used only when nothing was saved or
		// it could not be parsed.
		ArrayList<Dictionary> previousProviders = PPJSONSerialization.deserializeArrayList(defaults.stringForKey(KGActiveAuthProviderList));

		if (previousProviders == null) previousProviders = PPConfig.sharedConfig().authProviders();
			
		if (previousProviders != null) applyProviders(previousProviders);
		// Called even when no providers were applied, so analytics always gets a user info value,
		// which may be null.
		authChangeNotification(null);
	}
	
	/**
	 * Describes the current user and their purchase status as a dictionary
	 */
	public Dictionary userInfo() {
		// Returns the user info of the first Pugpig authoriser with an active subscription. If
		// none is active, it returns the first authoriser's user info, and null when there are no
		// Pugpig providers.
		Dictionary userInfo = null;
		for (PPPugpigAuthorisation s : pugpigAuths) {
			if (s.subscriptionActive) {
				return s.userInfo();				
			}
				
			if (userInfo == null) {
				userInfo = s.userInfo();
			}
		}
		return userInfo;
	}
}
