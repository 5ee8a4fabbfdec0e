/*
 * Sends an alert only to the players on one named backend server. args[0] is the server, args[1]
 * the mode (chat, title, action or warn), and args[2] onward the message. It checks the same
 * permission node and uses the same configured prefixes as the alert command. Instead of
 * broadcasting, it looks the server up through ProxyServer.getServerInfo and loops over that
 * server's player list. Fewer than two arguments, an unknown server or an unknown mode all get the
 * usage text.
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

public class alertto extends Command {

	public alertto() {
		super("alertto");
	}

	public void execute(CommandSender sender, String[] args) {

		if (sender instanceof ProxiedPlayer) {
			ProxiedPlayer pp = (ProxiedPlayer) sender;
			String perm = Main.configuration.getString("permission-alert");
			if (pp.hasPermission(perm)) {
				// Two arguments are enough: "/alertto lobby chat" passes with an empty message.
				if (args.length > 1) {
					String message = "";
					// Starts at 2 to skip the server and the mode, and each word keeps a trailing
					// space, so "hi all" becomes "hi all ".
					for (int i = 2; i < args.length; i++) {
						message += args[i] + " ";
					}
					message = ChatColor.translateAlternateColorCodes('&', message);
					String server = args[0];
					// The name lookup comes before the mode check, so a bad server name gives
					// usage even when the mode is valid.
					if (ProxyServer.getInstance().getServerInfo(server) == null) {
						// No backend server has that name: the sender gets the usage text.
						String usage = "&cUsage: /alertto [server] [title/action/chat/warn] [message]";
						usage = ChatColor.translateAlternateColorCodes('&', usage);
						pp.sendMessage(usage);
					} else if (args[1].equalsIgnoreCase("chat")) {
						String prefixchat = Main.configuration.getString("alert-prefix-chat");
						prefixchat = ChatColor.translateAlternateColorCodes('&', prefixchat);
						// Only players connected to that server when the command runs are reached.
						for (ProxiedPlayer player : ProxyServer.getInstance().getServerInfo(server).getPlayers()) {
							// Unlike the proxy-wide chat mode, no §7 is put in front, so the
							// prefix alone sets the colour.
							player.sendMessage(prefixchat + message);
						}
					} else if (args[1].equalsIgnoreCase("title")) {
						Title t = ProxyServer.getInstance().createTitle();
						Title sub = ProxyServer.getInstance().createTitle();
						t.reset();

						String titleprefix = Main.configuration.getString("alert-prefix-title");
						titleprefix = ChatColor.translateAlternateColorCodes('&', titleprefix);
						t.title(new TextComponent(titleprefix));

						// The subtitle gets §7 ahead of the message, while the title line carries
						// only the prefix.
						sub.subTitle(new TextComponent("§7" + message));

						for (ProxiedPlayer player : ProxyServer.getInstance().getServerInfo(server).getPlayers()) {
							t.send(player);
							sub.send(player);
						}
					} else if (args[1].equalsIgnoreCase("action")) {
						for (ProxiedPlayer player : ProxyServer.getInstance().getServerInfo(server).getPlayers()) {
							String actionprefix = Main.configuration.getString("alert-prefix-action");
							actionprefix = ChatColor.translateAlternateColorCodes('&', actionprefix);
							player.sendMessage(ChatMessageType.ACTION_BAR,
									TextComponent.fromLegacyText("§6" + actionprefix + message));
						}
					} else if (args[1].equalsIgnoreCase("warn")) {
						String warnprefix = Main.configuration.getString("alert-prefix-warn");
						warnprefix = ChatColor.translateAlternateColorCodes('&', warnprefix);
						for (ProxiedPlayer player : ProxyServer.getInstance().getServerInfo(server).getPlayers()) {

							player.sendMessage(warnprefix + message);
						}
					} else {
						String usage = "&cUsage: /alertto [server] [title/action/chat/warn] [message]";
						usage = ChatColor.translateAlternateColorCodes('&', usage);
						pp.sendMessage(usage);
					}
				} else {
					String usage = "&cUsage: /alertto [server] [title/action/chat/warn] [message]";
					usage = ChatColor.translateAlternateColorCodes('&', usage);
					pp.sendMessage(usage);
				}
			} else {
				// Without the permission, the sender gets the permissionmessage text with its
				// colour codes translated.
				String permmsg = Main.configuration.getString("permissionmessage");
				permmsg = ChatColor.translateAlternateColorCodes('&', permmsg);
				pp.sendMessage(permmsg);
			}
		}
	}
}
