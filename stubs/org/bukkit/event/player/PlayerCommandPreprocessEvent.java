package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * Stand-in for the Bukkit server API: a player types a command, slash included; a cancelled one
 * is not run. Handlers receive only events of their parameter's own type, so chat handlers do not
 * see it.
 */
public class PlayerCommandPreprocessEvent extends PlayerChatEvent {
	public PlayerCommandPreprocessEvent(Player player, String message) {
		super(player, message);
	}
}
