/*
 * Removes a quitting player from the spam subscriber list, so suppressed messages are not sent to
 * someone who has left. The plugin registers this listener only when spam forwarding is on, which
 * is also when it creates the list.
 */
package info.ixdevex.plugins.Moderate;

import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class ModerateLogoutListener implements Listener {
	OWHModerate myPlugin = null;
	
	ModerateLogoutListener(OWHModerate instance) {
		myPlugin = instance;
	}

	@SuppressWarnings("unused")
	@EventHandler
	void onPlayerQuit(PlayerQuitEvent e) {
		if (myPlugin.getPlayersToSendSpam().contains(e.getPlayer())) {
			List<CommandSender> theList = myPlugin.getPlayersToSendSpam();
			theList.remove(e.getPlayer());
			myPlugin.setPlayersToSendSpam(theList);
		}
	}
}
