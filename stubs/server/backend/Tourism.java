// Tourism, plan and tour-order endpoints of the backend stand-in.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer.Fail;
import backend.BackendServer.Req;

final class Tourism {

    private Tourism() {
    }

    static void install(BackendServer s) {
        // ------------------------------------------------------------ home, categories, spots
        s.api("scroll_advs", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject ad : s.rows("adverts")) {
                boolean position = r.s("positiontype").isEmpty() || ad.optString("positiontype").equals(r.s("positiontype"));
                boolean city = ad.optString("city").isEmpty() || r.s("city").isEmpty() || cityIn(ad.optString("city"), r.s("city"));
                if (position && city) {
                    out.put(ad);
                }
            }
            return out;
        });
        s.api("tour_index", r -> {
            List<JSONObject> groups = new ArrayList<>();
            for (JSONObject cate : sorted(s.rows("tourCategories"))) {
                JSONArray tours = new JSONArray();
                for (JSONObject spot : s.where("spots", "categoryId", cate.optString("id"))) {
                    if (inCity(spot, r.s("city"))) {
                        tours.put(spot(s, spot));
                    }
                }
                if (tours.length() > 0) {
                    groups.add(new JSONObject().put("id", cate.optString("id")).put("categoryName", cate.optString("name"))
                            .put("description", cate.optString("description")).put("image", cate.optString("image"))
                            .put("isHot", cate.optInt("isHot")).put("tours", tours));
                }
            }
            return BackendServer.slice(r, groups);
        });
        s.api("tour_cates", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject cate : sorted(s.rows("tourCategories"))) {
                if (cate.optBoolean("inIndex")) {
                    out.put(cate);
                }
            }
            return out;
        });
        s.api("tour_more_category", r -> new JSONArray(sorted(s.rows("tourCategories"))));
        s.api("tour_spot_list_by_category", r -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject spot : s.rows("spots")) {
                boolean cate = r.s("categoryId").isEmpty() || spot.optString("categoryId").equals(r.s("categoryId"));
                if (cate && inCity(spot, r.s("city"))) {
                    list.add(spot(s, spot));
                }
            }
            return BackendServer.slice(r, list);
        });
        s.api("tour_spot_detail", r -> spot(s, s.need("spots", r.need("id", "景点"), "景点")));
        s.api("tour_spot_comment_list", r -> {
            s.need("spots", r.need("id", "景点"), "景点");
            return BackendServer.page(r, comments(s, "spot", r.s("id")));
        });
        s.api("tour_spot_add_comment", r -> {
            JSONObject m = s.me(r);
            JSONObject spot = s.need("spots", r.need("contentId", "景点"), "景点");
            addComment(s, r, m, "spot", spot.optString("id"), r.s("score")).put("title", spot.optString("title"));
            r.msg = "评论成功";
            return null;
        });

        // ------------------------------------------------------------ guides
        s.api("tour_guide_list", r -> {
            s.me(r);
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject g : s.rows("guides")) {
                list.add(guide(s, g, false));
            }
            return BackendServer.page(r, list);
        });
        s.api("guide_detail", r -> {
            s.me(r);
            return guide(s, s.need("guides", r.need("id", "导游"), "导游"), true);
        });
        s.api("guide_comment_list", r -> {
            s.me(r);
            s.need("guides", r.need("id", "导游"), "导游");
            return BackendServer.page(r, comments(s, "guide", r.s("id")));
        });
        s.api("guide_experience", r -> {
            s.me(r);
            JSONObject g = s.need("guides", r.need("id", "导游"), "导游");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject plan : s.rows("plans")) {
                for (JSONObject city : cities(plan)) {
                    if (city.optString("guideId").equals(g.optString("id"))) {
                        list.add(new JSONObject().put("name", city.optString("name"))
                                .put("startDay", city.optString("startDay", plan.optString("startDay")))
                                .put("nums", plan.optInt("nums")));
                    }
                }
            }
            JSONArray seeded = g.optJSONArray("experience");
            for (int n = 0; seeded != null && n < seeded.length(); n++) {
                list.add(seeded.optJSONObject(n));
            }
            return BackendServer.page(r, list);
        });
        s.api("guide_add_guide_comment", r -> {
            JSONObject m = s.me(r);
            JSONObject city = planCity(s, m, r.need("planCityId", "行程城市"))[1];
            if (city.optString("guideId").isEmpty()) {
                throw new Fail(1, "该城市尚未安排导游");
            }
            for (JSONObject c : s.where("comments", "planCityId", city.optString("id"))) {
                if (c.optString("memberId").equals(m.optString("id"))) {
                    throw new Fail(1, "您已评价过该导游");
                }
            }
            addComment(s, r, m, "guide", city.optString("guideId"), r.s("serviceScore"))
                    .put("planCityId", city.optString("id")).put("title", city.optString("name"));
            r.msg = "评论成功";
            return null;
        });

        // ------------------------------------------------------------ plan basket
        s.api("tour_get_spot_count", r -> {
            JSONObject basket = basket(s, s.me(r), false);
            int num = 0;
            for (JSONObject city : basket == null ? new ArrayList<JSONObject>() : cities(basket)) {
                num += city.optJSONArray("items").length();
            }
            return new JSONObject().put("num", num);
        });
        s.api("tour_plan_add", r -> {
            JSONObject m = s.me(r);
            JSONObject spot = s.need("spots", r.need("tourId", "景点"), "景点");
            JSONObject basket = basket(s, m, true);
            JSONObject city = null;
            for (JSONObject c : cities(basket)) {
                if (c.optString("name").equals(spot.optString("city"))) {
                    city = c;
                }
            }
            if (city == null) {
                city = new JSONObject().put("id", s.id()).put("name", spot.optString("city")).put("status", "UNSELECT")
                        .put("items", new JSONArray());
                basket.optJSONArray("cities").put(city);
            }
            JSONArray items = city.optJSONArray("items");
            for (int n = 0; n < items.length(); n++) {
                if (items.optJSONObject(n).optString("tourId").equals(spot.optString("id"))) {
                    throw new Fail(1, "该景点已在行程中");
                }
            }
            items.put(new JSONObject().put("id", s.id()).put("tourId", spot.optString("id")).put("createDate", BackendServer.now()));
            basket.put("updateDate", BackendServer.now());
            r.msg = "已加入行程";
            return null;
        });
        s.api("tour_plan_del", r -> {
            JSONObject m = s.me(r);
            String itemId = r.need("itemId", "行程景点");
            for (JSONObject plan : s.where("plans", "memberId", m.optString("id"))) {
                JSONArray cities = plan.optJSONArray("cities");
                for (int c = 0; c < cities.length(); c++) {
                    JSONArray items = cities.optJSONObject(c).optJSONArray("items");
                    for (int n = 0; n < items.length(); n++) {
                        if (items.optJSONObject(n).optString("id").equals(itemId)) {
                            if (!plan.optString("status").equals("CREATE")) {
                                throw new Fail(1, "行程已提交，不能删除");
                            }
                            items.remove(n);
                            if (items.length() == 0) {
                                cities.remove(c);
                            }
                            r.msg = "删除成功";
                            return null;
                        }
                    }
                }
            }
            throw new Fail(1, "行程景点不存在");
        });

        // ------------------------------------------------------------ plans and tour orders
        s.api("tour_plan_order", r -> {
            JSONObject m = s.me(r);
            List<String> statuses = Arrays.asList(r.s("status").split(","));
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject plan : BackendServer.newestFirst(s.where("plans", "memberId", m.optString("id")), "createDate")) {
                String status = plan.optString("status");
                if (r.s("status").isEmpty() ? !status.equals("CREATE") : statuses.contains(status)) {
                    list.add(plan(s, plan));
                }
            }
            return BackendServer.page(r, list);
        });
        s.api("tour_get_plan", r -> plan(s, s.mine("plans", r.need("planId", "行程"), s.me(r), "行程")));
        s.api("tour_plan_submit", r -> {
            JSONObject m = s.me(r);
            JSONObject plan = r.s("id").isEmpty() ? basket(s, m, true) : s.mine("plans", r.s("id"), m, "行程");
            String status = plan.optString("status");
            if (!status.equals("CREATE") && !status.equals("SUBMIT")) {
                throw new Fail(1, "行程已确认，不能修改");
            }
            int days = digits(r.s("days"));
            if (days <= 0) {
                throw new Fail(1, "请选择出行天数");
            }
            String startDay = r.s("startDayString");
            if (!startDay.matches("\\d{4}-\\d{2}-\\d{2}")) {
                throw new Fail(1, "请选择出发日期");
            }
            int nums = digits(r.s("nums"));
            if (nums <= 0) {
                throw new Fail(1, "请选择出行人数");
            }
            String tourType = r.s("tourType");
            if (!tourType.isEmpty() && !dictHas(s, "tourism_type", tourType)) {
                throw new Fail(1, "旅游方式不正确");
            }
            List<String> names = new ArrayList<>();
            for (JSONObject city : cities(plan)) {
                names.add(city.optString("name"));
                city.put("startDay", startDay);
            }
            plan.put("name", (names.isEmpty() ? "定制行程" : String.join("·", names)) + days + "日游");
            plan.put("days", String.valueOf(days)).put("startDay", startDay).put("nums", String.valueOf(nums))
                    .put("budget", r.s("budget")).put("tourType", tourType)
                    .put("contacts", m.optString("realname").isEmpty() ? m.optString("nickname") : m.optString("realname"))
                    .put("phone", m.optString("mobile")).put("authFlag", "AUDIT").put("amount", "0")
                    .put("guideStar", 0).put("status", "SUBMIT").put("updateDate", BackendServer.now());
            if (plan.optString("planNo").isEmpty()) {
                plan.put("planNo", s.serial("P"));
            }
            review(s, plan);
            r.msg = "提交成功";
            return plan(s, plan);
        });
        s.api("tour_get_tourists", r -> {
            JSONObject m = s.me(r);
            JSONObject plan = r.s("planId").isEmpty() ? planCity(s, m, r.need("planCityId", "行程"))[0]
                    : s.mine("plans", r.s("planId"), m, "行程");
            return new JSONArray(tourists(s, plan));
        });
        s.api("tour_auth_tourist", r -> {
            JSONObject m = s.me(r);
            JSONObject plan = s.mine("plans", r.need("planId", "行程"), m, "行程");
            if (!plan.optString("status").equals("SUBMIT")) {
                throw new Fail(1, "行程当前状态不能修改游客信息");
            }
            String name = r.need("name", "姓名");
            String idNum = r.need("idNum", "身份证号码").toUpperCase();
            if (!idNum.matches("\\d{17}[\\dX]")) {
                throw new Fail(1, "身份证号码格式不正确");
            }
            JSONObject tourist = null;
            if (!r.s("id").isEmpty()) {
                tourist = s.find("tourists", r.s("id"));
                if (tourist == null || !tourist.optString("planId").equals(plan.optString("id"))) {
                    throw new Fail(1, "游客不存在");
                }
            }
            List<JSONObject> others = tourists(s, plan);
            for (JSONObject t : others) {
                if (t != tourist && t.optString("idNum").equals(idNum)) {
                    throw new Fail(1, "该游客已添加");
                }
            }
            if (tourist == null) {
                if (others.size() >= plan.optInt("nums")) {
                    throw new Fail(1, "游客人数已满");
                }
                tourist = new JSONObject().put("id", s.id()).put("planId", plan.optString("id"))
                        .put("frontUrl", s.saveFile(r.s("frontBase64"), r.s("frontExt"), "身份证正面照片"))
                        .put("backUrl", s.saveFile(r.s("backBase64"), r.s("backExt"), "身份证反面照片"));
                s.insert("tourists", tourist);
            } else {
                if (!r.s("frontBase64").isEmpty()) {
                    tourist.put("frontUrl", s.saveFile(r.s("frontBase64"), r.s("frontExt"), "身份证正面照片"));
                }
                if (!r.s("backBase64").isEmpty()) {
                    tourist.put("backUrl", s.saveFile(r.s("backBase64"), r.s("backExt"), "身份证反面照片"));
                }
            }
            tourist.put("name", name).put("idNum", idNum).put("delFlag", "AUDIT").put("remarks", "");
            review(s, plan);
            r.msg = "提交成功";
            return tourist;
        });
        s.api("tour_order_cancel", r -> {
            JSONObject plan = s.mine("plans", r.need("orderId", "订单"), s.me(r), "订单");
            if (!Arrays.asList("SUBMIT", "CONSULT", "UNPAID").contains(plan.optString("status"))) {
                throw new Fail(1, "当前状态不能取消订单");
            }
            plan.put("status", "CANCEL").put("updateDate", BackendServer.now());
            r.msg = "订单已取消";
            return null;
        });
        s.api("uc_contract_list", r -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject c : BackendServer.newestFirst(s.where("contracts", "memberId", s.me(r).optString("id")), "updateDate")) {
                list.add(contract(c));
            }
            return BackendServer.page(r, list);
        });
        s.api("tour_upload_sign", r -> {
            JSONObject m = s.me(r);
            JSONObject plan = s.mine("plans", r.need("planId", "行程"), m, "行程");
            JSONObject contract = s.find("contracts", plan.optString("id"));
            if (contract == null || !plan.optString("status").equals("CONSULT")) {
                throw new Fail(1, "当前状态不能签署合同");
            }
            contract.put("signPic", s.saveFile(r.s("base64Image"), r.s("ext").isEmpty() ? "png" : r.s("ext"), "签名"))
                    .put("updateDate", BackendServer.now());
            plan.put("status", "UNPAID").put("updateDate", BackendServer.now());
            r.msg = "签署成功";
            return contract(contract);
        });
        s.api("tour_choose_guide_list", r -> {
            JSONObject city = planCity(s, s.me(r), r.need("planCityId", "行程城市"))[1];
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject g : s.rows("guides")) {
                if (serves(g, city.optString("name"))) {
                    list.add(new JSONObject().put("id", g.optString("id")).put("advantage", g.optString("advantage"))
                            .put("guide", guide(s, g, false)));
                }
            }
            return BackendServer.page(r, list);
        });
        s.api("tour_select_guide", r -> {
            JSONObject[] pc = planCity(s, s.me(r), r.need("planCityId", "行程城市"));
            JSONObject g = s.need("guides", r.need("guideId", "导游"), "导游");
            if (!Arrays.asList("PAID", "DOING").contains(pc[0].optString("status"))) {
                throw new Fail(1, "订单支付后才能选择导游");
            }
            if (!pc[1].optString("status").equals("UNSELECT")) {
                throw new Fail(1, "该城市已选择导游");
            }
            if (!serves(g, pc[1].optString("name"))) {
                throw new Fail(1, "该导游不服务此城市");
            }
            pc[1].put("guideId", g.optString("id")).put("status", "WILLDONE");
            pc[0].put("updateDate", BackendServer.now());
            r.msg = "已邀请导游";
            return null;
        });
        s.api("uc_allow_start_tour", r -> {
            JSONObject[] pc = planCity(s, s.me(r), r.need("planCityId", "行程城市"));
            if (!pc[1].optString("status").equals("WILLDONE")) {
                throw new Fail(1, "当前状态不能开始行程");
            }
            pc[1].put("status", "DOING");
            pc[0].put("status", "DOING").put("updateDate", BackendServer.now());
            r.msg = "行程已开始";
            return null;
        });
        s.api("tour_spot_sign", r -> {
            JSONObject m = s.me(r);
            String itemId = r.need("itemId", "行程景点");
            for (JSONObject plan : s.where("plans", "memberId", m.optString("id"))) {
                for (JSONObject city : cities(plan)) {
                    JSONArray items = city.optJSONArray("items");
                    for (int n = 0; items != null && n < items.length(); n++) {
                        JSONObject item = items.optJSONObject(n);
                        if (item.optString("id").equals(itemId)) {
                            if (!city.optString("status").equals("DOING")) {
                                throw new Fail(1, "行程开始后才能签到");
                            }
                            item.put("lat", Double.parseDouble(r.need("lat", "位置"))).put("lon", Double.parseDouble(r.need("lon", "位置")));
                            r.msg = "签到成功";
                            return null;
                        }
                    }
                }
            }
            throw new Fail(1, "行程景点不存在");
        });

        // ------------------------------------------------------------ comments and complaints
        s.api("user_comment_list", r -> {
            JSONObject m = s.me(r);
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject c : BackendServer.newestFirst(s.where("comments", "memberId", m.optString("id")), "createDate")) {
                if (!c.optString("kind").equals("shop")) {
                    list.add(myComment(m, c));
                }
            }
            return BackendServer.page(r, list);
        });
        s.api("tour_order_complain", r -> {
            JSONObject m = s.me(r);
            JSONObject city = planCity(s, m, r.need("planCityId", "行程城市"))[1];
            JSONObject c = r.s("id").isEmpty() ? null : s.mine("tourComplaints", r.s("id"), m, "投诉");
            if (c == null) {
                c = draft(s, m, "tourComplaints", "planCityId", city.optString("id"));
            }
            if (!r.s("complain").isEmpty()) {
                c.put("complain", r.s("complain")).put("submitted", true).put("updateDate", BackendServer.now());
                r.msg = "投诉已提交";
            } else if (r.p.containsKey("complain")) {
                throw new Fail(1, "投诉内容不能为空");
            }
            return new JSONObject().put("id", c.optString("id"));
        });
        s.api("tour_upload_complain_image", r -> {
            JSONObject m = s.me(r);
            JSONObject city = planCity(s, m, r.need("planCityId", "行程城市"))[1];
            JSONObject c = r.s("tourComplainId").isEmpty() ? draft(s, m, "tourComplaints", "planCityId", city.optString("id"))
                    : s.mine("tourComplaints", r.s("tourComplainId"), m, "投诉");
            String url = s.saveFile(r.s("image"), r.s("ext"), "图片");
            c.optJSONArray("images").put(url);
            r.msg = "上传成功";
            return new JSONObject().put("id", c.optString("id")).put("url", url);
        });
        s.api("tour_get_complain", r -> {
            JSONObject m = s.me(r);
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject c : BackendServer.newestFirst(s.where("tourComplaints", "memberId", m.optString("id")), "updateDate")) {
                if (c.optBoolean("submitted")) {
                    JSONObject city = planCity(s, m, c.optString("planCityId"))[1];
                    list.add(new JSONObject().put("id", c.optString("id")).put("complain", c.optString("complain"))
                            .put("updateDate", c.optString("updateDate")).put("tourComplainImageList", urls(c))
                            .put("planCity", new JSONObject().put("id", city.optString("id")).put("name", city.optString("name"))));
                }
            }
            return BackendServer.page(r, list);
        });
    }

    // ---------------------------------------------------------------- helpers

    static List<JSONObject> sorted(List<JSONObject> rows) {
        rows.sort((a, b) -> a.optInt("sort") - b.optInt("sort"));
        return rows;
    }

    private static boolean inCity(JSONObject spot, String city) {
        return city.isEmpty() || cityIn(spot.optString("city"), city);
    }

    /** Whether the city is one of the chosen cities the app sends (a comma list, e.g. "昆明市,大理市"). */
    static boolean cityIn(String city, String cities) {
        return Arrays.asList(cities.split(",")).contains(city);
    }

    /** A spot as the app reads it (Scenery), with its comment count under the app's key commnetNum. */
    static JSONObject spot(BackendServer s, JSONObject row) throws JSONException {
        return BackendServer.copy(row).put("commnetNum", comments(s, "spot", row.optString("id")).size());
    }

    /** Comments on a spot or a guide, newest first, shaped as SpotCommentBean. */
    private static List<JSONObject> comments(BackendServer s, String kind, String contentId) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : BackendServer.newestFirst(s.where("comments", "contentId", contentId), "createDate")) {
            if (c.optString("kind").equals(kind)) {
                JSONObject author = s.find("members", c.optString("memberId"));
                JSONObject member = author == null ? null : new JSONObject().put("id", author.optString("id"))
                        .put("nickname", author.optString("nickname")).put("face", author.optString("face"));
                out.add(new JSONObject().put("id", c.optString("id")).put("createDate", c.optString("createDate"))
                        .put("content", c.optString("content")).put("contentId", contentId)
                        .put("score", c.optInt("score")).put("member", member == null ? JSONObject.NULL : member));
            }
        }
        return out;
    }

    /** Stores a comment of the member (kind spot, guide or shop) after checking its text and score. */
    static JSONObject addComment(BackendServer s, Req r, JSONObject m, String kind, String contentId, String score)
            throws JSONException {
        String content = r.need("content", "评论内容");
        int stars = digits(score);
        if (stars < 1 || stars > 5) {
            throw new Fail(1, "请选择评分");
        }
        return s.insert("comments", new JSONObject().put("id", s.id()).put("kind", kind).put("contentId", contentId)
                .put("memberId", m.optString("id")).put("score", stars).put("content", content)
                .put("createDate", BackendServer.now()));
    }

    /** One of the member's own comments as the "my comments" lists read it (CommentBean). */
    static JSONObject myComment(JSONObject m, JSONObject c) throws JSONException {
        return new JSONObject().put("id", c.optString("id")).put("updateDate", c.optString("createDate"))
                .put("content", c.optString("content")).put("serviceScore", c.optInt("score"))
                .put("memberFace", m.optString("face")).put("memberNickName", m.optString("nickname"))
                .put("contentId", c.optString("contentId")).put("title", c.optString("title"));
    }

    /** A guide as GuideBean reads it; with its comments when asked. */
    private static JSONObject guide(BackendServer s, JSONObject g, boolean withComments) throws JSONException {
        JSONObject out = BackendServer.copy(g);
        out.remove("experience");
        out.put("guideComments", withComments ? new JSONArray(comments(s, "guide", g.optString("id"))) : new JSONArray());
        return out;
    }

    private static boolean serves(JSONObject guide, String city) {
        try {
            JSONArray cities = new JSONArray(guide.optString("serviceCity"));
            for (int n = 0; n < cities.length(); n++) {
                if (cities.optString(n).equals(city)) {
                    return true;
                }
            }
        } catch (JSONException e) {
            return false;
        }
        return false;
    }

    static List<JSONObject> cities(JSONObject plan) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = plan.optJSONArray("cities");
        for (int n = 0; a != null && n < a.length(); n++) {
            out.add(a.optJSONObject(n));
        }
        return out;
    }

    /** The member's plan basket (the plan in status CREATE), made when asked for and missing. */
    private static JSONObject basket(BackendServer s, JSONObject m, boolean create) throws JSONException {
        for (JSONObject plan : s.where("plans", "memberId", m.optString("id"))) {
            if (plan.optString("status").equals("CREATE")) {
                return plan;
            }
        }
        if (!create) {
            return null;
        }
        String now = BackendServer.now();
        return s.insert("plans", new JSONObject().put("id", s.id()).put("memberId", m.optString("id")).put("status", "CREATE")
                .put("createDate", now).put("updateDate", now).put("cities", new JSONArray()));
    }

    /** {plan, city} for a plan city of the member's. */
    static JSONObject[] planCity(BackendServer s, JSONObject m, String planCityId) throws JSONException {
        for (JSONObject plan : s.where("plans", "memberId", m.optString("id"))) {
            for (JSONObject city : cities(plan)) {
                if (city.optString("id").equals(planCityId)) {
                    return new JSONObject[]{plan, city};
                }
            }
        }
        throw new Fail(1, "行程城市不存在");
    }

    private static List<JSONObject> tourists(BackendServer s, JSONObject plan) throws JSONException {
        return s.where("tourists", "planId", plan.optString("id"));
    }

    /**
     * The stand-in's customer service: once a submitted plan has all its tourists, they pass the
     * audit, the plan is priced (budget a day x days x persons) and goes to CONSULT with a contract to sign.
     */
    private static void review(BackendServer s, JSONObject plan) throws JSONException {
        List<JSONObject> tourists = tourists(s, plan);
        if (!plan.optString("status").equals("SUBMIT") || tourists.size() < plan.optInt("nums")) {
            return;
        }
        for (JSONObject t : tourists) {
            t.put("delFlag", "NORMAL");
        }
        double budget = plan.optDouble("budget", 0);
        double amount = (budget > 0 ? budget : 300) * plan.optInt("days") * plan.optInt("nums");
        plan.put("authFlag", "NORMAL").put("status", "CONSULT").put("amount", String.valueOf(BackendServer.money(amount)));
        JSONObject contract = s.find("contracts", plan.optString("id"));
        if (contract == null) {
            contract = s.insert("contracts", new JSONObject().put("id", plan.optString("id")).put("planId", plan.optString("id"))
                    .put("memberId", plan.optString("memberId")).put("signPic", ""));
        }
        contract.put("name", "旅游合同：" + plan.optString("name")).put("updateDate", BackendServer.now());
    }

    private static JSONObject contract(JSONObject c) throws JSONException {
        JSONObject out = BackendServer.copy(c);
        out.remove("memberId");
        return out;
    }

    /** A plan as PlanOrderBean reads it: planCities with planItemses, each item with its tour. */
    static JSONObject plan(BackendServer s, JSONObject plan) throws JSONException {
        JSONObject out = BackendServer.copy(plan);
        out.remove("cities");
        out.remove("memberId");
        JSONArray planCities = new JSONArray();
        for (JSONObject city : cities(plan)) {
            JSONObject c = BackendServer.copy(city);
            c.remove("items");
            c.put("planCityNo", "C" + city.optString("id"));
            if (!c.has("startDay")) {
                c.put("startDay", plan.optString("startDay"));
            }
            JSONObject g = s.find("guides", city.optString("guideId"));
            if (g != null) {
                c.put("guide", guide(s, g, false));
            }
            JSONArray items = new JSONArray();
            JSONArray src = city.optJSONArray("items");
            for (int n = 0; src != null && n < src.length(); n++) {
                JSONObject item = BackendServer.copy(src.optJSONObject(n));
                JSONObject spot = s.find("spots", item.optString("tourId"));
                item.remove("tourId");
                item.put("planItemNo", "I" + item.optString("id"));
                if (spot != null) {
                    item.put("name", spot.optString("title")).put("tour", new JSONObject().put("id", spot.optString("id"))
                            .put("title", spot.optString("title")).put("image", spot.optString("image"))
                            .put("city", spot.optString("city")).put("lat", spot.optDouble("lat")).put("lon", spot.optDouble("lon")));
                }
                items.put(item);
            }
            planCities.put(c.put("planItemses", items));
        }
        return out.put("planCities", planCities);
    }

    /** The member's unsent complaint about this object (photos go to it before the text), made when missing. */
    static JSONObject draft(BackendServer s, JSONObject m, String table, String key, String value) throws JSONException {
        for (JSONObject c : s.where(table, key, value)) {
            if (c.optString("memberId").equals(m.optString("id")) && !c.optBoolean("submitted")) {
                return c;
            }
        }
        return s.insert(table, new JSONObject().put("id", s.id()).put("memberId", m.optString("id")).put(key, value)
                .put("complain", "").put("images", new JSONArray()).put("submitted", false).put("updateDate", BackendServer.now()));
    }

    /** A complaint's photos as [{url}]. */
    static JSONArray urls(JSONObject complaint) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray images = complaint.optJSONArray("images");
        for (int n = 0; images != null && n < images.length(); n++) {
            out.put(new JSONObject().put("url", images.optString(n)));
        }
        return out;
    }

    private static boolean dictHas(BackendServer s, String type, String value) throws JSONException {
        for (JSONObject row : s.where("sysDict", "type", type)) {
            if (row.optString("value").equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** The number in a text such as "5", "5天" or "5人"; 0 when there is none. */
    static int digits(String text) {
        String d = text.replaceAll("[^0-9]", "");
        try {
            return d.isEmpty() ? 0 : Integer.parseInt(d);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
