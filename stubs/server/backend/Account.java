// Account and personal-centre endpoints of the backend stand-in (login, codes, profile, addresses, records, friends).
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import backend.BackendServer.Fail;
import backend.BackendServer.Req;

final class Account {

    private Account() {
    }

    static void install(BackendServer s) {
        s.api("get_all_areas", r -> {
            JSONArray out = new JSONArray();
            flatten(s.db.optJSONArray("areas"), "0", out);
            return out;
        });
        s.api("tour_getCityPhone", r -> {
            String city = r.s("cityName");
            String phone = s.db.optString("defaultCityPhone");
            for (JSONObject row : s.rows("cityPhones")) {
                if (row.optString("city").equals(city)) {
                    phone = row.optString("phone");
                }
            }
            return new JSONObject().put("cityName", city).put("phone", phone);
        });
        s.api("uc_login", r -> {
            String username = r.need("username", "用户名");
            String password = r.need("password", "密码");
            JSONObject m = byUsername(s, username);
            if (m == null || !m.optString("password").equals(password)) {
                throw new Fail(1, "用户名或密码错误");
            }
            r.msg = "登录成功";
            return login(s, m);
        });
        s.api("uc_wx_login", r -> {
            String openId = r.need("openId", "微信标识");
            for (JSONObject m : s.rows("members")) {
                if (m.optString("openId").equals(openId)) {
                    r.msg = "登录成功";
                    return login(s, m);
                }
            }
            throw new Fail(1009, "未查询到相关用户信息");
        });
        s.api("get_code", r -> {
            String phone = phone(r, "phoneNum");
            String type = r.s("verifyCodeType").isEmpty() ? "REGISTER" : r.s("verifyCodeType");
            if (type.equals("RESETPWD") && byUsername(s, phone) == null) {
                throw new Fail(1, "该手机号未注册");
            }
            String code = BackendServer.code6(s.random);
            s.codes.put(phone + "|" + type, code);
            s.lastCodes.put(phone, code);
            // The code only goes to this process's console and nothing is sent to the phone.
            System.out.println("[SMS] " + phone + " " + type + " 验证码 " + code);
            r.msg = "验证码已发送";
            return null;
        });
        s.api("uc_register", r -> {
            String phone = phone(r, "username");
            String password = password(r, "password");
            checkCode(s, phone, "REGISTER", r.need("verifyCode", "验证码"));
            if (byUsername(s, phone) != null) {
                throw new Fail(1, "该手机号已注册");
            }
            String openId = r.s("openId");
            if (!openId.isEmpty() && byOpenId(s, openId) != null) {
                throw new Fail(1, "该微信已绑定其他账号");
            }
            JSONObject m = new JSONObject().put("id", s.id()).put("username", phone).put("mobile", phone)
                    .put("password", password).put("nickname", "游客" + phone.substring(7)).put("realname", "")
                    .put("face", "").put("sex", "SECRET").put("birthday", "").put("city", "")
                    .put("marriageStatus", "SECRET").put("openId", openId).put("point", 0).put("balance", 0)
                    .put("emUsername", phone).put("emPassword", "em" + BackendServer.code6(s.random))
                    .put("friends", new JSONArray());
            s.insert("members", m);
            s.codes.remove(phone + "|REGISTER");
            r.msg = "注册成功";
            return profile(m, "");
        });
        s.api("uc_reset_pwd", r -> {
            String phone = phone(r, "mobile");
            JSONObject m = byUsername(s, phone);
            if (m == null) {
                throw new Fail(1, "该手机号未注册");
            }
            String password = password(r, "newPassword");
            checkCode(s, phone, "RESETPWD", r.need("code", "验证码"));
            m.put("password", password);
            s.codes.remove(phone + "|RESETPWD");
            r.msg = "密码重置成功";
            return null;
        });
        s.api("uc_modify_pwd", r -> {
            JSONObject m = s.me(r);
            if (!m.optString("password").equals(r.need("oldPassword", "原密码"))) {
                throw new Fail(1, "原密码错误");
            }
            m.put("password", password(r, "newPassword"));
            r.msg = "密码修改成功";
            return null;
        });
        s.api("uc_member_info", r -> profile(s.me(r), r.s("token")));
        s.api("uc_modify_personal_info", r -> {
            JSONObject m = s.me(r);
            if (r.p.containsKey("nickname")) {
                m.put("nickname", r.need("nickname", "昵称"));
            }
            oneOf(r, "sex", "性别", "SECRET", "MALE", "FEMALE");
            oneOf(r, "marriageStatus", "婚姻状况", "SECRET", "UNMARRIED", "MARRIED", "DIVORCED");
            String birthday = r.s("birthday");
            if (!birthday.isEmpty() && !birthday.matches("\\d{4}-\\d{2}-\\d{2}")) {
                throw new Fail(1, "生日格式不正确");
            }
            for (String key : new String[]{"sex", "marriageStatus", "birthday", "city"}) {
                if (r.p.containsKey(key)) {
                    m.put(key, r.s(key));
                }
            }
            r.msg = "保存成功";
            return profile(m, r.s("token"));
        });
        s.api("uc_update_avatar", r -> {
            JSONObject m = s.me(r);
            m.put("face", s.saveFile(r.s("face"), r.s("ext"), "头像"));
            r.msg = "头像修改成功";
            return profile(m, r.s("token"));
        });
        s.api("uc_bind_wx", r -> {
            JSONObject m = s.me(r);
            String openId = r.need("openId", "微信标识");
            JSONObject other = byOpenId(s, openId);
            if (other != null && other != m) {
                throw new Fail(1, "该微信已绑定其他账号");
            }
            m.put("openId", openId);
            r.msg = "绑定成功";
            return profile(m, r.s("token"));
        });
        s.api("uc_wx_unbind", r -> {
            JSONObject m = s.me(r);
            if (m.optString("openId").isEmpty()) {
                throw new Fail(1, "尚未绑定微信");
            }
            m.put("openId", "");
            r.msg = "解绑成功";
            return profile(m, r.s("token"));
        });
        s.api("uc_logout", r -> {
            s.me(r);
            s.tokens.remove(r.s("token"));
            r.msg = "已退出登录";
            return null;
        });

        s.api("uc_addr_list", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject a : s.where("addresses", "memberId", s.me(r).optString("id"))) {
                out.put(address(a));
            }
            return out;
        });
        s.api("uc_add_address", r -> {
            JSONObject m = s.me(r);
            JSONObject a = new JSONObject().put("id", s.id()).put("memberId", m.optString("id")).put("createDate", BackendServer.now());
            saveAddress(s, r, m, a);
            s.insert("addresses", a);
            r.msg = "添加成功";
            return address(a);
        });
        s.api("uc_modify_address", r -> {
            JSONObject m = s.me(r);
            JSONObject a = s.mine("addresses", r.need("id", "地址"), m, "地址");
            saveAddress(s, r, m, a);
            r.msg = "修改成功";
            return address(a);
        });
        s.api("uc_del_address", r -> {
            JSONObject m = s.me(r);
            s.delete("addresses", s.mine("addresses", r.need("addressId", "地址"), m, "地址"));
            r.msg = "删除成功";
            return null;
        });
        s.api("uc_money_flow", r -> {
            List<JSONObject> list = BackendServer.newestFirst(s.where("funds", "memberId", s.me(r).optString("id")), "updateDate");
            return BackendServer.page(r, list);
        });
        s.api("uc_point_record", r -> {
            List<JSONObject> list = BackendServer.newestFirst(s.where("pointRecords", "memberId", s.me(r).optString("id")), "updateDate");
            return BackendServer.page(r, list);
        });
        s.api("share_list", r -> {
            JSONObject m = s.find("members", r.s("m_id"));
            if (m == null) {
                throw new Fail(1, "用户不存在");
            }
            JSONArray out = new JSONArray();
            for (JSONObject share : s.where("shares", "memberId", m.optString("id"))) {
                out.put(share);
            }
            return out;
        });
        s.api("uc_friend_list", r -> {
            JSONObject m = s.me(r);
            List<JSONObject> list = new java.util.ArrayList<>();
            JSONArray ids = m.optJSONArray("friends");
            for (int n = 0; ids != null && n < ids.length(); n++) {
                JSONObject f = s.find("members", ids.optString(n));
                if (f != null) {
                    JSONObject friendB = new JSONObject().put("id", f.optString("id")).put("face", f.optString("face"))
                            .put("realname", f.optString("realname")).put("nickname", f.optString("nickname"))
                            .put("emUsername", f.optString("emUsername"));
                    list.add(new JSONObject().put("id", m.optString("id") + "-" + f.optString("id")).put("friendB", friendB));
                }
            }
            return BackendServer.page(r, list);
        });
        s.api("chat_contacts", r -> {
            // Asked by the chat stand-in (stubs/sdk EMContactManager): the chat usernames of the
            // friends of the member with this chat username.
            JSONArray out = new JSONArray();
            for (JSONObject m : s.where("members", "emUsername", r.need("username", "聊天账号"))) {
                JSONArray ids = m.optJSONArray("friends");
                for (int n = 0; ids != null && n < ids.length(); n++) {
                    JSONObject f = s.find("members", ids.optString(n));
                    if (f != null) {
                        out.put(f.optString("emUsername"));
                    }
                }
            }
            return out;
        });
        s.api("version_update", r -> s.db.optJSONObject("version"));
        s.api("sys_dict", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject row : s.rows("sysDict")) {
                if (r.s("type").isEmpty() || row.optString("type").equals(r.s("type"))) {
                    out.put(row);
                }
            }
            return out;
        });
    }

    /** Area rows in tree order (province, its cities, their districts), each with parentId and its childs. */
    private static void flatten(JSONArray tree, String parentId, JSONArray out) throws JSONException {
        for (int n = 0; tree != null && n < tree.length(); n++) {
            JSONObject node = tree.optJSONObject(n);
            out.put(area(node, parentId));
            flatten(node.optJSONArray("childs"), node.optString("id"), out);
        }
    }

    private static JSONObject area(JSONObject node, String parentId) throws JSONException {
        JSONObject row = BackendServer.copy(node).put("parentId", parentId);
        JSONArray childs = new JSONArray();
        JSONArray src = node.optJSONArray("childs");
        for (int n = 0; src != null && n < src.length(); n++) {
            childs.put(area(src.optJSONObject(n), node.optString("id")));
        }
        return row.put("childs", childs);
    }

    static JSONObject byUsername(BackendServer s, String username) throws JSONException {
        for (JSONObject m : s.rows("members")) {
            if (m.optString("username").equals(username) || m.optString("mobile").equals(username)) {
                return m;
            }
        }
        return null;
    }

    /** A fresh token for the member and its profile. */
    static JSONObject login(BackendServer s, JSONObject m) throws JSONException {
        String token = BackendServer.token();
        s.tokens.put(token, m.optString("id"));
        return profile(m, token);
    }

    /** The member profile the app stores whole: member fields without password, plus member_id and token. */
    static JSONObject profile(JSONObject m, String token) throws JSONException {
        JSONObject p = BackendServer.copy(m);
        p.remove("password");
        p.remove("friends");
        p.put("member_id", m.optString("id"));
        p.put("token", token);
        return p;
    }

    static JSONObject byOpenId(BackendServer s, String openId) throws JSONException {
        for (JSONObject m : s.rows("members")) {
            if (m.optString("openId").equals(openId)) {
                return m;
            }
        }
        return null;
    }

    private static String phone(Req r, String key) {
        String phone = r.need(key, "手机号");
        if (!phone.matches("1\\d{10}")) {
            throw new Fail(1, "手机号格式不正确");
        }
        return phone;
    }

    private static String password(Req r, String key) {
        String password = r.need(key, "密码");
        if (password.length() < 6) {
            throw new Fail(1, "密码不能少于6位");
        }
        return password;
    }

    private static void checkCode(BackendServer s, String phone, String type, String code) {
        if (!code.equals(s.codes.get(phone + "|" + type))) {
            throw new Fail(1, "验证码错误");
        }
    }

    private static void oneOf(Req r, String key, String label, String... values) {
        if (r.s(key).isEmpty()) {
            return;
        }
        for (String v : values) {
            if (v.equals(r.s(key))) {
                return;
            }
        }
        throw new Fail(1, label + "不正确");
    }

    private static JSONObject address(JSONObject a) throws JSONException {
        JSONObject out = BackendServer.copy(a);
        out.remove("memberId");
        return out;
    }

    /** Fills an address from the request; a default one makes the member's other addresses not default. */
    private static void saveAddress(BackendServer s, Req r, JSONObject m, JSONObject a) throws JSONException {
        a.put("consignee", r.need("consignee", "收货人"));
        String phone = r.need("phone", "联系电话");
        if (!phone.matches("[0-9+\\- ]{7,20}")) {
            throw new Fail(1, "联系电话格式不正确");
        }
        a.put("phone", phone);
        a.put("province", r.need("province", "所在地区"));
        a.put("city", r.need("city", "所在地区"));
        a.put("district", r.s("district"));
        a.put("street", r.need("street", "详细地址"));
        boolean def = r.s("def").equals("1") || r.s("def").equals("true");
        if (def) {
            for (JSONObject other : s.where("addresses", "memberId", m.optString("id"))) {
                other.put("def", false);
            }
        }
        a.put("def", def);
    }
}
