// Web pages of the backend stand-in: spot intro, goods detail and order logistics (GET, text/html).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

final class Pages {

    private Pages() {
    }

    /** The page at this path, or null when the path is not a page. */
    static String page(BackendServer s, String path, BackendServer.Req r) throws Exception {
        synchronized (s) {
            switch (path) {
                case "tour_spot_intro": {
                    JSONObject spot = s.find("spots", r.s("id"));
                    if (spot == null) {
                        return html("景点介绍", "<p>景点不存在</p>");
                    }
                    return html(spot.optString("title"), img(spot.optString("image"))
                            + "<h2>" + esc(spot.optString("title")) + "</h2>"
                            + "<p>" + esc(spot.optString("description")) + "</p>"
                            + "<p>" + esc(spot.optString("intro")) + "</p>"
                            + "<p>开放时间：" + esc(spot.optString("openTimeRange")) + "</p>"
                            + "<p>地址：" + esc(spot.optString("address")) + "</p>"
                            + "<p>交通：" + esc(spot.optString("rideGuide")) + "</p>");
                }
                case "shop_goods_detail": {
                    JSONObject g = s.find("goods", r.s("goodsId"));
                    if (g == null) {
                        return html("商品详情", "<p>商品不存在</p>");
                    }
                    StringBuilder attrs = new StringBuilder();
                    JSONArray a = g.optJSONArray("goodsAttributes");
                    for (int n = 0; a != null && n < a.length(); n++) {
                        attrs.append(n == 0 ? "" : "、").append(esc(a.optJSONObject(n).optString("value")));
                    }
                    return html(g.optString("name"), img(g.optString("productImages"))
                            + "<h2>" + esc(g.optString("name")) + "</h2>"
                            + "<p>" + esc(g.optString("caption")) + "</p>"
                            + "<p class=\"price\">￥" + String.format("%.2f", g.optDouble("price"))
                            + " <del>￥" + String.format("%.2f", g.optDouble("marketPrice")) + "</del></p>"
                            + "<p>规格：" + attrs + "</p>"
                            + "<p>库存：" + g.optInt("stock") + "　已售：" + g.optInt("sales") + "</p>");
                }
                case "shop/getOrderTraces":
                case "getOrderTraces": {
                    String memberId = s.tokens.get(r.s("token"));
                    JSONObject o = s.find("shopOrders", r.s("orderId"));
                    if (memberId == null) {
                        return html("物流信息", "<p>登录已失效，请重新登录</p>");
                    }
                    if (o == null || !o.optString("memberId").equals(memberId)) {
                        return html("物流信息", "<p>订单不存在</p>");
                    }
                    return html("物流信息", "<h2>订单号：" + esc(o.optString("orderNo")) + "</h2>" + traces(o));
                }
                default:
                    return null;
            }
        }
    }

    /** The order's logistics steps, newest first, from its status. */
    private static String traces(JSONObject o) {
        String status = o.optString("status");
        String company = o.optString("express", "顺丰速运");
        String no = o.optString("trackingNo", "SF" + o.optString("orderNo"));
        boolean shipped = !status.equals("UNPAID") && !status.equals("PAID") && !status.equals("CANCELED");
        boolean received = status.equals("RECEIVED") || status.equals("COMMENT");
        StringBuilder sb = new StringBuilder();
        if (shipped) {
            sb.append("<p>").append(esc(company)).append("　运单号：").append(esc(no)).append("</p>");
        }
        sb.append("<ul>");
        if (received) {
            sb.append("<li>已签收，签收人：").append(esc(o.optString("consignee"))).append("</li>");
        }
        if (shipped) {
            sb.append("<li>快件正在派送中，收件地址：").append(esc(o.optString("address"))).append("</li>");
            sb.append("<li>快件已从昆明转运中心发出</li>");
            sb.append("<li>卖家已发货</li>");
        } else {
            sb.append("<li>暂无物流信息，商品尚未发货</li>");
        }
        sb.append("<li>订单已提交　").append(esc(o.optString("createDate"))).append("</li></ul>");
        return sb.toString();
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(title)
                + "</title><style>body{font-family:sans-serif;margin:12px}img{width:100%}.price{color:#e4393c}</style>"
                + "</head><body>" + body + "</body></html>";
    }

    private static String img(String url) {
        return url.isEmpty() ? "" : "<img src=\"" + esc(url) + "\" alt=\"\">";
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
