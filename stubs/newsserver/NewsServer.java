package newsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Replacement for the news search server of the app's feed URL: an HTTP server on loopback,
 * reached as the JVM's HTTP proxy, that answers GET /news/feeds?q=..&output=rss with an RSS 2.0
 * document of the items of news.txt (beside this class) whose title or description contains q,
 * ignoring case. news.txt has one item a line: title|link|RFC 822 pubDate|description.
 */
public class NewsServer {

	private static final String DATA = "newsserver/news.txt";

	private static HttpServer _server;

	/** Starts on a free port; see start(int). */
	public static int start() throws IOException {
		return start(0);
	}

	/**
	 * Starts on the given port (0: a free one), sets the http.proxyHost and http.proxyPort
	 * properties to it and returns the port.
	 */
	public static synchronized int start(int port) throws IOException {
		stop();
		final List<String[]> items = loadItems();
		InetAddress loopback = InetAddress.getLoopbackAddress();
		_server = HttpServer.create(new InetSocketAddress(loopback, port), 0);
		_server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange, items);
			}
		});
		_server.start();
		int actualPort = _server.getAddress().getPort();
		System.setProperty("http.proxyHost", loopback.getHostAddress());
		System.setProperty("http.proxyPort", Integer.toString(actualPort));
		return actualPort;
	}

	/** Stops the server and clears the proxy properties. */
	public static synchronized void stop() {
		if (_server != null) {
			_server.stop(0);
			_server = null;
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	private static List<String[]> loadItems() throws IOException {
		InputStream in = NewsServer.class.getClassLoader().getResourceAsStream(DATA);
		if (in == null) {
			in = new FileInputStream(new File("stubs", DATA));
		}
		List<String[]> items = new ArrayList<String[]>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] fields = line.split("\\|", 4);
				if (fields.length == 4) {
					items.add(fields);
				}
			}
		} finally {
			reader.close();
		}
		return items;
	}

	private static void answer(HttpExchange exchange, List<String[]> items) throws IOException {
		// Through a proxy the request line carries the absolute URL; both forms give the path.
		URI uri = exchange.getRequestURI();
		if (!"/news/feeds".equals(uri.getPath())) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		String q = null;
		if (uri.getRawQuery() != null) {
			for (String pair : uri.getRawQuery().split("&")) {
				if (pair.startsWith("q=")) {
					q = URLDecoder.decode(pair.substring(2), "UTF-8").trim().toLowerCase(Locale.ROOT);
				}
			}
		}

		StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		rss.append("<rss version=\"2.0\"><channel>\n<title>").append(escape(q == null ? "" : q))
				.append(" - Actualités</title>\n<link>").append(escape(uri.toString()))
				.append("</link>\n<description>Recherche d'actualités</description>\n");
		for (String[] item : items) {
			String text = (item[0] + " " + item[3]).toLowerCase(Locale.ROOT);
			if (q != null && q.length() > 0 && text.contains(q)) {
				rss.append("<item><title>").append(escape(item[0]))
						.append("</title><link>").append(escape(item[1]))
						.append("</link><guid>").append(escape(item[1]))
						.append("</guid><pubDate>").append(escape(item[2]))
						.append("</pubDate><description>").append(escape(item[3]))
						.append("</description></item>\n");
			}
		}
		rss.append("</channel></rss>\n");

		byte[] body = rss.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/rss+xml; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;");
	}
}
