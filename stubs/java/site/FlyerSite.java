// Stand-in for the flyer site and for the Calameo book service, which cannot be reached here: a small
// HTTP server on 127.0.0.1 (port chosen by the system) serving, from the build's files (target/site)
// and its own data (stubs/site): the databases' version files and zips, the preferences file and the
// news page, the content search feed, cover and logo images, and Calameo books with their pages.
// Images, zips, feeds and books are made on request.
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class FlyerSite {
	static HttpServer server;
	static String base;
	/** The build's files: the site's databases and their version files. */
	static File filesDir = new File(System.getProperty("site.dir", "target/site"));
	/** The stand-in's own data: preferences, news page, flyers' content words, books. */
	static File dataDir = new File(System.getProperty("site.data", "stubs/site"));

	static final Pattern ZIP = Pattern.compile("(\\w+)\\((\\d+)\\)\\.zip");
	static final Pattern PAGE = Pattern.compile("/calameo/([0-9]+-[0-9a-z]+)/p([0-9]+)\\.jpg");

	/** Starts the server once and returns its address, ending in '/'. */
	public static synchronized String start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", FlyerSite::handle);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
			base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		}
		return base;
	}

	/** The Calameo book service's address, for ImageDownloader.CALAMEO_BOOK_URL. */
	public static String bookUrl() throws IOException {
		return start() + "3.0.0/book.php?bkcode=";
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String name = path.substring(path.lastIndexOf('/') + 1);
			Map<String, String> query = query(ex.getRequestURI().getRawQuery());
			Matcher zip = ZIP.matcher(name);
			Matcher page = PAGE.matcher(path);
			if (name.endsWith("Ver9.txt") && new File(filesDir, name).exists())
				send(ex, 200, "text/plain", Files.readAllBytes(new File(filesDir, name).toPath()));
			else if (zip.matches() && version(zip.group(1)).equals(zip.group(2)) && new File(filesDir, zip.group(1) + ".db").exists())
				send(ex, 200, "application/zip", zip(new File(filesDir, zip.group(1) + ".db")));
			else if (name.equals("mobile-app-feed-xml"))
				send(ex, 200, "application/rss+xml", feed(query.getOrDefault("field_rawcontent_value", "")).getBytes(StandardCharsets.UTF_8));
			else if (name.equals("book.php"))
				book(ex, query.getOrDefault("bkcode", ""));
			else if (page.matches())
				send(ex, 200, "image/jpeg", image(600, 800, new Color(250, 250, 240), "Pagina " + page.group(2)));
			else if (path.startsWith("/images/"))
				send(ex, 200, "image/jpeg", image(name.startsWith("logo") ? 200 : 150, name.startsWith("logo") ? 80 : 200,
						new Color(Math.abs(query.toString().hashCode()) % 0xFFFFFF), query.getOrDefault("nid", "")));
			else if (new File(dataDir, name).isFile() && !name.endsWith(".sql"))
				send(ex, 200, name.endsWith(".html") ? "text/html" : "text/plain",
						Files.readString(new File(dataDir, name).toPath()).replace("{SITE}", base).getBytes(StandardCharsets.UTF_8));
			else
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	static Map<String, String> query(String raw) {
		Map<String, String> res = new HashMap<String, String>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int pos = pair.indexOf('=');
				if (pos > 0)
					res.put(pair.substring(0, pos), URLDecoder.decode(pair.substring(pos + 1), StandardCharsets.UTF_8));
			}
		return res;
	}

	static String version(String db) throws IOException {
		File f = new File(filesDir, db + "Ver9.txt");
		return f.exists() ? Files.readString(f.toPath()).trim() : "";
	}

	/** The database zipped under the name the app unpacks it as. */
	static byte[] zip(File db) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zos = new ZipOutputStream(bytes)) {
			zos.putNextEntry(new ZipEntry(db.getName()));
			zos.write(Files.readAllBytes(db.toPath()));
			zos.closeEntry();
		}
		return bytes.toByteArray();
	}

	/** One item for each flyer of content.txt ("NID words...") whose words hold every word asked. */
	static String feed(String words) throws IOException {
		StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<rss version=\"2.0\"><channel>\n");
		String[] asked = words.toLowerCase(Locale.ITALIAN).trim().split("\\s+");
		for (String line : Files.readAllLines(new File(dataDir, "content.txt").toPath())) {
			String[] parts = line.trim().split("\\s+", 2);
			if (parts.length < 2 || line.startsWith("#")) continue;
			boolean all = true;
			for (String w : asked)
				all &= parts[1].toLowerCase(Locale.ITALIAN).contains(w);
			if (all)
				rss.append("<item><title>").append(parts[0]).append("</title><guid isPermaLink=\"false\">")
					.append(parts[0]).append(" at ").append(base).append("</guid></item>\n");
		}
		return rss.append("</channel></rss>\n").toString();
	}

	/** The book's JSON from books.txt ("code pages"): page count, image domain (this server) and key. */
	static void book(HttpExchange ex, String bkcode) throws IOException {
		String code = bkcode.replace("/", "");
		for (String line : Files.readAllLines(new File(dataDir, "books.txt").toPath())) {
			String[] parts = line.trim().split("\\s+");
			if (parts.length == 2 && parts[0].equals(code)) {
				String key = parts[1] + "-" + code.toLowerCase(Locale.ROOT).replaceAll("[^0-9a-z]", "");
				String json = "{\"status\":\"ok\",\"content\":{\"document\":{\"id\":\"" + code + "\",\"pages\":" + parts[1]
						+ "},\"domains\":{\"main\":\"127.0.0.1\",\"image\":\"" + base.replace("/", "\\/")
						+ "calameo\\/\",\"static\":\"127.0.0.1\"},\"key\":\"" + key + "\"}}";
				send(ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
				return;
			}
		}
		send(ex, 404, "application/json", "{\"status\":\"error\"}".getBytes(StandardCharsets.UTF_8));
	}

	static byte[] image(int w, int h, Color color, String text) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, w, h);
		g.setColor(color.getRed() + color.getGreen() + color.getBlue() > 380 ? Color.BLACK : Color.WHITE);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(14, h / 8)));
		g.drawString(text, w / 10, h / 2);
		g.dispose();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", bytes);
		return bytes.toByteArray();
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
