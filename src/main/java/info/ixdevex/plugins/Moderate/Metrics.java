/*
 * Reads the opt-out flag and report URL once, in the constructor, from the shared config, creating
 * it with defaults when absent. Callers build graphs with createGraph and add plotters to them,
 * then call start, which posts on a timer thread; report can also be called directly. Each report
 * sends every plotter's current value as a form-encoded POST and resets the plotters only after a
 * 200 answer, so a failed report's counts roll into the next one.
 */
package info.ixdevex.plugins.Moderate;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Reports the plotters' values to the statistics service set in the server-wide
 * plugins/PluginMetrics/config.yml, which is written with defaults on first use.
 */
public class Metrics {
	/**
	 * 15 minutes in milliseconds, 900,000, the unit scheduleAtFixedRate takes; the int product
	 * fits easily.
	 */
	private static final long REPORT_PERIOD = 15 * 60 * 1000;
	private final File configFile = new File("plugins/PluginMetrics/config.yml");
	private final PluginDescriptionFile description;
	private final boolean optOut;
	private final String url;
	private final List<Graph> graphs = new ArrayList<Graph>();

	public Metrics(JavaPlugin plugin) throws IOException {
		description = plugin.getDescription();
		if (!configFile.exists()) {
			configFile.getParentFile().mkdirs();
			try (Writer writer = new FileWriter(configFile)) {
				// The defaults leave reporting on; a failure to create or write the file reaches
				// the caller as IOException.
				writer.write("opt-out: false\nurl: http://localhost:8080/report\n");
			}
		}
		try (Reader reader = new FileReader(configFile)) {
			// A file that cannot be opened as a file, such as a directory at this path, makes the
			// constructor throw IOException, so the caller chooses whether to go on without
			// metrics.
			Map<String, Object> config = new Yaml().load(reader);
			// Only a YAML boolean true opts out; a missing key or any other value leaves reporting
			// on.
			optOut = Boolean.TRUE.equals(config.get("opt-out"));
			// A missing url key gives the text "null", which report later fails to parse as a URL,
			// logs, and gives up on.
			url = String.valueOf(config.get("url"));
		}
	}

	public Graph createGraph(String name) {
		Graph graph = new Graph(name);
		graphs.add(graph);
		return graph;
	}

	public boolean isOptOut() {
		return optOut;
	}

	/**
	 * Unless opted out, reports on a background thread at once and then every 15 minutes.
	 */
	public void start() {
		if (optOut) return;
		// A daemon timer, so this thread does not keep the JVM alive; the first run has no delay,
		// and each call to start makes another timer.
		new Timer(true).scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				report();
			}
		}, 0, REPORT_PERIOD);
	}

	/**
	 * Posts the plug-in's name and version and each plotter's value; only when the service answers
	 * 200 are the plotters reset, otherwise the counts stay for the next report.
	 */
	void report() {
		StringBuilder data = new StringBuilder("plugin=" + encode(description.getName()) + "&version=" + encode(description.getVersion()));
		for (Graph graph : graphs) {
			for (Plotter plotter : graph.plotters) {
				// Only the key is encoded, since the int value needs none: a graph "Spambots" with
				// column "Spambots" and value 1 adds &Spambots.Spambots=1, while spaces become +
				// and / becomes %2F.
				data.append('&').append(encode(graph.name + "." + plotter.getColumnName())).append('=').append(plotter.getValue());
			}
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(data.toString().getBytes(StandardCharsets.UTF_8));
			}
			// Reading the status waits for the service's answer, so report returns only after the
			// whole exchange is over.
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) throw new IOException("the service answered " + status);
		} catch (IOException e) {
			// A bad URL, a refused connection and a non-200 status all end here, logged, returning
			// before the reset.
			Logger.getLogger("Minecraft").warning("[" + description.getName() + "] Could not report usage data to " + url + ": " + e.getMessage());
			return;
		}
		for (Graph graph : graphs) {
			for (Plotter plotter : graph.plotters) {
				plotter.reset();
			}
		}
	}

	private static String encode(String text) {
		return URLEncoder.encode(text, StandardCharsets.UTF_8);
	}

	public static class Graph {
		private final String name;
		private final List<Plotter> plotters = new ArrayList<Plotter>();

		private Graph(String name) {
			this.name = name;
		}

		public void addPlotter(Plotter plotter) {
			plotters.add(plotter);
		}
	}

	/**
	 * An implementation supplies a column name and a running count; reset is called after each
	 * report the service answers with 200.
	 */
	public abstract static class Plotter {
		public abstract String getColumnName();

		public abstract int getValue();

		public abstract void reset();
	}
}
