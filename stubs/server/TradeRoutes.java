// Stand-in for the app's server: team services and their orders (list, detail, timeline, confirm, complain,
// evaluate, pay, refund, contracts), provider signing, song/lyric works on sale, wallet and bank card.
// Payment: the charge it creates is never paid here, so an order stays unpaid.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static server.Api.*;
import static server.Store.o;
import static server.Store.pick;
import static server.Store.s;

class TradeRoutes {

    static final List<String> RUNNING = Arrays.asList("0", "1", "2", "3", "5");
    static final List<String> CANCELLED = Arrays.asList("8", "9", "12");

    static void register() {
        on("/v2/GetIndexTeamCategoryList", r -> o("nav", navs(), "sort", st.arr("service_sorts").deepCopy()));
        on("/v2/team_services", TradeRoutes::services);
        on("/v2/my_services", r -> pageArray(serviceRows(servicesOf(s(me(r), "uid"))), r, "page"));
        on("/v2/behinder_services", r -> Store.jsonArray(serviceRows(servicesOf(need(r, "uid")))));
        on("/v2/team_service_info", TradeRoutes::serviceInfo);
        on("/v2/check_team_service", TradeRoutes::checkTeamService);
        on("/v2/is_behinder_free", TradeRoutes::isFree);
        on("/v2/set_behinder_free", TradeRoutes::setFree);
        on("/v2/team_service_order_create", TradeRoutes::createOrder);
        on("/v2/user_team_service_orders", r -> orderRows(me(r), o -> RUNNING.contains(s(o, "status"))));
        on("/v2/user_service_orders", r -> orderRows(me(r), o -> "1".equals(r.p("cancel"))
                == CANCELLED.contains(s(o, "status"))));
        on("/v2/GetNeedCancelNum", TradeRoutes::counts);
        on("/v2/teamServiceOrder", r -> orderDetail(myOrder(r, "ID"), s(me(r), "uid")));
        on("/v2/teamServiceOrder/confirm", TradeRoutes::confirm);
        on("/v2/teamServiceOrder/post/create", TradeRoutes::post);
        on("/v2/order/teamServiceOrder/complain", TradeRoutes::complain);
        on("/score/modify", TradeRoutes::evaluate);
        on("/v2/team_members_snaps", TradeRoutes::snap);
        on("/v2/team_service_contract_info", r -> o("data", contractHtml(myOrder(r, "order_no"), "服务合约")));
        on("/v2/get_contract_info", r -> o("data", contractHtml(myOrder(r, "order_no"), "合作协议")));
        on("/v2/service_contract_agreement", TradeRoutes::agreeContract);
        on("/v2/pre_pay_info", TradeRoutes::prePay);
        on("/v2/team_service_order_refund", TradeRoutes::refund);
        on("/v2/pingpp/create_charge", TradeRoutes::charge);
        on("/v2/checkSignStatus", TradeRoutes::signStatus);
        on("/v2/getRoleCategory", r -> st.arr("role_categories").deepCopy());
        on("/v2/signatureRole", TradeRoutes::signatureRole);
        on("/v2/roleContractInfo", TradeRoutes::roleContract);
        on("/v2/agreeRoleContract", TradeRoutes::agreeRoleContract);
        on("/v2/get_my_work_list", TradeRoutes::myWorks);
        on("/v2/get_work_info", TradeRoutes::workInfo);
        on("/v2/create_contract", r -> o("data", workContractHtml(myWork(r))));
        on("/v2/confirm_work_contract", TradeRoutes::confirmWork);
        on("/v2/suspend_work", r -> workStatus(r, "5", "7", "已暂停出售"));
        on("/v2/continue_work", r -> workStatus(r, "7", "5", "已恢复出售"));
        on("/v2/delete_work", TradeRoutes::deleteWork);
        on("/user/wallet", TradeRoutes::wallet);
        on("/user/account/withdraw", TradeRoutes::withdraw);
        on("/user/account/statement", TradeRoutes::statement);
        on("/user/account/Mycopyright", TradeRoutes::copyrightOrders);
        on("/user/bank/prepare", r -> o("bank_code", st.arr("banks").deepCopy()));
        on("/user/bank/index", TradeRoutes::bindBank);
    }

