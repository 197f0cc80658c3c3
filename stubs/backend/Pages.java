/*
 * Stand-in for the app's backend: the web pages under root_url that the app shows in a WebView
 * and shares (/wx/product/queryById.do?product_id=, /wx/store/queryDetail.do?store_id=), plain
 * HTML built from the stored product or store.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

class Pages {
	/** the page of that path, null when there is none */
	static String page(String path, Map<String, String> query) {
		StringBuilder b = new StringBuilder();
		if (path.equals("/wx/product/queryById.do")) {
			JsonObject p = Store.find("products", "product_id", query.get("product_id"));
			if (p == null) {
				return null;
			}
			JsonObject s = Store.find("stores", "store_id", Store.str(p, "store_id"));
			b.append("<h1>").append(esc(Store.str(p, "name"))).append("</h1><p class=\"price\">￥").append(Store.str(p, "price"));
			b.append("</p><p>运费 ￥").append(Store.str(p, "freight")).append(" · 库存 ").append(Store.str(p, "store"));
			b.append(" · 已售 ").append(Store.str(p, "sales_num")).append("</p>");
			if (!"1".equals(Store.str(p, "state"))) {
				b.append("<p>该商品已下架</p>");
			}
			for (JsonObject img : json(Store.str(p, "productImgs"))) {
				b.append(img(Store.str(img, "img_path"))).append("<br>");
			}
			for (JsonObject d : json(Store.str(p, "description"))) {
				b.append("<p>").append(esc(Store.str(d, "picDesc"))).append("</p>").append(img(Store.str(d, "picServerFileName")));
			}
			if (s != null) {
				b.append("<p><a href=\"/wx/store/queryDetail.do?store_id=").append(Store.str(s, "store_id")).append("\">");
				b.append(esc(Store.str(s, "store_name"))).append("</a></p>");
			}
			return html(Store.str(p, "name"), b);
		}
		if (path.equals("/wx/store/queryDetail.do")) {
			JsonObject s = Store.find("stores", "store_id", query.get("store_id"));
			if (s == null) {
				return null;
			}
			b.append(img(Store.str(s, "store_img"))).append(img(Store.str(s, "store_logo")).replace("100%", "25%"));
			b.append("<h1>").append(esc(Store.str(s, "store_name"))).append("</h1><p>").append(esc(Store.str(s, "store_desc")));
			b.append("</p><p>地址：").append(esc(Store.str(s, "store_address"))).append("</p><p>配送范围：").append(esc(Store.str(s, "scope")));
			b.append("</p><p>电话：").append(esc(Store.str(s, "contact_phone"))).append("</p><ul>");
			for (JsonObject p : Store.findAll("products", "store_id", Store.str(s, "store_id"))) {
				if ("1".equals(Store.str(p, "state"))) {
					b.append("<li><a href=\"/wx/product/queryById.do?type=1&product_id=").append(Store.str(p, "product_id")).append("\">");
					b.append(img(Store.str(p, "img_path"))).append(esc(Store.str(p, "name"))).append(" ￥").append(Store.str(p, "price")).append("</a></li>");
				}
			}
			return html(Store.str(s, "store_name"), b.append("</ul>"));
		}
		return null;
	}

	/** the objects of a JSON-in-text list field (productImgs, description); none when empty */
	private static Iterable<JsonObject> json(String text) {
		java.util.List<JsonObject> r = new java.util.ArrayList<JsonObject>();
		try {
			for (JsonElement e : (JsonArray) JsonParser.parseString(text)) {
				r.add(e.getAsJsonObject());
			}
		} catch (RuntimeException e) {
			// no list
		}
		return r;
	}

	private static String img(String path) {
		return path == null || path.isEmpty() ? "" : "<img src=\"/resource" + esc(path) + "\" style=\"max-width:100%\">";
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String html(String title, StringBuilder body) {
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ esc(title) + "</title></head><body>" + body + "</body></html>";
	}
}
