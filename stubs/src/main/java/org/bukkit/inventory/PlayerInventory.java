// Stand-in for the Bukkit API: a player's 41 slots; 0-35 storage with slot 0 the main hand,
// 36-39 armor, 40 the off-hand.
package org.bukkit.inventory;

import java.util.Arrays;

public class PlayerInventory extends Inventory {
	public PlayerInventory() {
		super(41);
	}

	/** The main-hand stack, or air when the hand is empty. */
	public ItemStack getItemInMainHand() {
		ItemStack item = getItem(0);
		return item != null ? item : new ItemStack("AIR");
	}

	public void setItemInOffHand(ItemStack item) {
		setItem(40, item);
	}

	public ItemStack[] getArmorContents() {
		return Arrays.copyOfRange(getContents(), 36, 40);
	}

	/** Puts the four pieces in the armor slots; null clears them. */
	public void setArmorContents(ItemStack[] armor) {
		for (int piece = 0; piece < 4; piece++) {
			setItem(36 + piece, armor == null ? null : armor[piece]);
		}
	}
}
