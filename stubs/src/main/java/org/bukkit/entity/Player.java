// Stand-in for the Bukkit API: a player with a name, permissions and an inventory.
package org.bukkit.entity;

import org.bukkit.inventory.PlayerInventory;

public class Player extends Entity {
	private final PlayerInventory inventory = new PlayerInventory();

	public Player(String name, String... permissions) {
		super(name, permissions);
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	public void updateInventory() {
		// No client is connected, so there is nothing to send.
	}
}
