/*
 * Part of the shop server stand-in (see ShopServer): start-up ad, home, version, news, messages,
 * search words, categories, brands, car models, goods list and goods detail, company info.
 */
package shopserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import shopserver.ShopServer.Req;

class CatalogApi {
	private final ShopServer s;

	CatalogApi(ShopServer s) {
		this.s = s;
	}

	void register() {
		s.route("/api/ads/start", r -> ShopServer.ok(s.db.get("startAd")));
		s.route("/api/version/check", r -> ShopServer.ok(s.db.get("version")));
		s.route("/api/company/info", r -> ShopServer.ok(s.db.get("company")));
		s.route("/api/search/hot", r -> ShopServer.ok(s.arr("hotWords")));
		s.route("/api/home/index", this::home);
		s.route("/api/news/list", this::newsList);
		s.route("/api/news/detail", this::newsDetail);
		s.route("/api/message/list", this::messageList);
		s.route("/api/message/detail", this::messageDetail);
		s.route("/api/search/index", this::searchIndex);
		s.route("/api/category/all", this::categoryAll);
		s.route("/api/category/children", this::categoryChildren);
		s.route("/api/brand/list", this::brandList);
		s.route("/api/car/brands", r -> ShopServer.ok(byLetter(s.rows("carBrands", "id", null))));
		s.route("/api/car/step", this::carStep);
		s.route("/api/goods/list", this::goodsList);
		s.route("/api/goods/cars", this::goodsCars);
		s.route("/api/goods/detail", this::goodsDetail);
	}

	// ---------------------------------------------------------------- home, news, messages

	private Object home(Req r) {
		JSONObject user = r.optUser();
		JSONObject d = new JSONObject(true);
		d.putAll(s.db.getJSONObject("ads"));
		JSONArray cates = new JSONArray();
		for (JSONObject c : s.rows("categories", "parent_id", "0")) {
			if (c.getIntValue("hot") == 1) {
				cates.add(ShopServer.pick(c, "id", "title", "icon"));
			}
		}
		d.put("cate_list", cates);
		d.put("hot_brand", hotBrands());
		List<JSONObject> goods = s.rows("goods", "id", null);
		goods.sort(Comparator.comparing((JSONObject g) -> g.getString("onSale")).reversed());
		d.put("new_list", homeGoods(goods, user, 6));
		goods.sort(Comparator.comparingInt((JSONObject g) -> g.getIntValue("sales")).reversed());
		// The app shows "recommend_list" in its hot grid and "hot_list" in its recommended grid.
		d.put("recommend_list", homeGoods(goods, user, 6));
		goods.removeIf(g -> g.getIntValue("recommend") != 1);
		d.put("hot_list", homeGoods(goods, user, 6));
		return ShopServer.ok(d);
	}

	private JSONArray homeGoods(List<JSONObject> goods, JSONObject user, int max) {
		JSONArray a = new JSONArray();
		for (JSONObject g : goods.subList(0, Math.min(max, goods.size()))) {
			JSONObject o = ShopServer.pick(g, "id", "title");
			o.put("good_price", user != null && minPrice(g) != null ? minPrice(g) : g.getString("good_price"));
			o.put("file_name", g.getJSONArray("images").getString(0));
			o.put("is_activity", hasPromotion(g) ? 1 : 0);
			a.add(o);
		}
		return a;
	}

	private JSONArray hotBrands() {
		JSONArray a = new JSONArray();
		for (JSONObject b : s.rows("brands", "hot", 1)) {
			a.add(ShopServer.pick(b, "id", "title", "file_name"));
		}
		return a;
	}

