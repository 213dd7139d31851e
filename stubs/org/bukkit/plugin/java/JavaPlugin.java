package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.plugin.PluginDescriptionFile;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the Bukkit server API: the base of a plug-in's main class.
 */
public abstract class JavaPlugin {
	private Server server;
	private PluginDescriptionFile description;
	private final Map<String, Command> commands = new HashMap<String, Command>();

	public final void initialize(Server server, PluginDescriptionFile description) {
		this.server = server;
		this.description = description;
	}

	public Server getServer() {
		return server;
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	/**
	 * The command that plugin.yml declares under this name, or null.
	 */
	public Command getCommand(String name) {
		if (!description.getCommands().containsKey(name)) return null;
		return commands.computeIfAbsent(name, key -> new Command());
	}

	/**
	 * The settings in plugins/NAME/config.yml; empty when there is no such file.
	 */
	public Map<String, Object> getConfig() {
		File file = new File("plugins/" + description.getName() + "/config.yml");
		// Unlike Bukkit, no defaults from the jar's config.yml are applied.
		if (!file.exists()) return new HashMap<String, Object>();
		try (Reader reader = new FileReader(file)) {
			return new Yaml().load(reader);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void onEnable() {
	}
}
