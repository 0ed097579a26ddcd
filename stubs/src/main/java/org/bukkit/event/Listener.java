// Stand-in for the Bukkit API: a holder of event handler methods.
package org.bukkit.event;

public interface Listener {
}
