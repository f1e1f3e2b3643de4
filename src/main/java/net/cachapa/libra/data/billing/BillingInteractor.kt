package net.cachapa.libra.data.billing

/**
 * Every product SKU naming the pro plugin, kept in one list.
 */
val SKU_LIST = listOf("net.example.libra.plugin.pro", "net.example.libra.plugin.pro.1", "net.example.libra.plugin.pro.2")
