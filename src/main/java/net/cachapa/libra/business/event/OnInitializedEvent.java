/*
 * Empty marker class: its type alone is the message, with no data.
 */
package net.cachapa.libra.business.event;

public class OnInitializedEvent { }
