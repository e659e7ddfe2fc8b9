/*
 * Stand-in for the outside finance services (quotes, charts, search, config): one small server,
 * HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443, that routes by Host header and path and computes
 * every answer from the request and the data file named by -Dstubs.data.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class FinanceServer {

	private static final String STARTED = "stubs.server.started";
	private static final Pattern PAIR = Pattern.compile("([A-Z]{3})?([A-Z]{3})=X");
	// range -> points, seconds per point, volatility, spread of the start price around the current one
	private static final Map<String, double[]> RANGES = new HashMap<>();
	private static final Map<String, String> CHART_T = new HashMap<>();
	private static final Map<String, double[]> usd = new HashMap<>();
	private static final Map<String, String[]> stocks = new LinkedHashMap<>();
	private static final Set<String> tokens = ConcurrentHashMap.newKeySet();
	private static final Set<String> crumbs = ConcurrentHashMap.newKeySet();
	private static String config = "";
	private static HttpServer http, https;

	static {
		RANGES.put("1d", new double[] { 78, 300, 0.004, 0 });
		RANGES.put("5d", new double[] { 130, 900, 0.01, 0.03 });
		RANGES.put("1mo", new double[] { 30, 86400, 0.02, 0.08 });
		RANGES.put("3mo", new double[] { 90, 86400, 0.04, 0.15 });
		RANGES.put("1y", new double[] { 52, 604800, 0.08, 0.3 });
		RANGES.put("5y", new double[] { 260, 604800, 0.15, 0.8 });
		RANGES.put("max", new double[] { 240, 2629800, 0.25, 1.5 });
		CHART_T.put("1m", "1mo");
		CHART_T.put("3m", "3mo");
		CHART_T.put("my", "max");
	}

	/** Starts both listeners once per JVM (also across class loaders); a port already bound is reported, not thrown. */
	public static synchronized void start() {
		if (System.getProperty(STARTED) != null) {
			return;
		}
		if (System.getProperty("java.awt.headless") == null) {
			System.setProperty("java.awt.headless", "true");
		}
		try {
			if (usd.isEmpty()) {
				load();
			}
			// threads inherit daemon status from the thread that starts the servers
			Thread t = new Thread(() -> {
				if (http == null) {
					http = listen(false);
				}
				if (https == null) {
					https = listen(true);
				}
			}, "stubs-start");
			t.setDaemon(true);
			t.start();
			t.join();
		} catch (Exception e) {
			System.err.println("FinanceServer: " + e);
		}
		if (http != null && https != null) {
			System.setProperty(STARTED, "true");
		}
	}

	public static void main(String[] a) throws InterruptedException {
		start();
		System.out.println("FinanceServer: http " + (http != null) + ", https " + (https != null));
		Thread.currentThread().join();
	}

	private static HttpServer listen(boolean secure) {
		try {
			HttpServer s;
			if (secure) {
				HttpsServer ss = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
				ss.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
				s = ss;
			} else {
				s = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			}
			s.createContext("/", FinanceServer::handle);
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stubs-server");
				t.setDaemon(true);
				return t;
			}));
			s.start();
			return s;
		} catch (Exception e) {
			System.err.println("FinanceServer: " + (secure ? "https" : "http") + " not started: " + e);
			return null;
		}
	}

	private static SSLContext sslContext() throws Exception {
		char[] pass = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("stubs.keystore", "target/stubs/server.p12"))) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private static void load() throws IOException {
		for (String line : Files.readAllLines(Paths.get(System.getProperty("stubs.data", "stubs/server/finance-data.txt")))) {
			String[] f = line.trim().split("\\|");
			if (line.startsWith("config|")) {
				config = line.substring(7).trim();
			} else if (f[0].equals("C") && f.length >= 4) {
				usd.put(f[1], new double[] { Double.parseDouble(f[2]), Double.parseDouble(f[3]) });
			} else if (f[0].equals("S") && f.length >= 8) {
				stocks.put(f[1], f);
			}
		}
	}

	/** One priced symbol (stock, index, fund or currency pair) with the figures derived from it. */
	private static class Quote {
		String symbol, name, exchange, exchDisp, type, currency;
		double price, prev, change, percent, open, low, high, low52, high52, ask, bid, pe, eps, beta, divRate, divYield;
		long volume, avgVolume, marketCap;
		int dec;

		Quote(String symbol, String name, String exchange, String exchDisp, String type, String currency, double price, double prev, int dec) {
			this.symbol = symbol;
			this.name = name;
			this.exchange = exchange;
			this.exchDisp = exchDisp;
			this.type = type;
			this.currency = currency;
			this.dec = dec;
			this.price = round(price, dec);
			this.prev = round(prev, dec);
			// All figures besides price and previous close are made up: a generator seeded by the
			// symbol's hash gives the same ranges, volumes and ratios on every run, while the real
			// services report market data.
			Random r = new Random(symbol.hashCode());
			change = round(this.price - this.prev, dec);
			percent = round((price / prev - 1) * 100, 2);
			open = round(this.prev + change * 0.25, dec);
			low = round(Math.min(this.price, this.prev) * (0.998 - 0.004 * r.nextDouble()), dec);
			high = round(Math.max(this.price, this.prev) * (1.002 + 0.004 * r.nextDouble()), dec);
			low52 = round(low * (0.75 + 0.15 * r.nextDouble()), dec);
			high52 = round(high * (1.05 + 0.2 * r.nextDouble()), dec);
			ask = round(this.price * 1.0002, dec);
			bid = round(this.price * 0.9998, dec);
			if (!type.equals("CURRENCY") && !type.equals("MUTUALFUND")) {
				volume = (long) (1e6 * (2 + 60 * r.nextDouble()) * (type.equals("INDEX") ? 100 : 1));
				avgVolume = (long) (volume * (0.8 + 0.4 * r.nextDouble()));
			}
			if (type.equals("EQUITY")) {
				marketCap = (long) (this.price * 1e9 * (1 + 15 * r.nextDouble()));
				pe = round(15 + 25 * r.nextDouble(), 2);
				eps = round(this.price / pe, 2);
				beta = round(0.8 + 0.6 * r.nextDouble(), 2);
				divRate = round(this.price * 0.015 * r.nextDouble(), 2);
				divYield = round(divRate / this.price, 4);
			}
		}

		String fmt(double v) {
			return String.format(Locale.US, "%,." + dec + "f", v);
		}

		String range52() {
			return fmt(low52) + " - " + fmt(high52);
		}
	}

	/** Stock/index/fund from the data file, or "ABCXYZ=X" (1 ABC in XYZ) / "XYZ=X" (1 USD in XYZ). */
	private static Quote quote(String s) {
		if (s == null) {
			return null;
		}
		s = s.trim().toUpperCase(Locale.ROOT);
		String[] f = stocks.get(s);
		if (f != null) {
			// Every stock, index and fund from the data file is priced in USD with two decimals,
			// whatever its listing; a pair's rate is worked out from the two currencies' USD rates
			// instead of being quoted directly.
			return new Quote(s, f[2], f[3], f[4], f[5], "USD", Double.parseDouble(f[6]), Double.parseDouble(f[7]), 2);
		}
		Matcher m = PAIR.matcher(s);
		if (!m.matches()) {
			return null;
		}
		String from = m.group(1) == null ? "USD" : m.group(1), to = m.group(2);
		double[] a = usd.get(from), b = usd.get(to);
		if (a == null || b == null) {
			return null;
		}
		double p = b[0] / a[0];
		int dec = (int) Math.max(2, Math.min(8, 4 - Math.floor(Math.log10(p))));
		return new Quote(s, from + "/" + to, "CCY", "CCY", "CURRENCY", to, p, b[1] / a[1], dec);
	}

	/** Google style names: "EUR-USD", "EURUSD", "AAPL", ".DJI". */
	private static Quote gQuote(String s) {
		s = s.trim().toUpperCase(Locale.ROOT).replace("-", "").replace("/", "").replace(" ", "");
		if (s.matches("[A-Z]{6}")) {
			return quote(s + "=X");
		}
		return quote(s.startsWith(".") ? "^" + s.substring(1) : s);
	}

	private static double round(double v, int dec) {
		return BigDecimal.valueOf(v).setScale(dec, RoundingMode.HALF_UP).doubleValue();
	}

	private static String signed(Quote q, double v) {
		return (v >= 0 ? "+" : "") + q.fmt(v);
	}

	private static String big(double v) {
		String[] units = { "", "k", "M", "B", "T" };
		int i = 0;
		while (Math.abs(v) >= 1000 && i < units.length - 1) {
			v /= 1000;
			i++;
		}
		return String.format(Locale.US, "%.2f", v) + units[i];
	}

	private static JsonObject fo(Quote q, double v) {
		JsonObject o = new JsonObject();
		BigDecimal raw = BigDecimal.valueOf(v).setScale(q.dec, RoundingMode.HALF_UP);
		o.add("raw", new JsonPrimitive(raw.signum() == 0 ? BigDecimal.ZERO : raw));
		o.addProperty("fmt", q.fmt(v));
		return o;
	}

	private static JsonObject fo(Object raw, String fmt) {
		JsonObject o = new JsonObject();
		o.add("raw", raw instanceof Number ? new JsonPrimitive((Number) raw) : new JsonPrimitive(raw.toString()));
		o.addProperty("fmt", fmt);
		return o;
	}

	private static JsonObject v7(Quote q, boolean formatted) {
		long now = System.currentTimeMillis() / 1000;
		JsonObject o = new JsonObject();
		o.addProperty("symbol", q.symbol);
		o.addProperty("shortName", q.name);
		o.addProperty("longName", q.name);
		o.addProperty("quoteType", q.type);
		o.addProperty("currency", q.currency);
		o.add("regularMarketPrice", fo(q, q.price));
		o.add("regularMarketChange", fo(q, q.change));
		o.add("regularMarketChangePercent", fo(q.percent, String.format(Locale.US, "%.2f%%", q.percent)));
		// The market time is the moment of the request, even when markets are closed, whereas the
		// real field gives the time of the last regular-session trade.
		o.add("regularMarketTime", fo(now, DateTimeFormatter.ofPattern("h:mma", Locale.US).format(ZonedDateTime.now(ZoneOffset.UTC))));
		o.add("regularMarketPreviousClose", fo(q, q.prev));
		o.add("regularMarketOpen", fo(q, q.open));
		o.add("regularMarketDayLow", fo(q, q.low));
		o.add("regularMarketDayHigh", fo(q, q.high));
		o.add("fiftyTwoWeekLow", fo(q, q.low52));
		o.add("fiftyTwoWeekHigh", fo(q, q.high52));
		o.add("fiftyTwoWeekRange", fo(q.range52(), q.range52()));
		o.add("regularMarketVolume", fo(q.volume, String.format(Locale.US, "%,d", q.volume)));
		o.add("averageDailyVolume3Month", fo(q.avgVolume, String.format(Locale.US, "%,d", q.avgVolume)));
		o.add("ask", fo(q, q.ask));
		o.add("bid", fo(q, q.bid));
		if (q.type.equals("EQUITY")) {
			o.add("marketCap", fo(q.marketCap, big(q.marketCap)));
			o.add("trailingPE", fo(q.pe, q.fmt(q.pe)));
			o.add("epsTrailingTwelveMonths", fo(q.eps, q.fmt(q.eps)));
			o.add("trailingAnnualDividendRate", fo(q.divRate, q.fmt(q.divRate)));
			o.add("trailingAnnualDividendYield", fo(q.divYield, String.format(Locale.US, "%.2f%%", q.divYield * 100)));
		}
		o.addProperty("exchange", q.exchange);
		o.addProperty("fullExchangeName", q.exchDisp);
		if (!formatted) {
			for (Map.Entry<String, JsonElement> e : o.entrySet()) {
				if (e.getValue().isJsonObject()) {
					e.setValue(e.getValue().getAsJsonObject().get("raw"));
				}
			}
		}
		return o;
	}

	private static JsonObject meta(Quote q, double chartPrevious) {
		JsonObject m = new JsonObject();
		m.addProperty("symbol", q.symbol);
		m.addProperty("regularMarketPrice", q.price);
		m.addProperty("chartPreviousClose", chartPrevious);
		m.addProperty("previousClose", q.prev);
		m.addProperty("currency", q.currency);
		m.addProperty("exchangeName", q.exchange);
		m.addProperty("instrumentType", q.type);
		return m;
	}

	/** points+1 closes ending at the current price; [0] is the close before the range (previous close for 1d). */
	private static double[] series(Quote q, String range) {
		double[] s = RANGES.get(range);
		int n = (int) s[0];
		Random r = new Random((q.symbol + range).hashCode());
		double start = range.equals("1d") ? q.prev : q.price * (1 + s[3] * (r.nextDouble() - 0.5));
		double[] w = new double[n + 1], v = new double[n + 1];
		for (int i = 1; i <= n; i++) {
			w[i] = w[i - 1] + r.nextGaussian() / Math.sqrt(n);
		}
		for (int i = 0; i <= n; i++) {
			double t = (double) i / n;
			v[i] = round(Math.max((start + (q.price - start) * t) * (1 + s[2] * (w[i] - t * w[n])), q.price * 0.05), q.dec);
		}
		return v;
	}

	private static String chart(Quote q, String range) {
		double[] v = series(q, range);
		int n = v.length - 1;
		long step = (long) RANGES.get(range)[1], now = System.currentTimeMillis() / 1000, last = now - now % step;
		JsonArray ts = new JsonArray(), close = new JsonArray();
		for (int i = 1; i <= n; i++) {
			ts.add(last - (n - i) * step);
			close.add(v[i]);
		}
		JsonObject meta = meta(q, v[0]);
		meta.addProperty("range", range);
		JsonObject quote = new JsonObject(), ind = new JsonObject(), res = new JsonObject();
		quote.add("close", close);
		ind.add("quote", array(quote));
		res.add("meta", meta);
		res.add("timestamp", ts);
		res.add("indicators", ind);
		return wrap("chart", array(res));
	}

	private static byte[] png(Quote q, String range, int w, int h) throws IOException {
		double[] v = series(q, range);
		double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
		for (double x : v) {
			min = Math.min(min, x);
			max = Math.max(max, x);
		}
		if (max - min < 1e-12) {
			max = min + 1;
		}
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		int top = 18, bottom = h - 6, left = 4, right = w - 4;
		g.setColor(new Color(0xE0E0E0));
		for (int i = 0; i <= 4; i++) {
			int y = top + (bottom - top) * i / 4;
			g.drawLine(left, y, right, y);
		}
		g.setColor(v[v.length - 1] >= v[0] ? new Color(0x1E8E3E) : new Color(0xD93025));
		g.setStroke(new BasicStroke(1.5f));
		for (int i = 1; i < v.length; i++) {
			g.drawLine(left + (right - left) * (i - 1) / (v.length - 1), (int) (bottom - (v[i - 1] - min) / (max - min) * (bottom - top)),
					left + (right - left) * i / (v.length - 1), (int) (bottom - (v[i] - min) / (max - min) * (bottom - top)));
		}
		try {
			g.setColor(Color.DARK_GRAY);
			g.drawString(q.symbol + "  " + range + "  " + q.fmt(q.price), left, 13);
		} catch (Throwable e) {
			// no fonts: the line alone is still a chart
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static String html(Quote q, boolean details) {
		StringBuilder b = new StringBuilder();
		String sym = esc(q.symbol);
		b.append("<tr><td><a data-test=\"quoteLink\" href=\"/quote/").append(sym).append("\" title=\"").append(esc(q.name)).append("\">")
				.append(sym).append("</a></td>");
		b.append("<td><fin-streamer data-symbol=\"").append(sym).append("\" data-field=\"regularMarketPrice\" value=\"").append(q.price)
				.append("\">").append(q.fmt(q.price)).append("</fin-streamer></td>");
		b.append("<td><fin-streamer data-symbol=\"").append(sym).append("\" data-field=\"regularMarketChange\" value=\"").append(q.change)
				.append("\">").append(signed(q, q.change)).append("</fin-streamer></td>");
		b.append("<td><fin-streamer data-symbol=\"").append(sym).append("\" data-field=\"regularMarketChangePercent\" value=\"").append(q.percent)
				.append("\">(").append(q.percent >= 0 ? "+" : "").append(String.format(Locale.US, "%.2f%%", q.percent)).append(")</fin-streamer></td></tr>\n");
		if (details) {
			boolean eq = q.type.equals("EQUITY");
			String[][] cells = { { "Previous Close", "PREV_CLOSE", q.fmt(q.prev) }, { "Open", "OPEN", q.fmt(q.open) },
					{ "Bid", "BID", q.fmt(q.bid) }, { "Ask", "ASK", q.fmt(q.ask) },
					{ "Day's Range", "DAYS_RANGE", q.fmt(q.low) + " - " + q.fmt(q.high) }, { "52 Week Range", "FIFTY_TWO_WK_RANGE", q.range52() },
					{ "Volume", "TD_VOLUME", String.format(Locale.US, "%,d", q.volume) },
					{ "Avg. Volume", "AVERAGE_VOLUME_3MONTH", String.format(Locale.US, "%,d", q.avgVolume) },
					{ "Market Cap", "MARKET_CAP", eq ? big(q.marketCap) : "N/A" }, { "Beta (5Y Monthly)", "BETA_5Y", eq ? q.fmt(q.beta) : "N/A" },
					{ "PE Ratio (TTM)", "PE_RATIO", eq ? q.fmt(q.pe) : "N/A" }, { "EPS (TTM)", "EPS_RATIO", eq ? q.fmt(q.eps) : "N/A" },
					{ "Forward Dividend & Yield", "DIVIDEND_AND_YIELD",
							eq ? q.fmt(q.divRate) + String.format(Locale.US, " (%.2f%%)", q.divYield * 100) : "N/A" } };
			b.append("</table>\n<table>\n");
			for (String[] c : cells) {
				b.append("<tr><td>").append(esc(c[0])).append("</td><td data-test=\"").append(c[1]).append("-value\">").append(esc(c[2]))
						.append("</td></tr>\n");
			}
		}
		return b.toString();
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static JsonArray array(JsonElement... e) {
		JsonArray a = new JsonArray();
		for (JsonElement x : e) {
			a.add(x);
		}
		return a;
	}

	/** {"name":{"result":result,"error":null}} */
	private static String wrap(String name, JsonElement result) {
		JsonObject in = new JsonObject(), out = new JsonObject();
		in.add("result", result);
		in.add("error", JsonNull.INSTANCE);
		out.add(name, in);
		return out.toString();
	}

	private static Set<String> symbols(String list) {
		Set<String> s = new LinkedHashSet<>();
		if (list != null) {
			for (String x : list.split(",")) {
				if (!x.trim().isEmpty()) {
					s.add(x.trim());
				}
			}
		}
		return s;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null) {
			for (String p : raw.split("&")) {
				int i = p.indexOf('=');
				if (i > 0) {
					q.put(URLDecoder.decode(p.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}

	private static String cookie(HttpExchange x, String name) {
		for (String h : x.getRequestHeaders().getOrDefault("Cookie", Collections.emptyList())) {
			for (String c : h.split(";")) {
				String[] kv = c.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals(name)) {
					return kv[1];
				}
			}
		}
		return null;
	}

	private static String crumbOf(String token) throws Exception {
		StringBuilder b = new StringBuilder();
		for (byte x : MessageDigest.getInstance("SHA-256").digest(token.getBytes(StandardCharsets.UTF_8))) {
			b.append(String.format("%02x", x));
		}
		return b.substring(0, 11);
	}

	private static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(body);
		}
	}

	private static void send(HttpExchange x, int code, String type, String body) throws IOException {
		send(x, code, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void handle(HttpExchange x) throws IOException {
		try {
			String host = String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
			String path = x.getRequestURI().getPath();
			Map<String, String> q = query(x.getRequestURI().getRawQuery());
			if (!route(x, host, path, q)) {
				send(x, 404, "text/plain", "Not Found");
			}
		} catch (Exception e) {
			send(x, 500, "text/plain", String.valueOf(e));
		} finally {
			x.close();
		}
	}

	private static boolean route(HttpExchange x, String host, String path, Map<String, String> q) throws Exception {
		ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
		String json = "application/json";
		switch (host) {
		case "currencyconfig.example":
			if (path.equals("/ad.jsp")) {
				send(x, 200, "text/plain", config);
				return true;
			}
			return false;
		case "fc.yahoo.com":
			byte[] t = new byte[16];
			new SecureRandom().nextBytes(t);
			String token = new BigInteger(1, t).toString(36);
			tokens.add(token);
			crumbs.add(crumbOf(token));
			x.getResponseHeaders().add("Set-Cookie", "A3=" + token + "; Domain=.yahoo.com; Path=/");
			send(x, 404, "text/plain", "Not Found");
			return true;
		case "query1.finance.yahoo.com":
		case "query2.finance.yahoo.com":
			if (path.equals("/v1/test/getcrumb")) {
				String a3 = cookie(x, "A3");
				if (a3 != null && tokens.contains(a3)) {
					send(x, 200, "text/plain", crumbOf(a3));
				} else {
					send(x, 401, "text/plain", "Unauthorized");
				}
			} else if (path.equals("/v7/finance/quote")) {
				if (!crumbs.contains(String.valueOf(q.get("crumb")))) {
					send(x, 401, json, "{\"finance\":{\"result\":null,\"error\":{\"code\":\"Unauthorized\",\"description\":\"Invalid Crumb\"}}}");
					return true;
				}
				JsonArray res = new JsonArray();
				for (String s : symbols(q.get("symbols"))) {
					Quote c = quote(s);
					if (c != null) {
						res.add(v7(c, !"false".equals(q.get("formatted"))));
					}
				}
				send(x, 200, json, wrap("quoteResponse", res));
			} else if (path.equals("/v7/finance/spark")) {
				JsonArray res = new JsonArray();
				for (String s : symbols(q.get("symbols"))) {
					Quote c = quote(s);
					if (c != null) {
						JsonObject r = new JsonObject(), m = new JsonObject();
						m.add("meta", meta(c, c.prev));
						r.addProperty("symbol", c.symbol);
						r.add("response", array(m));
						res.add(r);
					}
				}
				send(x, 200, json, wrap("spark", res));
			} else if (path.startsWith("/v6/finance/options/")) {
				Quote c = quote(path.substring(20));
				JsonArray res = new JsonArray();
				if (c != null) {
					JsonObject r = new JsonObject();
					r.addProperty("underlyingSymbol", c.symbol);
					r.add("quote", v7(c, false));
					res.add(r);
				}
				send(x, 200, json, wrap("optionChain", res));
			} else if (path.equals("/v1/finance/search")) {
				Map<String, Quote> found = new LinkedHashMap<>();
				for (String s : symbols(q.get("q"))) {
					Quote c = quote(s.length() == 6 && quote(s) == null ? s + "=X" : s);
					if (c != null) {
						found.put(c.symbol, c);
						continue;
					}
					for (String k : stocks.keySet()) {
						String low = s.toLowerCase(Locale.ROOT);
						if (k.toLowerCase(Locale.ROOT).contains(low) || stocks.get(k)[2].toLowerCase(Locale.ROOT).contains(low)) {
							found.put(k, quote(k));
						}
					}
				}
				JsonArray res = new JsonArray();
				for (Quote c : found.values()) {
					JsonObject o = new JsonObject();
					o.addProperty("symbol", c.symbol);
					o.addProperty("shortname", c.name);
					o.addProperty("longname", c.name);
					o.addProperty("exchange", c.exchange);
					o.addProperty("exchDisp", c.exchDisp);
					o.addProperty("quoteType", c.type);
					o.addProperty("typeDisp", c.type.equals("MUTUALFUND") ? "Fund" : c.type.charAt(0) + c.type.substring(1).toLowerCase(Locale.ROOT));
					res.add(o);
				}
				JsonObject o = new JsonObject();
				o.add("quotes", res);
				send(x, 200, json, o.toString());
			} else if (path.startsWith("/v8/finance/chart/")) {
				Quote c = quote(path.substring(18));
				if (c == null) {
					send(x, 404, json, "{\"chart\":{\"result\":null,\"error\":{\"code\":\"Not Found\",\"description\":\"No data found\"}}}");
				} else {
					send(x, 200, json, chart(c, RANGES.containsKey(q.get("range")) ? q.get("range") : "1d"));
				}
			} else {
				return false;
			}
			return true;
		case "chart.finance.yahoo.com":
			Quote c = quote(q.get("s"));
			if (!path.matches("/[ztv]") || c == null) {
				return false;
			}
			String range = path.equals("/t") ? "1d" : path.equals("/v") ? "5d" : CHART_T.getOrDefault(q.get("t"), q.get("t"));
			int w = Integer.parseInt(q.getOrDefault("width", path.equals("/z") ? "512" : "300"));
			int h = Integer.parseInt(q.getOrDefault("height", path.equals("/z") ? "288" : "180"));
			send(x, 200, "image/png", png(c, RANGES.containsKey(range) ? range : "1d", Math.max(40, Math.min(w, 2000)), Math.max(30, Math.min(h, 2000))));
			return true;
		case "finance.yahoo.com":
			Matcher m = Pattern.compile("/quote/([^/]+)/?|/quotes/([^/]+)/view/v1/?").matcher(path);
			if (!m.matches()) {
				return false;
			}
			StringBuilder rows = new StringBuilder();
			for (String s : symbols(m.group(1) != null ? m.group(1) : m.group(2))) {
				Quote d = quote(s);
				if (d != null) {
					rows.append(html(d, m.group(1) != null));
				}
			}
			if (rows.length() == 0) {
				return false;
			}
			send(x, 200, "text/html", "<!DOCTYPE html>\n<html><head><title>Quotes</title></head><body>\n<table>\n" + rows + "</table>\n</body></html>\n");
			return true;
		case "www.google.com":
			if (path.equals("/finance/priceupdates")) {
				JsonArray list = new JsonArray();
				for (String s : symbols(q.get("q"))) {
					Quote d = gQuote(s.contains(":") ? s.substring(0, s.indexOf(':')) : s);
					if (d != null) {
						String name = d.type.equals("CURRENCY") ? d.name.replace("/", " / ") : d.symbol;
						list.add(array(JsonNull.INSTANCE, array(array(JsonNull.INSTANCE, new JsonPrimitive(name), JsonNull.INSTANCE, JsonNull.INSTANCE,
								new JsonPrimitive(d.fmt(d.price).replace(",", "")), new JsonPrimitive(d.fmt(d.change)),
								new JsonPrimitive(String.format(Locale.US, "%.2f", d.percent)), JsonNull.INSTANCE,
								new JsonPrimitive(DateTimeFormatter.ofPattern("MMM d, HH:mm 'UTC'", Locale.US).format(now))))));
					}
				}
				JsonObject o = new JsonObject();
				o.add("PriceUpdate", array(list));
				send(x, 200, json, ")]}'\n" + o);
			} else if (path.equals("/finance/info")) {
				JsonArray list = new JsonArray();
				for (String s : symbols(q.get("q"))) {
					int i = s.indexOf(':');
					String sym = s.substring(i + 1).trim();
					Quote d = gQuote(sym);
					if (d != null) {
						JsonObject o = new JsonObject();
						o.addProperty("id", sym);
						o.addProperty("t", sym);
						o.addProperty("e", i > 0 ? s.substring(0, i).trim() : d.type.equals("CURRENCY") ? "CURRENCY" : d.exchDisp);
						o.addProperty("l", d.fmt(d.price));
						o.addProperty("c", signed(d, d.change));
						o.addProperty("cp", String.format(Locale.US, "%.2f", d.percent));
						o.addProperty("ccol", d.change < 0 ? "chr" : "chg");
						o.addProperty("lt", DateTimeFormatter.ofPattern("MMM d, h:mma 'GMT'", Locale.US).format(now));
						list.add(o);
					}
				}
				send(x, 200, json, "// " + list);
			} else if (path.equals("/finance/match")) {
				// symbol search: {"matches":[{"t":"AAPL","n":"Apple Inc.","e":"NASDAQ","id":"<number>"}]}
				JsonArray list = new JsonArray();
				String text = String.valueOf(q.get("q")).trim().toLowerCase(Locale.ROOT);
				String sym = text.contains(":") ? text.substring(text.indexOf(':') + 1) : text;
				for (String k : stocks.keySet()) {
					if (!sym.isEmpty() && (k.toLowerCase(Locale.ROOT).contains(sym) || stocks.get(k)[2].toLowerCase(Locale.ROOT).contains(sym))) {
						Quote d = quote(k);
						JsonObject o = new JsonObject();
						o.addProperty("t", d.symbol.replace("^", "."));
						o.addProperty("n", d.name);
						o.addProperty("e", d.exchDisp);
						o.addProperty("id", String.valueOf(Math.abs((long) d.symbol.hashCode())));
						list.add(o);
					}
				}
				JsonObject o = new JsonObject();
				o.add("matches", list);
				send(x, 200, json, o.toString());
			} else if (path.equals("/complete/search")) {
				// code lookup: ["<q>",[["<name>",0,[],{"t":"AAPL","x":"NASDAQ"}]]]
				String text = String.valueOf(q.get("q")).trim();
				Quote d = gQuote(text);
				JsonArray list = new JsonArray();
				if (d != null) {
					JsonObject o = new JsonObject();
					o.addProperty("t", d.symbol.replace("^", "."));
					o.addProperty("x", d.type.equals("CURRENCY") ? "CURRENCY" : d.exchDisp);
					list.add(array(new JsonPrimitive(d.name), new JsonPrimitive(0), new JsonArray(), o));
				}
				send(x, 200, json, array(new JsonPrimitive(String.valueOf(q.get("q"))), list).toString());
			} else if (path.equals("/finance/getchart")) {
				// chart image: q ticker, p period 1d 5d 1M 3M 1Y 5Y 40Y
				Quote d = gQuote(String.valueOf(q.get("q")));
				if (d == null) {
					return false;
				}
				String p = String.valueOf(q.get("p")).toLowerCase(Locale.ROOT);
				String period = p.endsWith("m") ? p.replace("m", "mo") : p.equals("40y") ? "max" : p;
				send(x, 200, "image/png", png(d, RANGES.containsKey(period) ? period : "1d", 300, 180));
			} else {
				return false;
			}
			return true;
		default:
			return false;
		}
	}
}
