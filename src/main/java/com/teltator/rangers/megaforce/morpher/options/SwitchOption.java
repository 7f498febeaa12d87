/*
 * Holds a label and an on/off flag, given together at construction and changeable later.
 */
package com.teltator.rangers.megaforce.morpher.options;

public class SwitchOption {
	
	public String label;
	public boolean enabled;
	
	public SwitchOption(String label, boolean enabled) {
		this.label = label;
		this.enabled = enabled;
	}
}
