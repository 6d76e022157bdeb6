/*
 * Holds OAuth2 credentials, the callback URL, the authorization code and the access token, and
 * leaves URL building and token parsing to subclasses. The code and token setters also write to
 * Settings, and loadFromSettings reads those values back. Both steps happen only when Settings
 * reports an application; otherwise the values exist only in memory.
 */
package org.tornerex.program.android.sync.facebook.security;

import org.tornerex.android.Settings;

public abstract class OAuth2Client {

    String consumerKey = "";

    String consumerSecret = "";

    /**
     * Default value, which the constructor always overwrites with its argument.
     */
    String callbackUrl = "tornerex://callback";

    String code = "";

    String accessToken = "";

    public OAuth2Client(String consumerKey, String consumerSecret,
	    String callbackUrl) {
	this.consumerKey = consumerKey;
	this.consumerSecret = consumerSecret;
	this.callbackUrl = callbackUrl;
    }

    public String getAccessToken() {
	return accessToken;
    }

    public abstract String getAccessTokenUrl(String code);

    public abstract String getAuthenticationUrl();

    public String getCallbackUrl() {
	return callbackUrl;
    }

    public String getCode() {
	return code;
    }

    public String getConsumerKey() {
	return consumerKey;
    }

    public String getConsumerSecret() {
	return consumerSecret;
    }

    /**
     * Call this before getAccessToken to pick up a token that setAccessToken stored earlier; it
     * does nothing without an application.
     */
    public void loadFromSettings() {
	if (Settings.hasApplication()) {
	    code = Settings.getString("OAuth2Code");
	    accessToken = Settings.getString("OAuth2AccessToken");
        }
    }

    public void setAccessToken(String accessToken) {
	this.accessToken = accessToken;
	if (Settings.hasApplication()) {
	    Settings.set("OAuth2AccessToken", accessToken);
        }
    }

    public void setCallbackUrl(String callbackUrl) {
	this.callbackUrl = callbackUrl;
    }

    public void setCode(String code) {
	this.code = code;
	if (Settings.hasApplication()) {
	    Settings.set("OAuth2Code", code);
        }
    }

    public void setConsumerKey(String consumerKey) {
	this.consumerKey = consumerKey;
    }

    public void setConsumerSecret(String consumerSecret) {
	this.consumerSecret = consumerSecret;
    }

    public abstract String retreiveAccessToken(String code);

}
