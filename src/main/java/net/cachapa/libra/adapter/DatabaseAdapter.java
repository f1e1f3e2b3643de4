/*
 * Wraps a reversed snapshot of ValuesManager's values for a list view, filling rows from the
 * item_database layout. Each row shows the date and time, the weight and, when set, the fat, all
 * formatted by UnitManager, plus the comment. A single listener serves every row's menu button and
 * tells the rows apart by the button's tag.
 */
package net.cachapa.libra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.cachapa.libra.R;
import net.cachapa.libra.business.entity.Value;
import net.cachapa.libra.business.manager.ValuesManager;
import net.cachapa.libra.util.DateHelper;
import net.cachapa.libra.util.UnitManager;

/**
 * Lists the stored values, newest first. The item id is the value's time, and each row's menu
 * button carries that time (a Long) as its tag.
 */
public class DatabaseAdapter extends BaseAdapter implements ListAdapter {
    private List<Value> values;
    private UnitManager unitManager;
    private View.OnClickListener menuListener;

    /**
     * Takes a copy of the values as they stand, so later changes don't reach a list being shown.
     */
    public DatabaseAdapter(Context context, View.OnClickListener menuListener) {
        this.menuListener = menuListener;
        unitManager = UnitManager.getInstance(context);
        values = new ArrayList<>(ValuesManager.getInstance(context).getValues());
        // Reversing the copy leaves the manager's own list in its order.
        Collections.reverse(values);
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public Value getItem(int i) {
        return values.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Tying the id to the time keeps it with the value as rows shift, which is what
        // hasStableIds promises.
        return getItem(i).getTime();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused as is; every field is set below, so nothing from its earlier
        // value shows.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_database, parent, false);
        }
        Value value = getItem(i);
        DateHelper date = new DateHelper(value.getTime());

        ((TextView) view.findViewById(R.id.date)).setText(date.toLongString() + " " + date.getClockString());
        ((TextView) view.findViewById(R.id.weight)).setText(unitManager.toWeightUnit(value.getWeight()));
        ((TextView) view.findViewById(R.id.fat)).setText(value.isFatSet() ?
                unitManager.toFatUnit(value.getWeight(), value.getFat()) : null);
        ((TextView) view.findViewById(R.id.comment)).setText(value.getComment());

        View menuButton = view.findViewById(R.id.menuButton);
        // The time is boxed to a Long, which the shared listener reads back to find the value.
        menuButton.setTag(value.getTime());
        menuButton.setOnClickListener(menuListener);

        return view;
    }
}
