/*
 * Main plugin class that owns the shared state: the moderation flag, the lowercased ban phrase,
 * the spam subscriber list, the permission helper, the metrics trackers and the player-facing
 * messages. On enable it sets up metrics and binds the moderate command. It then registers the
 * chat listener and one command listener each for /me, /msg, /m, /reply, /r, /tell and /t, detects
 * Vault and BanHammer, and creates the subscriber list. The listeners and command handler read and
 * change this state through its getters and setters, and call banPlayer when a message holds the
 * ban phrase.
 */
package info.ixdevex.plugins.Moderate;

import com.avaje.ebean.EbeanServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class OWHModerate extends JavaPlugin {
	/**
	 * Output goes to the shared Minecraft logger, with doLog adding the plugin name as a prefix.
	 */
	private Logger myLog = Logger.getLogger("Minecraft");
	public PluginDescriptionFile myDesc = null;
	/**
	 * Set in onEnable when Vault or BanHammer is enabled; these flags decide how permissions are
	 * checked and how bans are issued.
	 */
	private boolean UseVault = false;
	private boolean UseBanHammer = false;
	private boolean banRelated = true;
	private boolean listenToSpam = true;
	Metrics metrics = null;
	Metrics.Graph graphBans = null;
	Metrics.Graph graphModerated = null;
	Tracker trackerBans = null;
	Tracker trackerModerated = null;
	@SuppressWarnings("unused")
	EbeanServer myDatabase = null;
	/**
	 * Subscribers to suppressed messages; stays null unless spam forwarding is on when onEnable
	 * runs.
	 */
	private List<CommandSender> playersToSendSpam = null;
	/**
	 * Moderation starts off, and only setModerated changes it.
	 */
	private boolean Moderated = false;
	/**
	 * The setter stores this trimmed and lowercased; an empty string means no ban phrase.
	 */
	private String ModeratedString = "";
	/**
	 * The permission helper accepts this admin node in place of any other node.
	 */
	public String moderateAdminNode = "ixdevex.moderate.*";
	public String bypassModerationNode = "ixdevex.moderate.bypass";
	public String canModerateNode = "ixdevex.moderate.moderate";
	public String canSetBanphraseNode = "ixdevex.moderate.moderate.banphrase";
	public String recieveModeratedSpam = "ixdevex.moderate.moderate.spam";
	/**
	 * These flags decide in onEnable which listeners are registered; all default to true.
	 */
	private boolean moderatingChat = true;
	private boolean moderatingME = true;
	private boolean moderatingMSG = true;
	private boolean moderatingM = true;
	private boolean moderatingTELL = true;
	private boolean moderatingT = true;
	private boolean moderatingREPLY = true;
	private boolean moderatingR = true;
	private boolean canCollectMetrics = true;
	private boolean canLogBans = true;
	ModeratePermissionUtils myPerms = null;
	ModerateCommandHandler cmdHandler = null;
	ModerateChatListener chatListener = null;
	ModerateCommandListener meListener = null;
	ModerateCommandListener MSGListener = null;
	ModerateCommandListener MListener = null;
	ModerateCommandListener REPLYListener = null;
	ModerateCommandListener RListener = null;
	ModerateCommandListener TELLListener = null;
	ModerateCommandListener TListener = null;
	ModerateSpamSender spamSender = null;
	/**
	 * Each message starts with a colour code. banphraseChanged ends with an open quote, which
	 * callers close after appending the phrase.
	 */
	public String moderatedOn = ChatColor.RED
			+ "The Server is now being moderated!";
	public String moderatedOff = ChatColor.GREEN
			+ "The Server is no longer being moderated.";
	public String moderatedStatusOn = ChatColor.RED
			+ "The Server is being moderated.";
	public String moderatedStatusOff = ChatColor.GREEN
			+ "The Server is not being moderated.";
	public String banphraseChanged = ChatColor.RED
			+ "The Banphrase is currently set to: '";
	public String banphraseCleared = ChatColor.GREEN
			+ "The Banphrase has been cleared.";
	public String banphraseAlreadyCleared = ChatColor.YELLOW
			+ "The Banphrase was already clear.";
	public String banphraseEmpty = ChatColor.GREEN + "There is no Banphrase set.";
	public String alreadyModerated = ChatColor.YELLOW
			+ "The Server was already being moderated!";
	public String alreadyOff = ChatColor.YELLOW
			+ "The Server was not being moderated!";
	public String errorMSG = ChatColor.DARK_PURPLE
			+ "I don't know how to do that. Check your syntax!";
	public String recieveSpamON = ChatColor.RED
			+ "You are now recieving all suppressed messages!";
	public String recieveSpamOFF = ChatColor.GREEN
			+ "You are no longer recieving suppresed messages.";

	public void onEnable() {
		myDesc = getDescription();
		loadMyConfig();
		// Any IOException from metrics setup is logged as a warning, and enabling continues.
		try {
			metrics = new Metrics(this);
			graphModerated = metrics.createGraph("Messages that were Moderated/Suppressed");
			graphBans = metrics.createGraph("Spambots that were Banned");
			trackerModerated = new Tracker("Messages");
			trackerBans = new Tracker("Spambots");
			graphModerated.addPlotter(trackerModerated);
			graphBans.addPlotter(trackerBans);
		} catch (IOException e) {
			myLog.warning(e.getMessage());
		}
		// If the Metrics constructor threw, metrics is still null and nothing is collected.
		if (metrics != null && !metrics.isOptOut()) {
			metrics.start();
			this.setCanCollectMetrics(true);
			this.doLog("Collecting plugin usage data...");
		}
		cmdHandler = new ModerateCommandHandler(this);
		// Binds the handler to the moderate command declared for this plugin.
		this.getCommand("moderate").setExecutor(cmdHandler);
		if (moderatingChat) {
			chatListener = new ModerateChatListener(this);
			this.getServer().getPluginManager().registerEvents(chatListener,this);
			this.doLog("Chat will be checked...");
		}
		if (moderatingME) {
			// Each command listener gets its command with the slash, because it compares against
			// the first token of the raw command text.
			meListener = new ModerateCommandListener(this,"/me");
			this.getServer().getPluginManager()
					.registerEvents(meListener, this);
			this.doLog("/me will be checked...");
		}
		if (moderatingMSG) {
			MSGListener = new ModerateCommandListener(this,"/msg");
			this.getServer().getPluginManager()
					.registerEvents(MSGListener, this);
			this.doLog("/msg will be checked...");
		}
		if (moderatingM) {
			MListener = new ModerateCommandListener(this,"/m");
			this.getServer().getPluginManager().registerEvents(MListener, this);
			this.doLog("/m will be checked...");
		}
		if (moderatingREPLY) {
			REPLYListener = new ModerateCommandListener(this,"/reply");
			this.getServer().getPluginManager()
					.registerEvents(REPLYListener, this);
			this.doLog("/reply will be checked...");
		}
		if (moderatingR) {
			RListener = new ModerateCommandListener(this,"/r");
			this.getServer().getPluginManager().registerEvents(RListener, this);
			this.doLog("/r will be checked...");
		}
		if (moderatingTELL) {
			TELLListener = new ModerateCommandListener(this,"/tell");
			this.getServer().getPluginManager()
					.registerEvents(TELLListener, this);
			this.doLog("/tell will be checked...");
		}
		if (moderatingT) {
			TListener = new ModerateCommandListener(this,"/t");
			this.getServer().getPluginManager().registerEvents(TListener, this);
			this.doLog("/t will be checked...");
		}
		// Vault and BanHammer are detected only if they are already enabled when this plugin
		// enables.
		if (isPluginLoaded("Vault")) {
			doLog("Using Vault...");
			this.setUseVault(true);
		}
		if (isPluginLoaded("BanHammer")) {
			doLog("Using BanHammer...");
			this.setUseBanHammer(true);
		}
		// The subscriber list, spam sender and quit listener exist only when spam forwarding is on
		// at enable time.
		if (this.isListenToSpam()) {
			this.setPlayersToSendSpam(new ArrayList<CommandSender>());
			spamSender = new ModerateSpamSender(this);
			this.getServer().getPluginManager().registerEvents(new ModerateLogoutListener(this), this);
			this.doLog("'privleged' people will see spam. Those 'lucky' buggers.");
		}
		// The permission helper is created last; the listeners and the command handler use it only
		// when events or commands arrive.
		myPerms = new ModeratePermissionUtils(this);
		this.doLog("Enabled.");
	}

	public void onDisable() {
	}

	public boolean isModerated() {
		return Moderated;
	}

	/**
	 * Besides setting the flag, broadcasts the new state to every online player.
	 */
	public void setModerated(boolean moderated) {
		Moderated = moderated;
		if (moderated) {
			getServer().broadcastMessage(this.moderatedOn);
		} else {
			getServer().broadcastMessage(this.moderatedOff);
		}
	}

	public void doLog(String strLog) {
		myLog.info("[" + myDesc.getName() + "] " + strLog);
	}

	public boolean isUseVault() {
		return UseVault;
	}

	public void setUseVault(boolean useVault) {
		UseVault = useVault;
	}

	public void loadMyConfig() {
		this.getConfig();
	}

	public String getModeratedString() {
		return ModeratedString;
	}

	public void setModeratedString(String moderatedString) {
		// Normalised so the listeners can match it against lowercased message text.
		ModeratedString = StringUtils.trim(moderatedString).toLowerCase();
	}

	/**
	 * Operators are never banned. With BanHammer, the console runs 'ban <name> SpamBot'; otherwise
	 * the player's IP is banned, the player is marked banned and is kicked with the reason
	 * SpamBot. Either way, the ban is counted when metrics run and is logged.
	 */
	public void banPlayer(Player player) {
		if (player.isOp()) return;
		if (this.isUseBanHammer()) {
			this.getServer().dispatchCommand(Bukkit.getConsoleSender(), "ban " + player.getName() + " SpamBot");
		} else {
			this.getServer().banIP(player.getAddress().getAddress().getHostAddress());
			player.setBanned(true);
			player.kickPlayer("SpamBot");
		}		
		if (metrics != null && !metrics.isOptOut()) trackerBans.increment();
		this.doLog("SpamBot: " + player.getName());
	}

	public boolean isUseBanHammer() {
		return UseBanHammer;
	}

	public void setUseBanHammer(boolean useBanHammer) {
		UseBanHammer = useBanHammer;
	}

	/**
	 * True only if the named plugin is enabled at the moment of the call.
	 */
	private boolean isPluginLoaded(String plugin) {
		if (this.getServer().getPluginManager().isPluginEnabled(plugin)) return true;
		return false;
	}

	public boolean isBanRelated() {
		return banRelated;
	}

	public void setBanRelated(boolean banRelated) {
		this.banRelated = banRelated;
	}

	public boolean isListenToSpam() {
		return listenToSpam;
	}

	public void setListenToSpam(boolean listenToSpam) {
		this.listenToSpam = listenToSpam;
	}

	/**
	 * Returns the live list, so callers that change it change the shared subscriber list.
	 */
	public List<CommandSender> getPlayersToSendSpam() {
		return playersToSendSpam;
	}

	public void setPlayersToSendSpam(List<CommandSender> playersToSendSpam) {
		this.playersToSendSpam = playersToSendSpam;
	}

	public boolean isCanCollectMetrics() {
		return canCollectMetrics;
	}

	public void setCanCollectMetrics(boolean canCollectMetrics) {
		this.canCollectMetrics = canCollectMetrics;
	}

	public boolean isCanLogBans() {
		return canLogBans;
	}

	public void setCanLogBans(boolean canLogBans) {
		this.canLogBans = canLogBans;
	}

}
