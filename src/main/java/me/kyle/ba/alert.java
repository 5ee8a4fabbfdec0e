/*
 * Handles the proxy-wide alert command. A player with the configured permission names a mode as
 * the first argument, and the remaining arguments become the message. The message goes to every
 * connected player as chat, action bar, title, warning, or (for "all") title, chat and action bar
 * together. The permission node and every prefix are read from Main.configuration on each call.
 * Senders that are not players, or that lack the permission, get a reply instead.
 */
package me.kyle.ba;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class alert extends Command {

	public alert() {
		super("alert");
	}

	public void execute(CommandSender sender, String[] args) {
		if (sender instanceof ProxiedPlayer) {
			ProxiedPlayer pp = (ProxiedPlayer) sender;

			String perm = Main.configuration.getString("permission-alert");
			if (pp.hasPermission(perm)) {
				if (args.length > 0) {
					String message = "";
					// Starts at 1 because args[0] is the mode, and each word keeps a trailing
					// space. "/alert chat Server restarting" gives "Server restarting ", and a
					// mode with no words gives an empty message.
					for (int i = 1; i < args.length; i++) {
						message += args[i] + " ";
					}

					String chatprefix = Main.configuration.getString("alert-prefix-chat");
					chatprefix = ChatColor.translateAlternateColorCodes('&', chatprefix);
					// Turns & colour codes typed by the sender into section-sign codes before any
					// mode uses the message.
					message = ChatColor.translateAlternateColorCodes('&', message);
					if (args[0].equalsIgnoreCase("chat")) {
						// The §7 comes before the prefix, so colour codes inside the prefix
						// override it.
						ProxyServer.getInstance().broadcast("§7" + chatprefix + message);
					} else if (args[0].equalsIgnoreCase("action")) {
						for (ProxiedPlayer player : ProxyServer.getInstance().getPlayers()) {
							String actionprefix = Main.configuration.getString("alert-prefix-action");
							actionprefix = ChatColor.translateAlternateColorCodes('&', actionprefix);
							player.sendMessage(ChatMessageType.ACTION_BAR,
									TextComponent.fromLegacyText("§6" + actionprefix + message));
						}

					} else if (args[0].equalsIgnoreCase("title")) {
						Title t = ProxyServer.getInstance().createTitle();
						Title sub = ProxyServer.getInstance().createTitle();
						// reset() is applied to t before its text is set. Each player then gets t
						// followed by sub, so the prefix shows as the title line and the message
						// as the subtitle.
						t.reset();

						String titleprefix = Main.configuration.getString("alert-prefix-title");
						titleprefix = ChatColor.translateAlternateColorCodes('&', titleprefix);
						t.title(new TextComponent(titleprefix));

						sub.subTitle(new TextComponent("§7" + message));
						for (ProxiedPlayer player : ProxyServer.getInstance().getPlayers()) {
							t.send(player);
							sub.send(player);
						}

					} else if (args[0].equalsIgnoreCase("warn")) {
						String warnprefix = Main.configuration.getString("alert-prefix-warn");
						warnprefix = ChatColor.translateAlternateColorCodes('&', warnprefix);

						// No default colour is put in front here, so the warn prefix alone sets
						// the colour.
						ProxyServer.getInstance().broadcast(warnprefix + message);

					} else if (args[0].equalsIgnoreCase("all")) {
						// Runs the title, chat and action-bar steps in that order, with the same
						// message and prefixes as the single modes.
						Title t = ProxyServer.getInstance().createTitle();
						Title sub = ProxyServer.getInstance().createTitle();
						t.reset();

						String titleprefix = Main.configuration.getString("alert-prefix-title");
						titleprefix = ChatColor.translateAlternateColorCodes('&', titleprefix);
						t.title(new TextComponent(titleprefix));

						sub.subTitle(new TextComponent("§7" + message));

						for (ProxiedPlayer player : ProxyServer.getInstance().getPlayers()) {
							t.send(player);
							sub.send(player);
						}

						message = ChatColor.translateAlternateColorCodes('&', message);
						ProxyServer.getInstance().broadcast("§7" + chatprefix + message);

						for (ProxiedPlayer player : ProxyServer.getInstance().getPlayers()) {
							String actionprefix = Main.configuration.getString("alert-prefix-action");
							actionprefix = ChatColor.translateAlternateColorCodes('&', actionprefix);
							player.sendMessage(ChatMessageType.ACTION_BAR,
									TextComponent.fromLegacyText("§6" + actionprefix + message));
						}
					} else {
						pp.sendMessage("§cUsage: /alert [action/title/chat/warn/all] [message]");
					}
				} else {
					// Reached when no mode was given at all; an unknown mode gets the same text
					// just above.
					pp.sendMessage("§cUsage: /alert [action/title/chat/warn/all] [message]");
				}
			} else {
				// Without the permission, the reply is the permissionmessage entry,
				// colour-translated like the prefixes.
				String permmsg = Main.configuration.getString("permissionmessage");
				permmsg = ChatColor.translateAlternateColorCodes('&', permmsg);
				sender.sendMessage(permmsg);
			}
		} else {
			sender.sendMessage("§cYou must be a player to do this.");
		}
	}
}
