/*
 * Replacement for the app's news server, which can't be had here. It answers the actions of
 * service.Request from the invented news in news.json, keeps what is sent to it (comments,
 * messages, uploaded files) and serves placeholder pictures, a video file and the PDF edition.
 * Tests and the Start class run it in-process; to run it alone, see the README.
 */
package com.jalreto.bzi.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsServer {

	static final int PAGE_SIZE = 3;

	/** Contact messages and text shouts, each with its "action". */
	public final List<Map<String, Object>> messages = new ArrayList<>();
	/** Files received by the three uploads. */
	public final List<File> uploads = new ArrayList<>();

	private final HttpServer http;
	private final String base;
	private final String apiKey;
	private final JSONObject data;
	private final File uploadDir;

	public NewsServer(String base, String apiKey) throws Exception {
		URI uri = URI.create(base);
		this.base = base;
		this.apiKey = apiKey;
		try (InputStream in = NewsServer.class.getResourceAsStream("/news.json")) {
			data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		uploadDir = Files.createTempDirectory("bzi-uploads").toFile();
		http = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		http.createContext("/", this::handle);
	}

	public NewsServer start() {
		http.start();
		return this;
	}

	public void stop() {
		http.stop(0);
	}

	/** Serves on the address and with the key that the app's manifest names. */
	public static void main(String[] args) throws Exception {
		String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), StandardCharsets.UTF_8);
		new NewsServer(metaData(manifest, "server"), metaData(manifest, "api_key")).start();
		System.out.println("news server on " + metaData(manifest, "server"));
	}

	static String metaData(String manifest, String name) {
		Matcher m = Pattern.compile("android:name=\"" + name + "\"\\s+android:value=\"([^\"]*)\"").matcher(manifest);
		m.find();
		return m.group(1);
	}

	void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		String type = "application/json";
		byte[] body;
		try {
			if (path.startsWith("img/")) {
				type = "image/png";
				body = picture(path.substring(4));
			} else if (path.startsWith("video/")) {
				type = "video/3gpp";
				body = video();
			} else if (path.equals("files/" + data.getString("pdf"))) {
				type = "application/pdf";
				body = pdf("Editia " + data.getString("pdf"));
			} else {
				body = answer(path, readForm(exchange)).toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			body = "{\"error\":1}".getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	synchronized JSONObject answer(String action, Map<String, Object> form) throws Exception {
		if (!apiKey.equals(form.get("api_key")))
			throw new Exception("wrong api_key");
		Object item;
		switch (action) {
		case "get_categories":
			item = data.getJSONArray("categories");
			break;
		case "get_featured_articles":
			item = titles(true);
			break;
		case "get_latest_articles":
			item = titles(false);
			break;
		case "get_article":
			item = fullArticle(article(required(form, "id")));
			break;
		case "get_articles_by_category":
			item = byCategory(Integer.parseInt(required(form, "id")));
			break;
		case "get_comments":
			item = article(required(form, "id")).getJSONArray("comments");
			break;
		case "add_comment":
			item = addComment(form);
			break;
		case "search":
			item = search(required(form, "term"), Integer.parseInt(required(form, "page")));
			break;
		case "get_pdf":
			item = new JSONObject().put("file", base + "files/" + data.getString("pdf"));
			break;
		case "share":
			item = share(article(required(form, "article_id")));
			break;
		case "contact":
		case "create_text_shout":
			required(form, "message");
			form.put("action", action);
			messages.add(form);
			return new JSONObject().put("error", 0);
		case "create_photo_shout":
		case "create_audio_shout":
		case "create_video_shout":
			save((Part) form.get("file"));
			return new JSONObject().put("error", 0);
		default:
			throw new Exception("unknown action " + action);
		}
		return new JSONObject().put("error", 0).put("item", item);
	}

	static String required(Map<String, Object> form, String name) throws Exception {
		Object value = form.get(name);
		if (!(value instanceof String) || ((String) value).trim().isEmpty())
			throw new Exception("missing " + name);
		return (String) value;
	}

	JSONObject article(String id) throws Exception {
		JSONArray articles = data.getJSONArray("articles");
		for (int i = 0; i < articles.length(); i++)
			if (String.valueOf(articles.getJSONObject(i).getInt("id")).equals(id.trim()))
				return articles.getJSONObject(i);
		throw new Exception("unknown article " + id);
	}

	String photoUrl(JSONObject article) {
		JSONArray photos = article.optJSONArray("photos");
		return photos == null ? "" : base + "img/" + photos.optString(0) + ".png";
	}

	/** The featured articles, or the others, newest first as the data file holds them. */
	JSONArray titles(boolean featured) throws Exception {
		JSONArray out = new JSONArray();
		JSONArray articles = data.getJSONArray("articles");
		for (int i = 0; i < articles.length(); i++) {
			JSONObject a = articles.getJSONObject(i);
			if (a.getBoolean("featured") == featured)
				out.put(new JSONObject().put("id", a.getInt("id")).put("title", a.getString("title"))
						.put("photo", photoUrl(a)).put("views", a.getString("views")));
		}
		return out;
	}

	/** The article's content with its HTML tags taken out, for the replies that the app shows as plain text. */
	static String plainContent(JSONObject a) throws Exception {
		return a.getString("content").replaceAll("<[^>]*>", "");
	}

	JSONObject row(JSONObject a) throws Exception {
		return new JSONObject().put("id", a.getInt("id")).put("title", a.getString("title")).put("photo", photoUrl(a))
				.put("content", plainContent(a));
	}

	JSONArray byCategory(int category) throws Exception {
		JSONArray out = new JSONArray();
		JSONArray articles = data.getJSONArray("articles");
		for (int i = 0; i < articles.length(); i++)
			if (articles.getJSONObject(i).getInt("category") == category)
				out.put(row(articles.getJSONObject(i)));
		if (out.length() == 0)
			throw new Exception("unknown category " + category);
		return out;
	}

	JSONObject fullArticle(JSONObject a) throws Exception {
		String category = "";
		JSONArray categories = data.getJSONArray("categories");
		for (int i = 0; i < categories.length(); i++)
			if (categories.getJSONObject(i).getInt("id") == a.getInt("category"))
				category = categories.getJSONObject(i).getString("title");
		JSONObject item = new JSONObject().put("ctime", a.getString("ctime")).put("category_title", category)
				.put("title", a.getString("title")).put("content", a.getString("content"))
				.put("comments", String.valueOf(a.getJSONArray("comments").length()));
		JSONArray photos = a.optJSONArray("photos"), videos = a.optJSONArray("videos");
		if (photos != null) {
			JSONArray gallery = new JSONArray();
			for (int i = 0; i < photos.length(); i++)
				gallery.put(new JSONObject().put("thumb", base + "img/" + photos.getString(i) + "_t.png")
						.put("large", base + "img/" + photos.getString(i) + ".png"));
			item.put("photo_gallery", gallery);
		}
		if (videos != null) {
			JSONArray gallery = new JSONArray();
			for (int i = 0; i < videos.length(); i++)
				gallery.put(new JSONObject().put("thumb", base + "img/" + videos.getString(i) + "_t.png")
						.put("video", base + "video/" + videos.getString(i) + ".3gp"));
			item.put("video_gallery", gallery);
		}
		return item;
	}

	JSONObject addComment(Map<String, Object> form) throws Exception {
		JSONObject a = article(required(form, "article_id"));
		int rate = Integer.parseInt(required(form, "rate"));
		if (rate < 1 || rate > 5 || !required(form, "email").contains("@"))
			throw new Exception("bad comment");
		JSONObject comment = new JSONObject().put("name", required(form, "name"))
				.put("ctime", new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.ROOT).format(new Date()))
				.put("rate", rate).put("comment", required(form, "comment"));
		a.getJSONArray("comments").put(comment);
		return comment;
	}

	/** A word in the title or the content, case-insensitive, PAGE_SIZE results a page. */
	JSONObject search(String term, int page) throws Exception {
		List<JSONObject> found = new ArrayList<>();
		JSONArray articles = data.getJSONArray("articles");
		String word = term.trim().toLowerCase(Locale.ROOT);
		for (int i = 0; i < articles.length(); i++) {
			JSONObject a = articles.getJSONObject(i);
			if ((a.getString("title") + " " + a.getString("content")).toLowerCase(Locale.ROOT).contains(word))
				found.add(row(a));
		}
		JSONArray results = new JSONArray();
		for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(found.size(), page * PAGE_SIZE); i++)
			results.put(found.get(i));
		return new JSONObject().put("total_pages", (found.size() + PAGE_SIZE - 1) / PAGE_SIZE).put("results", results);
	}

	JSONObject share(JSONObject a) throws Exception {
		return new JSONObject().put("id", a.getInt("id")).put("ctime", a.getString("ctime")).put("title", a.getString("title"))
				.put("photo", photoUrl(a)).put("content", plainContent(a)).put("url", base + "articol/" + a.getInt("id"));
	}

	void save(Part file) throws Exception {
		if (file == null || file.filename == null || file.bytes.length == 0)
			throw new Exception("no file");
		File saved = new File(uploadDir, uploads.size() + "-" + new File(file.filename).getName());
		Files.write(saved.toPath(), file.bytes);
		uploads.add(saved);
	}

	/** A plain coloured rectangle; names ending in "_t" are thumbnails. */
	static byte[] picture(String name) throws IOException {
		boolean thumb = name.endsWith("_t.png");
		BufferedImage image = new BufferedImage(thumb ? 64 : 320, thumb ? 48 : 240, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(Color.HSBtoRGB((name.replace("_t.png", "").hashCode() & 0xff) / 255f, 0.5f, 0.85f)));
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** The header box of a 3GP file, enough for a player to know the type. */
	static byte[] video() {
		return new byte[] { 0, 0, 0, 20, 'f', 't', 'y', 'p', '3', 'g', 'p', '4', 0, 0, 0, 0, '3', 'g', 'p', '4' };
	}

	/** A one-page PDF that shows text. */
	static byte[] pdf(String text) {
		String stream = "BT /F1 24 Tf 72 720 Td (" + text + ") Tj ET";
		String[] objects = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
				"<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>" };
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
		for (int i = 0; i < objects.length; i++) {
			xref.append(String.format("%010d 00000 n \n", pdf.length()));
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int start = pdf.length();
		pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	static class Part {
		String filename;
		byte[] bytes;
	}

	/** The form fields of a url-encoded or multipart POST; a file field becomes a Part. */
	static Map<String, Object> readForm(HttpExchange exchange) throws IOException {
		Map<String, Object> form = new HashMap<>();
		byte[] body = exchange.getRequestBody().readAllBytes();
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		if (!type.startsWith("multipart/form-data")) {
			for (String pair : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
			return form;
		}
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		boundary.find();
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + Pattern.quote(boundary.group(1)))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0)
				continue;
			String headers = part.substring(0, split);
			String content = part.substring(split + 4, part.length() - 2);
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			if (!name.find())
				continue;
			if (filename.find()) {
				Part file = new Part();
				file.filename = filename.group(1);
				file.bytes = content.getBytes(StandardCharsets.ISO_8859_1);
				form.put(name.group(1), file);
			} else {
				form.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}
}
