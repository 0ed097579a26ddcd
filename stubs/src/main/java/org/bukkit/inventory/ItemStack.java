// Stand-in for the Bukkit API: an item type with enchantments; equal when both are equal.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
	private final String type;
	private final Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();

	public ItemStack(String type) {
		this.type = type;
	}

	public void addUnsafeEnchantment(Enchantment enchantment, int level) {
		enchantments.put(enchantment, level);
	}

	public Map<Enchantment, Integer> getEnchantments() {
		return new LinkedHashMap<>(enchantments);
	}

	public boolean hasItemMeta() {
		return !enchantments.isEmpty();
	}

	/** A copy of the item's meta; null for air, which has none. */
	public ItemMeta getItemMeta() {
		return type.equals("AIR") ? null : new ItemMeta(getEnchantments());
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof ItemStack && type.equals(((ItemStack) other).type)
				&& enchantments.equals(((ItemStack) other).enchantments);
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, enchantments);
	}

	@Override
	public String toString() {
		return type + enchantments;
	}
}
