/*
 * Pairs a text label with an on/off state, both set once and publicly writable.
 */
package com.teltator.rangers.megaforce.morpher.options;

public class FlagOption {
	public String label;
	public boolean enabled;
	
	public FlagOption(String label, boolean enabled) {
		this.label = label;
		this.enabled = enabled;
	}
}
