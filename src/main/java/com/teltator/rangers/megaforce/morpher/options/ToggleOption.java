/*
 * Stores a label with an enabled state; callers read and overwrite both fields directly.
 */
package com.teltator.rangers.megaforce.morpher.options;

public class ToggleOption {
	
	public String label;
	public boolean enabled;
	
	public ToggleOption(String label, boolean enabled) {
		this.label = label;
		this.enabled = enabled;
	}
}
