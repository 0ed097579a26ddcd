package syleRio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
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
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Loads the plug-in into the server stand-in as its console does, with the bundled config
 * (limit 10), and acts as players do.
 */
class MainTest {
	/**
	 * This must equal the message-blocked value in the bundled config word for word, because one
	 * test edits the file by searching for "message-blocked: " followed by this text.
	 */
	static final String BLOCKED = "An item of yours had an enchantment over the allowed level and was removed.";
	/**
	 * Sent to each online player holding sylerio.notify; here that is only Admin.
	 */
	static final String ADMIN = "Player Steve had an item with an enchantment over the allowed level.";

	/**
	 * JUnit gives each test a new empty directory, so every test starts with no config.yml and the
	 * plug-in writes the bundled one.
	 */
	@TempDir
	File folder;
	/**
	 * java.util.logging returns the same logger for the same name, so the handler added in start
	 * sees whatever the plug-in logs under that name.
	 */
	final Logger logger = Logger.getLogger("EnchantLimit");
	final List<String> logged = new ArrayList<>();
	Server server;
	Main plugin;
	Path config;
	Player steve;
	PlayerInventory inventory;
	Player admin;

	@BeforeEach
	void start() throws Exception {
		logger.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				logged.add(record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
		// The constructor creates the plugins folder and makes this the server that Bukkit's
		// static methods reach.
		server = new Server(folder);
		// load reads plugin.yml from the test class path and calls onEnable before returning, so
		// config.yml already exists when the next line builds its path.
		plugin = (Main) server.load(getClass().getClassLoader());
		config = folder.toPath().resolve("plugins/EnchantLimit/config.yml");
		steve = server.join("Steve");
		inventory = steve.getInventory();
		// Admin holds the notify and reload permissions, so admin.messages collects the staff
		// notices.
		admin = server.join("Admin", "sylerio.notify", "sylerio.reload");
	}

	/**
	 * With the bundled limit of 10, sword(10) is kept and sword(11) is over the limit. Stacks
	 * compare equal by type and enchantments, so two sword(10) calls give equal stacks.
	 */
	static ItemStack sword(int level) {
		ItemStack sword = new ItemStack("DIAMOND_SWORD");
		sword.addUnsafeEnchantment(new Enchantment("sharpness"), level);
		return sword;
	}

	/**
	 * This is a plain text replace: if from does not match the file exactly, nothing changes and
	 * only a later assertion fails.
	 */
	void edit(String from, String to) throws Exception {
		Files.writeString(config, Files.readString(config).replace(from, to));
	}

	<T extends Event> T call(T event) {
		// The same event is returned so a test can read isCancelled after the listeners have run.
		server.getPluginManager().callEvent(event);
		return event;
	}

	/**
	 * Each list must hold exactly one message. Two over-limit slots in one event must therefore
	 * still give one notice each, not two.
	 */
	void assertPunished() {
		assertEquals(List.of(BLOCKED), steve.messages);
		assertEquals(List.of(ADMIN), admin.messages);
	}

	@Test
	void enableWritesTheBundledConfigThenMergesItKeepingEditedValues() throws Exception {
		assertTrue(logged.contains("§aEnabled!"));
		// The path is relative to the working directory, so this assumes the tests run from the
		// project root.
		assertEquals(Files.readAllLines(Path.of("src/main/resources/config.yml")), Files.readAllLines(config));
		edit("max-enchantment-level: 10", "max-enchantment-level: 3");
		// Commenting the key out makes it missing, so the merge must put it back with its bundled
		// text.
		edit("no-permission-message:", "# removed:");
		// In single-quoted YAML, '' stands for one quote, and the quotes keep the colon and space
		// from starting a mapping. The loaded value must come back as &cIt's gone: now.
		edit("message-blocked: " + BLOCKED, "message-blocked: '&cIt''s gone: now'");
		// A second server on the same folder enables the plug-in again against the edited file;
		// that is when the merge runs.
		plugin = (Main) new Server(folder).load(getClass().getClassLoader());
		String merged = Files.readString(config);
		assertTrue(merged.contains("max-enchantment-level: 3"));
		assertTrue(merged.contains("no-permission-message: You do not have permission to do that."));
		assertEquals(3, plugin.getConfig().getInt("max-enchantment-level"));
		assertEquals("&cIt's gone: now", plugin.getConfig().getString("message-blocked"));
	}

	@Test
	void stopLogsTheFarewell() {
		// stop calls onDisable on every plug-in that was loaded.
		server.stop();
		assertTrue(logged.contains("§cDisabled!"));
	}

	/**
	 * The file says 3 before either command, so the value staying at 10 after Steve's attempt
	 * shows nothing was reread without permission.
	 */
	@Test
	void reloadReadsTheEditedFileOnlyForAPermittedSender() throws Exception {
		edit("max-enchantment-level: 10", "max-enchantment-level: 3");
		server.dispatchCommand(steve, "sfixenchantreload");
		assertEquals(List.of("§cYou do not have permission to do that."), steve.messages);
		assertEquals(10, plugin.getConfig().getInt("max-enchantment-level"));
		server.dispatchCommand(admin, "sfixenchantreload");
		assertEquals(List.of("§aConfig reloaded."), admin.messages);
		assertEquals(3, plugin.getConfig().getInt("max-enchantment-level"));
	}

	@Test
	void reloadWritesADeletedConfigAgain() throws Exception {
		// The folder can only be deleted once empty, so config.yml is its only file at this point;
		// the reload has to recreate both.
		Files.delete(config);
		Files.delete(config.getParent());
		server.dispatchCommand(server.getConsoleSender(), "sfixenchantreload");
		assertTrue(Files.exists(config));
		assertEquals(List.of("§aConfig reloaded."), server.getConsoleSender().messages);
	}

	@Test
	void dropRemovesTheItemFromTheGroundAndTheInventory() {
		// The same stack sits in slot 1 and on the ground, so the test checks that both copies are
		// removed.
		inventory.setItem(1, sword(11));
		Item drop = new Item(sword(11));
		call(new PlayerDropItemEvent(steve, drop));
		assertTrue(drop.isDead());
		assertNull(inventory.getItem(1));
		assertPunished();
	}

	@Test
	void attackWithAnOverLimitWeaponCostsItTheOffHandAndArmorAndIsCancelled() {
		// Slot 0 is the main hand, 36 the boots slot and 40 the off-hand; 41 nulls afterwards
		// means every slot was cleared.
		inventory.setItem(0, sword(11));
		inventory.setItem(36, new ItemStack("BOOTS"));
		inventory.setItem(40, new ItemStack("SHIELD"));
		assertTrue(call(new EntityDamageByEntityEvent(steve, admin)).isCancelled());
		assertArrayEquals(new ItemStack[41], inventory.getContents());
		assertPunished();
	}

	@Test
	void deathRemovesOverLimitItemsFromInventoryAndDrops() {
		inventory.setItem(1, sword(11));
		inventory.setItem(2, sword(10));
		// A mutable list is needed because the handler removes entries from it.
		List<ItemStack> drops = new ArrayList<>(List.of(sword(11), sword(10)));
		call(new PlayerDeathEvent(steve, drops));
		// Only the level-11 sword goes; level 10 equals the limit and stays.
		assertEquals(List.of(sword(10)), drops);
		assertNull(inventory.getItem(1));
		assertEquals(sword(10), inventory.getItem(2));
		assertPunished();
	}

	@Test
	void useClearsEveryOverLimitSlotAndKeepsALevelAtTheLimit() {
		// The item used is at the limit, yet slots 5 and 6 are cleared, so the handler does not
		// judge only the used item.
		inventory.setItem(0, sword(10));
		inventory.setItem(5, sword(11));
		inventory.setItem(6, sword(12));
		call(new PlayerInteractEvent(steve, sword(10)));
		assertEquals(sword(10), inventory.getItem(0));
		assertNull(inventory.getItem(5));
		assertNull(inventory.getItem(6));
		assertPunished();
	}

	@Test
	void clickOnAnOverLimitItemRemovesItWithTheOffHandAndArmorAndIsCancelled() {
		inventory.setItem(5, sword(11));
		inventory.setItem(36, new ItemStack("BOOTS"));
		inventory.setItem(40, new ItemStack("SHIELD"));
		assertTrue(call(new InventoryClickEvent(steve, inventory, 5, ClickType.LEFT, InventoryAction.PICKUP_ALL))
				.isCancelled());
		assertArrayEquals(new ItemStack[41], inventory.getContents());
		assertPunished();
	}

	@Test
	void moveRemovesOverLimitItems() {
		inventory.setItem(3, sword(11));
		inventory.setItem(4, sword(10));
		call(new PlayerMoveEvent(steve));
		assertNull(inventory.getItem(3));
		assertEquals(sword(10), inventory.getItem(4));
		assertPunished();
	}

	@Test
	void damageWithOverLimitArmorCostsAllArmorAndTheOffHand() {
		// Only slot 36 is over the limit, yet the leggings and the off-hand shield go too.
		inventory.setItem(36, sword(11));
		inventory.setItem(37, new ItemStack("LEGGINGS"));
		inventory.setItem(40, new ItemStack("SHIELD"));
		call(new EntityDamageEvent(steve));
		assertArrayEquals(new ItemStack[41], inventory.getContents());
		assertPunished();
	}

	@Test
	void theConsoleRunsTheCommandWithThePlayersNameOnlyWhenEnabled() throws Exception {
		// The bundled config has enabled-commands false, so the first move dispatches nothing to
		// the console.
		inventory.setItem(3, sword(11));
		call(new PlayerMoveEvent(steve));
		assertEquals(List.of(), server.getConsoleSender().messages);
		edit("enabled-commands: false", "enabled-commands: true");
		plugin.reloadConfig();
		// The first move removed the sword, so it is put back before the second move.
		inventory.setItem(3, sword(11));
		call(new PlayerMoveEvent(steve));
		assertEquals(List.of("Not a plug-in command: kick Steve Enchantment level over the limit"),
				server.getConsoleSender().messages);
	}

	@Test
	void disableMessageSettingsSilenceThePlayerAndAdmins() throws Exception {
		edit("disable-message: false", "disable-message: true");
		edit("disable-message-admin: false", "disable-message-admin: true");
		plugin.reloadConfig();
		inventory.setItem(3, sword(11));
		call(new PlayerMoveEvent(steve));
		// Silencing the messages does not stop the removal.
		assertNull(inventory.getItem(3));
		assertEquals(List.of(), steve.messages);
		assertEquals(List.of(), admin.messages);
	}

	@Test
	void theBypassPermissionSkipsEveryCheck() {
		Player bob = server.join("Bob", "sylerio.bypass");
		PlayerInventory bobs = bob.getInventory();
		bobs.setItem(0, sword(11));
		bobs.setItem(36, sword(11));
		Item drop = new Item(sword(11));
		List<ItemStack> drops = new ArrayList<>(List.of(sword(11)));
		call(new PlayerDropItemEvent(bob, drop));
		// Bob is the damager here; the bypass applies to whoever attacks.
		assertFalse(call(new EntityDamageByEntityEvent(bob, steve)).isCancelled());
		call(new PlayerDeathEvent(bob, drops));
		call(new PlayerInteractEvent(bob, sword(11)));
		assertFalse(call(new InventoryClickEvent(bob, bobs, 0, ClickType.LEFT, InventoryAction.PICKUP_ALL))
				.isCancelled());
		call(new PlayerMoveEvent(bob));
		call(new EntityDamageEvent(bob));
		assertFalse(drop.isDead());
		assertEquals(List.of(sword(11)), drops);
		assertEquals(sword(11), bobs.getItem(0));
		assertEquals(sword(11), bobs.getItem(36));
		assertEquals(List.of(), admin.messages);
	}

	/**
	 * The bypass permission does not cover these two click actions.
	 */
	@Test
	void shiftLeftMovesAndCollectingAreCancelledForEveryone() {
		Player bob = server.join("Bob", "sylerio.bypass");
		assertTrue(call(new InventoryClickEvent(bob, bob.getInventory(), 0, ClickType.SHIFT_LEFT,
				InventoryAction.MOVE_TO_OTHER_INVENTORY)).isCancelled());
		assertTrue(call(new InventoryClickEvent(bob, bob.getInventory(), 0, ClickType.SHIFT_LEFT,
				InventoryAction.COLLECT_TO_CURSOR)).isCancelled());
	}

	@Test
	void configUpdaterWithoutABundledResourceCreatesNothing() {
		// The constructor does the work; no bundled missing.yml means no file is written.
		new ConfigUpdater(plugin, "missing.yml");
		assertFalse(new File(plugin.getDataFolder(), "missing.yml").exists());
	}

	@Test
	void configUpdaterKeepsEachSectionsValueAndTheUsersList() throws Exception {
		// The same key under two sections must keep its own value, and the user's list must stay
		// as written, so the file must come back line for line unchanged.
		Path file = plugin.getDataFolder().toPath().resolve("sections.yml");
		List<String> edited = List.of("# Two sections holding the same key, and a list", "first:", "  size: 3",
				"second:", "  size: 4", "worlds:", "  - nether", "  - end");
		Files.write(file, edited);
		new ConfigUpdater(plugin, "sections.yml");
		assertEquals(edited, Files.readAllLines(file));
	}
}
