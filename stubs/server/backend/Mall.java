// Mall endpoints of the backend stand-in: goods, cart, bills, shop orders, comments, complaints and payment.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer.Fail;
import backend.BackendServer.Req;

final class Mall {

    /** Orders at or above this total ship free; below it the freight is FREIGHT. */
    private static final double FREIGHT_FREE = 99;
    private static final double FREIGHT = 10;

    private Mall() {
    }

    static void install(BackendServer s) {
        // ------------------------------------------------------------ categories and goods
        s.api("shop_category", r -> BackendServer.slice(r, Tourism.sorted(s.rows("shopCategories"))));
        s.api("shop_category_more", r -> new JSONArray(Tourism.sorted(s.rows("shopCategories"))));
        s.api("shop_special", r -> goodsPage(s, r, "special"));
        s.api("shop_hot", r -> goodsPage(s, r, "hot"));
        s.api("shop_goods_others", r -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject g : s.rows("goods")) {
                if (!g.optBoolean("special") && !g.optBoolean("hot")) {
                    list.add(g);
                }
            }
            return BackendServer.page(r, list);
        });
        s.api("shop_goods_list", r -> {
            String type = r.s("type").toLowerCase();
            String keys = r.s("keys");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject g : s.rows("goods")) {
                boolean ok = r.s("categoryId").isEmpty() || g.optString("categoryId").equals(r.s("categoryId"));
                ok &= !(type.equals("special") || type.equals("hot")) || g.optBoolean(type);
                ok &= keys.isEmpty() || (g.optString("name") + g.optString("caption") + g.optString("keywords")).contains(keys);
                if (ok) {
                    list.add(g);
                }
            }
            return BackendServer.page(r, list);
        });
        s.api("shop_goods_info", r -> s.need("goods", r.need("goodsId", "商品"), "商品"));

        // ------------------------------------------------------------ cart and bills
        s.api("shop_cart_list", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject line : s.where("cart", "memberId", s.me(r).optString("id"))) {
                out.put(cartLine(s, line));
            }
            return out;
        });
        s.api("shop_cart_add", r -> {
            JSONObject m = s.me(r);
            JSONObject g = s.need("goods", r.need("goodsId", "商品"), "商品");
            int quantity = r.p.containsKey("quantity") ? r.i("quantity", 0) : 1;
            if (quantity < 1) {
                throw new Fail(1, "数量不正确");
            }
            JSONObject line = null;
            for (JSONObject l : s.where("cart", "memberId", m.optString("id"))) {
                if (l.optString("goodsId").equals(g.optString("id"))) {
                    line = l;
                }
            }
            int total = quantity + (line == null ? 0 : line.optInt("quantity"));
            if (total > g.optInt("stock")) {
                throw new Fail(1, "库存不足");
            }
            if (line == null) {
                line = s.insert("cart", new JSONObject().put("id", s.id()).put("memberId", m.optString("id"))
                        .put("goodsId", g.optString("id")).put("createDate", BackendServer.now()));
            }
            line.put("quantity", total);
            r.msg = "已加入购物车";
            return cartLine(s, line);
        });
        s.api("shop_cart_sub", r -> {
            JSONObject line = s.mine("cart", r.need("cartItemId", "购物车商品"), s.me(r), "购物车商品");
            if (line.optInt("quantity") <= 1) {
                throw new Fail(1, "数量不能少于1");
            }
            line.put("quantity", line.optInt("quantity") - 1);
            r.msg = "已减少";
            return cartLine(s, line);
        });
        s.api("shop_del_cart", r -> {
            s.delete("cart", s.mine("cart", r.need("cartItemId", "购物车商品"), s.me(r), "购物车商品"));
            r.msg = "删除成功";
            return null;
        });
        s.api("shop_clearing", r -> {
            JSONObject m = s.me(r);
            JSONArray items = new JSONArray();
            for (String id : r.indexed("cartItems", ".id")) {
                JSONObject line = s.mine("cart", id, m, "购物车商品");
                items.put(new JSONObject().put("id", s.id()).put("cartItemId", id).put("goodsId", line.optString("goodsId"))
                        .put("quantity", line.optInt("quantity")));
            }
            if (!r.s("goodsId").isEmpty()) {
                s.need("goods", r.s("goodsId"), "商品");
                int quantity = r.i("quantity", 1);
                if (quantity < 1) {
                    throw new Fail(1, "数量不正确");
                }
                items.put(new JSONObject().put("id", s.id()).put("goodsId", r.s("goodsId")).put("quantity", quantity));
            }
            if (items.length() == 0) {
                throw new Fail(1, "请选择要结算的商品");
            }
            for (int n = 0; n < items.length(); n++) {
                JSONObject g = s.find("goods", items.optJSONObject(n).optString("goodsId"));
                if (items.optJSONObject(n).optInt("quantity") > g.optInt("stock")) {
                    throw new Fail(1, g.optString("name") + "库存不足");
                }
            }
            JSONObject bill = s.insert("bills", new JSONObject().put("id", s.id()).put("memberId", m.optString("id"))
                    .put("items", items).put("used", false));
            return bill(s, bill);
        });
        s.api("shop_save_order", r -> {
            JSONObject m = s.me(r);
            JSONObject bill = s.mine("bills", r.need("billId", "账单"), m, "账单");
            if (bill.optBoolean("used")) {
                throw new Fail(1, "该账单已提交订单");
            }
            if (r.s("addressId").isEmpty()) {
                throw new Fail(1, "请选择收货地址");
            }
            JSONObject address = s.mine("addresses", r.s("addressId"), m, "收货地址");
            JSONObject b = bill(s, bill);
            double amount = b.optDouble("amount");
            String orderNo = s.serial("S");
            int pointsUsed = 0;
            // Points are spent only when usePoint is exactly "true" and the member has points. One
            // point takes 0.01 off, and no more points are used than the amount in cents. For
            // example, with 500 points and an amount of 3.2, 320 points are used and the amount
            // becomes 0. The spend is recorded at once, and shop_order_cancel gives it back.
            if (r.s("usePoint").equals("true") && m.optInt("point") > 0) {
                pointsUsed = (int) Math.min(m.optInt("point"), Math.floor(amount * 100));
                amount = BackendServer.money(amount - pointsUsed / 100.0);
                points(s, m, "SPEND", pointsUsed, "下单抵扣（" + orderNo + "）");
            }
            JSONArray items = new JSONArray();
            JSONArray billItems = bill.optJSONArray("items");
            for (int n = 0; n < billItems.length(); n++) {
                JSONObject item = billItems.optJSONObject(n);
                JSONObject g = s.find("goods", item.optString("goodsId"));
                items.put(new JSONObject().put("id", s.id()).put("goodsId", g.optString("id"))
                        .put("quantity", item.optInt("quantity")).put("price", g.optDouble("price")));
                g.put("stock", g.optInt("stock") - item.optInt("quantity")).put("sales", g.optInt("sales") + item.optInt("quantity"));
                JSONObject line = s.find("cart", item.optString("cartItemId"));
                if (line != null) {
                    s.delete("cart", line);
                }
            }
            bill.put("used", true);
            String now = BackendServer.now();
            JSONObject order = s.insert("shopOrders", new JSONObject().put("id", s.id()).put("memberId", m.optString("id"))
                    .put("orderNo", orderNo).put("status", "UNPAID").put("consignee", address.optString("consignee"))
                    .put("phone", address.optString("phone"))
                    .put("address", String.join(" ", address.optString("province"), address.optString("city"),
                            address.optString("district"), address.optString("street")))
                    .put("amount", amount).put("freight", b.optInt("freight")).put("discount", b.optDouble("discount"))
                    .put("comment", false).put("pointsUsed", pointsUsed).put("createDate", now).put("updateDate", now)
                    .put("items", items));
            r.msg = "下单成功";
            return order(s, order);
        });

        // ------------------------------------------------------------ orders
        s.api("order", r -> {
            JSONObject m = s.me(r);
            List<String> statuses = new ArrayList<>(r.indexed("statuses", ""));
            if (!r.s("status").isEmpty()) {
                statuses.addAll(Arrays.asList(r.s("status").split(",")));
            }
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject o : BackendServer.newestFirst(s.where("shopOrders", "memberId", m.optString("id")), "createDate")) {
                if (statuses.isEmpty() || statuses.contains(o.optString("status"))) {
                    list.add(order(s, o));
                }
            }
            return BackendServer.page(r, list);
        });
        s.api("shop_order_cancel", r -> {
            JSONObject m = s.me(r);
            JSONObject o = orderIn(s, r, m, "不能取消", "UNPAID");
            o.put("status", "CANCELED").put("updateDate", BackendServer.now());
            if (o.optInt("pointsUsed") > 0) {
                points(s, m, "BESTOW", o.optInt("pointsUsed"), "取消订单退还（" + o.optString("orderNo") + "）");
            }
            r.msg = "订单已取消";
            return null;
        });
        s.api("shop_order_refund", r -> {
            JSONObject o = orderIn(s, r, s.me(r), "不能申请退款", "PAID", "DELIVERED", "RECEIVED", "COMMENT");
            o.put("status", "REFUNDING").put("updateDate", BackendServer.now());
            r.msg = "退款申请已提交";
            return null;
        });
        s.api("shop_order_received", r -> {
            JSONObject m = s.me(r);
            JSONObject o = orderIn(s, r, m, "不能确认收货", "DELIVERED");
            o.put("status", "RECEIVED").put("updateDate", BackendServer.now());
            // The reward is the order amount with its fraction dropped. An amount of 109.5 gives
            // 109 points, and an amount under 1 gives none. The order must already be DELIVERED,
            // but none of the shown endpoints set that status.
            int credit = (int) Math.floor(o.optDouble("amount"));
            if (credit > 0) {
                points(s, m, "BESTOW", credit, "确认收货奖励（" + o.optString("orderNo") + "）");
            }
            r.msg = "已确认收货";
            return null;
        });
        s.api("shop_add_comment", r -> {
            JSONObject m = s.me(r);
            JSONObject o = orderIn(s, r, m, "不能评价", "RECEIVED");
            Tourism.addComment(s, r, m, "shop", o.optString("id"), r.s("serviceScore"))
                    .put("title", "订单号：" + o.optString("orderNo"));
            o.put("status", "COMMENT").put("comment", true).put("updateDate", BackendServer.now());
            r.msg = "评价成功";
            return null;
        });
        s.api("shop_comment_list", r -> {
            JSONObject m = s.me(r);
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject c : BackendServer.newestFirst(s.where("comments", "memberId", m.optString("id")), "createDate")) {
                if (c.optString("kind").equals("shop")) {
                    list.add(Tourism.myComment(m, c));
                }
            }
            return BackendServer.page(r, list);
        });
        s.api("mall_order_complain_image", r -> {
            JSONObject m = s.me(r);
            JSONObject o = s.mine("shopOrders", r.need("orderId", "订单"), m, "订单");
            JSONObject c = Tourism.draft(s, m, "mallComplaints", "orderId", o.optString("id"));
            String url = s.saveFile(r.s("image"), r.s("ext"), "图片");
            c.optJSONArray("images").put(url);
            r.msg = "上传成功";
            return new JSONObject().put("id", c.optString("id")).put("url", url);
        });
        s.api("mall_order_complain", r -> {
            JSONObject m = s.me(r);
            JSONObject o = s.mine("shopOrders", r.need("orderId", "订单"), m, "订单");
            String complain = r.need("complain", "投诉内容");
            Tourism.draft(s, m, "mallComplaints", "orderId", o.optString("id")).put("complain", complain)
                    .put("submitted", true).put("updateDate", BackendServer.now());
            r.msg = "投诉已提交";
            return null;
        });
        s.api("mall_order_all_complains", r -> {
            JSONObject m = s.me(r);
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject c : BackendServer.newestFirst(s.where("mallComplaints", "memberId", m.optString("id")), "updateDate")) {
                if (c.optBoolean("submitted")) {
                    JSONObject o = s.find("shopOrders", c.optString("orderId"));
                    list.add(new JSONObject().put("id", c.optString("id")).put("complain", c.optString("complain"))
                            .put("updateDate", c.optString("updateDate")).put("complainImageList", Tourism.urls(c))
                            .put("order", new JSONObject().put("id", o.optString("id")).put("orderNo", o.optString("orderNo"))));
                }
            }
            return BackendServer.page(r, list);
        });

        // ------------------------------------------------------------ payment
        s.api("pay", r -> {
            JSONObject m = s.me(r);
            String channel = r.need("channel", "支付方式");
            if (!channel.equals("wx") && !channel.equals("alipay")) {
                throw new Fail(1, "不支持的支付方式");
            }
            String orderType = r.s("orderType").isEmpty() ? "SHOP" : r.s("orderType");
            JSONObject o;
            String orderNo;
            String subject;
            if (orderType.equals("TOUR")) {
                o = s.mine("plans", r.need("orderId", "订单"), m, "订单");
                orderNo = o.optString("planNo");
                subject = o.optString("name");
            } else {
                o = s.mine("shopOrders", r.need("orderId", "订单"), m, "订单");
                orderNo = o.optString("orderNo");
                subject = "商城订单" + orderNo;
            }
            if (!o.optString("status").equals("UNPAID")) {
                throw new Fail(1, "订单当前状态不能支付");
            }
            long now = System.currentTimeMillis() / 1000;
            JSONObject credential = new JSONObject().put("object", "credential").put(channel, new JSONObject()
                    .put("orderInfo", "stand-in charge " + orderNo));
            r.msg = "支付信息已生成";
            return new JSONObject().put("id", "ch_" + s.serial("")).put("object", "charge").put("created", now)
                    .put("livemode", false).put("paid", false).put("refunded", false).put("app", "app_tripmanager")
                    .put("channel", channel).put("order_no", orderNo).put("client_ip", "127.0.0.1")
                    .put("amount", Math.round(o.optDouble("amount") * 100)).put("currency", "cny")
                    .put("subject", subject).put("body", subject).put("time_expire", now + 7200)
                    .put("credential", credential).put("extra", new JSONObject())
                    .put("metadata", new JSONObject().put("orderType", orderType).put("orderId", o.optString("id")));
        });
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject goodsPage(BackendServer s, Req r, String flag) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject g : s.rows("goods")) {
            boolean city = r.s("city").isEmpty() || g.optString("city").isEmpty() || Tourism.cityIn(g.optString("city"), r.s("city"));
            if (g.optBoolean(flag) && city) {
                list.add(g);
            }
        }
        return BackendServer.page(r, list);
    }

    private static JSONObject cartLine(BackendServer s, JSONObject line) throws JSONException {
        return new JSONObject().put("id", line.optString("id")).put("createDate", line.optString("createDate"))
                .put("delFlag", "0").put("quantity", line.optInt("quantity"))
                .put("goods", s.find("goods", line.optString("goodsId")));
    }

    /** A bill as the checkout reads it: amount (goods + freight), discount (saved on market price), freight, freightFree. */
    private static JSONObject bill(BackendServer s, JSONObject bill) throws JSONException {
        double total = 0;
        double discount = 0;
        JSONArray billItems = new JSONArray();
        JSONArray items = bill.optJSONArray("items");
        for (int n = 0; n < items.length(); n++) {
            JSONObject item = items.optJSONObject(n);
            JSONObject g = s.find("goods", item.optString("goodsId"));
            int q = item.optInt("quantity");
            total += g.optDouble("price") * q;
            discount += Math.max(0, g.optDouble("marketPrice") - g.optDouble("price")) * q;
            billItems.put(new JSONObject().put("id", item.optString("id")).put("quantity", q).put("delFlag", "0")
                    .put("createDate", BackendServer.now()).put("goods", g));
        }
        double freight = total >= FREIGHT_FREE ? 0 : FREIGHT;
        return new JSONObject().put("id", bill.optString("id")).put("totalPrice", BackendServer.money(total))
                .put("amount", BackendServer.money(total + freight)).put("discount", BackendServer.money(discount))
                .put("freight", (int) freight).put("freightFree", (int) FREIGHT_FREE).put("billItems", billItems);
    }

    /** A shop order as GoodsOrderBean reads it, items under orderItems with their goods. */
    static JSONObject order(BackendServer s, JSONObject o) throws JSONException {
        JSONObject out = BackendServer.copy(o);
        out.remove("items");
        out.remove("memberId");
        JSONArray orderItems = new JSONArray();
        JSONArray items = o.optJSONArray("items");
        for (int n = 0; n < items.length(); n++) {
            JSONObject item = items.optJSONObject(n);
            JSONObject g = s.find("goods", item.optString("goodsId"));
            orderItems.put(new JSONObject().put("id", item.optString("id")).put("name", g.optString("name"))
                    .put("quantity", item.optInt("quantity")).put("price", item.optDouble("price"))
                    .put("thumbnail", g.optString("thumbnail")).put("delivery", g.optBoolean("delivery")).put("goods", g));
        }
        return out.put("orderItems", orderItems);
    }

    /** The member's order of the request, which must be in one of the statuses. */
    private static JSONObject orderIn(BackendServer s, Req r, JSONObject m, String refusal, String... statuses)
            throws JSONException {
        JSONObject o = s.mine("shopOrders", r.need("orderId", "订单"), m, "订单");
        if (!Arrays.asList(statuses).contains(o.optString("status"))) {
            throw new Fail(1, "当前订单" + refusal);
        }
        return o;
    }

    /** Adds or takes points and records it. */
    private static void points(BackendServer s, JSONObject m, String type, int credit, String reason) throws JSONException {
        m.put("point", m.optInt("point") + (type.equals("SPEND") ? -credit : credit));
        s.insert("pointRecords", new JSONObject().put("id", s.id()).put("memberId", m.optString("id")).put("type", type)
                .put("credit", credit).put("reason", reason).put("updateDate", BackendServer.now()));
    }
}
