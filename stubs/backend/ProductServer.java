/*
 * Stand-in for the app's backend: productServer, the products and product groups of the current
 * store and the catalogue (product library). Products keep their JSON-in-text fields (unit,
 * singleProducts, productImgs, description) as the app sends them; "groups" is derived from
 * group_ids when replying.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ProductServer {
	private static final String MONEY = "(0|[1-9]\\d*)(\\.\\d{1,2})?";

	/** {} -> {entities:[PtProductGroup]}: the groups of the current store by sn */
	public static Object findGroups(Session session, JsonObject params) {
		List<JsonObject> groups = Store.findAll("groups", "store_id", session.store_id);
		Collections.sort(groups, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return Long.compare(a.get("sn").getAsLong(), b.get("sn").getAsLong());
			}
		});
		return Store.entities(groups);
	}

	/** {name} -> null: a new group at the end of the store's groups */
	public static Object addGoodsGroup(Session session, JsonObject params) {
		String name = groupName(session, params, null);
		long sn = 0;
		for (JsonObject g : Store.findAll("groups", "store_id", session.store_id)) {
			sn = Math.max(sn, g.get("sn").getAsLong());
		}
		JsonObject g = new JsonObject();
		g.addProperty("product_group_id", Store.nextId("groups", "product_group_id"));
		g.addProperty("store_id", session.store_id);
		g.addProperty("name", name);
		g.addProperty("status", 1);
		g.addProperty("sn", sn + 1);
		g.addProperty("create_time", System.currentTimeMillis());
		Store.list("groups").add(g);
		return null;
	}

	/** {product_group_id, name} -> null */
	public static Object editGoodsGroup(Session session, JsonObject params) {
		JsonObject g = group(session, params);
		g.addProperty("name", groupName(session, params, g));
		g.addProperty("update_time", System.currentTimeMillis());
		return null;
	}

	/** {product_group_id} -> null: the group is removed, and taken off every product that had it */
	public static Object delGoodsGoup(Session session, JsonObject params) {
		JsonObject g = group(session, params);
		String id = Store.str(g, "product_group_id");
		Store.list("groups").remove(g);
		for (JsonObject p : Store.findAll("products", "store_id", session.store_id)) {
			List<String> ids = ids(Store.str(p, "group_ids"));
			if (ids.remove(id)) {
				p.addProperty("group_ids", join(ids));
			}
		}
		return null;
	}

	/**
	 * {group_ids, state "1" on sale (stock above 0) | "4" sold out (on sale, stock 0) | "2" warehouse,
	 * limit, currentPage} -> a page of ProductPo, newest first; deleted products (state 3) never listed
	 */
	public static Object productList(Session session, JsonObject params) {
		String state = Store.str(params, "state");
		List<String> groups = ids(Store.str(params, "group_ids"));
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject p : Store.findAll("products", "store_id", session.store_id)) {
			boolean onSale = "1".equals(Store.str(p, "state"));
			boolean inState = "4".equals(state) ? onSale && p.get("store").getAsInt() <= 0
					: "2".equals(state) ? "2".equals(Store.str(p, "state")) : onSale && p.get("store").getAsInt() > 0;
			if (inState && (groups.isEmpty() || !Collections.disjoint(groups, ids(Store.str(p, "group_ids"))))) {
				rows.add(vo(p));
			}
		}
		return Store.page(Store.newestFirst(rows, "product_id"), params);
	}

	/** {product_id} -> ProductPo with groups */
	public static Object findProduct(Session session, JsonObject params) {
		return vo(product(session, Store.str(params, "product_id")));
	}

	/** {mall_category_id} -> {entities:[ProductSpec]}: the catalogue products of that category */
	public static Object findProductSpec(Session session, JsonObject params) {
		return Store.entities(Store.findAll("catalogue", "mall_category_id", Store.str(params, "mall_category_id")));
	}

	/** {product_id, state 1 on shelf | 2 off shelf | 3 deleted} -> null */
	public static Object changeProductState(Session session, JsonObject params) {
		JsonObject p = product(session, Store.str(params, "product_id"));
		p.addProperty("state", state(params));
		return null;
	}

	/** {product_ids "a,b", state} -> null: every product is checked before any changes */
	public static Object batchChangeProductState(Session session, JsonObject params) {
		String state = state(params);
		List<JsonObject> products = new ArrayList<JsonObject>();
		for (String id : ids(Store.str(params, "product_ids"))) {
			products.add(product(session, id));
		}
		if (products.isEmpty()) {
			throw new ServiceException(1, "请选择商品");
		}
		for (JsonObject p : products) {
			p.addProperty("state", state);
		}
		return null;
	}

	/** the add form (see fill) -> null: a new product of the current store, on shelf */
	public static Object releaseProduct(Session session, JsonObject params) {
		JsonObject p = new JsonObject();
		p.addProperty("product_id", Store.nextId("products", "product_id"));
		p.addProperty("store_id", session.store_id);
		p.addProperty("sales_num", 0);
		p.addProperty("state", "1");
		fill(p, params);
		Store.list("products").add(p);
		return null;
	}

	/** {product_id, and the add form} -> null */
	public static Object editProduct(Session session, JsonObject params) {
		JsonObject p = product(session, Store.str(params, "product_id"));
		JsonObject changed = p.deepCopy();
		fill(changed, params);
		for (String field : changed.keySet()) {
			p.add(field, changed.get(field));
		}
		return null;
	}

	/**
	 * Checks the form {name, category_id, freight, productImgs [{img_path}], price and store, or unit
	 * [UnitPo] with singleProducts [{unit_key, price, quantity}], spec_id, spec_name, group_ids,
	 * description} and writes it into the product. A multi-spec product gets the lowest SKU price and
	 * the total SKU stock, each new SKU an id.
	 */
	private static void fill(JsonObject p, JsonObject params) {
		String name = Store.str(params, "name");
		if (name == null || name.trim().isEmpty()) {
			throw new ServiceException(1, "请输入商品标题");
		}
		JsonObject category = Store.find("categories", "category_id", Store.str(params, "category_id"));
		if (category == null) {
			throw new ServiceException(1, "请选择类目");
		}
		JsonArray imgs = array(Store.str(params, "productImgs"));
		if (imgs.size() == 0) {
			throw new ServiceException(1, "请添加商品图片");
		}
		String freight = Store.str(params, "freight");
		if (freight == null || !freight.matches(MONEY)) {
			throw new ServiceException(1, "运费不合法");
		}
		JsonArray skus = array(Store.str(params, "singleProducts"));
		double price = Double.MAX_VALUE;
		int store = 0;
		if (skus.size() == 0) {
			price = money(Store.str(params, "price"), "商品价格不合法");
			store = quantity(Store.str(params, "store"), "商品库存量不合法,必须大于0");
		}
		for (int i = 0; i < skus.size(); i++) {
			JsonObject sku = skus.get(i).getAsJsonObject();
			price = Math.min(price, money(Store.str(sku, "price"), "商品【" + Store.str(sku, "unit_key") + "】,价格输入不合法"));
			store += quantity(Store.str(sku, "quantity"), "商品【" + Store.str(sku, "unit_key") + "】,库存量不合法,必须大于0");
			if (Store.str(sku, "single_product_id") == null) {
				sku.addProperty("single_product_id", Store.str(p, "product_id") + String.format("%02d", i + 1));
			}
		}
		for (String g : ids(Store.str(params, "group_ids"))) {
			JsonObject group = Store.find("groups", "product_group_id", g);
			if (group == null || !Store.str(group, "store_id").equals(Store.str(p, "store_id"))) {
				throw new ServiceException(1, "分组不存在");
			}
		}
		p.addProperty("name", name.trim());
		p.addProperty("category_id", Store.str(category, "category_id"));
		p.addProperty("category_name", Store.str(category, "name"));
		p.addProperty("price", price);
		p.addProperty("store", store);
		p.addProperty("freight", Double.parseDouble(freight));
		p.addProperty("img_path", Store.str(imgs.get(0).getAsJsonObject(), "img_path"));
		p.addProperty("productImgs", imgs.toString());
		p.addProperty("unit", skus.size() == 0 ? "" : Store.str(params, "unit"));
		p.addProperty("singleProducts", skus.size() == 0 ? "" : skus.toString());
		p.addProperty("group_ids", Store.str(params, "group_ids"));
		p.addProperty("description", Store.str(params, "description"));
		if (Store.str(params, "spec_id") != null) {
			p.addProperty("spec_id", Store.str(params, "spec_id"));
			p.addProperty("spec_name", Store.str(params, "spec_name"));
		}
	}

	/** a copy of the product as ProductPo, with groups: the JSON text of its groups */
	private static JsonObject vo(JsonObject p) {
		JsonObject r = p.deepCopy();
		JsonArray groups = new JsonArray();
		for (String id : ids(Store.str(p, "group_ids"))) {
			JsonObject g = Store.find("groups", "product_group_id", id);
			if (g != null) {
				groups.add(g);
			}
		}
		r.addProperty("groups", groups.toString());
		return r;
	}

	private static JsonObject product(Session session, String id) {
		JsonObject p = Store.find("products", "product_id", id);
		if (p == null || !Store.str(p, "store_id").equals(session.store_id) || "3".equals(Store.str(p, "state"))) {
			throw new ServiceException(1, "商品不存在");
		}
		return p;
	}

	private static JsonObject group(Session session, JsonObject params) {
		JsonObject g = Store.find("groups", "product_group_id", Store.str(params, "product_group_id"));
		if (g == null || !Store.str(g, "store_id").equals(session.store_id)) {
			throw new ServiceException(1, "分组不存在");
		}
		return g;
	}

	/** the trimmed name, refused when empty or held by another group of the store */
	private static String groupName(Session session, JsonObject params, JsonObject self) {
		String name = Store.str(params, "name");
		if (name == null || name.trim().isEmpty()) {
			throw new ServiceException(1, "请输入商品分组名称");
		}
		for (JsonObject g : Store.findAll("groups", "store_id", session.store_id)) {
			if (g != self && name.trim().equals(Store.str(g, "name"))) {
				throw new ServiceException(1, "分组名称已存在");
			}
		}
		return name.trim();
	}

	private static String state(JsonObject params) {
		String state = Store.str(params, "state");
		if (!Arrays.asList("1", "2", "3").contains(state)) {
			throw new ServiceException(1, "商品状态不正确");
		}
		return state;
	}

	private static double money(String s, String msg) {
		if (s == null || !s.matches(MONEY)) {
			throw new ServiceException(1, msg);
		}
		return Double.parseDouble(s);
	}

	private static int quantity(String s, String msg) {
		if (s == null || !s.matches("[1-9]\\d{0,8}")) {
			throw new ServiceException(1, msg);
		}
		return Integer.parseInt(s);
	}

	/** the JSON array held as text; none when empty */
	private static JsonArray array(String text) {
		if (text == null || text.trim().isEmpty()) {
			return new JsonArray();
		}
		try {
			return JsonParser.parseString(text).getAsJsonArray();
		} catch (RuntimeException e) {
			throw new ServiceException(1, "数据格式不正确");
		}
	}

	/** "a,b" -> [a, b]; empty or null -> [] */
	private static List<String> ids(String text) {
		List<String> r = new ArrayList<String>();
		for (String id : text == null ? new String[0] : text.split(",")) {
			if (!id.trim().isEmpty()) {
				r.add(id.trim());
			}
		}
		return r;
	}

	private static String join(List<String> ids) {
		StringBuilder b = new StringBuilder();
		for (String id : ids) {
			b.append(b.length() > 0 ? "," : "").append(id);
		}
		return b.toString();
	}
}
