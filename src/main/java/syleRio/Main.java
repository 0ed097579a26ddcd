/*
 * Enforces a cap on enchantment levels for a Bukkit server plugin, which is also its own event
 * listener. On enable it refreshes config.yml through ConfigUpdater and registers the handlers.
 * Each handler looks at some set of a player's items, such as the dropped stack, the main hand,
 * the whole inventory or the armor, and compares every enchantment level with
 * max-enchantment-level, skipping players who hold the bypass permission. On a hit it takes items
 * away, calls detected to run the configured console command, messages the player and tells online
 * holders of the notify permission. The handlers share no state except the plugin configuration.
 */
package syleRio;

import java.io.File;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {
     
    @Override
    public void onEnable() {
		// Runs before anything reads the config: when config.yml already exists, its values are
		// kept for every key the bundled resource also has, and keys found only in the old file
		// are not written back.
		new ConfigUpdater(this, "config.yml");
		getLogger().info("§aВключен!");
		getLogger().info("§aEnabled!");
		getLogger().info("");
		getLogger().info("§6Спасибо за использование моего плагина!");
		getLogger().info("§6Этот плагин запрещает использовать");
		getLogger().info("§6на сервере 1000 лвл!");
		getLogger().info("");
		getLogger().info("§6Thanks for using my plugin!");
		getLogger().info("§6This plugin does not allow");
		getLogger().info("§6on the server 1000 lvl!");
		getLogger().info("");
		getLogger().info("§aEnabled!");
		getLogger().info("§aВключен!");

		// Registers this same instance, so every @EventHandler method below gets events for as
		// long as the plugin is enabled.
		getServer().getPluginManager().registerEvents(this, this);
		
		getConfig().addDefault("disable-message", true);
		getConfig().addDefault("disable-message-admin", true);
	}

	@Override
	public void onDisable() {
		getLogger().info("§cВыключен!");
		getLogger().info("§cDisabled!");
		getLogger().info("");
		getLogger().info("§6Спасибо за использование моего плагина!");
		getLogger().info("§6Этот плагин запрещает использовать");
		getLogger().info("§6на сервере 1000 лвл! надеюсь еще увидимся!");
		getLogger().info("");
		getLogger().info("§6Thanks for using my plugin!");
		getLogger().info("§6This plugin does not allow");
		getLogger().info("§6on the server 1000 lvl!");
		getLogger().info("");
		getLogger().info("§cDisabled!");
		getLogger().info("§cВыключен!");
    }
    
    
    
    
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// The name is matched case-insensitively, and true is returned only for this command, so
		// other commands of the plugin fall through to false.
		if (cmd.getName().equalsIgnoreCase("sfixenchantreload")) {
			String reloadPermission = getConfig().getString("reload-permission");
			// A missing or empty reload-permission falls back to the built-in node, so the command
			// always checks some permission.
			if (reloadPermission == null || reloadPermission.isEmpty()) {
				reloadPermission = "sylerio.reload";
			}

			if (sender.hasPermission(reloadPermission)) {
				if (!getDataFolder().exists()) {
					getDataFolder().mkdirs();
				}
				final File file = new File(getDataFolder(), "config.yml");
				// saveDefaultConfig writes the bundled file only when none exists, so reloadConfig
				// below always has a file on disk to read.
				if (!file.exists()) {
					saveDefaultConfig();
				}
				reloadConfig();
				sender.sendMessage("" + ChatColor.GREEN + getConfig().getString("config-message-reloaded"));
			} else {
				sender.sendMessage("" + ChatColor.RED + getConfig().getString("no-permission-message"));
			}
			return true;
		}
		return false;
	}
	
	// Runs the configured console command against the offending player
	private void detected(Player player){
		// The command is dispatched only when enabled-commands is true, and then from the console
		// sender, so it does not depend on the offending player's own permissions.
		if(getConfig().getBoolean("enabled-commands")){
	    String command = getConfig().getString("command");
        // String.replace swaps every occurrence, so a command such as "kick %player% %player%"
        // receives the name twice.
        command = command.replace("%player%", player.getName());
        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
        getConfig().getBoolean("command");
	   } 
	}
    
    
    
    /**
     * Checks only the stack being dropped, and stops at the first enchantment over the limit, so
     * one drop produces one report however many enchantments exceed it.
     */
    @EventHandler
	public void onPlayerDropItem(PlayerDropItemEvent event) {
		ItemStack itemStack = event.getItemDrop().getItemStack();
		ItemMeta meta = itemStack.getItemMeta();
		if (meta != null && meta.hasEnchants()) {
			// A player holding the bypass node is left alone, whatever the levels.
			if (event.getPlayer()
					.hasPermission(getConfig().getString("enchant-bypass-lvl-permission"))) {
				return;
			}
			int maxEnchantmentLevel = getConfig().getInt("max-enchantment-level");
			for (Enchantment enchantment : meta.getEnchants().keySet()) {
				int level = meta.getEnchantLevel(enchantment);
				// The comparison is strict: with max-enchantment-level 5, level 5 is kept and
				// level 6 is removed.
				if (level > maxEnchantmentLevel) {
					// Removes the dropped item entity from the world, so the stack is not left on
					// the ground.
					event.getItemDrop().remove();
					detected(event.getPlayer());
	                boolean messageDisabled = getConfig().getBoolean("disable-message", false);
			        if(!messageDisabled){
				       String removedItemMessage = getConfig().getString("message-blocked");
					   event.getPlayer().sendMessage(removedItemMessage);
				   }
				   // Also removes a matching stack from the player's inventory; removeItem removes
				   // by matching item and amount.
				   event.getPlayer().getInventory().removeItem(new ItemStack []{itemStack});
				   event.getPlayer().updateInventory();
				   String adminMessage = getConfig().getString("admin-message");
				   adminMessage = adminMessage.replace("%player%", event.getPlayer().getName());
	               // Admin messages are sent only while disable-message-admin is false, and the
	               // player message only while disable-message is false.
	               boolean adminMessageDisabled = getConfig().getBoolean("disable-message-admin", false);
			       for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
					   String notifyPermission = getConfig().getString("admin-notify-permission");
					   // The notify permission is read again for each online player, and only
					   // holders of it get the admin message.
					   if(onlinePlayer.hasPermission(notifyPermission)){
						  if(!adminMessageDisabled){
						     onlinePlayer.sendMessage(adminMessage);
						  }
					   }
				   }
				   return;
				}
			}
		} 
				
	}
			
    @EventHandler
	public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
		// Only hits dealt by a player are checked; the weapon is taken from the main hand.
		if (!(event.getDamager() instanceof Player)) {
			return;
		}
		Player player = (Player) event.getDamager();
		ItemStack weapon = player.getInventory().getItemInMainHand();
		ItemMeta meta = weapon.getItemMeta();
		if (meta != null && meta.hasEnchants()) {
			if (event.getDamager()
					.hasPermission(getConfig().getString("enchant-bypass-lvl-permission"))) {
				return;
			}

			Inventory inventory = player.getInventory();

			int removedCount = 0;
			int maxEnchantmentLevel = getConfig().getInt("max-enchantment-level");
			for (Map.Entry<Enchantment, Integer> entry : meta.getEnchants().entrySet()) {
				int level = entry.getValue();

				if (level > maxEnchantmentLevel) {
					// Besides the weapon, the off-hand slot and all armor slots are cleared and
					// the hit is cancelled, so the damage is not applied.
					inventory.removeItem(new ItemStack[]{weapon});
					player.getInventory().setItemInOffHand(null);
                    player.getInventory().setArmorContents(null);
					event.setCancelled(true);
					// Counts over-limit enchantments rather than items: a weapon with two
					// enchantments above the limit gives 2, yet detected still runs only once
					// because only removedCount > 0 is tested.
					removedCount++;
				}
			}

			if (removedCount > 0) {
				detected(player);
	            boolean messageDisabled = getConfig().getBoolean("disable-message", false);
			   if(!messageDisabled){
				   String removedItemMessage = getConfig().getString("message-blocked");
				   player.sendMessage(removedItemMessage);
                }
				String adminMessage = getConfig().getString("admin-message");
				adminMessage = adminMessage.replace("%player%", player.getName());
	            boolean adminMessageDisabled = getConfig().getBoolean("disable-message-admin", false);
			   for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
					String notifyPermission = getConfig().getString("admin-notify-permission");
					if(onlinePlayer.hasPermission(notifyPermission)) {
					   if(!adminMessageDisabled){
					      onlinePlayer.sendMessage(adminMessage);
					   }
					}
				}
			}
		}
	}
	
    
    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        Inventory inventory = player.getInventory();
        int removedCount = 0;
        // Loops over the array that getContents returned, while removals below change the live
        // inventory.
        ItemStack[] items = inventory.getContents();
        for (ItemStack item : items) {
            if (item != null) {
                ItemMeta meta = item.getItemMeta();
                if (meta != null && meta.hasEnchants()) {
                    // The bypass check is repeated for each enchanted item, and a bypassing player
                    // keeps everything.
                    if (!player.hasPermission(getConfig().getString("enchant-bypass-lvl-permission"))) {
			        Map<Enchantment, Integer> enchantments = item.getEnchantments();
			        int maxEnchantmentLevel = getConfig().getInt("max-enchantment-level");
			        for (Map.Entry<Enchantment, Integer> entry : enchantments.entrySet()) {
					int level = entry.getValue();

					if (level > maxEnchantmentLevel) {
						inventory.removeItem(new ItemStack[]{item});
						// Taking the item out of the drop list as well keeps it from falling to
						// the ground on death.
						event.getDrops().remove(item);
						player.getInventory().setItemInOffHand(null);
                        player.getInventory().setArmorContents(null);
						removedCount++;
					  }
					} 
                } 
             } 
           }
		 }
		
		if (removedCount > 0) {
		   	player.updateInventory();
			detected(player);
		    boolean messageDisabled = getConfig().getBoolean("disable-message", false);
			if(!messageDisabled){
			  String removedItemMessage = getConfig().getString("message-blocked");
			  player.sendMessage(removedItemMessage);
				}
			player.updateInventory();
			String adminMessage = getConfig().getString("admin-message");
			adminMessage = adminMessage.replace("%player%", player.getName());
	        boolean adminMessageDisabled = getConfig().getBoolean("disable-message-admin", false);
			for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
				String notifyPermission = getConfig().getString("admin-notify-permission");
			    if(onlinePlayer.hasPermission(notifyPermission)) {
				    if(!adminMessageDisabled){
					  onlinePlayer.sendMessage(adminMessage);
				    }
				}
			}
		}
	}
    
    @EventHandler
	public void onPlayerInteract(PlayerInteractEvent event) {
		Player player = event.getPlayer();
		ItemStack item = event.getItem();
		// Runs only when the item used is enchanted, but then scans every slot of the inventory,
		// not just that item.
		if (item == null || !item.hasItemMeta() || !item.getItemMeta().hasEnchants()) {
			return;
		}
		if (player.hasPermission(getConfig().getString("enchant-bypass-lvl-permission"))) {
			return;
		} 
			
		Inventory inventory = player.getInventory();
		int maxEnchantmentLevel = getConfig().getInt("max-enchantment-level");

		int removedCount = 0;
		for (int i = 0; i < inventory.getSize(); i++) {
			ItemStack invItem = inventory.getItem(i);
			if (invItem == null || !invItem.hasItemMeta() || !invItem.getItemMeta().hasEnchants()) {
				continue;
			}

			// anyMatch counts each slot once, however many of its enchantments exceed the limit.
			if (invItem.getEnchantments().values().stream()
					.anyMatch(level -> level > maxEnchantmentLevel)) {
				// The slot is emptied by index, so only that slot is cleared and other stacks that
				// look the same are left.
				inventory.setItem(i, null);
				removedCount++;
			}
		}

		if (removedCount > 0) {
			detected(player);
	        boolean messageDisabled = getConfig().getBoolean("disable-message", false);
			if(!messageDisabled){
			  String removedItemMessage = getConfig().getString("message-blocked");
			  player.sendMessage(removedItemMessage);
			}
			player.updateInventory();
			String adminMessage = getConfig().getString("admin-message");
			adminMessage = adminMessage.replace("%player%", player.getName());
	        boolean adminMessageDisabled = getConfig().getBoolean("disable-message-admin", false);
			for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
			   String notifyPermission = getConfig().getString("admin-notify-permission");
			   if(onlinePlayer.hasPermission(notifyPermission)) {
				  if(!adminMessageDisabled){
				     onlinePlayer.sendMessage(adminMessage);
			      }
				}
			}
		}
	}
	
	@EventHandler
	public void onInventoryClick(InventoryClickEvent event) {
		// The cast expects that whoever clicked is a Player.
		Player player = (Player) event.getWhoClicked();
		// Shift-left moves into another inventory and shift-left collect-to-cursor are cancelled
		// for every player before any enchantment or permission check.
		if (event.getAction() == InventoryAction.MOVE_TO_OTHER_INVENTORY
				&& event.getClick() == ClickType.SHIFT_LEFT) {
			event.setCancelled(true);
			return;
		}
		if (event.getAction() == InventoryAction.COLLECT_TO_CURSOR
				&& event.getClick() == ClickType.SHIFT_LEFT) {
			event.setCancelled(true);
			return;
		}

		Inventory clickedInventory = event.getClickedInventory();
		// Only clicks inside a player inventory are inspected; clicks in chests and other
		// containers end here.
		if (!(clickedInventory instanceof PlayerInventory)) {
			return;
		}

		ItemStack clickedItem = event.getCurrentItem();
		if (clickedItem == null) {
			return;
		}

		ItemMeta meta = clickedItem.getItemMeta();
		if (meta != null && meta.hasEnchants()) {
			if (player.hasPermission(getConfig().getString("enchant-bypass-lvl-permission"))) {
				return;
			}

			int removedCount = 0;
			int maxEnchantmentLevel = getConfig().getInt("max-enchantment-level");
			for (Map.Entry<Enchantment, Integer> entry : meta.getEnchants().entrySet()) {
				int level = entry.getValue();

				if (level > maxEnchantmentLevel) {
					// Removal happens only when the inventory holds the clicked stack, but the
					// click is cancelled either way once a level is over the limit.
					if (player.getInventory().contains(clickedItem)) {
						// remove(ItemStack) takes out every stack equal to the clicked one.
						player.getInventory().remove(clickedItem);
						player.getInventory().setItemInOffHand(null);
                        player.getInventory().setArmorContents(null);
						removedCount++;

					}
					event.setCancelled(true);
				}
			}
			if (removedCount > 0) {
				detected(player);
	            boolean messageDisabled = getConfig().getBoolean("disable-message", false);
			    if(!messageDisabled){
				  String removedItemMessage = getConfig().getString("message-blocked");
				  player.sendMessage(removedItemMessage);
			   }
				player.updateInventory();
				String adminMessage = getConfig().getString("admin-message");
				adminMessage = adminMessage.replace("%player%", player.getName());
	            boolean adminMessageDisabled = getConfig().getBoolean("disable-message-admin", false);
				for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
					String notifyPermission = getConfig().getString("admin-notify-permission");
			    	if(onlinePlayer.hasPermission(notifyPermission)) {
				    	if(!adminMessageDisabled){
					      onlinePlayer.sendMessage(adminMessage);
				    	}
				    }
				}
			}
		}
	}
    
    @EventHandler
	public void onPlayerMove(PlayerMoveEvent event) {
		Player player = event.getPlayer();
		ItemStack[] items = player.getInventory().getContents();
		int removedCount = 0;
		for (ItemStack item : items) {
			if (item != null) {
				ItemMeta meta = item.getItemMeta();
				if (meta != null && meta.hasEnchants()) {
					// The permission is checked per item with continue, so a bypassing player has
					// all items skipped.
					if (player.hasPermission(getConfig().getString("enchant-bypass-lvl-permission"))) {
						continue;
					}
					int maxEnchantmentLevel = getConfig().getInt("max-enchantment-level");
					for (Map.Entry<Enchantment, Integer> entry : meta.getEnchants().entrySet()) {
						int level = entry.getValue();
						if (level > maxEnchantmentLevel) {
							removedCount++;
							player.getInventory().removeItem(new ItemStack[]{item});
							player.getInventory().setItemInOffHand(null);
                            player.getInventory().setArmorContents(null);
						}
					}
				}
			}
		}
		if (removedCount > 0) {
			detected(player);
			player.updateInventory();
	        // Here the admin notice is sent before the player message, the reverse of the other
	        // handlers.
	        boolean adminMessageDisabled = getConfig().getBoolean("disable-message-admin", false);
			String adminMessage = getConfig().getString("admin-message");
			adminMessage = adminMessage.replace("%player%", player.getName());
			for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
				String notifyPermission = getConfig().getString("admin-notify-permission");
			    if(onlinePlayer.hasPermission(notifyPermission)) {
				    if(!adminMessageDisabled){
					   onlinePlayer.sendMessage(adminMessage);
				    }
				}
			}
	        boolean messageDisabled = getConfig().getBoolean("disable-message", false);
			if(!messageDisabled){
			  String removedItemMessage = getConfig().getString("message-blocked");
			  player.sendMessage(removedItemMessage);
			  }
		}
	}
	
	@EventHandler
	public void onEntityDamage(EntityDamageEvent event) {
		if (event.getEntity() instanceof Player) {
			Player player = (Player) event.getEntity();
			int removedCount = 0;
			// Only armor is scanned, and the piece itself is not removed; a hit clears the
			// off-hand slot and all armor slots instead.
			for (ItemStack item : player.getInventory().getArmorContents()) {
				if (item != null) {
					if (item.hasItemMeta()) {
						ItemMeta meta = item.getItemMeta();
						if (meta != null && meta.hasEnchants()) {
							// The bypass check skips armor pieces one by one, so a bypassing
							// player is never counted.
							if (player.hasPermission(getConfig().getString("enchant-bypass-lvl-permission"))) {
								continue;
							}
							if (meta.hasEnchants()) {
								int maxEnchantmentLevel = getConfig().getInt("max-enchantment-level");
								for (Map.Entry<Enchantment, Integer> entry : meta.getEnchants().entrySet()) {
									int level = entry.getValue();
									if (level > maxEnchantmentLevel) {
										removedCount++;
										player.getInventory().setItemInOffHand(null);
                                        player.getInventory().setArmorContents(null);
									}
								}
							}
						}
					}
				}
			}
			if (removedCount > 0) {
				detected(player);
				player.updateInventory();
				String adminMessage = getConfig().getString("admin-message");
				adminMessage = adminMessage.replace("%player%", player.getName());
	            boolean adminMessageDisabled = getConfig().getBoolean("disable-message-admin", false);
				for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
					String notifyPermission = getConfig().getString("admin-notify-permission");
			        if(onlinePlayer.hasPermission(notifyPermission)) {
				      if(!adminMessageDisabled){
					      onlinePlayer.sendMessage(adminMessage);
					  }
				     }
				 }
	            boolean messageDisabled = getConfig().getBoolean("disable-message", false);
			    if(!messageDisabled){
				  String removedItemMessage = getConfig().getString("message-blocked");
				  player.sendMessage(removedItemMessage);
				}
			}
		}
	}
}
