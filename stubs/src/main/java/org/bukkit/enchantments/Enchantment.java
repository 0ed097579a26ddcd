// Stand-in for the Bukkit API: an enchantment, known by its name.
package org.bukkit.enchantments;

public record Enchantment(String name) {
	@Override
	public String toString() {
		return name;
	}
}
