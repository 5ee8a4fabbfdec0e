/*
 * Tests the built plug-in by starting a separate JVM that runs the StandInProxy class on the jar
 * named by the jar system property, then feeding command lines to its standard input and comparing
 * the lines it prints. The helpers must run in order: start opens both pipes, type writes and
 * flushes commands, and received closes the input, collects all output and checks the exit code.
 * Most tests chain them through run; bungeealertReadsTheChangedConfig calls them one by one so it
 * can read output mid-run. The temporary directory is the process's working directory, so each
 * test starts with no config.yml.
 */
package me.kyle.ba;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.lang.ProcessBuilder.Redirect;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The plug-in's commands, each through the built jar loaded into the stand-in proxy of stubs/ as
 * the README's start command does, with Alice (both permissions) on lobby and Bob (none) on survival.
 */
class AlertIT {

	@TempDir
	Path dir;
	Process proxy;
	Writer in;
	BufferedReader out;

	void start() throws Exception {
		// Test classes come first, then the text of target/classpath.txt, joined with the
		// platform's path separator.
		String classpath = Path.of("target/test-classes").toAbsolutePath() + File.pathSeparator
				+ Files.readString(Path.of("target/classpath.txt"));
		// Uses the running JVM's java binary. Standard error is inherited because only standard
		// output is read, and the working directory makes the proxy's relative plugins folder land
		// inside the temporary directory.
		proxy = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", classpath,
				"StandInProxy", System.getProperty("jar"), "Alice@lobby:bungeealert.alert,bungeealert.reload", "Bob@survival")
				.directory(dir.toFile()).redirectError(Redirect.INHERIT).start();
		in = new OutputStreamWriter(proxy.getOutputStream(), UTF_8);
		// Both pipes use UTF-8, as the proxy's reader and PrintStream do, so the § colour codes
		// survive the round trip.
		out = new BufferedReader(new InputStreamReader(proxy.getInputStream(), UTF_8));
	}

	void type(String... lines) throws Exception {
		for (String line : lines) {
			in.write(line + "\n");
		}
		// Without the flush, commands could sit in the writer's buffer, and the readLine in
		// bungeealertReadsTheChangedConfig would block forever.
		in.flush();
	}

	// Ends the input and gives back every line the players and the console received.
	List<String> received() throws Exception {
		// Closing standard input makes the proxy's readLine return null, so its main method
		// returns and the stream below reaches its end.
		in.close();
		List<String> lines = out.lines().toList();
		// Exit code 0 means the proxy's main method finished without an uncaught exception. The
		// output is read first, so the process never blocks on a full pipe.
		assertEquals(0, proxy.waitFor());
		return lines;
	}

	List<String> run(String... lines) throws Exception {
		start();
		type(lines);
		return received();
	}

	void editConfig(String from, String to) throws Exception {
		Path config = dir.resolve("plugins/ba/config.yml");
		Files.writeString(config, Files.readString(config).replace(from, to));
	}

	@Test
	void startWritesTheDefaultConfigAndKeepsAnEditedOne() throws Exception {
		// With no input, nothing is printed, but enabling the plug-in still writes the default
		// config.
		assertEquals(List.of(), run());
		assertEquals(Files.readString(Path.of("src/main/resources/config.yml")),
				Files.readString(dir.resolve("plugins/ba/config.yml")));
		editConfig("[Warning]", "[Notice]");
		// The expected texts show that & codes become § codes and that each word of the message is
		// followed by a space, so "x" arrives as "§cx ".
		assertEquals(List.of("Alice chat: §4[Notice] §cx ", "Bob chat: §4[Notice] §cx "), run("Alice /alert warn x"));
	}

	@Test
	void alertChat() throws Exception {
		assertEquals(List.of("Alice chat: §7§c[Alert] §7Hello §aworld ", "Bob chat: §7§c[Alert] §7Hello §aworld "),
				run("Alice /alert chat Hello &aworld"));
	}

	@Test
	void alertActionMatchesTheModeIgnoringCase() throws Exception {
		assertEquals(List.of("Alice action: §c[Alert] §6Hello §aworld ", "Bob action: §c[Alert] §6Hello §aworld "),
				run("Alice /alert ACTION Hello &aworld"));
	}

	@Test
	void alertTitle() throws Exception {
		assertEquals(List.of("Alice title: §f§cAlert", "Alice subtitle: §f§7Hello §aworld ", "Bob title: §f§cAlert",
				"Bob subtitle: §f§7Hello §aworld "), run("Alice /alert title Hello &aworld"));
	}

	@Test
	void alertWarn() throws Exception {
		assertEquals(List.of("Alice chat: §4[Warning] §cHello §aworld ", "Bob chat: §4[Warning] §cHello §aworld "),
				run("Alice /alert warn Hello &aworld"));
	}

	@Test
	void alertAllSendsTitleThenChatThenActionBar() throws Exception {
		assertEquals(List.of("Alice title: §f§cAlert", "Alice subtitle: §f§7Hi ", "Bob title: §f§cAlert", "Bob subtitle: §f§7Hi ",
				"Alice chat: §7§c[Alert] §7Hi ", "Bob chat: §7§c[Alert] §7Hi ", "Alice action: §c[Alert] §6Hi ",
				"Bob action: §c[Alert] §6Hi "), run("Alice /alert all Hi"));
	}

	@Test
	void alerttoReachesOnlyThePlayersOnThatServer() throws Exception {
		// Only Bob is on survival, so Alice, who sends the commands, receives none of the alerts.
		assertEquals(List.of("Bob chat: §c[Alert] §7x §ay ", "Bob title: §f§cAlert", "Bob subtitle: §f§7x ",
				"Bob action: §c[Alert] §6x ", "Bob chat: §4[Warning] §cx "),
				run("Alice /alertto survival chat x &ay", "Alice /alertto survival title x", "Alice /alertto survival action x",
						"Alice /alertto survival warn x"));
	}

	@Test
	void bungeealertReadsTheChangedConfig() throws Exception {
		start();
		type("Alice /alert warn x");
		// readLine waits for Alice's line. Bob's copy of the first alert stays in the reader,
		// which is why it heads the list from received below.
		assertEquals("Alice chat: §4[Warning] §cx ", out.readLine());
		editConfig("[Warning]", "[Notice]");
		// The config is edited only after the first alert, so the change shows up only once
		// /bungeealert has re-read the file.
		type("Alice /bungeealert", "Alice /alert warn y");
		assertEquals(List.of("Bob chat: §4[Warning] §cx ", "Alice chat: §aThe configuration reloaded successfully!",
				"Alice chat: §4[Notice] §cy ", "Bob chat: §4[Notice] §cy "), received());
	}

	@Test
	void refusals() throws Exception {
		String usage = "Alice chat: §cUsage: /alert [action/title/chat/warn/all] [message]";
		String usageto = "Alice chat: §cUsage: /alertto [server] [title/action/chat/warn] [message]";
		String denied = "Bob chat: §cYou do not have permission to do this.";
		// Nine commands give eight lines, so one of the two console commands prints nothing. An
		// unknown server such as nowhere gets the /alertto usage line.
		assertEquals(List.of(usage, usage, usageto, denied, denied, denied, "console chat: §cYou must be a player to do this.", usageto),
				run("Alice /alert", "Alice /alert shout x", "Alice /alertto lobby", "Bob /alert chat x", "Bob /alertto lobby chat x",
						"Bob /bungeealert", "console /alert chat x", "console /alertto lobby chat x", "Alice /alertto nowhere chat x"));
	}
}
