/*
 * Drives the plug-in end to end through the stub Server: each test types console and player lines
 * and compares the exact lines the server prints, captured in one shared buffer. The @Before step
 * writes a metrics config that opts out, so starting a server posts nothing, and restart builds a
 * fresh server, optionally with other plug-ins present, which enables the plug-in again. type
 * returns and clears what was shown since its last call, so each assertion sees only its own
 * lines.
 */
package info.ixdevex.plugins.Moderate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.Server;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Enables the plug-in on the stand-in server, as its start does, and types lines as a user would.
 */
public class OWHModerateTest {
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private Server server;

	@Before
	public void start() throws Exception {
		writeMetricsConfig("opt-out: true\n");
		restart();
	}

	private void restart(String... plugins) throws Exception {
		// Autoflush makes each println reach the buffer at once; names such as Vault or BanHammer
		// are enabled beside the plug-in.
		server = new Server(new PrintStream(output, true, "UTF-8"), plugins);
	}

	private static void writeMetricsConfig(String config) throws Exception {
		File file = new File("plugins/PluginMetrics/config.yml");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), config.getBytes(StandardCharsets.UTF_8));
	}

	/** Types the lines and returns what the server showed. */
	private String type(String... lines) {
		for (String line : lines) server.type(line);
		String shown = new String(output.toByteArray(), StandardCharsets.UTF_8);
		output.reset();
		return shown;
	}

	private static String shown(String... lines) {
		return String.join("\n", lines) + "\n";
	}

	@Test
	public void statusTellsModerationAndPhrase() {
		assertEquals(shown("[to console] The Server is not being moderated.", "[to console] There is no Banphrase set."), type("moderate"));
		type("moderate on", "moderate phrase gold");
		assertEquals(shown("[to console] The Server is being moderated.", "[to console] The Banphrase is currently set to: 'gold'!"), type("moderate"));
	}

	@Test
	public void onAndOffBroadcastOnce() {
		// The upper-case ON is still recognised, and a repeat answers only the console instead of
		// broadcasting.
		assertEquals(shown("[broadcast] The Server is now being moderated!", "[to console] The Server was already being moderated!",
				"[broadcast] The Server is no longer being moderated.", "[to console] The Server was not being moderated!"),
				type("moderate on", "moderate ON", "moderate off", "moderate off"));
	}

	@Test
	public void phraseIsJoinedLowercasedAndCleared() {
		// Words after phrase are joined by single spaces and lowercased; phrase with no words
		// clears it, and clearing again says it is already clear.
		assertEquals(shown("[to console] The Banphrase is currently set to: 'buy cheap gold'!", "[to console] The Banphrase has been cleared.",
				"[to console] The Banphrase was already clear."), type("moderate phrase Buy CHEAP gold", "moderate phrase", "moderate phrase"));
	}

	@Test
	public void spammeTogglesCopiesOfSuppressedMessages() {
		type("op carol", "moderate on");
		assertEquals(shown("[to carol] You are now recieving all suppressed messages!", "[to carol] Spam: dave: hi",
				"[to carol] You are no longer recieving suppresed messages."),
				type("carol: /moderate spamme", "dave: hi", "carol: /moderate spamme", "dave: again"));
	}

	@Test
	public void aReceiverWhoQuitsIsSentNoCopies() {
		// Carol asks for copies and then quits, so when dave's message is suppressed nobody is
		// left to receive one.
		type("op carol", "carol: /moderate spamme", "quit carol", "moderate on");
		assertEquals("", type("dave: hi"));
	}

	@Test
	public void unknownSubcommandAsksForSyntax() {
		assertEquals(shown("[to console] I don't know how to do that. Check your syntax!"), type("moderate frobnicate"));
	}

	@Test
	public void onlyPlayersWithTheNodeAreServed() {
		// Without the node a player's command shows nothing at all, not even a refusal; the .*
		// node works like the exact one.
		assertEquals("", type("alice: /moderate on", "alice: /moderate"));
		type("perm alice ixdevex.moderate.moderate", "perm bob ixdevex.moderate.*");
		assertEquals(shown("[broadcast] The Server is now being moderated!", "[broadcast] The Server is no longer being moderated."),
				type("alice: /moderate on", "bob: /moderate off"));
	}

	@Test
	public void vaultGrantsTheNode() throws Exception {
		restart("Vault");
		type("perm alice ixdevex.moderate.moderate");
		assertEquals(shown("[broadcast] The Server is now being moderated!"), type("alice: /moderate on"));
	}

	@Test
	public void chatIsSuppressedAndThePhraseBans() {
		type("moderate phrase gold");
		assertEquals(shown("[broadcast] <alice> gold"), type("alice: gold"));
		type("moderate on", "perm erin ixdevex.moderate.bypass", "op olga");
		// Once moderated, alice's plain chat vanishes; the bypass node and op let erin and olga
		// through despite the phrase, and bob's message, holding the phrase in another case, bans
		// his address and name and kicks him with the reason SpamBot.
		assertEquals(shown("[broadcast] <erin> gold", "[broadcast] <olga> GOLD", "[ip ban] 127.0.0.1", "[ban] bob", "[kick] bob: SpamBot"),
				type("alice: hi", "erin: gold", "olga: GOLD", "bob: Buy GOLD now"));
	}

	@Test
	public void privateCommandsAreSuppressedByTheirFirstWord() {
		type("moderate on", "moderate phrase gold");
		// The private commands are matched on their first word in any case and suppressed
		// silently; /mail and /msgs differ in that word and reach the server, even with the
		// phrase.
		assertEquals(shown("[passed on] /mail alice gold", "[passed on] /msgs"),
				type("alice: /me waves", "alice: /msg bob hi", "alice: /m bob hi", "alice: /tell bob hi", "alice: /t bob hi",
						"alice: /reply hi", "alice: /R hi", "alice: /mail alice gold", "alice: /msgs"));
		assertEquals(shown("[ip ban] 127.0.0.1", "[ban] bob", "[kick] bob: SpamBot"), type("bob: /tell alice Gold"));
	}

	@Test
	public void banHammerBansThroughTheConsole() throws Exception {
		// With BanHammer present the ban goes through a console command, which the stub server's
		// own ban then carries out.
		restart("BanHammer");
		type("moderate on", "moderate phrase gold");
		assertEquals(shown("[dispatch] ban bob SpamBot", "[ban] bob", "[kick] bob: SpamBot"), type("bob: gold"));
	}

	@Test
	public void metricsReportCountsAndKeepWhatWasNotAnswered200() throws Exception {
		BlockingQueue<String> reports = new LinkedBlockingQueue<String>();
		// The first two reports are answered 500 and the next two 200, in the order they arrive.
		BlockingQueue<Integer> answers = new LinkedBlockingQueue<Integer>(Arrays.asList(500, 500, 200, 200));
		HttpServer receiver = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		receiver.createContext("/", exchange -> {
			// Decoded so that the expected strings below can be written plainly, with spaces and
			// slashes.
			reports.add(URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), StandardCharsets.UTF_8));
			exchange.sendResponseHeaders(answers.remove(), -1);
			exchange.close();
		});
		receiver.start();
		try {
			String url = "url: http://127.0.0.1:" + receiver.getAddress().getPort() + "/report\n";
			// No opt-out key, so reporting is on.
			writeMetricsConfig(url);
			restart();
			String report = "plugin=Moderate&version=1.0&Messages that were Moderated/Suppressed.Messages=%d&Spambots that were Banned.Spambots=%d";
			// The timer's first run posts on its own thread, so this waits up to ten seconds; it
			// is answered 500, so the zero counts stay.
			assertEquals(String.format(report, 0, 0), reports.poll(10, TimeUnit.SECONDS));
			type("moderate on", "moderate phrase gold", "alice: hi", "bob: gold");
			Metrics metrics = ((OWHModerate) server.plugin).metrics;
			// Called on the test thread, so each POST and its answer are done on return, and the
			// polls below need no wait.
			metrics.report();
			metrics.report();
			type("alice: again");
			metrics.report();
			// alice's and bob's messages make 2 suppressed and bob 1 banned; the first direct
			// report gets 500 and keeps them, the second gets 200 and resets, and alice's next
			// message leaves 1 and 0.
			assertEquals(Arrays.asList(String.format(report, 2, 1), String.format(report, 2, 1), String.format(report, 1, 0)),
					Arrays.asList(reports.poll(), reports.poll(), reports.poll()));

			writeMetricsConfig("opt-out: true\n" + url);
			restart();
			type("moderate on", "alice: hi");
			// With opt-out true nothing is posted, so nothing arrives within a second.
			assertNull(reports.poll(1, TimeUnit.SECONDS));

			File unreadable = new File("plugins/PluginMetrics/config.yml");
			unreadable.delete();
			// A directory at the config path cannot be read as a file, yet the plug-in must still
			// enable, moderate and ban.
			unreadable.mkdir();
			restart();
			type("moderate on", "moderate phrase gold");
			assertEquals(shown("[ip ban] 127.0.0.1", "[ban] bob", "[kick] bob: SpamBot"), type("alice: hi", "bob: gold"));
		} finally {
			receiver.stop(0);
			new File("plugins/PluginMetrics/config.yml").delete();
		}
	}
}
