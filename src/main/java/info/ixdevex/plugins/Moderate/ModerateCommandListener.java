/*
 * Applies chat-style moderation to one player command, named with its leading slash and fixed per
 * instance; the plugin registers one instance per checked command. While moderated, a matching
 * command from a player without the bypass node is cancelled, counted and forwarded to spam
 * subscribers. Its arguments are then checked against the ban phrase, and the sender is banned on
 * a match.
 */
package info.ixdevex.plugins.Moderate;

import org.apache.commons.lang.StringUtils;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class ModerateCommandListener implements Listener {
	private String myCommand = "";
	OWHModerate myPlugin = null;
	
	public ModerateCommandListener(OWHModerate instance, String command) {
		myPlugin = instance;
		myCommand = command;
	}
	
	@EventHandler(priority=EventPriority.HIGHEST)
	void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent event) {
		if (!myPlugin.isModerated()) return;
		// The first whitespace-separated token, e.g. '/msg' from '/msg Bob hi', is compared
		// without case to this instance's command.
		String theCommand = StringUtils.split(event.getMessage())[0];
		if (!theCommand.equalsIgnoreCase(myCommand)) return;
		if (myPlugin.myPerms.has(event.getPlayer(), myPlugin.bypassModerationNode)) return;
		event.setCancelled(true);
		if (myPlugin.metrics != null && !myPlugin.metrics.isOptOut()) myPlugin.trackerModerated.increment();
		if (myPlugin.isListenToSpam()) myPlugin.spamSender.SendSpam(event);
		if (!myPlugin.getModeratedString().isEmpty()){
			// everything after the command itself
			String[] theArguments = StringUtils.split(StringUtils.substringAfter(event.getMessage(), theCommand));
			String argString = StringUtils.join(theArguments, " ");
			if (StringUtils.lowerCase(argString).contains(StringUtils.lowerCase(myPlugin.getModeratedString()))) {
				myPlugin.banPlayer(event.getPlayer());
			}
		}
	}

}
