/*
 * Builds the chart-type menu, one row per CHART_TYPE constant in declaration order, with each
 * row's position serving as both index and item id; getView inflates a row and sets its label from
 * the constant at that position.
 */
package net.cachapa.libra.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import net.cachapa.libra.Main;
import net.cachapa.libra.R;

public class ChartMenuAdapter extends BaseAdapter implements ListAdapter {

    @Override
    public int getCount() {
        return Main.CHART_TYPE.values().length;
    }

    @Override
    public Main.CHART_TYPE getItem(int i) {
        return Main.CHART_TYPE.values()[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chart_menu, parent, false);
        // Text
        String text = null;
        // The label string is picked by chart type; a constant with no case here would leave text
        // null, so its row would show no text.
        switch(getItem(i)) {
            case WEIGHT:
                text = parent.getContext().getString(R.string.weight);
                break;
            case BMI:
                text = parent.getContext().getString(R.string.bmi);
                break;
            case BODY_MASS:
                text = parent.getContext().getString(R.string.body_mass);
                break;
        }
        ((TextView) view.findViewById(R.id.textView)).setText(text);

        // Done
        return view;
    }
}
