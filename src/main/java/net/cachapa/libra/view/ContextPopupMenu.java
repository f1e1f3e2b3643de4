/*
 * A popup menu, inflated from a menu resource, that marks its anchor view as selected while it is
 * shown and clears that mark when it is dismissed.
 */
package net.cachapa.libra.view;

import android.content.Context;
import android.view.View;
import android.widget.PopupMenu;

public class ContextPopupMenu extends PopupMenu implements PopupMenu.OnDismissListener {
    private View anchor;

    public ContextPopupMenu(Context context, View anchor, int menuRes) {
        super(context, anchor);
        this.anchor = anchor;
        getMenuInflater().inflate(menuRes, getMenu());
        // PopupMenu keeps a single dismiss listener, so a later setOnDismissListener call would
        // stop the anchor from being cleared.
        setOnDismissListener(this);
    }

    @Override
    public void onDismiss(PopupMenu menu) {
        anchor.setSelected(false);
    }

    @Override
    public void show() {
        anchor.setSelected(true);
        super.show();
    }
}
