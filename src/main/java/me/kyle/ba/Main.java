package me.kyle.ba;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.logging.Level;

import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

/**
 * The class the proxy starts: it loads config.yml and registers /alert, /alertto and /bungeealert.
 */
public class Main extends Plugin {

	public static Configuration configuration;
	private static Main instance;

	public static Main getInstance() {
		return instance;
	}

	public void onEnable() {
		instance = this;
		loadConfig();
		getProxy().getPluginManager().registerCommand(this, new alert());
		getProxy().getPluginManager().registerCommand(this, new alertto());
		getProxy().getPluginManager().registerCommand(this, new reload());
	}

	// Copies the bundled config.yml into the data folder when none is there, so an edited one is
	// kept, then reads it.
	public void loadConfig() {
		try {
			getDataFolder().mkdirs();
			File file = new File(getDataFolder(), "config.yml");
			if (!file.exists()) {
				try (InputStream in = getResourceAsStream("config.yml")) {
					Files.copy(in, file.toPath());
				}
			}
			configuration = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
		} catch (IOException e) {
			getLogger().log(Level.SEVERE, "Could not load config.yml", e);
		}
	}
}
