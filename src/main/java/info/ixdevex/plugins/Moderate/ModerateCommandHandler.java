/*
 * Handles the moderate command. With no argument it reports the moderation state and the ban
 * phrase; on and off switch moderation through the plugin's setter, which broadcasts the change.
 * The phrase subcommand sets or clears the ban phrase, and spamme toggles whether the sender gets
 * copies of suppressed messages. Every branch returns true, so the server never prints usage text,
 * and unknown subcommands get the error message instead.
 */
package info.ixdevex.plugins.Moderate;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ModerateCommandHandler implements CommandExecutor {
	OWHModerate myPlugin = null;
	
	public ModerateCommandHandler(OWHModerate instance) {
		myPlugin = instance;
	}

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if (sender instanceof Player) {
			// Only players are permission-checked, so the console can always run the command; a
			// player lacking the node is refused without any message.
			if (!myPlugin.myPerms.has((Player)sender, myPlugin.canModerateNode)) return true;
		}
		if (args.length > 0) {
			String ourCommand = args[0].toLowerCase();
			if (ourCommand.equalsIgnoreCase("on")) {
				if (myPlugin.isModerated()) {
					sender.sendMessage(myPlugin.alreadyModerated);
					return true;
				} else {
					myPlugin.setModerated(true);
					return true;
				}
			} else if (ourCommand.equalsIgnoreCase("off")) {
				if (!myPlugin.isModerated()) {
					sender.sendMessage(myPlugin.alreadyOff);
					return true;
				} else {
					myPlugin.setModerated(false);
					return true;
				}
			} else if (ourCommand.equalsIgnoreCase("phrase")) {
				if (args.length > 1) {
					// All words after the subcommand form the phrase, e.g. 'phrase Free GOLD'
					// stores 'free gold'.
					String banphrase = concatenateBanPhrase(args);
					myPlugin.setModeratedString(banphrase);
					sender.sendMessage(myPlugin.banphraseChanged + ChatColor.WHITE + banphrase + ChatColor.RED + "'!"); 
					return true;
				} else {
					// With no phrase words the command clears the phrase, or reports that it was
					// already empty.
					if (myPlugin.getModeratedString().equalsIgnoreCase("")) {
						sender.sendMessage(myPlugin.banphraseAlreadyCleared);
						return true;
					} else {
						myPlugin.setModeratedString("");
						sender.sendMessage(myPlugin.banphraseCleared);
						return true;
					}
				}
			} else if (ourCommand.equalsIgnoreCase("spamme")) {
				// The list from the getter is changed in place and stored back, so the spam sender
				// sees the new membership at once.
				if (myPlugin.getPlayersToSendSpam().contains(sender)) {
					List<CommandSender> theList = myPlugin.getPlayersToSendSpam();
					theList.remove(sender);
					myPlugin.setPlayersToSendSpam(theList);
					sender.sendMessage(myPlugin.recieveSpamOFF);
					return true;
				} else {
					List<CommandSender> theList = myPlugin.getPlayersToSendSpam();
					theList.add(sender);
					myPlugin.setPlayersToSendSpam(theList);
					sender.sendMessage(myPlugin.recieveSpamON);
					return true;					
				}
				
			} else {
				sender.sendMessage(myPlugin.errorMSG);
				return true;
			}
		} else {
			if (myPlugin.isModerated()) {
				sender.sendMessage(myPlugin.moderatedStatusOn);
				SendBanphraseStatus(sender);
				return true;
			} else {
				sender.sendMessage(myPlugin.moderatedStatusOff);
				SendBanphraseStatus(sender);
				return true;
			}
		}
	}

	private void SendBanphraseStatus(CommandSender sender) {
		if (myPlugin.getModeratedString().equalsIgnoreCase("")) {
			sender.sendMessage(myPlugin.banphraseEmpty);
		} else {
			sender.sendMessage(myPlugin.banphraseChanged + ChatColor.WHITE + myPlugin.getModeratedString() + ChatColor.RED + "'!"); 
		}		
	}

	/**
	 * Trims and lowercases each argument after the first and joins them with single spaces, e.g.
	 * [phrase, Buy, Gold] gives 'buy gold'; with only the subcommand it returns an empty string.
	 */
	private String concatenateBanPhrase(String[] args) {
		if (args.length > 1) {
			String[] theBanPhrase = new String[args.length -1];
			for (int cnt = 1; cnt < args.length; cnt++) {
				theBanPhrase[cnt-1] = StringUtils.trim(args[cnt]).toLowerCase();
			}
			return StringUtils.trim(StringUtils.join(theBanPhrase, " "));
		} else {
			return "";
		}
	}

}
