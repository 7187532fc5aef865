/*
 * Stand-in for the backend's order, account, coupon, feedback and code-resource side, which can't
 * be had here: the named actions behind the order, payment, account, coupon, feedback and QR
 * screens, doing their work on StandInServer's store.
 *
 *   userorderservice/buydetail          what an item to buy is and costs (UserOrderService.buyDetail)
 *   userorderservice/balance            the user's balance, fen (UserOrderService.balance)
 *   userorderservice/buy/v2             buying an item from the balance (UserOrderService.buy)
 *   userorderservice/getchargeurlandbuy/v2  an unpaid order and the charge for what the balance
 *                                       lacks (UserOrderService.getchargeurlandbuy)
 *   userorderservice/getchargeurl.do    a charge to put money on the account (UserOrderService.getchargeurl)
 *   userorderservice/myorderlist        the user's orders (UserOrderService.getMyOrderList)
 *   userorderservice/confirmorder       goods of an order received (UserOrderService.confirmOrder)
 *   userorderservice/jourlist           the entries of the user's account (UserOrderService.jourList)
 *   userorderservice/accountvals        counts of the user's books, orders, coupons (UserOrderService.accountVals)
 *   couponservice/list                  the user's usable or spent coupons (CouponService.list)
 *   lessonservice/recommendbooks        books recommended with a lesson (LessonService.getRecommendBooks)
 *   bookservice/recommendlessons        lessons recommended with a book (BookService.getRecommendLessons)
 *   usersuggestionservice/list          a feedback conversation's messages (UserSuggestionService)
 *   usersuggestionservice/send          a feedback message, starting a conversation if need be
 *   usersuggestionconversationservice/list  the conversations customer service answers
 *   apptextservice/querybycode          a text kept under a code (AppTextService.query)
 *   apptextservice/helps                the common problems of the help page (AppTextService.getCommonProblems)
 *   apptextservice/questionUpvote       a help article found useful (AppTextService.upvoteHelp): counted
 *   apptextservice/downvote             a help article found not useful (AppTextService.downvoteHelp): counted
 *   pushservice/increase                a push received or clicked (PushService.report,
 *                                       PushClickedReportReceiver): counted per push
 *   applyservice/apply                  a request for something, e.g. a code's resources (ApplyService.apply)
 *   resourceservice/selres              the user's own resources (ResourceService.queryMyResource)
 *   resourceservice/addresstocr         the user's resources put on the user's code (ResourceService.addResource)
 *
 * Payment: nothing here takes money. A charge (getchargeurl..) is only recorded, unpaid; the
 * payment app the client asks is a stand-in as well, and no action marks a charge paid, so an
 * order made through a charge stays unpaid (state 0) and the purchase checks (isbuy...) keep
 * saying "not bought". Only an account balance the data file gives can pay (buy/v2), and it is
 * taken off that balance.
 *
 * Stores (keys of the data file), besides those of BookActions and BookDetailActions:
 *   "userorderservice"  orders: {userId, bizId, orderType, state (0 unpaid, 1 paid), orderNo, title,
 *                       thumbnails, price, amount (fen), couponId, deductAmount, buyNum,
 *                       logisticsStatus (goods: 0 unsent, 1 sent, 2 received), srcChannel}
 *   "useraccount"       balances: {userId, balance (fen)}
 *   "accountjour"       account entries: {userId, amount (fen, + in, - out), remark}
 *   "charge"            charges made: {userId, orderId (none for putting money on the account),
 *                       amount, payType, state (0: unpaid)}
 *   "couponservice"     coupons: {id, userId, name, amount (fen), endTime (ms), used, actionType, actionContent}
 *   "studyplanservice"  study plans (bought as order type 5): {id, name, thumbnails, price}
 *   "usersuggestionservice"  feedback messages: {converId, userId, userNick, content, contentType,
 *                       type, reply (0 the user's, 1 customer service's), replyUid, replyUname,
 *                       bookId, resId, crId, contact, extendInfo, entityType}
 *   "usersuggestionconversationservice"  conversations: {userId, userNick, lastContent,
 *                       lastContentType, replyStatus (0 waiting, 1 answered)}
 *   "apptextservice"    texts: {code, title, content, help (true: a common problem), sort,
 *                       upvote, downvote (votes counted)}
 *   "pushcount"         push reports: {pushId, received, clicked (counts)}
 *   "applyservice"      requests: {userId, bizId, bizType, userRealName, mobile, imgs, status (0 waiting)}
 *   "resourceservice"   resources (BookDetailActions); a user's own carry createUser (the user's id)
 *   "crcodeservice"     codes (BookDetailActions); a user's own carry createUserId
 * Customer service is an account of type 2 (UserDTO.USER_TYPE_ADMIN).
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OrderActions {

    static final String ORDERS = "userorderservice";
    static final String ACCOUNTS = "useraccount";
    static final String JOURS = "accountjour";
    static final String CHARGES = "charge";
    static final String COUPONS = "couponservice";
    static final String BOOKS = "bookservice";
    static final String LESSONS = "lessonservice";
    static final String CLICK_READ = "clickread";
    static final String CODES = "crcodeservice";
    static final String PLANS = "studyplanservice";
    static final String SUGGESTIONS = "usersuggestionservice";
    static final String CONVERSATIONS = "usersuggestionconversationservice";
    static final String TEXTS = "apptextservice";
    static final String APPLIES = "applyservice";
    static final String RESOURCES = "resourceservice";
    static final String USERS = "userservice";
    static final String PUSH = "pushservice";
    static final String PUSH_COUNTS = "pushcount";

    /** UserOrderDTO order types. */
    static final int ORDER_CR = 1;
    static final int ORDER_BOOK = 2;
    static final int ORDER_LESSON = 3;
    static final int ORDER_CLICK_READ = 4;
    static final int ORDER_STUDY_PLAN = 5;
    /** Order states and the delivery states of goods. */
    static final int UNPAID = 0;
    static final int PAID = 1;
    static final int LOGISTICS_SENT = 1;
    static final int LOGISTICS_RECEIVED = 2;
    /** UserSuggestionDTO: a customer service reply. */
    static final int REPLY_CS = 1;
    /** UserDTO.USER_TYPE_ADMIN: customer service. */
    static final int USER_TYPE_CS = 2;

    private OrderActions() {
    }

    public static void register(final StandInServer server) {
        // ----- orders -----
        server.on(ORDERS, "buydetail", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                JSONObject data = request.data();
                JSONObject item = item(server, data.getInteger("bizType"), data.getString("bizId"));
                JSONObject description = new JSONObject();
                description.put("title", item.getString("title"));
                description.put("orderTypeText", typeText(data.getIntValue("bizType")));
                description.put("thumbnails", item.getString("thumbnails"));
                description.put("price", item.getLong("price"));
                return description;
            }
        });
        server.on(ORDERS, "balance", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = BookActions.userOf(request, null);
                return BookActions.baseType(String.valueOf(balanceOf(server, userId)));
            }
        });
        server.on(ORDERS, "buy/v2", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                JSONObject data = request.data();
                Long userId = BookActions.userOf(request, null);
                return buy(server, userId, data);
            }
        });
        server.on(ORDERS, "getchargeurlandbuy/v2", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                JSONObject data = request.data();
                Long userId = BookActions.userOf(request, null);
                return chargeAndBuy(server, userId, data, request);
            }
        });
        server.on(ORDERS, "getchargeurl", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = BookActions.userOf(request, null);
                long amount = amountOf(request);
                if (amount <= 0) {
                    throw new StandInServer.Failure("充值金额有误");
                }
                JSONObject charge = charge(server, userId, null, amount, null);
                return BookActions.baseType(orderInfo(server, request, charge, "账户充值"));
            }
        });
        server.on(ORDERS, "myorderlist", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = BookActions.userOf(request, null);
                List<JSONObject> orders = newestFirst(byUser(server, ORDERS, userId));
                List<JSONObject> list = new ArrayList<JSONObject>();
                for (JSONObject order : orders) {
                    JSONObject dto = new JSONObject();
                    dto.putAll(order);
                    dto.put("status", order.getIntValue("state"));
                    list.add(dto);
                }
                return list;
            }
        });
        server.on(ORDERS, "confirmorder", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = BookActions.userOf(request, null);
                JSONObject order = server.byId(ORDERS, request.data().getLong("orderId"));
                if (order == null || !userId.equals(order.getLong("userId"))) {
                    throw new StandInServer.Failure("订单不存在");
                }
                if (order.getIntValue("state") != PAID || order.getIntValue("logisticsStatus") != LOGISTICS_SENT) {
                    throw new StandInServer.Failure("该订单不能确认收货");
                }
                synchronized (server) {
                    order.put("logisticsStatus", LOGISTICS_RECEIVED);
                    order.put("gmtModified", System.currentTimeMillis());
                }
                return BookActions.baseType("true");
            }
        });
        server.on(ORDERS, "jourlist", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = BookActions.userOf(request, null);
                JSONObject data = request.data();
                List<JSONObject> entries = newestFirst(byUser(server, JOURS, userId));
                int size = data.getIntValue("pageSize") > 0 ? data.getIntValue("pageSize") : entries.size();
                int from = Math.min(entries.size(), Math.max(0, data.getIntValue("pageNo")) * size);
                return new ArrayList<JSONObject>(entries.subList(from, Math.min(entries.size(), from + size)));
            }
        });
        server.on(ORDERS, "accountvals", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = BookActions.userOf(request, null);
                int books = 0;
                List<JSONObject> orders = byUser(server, ORDERS, userId);
                for (JSONObject order : orders) {
                    if (order.getIntValue("state") == PAID && order.getIntValue("orderType") == ORDER_BOOK) {
                        books++;
                    }
                }
                JSONObject vals = new JSONObject();
                vals.put("buyBookNums", books);
                vals.put("orderNums", orders.size());
                vals.put("couponNums", coupons(server, userId, true).size());
                vals.put("learnCardNum", byUser(server, "studycard", userId).size());
                return vals;
            }
        });
        // ----- coupons -----
        server.on(COUPONS, "list", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = BookActions.userOf(request, null);
                boolean valid = !"false".equals(request.data().getString("valid"));
                return coupons(server, userId, valid);
            }
        });
        // ----- recommendations after a purchase -----
        server.on(LESSONS, "recommendbooks", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) {
                JSONObject lesson = server.byId(LESSONS, request.data().getLong("lessonId"));
                List<JSONObject> books = new ArrayList<JSONObject>();
                JSONArray bookIds = lesson == null ? null : lesson.getJSONArray("bookIds");
                if (bookIds != null) {
                    for (int i = 0; i < bookIds.size(); i++) {
                        JSONObject book = server.byId(BOOKS, bookIds.getLong(i));
                        if (book != null) {
                            books.add(book);
                        }
                    }
                }
                return books;
            }
        });
        server.on(BOOKS, "recommendlessons", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) {
                JSONObject data = request.data();
                Long bookId = data.getLong("bookId");
                Long leaveOut = data.getLong("lessonId");
                List<JSONObject> lessons = new ArrayList<JSONObject>();
                for (JSONObject lesson : server.find(LESSONS, new JSONObject())) {
                    if (bookId != null && holds(lesson.getJSONArray("bookIds"), bookId)
                            && (leaveOut == null || !leaveOut.equals(lesson.getLong("id")))) {
                        lessons.add(lesson);
                    }
                }
                return lessons;
            }
        });
        // ----- feedback -----
        server.on(SUGGESTIONS, "list", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = BookActions.userOf(request, null);
                JSONObject data = request.data();
                JSONObject conversation = conversationFor(server, userId, data.getLong("converId"));
                long lastId = data.getLongValue("lastId");
                JSONObject query = new JSONObject();
                query.put("converId", conversation.getLong("id"));
                List<JSONObject> messages = new ArrayList<JSONObject>();
                for (JSONObject message : newestFirst(server.find(SUGGESTIONS, query))) {
                    if (message.getLongValue("id") > lastId) {
                        messages.add(message);
                    }
                }
                return messages;
            }
        });
        server.on(SUGGESTIONS, "send", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = BookActions.userOf(request, null);
                return send(server, userId, request.data());
            }
        });
        server.on(CONVERSATIONS, "list", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = BookActions.userOf(request, null);
                if (!isCustomerService(server, userId)) {
                    throw new StandInServer.Failure("没有客服权限");
                }
                JSONObject data = request.data();
                Integer replyStatus = data.getInteger("replyStatus");
                List<JSONObject> found = new ArrayList<JSONObject>();
                for (JSONObject conversation : newestModifiedFirst(server.find(CONVERSATIONS, new JSONObject()))) {
                    if (replyStatus == null || replyStatus == conversation.getIntValue("replyStatus")) {
                        found.add(conversation);
                    }
                }
                int size = data.getIntValue("pageSize") > 0 ? data.getIntValue("pageSize") : found.size();
                int page = Math.max(1, data.getIntValue("pageNo"));
                int from = Math.min(found.size(), (page - 1) * size);
                return new ArrayList<JSONObject>(found.subList(from, Math.min(found.size(), from + size)));
            }
        });
        // ----- texts -----
        server.on(TEXTS, "querybycode", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                String code = request.data().getString("code");
                JSONObject query = new JSONObject();
                query.put("code", code);
                List<JSONObject> found = code == null ? new ArrayList<JSONObject>() : server.find(TEXTS, query);
                if (found.isEmpty()) {
                    throw new StandInServer.Failure("内容不存在");
                }
                return found.get(0);
            }
        });
        server.on(TEXTS, "helps", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) {
                JSONObject query = new JSONObject();
                query.put("help", true);
                List<JSONObject> helps = server.find(TEXTS, query);
                Collections.sort(helps, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        int bySort = Integer.compare(a.getIntValue("sort"), b.getIntValue("sort"));
                        return bySort != 0 ? bySort : Long.compare(a.getLongValue("id"), b.getLongValue("id"));
                    }
                });
                return helps;
            }
        });
        server.on(TEXTS, "questionUpvote", vote(server, "upvote"));
        server.on(TEXTS, "downvote", vote(server, "downvote"));
        // ----- push reports -----
        server.on(PUSH, "increase", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                JSONObject data = request.data();
                Long pushId = data.getLong("pushId");
                String event = data.getString("event");
                if (pushId == null || pushId == 0 || !("received".equals(event) || "clicked".equals(event))) {
                    throw new StandInServer.Failure("上报内容有误");
                }
                synchronized (server) {
                    JSONObject query = new JSONObject();
                    query.put("pushId", pushId);
                    List<JSONObject> found = server.find(PUSH_COUNTS, query);
                    JSONObject counts = found.isEmpty() ? server.insert(PUSH_COUNTS, query) : found.get(0);
                    counts.put(event, counts.getIntValue(event) + 1);
                }
                return new ArrayList<JSONObject>();
            }
        });
        // ----- requests -----
        server.on(APPLIES, "apply", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = BookActions.userOf(request, null);
                JSONObject data = request.data();
                if (data.getLong("bizId") == null || data.getInteger("bizType") == null) {
                    throw new StandInServer.Failure("申请内容有误");
                }
                String name = data.getString("userRealName");
                String mobile = data.getString("mobile");
                if (name == null || name.trim().isEmpty()) {
                    throw new StandInServer.Failure("请填写真实姓名");
                }
                if (mobile == null || !mobile.trim().matches("1\\d{10}")) {
                    throw new StandInServer.Failure("请填写正确的手机号码");
                }
                JSONObject query = new JSONObject();
                query.put("userId", userId);
                query.put("bizId", data.getLong("bizId"));
                query.put("bizType", data.getInteger("bizType"));
                query.put("status", 0);
                if (!server.find(APPLIES, query).isEmpty()) {
                    throw new StandInServer.Failure("您已申请过，请等待审核");
                }
                JSONObject apply = new JSONObject();
                apply.putAll(query);
                apply.put("userRealName", name.trim());
                apply.put("mobile", mobile.trim());
                apply.put("imgs", data.getString("imgs"));
                server.insert(APPLIES, apply);
                return BookActions.baseType("true");
            }
        });
        // ----- the user's own resources and codes -----
        server.on(RESOURCES, "selres", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = BookActions.userOf(request, null);
                JSONObject data = request.data();
                String title = data.getString("title");
                Integer type = null;
                try {
                    type = data.getInteger("type");
                } catch (RuntimeException e) {
                    type = null;
                }
                JSONObject query = new JSONObject();
                query.put("createUser", userId);
                List<JSONObject> found = new ArrayList<JSONObject>();
                for (JSONObject res : server.find(RESOURCES, query)) {
                    if (res.getLong("crId") != null) {
                        // a copy put on a code; the user's own resource is the one on no code
                        continue;
                    }
                    if (type != null && !type.equals(res.getInteger("type"))) {
                        continue;
                    }
                    String resTitle = res.getString("title");
                    if (title != null && (resTitle == null || !resTitle.contains(title))) {
                        continue;
                    }
                    found.add(res);
                }
                return found;
            }
        });
        server.on(RESOURCES, "addresstocr", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = BookActions.userOf(request, null);
                JSONObject data = request.data();
                JSONObject code = server.byId(CODES, data.getLong("crid"));
                if (code == null) {
                    throw new StandInServer.Failure("二维码不存在");
                }
                if (!userId.equals(code.getLong("createUserId"))) {
                    throw new StandInServer.Failure("只能给自己的二维码添加资源");
                }
                int added = 0;
                for (Long resId : BookActions.idList(data.getString("residstr"))) {
                    JSONObject res = server.byId(RESOURCES, resId);
                    if (res == null || !userId.equals(res.getLong("createUser")) || res.getLong("crId") != null) {
                        continue;
                    }
                    JSONObject onCode = new JSONObject();
                    onCode.putAll(res);
                    onCode.remove("id");
                    onCode.remove("gmtCreate");
                    onCode.put("crId", code.getLong("id"));
                    onCode.put("bookId", code.getLong("bookId"));
                    server.insert(RESOURCES, onCode);
                    added++;
                }
                return BookActions.baseType(added > 0 ? "true" : "false");
            }
        });
    }

    static boolean holds(JSONArray ids, Long id) {
        if (ids == null) {
            return false;
        }
        for (int i = 0; i < ids.size(); i++) {
            if (id.equals(ids.getLong(i))) {
                return true;
            }
        }
        return false;
    }

    // ----- items and orders -----

    static String typeText(int orderType) {
        switch (orderType) {
            case ORDER_CR:
                return "资源";
            case ORDER_BOOK:
                return "图书";
            case ORDER_LESSON:
                return "课程";
            case ORDER_CLICK_READ:
                return "点读";
            case ORDER_STUDY_PLAN:
                return "学习计划";
            default:
                return "商品";
        }
    }

    /**
     * The item an order would buy: {title, thumbnails, price (fen)}; an item unknown or not for
     * sale is refused.
     */
    static JSONObject item(StandInServer server, Integer orderType, String bizId) throws StandInServer.Failure {
        Long id;
        try {
            id = bizId == null ? null : Long.valueOf(bizId.trim());
        } catch (NumberFormatException e) {
            id = null;
        }
        if (orderType == null || id == null) {
            throw new StandInServer.Failure("商品不存在");
        }
        JSONObject record;
        String title;
        Long price;
        switch (orderType) {
            case ORDER_CR:
                record = server.byId(CODES, id);
                title = record == null ? null : record.getString("crName");
                price = record == null ? null : fen(record.get("authVal"));
                break;
            case ORDER_BOOK:
                record = server.byId(BOOKS, id);
                title = record == null ? null : record.getString("name");
                price = record == null ? null : firstFen(record.get("bookPrice"), record.get("authVal"));
                break;
            case ORDER_LESSON:
                record = server.byId(LESSONS, id);
                title = record == null ? null : record.getString("name");
                price = record == null ? null : fen(record.get("authVal"));
                break;
            case ORDER_CLICK_READ:
                record = server.byId(CLICK_READ, id);
                title = record == null ? null : "点读：" + record.getString("bookName");
                price = record == null ? null : fen(record.get("authVal"));
                break;
            case ORDER_STUDY_PLAN:
                record = server.byId(PLANS, id);
                title = record == null ? null : record.getString("name");
                price = record == null ? null : fen(record.get("price"));
                break;
            default:
                record = null;
                title = null;
                price = null;
        }
        if (record == null) {
            throw new StandInServer.Failure("商品不存在");
        }
        if (price == null || price <= 0) {
            throw new StandInServer.Failure("该商品不需要购买");
        }
        JSONObject item = new JSONObject();
        item.put("title", title);
        item.put("thumbnails", record.getString("thumbnails"));
        item.put("price", price);
        return item;
    }

    private static Long fen(Object value) {
        if (value == null) {
            return null;
        }
        try {
            return Long.valueOf(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Long firstFen(Object... values) {
        for (Object value : values) {
            Long fen = fen(value);
            if (fen != null && fen > 0) {
                return fen;
            }
        }
        return null;
    }

    static List<JSONObject> byUser(StandInServer server, String service, Long userId) {
        JSONObject query = new JSONObject();
        query.put("userId", userId);
        return server.find(service, query);
    }

    static List<JSONObject> newestFirst(List<JSONObject> records) {
        List<JSONObject> sorted = new ArrayList<JSONObject>(records);
        Collections.sort(sorted, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.getLongValue("id"), a.getLongValue("id"));
            }
        });
        return sorted;
    }

    static List<JSONObject> newestModifiedFirst(List<JSONObject> records) {
        List<JSONObject> sorted = new ArrayList<JSONObject>(records);
        Collections.sort(sorted, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int byTime = Long.compare(b.getLongValue("gmtModified"), a.getLongValue("gmtModified"));
                return byTime != 0 ? byTime : Long.compare(b.getLongValue("id"), a.getLongValue("id"));
            }
        });
        return sorted;
    }

    static long balanceOf(StandInServer server, Long userId) {
        List<JSONObject> accounts = byUser(server, ACCOUNTS, userId);
        return accounts.isEmpty() ? 0L : accounts.get(0).getLongValue("balance");
    }

    /**
     * The user's coupons that can be used now (valid) or those spent or expired.
     */
    static List<JSONObject> coupons(StandInServer server, Long userId, boolean valid) {
        long now = System.currentTimeMillis();
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject coupon : byUser(server, COUPONS, userId)) {
            Long endTime = coupon.getLong("endTime");
            boolean usable = !coupon.getBooleanValue("used") && (endTime == null || endTime > now);
            if (usable == valid) {
                found.add(coupon);
            }
        }
        return found;
    }

    /**
     * How much the coupon takes off the price; a coupon that is not the user's or can't be used is
     * refused.
     */
    static long couponAmount(StandInServer server, Long userId, Long couponId, long price) throws StandInServer.Failure {
        if (couponId == null) {
            return 0L;
        }
        JSONObject coupon = server.byId(COUPONS, couponId);
        if (coupon == null || !userId.equals(coupon.getLong("userId"))) {
            throw new StandInServer.Failure("优惠券不可用");
        }
        boolean usable = false;
        for (JSONObject mine : coupons(server, userId, true)) {
            if (couponId.equals(mine.getLong("id"))) {
                usable = true;
            }
        }
        if (!usable) {
            throw new StandInServer.Failure("优惠券已使用或已过期");
        }
        return Math.min(price, Math.max(0L, coupon.getLongValue("amount")));
    }

    static boolean alreadyBought(StandInServer server, Long userId, String bizId, int orderType) {
        JSONObject query = new JSONObject();
        query.put("userId", userId);
        query.put("state", PAID);
        query.put("orderType", orderType);
        for (JSONObject order : server.find(ORDERS, query)) {
            if (bizId.trim().equals(order.getString("bizId"))) {
                return true;
            }
        }
        return false;
    }

    static JSONObject newOrder(StandInServer server, Long userId, JSONObject data, JSONObject item, long couponOff) {
        JSONObject order = new JSONObject();
        order.put("userId", userId);
        order.put("bizId", data.getString("bizId").trim());
        order.put("orderType", data.getInteger("bizType"));
        order.put("state", UNPAID);
        order.put("title", item.getString("title"));
        order.put("thumbnails", item.getString("thumbnails"));
        order.put("price", item.getLong("price"));
        order.put("amount", item.getLong("price") - couponOff);
        order.put("buyNum", 1);
        order.put("couponId", data.getLong("couponId"));
        order.put("deductAmount", couponOff);
        order.put("srcChannel", data.getString("srcChannel"));
        return insertOrder(server, order);
    }

    /**
     * Stores an order and gives it its number: the second it was made, then its id in six digits.
     */
    static JSONObject insertOrder(StandInServer server, JSONObject order) {
        server.insert(ORDERS, order);
        order.put("orderNo", String.format("%d%06d", order.getLongValue("gmtCreate") / 1000, order.getLongValue("id")));
        return order;
    }

    /**
     * Buys the item from the balance: when the balance covers what is due (after the coupon) it is
     * taken off, the coupon spent and the order paid; otherwise the order stays unpaid and the
     * answer says not bought.
     */
    static JSONObject buy(StandInServer server, Long userId, JSONObject data) throws StandInServer.Failure {
        Integer orderType = data.getInteger("bizType");
        String bizId = data.getString("bizId");
        JSONObject item = item(server, orderType, bizId);
        JSONObject result = new JSONObject();
        result.put("bizId", bizId);
        result.put("bizType", orderType);
        synchronized (server) {
            if (alreadyBought(server, userId, bizId, orderType)) {
                throw new StandInServer.Failure("您已购买过该商品");
            }
            long couponOff = couponAmount(server, userId, data.getLong("couponId"), item.getLongValue("price"));
            JSONObject order = newOrder(server, userId, data, item, couponOff);
            long due = order.getLongValue("amount");
            long balance = balanceOf(server, userId);
            if (balance >= due) {
                setBalance(server, userId, balance - due);
                JSONObject jour = new JSONObject();
                jour.put("userId", userId);
                jour.put("amount", -due);
                jour.put("remark", "购买" + typeText(orderType) + "：" + item.getString("title"));
                server.insert(JOURS, jour);
                if (data.getLong("couponId") != null) {
                    server.byId(COUPONS, data.getLong("couponId")).put("used", true);
                }
                order.put("state", PAID);
                balance -= due;
            }
            result.put("buySuccess", order.getIntValue("state") == PAID);
            result.put("balance", balance);
            result.put("orderId", order.getLong("id"));
        }
        return result;
    }

    static void setBalance(StandInServer server, Long userId, long balance) {
        List<JSONObject> accounts = byUser(server, ACCOUNTS, userId);
        if (accounts.isEmpty()) {
            JSONObject account = new JSONObject();
            account.put("userId", userId);
            account.put("balance", balance);
            server.insert(ACCOUNTS, account);
        } else {
            accounts.get(0).put("balance", balance);
            accounts.get(0).put("gmtModified", System.currentTimeMillis());
        }
    }

    /**
     * An unpaid order for the item and a charge for what the balance lacks; the charge is only
     * recorded (nothing here takes money), so the order stays unpaid.
     */
    static JSONObject chargeAndBuy(StandInServer server, Long userId, JSONObject data, StandInServer.Request request)
            throws StandInServer.Failure {
        Integer orderType = data.getInteger("bizType");
        String bizId = data.getString("bizId");
        JSONObject item = item(server, orderType, bizId);
        JSONObject order;
        long lacking;
        synchronized (server) {
            if (alreadyBought(server, userId, bizId, orderType)) {
                throw new StandInServer.Failure("您已购买过该商品");
            }
            long couponOff = couponAmount(server, userId, data.getLong("couponId"), item.getLongValue("price"));
            order = newOrder(server, userId, data, item, couponOff);
            lacking = Math.max(0L, order.getLongValue("amount") - balanceOf(server, userId));
        }
        if (lacking <= 0) {
            throw new StandInServer.Failure("余额充足，请直接购买");
        }
        Integer payType = data.getInteger("chargePayType");
        JSONObject charge = charge(server, userId, order.getLong("id"), lacking, payType);
        JSONObject dto = new JSONObject();
        dto.put("bizId", bizId);
        dto.put("bizType", orderType);
        dto.put("chargeAmount", lacking);
        dto.put("orderId", order.getLong("id"));
        dto.put("orderIdStr", order.getString("orderNo"));
        dto.put("payTypeText", payType != null && payType == 2 ? "微信支付" : "支付宝");
        String orderInfo = orderInfo(server, request, charge, item.getString("title"));
        dto.put("chargeUrl", orderInfo);
        JSONObject params = new JSONObject();
        params.put("orderInfo", orderInfo);
        dto.put("params", params);
        return dto;
    }

    static JSONObject charge(StandInServer server, Long userId, Long orderId, long amount, Integer payType) {
        JSONObject charge = new JSONObject();
        charge.put("userId", userId);
        charge.put("orderId", orderId);
        charge.put("amount", amount);
        charge.put("payType", payType);
        charge.put("state", UNPAID);
        return server.insert(CHARGES, charge);
    }

    /**
     * The text a payment app is given for a charge: the charge, the amount (yuan) and what it is
     * for.
     */
    static String orderInfo(StandInServer server, StandInServer.Request request, JSONObject charge, String subject) {
        long amount = charge.getLongValue("amount");
        return "out_trade_no=charge" + charge.getLong("id") + "&total_amount=" + (amount / 100) + "."
                + String.format("%02d", amount % 100) + "&subject=" + (subject == null ? "" : subject)
                + "&notify_url=" + server.getHost() + "/userorderservice/chargenotify";
    }

    private static long amountOf(StandInServer.Request request) {
        String raw = request.data().getString("amount");
        if (raw == null) {
            raw = request.form.get("amount");
        }
        Long amount = fen(raw);
        return amount == null ? 0L : amount;
    }

    // ----- feedback -----

    /** Counts a vote on a help article under the field (upvote or downvote). */
    static StandInServer.Action vote(final StandInServer server, final String field) {
        return new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                JSONObject text = server.byId(TEXTS, request.data().getLong("appTextId"));
                if (text == null) {
                    throw new StandInServer.Failure("内容不存在");
                }
                synchronized (server) {
                    text.put(field, text.getIntValue(field) + 1);
                }
                return BookActions.baseType("true");
            }
        };
    }

    static boolean isCustomerService(StandInServer server, Long userId) {
        JSONObject user = server.byId(USERS, userId);
        return user != null && user.getIntValue("type") == USER_TYPE_CS;
    }

    /**
     * The conversation asked for: the user's own, or any for customer service.
     */
    static JSONObject conversationFor(StandInServer server, Long userId, Long conversationId) throws StandInServer.Failure {
        JSONObject conversation = server.byId(CONVERSATIONS, conversationId);
        if (conversation == null) {
            throw new StandInServer.Failure("会话不存在");
        }
        if (!userId.equals(conversation.getLong("userId")) && !isCustomerService(server, userId)) {
            throw new StandInServer.Failure("会话不存在");
        }
        return conversation;
    }

    /**
     * Stores a message in its conversation; a user's message without one starts the user's
     * conversation. A reply of customer service marks the conversation answered, a user's message
     * marks it waiting.
     */
    static JSONObject send(StandInServer server, Long userId, JSONObject data) throws StandInServer.Failure {
        String content = data.getString("content");
        if (content == null || content.trim().isEmpty()) {
            throw new StandInServer.Failure("请输入反馈内容");
        }
        boolean reply = data.getIntValue("reply") == REPLY_CS;
        if (reply && !isCustomerService(server, userId)) {
            throw new StandInServer.Failure("没有客服权限");
        }
        JSONObject user = server.byId(USERS, userId);
        String nick = user == null ? null : (user.getString("nick") != null ? user.getString("nick") : user.getString("name"));
        synchronized (server) {
            Long converId = data.getLong("converId");
            JSONObject conversation;
            if (converId == null || converId <= 0) {
                if (reply) {
                    throw new StandInServer.Failure("会话不存在");
                }
                List<JSONObject> mine = byUser(server, CONVERSATIONS, userId);
                if (mine.isEmpty()) {
                    conversation = new JSONObject();
                    conversation.put("userId", userId);
                    conversation.put("userNick", nick);
                    server.insert(CONVERSATIONS, conversation);
                } else {
                    conversation = mine.get(0);
                }
            } else {
                conversation = conversationFor(server, userId, converId);
            }
            JSONObject message = new JSONObject();
            message.put("converId", conversation.getLong("id"));
            message.put("content", content);
            message.put("contentType", data.getInteger("contentType") == null ? 1 : data.getInteger("contentType"));
            message.put("type", data.getInteger("type") == null ? 1 : data.getInteger("type"));
            message.put("reply", reply ? REPLY_CS : 0);
            if (reply) {
                message.put("userId", conversation.getLong("userId"));
                message.put("userNick", conversation.getString("userNick"));
                message.put("replyUid", userId);
                message.put("replyUname", nick == null ? "客服" : nick);
            } else {
                message.put("userId", userId);
                message.put("userNick", nick);
            }
            message.put("bookId", data.getLong("bookid") != null ? data.getLong("bookid") : data.getLong("bookId"));
            message.put("resId", data.getLong("resId"));
            message.put("crId", data.getLong("crId"));
            message.put("contact", data.getString("contact"));
            message.put("extendInfo", data.getString("extendInfo"));
            message.put("entityType", data.getInteger("entityType"));
            server.insert(SUGGESTIONS, message);
            conversation.put("lastContent", content);
            conversation.put("lastContentType", message.getInteger("contentType"));
            conversation.put("replyStatus", reply ? 1 : 0);
            conversation.put("gmtModified", System.currentTimeMillis());
            return message;
        }
    }
}
