/*
 * Stand-in for the app's backend: its in-memory state and the helpers that service methods share.
 * The state is loaded from data.json (class path /backend/data.json, else the file
 * stubs/backend/data.json): one JsonArray per collection, field names as the app's model classes
 * have them, so stored objects go to the app as they are. At load, "@D HH:mm" becomes epoch
 * milliseconds and "#D HH:mm" / "#D" the text "yyyy-MM-dd HH:mm:ss" / "yyyy-MM-dd", D being days
 * from today (a past day never lies after now); each "visits" entry {store_id, store_uv:[..],
 * store_pv:[..]} (index = days ago) becomes one row a day {store_id, s_date, store_uv, store_pv}.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Store {
	/** the state: collection name -> JsonArray of objects; "version" is a VersionPo object or null */
	public static JsonObject data;
	/** uploaded files by path (served under resource_url) */
	static final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	/** file paths the data file names: served as placeholders until something is uploaded there */
	static final Set<String> demoFiles = new HashSet<String>();

	private static final Pattern DAY = Pattern.compile("([@#])([+-]?\\d+)(?: (\\d\\d):(\\d\\d))?");
	private static final Random random = new Random();

	static void load() {
		String text;
		try {
			InputStream in = Store.class.getResourceAsStream("/backend/data.json");
			text = new String(read(in != null ? in : new FileInputStream("stubs/backend/data.json")), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException("data.json not found", e);
		}
		data = days(JsonParser.parseString(text)).getAsJsonObject();
		JsonArray visits = new JsonArray();
		for (JsonElement e : list("visits")) {
			JsonObject v = e.getAsJsonObject();
			JsonArray uv = v.getAsJsonArray("store_uv"), pv = v.getAsJsonArray("store_pv");
			for (int i = 0; i < uv.size(); i++) {
				JsonObject row = new JsonObject();
				row.add("store_id", v.get("store_id"));
				row.addProperty("s_date", date(-i));
				row.add("store_uv", uv.get(i));
				row.add("store_pv", pv.get(i));
				visits.add(row);
			}
		}
		data.add("visits", visits);
		uploads.clear();
		demoFiles.clear();
		Matcher m = Pattern.compile("/[\\w/.-]+\\.(png|jpg|apk)").matcher(text);
		while (m.find()) {
			demoFiles.add(m.group());
		}
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	private static JsonElement days(JsonElement e) {
		if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
				m.setValue(days(m.getValue()));
			}
		} else if (e.isJsonArray()) {
			JsonArray a = e.getAsJsonArray();
			for (int i = 0; i < a.size(); i++) {
				a.set(i, days(a.get(i)));
			}
		} else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
			Matcher m = DAY.matcher(e.getAsString());
			if (m.matches()) {
				int d = Integer.parseInt(m.group(2));
				Calendar c = Calendar.getInstance();
				c.add(Calendar.DATE, d);
				c.set(Calendar.HOUR_OF_DAY, m.group(3) == null ? 0 : Integer.parseInt(m.group(3)));
				c.set(Calendar.MINUTE, m.group(3) == null ? 0 : Integer.parseInt(m.group(4)));
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);
				long t = d <= 0 ? Math.min(c.getTimeInMillis(), System.currentTimeMillis()) : c.getTimeInMillis();
				if (m.group(1).equals("@")) {
					return new JsonPrimitive(t);
				}
				return new JsonPrimitive(new SimpleDateFormat(m.group(3) == null ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss").format(new Date(t)));
			}
		}
		return e;
	}

	/** the collection of that name (created empty when missing) */
	public static JsonArray list(String name) {
		if (!(data.get(name) instanceof JsonArray)) {
			data.add(name, new JsonArray());
		}
		return data.getAsJsonArray(name);
	}

	/** the field as text (numbers too), null when absent or null */
	public static String str(JsonObject o, String field) {
		JsonElement e = o == null ? null : o.get(field);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	/** every object of the collection whose field, as text, equals value (text, number or JsonPrimitive); all when field is null */
	public static List<JsonObject> findAll(String coll, String field, Object value) {
		List<JsonObject> r = new ArrayList<JsonObject>();
		String v = value instanceof JsonPrimitive ? ((JsonPrimitive) value).getAsString() : value == null ? null : String.valueOf(value);
		for (JsonElement e : list(coll)) {
			if (field == null || v != null && v.equals(str(e.getAsJsonObject(), field))) {
				r.add(e.getAsJsonObject());
			}
		}
		return r;
	}

	/** the rows sorted by field, largest (newest) first: as numbers where both values are digits, else as text */
	public static List<JsonObject> newestFirst(List<JsonObject> rows, final String field) {
		Collections.sort(rows, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				String x = str(a, field), y = str(b, field);
				return x.matches("\\d+") && y.matches("\\d+") ? Long.compare(Long.parseLong(y), Long.parseLong(x)) : y.compareTo(x);
			}
		});
		return rows;
	}

	/** {entities:[...]} as the app's *List models read it */
	public static JsonObject entities(List<JsonObject> rows) {
		JsonArray a = new JsonArray();
		for (JsonObject o : rows) {
			a.add(o);
		}
		JsonObject r = new JsonObject();
		r.add("entities", a);
		return r;
	}

	/** the first object of the collection whose field, as text, equals value; null when none */
	public static JsonObject find(String coll, String field, Object value) {
		List<JsonObject> r = findAll(coll, field, value);
		return value == null || r.isEmpty() ? null : r.get(0);
	}

	/** a new id for the collection: the largest numeric value of field plus one, as text */
	public static String nextId(String coll, String field) {
		long max = 0;
		for (JsonObject o : findAll(coll, null, null)) {
			try {
				max = Math.max(max, Long.parseLong(str(o, field)));
			} catch (NumberFormatException e) {
				// not a number: not counted
			}
		}
		return String.valueOf(max + 1);
	}

	/**
	 * One page of rows as the app's ...Page classes read it: params "limit" (the text "10") and
	 * "currentPage" (0-based) -> {limit, start, end, currentPage, totalPage, total, rows}.
	 */
	public static JsonObject page(List<? extends JsonElement> rows, JsonObject params) {
		int limit = params.has("limit") ? params.get("limit").getAsInt() : 10;
		int current = params.has("currentPage") ? params.get("currentPage").getAsInt() : 0;
		limit = limit > 0 ? limit : 10;
		int total = rows.size(), start = Math.min(Math.max(current, 0) * limit, total), end = Math.min(start + limit, total);
		JsonObject p = new JsonObject();
		p.addProperty("limit", limit);
		p.addProperty("start", start);
		p.addProperty("end", end);
		p.addProperty("currentPage", current);
		p.addProperty("totalPage", (total + limit - 1) / limit);
		p.addProperty("total", total);
		JsonArray r = new JsonArray();
		for (JsonElement e : rows.subList(start, end)) {
			r.add(e);
		}
		p.add("rows", r);
		return p;
	}

	/** "yyyy-MM-dd" of today plus the given days (-1 = yesterday) */
	public static String date(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** "yyyy-MM-dd" of epoch milliseconds */
	public static String dateOf(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
	}

	/** now as "yyyy-MM-dd HH:mm:ss" */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** the first store of a user, null when none */
	public static String firstStoreId(String userId) {
		return str(find("stores", "user_id", userId), "store_id");
	}

	/** a copy of a stored store as MallStore: with company, category_name and area (AreaVo from area_id) */
	public static JsonObject storeVo(JsonObject store) {
		JsonObject s = store.deepCopy();
		JsonObject company = find("companies", "company_id", str(s, "company_id"));
		if (company != null) {
			s.add("company", company.deepCopy());
		}
		s.addProperty("category_name", str(find("categories", "category_id", str(s, "category_id")), "name"));
		JsonObject county = find("regions", "latn_id", str(s, "area_id"));
		JsonObject city = find("regions", "latn_id", str(county, "parent_id"));
		JsonObject province = find("regions", "latn_id", str(city, "parent_id"));
		if (province != null) {
			JsonObject a = new JsonObject();
			a.add("province_code", province.get("latn_id"));
			a.add("province", province.get("name"));
			a.add("city_code", city.get("latn_id"));
			a.add("city", city.get("name"));
			a.add("county_code", county.get("latn_id"));
			a.add("county", county.get("name"));
			s.add("area", a);
		}
		return s;
	}

	/** keeps a new random 6-digit code for account + sendType (replacing the last one) and prints it */
	public static String sendSms(String account, String sendType) {
		String code = String.format("%06d", random.nextInt(1000000));
		list("smsCodes").remove(sms(account, sendType));
		JsonObject o = new JsonObject();
		o.addProperty("account", account);
		o.addProperty("sendType", sendType);
		o.addProperty("code", code);
		list("smsCodes").add(o);
		System.out.println("[SMS] " + account + " " + sendType + " code " + code);
		return code;
	}

	/** true when code is the one kept for account + sendType; a matching code is used up */
	public static boolean checkSms(String account, String sendType, String code) {
		JsonObject o = sms(account, sendType);
		boolean ok = o != null && str(o, "code").equals(code);
		if (ok) {
			list("smsCodes").remove(o);
		}
		return ok;
	}

	private static JsonObject sms(String account, String sendType) {
		for (JsonObject o : findAll("smsCodes", "account", account)) {
			if (String.valueOf(sendType).equals(str(o, "sendType"))) {
				return o;
			}
		}
		return null;
	}
}
