package org.bukkit.command;

import org.bukkit.Server;

/**
 * Stand-in for the Bukkit server API: the console or a player; a message to it is shown on the
 * server's output.
 */
public class CommandSender {
	protected final Server server;
	private final String name;

	public CommandSender(Server server, String name) {
		this.server = server;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void sendMessage(String message) {
		server.say("[to " + name + "] " + message);
	}
}
