/*
 * Shows a fixed list of three purchase options, each with an icon, a description and a price, and
 * starts buying the matching product when a row is tapped. The helper made in onCreate supplies
 * the prices when the view is built and handles the purchase on click. Row position is the shared
 * key that ties together each row's icon and text, its entry in the price list and its product id.
 */
package net.cachapa.libra.fragment;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.LinkedList;

import net.cachapa.libra.R;
import net.cachapa.libra.util.BillingHelper;

public class BillingFragment extends ListFragment {
	private BillingHelper billingHelper;
	
	private BillingAdapter adapter;
	
	private LinkedList<String> mPrices;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Created once per fragment instance, before onCreateView reads prices from it.
		billingHelper = new BillingHelper(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		adapter = new BillingAdapter();
		setListAdapter(adapter);
		
		// Prices are read by row position, so entry 0 belongs to row 0. A null or empty list
		// leaves the price text as inflated.
		mPrices = billingHelper.getPrices();
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Any position other than 0 to 2 does nothing.
		switch (position) {
		case 0:
			billingHelper.purchaseProPlugin(getActivity(), "net.cachapa.libra.plugin.pro");
			break;
			
		case 1:
			billingHelper.purchaseProPlugin(getActivity(), "net.cachapa.libra.plugin.pro.1");
			break;

		case 2:
			billingHelper.purchaseProPlugin(getActivity(), "net.cachapa.libra.plugin.pro.2");
			break;
		}
	}
	
	private class BillingAdapter extends BaseAdapter implements ListAdapter {
		
		@Override
		public int getCount() {
			// Fixed at three to match the cases handled in onListItemClick and getView.
			return 3;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			int icon = 0, description = 0;
			
			switch (position) {
			case 0:
				icon = R.drawable.ic_halt;
				description = R.string.disable_ads_summary_0;
				break;
			case 1:
				icon = R.drawable.ic_coffee;
				description = R.string.disable_ads_summary_1;
				break;
			case 2:
				icon = R.drawable.ic_heart;
				description = R.string.disable_ads_summary_2;
				break;
			}
			
			// A new row is inflated on every call, replacing the recycled view passed in.
			v = LayoutInflater.from(getActivity()).inflate(R.layout.item_billing, null); 

			// icon stays 0 only for a position with no case, and such a row is returned unfilled.
			if (icon > 0) {
				((ImageView) v.findViewById(R.id.icon)).setImageResource(icon);
				((TextView) v.findViewById(R.id.description)).setText(description);
				
				if (mPrices != null && !mPrices.isEmpty()) {
					((TextView) v.findViewById(R.id.price)).setText(mPrices.get(position));
				}
			}

			return v;
		}
	}
}
