/*
 * Builds the Facebook OAuth dialog URL and the token-exchange URL from the key, secret and
 * callback held by OAuth2Client. It also extracts the access token from the callback text and
 * appends that token to request URLs. getAccessTokenUrl and retreiveAccessToken store what they
 * receive through the base class setters, so the code and the token are also saved to Settings
 * when an application is present.
 */
package org.tornerex.program.android.sync.facebook.security;

import java.net.URLEncoder;

public class FacebookOAuth2Client extends OAuth2Client {

    public FacebookOAuth2Client(String consumerKey, String consumerSecret,
	    String callbackUrl) {
	super(consumerKey, consumerSecret, callbackUrl);
    }

    @Override
    public String getAccessTokenUrl(String code) {
	setCode(code);

	String callback = URLEncoder.encode(callbackUrl);

	return "https://graph.facebook.com/oauth/access_token?client_id="
		+ consumerKey + "&redirect_uri=" + callback + "&client_secret="
		+ consumerSecret + "&code=" + code;
    }

    @Override
    public String getAuthenticationUrl() {
	String callback = URLEncoder.encode(callbackUrl);

	// response_type=token asks for the token to come back directly in the redirect, where
	// retreiveAccessToken parses it out.
	return "https://www.facebook.com/dialog/oauth?client_id="
		+ consumerKey
		+ "&response_type=token&redirect_uri="
		+ callback
		+ "&display=touch&scope=user_about_me,friends_about_me,friends_activities,friends_birthday,friends_checkins,friends_education_history,friends_events,friends_groups,friends_hometown,friends_interests,friends_likes,friends_location,friends_notes,friends_online_presence,friends_photo_video_tags,friends_photos,friends_relationships,friends_relationship_details,friends_religion_politics,friends_status,friends_videos,friends_website,friends_work_history,offline_access";
    }

    @Override
    public String retreiveAccessToken(String code) {
	String accessToken = "";
	if (code != null && !code.equals("")) {

	    int indexStart = code.indexOf("access_token=");
	    if (indexStart >= 0 && code.length() > 13) {
		// Skips the 13 characters of "access_token=". For example,
		// "#access_token=abc&expires_in=0" and "#access_token=abc" yield "abc".
		indexStart += 13;
		int indexEnd = code.indexOf("&", indexStart);
		if (indexEnd < 0) {
		    indexEnd = code.length();
		}
		// An empty value, as in "access_token=&x", gives equal indexes and leaves the token as an
		// empty string.
		if (indexEnd > indexStart) {
		    accessToken = code.substring(indexStart, indexEnd);
                }
            }
	    // Stored even when empty, so a callback without a token clears the saved one.
	    setAccessToken(accessToken);
	}

	return accessToken;
    }

    public String signRequest(String url) {
	// A '?' at position 0 counts as no query string, so a second '?' parameter is appended.
	if (url.indexOf('?') > 0) {
	    // the url already has some other parameters
	    return url + "&oauth_token=" + URLEncoder.encode(getAccessToken());
        } else {
	    return url + "?oauth_token=" + URLEncoder.encode(getAccessToken());
        }
    }

}
