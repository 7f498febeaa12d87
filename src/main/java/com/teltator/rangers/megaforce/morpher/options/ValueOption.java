/*
 * Label and state are set only by assignment, since label starts null and enabled false.
 */
package com.teltator.rangers.megaforce.morpher.options;

public class ValueOption {
	public String label;
	public boolean enabled = false;

}
