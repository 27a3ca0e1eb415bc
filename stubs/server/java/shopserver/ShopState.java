// Stand-in for the app's shop server: its data and rules. The state lives in memory for the run,
// seeded from /shop-data.json on the class path.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class ShopState {
    private static final int PAGE_SIZE = 6;
    private static final int ORDER_PAGE_SIZE = 5;
    private static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);
    private static final Set<String> PUBLIC = Set.of("countryCode", "login", "verifyOTP", "getCMSList");

    /** An error answer: a non-2xx status and its message. */
    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One call: query parameters, the JSON body (or the multipart text fields), photo count, token. */
    static final class Req {
        final Map<String, String> query;
        final JsonObject body;
        final int photos;
        final String token;

        Req(Map<String, String> query, JsonObject body, int photos, String token) {
            this.query = query;
            this.body = body;
            this.photos = photos;
            this.token = token;
        }

        String str(String key) {
            JsonElement e = body.get(key);
            if (e != null && !e.isJsonNull()) return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            return query.get(key);
        }

        int num(String key, int def) {
            String s = str(key);
            if (s == null || s.isBlank()) return def;
            try {
                return (int) Double.parseDouble(s.trim());
            } catch (NumberFormatException e) {
                throw new Fail(422, key + " must be a number");
            }
        }

        List<String> list(String key) {
            List<String> r = new ArrayList<>();
            JsonElement e = body.get(key);
            if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) r.add(x.getAsString());
            return r;
        }

        String need(String key) {
            String s = str(key);
            if (s == null || s.isBlank()) throw new Fail(422, key + " is required");
            return s.trim();
        }
    }

    private interface Handler {
        JsonObject run(Req r, User u);
    }

    private static final class Product {
        final JsonObject d;
        final int id, price, offer, images, cat;
        final List<Integer> values = new ArrayList<>();

        Product(JsonObject d) {
            this.d = d;
            id = i(d, "id");
            price = i(d, "price");
            offer = i(d, "offer_price");
            images = i(d, "images");
            cat = i(d, "category_id");
            for (JsonElement v : d.getAsJsonArray("values")) values.add(v.getAsInt());
        }

        String name() {
            return s(d, "name");
        }

        int unit() {
            return offer > 0 ? offer : price;
        }

        int pieces() {
            return i(d, "is_single_product") == 1 ? 1 : images;
        }

        /** The price of one unit in the cart: a catalogue is sold as the set of all its pieces. */
        int lineUnit() {
            return unit() * pieces();
        }

        String percent() {
            return offer > 0 ? Math.round((price - offer) * 100.0 / price) + "% off" : "";
        }

        JsonArray reviews() {
            return d.getAsJsonArray("reviews");
        }

        double avg() {
            double sum = 0;
            for (JsonElement r : reviews()) sum += i(r.getAsJsonObject(), "rating");
            return reviews().size() == 0 ? 0 : sum / reviews().size();
        }
    }

    private static final class Line {
        int id, qty, image;
        Product p;
        List<Integer> values;
    }

    private static final class Wish {
        int id;
        String deletedAt;
    }

    private static final class User {
        int id;
        String mobile, code, name = "", email = "", address = "", pincode = "", gst = "", details = "", created;
        final Map<Integer, Line> cart = new LinkedHashMap<>();
        final Map<Integer, Wish> wishes = new LinkedHashMap<>();
        final List<JsonObject> addresses = new ArrayList<>();
        final List<Order> orders = new ArrayList<>();
    }

    private static final class Order {
        int id, sub, disc, ship, charge;
        LocalDateTime placed, estimate, delivered;
        JsonObject gateway, address;
        String coupon, txn;
        final List<Item> items = new ArrayList<>();
    }

    private static final class Item {
        int id, qty, image, photos;
        Product p;
        List<Integer> values;
        String status = "0", note;
    }

    private final JsonObject seed;
    private final String base;
    private final PrintStream out;
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, Product> products = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> categories = new HashMap<>();
    private final Map<Integer, Integer> parents = new HashMap<>();
    private final Map<Integer, JsonObject> attributeOfValue = new HashMap<>();
    private final Map<Integer, String> valueNames = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, String[]> otps = new HashMap<>();
    private int nextUser = 1, nextLine = 1, nextWish = 1, nextAddress = 1, nextOrder = 1001, nextItem = 1;

    ShopState(String base, PrintStream out) {
        this.base = base;
        this.out = out;
        try (InputStream in = ShopState.class.getResourceAsStream("/shop-data.json")) {
            if (in == null) throw new IllegalStateException("shop-data.json is not on the class path");
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        for (JsonElement p : seed.getAsJsonArray("products")) {
            Product product = new Product(p.getAsJsonObject());
            products.put(product.id, product);
        }
        indexCategories(seed.getAsJsonArray("categories"), 0);
        for (JsonElement a : seed.getAsJsonArray("attributes")) {
            for (JsonElement v : a.getAsJsonObject().getAsJsonArray("values")) {
                attributeOfValue.put(i(v.getAsJsonObject(), "id"), a.getAsJsonObject());
                valueNames.put(i(v.getAsJsonObject(), "id"), s(v.getAsJsonObject(), "value"));
            }
        }
    }

    private void indexCategories(JsonArray nodes, int parent) {
        if (nodes == null) return;
        for (JsonElement n : nodes) {
            JsonObject c = n.getAsJsonObject();
            categories.put(i(c, "id"), c);
            parents.put(i(c, "id"), parent);
            indexCategories(c.getAsJsonArray("childs"), i(c, "id"));
        }
    }

    synchronized JsonObject call(String name, Req r) {
        Handler h = switch (name) {
            case "login" -> this::login;
            case "verifyOTP" -> this::verifyOtp;
            case "logout" -> (q, u) -> {
                tokens.remove(q.token);
                return ok("You are logged out", new JsonObject());
            };
            case "countryCode" -> (q, u) -> ok("Country codes", seed.get("countryCodes"));
            case "getCMSList" -> this::cms;
            case "websiteInformation" -> (q, u) -> ok("Website information", seed.get("websiteInformation"));
            case "logoWebsite" -> (q, u) -> ok("Logo", obj("logo", img("logo")));
            case "faqList" -> (q, u) -> ok("FAQ", seed.get("faq"));
            case "getBannerList" -> this::home;
            case "getCategoryList" -> (q, u) -> ok("Categories",
                    obj("webId", s(seed, "webId"), "category", tree(seed.getAsJsonArray("categories"), 0, 0)));
            case "getCategoryWiseProducts" -> this::categoryProducts;
            case "searchValues" -> this::searchValues;
            case "getProductDetails" -> this::productDetails;
            case "checkPincodeLocation" -> this::checkPincode;
            case "addWishList" -> this::toggleWish;
            case "getWishList" -> this::wishList;
            case "addCart" -> this::addCart;
            case "listCart" -> (q, u) -> cart(u);
            case "removeCart" -> this::removeCart;
            case "userDetails" -> (q, u) -> ok("User details", userJson(u));
            case "updateProfile" -> this::updateProfile;
            case "getAddressDetails" -> this::addresses;
            case "addAddressDetails" -> this::saveAddress;
            case "deleteAddress" -> this::deleteAddress;
            case "defaulAddressSet" -> (q, u) -> {
                JsonObject a = address(u, q.num("addressId", 0));
                makeDefault(u, a);
                return ok("Default address updated", addressJson(a));
            };
            case "getCountryList" -> (q, u) -> ok("Countries", seed.get("countries"));
            case "getStateList" -> (q, u) -> ok("States", children("states", "country_id", "countries", q.num("countryId", 0)));
            case "getCityList" -> (q, u) -> ok("Cities", children("cities", "state_id", "states", q.num("stateId", 0)));
            case "getCheckOutDetails" -> this::checkout;
            case "paymentOrder" -> this::placeOrder;
            case "couponList" -> (q, u) -> ok("Coupons", coupons());
            case "applyCoupon" -> this::applyCoupon;
            case "orderList" -> this::orderList;
            case "orderDetails" -> this::orderDetails;
            case "cancelOrderItem" -> this::cancelItem;
            case "returnOrderItem" -> this::returnItem;
            default -> throw new Fail(404, "Unknown call " + name);
        };
        User u = null;
        if (!PUBLIC.contains(name)) {
            u = r.token == null ? null : tokens.get(r.token);
            if (u == null) throw new Fail(401, "Your session has ended, please log in again");
        }
        return h.run(r, u);
    }

    // ---- login -------------------------------------------------------------------------------

    private JsonObject login(Req r, User none) {
        String mobile = r.need("mobile");
        if (!mobile.matches("\\d{6,16}")) throw new Fail(422, "Please enter a valid mobile number");
        String code = r.str("mobileCode") == null ? "" : r.str("mobileCode").trim();
        String otp = String.format("%04d", random.nextInt(10000));
        otps.put(mobile, new String[]{otp, code});
        out.println("OTP for " + mobile + ": " + otp);
        return ok("OTP sent to " + code + " " + mobile, obj("mobile", mobile, "mobileCode", code));
    }

    private JsonObject verifyOtp(Req r, User none) {
        String mobile = r.need("mobile");
        String[] pending = otps.get(mobile);
        if (pending == null || !pending[0].equals(r.need("otp"))) throw new Fail(422, "The OTP is not correct");
        otps.remove(mobile);
        User u = users.get(mobile);
        if (u == null) u = newUser(mobile, pending[1]);
        byte[] t = new byte[16];
        random.nextBytes(t);
        StringBuilder token = new StringBuilder();
        for (byte b : t) token.append(String.format("%02x", b));
        tokens.put(token.toString(), u);
        return ok("You are logged in", obj("token", token.toString(), "user", userJson(u),
                "curreny", seed.get("currency"), "cartCount", u.cart.size()));
    }

    /** A new user starts with one delivered past order, built from the seed like any other order. */
    private User newUser(String mobile, String code) {
        User u = new User();
        u.id = nextUser++;
        u.mobile = mobile;
        u.code = code;
        u.created = TS.format(now());
        users.put(mobile, u);
        JsonObject past = seed.getAsJsonObject("pastOrder");
        List<Line> lines = new ArrayList<>();
        for (JsonElement e : past.getAsJsonArray("items")) {
            JsonObject it = e.getAsJsonObject();
            Line l = new Line();
            l.p = product(i(it, "product_id"));
            l.qty = i(it, "qty");
            l.image = i(it, "image");
            l.values = new ArrayList<>();
            for (JsonElement v : it.getAsJsonArray("values")) l.values.add(v.getAsInt());
            lines.add(l);
        }
        JsonObject a = past.getAsJsonObject("address").deepCopy();
        a.addProperty("mobile", mobile);
        a.addProperty("mobile_c_code", code);
        LocalDateTime placed = now().minusDays(i(past, "placed_days_ago"));
        Order o = makeOrder(u, lines, addressJson(a), gateway(i(past, "gateway")), null, placed);
        o.delivered = now().minusDays(i(past, "delivered_days_ago"));
        for (Item it : o.items) it.status = "1";
        return u;
    }

    private JsonObject userJson(User u) {
        return obj("id", u.id, "name", u.name, "email", u.email, "mobile", u.mobile, "mobile_c_code", u.code,
                "profile_image", img("user-" + u.id), "address", u.address, "pincode", u.pincode,
                "gst_number", u.gst, "details", u.details, "status", 1, "created_at", u.created);
    }

    private JsonObject updateProfile(Req r, User u) {
        if (r.num("type", 0) == 1) {
            u.email = r.need("email");
        } else {
            u.name = r.need("name");
            u.email = opt(r, "email");
            u.address = opt(r, "address");
            u.pincode = opt(r, "pincode");
            u.details = opt(r, "details");
            u.gst = opt(r, "gstNumber");
        }
        return ok("Your profile is saved", obj("user", userJson(u)));
    }

    private JsonObject cms(Req r, User none) {
        String slug = r.need("slug");
        for (JsonElement p : seed.getAsJsonArray("cms")) {
            if (slug.equals(s(p.getAsJsonObject(), "slug"))) return ok(s(p.getAsJsonObject(), "title"), p);
        }
        throw new Fail(404, "No page " + slug);
    }

    // ---- catalogue ---------------------------------------------------------------------------

    private JsonObject home(Req r, User u) {
        List<Product> all = new ArrayList<>(products.values());
        all.sort(order("date_desc"));
        JsonObject data = obj("webId", s(seed, "webId"), "productList", page(all, Math.max(1, r.num("page", 1)), u));
        if (r.num("queryType", 0) == 1) {
            JsonArray banners = new JsonArray();
            for (JsonElement e : seed.getAsJsonArray("banners")) {
                JsonObject b = e.getAsJsonObject();
                banners.add(obj("id", i(b, "id"), "image_app_url", img("banner-" + i(b, "id")),
                        "redirection_type", i(b, "redirection_type"), "category_id", i(b, "category_id")));
            }
            JsonArray templates = new JsonArray();
            for (JsonElement e : seed.getAsJsonArray("templates")) {
                JsonObject t = e.getAsJsonObject();
                JsonArray tiles = new JsonArray();
                if (t.has("categories")) {
                    for (JsonElement c : t.getAsJsonArray("categories")) {
                        JsonObject cat = categories.get(c.getAsInt());
                        tiles.add(obj("id", i(t, "id") * 100 + tiles.size() + 1, "app_template_id", i(t, "id"),
                                "category_id", String.valueOf(i(cat, "id")), "product_id", "",
                                "image_app_url", img("tile-" + i(t, "id") + "-" + i(cat, "id")),
                                "categoryName", s(cat, "name"), "redirection_type", 1, "redirect_app_banner_id", 0,
                                "category", obj("id", i(cat, "id"), "name", s(cat, "name"))));
                    }
                }
                templates.add(obj("id", i(t, "id"), "section_type", i(t, "section_type"), "appbannerdetails", tiles));
            }
            data.add("getAppBanner", banners);
            data.add("getAppTemplate", templates);
        }
        return ok("Home", data);
    }

    /** Levels one and two carry their children in "childs"; the app reads level three's from "childArrayList". */
    private JsonArray tree(JsonArray nodes, int depth, int parent) {
        JsonArray r = new JsonArray();
        for (JsonElement n : nodes) {
            JsonObject c = n.getAsJsonObject();
            int id = i(c, "id");
            JsonObject o = obj("id", id, "name", s(c, "name"), "parent_id", String.valueOf(parent),
                    "slug", slug(s(c, "name")), "title", s(c, "name"), "banner", img("category-" + id),
                    "order_no", r.size() + 1, "status", 1);
            JsonArray kids = c.getAsJsonArray("childs");
            if (depth < 2) o.add("childs", kids == null ? new JsonArray() : tree(kids, depth + 1, id));
            else if (kids != null) o.add("childArrayList", tree(kids, depth + 1, id));
            r.add(o);
        }
        return r;
    }

    private JsonObject categoryProducts(Req r, User u) {
        int catId = r.num("categoryId", 0);
        JsonObject cat = null;
        if (catId > 0) {
            cat = categories.get(catId);
            if (cat == null) throw new Fail(404, "No category " + catId);
        }
        String text = r.num("searchType", 0) == 1 ? r.str("searchText") : null;
        List<Product> found = new ArrayList<>();
        for (Product p : products.values()) {
            if ((cat == null || inCategory(p.cat, catId)) && matches(p, text)) found.add(p);
        }
        Map<Integer, Set<String>> filter = new HashMap<>();
        String param = r.str("searchParam");
        if (param != null && !param.isBlank()) {
            for (String part : param.split(",")) {
                int cut = part.indexOf('_');
                if (cut <= 0) throw new Fail(422, "Bad filter " + part);
                int attr;
                try {
                    attr = Integer.parseInt(part.substring(0, cut).trim());
                } catch (NumberFormatException e) {
                    throw new Fail(422, "Bad filter " + part);
                }
                filter.computeIfAbsent(attr, k -> new HashSet<>()).add(part.substring(cut + 1).trim().toLowerCase(Locale.ROOT));
            }
        }
        List<Product> list = new ArrayList<>();
        for (Product p : found) {
            boolean pass = true;
            for (Map.Entry<Integer, Set<String>> f : filter.entrySet()) {
                boolean any = false;
                for (int v : p.values) {
                    any |= i(attributeOfValue.get(v), "id") == f.getKey()
                            && f.getValue().contains(valueNames.get(v).toLowerCase(Locale.ROOT));
                }
                pass &= any;
            }
            if (pass) list.add(p);
        }
        list.sort(order(r.str("sortParam")));
        JsonObject data = obj("productList", page(list, Math.max(1, r.num("page", 1)), u), "attributes", filters(found));
        if (cat != null) data.addProperty("categoryName", s(cat, "name"));
        return ok(list.isEmpty() ? "No products found" : "Products", data);
    }

    private boolean inCategory(int cat, int wanted) {
        for (Integer c = cat; c != null && c != 0; c = parents.get(c)) if (c == wanted) return true;
        return false;
    }

    private boolean matches(Product p, String text) {
        if (text == null || text.isBlank()) return true;
        StringBuilder hay = new StringBuilder(p.name());
        for (Integer c = p.cat; c != null && c != 0; c = parents.get(c)) hay.append(' ').append(s(categories.get(c), "name"));
        for (int v : p.values) hay.append(' ').append(valueNames.get(v));
        for (Map.Entry<String, JsonElement> e : p.d.getAsJsonObject("properties").entrySet()) hay.append(' ').append(e.getValue().getAsString());
        String h = hay.toString().toLowerCase(Locale.ROOT);
        for (String word : text.trim().toLowerCase(Locale.ROOT).split("\\s+")) if (!h.contains(word)) return false;
        return true;
    }

    private Comparator<Product> order(String sort) {
        Comparator<Product> newest = Comparator.comparing((Product p) -> s(p.d, "created_at")).reversed();
        if (sort == null || sort.isBlank() || sort.equals("date_desc")) return newest;
        switch (sort) {
            case "price_asc":
                return Comparator.comparingInt(Product::unit).thenComparing(newest);
            case "price_desc":
                return Comparator.comparingInt(Product::unit).reversed().thenComparing(newest);
            case "rating_desc":
                return Comparator.comparingDouble(Product::avg).reversed()
                        .thenComparing(Comparator.comparingInt((Product p) -> p.reviews().size()).reversed())
                        .thenComparing(newest);
            default:
                throw new Fail(422, "Unknown sortParam " + sort);
        }
    }

    private JsonObject page(List<Product> list, int page, User u) {
        JsonArray data = new JsonArray();
        for (int k = (page - 1) * PAGE_SIZE; k < Math.min(list.size(), page * PAGE_SIZE); k++) data.add(listJson(list.get(k), u));
        return obj("current_page", page, "data", data, "total", list.size(),
                "last_page", Math.max(1, (list.size() + PAGE_SIZE - 1) / PAGE_SIZE), "per_page", PAGE_SIZE);
    }

    /** The filter choices: each attribute with the values the given products have. The app's two filter
     *  models have no no-argument constructor, so every key they read is sent. */
    private JsonArray filters(List<Product> list) {
        JsonArray r = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("attributes")) {
            JsonObject a = e.getAsJsonObject();
            int aid = i(a, "id");
            JsonArray values = new JsonArray();
            for (JsonElement v : a.getAsJsonArray("values")) {
                int vid = i(v.getAsJsonObject(), "id");
                boolean used = false;
                for (Product p : list) used |= p.values.contains(vid);
                if (used) {
                    values.add(obj("id", vid, "value", valueNames.get(vid), "attribute_set_attribute_id", aid,
                            "user_id", 0, "created_at", "", "updated_at", "", "deleted_at", ""));
                }
            }
            if (values.size() > 0) {
                r.add(obj("id", aid, "attribute_id", aid, "attribute_set_id", 1, "user_id", 0, "created_at", "",
                        "updated_at", "", "deleted_at", "", "attribute", obj("id", aid, "name", s(a, "name"), "status", 1),
                        "values", values));
            }
        }
        return r;
    }

    private JsonObject searchValues(Req r, User u) {
        JsonArray names = new JsonArray();
        for (Product p : products.values()) if (matches(p, r.str("searchText"))) names.add(p.name());
        return ok("Suggestions", names);
    }

    /** A product as the app's list model reads it (home, category, search, wishlist). */
    private JsonObject listJson(Product p, User u) {
        JsonObject d = p.d;
        return obj("id", p.id, "product_id", p.id, "change_product_name", p.name(), "product_slug", slug(p.name()),
                "change_price", String.valueOf(p.price), "change_offer_price", p.offer > 0 ? String.valueOf(p.offer) : "",
                "percantage", p.percent(), "rating", p.reviews().size() > 0 ? String.format(Locale.ROOT, "%.1f", p.avg()) : "",
                "stock", d.get("stock").getAsBoolean(), "images", images(p), "images_count", p.images,
                "totalPrice", p.lineUnit(), "minimum_order_qty", i(d, "minimum_order_qty"),
                "cod_enable", i(d, "cod_enable"), "free_shipping", i(d, "free_shipping"), "easy_return", i(d, "easy_return"),
                "is_single_product", i(d, "is_single_product"), "status", 1, "weight", s(d, "weight"),
                "delivery_time", String.valueOf(i(d, "delivery_days")), "description", s(d, "description"),
                "created_at", s(d, "created_at"), "attributes", attributes(p), "property", properties(p),
                "wishlist", wishJson(u, p));
    }

    private int imageId(Product p, int n) {
        return 5000 + p.id * 10 + n;
    }

    private String imageUrl(Product p, int n) {
        return img("product-" + p.id + "-" + n);
    }

    private JsonArray images(Product p) {
        JsonArray r = new JsonArray();
        for (int n = 1; n <= p.images; n++) {
            r.add(obj("id", imageId(p, n), "is_future_image", n == 1 ? 1 : 0, "product_image_url", imageUrl(p, n),
                    "created_at", s(p.d, "created_at"), "updated_at", s(p.d, "created_at"), "deleted_at", ""));
        }
        return r;
    }

    /** The product's attributes, each with the values it comes in. */
    private JsonArray attributes(Product p) {
        JsonArray r = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("attributes")) {
            JsonObject a = e.getAsJsonObject();
            JsonArray values = new JsonArray();
            for (int v : p.values) {
                if (attributeOfValue.get(v) == a) {
                    values.add(obj("id", v, "value", valueNames.get(v), "attribute_set_attribute_id", i(a, "id")));
                }
            }
            if (values.size() > 0) r.add(obj("id", i(a, "id"), "name", s(a, "name"), "values", values));
        }
        return r;
    }

    private JsonArray properties(Product p) {
        JsonArray r = new JsonArray();
        for (Map.Entry<String, JsonElement> e : p.d.getAsJsonObject("properties").entrySet()) {
            int pid = Integer.parseInt(e.getKey());
            String name = "";
            for (JsonElement x : seed.getAsJsonArray("properties")) if (i(x.getAsJsonObject(), "id") == pid) name = s(x.getAsJsonObject(), "name");
            r.add(obj("id", p.id * 10 + pid, "product_id", p.id, "property_id", pid, "value", e.getValue().getAsString(),
                    "properites", obj("id", pid, "name", name, "specification_id", 1)));
        }
        return r;
    }

    private JsonObject productDetails(Req r, User u) {
        Product p = product(r.num("productId", 0));
        JsonObject d = p.d;
        int[] stars = new int[6];
        JsonArray reviews = new JsonArray();
        for (JsonElement e : p.reviews()) {
            JsonObject v = e.getAsJsonObject();
            int rid = i(v, "id");
            stars[i(v, "rating")]++;
            JsonArray pics = new JsonArray();
            for (int k = 1; k <= i(v, "images"); k++) {
                pics.add(obj("id", rid * 10 + k, "product_rating_image_url", img("review-" + rid + "-" + k),
                        "product_rating_id", rid, "user_id", 0, "website_id", 1, "image", "review-" + rid + "-" + k + ".png"));
            }
            reviews.add(obj("id", rid, "user_id", 0, "review", s(v, "review"), "rating", String.valueOf(i(v, "rating")),
                    "user", obj("id", 0, "name", s(v, "user")), "product_rating_image", pics));
        }
        JsonObject all = new JsonObject();
        for (int k = 1; k <= 5; k++) all.addProperty(String.valueOf(k), String.valueOf(stars[k]));
        JsonObject product = obj("id", p.id, "name", p.name(), "minimum_order_qty", i(d, "minimum_order_qty"),
                "is_single_product", i(d, "is_single_product"), "totalPrice", p.lineUnit(),
                "change_price", String.valueOf(p.price), "change_offer_price", p.offer > 0 ? String.valueOf(p.offer) : "",
                "percentage", p.percent(), "weight", s(d, "weight"), "images", images(p),
                "stock", d.get("stock").getAsBoolean(), "wishlist", wishJson(u, p), "product_all_ratings", all,
                "sum_product_rating", String.valueOf(reviews.size()),
                "avg_product_rating", String.format(Locale.ROOT, "%.1f", p.avg()), "product_rating", reviews,
                "change_delivery_time", String.valueOf(i(d, "delivery_days")), "cod_enable", i(d, "cod_enable"),
                "free_shipping", i(d, "free_shipping"), "easy_return", i(d, "easy_return"),
                "property", properties(p), "description", s(d, "description"));
        return ok(p.name(), obj("checkIsCod", i(d, "cod_enable") == 1 ? 0 : 1, "product", product,
                "attributes", attributes(p),
                "orderReturnDays", i(d, "easy_return") == 1 ? i(d, "return_days") + " Days" : null,
                "returnText", s(seed, "returnText")));
    }

    /** Days to deliver to a pincode: its first digit is its zone; zones 1 to 8 are served, further from the warehouse takes longer. */
    private int deliveryDays(String pin, int baseDays) {
        int zone = pin.isEmpty() ? 0 : pin.charAt(0) - '0';
        if (zone < 1 || zone > 8) return -1;
        return baseDays + Math.abs(zone - i(seed, "warehousePinZone"));
    }

    private JsonObject checkPincode(Req r, User u) {
        String pin = r.str("pin_code") == null ? r.str("deliveryPostCode") : r.str("pin_code");
        if (pin == null || !pin.trim().matches("\\d{6}")) throw new Fail(422, "Please enter a valid 6-digit pincode");
        pin = pin.trim();
        Product p = product(r.num("productId", 0));
        int days = deliveryDays(pin, i(p.d, "delivery_days"));
        if (days < 0) return ok("Sorry, we do not deliver to " + pin + " yet", obj("deliverable", false));
        boolean cod = i(p.d, "cod_enable") == 1 && r.num("cod", 0) != 1;
        return ok("Delivery to " + pin + " in " + days + " days, cash on delivery " + (cod ? "available" : "not available"),
                obj("deliverable", true, "days", days, "cod", cod ? 1 : 0));
    }

    // ---- wishlist ----------------------------------------------------------------------------

    /** An active entry has no deleted_at; a removed one has its time. No entry: not in the wishlist. */
    private JsonObject wishJson(User u, Product p) {
        Wish w = u.wishes.get(p.id);
        return w == null ? null : obj("id", w.id, "product_id", p.id, "deleted_at", w.deletedAt);
    }

    private JsonObject toggleWish(Req r, User u) {
        Product p = product(r.num("productId", 0));
        Wish w = u.wishes.get(p.id);
        boolean added = w == null || w.deletedAt != null;
        if (w == null) {
            w = new Wish();
            w.id = nextWish++;
            u.wishes.put(p.id, w);
        }
        w.deletedAt = added ? null : TS.format(now());
        return ok(added ? "Product saved in your wishlist" : "Product removed from your wishlist", obj("wishlist", wishJson(u, p)));
    }

    private JsonObject wishList(Req r, User u) {
        JsonArray list = new JsonArray();
        for (Map.Entry<Integer, Wish> e : u.wishes.entrySet()) {
            if (e.getValue().deletedAt == null) list.add(listJson(products.get(e.getKey()), u));
        }
        return ok(list.size() == 0 ? "Your wishlist is empty" : "Wishlist", list);
    }

    // ---- cart --------------------------------------------------------------------------------

    /** The chosen value ids: each must belong to the product, one per attribute, every attribute chosen. */
    private List<Integer> chosenValues(Product p, List<String> ids) {
        Map<JsonObject, Integer> byAttribute = new HashMap<>();
        for (String s : ids) {
            int v;
            try {
                v = Integer.parseInt(s.trim());
            } catch (NumberFormatException e) {
                throw new Fail(422, "Bad option " + s);
            }
            if (!p.values.contains(v)) throw new Fail(422, "Option " + v + " is not available for " + p.name());
            if (byAttribute.put(attributeOfValue.get(v), v) != null) {
                throw new Fail(422, "Please choose one " + s(attributeOfValue.get(v), "name"));
            }
        }
        List<Integer> chosen = new ArrayList<>();
        for (JsonElement a : attributes(p)) {
            Integer v = null;
            for (Map.Entry<JsonObject, Integer> e : byAttribute.entrySet()) {
                if (i(e.getKey(), "id") == i(a.getAsJsonObject(), "id")) v = e.getValue();
            }
            if (v == null) throw new Fail(422, "Please choose a " + s(a.getAsJsonObject(), "name"));
            chosen.add(v);
        }
        return chosen;
    }

    private int chosenImage(Product p, List<String> ids) {
        if (ids.isEmpty()) return 0;
        int n;
        try {
            n = Integer.parseInt(ids.get(0).trim()) - imageId(p, 0);
        } catch (NumberFormatException e) {
            n = 0;
        }
        if (n < 1 || n > p.images) throw new Fail(422, "Image " + ids.get(0) + " is not one of " + p.name());
        return n;
    }

    private JsonObject addCart(Req r, User u) {
        Product p = product(r.num("productId", 0));
        List<Integer> values = chosenValues(p, r.list("attrs"));
        int image = chosenImage(p, r.list("singleProductImage"));
        int min = i(p.d, "minimum_order_qty");
        int cartId = r.num("cartId", 0);
        if (cartId > 0) {
            Line l = u.cart.get(cartId);
            if (l == null || l.p != p) throw new Fail(404, "This item is no longer in your cart");
            int qty = r.num("qty", l.qty);
            if (qty < min) throw new Fail(422, "The minimum quantity of " + p.name() + " is " + min);
            l.qty = qty;
            l.values = values;
            if (image > 0) l.image = image;
            return ok("Your cart is updated", obj("type", 3, "cartId", l.id, "cartCount", u.cart.size()));
        }
        if (!p.d.get("stock").getAsBoolean()) throw new Fail(422, p.name() + " is out of stock");
        int qty = Math.max(r.num("qty", 1), min);
        int img = image > 0 ? image : 1;
        for (Line l : u.cart.values()) {
            if (l.p == p && l.values.equals(values) && l.image == img) {
                l.qty += qty;
                return ok(p.name() + " quantity is now " + l.qty, obj("type", 2, "cartId", l.id, "cartCount", u.cart.size()));
            }
        }
        Line l = new Line();
        l.id = nextLine++;
        l.p = p;
        l.qty = qty;
        l.values = values;
        l.image = img;
        u.cart.put(l.id, l);
        return ok(p.name() + " added to your cart", obj("type", 1, "cartId", l.id, "cartCount", u.cart.size()));
    }

    private JsonObject cart(User u) {
        JsonArray lines = new JsonArray();
        for (Line l : u.cart.values()) {
            Product p = l.p;
            int min = i(p.d, "minimum_order_qty");
            JsonArray qty = new JsonArray();
            for (int q = min; q <= Math.max(min + 9, l.qty); q++) qty.add(obj("value", String.valueOf(q), "isSelected", q == l.qty));
            JsonArray attrs = new JsonArray();
            attrs.add(obj("name", "Qty: " + l.qty, "values", qty));
            attrs.addAll(attributes(p));
            StringBuilder ids = new StringBuilder();
            for (int v : l.values) ids.append(ids.length() > 0 ? "," : "").append(v);
            lines.add(obj("cartId", l.id, "product_id", p.id, "change_product_name", p.name(),
                    "product_price", String.valueOf(p.lineUnit()), "percentage", p.percent(),
                    "easy_return", i(p.d, "easy_return") == 1 ? i(p.d, "return_days") : 0, "qty", l.qty,
                    "is_single_product", i(p.d, "is_single_product"),
                    "product_image", obj("id", imageId(p, l.image), "product_image_url", imageUrl(p, l.image)),
                    "attributes_id", ids.toString(), "attributes", attrs, "wishlist", wishJson(u, p)));
        }
        int[] t = totals(new ArrayList<>(u.cart.values()), null);
        return ok(lines.size() == 0 ? "Your cart is empty" : "Cart", obj("cartList", lines, "cartCount", lines.size(),
                "totalPrice", t[0], "shippingAmount", t[2], "totalAmount", t[3]));
    }

    private JsonObject removeCart(Req r, User u) {
        if (u.cart.remove(r.num("cartId", 0)) == null) throw new Fail(404, "This item is no longer in your cart");
        return ok("Removed from your cart", obj("cartCount", u.cart.size()));
    }

    // ---- addresses ---------------------------------------------------------------------------

    private JsonObject place(String list, int id) {
        for (JsonElement e : seed.getAsJsonArray(list)) if (i(e.getAsJsonObject(), "id") == id) return e.getAsJsonObject();
        return null;
    }

    private JsonArray children(String list, String parentKey, String parentList, int parent) {
        if (place(parentList, parent) == null) throw new Fail(404, "No entry " + parent + " in " + parentList);
        JsonArray r = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray(list)) if (i(e.getAsJsonObject(), parentKey) == parent) r.add(e);
        return r;
    }

    private JsonObject addressJson(JsonObject a) {
        JsonObject o = a.deepCopy();
        o.add("country", place("countries", i(a, "country_id")));
        o.add("state", place("states", i(a, "state_id")));
        o.add("city", place("cities", i(a, "city_id")));
        return o;
    }

    private JsonObject address(User u, int id) {
        for (JsonObject a : u.addresses) if (i(a, "id") == id) return a;
        throw new Fail(404, "No address " + id);
    }

    private void makeDefault(User u, JsonObject a) {
        for (JsonObject x : u.addresses) x.addProperty("is_default", x == a ? 1 : 0);
    }

    /** An empty address book is answered without response_data: that is what shows the app's "no address" text. */
    private JsonObject addresses(Req r, User u) {
        JsonArray list = new JsonArray();
        String one = r.str("addressId");
        if (one != null && !one.isBlank()) list.add(addressJson(address(u, r.num("addressId", 0))));
        else for (JsonObject a : u.addresses) list.add(addressJson(a));
        return list.size() == 0 ? obj("response_message", "No address yet") : ok("Addresses", list);
    }

    private JsonObject saveAddress(Req r, User u) {
        int id = r.num("addressId", 0);
        JsonObject a = id > 0 ? address(u, id) : new JsonObject();
        String mobile = r.need("addressMobile");
        if (!mobile.matches("\\d{6,16}")) throw new Fail(422, "Please enter a valid mobile number");
        int country = r.num("countryId", 0), state = r.num("stateId", 0), city = r.num("cityId", 0);
        JsonObject st = place("states", state), ci = place("cities", city);
        if (place("countries", country) == null || st == null || ci == null
                || i(st, "country_id") != country || i(ci, "state_id") != state) {
            throw new Fail(422, "Please choose the country, state and city again");
        }
        String[][] fields = {{"address", r.need("address")}, {"address_name", r.need("addressName")}, {"mobile", mobile},
                {"landmark", opt(r, "landmark")}, {"zipcode", r.need("pincode")}, {"mobile_c_code", opt(r, "mobileCode")},
                {"type", opt(r, "addressType")}, {"updated_at", TS.format(now())}};
        if (id == 0) {
            a.addProperty("id", nextAddress++);
            a.addProperty("user_id", u.id);
            a.addProperty("is_default", 0);
            a.addProperty("created_at", TS.format(now()));
            a.addProperty("deleted_at", "");
            a.addProperty("affiliate_custom_field", "");
            u.addresses.add(a);
        }
        for (String[] f : fields) a.addProperty(f[0], f[1]);
        a.addProperty("country_id", country);
        a.addProperty("state_id", state);
        a.addProperty("city_id", city);
        boolean hasDefault = false;
        for (JsonObject x : u.addresses) hasDefault |= i(x, "is_default") == 1;
        if (r.num("defaultAddress", 0) == 1 || !hasDefault) makeDefault(u, a);
        return ok(id > 0 ? "Address updated" : "Address added", addressJson(a));
    }

    private JsonObject deleteAddress(Req r, User u) {
        JsonObject a = address(u, r.num("addressId", 0));
        if (i(a, "is_default") == 1) throw new Fail(422, "The default address can't be deleted");
        u.addresses.remove(a);
        return ok("Address deleted", obj("addressId", i(a, "id")));
    }

    // ---- checkout and orders -----------------------------------------------------------------

    private JsonObject gateway(int id) {
        for (JsonElement e : seed.getAsJsonArray("gateways")) if (i(e.getAsJsonObject(), "id") == id) return e.getAsJsonObject();
        throw new Fail(422, "Please choose a payment method");
    }

    private JsonArray coupons() {
        JsonArray r = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("coupons")) {
            if (!LocalDate.parse(s(e.getAsJsonObject(), "validity")).isBefore(LocalDate.now())) r.add(e);
        }
        return r;
    }

    private JsonObject coupon(String code, int subTotal) {
        for (JsonElement e : coupons()) {
            JsonObject c = e.getAsJsonObject();
            if (s(c, "code").equalsIgnoreCase(code.trim())) {
                int min = i(c, "minimum_amount");
                if (subTotal < min) {
                    throw new Fail(422, "Coupon " + s(c, "code") + " needs an order of at least ₹" + min
                            + ": add ₹" + (min - subTotal) + " more");
                }
                return c;
            }
        }
        throw new Fail(422, "Coupon " + code + " is not valid");
    }

    /** Sub total, discount, shipping, grand total. */
    private int[] totals(List<Line> lines, JsonObject coupon) {
        int sub = 0;
        boolean free = true;
        for (Line l : lines) {
            sub += l.p.lineUnit() * l.qty;
            free &= i(l.p.d, "free_shipping") == 1;
        }
        int disc = coupon == null ? 0 : sub * i(coupon, "discount_value") / 100;
        JsonObject shipping = seed.getAsJsonObject("shipping");
        int ship = lines.isEmpty() || free || sub - disc >= i(shipping, "freeAbove") ? 0 : i(shipping, "charge");
        return new int[]{sub, disc, ship, sub - disc + ship};
    }

    private int days(JsonObject address, List<Line> lines) {
        int base = 0;
        for (Line l : lines) base = Math.max(base, i(l.p.d, "delivery_days"));
        int days = deliveryDays(s(address, "zipcode"), base);
        if (days < 0) throw new Fail(422, "Sorry, we do not deliver to " + s(address, "zipcode") + " yet");
        return days;
    }

    private boolean codAllowed(List<Line> lines) {
        boolean cod = true;
        for (Line l : lines) cod &= i(l.p.d, "cod_enable") == 1;
        return cod;
    }

    private List<Line> cartLines(User u) {
        if (u.cart.isEmpty()) throw new Fail(422, "Your cart is empty");
        return new ArrayList<>(u.cart.values());
    }

    private JsonObject checkout(Req r, User u) {
        JsonObject a = address(u, r.num("address_id", 0));
        List<Line> lines = cartLines(u);
        int days = days(a, lines);
        String type = r.str("type");
        JsonObject coupon = "1".equals(type) ? coupon(r.need("couponCode"), totals(lines, null)[0]) : null;
        int[] t = totals(lines, coupon);
        JsonArray gateways = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("gateways")) {
            JsonObject g = e.getAsJsonObject();
            JsonArray keys = new JsonArray();
            for (JsonElement k : g.getAsJsonArray("keys")) keys.add(obj("value", obj("value", k.getAsString())));
            gateways.add(obj("id", i(g, "id"), "name", s(g, "name"), "description", s(g, "description"),
                    "payumoney_success_url", s(g, "payumoney_success_url"),
                    "payumoney_failure_url", s(g, "payumoney_failure_url"), "keys", keys));
        }
        JsonArray items = new JsonArray();
        for (Line l : lines) items.add(obj("product_id", l.p.id, "change_product_name", l.p.name(), "qty", l.qty));
        String message = coupon != null ? "Coupon " + s(coupon, "code") + " applied"
                : "2".equals(type) ? "Coupon removed" : "Checkout";
        return ok(message, obj("gateway", obj("cod_enable", codAllowed(lines) ? 1 : 0, "gateway_list", gateways),
                "product_total_amount", obj("sub_total", t[0], "discount_amount", t[1], "shipping_address_price", t[2],
                        "grand_total", t[3]),
                "product", items, "couponList", coupons(), "delivery_days", days));
    }

    private JsonObject applyCoupon(Req r, User u) {
        int sub = totals(cartLines(u), null)[0];
        JsonObject c = coupon(r.need("couponCode"), sub);
        int disc = sub * i(c, "discount_value") / 100;
        return ok("Coupon " + s(c, "code") + " saves you ₹" + disc, obj("code", s(c, "code"), "discount_amount", disc));
    }

    private Order makeOrder(User u, List<Line> lines, JsonObject address, JsonObject gateway, JsonObject coupon,
                            LocalDateTime placed) {
        Order o = new Order();
        o.id = nextOrder++;
        o.placed = placed;
        o.estimate = placed.plusDays(days(address, lines));
        o.gateway = gateway;
        o.address = address;
        o.coupon = coupon == null ? null : s(coupon, "code");
        int[] t = totals(lines, coupon);
        o.sub = t[0];
        o.disc = t[1];
        o.ship = t[2];
        o.charge = i(gateway, "charge");
        for (Line l : lines) {
            Item it = new Item();
            it.id = nextItem++;
            it.p = l.p;
            it.qty = l.qty;
            it.values = l.values;
            it.image = l.image;
            o.items.add(it);
        }
        u.orders.add(0, o);
        return o;
    }

    private JsonObject placeOrder(Req r, User u) {
        JsonObject a = address(u, r.num("address_id", 0));
        List<Line> lines = cartLines(u);
        int gid = r.num("gateway", 0);
        JsonObject g = gateway(gid);
        if (gid == 3 && !codAllowed(lines)) throw new Fail(422, "Cash on delivery is not available for every item in your cart");
        String code = r.str("couponCode");
        JsonObject coupon = code == null || code.isBlank() ? null : coupon(code, totals(lines, null)[0]);
        Order o = makeOrder(u, lines, addressJson(a), g, coupon, now());
        o.txn = r.str("transactionId");
        u.cart.clear();
        return ok("Your order " + o.id + " is placed", obj("orderId", o.id, "cartCount", 0));
    }

    private static String listLabel(String status) {
        switch (status) {
            case "0": return "Order Placed";
            case "1": return "Delivered";
            case "2": return "Cancelled";
            case "3": return "Return Requested";
            default: return "";
        }
    }

    /** The label is also the item's button: "Cancel Item" and "Return" open the app's sheets. */
    private static String detailLabel(String status) {
        switch (status) {
            case "0": return "Cancel Item";
            case "1": return "Return";
            default: return listLabel(status);
        }
    }

    private String itemPrice(Item it, boolean offer) {
        int v = offer ? it.p.offer : it.p.price;
        return offer && v == 0 ? null : String.valueOf(v * it.p.pieces());
    }

    private JsonObject orderList(Req r, User u) {
        int page = Math.max(1, r.num("page", 1));
        int items = 0;
        for (Order o : u.orders) items += o.items.size();
        JsonArray data = new JsonArray();
        for (int k = (page - 1) * ORDER_PAGE_SIZE; k < Math.min(u.orders.size(), page * ORDER_PAGE_SIZE); k++) {
            Order o = u.orders.get(k);
            JsonArray list = new JsonArray();
            for (Item it : o.items) {
                LocalDateTime when = "1".equals(it.status) ? o.delivered : "0".equals(it.status) ? o.estimate : null;
                list.add(obj("id", it.id, "orderId", o.id, "order", obj("id", o.id, "orderid", String.valueOf(o.id)),
                        "order_created_at", DAY.format(o.placed), "product_image_url", imageUrl(it.p, it.image),
                        "product", obj("id", it.p.id, "name", it.p.name()), "order_status", listLabel(it.status),
                        "status", it.status, "order_delivery_at", when == null ? null : DAY.format(when),
                        "offer_price", itemPrice(it, true), "price", itemPrice(it, false)));
            }
            data.add(obj("id", o.id, "orderid", String.valueOf(o.id), "order_item_order_by", list));
        }
        return ok(u.orders.isEmpty() ? "No orders yet" : "Orders", obj("current_page", page, "data", data,
                "total", items, "last_page", Math.max(1, (u.orders.size() + ORDER_PAGE_SIZE - 1) / ORDER_PAGE_SIZE),
                "per_page", ORDER_PAGE_SIZE));
    }

    private Order order(User u, int id) {
        for (Order o : u.orders) if (o.id == id) return o;
        throw new Fail(404, "No order " + id);
    }

    private Object[] item(User u, int id) {
        for (Order o : u.orders) for (Item it : o.items) if (it.id == id) return new Object[]{o, it};
        throw new Fail(404, "No order item " + id);
    }

    private JsonObject orderDetails(Req r, User u) {
        Order o = order(u, r.num("orderId", 0));
        JsonArray items = new JsonArray();
        for (Item it : o.items) {
            JsonArray attrs = new JsonArray();
            for (int v : it.values) attrs.add(obj("attr", obj("name", s(attributeOfValue.get(v), "name")), "value", valueNames.get(v)));
            items.add(obj("id", it.id, "orderId", o.id, "product_id", String.valueOf(it.p.id),
                    "product", obj("name", it.p.name(), "price", itemPrice(it, false), "offer_price", itemPrice(it, true)),
                    "order_created_at", DAY.format(o.placed), "status", it.status, "order_status", detailLabel(it.status),
                    "quantity", it.qty, "product_image_url", imageUrl(it.p, it.image), "product_attr_id", attrs));
        }
        JsonArray data = new JsonArray();
        data.add(obj("id", o.id, "orderid", String.valueOf(o.id), "gatewayname", obj("id", i(o.gateway, "id"), "name", s(o.gateway, "name")),
                "order_item", items, "useraddress", o.address, "amount", o.sub, "discount_amount", o.disc,
                "shippingAmount", o.ship, "payment_gateway_charge", o.charge, "final_amount", o.sub - o.disc + o.ship + o.charge,
                "coupon_code", o.coupon, "transaction_id", o.txn));
        return ok("Order " + o.id, data);
    }

    private JsonObject cancelItem(Req r, User u) {
        Object[] found = item(u, r.num("orderItemId", 0));
        Order o = (Order) found[0];
        Item it = (Item) found[1];
        if (r.num("orderId", o.id) != o.id) throw new Fail(404, "No order item " + it.id + " in order " + r.str("orderId"));
        if (!"0".equals(it.status)) throw new Fail(422, "This item can no longer be cancelled");
        it.status = "2";
        it.note = opt(r, "cancel_reason") + (r.str("link") == null ? "" : " " + r.str("link"));
        return ok(it.p.name() + " is cancelled", obj("orderItemId", it.id, "status", it.status));
    }

    private JsonObject returnItem(Req r, User u) {
        Item it = (Item) item(u, r.num("orderItemId", 0))[1];
        if (!"1".equals(it.status)) throw new Fail(422, "Only a delivered item can be returned");
        int reason = r.num("status", 0);
        if (reason < 1 || reason > 4) throw new Fail(422, "Please choose a reason for the return");
        it.note = reason == 4 ? r.need("returnOtherReason") : opt(r, "returnReason");
        it.photos = r.photos;
        it.status = "3";
        return ok("Return requested for " + it.p.name(), obj("orderItemId", it.id, "status", it.status, "photos", it.photos));
    }

    // ---- helpers -----------------------------------------------------------------------------

    private Product product(int id) {
        Product p = products.get(id);
        if (p == null) throw new Fail(404, "No product " + id);
        return p;
    }

    private String img(String name) {
        return base + "/images/" + name + ".png";
    }

    private static LocalDateTime now() {
        return LocalDateTime.now().withNano(0);
    }

    private static String opt(Req r, String key) {
        String s = r.str(key);
        return s == null ? "" : s.trim();
    }

    private static String slug(String name) {
        return name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }

    private static int i(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** A JSON object from key/value pairs; a null value leaves its key out (the app reads JSON null as "null"). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) {
            Object v = kv[k + 1];
            if (v instanceof JsonElement) o.add((String) kv[k], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[k], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[k], (Boolean) v);
            else if (v != null) o.addProperty((String) kv[k], v.toString());
        }
        return o;
    }

    static JsonObject ok(String message, Object data) {
        return obj("response_message", message, "response_data", data);
    }
}
