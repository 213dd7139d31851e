package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * Stand-in for the Bukkit server API: a player chats; a cancelled message is not broadcast.
 */
public class PlayerChatEvent extends PlayerEvent {
	/**
	 * Fixed here; Bukkit's event has setMessage.
	 */
	private final String message;
	private boolean cancelled = false;

	public PlayerChatEvent(Player player, String message) {
		super(player);
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
