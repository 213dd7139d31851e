package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for a Minecraft server running the Bukkit API: it enables the plug-in that plugin.yml
 * names, then plays the server for typed lines. "NAME: TEXT" is player NAME typing TEXT (chat, or a
 * command when it starts with "/"); any other line is typed at the console, where "op NAME",
 * "perm NAME NODE", "quit NAME" and "ban NAME REASON" are the server's own commands. What the
 * server does is shown on its output, a line each, colour codes left out.
 */
public class Server {
	private final PrintStream out;
	final CommandSender console = new CommandSender(this, "console");
	private final Map<String, Player> players = new HashMap<String, Player>();
	private final Set<String> enabled = new HashSet<String>();
	private final PluginManager pluginManager = new PluginManager(enabled);
	private final ServicesManager servicesManager = new ServicesManager();
	public final JavaPlugin plugin;

	/**
	 * Starts a server with the given plug-ins present besides this one, and enables this one.
	 */
	public Server(PrintStream out, String... plugins) throws ReflectiveOperationException {
		this.out = out;
		Bukkit.server = this;
		PluginDescriptionFile description = new PluginDescriptionFile(getClass().getResourceAsStream("/plugin.yml"));
		enabled.addAll(Arrays.asList(plugins));
		enabled.add(description.getName());
		if (enabled.contains("Vault")) servicesManager.register(Permission.class, new Permission());
		plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.initialize(this, description);
		plugin.onEnable();
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(System.out, args);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			server.type(line);
		}
	}

	public void type(String line) {
		String[] words = line.trim().split(" ", 2);
		if (words[0].isEmpty()) return;
		if (!words[0].endsWith(":")) {
			run(console, line.trim());
			return;
		}
		Player player = player(words[0].substring(0, words[0].length() - 1));
		String text = words.length > 1 ? words[1].trim() : "";
		if (text.startsWith("/")) {
			PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, text);
			pluginManager.callEvent(event);
			if (!event.isCancelled()) run(player, text.substring(1));
		} else {
			PlayerChatEvent event = new PlayerChatEvent(player, text);
			pluginManager.callEvent(event);
			if (!event.isCancelled()) broadcastMessage("<" + player.getName() + "> " + text);
		}
	}

	private void run(CommandSender sender, String commandLine) {
		String[] words = commandLine.split("\\s+");
		String[] args = Arrays.copyOfRange(words, 1, words.length);
		Command command = plugin.getCommand(words[0]);
		if (command != null) {
			command.execute(sender, words[0], args);
			return;
		}
		switch (sender == console ? words[0] : "") {
		case "op":
			player(args[0]).setOp(true);
			break;
		case "perm":
			player(args[0]).addPermission(args[1]);
			break;
		case "quit":
			quit(args[0]);
			break;
		case "ban":
			Player banned = player(args[0]);
			banned.setBanned(true);
			banned.kickPlayer(String.join(" ", Arrays.copyOfRange(args, 1, args.length)));
			break;
		default:
			// Bukkit answers an unknown command with an error to the sender; here it is only shown
			// as passed on.
			say("[passed on] " + (sender == console ? "" : "/") + commandLine);
		}
	}

	private Player player(String name) {
		return players.computeIfAbsent(name, key -> new Player(this, key));
	}

	/**
	 * Shows one line of what the server does.
	 */
	public void say(String line) {
		out.println(line.replaceAll("\u00a7.", ""));
	}

	/**
	 * The player leaves the server.
	 */
	public void quit(String name) {
		Player player = players.remove(name);
		if (player != null) pluginManager.callEvent(new PlayerQuitEvent(player));
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	public void broadcastMessage(String message) {
		say("[broadcast] " + message);
	}

	public void banIP(String address) {
		say("[ip ban] " + address);
	}

	public void dispatchCommand(CommandSender sender, String commandLine) {
		say("[dispatch] " + commandLine);
		// Bukkit's dispatchCommand only runs the command and returns whether one was found; this
		// stub prints it first and returns nothing.
		run(sender, commandLine);
	}
}
