// Stand-in for the Bukkit API: an entity, which is also a command sender.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public class Entity extends CommandSender {
	public Entity(String name, String... permissions) {
		super(name, permissions);
	}
}
