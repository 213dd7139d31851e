package org.bukkit;

/**
 * Stand-in for the Bukkit server API: the chat colours this plug-in uses, each giving its colour
 * code.
 */
public enum ChatColor {
	DARK_PURPLE('5'), GREEN('a'), RED('c'), YELLOW('e'), WHITE('f');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
