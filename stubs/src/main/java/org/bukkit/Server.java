// Stand-in for a Bukkit server, not a Minecraft server: loads a plug-in from plugin.yml, routes
// the commands it declares, delivers events, and reads actions from a console on standard input.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
	private final File folder;
	private final PluginManager pluginManager = new PluginManager();
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final Map<String, JavaPlugin> commands = new HashMap<>();
	private final Map<String, Player> players = new LinkedHashMap<>();
	private final CommandSender console = new CommandSender("CONSOLE") {
		@Override
		public boolean hasPermission(String permission) {
			return true;
		}
	};

	/** A server whose plug-ins keep their data under folder/plugins, which it creates as a server does. */
	public Server(File folder) {
		this.folder = folder;
		new File(folder, "plugins").mkdirs();
		// Each new server replaces the static one, unlike Bukkit, whose setServer throws once a
		// server is set.
		Bukkit.server = this;
	}

	/** Reads plugin.yml through the loader, creates its main class and enables it. */
	public JavaPlugin load(ClassLoader loader) throws Exception {
		Map<String, Object> description;
		try (InputStream input = loader.getResourceAsStream("plugin.yml")) {
			description = new Yaml().load(input);
		}
		String name = (String) description.get("name");
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main"))
				.getDeclaredConstructor().newInstance();
		plugin.init(name, new File(folder, "plugins/" + name), this);
		Map<String, Object> declared = (Map<String, Object>) description.getOrDefault("commands", Map.of());
		for (String command : declared.keySet()) {
			commands.put(command.toLowerCase(), plugin);
		}
		plugins.add(plugin);
		plugin.onEnable();
		return plugin;
	}

	public void stop() {
		for (JavaPlugin plugin : plugins) {
			plugin.onDisable();
		}
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	public Collection<Player> getOnlinePlayers() {
		return players.values();
	}

	public Player join(String name, String... permissions) {
		Player player = new Player(name, permissions);
		players.put(name, player);
		return player;
	}

	/** Runs a command line as the sender: a plug-in's command goes to its onCommand. */
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		System.out.println(sender.getName() + " issued server command: /" + commandLine);
		String[] words = commandLine.trim().split(" +");
		String name = words[0].toLowerCase();
		JavaPlugin plugin = commands.get(name);
		if (plugin == null) {
			// Only plug-in commands are routed. A vanilla command such as kick just gets this
			// reply, unlike a Bukkit server, which would run it.
			sender.sendMessage("Not a plug-in command: " + commandLine);
			return false;
		}
		return plugin.onCommand(sender, new Command(name), words[0], Arrays.copyOfRange(words, 1, words.length));
	}

	private Player player(String name) {
		Player player = players.get(name);
		if (player == null) {
			throw new IllegalArgumentException("No player named " + name);
		}
		return player;
	}

	private void call(Event event) {
		pluginManager.callEvent(event);
		System.out.println(event.getClass().getSimpleName() + (event.isCancelled() ? " cancelled" : " not cancelled"));
	}

	/** Carries out one console line. */
	private void run(String line) {
		String[] words = line.split(" +");
		switch (words[0]) {
		case "join" -> join(words[1], Arrays.copyOfRange(words, 2, words.length));
		case "give" -> {
			ItemStack item = new ItemStack(words[3]);
			for (String enchantment : Arrays.copyOfRange(words, 4, words.length)) {
				String[] nameAndLevel = enchantment.split("=");
				item.addUnsafeEnchantment(new Enchantment(nameAndLevel[0]), Integer.parseInt(nameAndLevel[1]));
			}
			player(words[1]).getInventory().setItem(Integer.parseInt(words[2]), item);
		}
		case "inv" -> {
			ItemStack[] items = player(words[1]).getInventory().getContents();
			for (int slot = 0; slot < items.length; slot++) {
				if (items[slot] != null) {
					System.out.println(slot + ": " + items[slot]);
				}
			}
		}
		case "drop" -> {
			PlayerInventory inventory = player(words[1]).getInventory();
			int slot = Integer.parseInt(words[2]);
			if (inventory.getItem(slot) == null) {
				throw new IllegalArgumentException("Slot " + slot + " is empty");
			}
			Item item = new Item(inventory.getItem(slot));
			inventory.setItem(slot, null);
			call(new PlayerDropItemEvent(player(words[1]), item));
			System.out.println(item.isDead() ? "Removed from the ground" : "On the ground: " + item.getItemStack());
		}
		case "use" -> call(new PlayerInteractEvent(player(words[1]), player(words[1]).getInventory().getItem(0)));
		case "click" -> {
			boolean shift = words.length > 3 && words[3].equals("shift");
			call(new InventoryClickEvent(player(words[1]), player(words[1]).getInventory(), Integer.parseInt(words[2]),
					shift ? ClickType.SHIFT_LEFT : ClickType.LEFT,
					shift ? InventoryAction.MOVE_TO_OTHER_INVENTORY : InventoryAction.PICKUP_ALL));
		}
		case "move" -> call(new PlayerMoveEvent(player(words[1])));
		case "attack" -> call(new EntityDamageByEntityEvent(player(words[1]), player(words[2])));
		case "hurt" -> call(new EntityDamageEvent(player(words[1])));
		case "die" -> {
			PlayerInventory inventory = player(words[1]).getInventory();
			List<ItemStack> drops = new ArrayList<>(Arrays.asList(inventory.getContents()));
			drops.removeIf(item -> item == null);
			call(new PlayerDeathEvent(player(words[1]), drops));
			System.out.println("Drops: " + drops);
			for (int slot = 0; slot < inventory.getSize(); slot++) {
				inventory.setItem(slot, null);
			}
		}
		case "as" -> dispatchCommand(player(words[1]), line.split(" +", 3)[2]);
		default -> dispatchCommand(console, line);
		}
	}

	/** Loads each plug-in jar named, then reads console lines until "stop" or the end of input. */
	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%n");
		Server server = new Server(new File("."));
		for (String jar : args) {
			server.load(new URLClassLoader(new URL[] {new File(jar).toURI().toURL()}, Server.class.getClassLoader()));
		}
		BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = input.readLine()) != null && !line.trim().equals("stop");) {
			try {
				if (!line.isBlank()) {
					server.run(line.trim());
				}
			} catch (RuntimeException e) {
				System.out.println("Error: " + e);
			}
		}
		server.stop();
	}
}
