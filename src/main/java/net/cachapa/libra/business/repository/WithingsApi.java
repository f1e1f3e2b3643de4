/*
 * Ties the OAuth2 base to the Withings service and turns its measurements into Values. One
 * instance, built on the application context, serves the app, and the endpoints and the Retrofit
 * gateway all start from getBaseUrl. getNewValues asks for what changed since the stored
 * SCALE_LAST_SYNC and getAllValues for everything; both go through getValues, which blocks, sorts
 * measures into weights and fat masses, stores the service's update time and merges the two lists.
 */
package net.cachapa.libra.business.repository;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import net.cachapa.libra.R;
import net.cachapa.libra.business.entity.Value;
import net.cachapa.libra.data.ValueEntry;
import net.cachapa.libra.data.sync.withings.ValuesGateway;
import net.cachapa.libra.data.sync.withings.ValuesGateway.Measures;
import net.cachapa.libra.data.util.AndroidStore;
import net.cachapa.libra.util.DataRefactorUtil;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.json.JSONObject;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Withings scale account: its OAuth2 login, kept in the "withings" store that
 * WithingsInteractor reads too, and its measurements, fetched through ValuesGateway.
 */
public class WithingsApi extends OAuthApiBase implements ScaleApi {
    /**
     * Created on the first getInstance and shared after that.
     */
    private static WithingsApi instance;

    private static final String STORE_NAME = "withings";
    private static final String USER_ID = "userid";
    /**
     * A system property of this name, when set, replaces the withings_url string as the service's
     * address (runs and tests point it at a stand-in).
     */
    public static final String URL_PROPERTY = "libra.withings.url";

    private static final String CLIENT_ID = "YOUR_CLIENT_ID";
    private static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    public static final String REDIRECT_URI = "libra://withings";

    // Withings measure types: weight in kg, and fat mass in kg, which Value keeps as its fat
    private static final int TYPE_WEIGHT = 1;
    private static final int TYPE_FAT_MASS = 8;

    /**
     * Always the application context, as getInstance passes it, so the instance holds no activity.
     */
    private Context mContext;

    private WithingsApi(Context context) {
        super(new AndroidStore(context, STORE_NAME), CLIENT_ID, CLIENT_SECRET, REDIRECT_URI);
        mContext = context;
    }

    public static WithingsApi getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context is used; later arguments are ignored.
            instance = new WithingsApi(context.getApplicationContext());
        }
        return instance;
    }

    public String getBaseUrl() {
        // An unset property falls back to the string resource. Paths are appended with no
        // separator and Retrofit's baseUrl rejects a URL without a trailing '/', so the base must
        // end in '/'.
        return System.getProperty(URL_PROPERTY, mContext.getString(R.string.withings_url));
    }

    @Override
    protected String getAuthorizationEndpoint() {
        return getBaseUrl() + "oauth2_user/authorize2";
    }

    @Override
    protected String getTokenEndpoint() {
        return getBaseUrl() + "oauth2/token";
    }

    @Override
    public JSONObject completeLogin(Uri uri) throws Exception {
        // The base exchange runs first, so the token is stored before userid is read from the same
        // answer.
        JSONObject answer = super.completeLogin(uri);
        mStore.putString(USER_ID, answer.getString("userid"));
        return answer;
    }

    /**
     * The account's user id, or null when logged out.
     */
    public String getUserId() {
        return mStore.getString(USER_ID);
    }

    /**
     * Also forgets the last sync time, so the next account starts from its first measurement.
     */
    @Override
    public void logout() {
        super.logout();
        Settings.getInstance(mContext).deletePreference(Settings.SCALE_LAST_SYNC);
    }

    @Override
    public List<Value> getNewValues() throws Exception {
        return getValues(Settings.getInstance(mContext).getLong(Settings.SCALE_LAST_SYNC));
    }

    @Override
    public List<Value> getAllValues() throws Exception {
        // 0 asks for everything updated after the epoch start, which is every measurement.
        return getValues(0);
    }

    /**
     * Measurements updated after lastUpdate (epoch seconds); the service's update time is kept as
     * the last sync time.
     */
    private List<Value> getValues(long lastUpdate) {
        // blockingFirst waits on the calling thread for the first result and throws if the call
        // fails.
        Measures.Body body = createGateway().getValues(lastUpdate, 1).blockingFirst().getBody();
        List<ValueEntry> weights = new ArrayList<>();
        List<ValueEntry> fats = new ArrayList<>();
        // Measures of any other type are skipped; each measure takes its group's timestamp, so a
        // weight and a fat mass from one group share a time.
        for (Measures.Body.Group group : body.getMeasuregrps()) {
            for (Measures.Body.Group.Measure measure : group.getMeasures()) {
                if (measure.getType() == TYPE_WEIGHT) {
                    weights.add(new ValueEntry(group.getTimestamp(), measure.getValue()));
                } else if (measure.getType() == TYPE_FAT_MASS) {
                    fats.add(new ValueEntry(group.getTimestamp(), measure.getValue()));
                }
            }
        }
        // Saved only after the fetch and parsing succeeded; if the call throws, the last sync time
        // stays and the next getNewValues asks for the same period again.
        Settings.getInstance(mContext).setLong(Settings.SCALE_LAST_SYNC, body.getUpdatetime());
        return DataRefactorUtil.Companion.toValues(weights, fats, null);
    }

    private ValuesGateway createGateway() {
        // A new gateway per call reads the token afresh each time.
        final String authorization = "Bearer " + getAccessToken();
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request request = chain.request().newBuilder()
                            .header("Authorization", authorization)
                            .build();
                    return chain.proceed(request);
                })
                .build();
        return new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ValuesGateway.class);
    }
}
