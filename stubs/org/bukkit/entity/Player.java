package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;

/**
 * Stand-in for the Bukkit server API: a player on the server, connected from 127.0.0.1.
 */
public class Player extends CommandSender {
	private final Set<String> permissions = new HashSet<String>();
	private boolean op = false;

	public Player(Server server, String name) {
		super(server, name);
	}

	public boolean isOp() {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	public void addPermission(String node) {
		permissions.add(node);
	}

	public boolean hasPermission(String node) {
		// Op status is ignored; in Bukkit, ops also hold op-default nodes.
		return permissions.contains(node);
	}

	public InetSocketAddress getAddress() {
		return new InetSocketAddress("127.0.0.1", 25565);
	}

	public void setBanned(boolean banned) {
		if (banned) server.say("[ban] " + getName());
	}

	public void kickPlayer(String message) {
		server.say("[kick] " + getName() + ": " + message);
		server.quit(getName());
	}
}
