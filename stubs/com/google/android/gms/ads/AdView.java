// Stand-in for the Google Mobile Ads SDK's AdView (com.google.android.gms:play-services-ads,
// which no reachable registry serves, and whose ads need Google's servers). No ad is fetched:
// loadAd() shows a plain framed "Advertisement" placeholder and tells the listener it has loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private AdListener listener;
	private boolean loaded;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(16 * getResources().getDisplayMetrics().density);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * Ignores the request and fetches nothing, and onAdLoaded is always posted. The SDK can report
	 * onAdFailedToLoad instead.
	 */
	public void loadAd(AdRequest request) {
		post(new Runnable() {
			public void run() {
				loaded = true;
				setContentDescription("Advertisement");
				invalidate();
				if (listener != null) {
					listener.onAdLoaded();
				}
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!loaded) {
			return;
		}
		canvas.drawColor(Color.rgb(0xEE, 0xEE, 0xEE));
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.GRAY);
		canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.DKGRAY);
		canvas.drawText("Advertisement", getWidth() / 2f,
				(getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
	}
}
