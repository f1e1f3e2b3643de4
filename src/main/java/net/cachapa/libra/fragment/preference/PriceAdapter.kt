/*
 * Adapts a list of product prices into billing rows. The row count comes from the list given to
 * setPrices, while each row's icon and description come from fixed arrays at the same position.
 * Prices must therefore arrive in the same order as these arrays.
 */
package net.cachapa.libra.fragment.preference

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import net.cachapa.libra.R

/**
 * One row a product, in SKU_LIST order: its icon, what it gives and its price.
 */
class PriceAdapter : BaseAdapter() {
    private val icons = intArrayOf(R.drawable.ic_halt, R.drawable.ic_coffee, R.drawable.ic_heart)
    private val descriptions = intArrayOf(
        R.string.disable_ads_summary_0,
        R.string.disable_ads_summary_1,
        R.string.disable_ads_summary_2
    )
    /**
     * Empty until setPrices is called, so no rows are shown before prices arrive.
     */
    private var prices: List<String> = emptyList()

    /**
     * notifyDataSetChanged makes the list ask for the count and rows again.
     */
    fun setPrices(prices: List<String>) {
        this.prices = prices
        notifyDataSetChanged()
    }

    override fun getCount() = prices.size

    override fun getItem(position: Int) = prices[position]

    override fun getItemId(position: Int) = position.toLong()

    /**
     * The position indexes the three-entry icon and description arrays, so this expects at most
     * three prices.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row is reused as it is; all three fields are set below, so nothing from its
        // earlier position remains.
        val view = convertView
            ?: LayoutInflater.from(parent.context).inflate(R.layout.item_billing, parent, false)
        view.findViewById<ImageView>(R.id.icon)!!.setImageResource(icons[position])
        view.findViewById<TextView>(R.id.description)!!.setText(descriptions[position])
        view.findViewById<TextView>(R.id.price)!!.text = prices[position]
        return view
    }
}