	/** With infoType: a page {totalPage, listdata}; without (the home ticker): the newest as an array. */
	private Object newsList(Req r) {
		List<JSONObject> news = s.rows("news", "infoType", r.get("infoType").isEmpty() ? null : r.get("infoType"));
		ShopServer.newest(news);
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject n : news) {
			JSONObject o = ShopServer.pick(n, "id", "infoType", "title", "createdAt");
			o.put("summary", text(n.getString("content")));
			rows.add(o);
		}
		if (r.get("infoType").isEmpty()) {
			return ShopServer.ok(new JSONArray(new ArrayList<Object>(rows.subList(0, Math.min(rows.size(), r.num("limit", 5))))));
		}
		return ShopServer.ok(ShopServer.page(rows, r, "listdata", "totalPage"));
	}

	private Object newsDetail(Req r) {
		JSONObject n = s.find("news", "id", r.get("id"));
		return n == null ? ShopServer.fail("该资讯不存在") : ShopServer.ok(n);
	}

	private Object messageList(Req r) {
		String uid = r.user().getString("userId");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject m : s.rows("messages", "userId", null)) {
			if (uid.equals(m.getString("userId")) || "0".equals(m.getString("userId"))) {
				JSONObject o = ShopServer.pick(m, "id", "title", "createdAt");
				o.put("content", text(m.getString("content")));
				rows.add(o);
			}
		}
		ShopServer.newest(rows);
		return ShopServer.ok(ShopServer.page(rows, r, "list", "totalPage"));
	}

	private Object messageDetail(Req r) {
		String uid = r.user().getString("userId");
		JSONObject m = s.find("messages", "id", r.get("pushId", "id"));
		if (m == null || !(uid.equals(m.getString("userId")) || "0".equals(m.getString("userId")))) {
			return ShopServer.fail("该消息不存在");
		}
		return ShopServer.ok(m);
	}

	private static String text(String htmlText) {
		return htmlText.replaceAll("<[^>]*>", "");
	}

	// ---------------------------------------------------------------- categories, brands, cars

	private Object searchIndex(Req r) {
		JSONObject d = new JSONObject(true);
		JSONArray cates = new JSONArray();
		for (JSONObject c : s.rows("categories", "hot", 1)) {
			if (!"0".equals(c.getString("parent_id"))) {
				cates.add(ShopServer.pick(c, "id", "title", "icon"));
			}
		}
		d.put("hot_cate", cates);
		d.put("hot_brand", hotBrands());
		return ShopServer.ok(d);
	}

	private Object categoryAll(Req r) {
		JSONArray a = new JSONArray();
		for (JSONObject c : s.rows("categories", "parent_id", "0")) {
			JSONObject o = ShopServer.pick(c, "id", "title", "parent_id", "icon");
			JSONArray subs = new JSONArray();
			for (JSONObject sub : s.rows("categories", "parent_id", c.getString("id"))) {
				subs.add(ShopServer.pick(sub, "id", "title", "parent_id", "icon"));
			}
			o.put("sub_cate_list", subs);
			a.add(o);
		}
		return ShopServer.ok(a);
	}

	/** No id: level 1 (info 1). A level-1 id: its children (info 2). A level-2 id: none (info 2). */
	private Object categoryChildren(Req r) {
		String id = r.tail == null ? "0" : r.tail;
		JSONObject cate = s.find("categories", "id", id);
		if (!"0".equals(id) && cate == null) {
			return ShopServer.fail("该分类不存在");
		}
		JSONArray list = new JSONArray();
		for (JSONObject c : s.rows("categories", "parent_id", id)) {
			list.add(ShopServer.pick(c, "id", "title", "parent_id", "icon"));
		}
		JSONObject d = new JSONObject(true);
		d.put("info", cate == null ? 1 : 2);
		d.put("cate_name", cate == null ? "" : cate.getString("title"));
		d.put("list", list);
		return ShopServer.ok(d);
	}

	/** Brands A-Z; after "/cateId" only the brands that have goods in that category. */
	private Object brandList(Req r) {
		List<JSONObject> brands = s.rows("brands", "id", null);
		if (r.tail != null) {
			Set<String> ids = new LinkedHashSet<>();
			for (JSONObject g : s.rows("goods", "id", null)) {
				if (inCategory(g, r.tail)) {
					ids.add(g.getString("brandId"));
				}
			}
			brands.removeIf(b -> !ids.contains(b.getString("id")));
		}
		return ShopServer.ok(byLetter(brands));
	}

	/** {"A": [{id, title, file_name}], ...} */
	private static JSONObject byLetter(List<JSONObject> rows) {
		TreeMap<String, JSONArray> map = new TreeMap<>();
		for (JSONObject b : rows) {
			map.computeIfAbsent(b.getString("letter"), k -> new JSONArray()).add(ShopServer.pick(b, "id", "title", "file_name"));
		}
		return new JSONObject(new java.util.LinkedHashMap<String, Object>(map));
	}

	/** step 1: series of a brand; 2: displacements of a series; 3: cars (carId, year) of a displacement. */
	private Object carStep(Req r) {
		String step = r.get("step");
		JSONArray a = new JSONArray();
		Set<String> seen = new LinkedHashSet<>();
		for (JSONObject car : s.rows("cars", "brandId", r.get("brand_id"))) {
			if ("1".equals(step)) {
				if (seen.add(car.getString("carSet"))) {
					a.add(ShopServer.pick(car, "carSet"));
				}
			} else if (car.getString("carSet").equals(r.get("car_model"))) {
				if ("2".equals(step) && seen.add(car.getString("displacement"))) {
					a.add(ShopServer.pick(car, "displacement"));
				} else if ("3".equals(step) && car.getString("displacement").equals(r.get("emssion"))) {
					a.add(ShopServer.pick(car, "carId", "year"));
				}
			}
		}
		return ShopServer.ok(a);
	}

	String carName(JSONObject car) {
		return s.find("carBrands", "id", car.getString("brandId")).getString("title") + " " + car.getString("carSet") + " "
				+ car.getString("displacement") + " " + car.getString("year");
	}

	// ---------------------------------------------------------------- goods

	boolean inCategory(JSONObject g, String cateId) {
		String c = g.getString("cateId");
		JSONObject cate = s.find("categories", "id", c);
		return c.equals(cateId) || (cate != null && cate.getString("parent_id").equals(cateId));
	}

	/** Lowest member price of the goods' sellers, or null when no seller sells it. */
	static String minPrice(JSONObject g) {
		String min = null;
		for (Object o : g.getJSONArray("stores")) {
			String p = ((JSONObject) o).getString("buy_price");
			if (min == null || Double.parseDouble(p) < Double.parseDouble(min)) {
				min = p;
			}
		}
		return min;
	}

	static boolean hasPromotion(JSONObject g) {
		for (Object o : g.getJSONArray("stores")) {
			if (!((JSONObject) o).getJSONArray("promotions").isEmpty()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Filters: cateId (with its sub-categories), brandIds (comma list), carSeriesId (a car), vin
	 * (a car through the VIN table), goodsName (every word in title, code or brand). Optional
	 * sort: price_asc, price_desc, sales. Pages: pageSize/currentPageNo.
	 */
	private Object goodsList(Req r) {
		String cateId = r.get("cateId"), brandIds = r.get("brandIds"), carId = r.get("carSeriesId"), vin = r.get("vin");
		JSONObject d = new JSONObject(true);
		if (!vin.isEmpty()) {
			String vinCar = s.db.getJSONObject("vins").getString(vin.toUpperCase());
			JSONObject car = vinCar == null ? null : s.find("cars", "carId", vinCar);
			d.put("car_mode_name", car == null ? "" : carName(car));
			carId = car == null ? "-" : (carId.isEmpty() || carId.equals(vinCar) ? vinCar : "-");
		}
		List<String> brands = brandIds.isEmpty() ? null : List.of(brandIds.split(","));
		String[] words = r.get("goodsName").toLowerCase().split("\\s+");
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject g : s.rows("goods", "id", null)) {
			if ((!cateId.isEmpty() && !inCategory(g, cateId)) || (brands != null && !brands.contains(g.getString("brandId")))
					|| (!carId.isEmpty() && !g.getJSONArray("cars").contains(carId))) {
				continue;
			}
			String hay = (g.getString("title") + " " + g.getString("code") + " "
					+ s.find("brands", "id", g.getString("brandId")).getString("title")).toLowerCase();
			boolean all = true;
			for (String w : words) {
				all &= hay.contains(w);
			}
			if (all) {
				found.add(g);
			}
		}
		String sort = r.get("sort");
		Comparator<JSONObject> price = Comparator.comparingDouble(g -> minPrice(g) == null ? Double.MAX_VALUE : Double.parseDouble(minPrice(g)));
		if ("price_asc".equals(sort)) {
			found.sort(price);
		} else if ("price_desc".equals(sort)) {
			found.sort(price.reversed());
		} else if ("sales".equals(sort)) {
			found.sort(Comparator.comparingInt((JSONObject g) -> g.getIntValue("sales")).reversed());
		}
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject g : found) {
			JSONObject o = ShopServer.pick(g, "id", "title");
			o.put("file_name", g.getJSONArray("images").getString(0));
			o.put("good_price", minPrice(g) == null ? "" : minPrice(g));
			o.put("isActivity", hasPromotion(g) ? 1 : 0);
			o.put("is_sell", g.getJSONArray("stores").isEmpty() ? 0 : 1);
			rows.add(o);
		}
		d.putAll(ShopServer.page(rows, r, "list", "total_page"));
		JSONObject cate = s.find("categories", "id", cateId);
		d.put("cate_name", cate == null ? "" : cate.getString("title"));
		JSONObject brand = brands == null ? null : s.find("brands", "id", brands.get(0));
		d.put("brand_name", brand == null ? "" : brand.getString("title"));
		return ShopServer.ok(d);
	}

	/** The cars the goods fits, as "brand series displacement year"; [] = fits every car. */
	private Object goodsCars(Req r) {
		JSONObject g = s.find("goods", "id", r.get("goodsId"));
		if (g == null) {
			return ShopServer.fail("该商品不存在");
		}
		JSONArray a = new JSONArray();
		for (Object id : g.getJSONArray("cars")) {
			a.add(carName(s.find("cars", "carId", id)));
		}
		return ShopServer.ok(a);
	}

	/** The spec chosen by sku, else the first; null for goods without specs. */
	static JSONObject spec(JSONObject g, String specId) {
		JSONArray specs = g.getJSONArray("specs");
		for (Object o : specs) {
			if (((JSONObject) o).getString("id").equals(specId)) {
				return (JSONObject) o;
			}
		}
		return specs.isEmpty() ? null : specs.getJSONObject(0);
	}

	/** Member price of a seller's goods in a spec. */
	static double price(JSONObject store, JSONObject spec) {
		return store.getDoubleValue("buy_price") + (spec == null ? 0 : spec.getDoubleValue("extra"));
	}

	private Object goodsDetail(Req r) {
		JSONObject g = s.find("goods", "id", r.get("goods_id"));
		if (g == null) {
			return ShopServer.fail("该商品不存在");
		}
		JSONObject user = r.optUser();
		JSONObject spec = spec(g, r.get("sku"));
		JSONObject brand = s.find("brands", "id", g.getString("brandId"));
		JSONObject d = new JSONObject(true);
		d.put("isCollection", user != null && fav(user, g) != null ? "1" : "0");
		JSONArray imgs = new JSONArray();
		for (int i = 0; i < g.getJSONArray("images").size(); i++) {
			JSONObject img = new JSONObject(true);
			img.put("file_name", g.getJSONArray("images").getString(i));
			img.put("is_default", i == 0 ? 1 : 0);
			imgs.add(img);
		}
		d.put("goods_images", imgs);
		JSONArray stores = new JSONArray();
		for (Object o : g.getJSONArray("stores")) {
			JSONObject st = (JSONObject) o;
			JSONObject seller = s.find("sellers", "sellerId", st.getString("sellerId"));
			JSONObject row = ShopServer.pick(st, "sku", "least_order_number", "is_order_multiple", "sales_volumn");
			row.put("company_name", seller.getString("companyName"));
			row.put("title", seller.getString("companyName"));
			row.put("seller_id", st.getString("sellerId"));
			row.put("goods_id", g.getString("id"));
			row.put("goods_code", g.getString("code"));
			row.put("good_price", ShopServer.money(g.getDoubleValue("good_price") + (spec == null ? 0 : spec.getDoubleValue("extra"))));
			row.put("buy_price", ShopServer.money(price(st, spec)));
			row.put("unit_title", g.getString("unit_title"));
			row.put("unit_value", g.getString("unit_value"));
			row.put("volumn", st.getIntValue("sales_volumn"));
			row.put("goodsPromotions", st.getJSONArray("promotions"));
			row.put("orderPromotions", seller.getJSONArray("orderPromotions"));
			stores.add(row);
		}
		d.put("goods_stores", stores);
		JSONObject info = ShopServer.pick(g, "title", "unit_title", "unit_value");
		info.put("brand_title", brand.getString("title"));
		info.put("goods_code", g.getString("code"));
		d.put("goods_info", info);
		JSONArray specs = new JSONArray();
		for (Object o : g.getJSONArray("specs")) {
			JSONObject sp = ShopServer.pick((JSONObject) o, "id", "title");
			sp.put("is_selected", sp.getString("id").equals(spec.getString("id")) ? 1 : 0);
			specs.add(sp);
		}
		d.put("goods_standards", specs);
		d.put("isActivity", hasPromotion(g) ? 1 : 0);
		StringBuilder html = new StringBuilder("<p>").append(g.getString("description")).append("</p><table>");
		for (Object p : g.getJSONArray("params")) {
			html.append("<tr><td>").append(((JSONArray) p).getString(0)).append("</td><td>").append(((JSONArray) p).getString(1)).append("</td></tr>");
		}
		html.append("</table>");
		for (Object img : g.getJSONArray("images")) {
			html.append("<img src=\"").append(img).append("\"/>");
		}
		d.put("detail_images", html.toString());
		return ShopServer.ok(d);
	}

	JSONObject fav(JSONObject user, JSONObject g) {
		for (JSONObject f : s.rows("favourites", "userId", user.getString("userId"))) {
			if (f.getString("goodsId").equals(g.getString("id"))) {
				return f;
			}
		}
		return null;
	}
}
