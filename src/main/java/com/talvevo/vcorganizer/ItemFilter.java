/*
 * Declares one test that accepts or rejects an item by its integer type.
 */
package com.talvevo.vcorganizer;

public interface ItemFilter {

	public boolean matches(int itemType);
}
