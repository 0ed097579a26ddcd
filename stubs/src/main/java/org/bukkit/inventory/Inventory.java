// Stand-in for the Bukkit API: numbered slots holding item stacks, or null when empty.
package org.bukkit.inventory;

import java.util.Arrays;

public class Inventory {
	private final ItemStack[] items;

	public Inventory(int size) {
		items = new ItemStack[size];
	}

	public int getSize() {
		return items.length;
	}

	public ItemStack getItem(int slot) {
		return items[slot];
	}

	public void setItem(int slot, ItemStack item) {
		items[slot] = item;
	}

	public ItemStack[] getContents() {
		return items.clone();
	}

	/** Clears the first slot holding an equal stack, for each stack given. */
	public void removeItem(ItemStack... stacks) {
		for (ItemStack stack : stacks) {
			int slot = Arrays.asList(items).indexOf(stack);
			if (slot >= 0) {
				items[slot] = null;
			}
		}
	}

	/** Clears every slot holding an equal stack. */
	public void remove(ItemStack stack) {
		for (int slot = 0; slot < items.length; slot++) {
			if (stack.equals(items[slot])) {
				items[slot] = null;
			}
		}
	}

	public boolean contains(ItemStack stack) {
		return Arrays.asList(items).contains(stack);
	}
}
