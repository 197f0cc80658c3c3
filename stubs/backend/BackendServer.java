/*
 * Stand-in for the app's backend (http://api.shop.example:9090, pointed at this machine through
 * the hosts file stubs/hosts): POST /services/phoneDataInterface, the upload URL, the resource URL
 * and the share pages, all in this JVM. A service code "xxxServer!method" runs the public method
 * method(Session, JsonObject params) of the class backend.XxxServer; its return value (or null)
 * becomes "result", a ServiceException becomes {"error_code":code,"error_msg":msg}.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class BackendServer {
	public static final int PORT = 9090;
	public static final String ROOT_URL = "http://api.shop.example:" + PORT;
	/** codes that need a session but no logged-in user (mallIndex needs neither) */
	private static final List<String> OPEN = Arrays.asList("merchantUserServer!login", "merchantUserServer!registerUser",
			"merchantUserServer!sendSms", "merchantUserServer!forgetPassword");
	private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private static HttpServer server;

	/** starts the server once per JVM on port 9090, all interfaces */
	public static synchronized void start() {
		if (server != null) {
			return;
		}
		if (Store.data == null) {
			reset();
		}
		try {
			server = HttpServer.create(new InetSocketAddress(PORT), 0);
		} catch (IOException e) {
			throw new IllegalStateException("port " + PORT + " is taken", e);
		}
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					answer(ex, Store.read(ex.getRequestBody()));
				} finally {
					ex.close();
				}
			}
		});
		server.start();
	}

	/** reloads the state from the data file, drops every session and upload */
	public static synchronized void reset() {
		Store.load();
		Session.all.clear();
	}

	public static void main(String[] args) {
		start();
		System.out.println("Backend stand-in listening on port " + PORT + " (all interfaces) as " + ROOT_URL);
	}

	private static synchronized void answer(HttpExchange ex, byte[] body) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.equals("/services/phoneDataInterface")) {
			Matcher m = Pattern.compile("JSESSIONID=(\\w+)").matcher(String.valueOf(ex.getRequestHeaders().get("Cookie")));
			send(ex, 200, "application/json; charset=UTF-8", service(m.find() ? m.group(1) : null, new String(body, StandardCharsets.UTF_8)));
		} else if (path.equals("/upload")) {
			send(ex, 200, "text/plain; charset=UTF-8", upload(ex.getRequestHeaders().getFirst("Content-Type"), body).getBytes());
		} else if (path.startsWith("/resource/")) {
			String file = path.substring("/resource".length());
			byte[] bytes = Store.uploads.get(file);
			if (bytes == null && Store.demoFiles.contains(file)) {
				bytes = placeholder(file);
			}
			send(ex, bytes == null ? 404 : 200, file.endsWith(".apk") ? "application/vnd.android.package-archive"
					: file.endsWith(".png") ? "image/png" : "image/jpeg", bytes);
		} else {
			Map<String, String> query = new HashMap<String, String>();
			String raw = ex.getRequestURI().getRawQuery();
			for (String pair : raw == null ? new String[0] : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
			String html = Pages.page(path, query);
			send(ex, html == null ? 404 : 200, "text/html; charset=UTF-8", html == null ? null : html.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		if (body == null) {
			body = "not found".getBytes();
			type = "text/plain";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	static byte[] service(String sessionId, String body) {
		JsonObject reply = new JsonObject();
		try {
			JsonObject request = JsonParser.parseString(body).getAsJsonObject();
			String code = request.get("serviceCode").getAsString();
			JsonElement p = JsonParser.parseString(decrypt(request.get("data").getAsString(), code));
			JsonObject params = p.isJsonObject() ? p.getAsJsonObject() : new JsonObject();
			Method method = null;
			try {
				int bang = code.indexOf('!');
				method = Class.forName("backend." + Character.toUpperCase(code.charAt(0)) + code.substring(1, bang))
						.getMethod(code.substring(bang + 1), Session.class, JsonObject.class);
			} catch (Exception e) {
				throw new ServiceException(-1, "未知的服务:" + code);
			}
			Session session = Session.all.get(sessionId);
			if (!code.equals("mallIndexServer!mallIndex")) {
				if (session == null || session.user_id == null && !OPEN.contains(code)) {
					throw new ServiceException(-105, "会话过期");
				}
				if (session.user_id != null) {
					session.store_id = params.has("store_id") ? Store.str(params, "store_id") : Store.firstStoreId(session.user_id);
				}
			}
			Object target = Modifier.isStatic(method.getModifiers()) ? null : method.getDeclaringClass().newInstance();
			Object result;
			try {
				result = method.invoke(target, session, params);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
			reply.addProperty("error_code", 0);
			reply.addProperty("error_msg", "成功");
			if (result != null) {
				reply.add("result", gson.toJsonTree(result));
			}
		} catch (ServiceException e) {
			reply.addProperty("error_code", e.code);
			reply.addProperty("error_msg", e.getMessage());
		} catch (Throwable e) {
			e.printStackTrace();
			reply.addProperty("error_code", -1);
			reply.addProperty("error_msg", "服务器错误:" + e);
		}
		return gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
	}

	/** AES/ECB/PKCS5Padding, key = lowercase hex MD5 of the service code, characters 8..24 */
	public static String decrypt(String data, String code) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(code.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b));
		}
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(hex.substring(8, 24).getBytes(StandardCharsets.US_ASCII), "AES"));
		return new String(cipher.doFinal(Base64.getMimeDecoder().decode(data)), StandardCharsets.UTF_8);
	}

	/** multipart: part "xml" names the path between "< file>" and "< /file>", part "upload" holds the file; "0" = stored */
	static String upload(String type, byte[] body) {
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(type));
		String path = null;
		byte[] file = null;
		for (String part : b.find() ? new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + b.group(1))) : new String[0]) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) {
				continue;
			}
			String head = part.substring(0, h), content = part.substring(h + 4, Math.max(h + 4, part.length() - 2));
			if (head.contains("name=\"xml\"")) {
				Matcher x = Pattern.compile("< file>(.*?)< /file>").matcher(new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
				path = x.find() ? x.group(1).trim() : null;
			} else if (head.contains("name=\"upload\"")) {
				file = content.getBytes(StandardCharsets.ISO_8859_1);
			}
		}
		if (path == null || !path.startsWith("/") || file == null || file.length == 0) {
			return "1";
		}
		Store.uploads.put(path, file);
		return "0";
	}

	/** a solid-colour PNG for demo image paths, an empty zip for a demo .apk */
	private static byte[] placeholder(String path) throws IOException {
		if (path.endsWith(".apk")) {
			byte[] zip = new byte[22];
			zip[0] = 'P';
			zip[1] = 'K';
			zip[2] = 5;
			zip[3] = 6;
			return zip;
		}
		BufferedImage image = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
		int rgb = 0x808080 | path.hashCode() & 0x7f7f7f;
		for (int y = 0; y < 160; y++) {
			for (int x = 0; x < 160; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
