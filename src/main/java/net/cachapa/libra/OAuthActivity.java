package net.cachapa.libra;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import net.cachapa.libra.business.repository.OAuthApiBase;
import net.cachapa.libra.business.repository.WithingsApi;

public class OAuthActivity extends Activity {
    public static final String EXTRA_API_TYPE = "extra_api_type";

    private WebView mWebView;
    private OAuthApiBase mApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oauth_login);

        mApi = WithingsApi.getInstance(this);

        mWebView = (WebView) findViewById(R.id.webView);
        // JavaScript is enabled so the scripts of the login page run inside the WebView.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // The client is set before any page loads so that the callback redirect is caught.
        mWebView.setWebViewClient(new OAuthWebClient());
        // The URL is fetched off the main thread, and onPostExecute loads it once it arrives.
        new StartLoginTask().execute();
    }

    private class StartLoginTask extends AsyncTask<Void, Void, String> {
        /**
         * Set only when fetching the URL throws, and read on the main thread after the task
         * finishes.
         */
        private Exception error;

        @Override
        protected String doInBackground(Void... params) {
            String loginUrl = null;
            try {
                loginUrl = mApi.getLoginUrl();
            } catch (Exception e) {
                e.printStackTrace();
                error = e;
            }

            // Null when the fetch failed, which onPostExecute treats as a failed start.
            return loginUrl;
        }

        @Override
        protected void onPostExecute(String loginUrl) {
            // Without a login page the error is shown and the screen closes.
            if (loginUrl == null) {
                Toast.makeText(OAuthActivity.this, error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            mWebView.loadUrl(loginUrl);
        }
    }

    /**
     * Returns the failure instead of throwing, so onPostExecute on the main thread can pick the
     * toast text; null means the login succeeded.
     */
    private class CompleteLoginTask extends AsyncTask<String, Void, Exception> {
        @Override
        protected Exception doInBackground(String... params) {
            try {
                // params[0] is the full callback URL caught by the web client, parsed into a Uri
                // for the API.
                mApi.completeLogin(Uri.parse(params[0]));
            } catch (Exception e) {
                e.printStackTrace();
                return e;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Exception error) {
            // The service name shown is the first entry of the scaleVendors array. A failed login
            // shows its error instead.
            String message = error != null ? error.getLocalizedMessage() : String.format(getString(R.string.logged_in_to_service, getResources().getStringArray(R.array.scaleVendors)[0]));
            Toast.makeText(OAuthActivity.this, message, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private class OAuthWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The OAuth callback redirects to the app's own scheme
            if (url.startsWith("libra://")) {
                new CompleteLoginTask().execute(url);
                // Returning true stops the WebView from loading the callback URL itself.
                return true;
            }

            // Any other URL loads normally in the WebView.
            return false;
        }
    }
}