    static String date(String epochSeconds, String pattern) {
        if (epochSeconds.isEmpty()) {
            return "";
        }
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.CHINA);
        f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return f.format(new Date(Long.parseLong(epochSeconds) * 1000));
    }

    static List<JsonObject> mine(String array, String uid) {
        List<JsonObject> out = st.where(array, x -> s(x, "uid").equals(uid));
        out.sort((a, b) -> s(b, "create_at").compareTo(s(a, "create_at")));
        return out;
    }

    // ---- team services ----

    static JsonArray navs() {
        JsonArray a = new JsonArray();
        a.add(o("id", "0", "name", "全部"));
        for (JsonObject c : st.all("service_categories")) {
            a.add(pick(c, "id", "name"));
        }
        return a;
    }

    static JsonObject service(String id) {
        JsonObject t = st.find("team_services", "id", id);
        if (t == null) {
            throw fail("服务不存在");
        }
        return t;
    }

    static List<String> teamUids(JsonObject t) {
        List<String> uids = new ArrayList<String>();
        uids.add(s(t, "leader_uid"));
        for (JsonElement e : t.getAsJsonArray("members")) {
            String uid = s(e.getAsJsonObject(), "uid");
            if (!uids.contains(uid)) {
                uids.add(uid);
            }
        }
        return uids;
    }

    static List<JsonObject> servicesOf(String uid) {
        return st.where("team_services", t -> teamUids(t).contains(uid));
    }

    /** TeamService rows {id, market_price, base_price, list_image, list_content, team_service, team_name, ...}. */
    static List<JsonObject> serviceRows(List<JsonObject> services) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject t : services) {
            rows.add(pick(t, "id", "market_price", "base_price", "list_image", "list_content", "team_service",
                    "team_name", "is_picture_has_name", "medal"));
        }
        return rows;
    }

    /** Filtered by team_category_id ("0": all) and ordered by sort_id (2 cheap first, 3 dear first, 4 newest). */
    static Object services(Req r) {
        String category = r.p("team_category_id");
        List<JsonObject> list = st.where("team_services", t -> category.isEmpty() || "0".equals(category)
                || s(t, "team_category_id").equals(category));
        String sort = r.p("sort_id");
        if ("2".equals(sort) || "3".equals(sort)) {
            int sign = "2".equals(sort) ? 1 : -1;
            list.sort((a, b) -> sign * Double.compare(Double.parseDouble(s(a, "base_price")),
                    Double.parseDouble(s(b, "base_price"))));
        } else if ("4".equals(sort)) {
            list.sort((a, b) -> s(b, "created").compareTo(s(a, "created")));
        }
        return pageArray(serviceRows(list), r, "page");
    }

    /** TeamServcieInfo plus the team: dead_line is the earliest delivery time (epoch s). */
    static Object serviceInfo(Req r) {
        JsonObject t = service(need(r, "id"));
        JsonObject o = pick(t, "id", "team_name", "base_price", "price", "market_price", "support", "skill_group",
                "detail_url", "detail_image", "list_image", "list_content", "team_service", "custom_service_uid",
                "medal", "is_picture_has_name");
        o.addProperty("dead_line", String.valueOf(Store.now() + (long) (Double.parseDouble(s(t, "days")) * 86400)));
        o.addProperty("days", s(t, "days"));
        JsonObject leader = st.user(s(t, "leader_uid"));
        if (leader != null) {
            o.add("leader", person(leader));
        }
        JsonArray team = new JsonArray();
        for (JsonElement e : t.getAsJsonArray("members")) {
            JsonObject m = e.getAsJsonObject();
            JsonObject u = st.user(s(m, "uid"));
            if (u != null) {
                JsonObject member = brief(u);
                member.addProperty("id", s(t, "id") + "-" + s(u, "uid"));
                member.addProperty("team_id", s(t, "id"));
                member.addProperty("role", s(m, "role_name"));
                member.addProperty("price", s(m, "commission"));
                team.add(member);
            }
        }
        o.add("team", team);
        return o;
    }

    /** Whether the signed-in user may book a service: not while an order of theirs waits for payment. */
    static Object checkTeamService(Req r) {
        JsonObject u = me(r);
        if (!st.where("orders", o -> s(o, "customer_uid").equals(s(u, "uid")) && "0".equals(s(o, "status"))).isEmpty()) {
            throw fail("您有待支付的订单，请先完成支付");
        }
        return ok("可以预约", null);
    }

    /** status: "0" busy, "1" free, "2" not a service provider. */
    static Object isFree(Req r) {
        JsonObject u = st.user(r.p("uid", r.uid() == null ? "" : r.uid()));
        if (u == null) {
            throw fail(LOGIN_FIRST);
        }
        if (servicesOf(s(u, "uid")).isEmpty()) {
            return o("status", "2");
        }
        return o("status", "0".equals(s(u, "is_free")) ? "0" : "1");
    }

    static Object setFree(Req r) {
        JsonObject u = me(r);
        if (servicesOf(s(u, "uid")).isEmpty()) {
            throw fail("还没有开通服务");
        }
        String free = "0".equals(r.p("is_free")) ? "0" : "1";
        u.addProperty("is_free", free);
        return o("is_free", free);
    }

    // ---- orders ----

    static JsonObject order(String orderNo) {
        JsonObject order = st.find("orders", "order_no", orderNo);
        if (order == null) {
            throw fail("订单不存在");
        }
        return order;
    }

    /** The order named by the field, when the session user takes part in it. */
    static JsonObject myOrder(Req r, String field) {
        String uid = s(me(r), "uid");
        JsonObject order = order(need(r, field));
        if (role(order, uid) == null) {
            throw fail("无权查看该订单");
        }
        return order;
    }

    /** "buyer", "leader", "member" or null. */
    static String role(JsonObject order, String uid) {
        if (s(order, "customer_uid").equals(uid)) {
            return "buyer";
        }
        JsonObject t = st.find("team_services", "id", s(order, "team_id"));
        if (t == null) {
            return null;
        }
        if (s(t, "leader_uid").equals(uid)) {
            return "leader";
        }
        return teamUids(t).contains(uid) ? "member" : null;
    }

    static String roleName(JsonObject t, String uid) {
        for (JsonElement e : t.getAsJsonArray("members")) {
            if (s(e.getAsJsonObject(), "uid").equals(uid)) {
                return s(e.getAsJsonObject(), "role_name");
            }
        }
        return "";
    }

    static String lastDays(JsonObject order) {
        double days = (Long.parseLong(s(order, "deadline")) - Store.now()) / 86400.0;
        return String.format(Locale.US, "%.1f", Math.max(0, days));
    }

    /** Orderinfo rows of the orders the user takes part in, newest first. */
    static Object orderRows(JsonObject u, java.util.function.Predicate<JsonObject> test) {
        String uid = s(u, "uid");
        List<JsonObject> orders = st.where("orders", o -> role(o, uid) != null && test.test(o));
        orders.sort((a, b) -> s(b, "order_at").compareTo(s(a, "order_at")));
        JsonArray rows = new JsonArray();
        for (JsonObject order : orders) {
            JsonObject t = service(s(order, "team_id"));
            String role = role(order, uid);
            JsonObject customer = st.user(s(order, "customer_uid"));
            rows.add(o("type", "buyer".equals(role) ? "0" : "1", "is_manager", "leader".equals(role) ? "1" : "0",
                    "order_no", s(order, "order_no"), "deadline", "交付日期 " + date(s(order, "deadline"), "yyyy-MM-dd"),
                    "name", s(t, "team_name"), "jobs", roleName(t, uid), "status", s(order, "status"),
                    "settlement_state", s(order, "settlement_state"), "is_comment", s(order, "is_comment"),
                    "last_days", lastDays(order), "team_id", s(t, "id"),
                    "user", o("uid", s(customer, "uid"), "displayname", displayName(customer),
                            "headimg", s(customer, "headimg")),
                    "team", o("list_image", s(t, "list_image"), "custom_service_uid", s(t, "custom_service_uid"))));
        }
        return rows;
    }

    /** {doingOrderCount: my running orders, workCount: my works waiting for my confirmation}. */
    static Object counts(Req r) {
        String uid = s(me(r), "uid");
        int orders = st.where("orders", o -> role(o, uid) != null && RUNNING.contains(s(o, "status"))).size();
        int works = st.where("works", w -> s(w, "uid").equals(uid) && "2".equals(s(w, "status"))).size();
        return o("doingOrderCount", orders, "workCount", works);
    }

    /** OrderDetailInfo as the three order screens read it. */
    static JsonObject orderDetail(JsonObject order, String viewer) {
        JsonObject t = service(s(order, "team_id"));
        JsonObject o = pick(order, "song_id", "order_at", "pay_at", "settle_at", "price", "order_amount",
                "copyright_percent", "refund_money", "discount_info", "settle_comment", "is_comment");
        o.addProperty("id", s(order, "order_no"));
        o.addProperty("order_state", s(order, "status"));
        o.addProperty("dead_line", s(order, "deadline"));
        o.addProperty("isSettle", s(order, "settlement_state"));
        o.addProperty("leader_role_name", roleName(t, s(t, "leader_uid")));
        JsonObject customer = st.user(s(order, "customer_uid"));
        JsonObject c = person(customer);
        c.addProperty("phone_number", s(customer, "phone"));
        o.add("customer", c);
        JsonObject leader = st.user(s(t, "leader_uid"));
        o.add("leader", person(leader));
        o.add("team_service_good", o("imgURL", s(t, "list_image"), "title", s(t, "team_name"),
                "custom_service_uid", s(t, "custom_service_uid")));
        JsonArray commissions = new JsonArray();
        JsonArray members = new JsonArray();
        double commissionTotal = 0;
        double percentTotal = 0;
        for (JsonElement e : t.getAsJsonArray("members")) {
            JsonObject m = e.getAsJsonObject();
            commissions.add(pick(m, "role_name", "commission", "copyright_percent"));
            commissionTotal += Double.parseDouble(s(m, "commission"));
            percentTotal += Double.parseDouble(s(m, "copyright_percent"));
            JsonObject u = st.user(s(m, "uid"));
            if (u != null && !s(m, "uid").equals(s(t, "leader_uid")) && !s(m, "uid").equals(viewer)) {
                JsonObject p = person(u);
                p.addProperty("phone_number", s(u, "phone"));
                p.addProperty("introduction", s(m, "role_name"));
                members.add(p);
            }
        }
        o.add("commissions", commissions);
        o.add("member", members);
        o.addProperty("settlement_commission_total", String.format(Locale.US, "%.2f", commissionTotal));
        o.addProperty("settlement_copyright_percent_total", String.format(Locale.US, "%.0f", percentTotal));
        List<JsonObject> timeline = new ArrayList<JsonObject>();
        for (JsonElement e : order.getAsJsonArray("timeline")) {
            timeline.add(e.getAsJsonObject().deepCopy());
        }
        timeline.sort((a, b) -> s(b, "timestamp").compareTo(s(a, "timestamp")));
        o.add("timeline", Store.jsonArray(timeline));
        return o;
    }

    /** Leader: production finished (3 -> 5). Buyer: work received (5 -> 6, to be settled). */
    static Object confirm(Req r) {
        String uid = s(me(r), "uid");
        JsonObject order = myOrder(r, "ID");
        String role = role(order, uid);
        if ("leader".equals(role) && "3".equals(s(order, "status"))) {
            order.addProperty("status", "5");
            addTimeline(order, uid, "1", "已完成制作，请客户确认", null);
            return ok("已提交完成", null);
        }
        if ("buyer".equals(role) && "5".equals(s(order, "status"))) {
            order.addProperty("status", "6");
            order.addProperty("settlement_state", "0");
            addTimeline(order, uid, "1", "客户已确认收货", null);
            return ok("确认成功", null);
        }
        throw fail("当前订单状态不能确认");
    }

    static void addTimeline(JsonObject order, String uid, String type, String text, JsonArray images) {
        JsonObject entry = o("from", displayName(st.user(uid)), "text", text, "timestamp", Store.now(), "type", type,
                "imgURLs", images == null ? new JsonArray() : images, "song", new JsonArray());
        order.getAsJsonArray("timeline").add(entry);
    }

    /** A timeline post: text, or images imgURLs[i] (names of files uploaded to Qiniu). */
    static Object post(Req r) {
        String uid = s(me(r), "uid");
        JsonObject order = myOrder(r, "ID");
        List<String> names = r.list("imgURLs");
        if (!names.isEmpty()) {
            JsonArray images = new JsonArray();
            for (String name : names) {
                images.add("http://img.app-service.example/" + AccountRoutes.uploadedKey(name, ""));
            }
            addTimeline(order, uid, "2", "", images);
        } else {
            addTimeline(order, uid, "1", need(r, "text"), null);
        }
        return ok("发布成功", null);
    }

    static Object complain(Req r) {
        String uid = s(me(r), "uid");
        JsonObject order = myOrder(r, "ID");
        st.arr("complaints").add(o("order_no", s(order, "order_no"), "uid", uid, "reason", need(r, "reason"),
                "create_at", Store.now()));
        return ok("投诉已提交", null);
    }

    /** The buyer rates a received order (score 1-5, or 0 with text): 6 -> 7. */
    static Object evaluate(Req r) {
        String uid = s(me(r), "uid");
        JsonObject order = order(need(r, "order_id"));
        if (!"buyer".equals(role(order, uid))) {
            throw fail("只有客户可以评价");
        }
        int score = PeopleRoutes.parseInt(r.p("score"));
        if (score < 0 || score > 5 || score == 0 && !r.has("description")) {
            throw fail("请打分");
        }
        if (!"6".equals(s(order, "status")) && !"10".equals(s(order, "status"))) {
            throw fail("当前订单状态不能评价");
        }
        order.addProperty("status", "7");
        order.addProperty("is_comment", "1");
        order.add("evaluation", o("score", score, "description", r.p("description"), "type", r.p("type")));
        return ok("评价成功", null);
    }

    static Object snap(Req r) {
        JsonObject order = myOrder(r, "order_no");
        JsonObject t = service(s(order, "team_id"));
        return o("snap_update_time", date(s(order, "order_at"), "yyyy-MM-dd HH:mm"),
                "service_uid", s(t, "custom_service_uid"));
    }

    static String contractHtml(JsonObject order, String title) {
        JsonObject t = service(s(order, "team_id"));
        JsonObject customer = st.user(s(order, "customer_uid"));
        return "<html><body><h3>" + title + "</h3><p>订单号：" + s(order, "order_no") + "</p><p>服务："
                + s(t, "team_name") + "</p><p>客户：" + displayName(customer) + "</p><p>金额：￥" + s(order, "price")
                + "</p><p>版权转让比例：" + s(order, "copyright_percent") + "%</p><p>交付日期："
                + date(s(order, "deadline"), "yyyy-MM-dd") + "</p></body></html>";
    }

    /** The buyer agrees to the service contract: 1 -> 2. */
    static Object agreeContract(Req r) {
        String uid = s(me(r), "uid");
        JsonObject order = myOrder(r, "order_no");
        if (!"buyer".equals(role(order, uid)) || !"1".equals(s(order, "status"))) {
            throw fail("当前订单状态不能确认合约");
        }
        if (!"1".equals(r.p("agree"))) {
            throw fail("请同意合约");
        }
        order.addProperty("status", "2");
        addTimeline(order, uid, "1", "客户已确认合约", null);
        return ok("已确认合约", null);
    }

    /** A new order (status 0, waiting for payment); the price falls linearly to base_price at 100%. */
    static Object createOrder(Req r) {
        JsonObject u = me(r);
        JsonObject t = service(need(r, "team_id"));
        if (teamUids(t).contains(s(u, "uid"))) {
            throw fail("不能预约自己的服务");
        }
        int percent = PeopleRoutes.parseInt(r.p("transfer_percent", "0"));
        if (percent < 0 || percent > 100) {
            throw fail("版权比例不正确");
        }
        long deadline = Long.parseLong(need(r, "deadline"));
        if (deadline < Store.now()) {
            throw fail("交付日期不能早于今天");
        }
        int price = PeopleRoutes.parseInt(s(t, "price"));
        int base = PeopleRoutes.parseInt(s(t, "base_price"));
        String amount = String.valueOf((int) (price - (price - base) * percent / 100.0));
        String orderNo = "QO" + (100000 + st.arr("orders").size() + 1);
        JsonObject order = o("order_no", orderNo, "team_id", s(t, "id"), "customer_uid", s(u, "uid"),
                "status", "0", "settlement_state", "0", "is_comment", "0", "deadline", deadline,
                "order_at", Store.now(), "pay_at", "", "settle_at", "", "price", amount, "order_amount", amount,
                "copyright_percent", percent, "refund_money", "0", "discount_info", "", "settle_comment", "",
                "song_id", "", "timeline", new JsonArray());
        st.arr("orders").add(order);
        return o("order_no", orderNo);
    }

    static Object prePay(Req r) {
        JsonObject order = myOrder(r, "order_no");
        JsonObject settings = st.obj("settings");
        return o("price", s(order, "price"),
                "expired_at", "请在" + date(String.valueOf(Long.parseLong(s(order, "order_at")) + 86400),
                        "yyyy-MM-dd HH:mm") + "前完成支付",
                "info", s(settings, "company_info"), "phone", s(settings, "company_phone"));
    }

    /** The buyer cancels an unpaid order. */
    static Object refund(Req r) {
        String uid = s(me(r), "uid");
        JsonObject order = myOrder(r, "order_no");
        if (!"buyer".equals(role(order, uid)) || !"0".equals(s(order, "status"))) {
            throw fail("当前订单状态不能取消");
        }
        order.addProperty("status", "12");
        return ok("订单已取消", null);
    }

    /** A charge for an unpaid order; nothing here ever marks it paid. */
    static Object charge(Req r) {
        JsonObject order = myOrder(r, "order_no");
        if (!"0".equals(s(order, "status"))) {
            throw fail("订单不需要支付");
        }
        String chargeId = "ch_" + s(order, "order_no") + "_" + st.arr("charges").size();
        JsonObject charge = o("id", chargeId, "object", "charge", "order_no", s(order, "order_no"),
                "amount", (int) Math.round(Double.parseDouble(s(order, "price")) * 100), "currency", "cny",
                "channel", "alipay", "client_ip", r.p("ip"), "paid", false, "livemode", false);
        st.arr("charges").add(charge);
        return o("data", charge.toString());
    }

    // ---- provider signing ----

    /** status "1": may apply (form shown); "0": an application is pending. */
    static Object signStatus(Req r) {
        JsonObject u = me(r);
        boolean pending = st.find("sign_applications", "uid", s(u, "uid")) != null;
        return o("status", pending ? "0" : "1", "msg", pending ? "签约申请审核中" : "");
    }

    static Object signatureRole(Req r) {
        JsonObject u = me(r);
        if (st.find("sign_applications", "uid", s(u, "uid")) != null) {
            throw fail("签约申请审核中");
        }
        JsonArray services = new JsonArray();
        for (int i = 0; r.params.containsKey("service_price[" + i + "][cid]"); i++) {
            String cid = r.p("service_price[" + i + "][cid]");
            String price = r.p("service_price[" + i + "][price]");
            if (st.find("role_categories", "id", cid) == null || !price.matches("\\d+(\\.\\d+)?")) {
                throw fail("请输入完整服务完整信息");
            }
            services.add(o("cid", cid, "price", price));
        }
        if (services.size() == 0) {
            throw fail("请添加服务类型和价格");
        }
        st.arr("sign_applications").add(o("uid", s(u, "uid"), "real_name", need(r, "real_name"),
                "country", r.p("country"), "province", r.p("province"), "city", r.p("city"),
                "description", r.p("description"), "services", services, "create_at", Store.now()));
        return ok("提交成功", o("authentication", "1".equals(s(u, "cert_status")) ? "1" : "0"));
    }

    static JsonObject signContract(Req r) {
        JsonObject u = me(r);
        JsonObject c = st.find("sign_contracts", "sign_no", need(r, "sign_no"));
        if (c == null || !s(c, "uid").equals(s(u, "uid"))) {
            throw fail("合约不存在");
        }
        return c;
    }

    /** SongOnLineContrackInfo; sign_status "1" while it can be agreed to. */
    static Object roleContract(Req r) {
        JsonObject c = signContract(r);
        JsonObject u = st.user(s(c, "uid"));
        JsonObject o = pick(c, "sign_no", "role", "contract", "customer_uid", "sign_status");
        o.addProperty("name", "1".equals(s(u, "cert_status")) ? s(u, "cert_name") : displayName(u));
        o.addProperty("authentication", "1".equals(s(u, "cert_status")) ? "1" : "0");
        o.addProperty("certificate_id", s(u, "cert_no"));
        return o;
    }

    static Object agreeRoleContract(Req r) {
        JsonObject c = signContract(r);
        if (!"1".equals(s(st.user(s(c, "uid")), "cert_status"))) {
            throw fail("请先完成实名认证");
        }
        if (!"1".equals(s(c, "sign_status"))) {
            throw fail("合约已签署");
        }
        c.addProperty("sign_status", "0");
        c.addProperty("signed_at", String.valueOf(Store.now()));
        return ok("签约成功", null);
    }

    // ---- song / lyric works on sale ----

    static JsonObject work(String id) {
        JsonObject w = st.find("works", "id", id);
        return w == null || "1".equals(s(w, "del")) ? null : w;
    }

    static List<JsonObject> worksOf(String uid) {
        return st.where("works", w -> s(w, "uid").equals(uid) && !"1".equals(s(w, "del")));
    }

    static JsonObject myWork(Req r) {
        JsonObject w = work(need(r, "work_id"));
        if (w == null || !s(w, "uid").equals(s(me(r), "uid"))) {
            throw fail("作品不存在");
        }
        return w;
    }

    static Object myWorks(Req r) {
        JsonArray rows = new JsonArray();
        for (JsonObject w : worksOf(s(me(r), "uid"))) {
            rows.add(pick(w, "id", "work_name", "status", "introduce", "other_signature_name", "buyout_lyric_price",
                    "buyout_song_price", "have_lyric"));
        }
        return o("my_relate_work_list", rows);
    }

    /** CopyRightDetailInfo of one of my works. */
    static Object workInfo(Req r) {
        JsonObject w = myWork(r);
        JsonObject o = pick(w, "work_name", "status", "other_signature_name", "have_lyric", "need_signature",
                "introduce", "is_show_record_settle", "buyout_lyric_price", "buyout_song_price",
                "authorization_schemes", "song_info", "lyric_info", "more_message", "record_list", "settle_list");
        if (o.has("song_info")) {
            o.getAsJsonObject("song_info").addProperty("mp3", s(w, "mp3"));
        }
        return o;
    }

    static String workContractHtml(JsonObject w) {
        return "<html><body><h3>词曲作品授权协议</h3><p>作品：" + s(w, "work_name") + "</p><p>授权方式："
                + s(w, "authorization_schemes") + "</p><p>词曲买断价：￥" + s(w, "buyout_song_price") + " / ￥"
                + s(w, "buyout_lyric_price") + "</p></body></html>";
    }

    /** I agree to the work's contract: "waiting for me" (2) -> "in review" (3). */
    static Object confirmWork(Req r) {
        JsonObject w = myWork(r);
        if (!"1".equals(r.p("is_agree"))) {
            throw fail("请同意协议");
        }
        if (!"2".equals(s(w, "status"))) {
            throw fail("当前作品状态不需要确认");
        }
        w.addProperty("status", "3");
        w.addProperty("need_signature", "0");
        for (String part : new String[]{"song_info", "lyric_info"}) {
            if (w.has(part) && w.get(part).isJsonObject()) {
                JsonObject info = w.getAsJsonObject(part);
                info.addProperty("song_info".equals(part) ? "my_song_signature_status" : "my_lyric_signature_status", "1");
                info.addProperty("signature_status", "1");
            }
        }
        return ok("已确认", null);
    }

    static Object workStatus(Req r, String from, String to, String msg) {
        JsonObject w = myWork(r);
        if (!from.equals(s(w, "status"))) {
            throw fail("当前作品状态不能进行此操作");
        }
        w.addProperty("status", to);
        return ok(msg, null);
    }

    static Object deleteWork(Req r) {
        myWork(r).addProperty("del", "1");
        return ok("作品已删除", null);
    }

    // ---- wallet ----

    static Object wallet(Req r) {
        JsonObject u = me(r);
        return o("amount", s(u, "wallet_amount"), "card_no", s(u, "card_no"), "bank", s(u, "bank"));
    }

    /** Whole amounts from 100 up to the balance, to the bound card; success msg is exactly "ok". */
    static Object withdraw(Req r) {
        JsonObject u = me(r);
        if (s(u, "card_no").isEmpty()) {
            throw fail("请先绑定银行卡");
        }
        String text = r.p("amount");
        if (!text.matches("\\d+")) {
            throw fail("提现必须大于100的整数");
        }
        long amount = Long.parseLong(text);
        double balance = Double.parseDouble(s(u, "wallet_amount").isEmpty() ? "0" : s(u, "wallet_amount"));
        if (amount < 100) {
            throw fail("提现必须大于100的整数");
        }
        if (amount > balance) {
            throw fail("余额不足");
        }
        u.addProperty("wallet_amount", String.format(Locale.US, "%.2f", balance - amount));
        st.arr("transactions").add(o("uid", s(u, "uid"), "amount", String.format(Locale.US, "%.2f", (double) amount),
                "description", "提现到" + s(u, "bank"), "pay_type", "2", "create_at", Store.now()));
        return ok("ok", null);
    }

    static Object copyrightOrders(Req r) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject c : mine("copyright_orders", s(me(r), "uid"))) {
            rows.add(pick(c, "order_no", "detail"));
        }
        return pageArray(rows, r, "start");
    }

    static Object statement(Req r) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject t : mine("transactions", s(me(r), "uid"))) {
            rows.add(pick(t, "amount", "description", "pay_type", "create_at"));
        }
        return pageArray(rows, r, "start");
    }

    /** Needs real-name verification; card number 12-19 digits. */
    static Object bindBank(Req r) {
        JsonObject u = me(r);
        if (!"1".equals(s(u, "cert_status"))) {
            throw fail("请先完成实名认证");
        }
        JsonObject bank = st.find("banks", "id", need(r, "bank_code"));
        if (bank == null) {
            throw fail("请选择银行");
        }
        String no = need(r, "bank_no").replace(" ", "");
        if (!no.matches("\\d{12,19}")) {
            throw fail("银行卡号不正确");
        }
        u.addProperty("card_no", no);
        u.addProperty("bank", s(bank, "name"));
        u.addProperty("bank_address", need(r, "bank_address"));
        return ok("绑定成功", null);
    }
}
