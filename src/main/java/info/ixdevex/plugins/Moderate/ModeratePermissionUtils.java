/*
 * Answers permission checks for the other classes. Operators pass every check; anyone else passes
 * if they hold the requested node or the admin wildcard node.
 */
package info.ixdevex.plugins.Moderate;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

public class ModeratePermissionUtils {
	OWHModerate myPlugin = null;
	
	ModeratePermissionUtils(OWHModerate instance) {
		myPlugin = instance;
	}
	
	public boolean has(Player thePlayer, String theNode) {
		if (thePlayer.isOp()) return true;
		// When Vault is in use, its registered permission provider is asked first; if Vault
		// refuses, Bukkit's own permission check still runs.
		if (myPlugin.isUseVault()) {
			if (this.getPermissions().has(thePlayer, theNode)) return true;
			if (this.getPermissions().has(thePlayer, myPlugin.moderateAdminNode)) return true;
		}
		if (thePlayer.hasPermission(theNode)) return true;
		if (thePlayer.hasPermission(myPlugin.moderateAdminNode)) return true;
		return false;
	}

	/**
	 * Looks up Vault's permission service on each call and returns null when no provider is
	 * registered.
	 */
	public Permission getPermissions() {
		Permission permission = null;
		RegisteredServiceProvider<Permission> permissionProvider = myPlugin
				.getServer().getServicesManager()
				.getRegistration(net.milkbowl.vault.permission.Permission.class);
		if (permissionProvider != null) {
			permission = permissionProvider.getProvider();
		}

		return permission;
	}	
}
