package net.milkbowl.vault.permission;

import org.bukkit.entity.Player;

/**
 * Stand-in for Vault's permission service, answering as its SuperPerms provider does: a player has
 * a node when the server's permissions give it.
 */
public class Permission {
	public boolean has(Player player, String permission) {
		return player.hasPermission(permission);
	}
}
