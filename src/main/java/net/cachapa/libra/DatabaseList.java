/*
 * Shows how many values are stored as the action bar subtitle, and shows an ad banner unless the
 * pro plugin has been bought. The activity registers with ValuesManager in onCreate and
 * unregisters in onDestroy, and it recomputes the subtitle on every change. BillingHelper is asked
 * for the purchase status on each resume and answers through onProPluginStatusChange, which either
 * hides the ad view or shows the container and requests an ad. The placeholder stays visible until
 * DbAdListener reports a loaded ad.
 */
package net.cachapa.libra;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import net.cachapa.libra.business.entity.Value;
import net.cachapa.libra.business.manager.ValuesManager;
import net.cachapa.libra.util.BillingHelper;

public class DatabaseList extends Activity implements ValuesManager.OnValuesChangeListener,
    BillingHelper.OnBillingListener {

  /**
   * Created in onCreate with this activity as both context and listener, and released in
   * onDestroy.
   */
  private BillingHelper billingHelper;

  private ViewGroup mAdContainer;
  private View mAdPlaceholder;
  private AdView mAdView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_database_list);

    getActionBar().setDisplayHomeAsUpEnabled(true);

    billingHelper = new BillingHelper(this, this);

    mAdContainer = (ViewGroup) findViewById(R.id.adContainer);
    mAdPlaceholder = findViewById(R.id.adPlaceholder);
    mAdView = (AdView) findViewById(R.id.adView);
    mAdView.setAdListener(new DbAdListener());

    // Paired with the removal in onDestroy, so the manager drops this activity once it is
    // destroyed.
    ValuesManager.getInstance(this).addValuesChangeListener(this);
    loadDatabaseSize();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The status is rechecked on every resume, so the ad state follows the current purchase each
    // time the activity returns to the foreground.
    billingHelper.checkPurchaseStatus(this);
  }

  @Override
  protected void onDestroy() {
    billingHelper.destroy();
    ValuesManager.getInstance(this).removeValuesChangeListener(this);
    super.onDestroy();
  }

  @Override
  public void onValuesChanged(Value value) {
    // Views may only be touched on the UI thread, so the reload is posted there; if the caller is
    // already on the UI thread, runOnUiThread runs it at once.
    runOnUiThread(new Runnable() {
      public void run() {
        loadDatabaseSize();
      }
    });
  }

  private void loadDatabaseSize() {
    ValuesManager valuesManager = ValuesManager.getInstance(this);
    int size = valuesManager.getSize();

    String databaseText;
    // Chooses the wording by count: 0 gives the empty text, 1 the singular text, and any other
    // count, for example 5, is formatted into the many-entries text.
    switch (size) {
      case 0:
        databaseText = getString(R.string.database_empty);
        break;
      case 1:
        databaseText = getString(R.string.database_one_entry);
        break;
      default:
        databaseText = String.format(getString(R.string.database_many_entries), size);
    }

    getActionBar().setSubtitle(databaseText);
  }

  @Override
  public void onProPluginStatusChange(boolean isPurchased) {
    // A purchase hides only the AdView and leaves the container and placeholder as they are; each
    // non-purchase report makes the container visible and sends a new ad request.
    if (isPurchased) {
      mAdView.setVisibility(View.GONE);
    } else {
      mAdContainer.setVisibility(View.VISIBLE);
      mAdView.loadAd(new AdRequest.Builder().build());
    }
  }

  /**
   * The placeholder fills the ad space until an ad has loaded, and is then hidden.
   */
  private class DbAdListener extends AdListener {

    @Override
    public void onAdLoaded() {
      super.onAdLoaded();
      mAdPlaceholder.setVisibility(View.GONE);
    }
  }
}
