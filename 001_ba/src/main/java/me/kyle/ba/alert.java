/*
 * Handles the /alert command. A permitted player names a mode in the first argument, and the
 * remaining words become the message. The message is broadcast in chat, shown on the action bar or
 * as a title with subtitle to each online player, or broadcast as a warning. Prefixes, the
 * permission node and the denial text are read from Main.configuration on each call, so a config
 * reload applies to the next command.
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
		 // Non-player senders get a fixed refusal, and players without the permission get the
		 // configured denial text with '&' codes translated.
		 if (sender instanceof ProxiedPlayer) {
			 ProxiedPlayer pp = (ProxiedPlayer) sender;
			 String perm = Main.configuration.getString("permission-alert");
			 if (pp.hasPermission(perm)) {
				if (args.length > 0) {
					String message = "";
					// Starts at index 1 because args[0] holds the mode; for "/alert chat Server
					// restart" the message is "Server restart " with a trailing space.
					for (int i = 1; i < args.length; i++) {
						message = message + args[i] + " ";
					}
					String chatprefix = Main.configuration.getString("alert-prefix-chat");
					chatprefix = ChatColor.translateAlternateColorCodes('&', chatprefix);
					message = ChatColor.translateAlternateColorCodes('&', message);
					if (args[0].equalsIgnoreCase("chat")) {
						ProxyServer.getInstance().broadcast("\u00a77" + chatprefix + message);
						return;
					}
					if (args[0].equalsIgnoreCase("action")) {
						for (ProxiedPlayer player : ProxyServer.getInstance().getPlayers()) {
							String actionprefix = Main.configuration.getString("alert-prefix-action");
							actionprefix = ChatColor.translateAlternateColorCodes('&', actionprefix);
							player.sendMessage(ChatMessageType.ACTION_BAR,
									TextComponent.fromLegacyText("\u00a76" + actionprefix + message));
						}
						return;
					}
					if (args[0].equalsIgnoreCase("title")) {
						Title t = ProxyServer.getInstance().createTitle();
						// The subtitle goes in its own Title, so each player is sent two titles:
						// the prefix as the title, then the message as the subtitle.
						Title sub = ProxyServer.getInstance().createTitle();
						t.reset();
						String titleprefix = Main.configuration.getString("alert-prefix-title");
						titleprefix = ChatColor.translateAlternateColorCodes('&', titleprefix);
						t.title(new TextComponent(titleprefix));
						sub.subTitle(new TextComponent("\u00a77" + message));
						for (ProxiedPlayer player : ProxyServer.getInstance().getPlayers()) {
							t.send(player);
							sub.send(player);
						}
						return;
					}
					// Any other mode, compared case-insensitively like those above, falls through
					// to the usage line.
					if (args[0].equalsIgnoreCase("warn")) {
						String warnprefix = Main.configuration.getString("alert-prefix-warn");
						warnprefix = ChatColor.translateAlternateColorCodes('&', warnprefix);
						ProxyServer.getInstance().broadcast(warnprefix + message);
						return;
					} else {
						pp.sendMessage("\u00a7cUsage: /alert [action/title/chat/warn] [message]");
						return;
					}
				} else {
					pp.sendMessage("\u00a7cUsage: /alert [action/title/chat/warn] [message]");
					return;
				}
			} else {
				String permmsg = Main.configuration.getString("permissionmessage");
				permmsg = ChatColor.translateAlternateColorCodes('&', permmsg);
				sender.sendMessage(permmsg);
				return;
			}
		} else {
			sender.sendMessage("\u00a7cYou must be a player to do this.");
			return;
		}
	}
}
