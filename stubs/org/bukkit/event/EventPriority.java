package org.bukkit.event;

/**
 * Stand-in for the Bukkit server API: the priorities of event handlers that this plug-in names.
 */
public enum EventPriority {
	NORMAL, HIGHEST
}
