/*
 * Logs the user in to a remote health service with the OAuth 2 authorization-code flow and then
 * reads the user's weight data with the resulting bearer token. login opens the authorization page
 * in a browser, and the activity that receives the redirect must pass that URI to completeLogin,
 * which exchanges the code for a token and stores it in private shared preferences so it survives
 * restarts. getWeightValues first reads the weight path from the user resource, keeps it in
 * memory, and then requests that path. One shared instance, created on the first getInstance call,
 * holds the HTTP client, the token and the link.
 */
package com.solralor.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class OAuth2Handler
{    
	/**
	 * Holds the one shared handler; getInstance creates it from the first context it receives.
	 */
	private static OAuth2Handler instance = null;
	
	private static final String PREFERENCES_FILE = "runkeeper";

	private static final String CLIENT_ID = "YOUR_CLIENT_ID";
	private static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
	public static final String REDIRECT_URI = "libra://health_graph";
	private static final String AUTHORIZATION_ENDPOINT = "https://runkeeper.com/apps/authorize";
	private static final String TOKEN_ENDPOINT = "https://runkeeper.com/apps/token";
	private static final String API_URI = "https://api.runkeeper.com";
	
    /**
     * One client is reused for every request this instance makes.
     */
    HttpClient client;
    private Context context;

    /**
     * Null means logged out; it is loaded in the constructor, replaced by completeLogin and
     * cleared by logout.
     */
    private String accessToken;
    /**
     * Path of the weight resource relative to API_URI, fetched once and then reused; logout does
     * not clear it.
     */
    private String weightLink;
    
    private SharedPreferences preferences;
    
    /**
     * Reading the saved token here means a previous login counts at once, before any network call.
     */
    protected OAuth2Handler(Context context)
    {
    	this.context = context;
    	client = new DefaultHttpClient();
    	preferences = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
    	accessToken = preferences.getString("access_token", null);
    }

    /**
     * The context from the first call is kept for the life of the instance; later calls get the
     * same instance whatever context they pass.
     */
    public static OAuth2Handler getInstance(Context context)
    {
    	if(instance == null)
    	{
    		instance = new OAuth2Handler(context);
    	}
    	
    	return instance;
    }
    
    /**
     * With response_type=code the service sends a code back to REDIRECT_URI; nothing here receives
     * it, so the caller must route that URI to completeLogin.
     */
    public void login() throws Exception
    {
        String authUrl = 
                AUTHORIZATION_ENDPOINT + "?client_id="+CLIENT_ID+"&response_type=code&redirect_uri="+REDIRECT_URI;

        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(authUrl)));
    }

    /**
     * Posts the code query parameter together with the client credentials as a form, keeps
     * access_token from the JSON reply, saves it and returns the raw reply body; a reply without
     * access_token throws before anything is saved.
     */
    public String completeLogin(Uri uri) throws Exception {
        
        String code = uri.getQueryParameter("code");
        
        HttpPost post = new HttpPost(TOKEN_ENDPOINT);
        List<NameValuePair> pairs = new ArrayList<NameValuePair>(5);
        pairs.add(new BasicNameValuePair("grant_type", "authorization_code"));
        pairs.add(new BasicNameValuePair("code", code));
        pairs.add(new BasicNameValuePair("client_id", CLIENT_ID));
        pairs.add(new BasicNameValuePair("client_secret", CLIENT_SECRET));
        pairs.add(new BasicNameValuePair("redirect_uri", REDIRECT_URI));
        post.setEntity(new UrlEncodedFormEntity(pairs));
        
        HttpResponse response = client.execute(post);
        String returnString = EntityUtils.toString(response.getEntity());
        
        accessToken = new JSONObject(returnString).getString("access_token");
        saveAccessToken();
        return returnString;
    }
    
    /**
     * Saving the null token keeps isLoggedIn false after a restart, because the constructor then
     * reads null.
     */
    public void logout()
    {
    	accessToken = null;
        saveAccessToken();
    }
    
    public boolean isLoggedIn()
    {
    	return accessToken != null;
    }
	
	/**
	 * Needs a token; the weight field of the user JSON is a path that getWeightValues appends to
	 * API_URI.
	 */
	private void getWeightLink() throws Exception
	{
        HttpGet get = new HttpGet(API_URI + "/user");
        get.setHeader("Accept", "application/*");
        get.setHeader("Authorization", "Bearer " + accessToken);
        HttpResponse response = client.execute(get);
        String returnString = EntityUtils.toString(response.getEntity());
        weightLink = new JSONObject(returnString).getString("weight");
	}
	
    /**
     * Resolves the link on first use, then returns the body of a GET on it unparsed; errors from
     * either request reach the caller.
     */
    public String getWeightValues() throws Exception
    {
    	if(weightLink == null)
    	{
    		getWeightLink();
    	}
    	
        HttpGet get = new HttpGet(API_URI + weightLink);
        get.setHeader("Accept", "application/*");
        get.setHeader("Authorization", "Bearer " + accessToken);
        HttpResponse response = client.execute(get);
        return EntityUtils.toString(response.getEntity());
    }
    
    /**
     * commit writes synchronously on the calling thread, for both login and logout.
     */
    private void saveAccessToken()
    {
      SharedPreferences.Editor editor = preferences.edit();
      editor.putString("access_token", accessToken);
      editor.commit();
    }
}
