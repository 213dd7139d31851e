/*
 * Forwards suppressed chat messages and commands to every sender in the plugin's subscriber list.
 * Each copy carries a red Spam tag, the player's name in yellow and the message in purple. The two
 * SendSpam overloads differ only in event type.
 */
package info.ixdevex.plugins.Moderate;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class ModerateSpamSender {
	OWHModerate myPlugin = null;
	ModerateSpamSender(OWHModerate instance) {
		myPlugin = instance;
	}
	
	public void SendSpam(PlayerChatEvent event) {
		for (CommandSender toSpam:  myPlugin.getPlayersToSendSpam()) {
			SendFormattedSpam(toSpam, event.getPlayer(), event.getMessage());
		}	
	}
	
	public void SendSpam(PlayerCommandPreprocessEvent event) {
		for (CommandSender toSpam:  myPlugin.getPlayersToSendSpam()) {
			SendFormattedSpam(toSpam, event.getPlayer(), event.getMessage());
		}		
	}
	/**
	 * Commands arrive with their full text, slash included.
	 */
	public void SendFormattedSpam(CommandSender toBeSpammed, Player fromSpam, String Message) {
		toBeSpammed.sendMessage(ChatColor.RED + "Spam" + ChatColor.WHITE + ": " + ChatColor.YELLOW + fromSpam.getName() + ChatColor.WHITE + ": "+ ChatColor.DARK_PURPLE + Message);
	}
}
