/*
 * Handles /bungeealert: a sender with the configured reload permission makes Main's instance
 * reload its configuration; others get the denial text.
 */
package me.kyle.ba;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.plugin.Command;

public class reload extends Command {

	public reload() {
		super("bungeealert");
	}

	public void execute(CommandSender sender, String[] args) {
		// This node is read from the configuration in effect before the reload.
		String permission = Main.configuration.getString("permission-reload");
		if (sender.hasPermission(permission)) {
			Main.getInstance().loadConfig();
			sender.sendMessage("\u00a7aThe configuration reloaded successfully!");
		} else {
			String permmsg = Main.configuration.getString("permissionmessage");
			permmsg = ChatColor.translateAlternateColorCodes('&', permmsg);
			sender.sendMessage(permmsg);
		}

	}

}
