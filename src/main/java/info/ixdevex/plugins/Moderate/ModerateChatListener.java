/*
 * Cancels every chat message while the plugin is moderated, unless the speaker holds the bypass
 * node. Each cancelled message is counted for metrics and copied to spam subscribers when
 * forwarding is on. Its sender is banned if the message contains the ban phrase, compared without
 * case. HIGHEST priority runs this handler after lower priorities, so its cancel stands.
 */
package info.ixdevex.plugins.Moderate;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChatEvent;

public class ModerateChatListener implements Listener {
	OWHModerate myPlugin = null;
	
	public ModerateChatListener(OWHModerate instance) {
		myPlugin = instance;
	}
	
	@EventHandler(priority=EventPriority.HIGHEST)
	void onPlayerChat(PlayerChatEvent event) {
		if (myPlugin.isModerated()) {
			if (myPlugin.myPerms.has(event.getPlayer(), myPlugin.bypassModerationNode)) return;
			event.setCancelled(true);
			if (myPlugin.metrics != null && !myPlugin.metrics.isOptOut()) myPlugin.trackerModerated.increment();
			if (myPlugin.isListenToSpam()) myPlugin.spamSender.SendSpam(event);
			// An empty phrase is contained in every string, so a blank phrase skips the check
			// rather than banning every speaker.
			if (!myPlugin.getModeratedString().trim().isEmpty()){
				if (event.getMessage().toLowerCase().contains(myPlugin.getModeratedString().toLowerCase())) {
					myPlugin.banPlayer(event.getPlayer());
				}
			}
		}
	}

}
