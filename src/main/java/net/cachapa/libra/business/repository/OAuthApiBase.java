/*
 * Subclasses supply only the two endpoint addresses. A caller shows getLoginUrl, passes the
 * redirect it receives to completeLogin, and from then on isLoggedIn and getAccessToken read the
 * Store; logout wipes that store. completeLogin makes a blocking network call on the calling
 * thread.
 */
package net.cachapa.libra.business.repository;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import net.cachapa.libra.data.util.Store;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * The OAuth2 authorization-code flow of a web API, done as OAuth2Handler does it: the login page's
 * address carries the client id and the app's redirect, and the code that redirect brings back is
 * exchanged once for an access token by POST. The token is kept in a Store, so the login holds
 * after a restart and is seen by everyone reading the same store.
 */
public abstract class OAuthApiBase {
    protected static final String ACCESS_TOKEN = "access_token";

    protected final Store mStore;
    private final String mClientId;
    private final String mClientSecret;
    private final String mRedirectUri;
    /**
     * One client per instance, reused for every token exchange.
     */
    private final HttpClient mClient = new DefaultHttpClient();

    protected OAuthApiBase(Store store, String clientId, String clientSecret, String redirectUri) {
        mStore = store;
        mClientId = clientId;
        mClientSecret = clientSecret;
        mRedirectUri = redirectUri;
    }

    protected abstract String getAuthorizationEndpoint();

    protected abstract String getTokenEndpoint();

    public String getLoginUrl() {
        // appendQueryParameter percent-encodes each value, so the redirect's ':' and '/' travel as
        // escapes.
        return Uri.parse(getAuthorizationEndpoint()).buildUpon()
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("client_id", mClientId)
                .appendQueryParameter("redirect_uri", mRedirectUri)
                .build().toString();
    }

    /**
     * Takes the Uri the login page redirected to and returns the token endpoint's answer.
     */
    public JSONObject completeLogin(Uri uri) throws Exception {
        HttpPost post = new HttpPost(getTokenEndpoint());
        // Capacity matches the five form fields below, which are sent URL-encoded as the POST
        // body.
        List<NameValuePair> pairs = new ArrayList<NameValuePair>(5);
        pairs.add(new BasicNameValuePair("grant_type", "authorization_code"));
        pairs.add(new BasicNameValuePair("code", uri.getQueryParameter("code")));
        pairs.add(new BasicNameValuePair("client_id", mClientId));
        pairs.add(new BasicNameValuePair("client_secret", mClientSecret));
        pairs.add(new BasicNameValuePair("redirect_uri", mRedirectUri));
        post.setEntity(new UrlEncodedFormEntity(pairs));

        // execute blocks until the answer arrives and throws on network failure; Android refuses
        // network access on the main thread, so callers must run this off it.
        HttpResponse response = mClient.execute(post);
        // getString throws if the answer has no access_token, so a refused code changes nothing.
        JSONObject answer = new JSONObject(EntityUtils.toString(response.getEntity()));
        mStore.putString(ACCESS_TOKEN, answer.getString("access_token"));
        return answer;
    }

    public boolean isLoggedIn() {
        // Presence of the key is the whole test; nothing here checks the token with the service.
        return mStore.contains(ACCESS_TOKEN);
    }

    public void logout() {
        // clear empties the whole store, including keys a subclass keeps there beside the token.
        mStore.clear();
    }

    protected String getAccessToken() {
        return mStore.getString(ACCESS_TOKEN);
    }
}
