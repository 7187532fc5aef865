/*
 * Stand-in for the backend actions behind the generic list and dialog hosts and buying goods, which
 * can't be had here, doing their work on StandInServer's store:
 *
 *   crcodeservice/myclasses2     the online classes the signed-in user is a member of, by name
 *                                (CrCodeService.myclasses; members are made by crcodeservice/joinclass)
 *   userorderservice/create      an order of goods (goodsId, buyNum) to an address (realName, mobile,
 *                                address, postCode): made unpaid, the goods not sent (UserOrderService.create)
 *   bookservice/addtomybooks     an AR book ("id") put on the signed-in user's shelf, where
 *                                bookservice/myarbooks (BookActions) finds it (BookService.addMyArBooks)
 *
 * Stores: "bookservice" and "userbooksservice" as BookActions describes them, an AR book with "ar": true;
 * "crcodeservice" and "classmember" as LessonActions describes them; "userorderservice" as
 * OrderActions does, a goods order with orderType 6 and its address fields; "goodsservice" goods:
 * {id, name, price (fen)}.
 */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ListHostActions {

    static final String GOODS = "goodsservice";
    static final int ORDER_GOODS = 6;

    public static void register(final StandInServer server) {
        server.on(LessonActions.CODES, "myclasses2", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = BookActions.userOf(request, null);
                List<JSONObject> classes = new ArrayList<JSONObject>();
                for (JSONObject member : OrderActions.byUser(server, LessonActions.CLASS_MEMBERS, userId)) {
                    JSONObject code = LessonActions.onlineClass(server, member.getLong("classId"));
                    if (code != null) {
                        classes.add(code);
                    }
                }
                return classes;
            }
        });
        server.on(BookActions.BOOKS, "addtomybooks", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = BookActions.userOf(request, null);
                JSONObject book = server.byId(BookActions.BOOKS, request.data().getLong("id"));
                if (book == null || !book.getBooleanValue("ar")) {
                    throw new StandInServer.Failure("该书没有AR内容");
                }
                JSONObject shelf = new JSONObject();
                shelf.put("userId", userId);
                shelf.put("bookId", book.getLong("id"));
                synchronized (server) {
                    if (server.find(BookActions.SHELF, shelf).isEmpty()) {
                        server.insert(BookActions.SHELF, shelf);
                    }
                }
                return BookActions.baseType("true");
            }
        });
        server.on(OrderActions.ORDERS, "create", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long userId = BookActions.userOf(request, null);
                JSONObject data = request.data();
                JSONObject goods = server.byId(GOODS, data.getLong("goodsId"));
                if (goods == null) {
                    throw new StandInServer.Failure("商品不存在");
                }
                int num = Math.max(1, data.getIntValue("buyNum"));
                for (String field : new String[]{"realName", "mobile", "address"}) {
                    String value = data.getString(field);
                    if (value == null || value.trim().isEmpty()) {
                        throw new StandInServer.Failure("请填写收货地址");
                    }
                }
                JSONObject order = new JSONObject();
                order.put("userId", userId);
                order.put("bizId", String.valueOf(goods.getLong("id")));
                order.put("orderType", ORDER_GOODS);
                order.put("state", OrderActions.UNPAID);
                order.put("title", goods.getString("name"));
                order.put("price", goods.getLong("price"));
                order.put("amount", goods.getLongValue("price") * num);
                order.put("buyNum", num);
                order.put("logisticsStatus", 0);
                order.put("realName", data.getString("realName"));
                order.put("mobile", data.getString("mobile"));
                order.put("address", data.getString("address"));
                order.put("postCode", data.getString("postCode"));
                OrderActions.insertOrder(server, order);
                JSONObject dto = new JSONObject();
                dto.putAll(order);
                dto.put("status", OrderActions.UNPAID);
                return dto;
            }
        });
    }
}
