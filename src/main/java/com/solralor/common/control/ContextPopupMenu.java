/*
 * Shows a popup menu built from a menu resource and keeps its anchor view selected while the menu
 * is open: show selects it, and the dismiss listener the menu registers on itself clears it.
 */
package com.solralor.common.control;

import android.content.Context;
import android.view.View;
import android.widget.PopupMenu;

public class ContextPopupMenu extends PopupMenu implements PopupMenu.OnDismissListener {
	private View mAnchorView;
	
	public ContextPopupMenu(Context context, View anchor, int menuId) {
		super(context, anchor);
		
		mAnchorView = anchor;
		
		getMenuInflater().inflate(menuId, getMenu());
		
		setOnDismissListener(this);
	}
	
	@Override
	public void show() {
		mAnchorView.setSelected(true);
		super.show();
	}
	
	@Override
	public void onDismiss(PopupMenu menu) {
		mAnchorView.setSelected(false);
	}
}
