/*
 * Package-private, so only types in net.cachapa.libra can implement or use it.
 */
package net.cachapa.libra;

import android.view.View;

/**
 * Anything that can supply the View that displays it.
 */
interface ListItem {
    View getView();
}
