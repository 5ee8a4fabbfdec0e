/*
 * Stand-in for the BungeeCord proxy, which no registry here serves and which is not rebuilt. It does
 * the host's part only: it loads the plug-in jar from plugins/ with the API's own PluginManager, holds
 * online players on named backend servers, prints each message a player or the console receives as
 * one line "<name> <kind>: <text>", and dispatches the commands typed on standard input. Members that
 * neither the plug-in nor PluginManager calls throw UnsupportedOperationException.
 *
 * Arguments: <plug-in jar> <name@server[:permission,permission...]>...
 * Input: one "<player name or console> /<command line>" a line, to the end of input.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class StandInProxy extends ProxyServer {

	private static final PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
	private final Logger logger = Logger.getLogger("StandInProxy");
	private final PluginManager pluginManager = new PluginManager(this);
	private final Map<ProxiedPlayer, String> players = new LinkedHashMap<>();

	public static void main(String[] args) throws Exception {
		StandInProxy proxy = new StandInProxy();
		ProxyServer.setInstance(proxy);
		Map<String, CommandSender> senders = new HashMap<>();
		senders.put("console", sender(CommandSender.class, "console", null));
		for (int i = 1; i < args.length; i++) {
			String[] player = args[i].split("[@:]", 3);
			List<String> permissions = Arrays.asList(player.length > 2 ? player[2].split(",") : new String[0]);
			ProxiedPlayer p = sender(ProxiedPlayer.class, player[0], permissions);
			proxy.players.put(p, player[1]);
			senders.put(player[0], p);
		}
		Path jar = Path.of(args[0]);
		Files.createDirectories(proxy.getPluginsFolder().toPath());
		Files.copy(jar, proxy.getPluginsFolder().toPath().resolve(jar.getFileName()), StandardCopyOption.REPLACE_EXISTING);
		proxy.pluginManager.detectPlugins(proxy.getPluginsFolder());
		proxy.pluginManager.loadPlugins();
		proxy.pluginManager.enablePlugins();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			int slash = line.indexOf(" /");
			CommandSender sender = slash < 0 ? null : senders.get(line.substring(0, slash));
			if (sender == null) {
				out.println("Expected <player name or console> /<command line>, got: " + line);
			} else if (!proxy.pluginManager.dispatchCommand(sender, line.substring(slash + 2))) {
				out.println("No plug-in command takes: " + line.substring(slash + 1));
			}
		}
	}

	// A player, or with no permissions given the console, which holds every permission.
	private static <T extends CommandSender> T sender(Class<T> type, String name, List<String> permissions) {
		return standIn(type, (self, method, args) -> switch (method.getName()) {
			case "getName" -> name;
			case "hasPermission" -> permissions == null || permissions.contains(args[0]);
			case "sendMessage" -> receive(name, args[0] == ChatMessageType.ACTION_BAR ? "action" : "chat", args[args.length - 1]);
			default -> throw unsupported();
		});
	}

	private static Object receive(String name, String kind, Object text) {
		String legacy = text instanceof BaseComponent[] ? BaseComponent.toLegacyText((BaseComponent[]) text)
				: text instanceof BaseComponent ? ((BaseComponent) text).toLegacyText() : (String) text;
		out.println(name + " " + kind + ": " + legacy);
		return null;
	}

	// Stands in for an interface: Object's members by identity, the rest as the handler answers.
	private static <T> T standIn(Class<T> type, InvocationHandler handler) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (self, method, args) -> switch (method.getName()) {
			case "equals" -> self == args[0];
			case "hashCode" -> System.identityHashCode(self);
			case "toString" -> type.getSimpleName();
			default -> handler.invoke(self, method, args);
		}));
	}

	/**
	 * Gives back the key itself, unlike BungeeCord, which looks the key up in its message bundle
	 * and formats the arguments into it.
	 */
	@Override
	public String getTranslation(String name, Object... args) {
		return name;
	}

	@Override
	public Logger getLogger() {
		return logger;
	}

	@Override
	public Collection<ProxiedPlayer> getPlayers() {
		return players.keySet();
	}

	// The server's players, or null for a server that no player is on, as the proxy answers an unknown name.
	@Override
	public ServerInfo getServerInfo(String name) {
		// Unlike BungeeCord, which answers from its configured server list whether or not anyone
		// is connected, this stub knows a server only through the players placed on it, and the
		// list that getPlayers returns is fixed when getServerInfo is called.
		List<ProxiedPlayer> on = players.keySet().stream().filter(p -> players.get(p).equals(name)).toList();
		return on.isEmpty() ? null : standIn(ServerInfo.class, (self, method, args) -> switch (method.getName()) {
			case "getName" -> name;
			case "getPlayers" -> on;
			default -> throw unsupported();
		});
	}

	@Override
	public PluginManager getPluginManager() {
		return pluginManager;
	}

	@Override
	public File getPluginsFolder() {
		return new File("plugins");
	}

	@Override
	public void broadcast(String message) {
		players.keySet().forEach(p -> p.sendMessage(message));
	}

	@Override
	public Collection<String> getDisabledCommands() {
		// Always empty here, whereas BungeeCord gives the disabled commands from its config.
		return List.of();
	}

	@Override
	public ProxyConfig getConfig() {
		return standIn(ProxyConfig.class, (self, method, args) -> switch (method.getName()) {
			// Command logging is always off here, whatever BungeeCord's log_commands setting would
			// say.
			case "isLogCommands" -> false;
			default -> throw unsupported();
		});
	}

	// Keeps what title, subTitle and reset set, and shows the title and subtitle to the player it is sent to.
	@Override
	public Title createTitle() {
		Map<String, Object> kept = new HashMap<>();
		return standIn(Title.class, (self, method, args) -> {
			switch (method.getName()) {
			case "title", "subTitle" -> kept.put(method.getName(), args[0]);
			case "reset" -> kept.put("reset", true);
			case "send" -> {
				String name = ((ProxiedPlayer) args[0]).getName();
				if (kept.containsKey("title")) receive(name, "title", kept.get("title"));
				if (kept.containsKey("subTitle")) receive(name, "subtitle", kept.get("subTitle"));
			}
			default -> throw unsupported();
			}
			return self;
		});
	}

	private static UnsupportedOperationException unsupported() {
		return new UnsupportedOperationException();
	}

	@Override public String getName() { throw unsupported(); }
	@Override public String getVersion() { throw unsupported(); }
	@Override public ProxiedPlayer getPlayer(String name) { throw unsupported(); }
	@Override public ProxiedPlayer getPlayer(UUID uuid) { throw unsupported(); }
	@Override public Map<String, ServerInfo> getServers() { throw unsupported(); }
	@Override public ConfigurationAdapter getConfigurationAdapter() { throw unsupported(); }
	@Override public void setConfigurationAdapter(ConfigurationAdapter adapter) { throw unsupported(); }
	@Override public ReconnectHandler getReconnectHandler() { throw unsupported(); }
	@Override public void setReconnectHandler(ReconnectHandler handler) { throw unsupported(); }
	@Override public void stop() { throw unsupported(); }
	@Override public void stop(String reason) { throw unsupported(); }
	@Override public void registerChannel(String channel) { throw unsupported(); }
	@Override public void unregisterChannel(String channel) { throw unsupported(); }
	@Override public Collection<String> getChannels() { throw unsupported(); }
	@Override public String getGameVersion() { throw unsupported(); }
	@Override public int getProtocolVersion() { throw unsupported(); }
	@Override public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { throw unsupported(); }
	@Override public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { throw unsupported(); }
	@Override public CommandSender getConsole() { throw unsupported(); }
	@Override public TaskScheduler getScheduler() { throw unsupported(); }
	@Override public int getOnlineCount() { throw unsupported(); }
	@Override public void broadcast(BaseComponent... message) { throw unsupported(); }
	@Override public void broadcast(BaseComponent message) { throw unsupported(); }
	@Override public Collection<ProxiedPlayer> matchPlayer(String match) { throw unsupported(); }
	@Override public Unsafe unsafe() { throw unsupported(); }
}
