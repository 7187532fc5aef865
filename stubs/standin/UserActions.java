/*
 * Stand-in actions of the backend's user service (and the services the sign-in screens call
 * besides it), which can't be had here: accounts, sign-in, the SMS codes, the user's config and the
 * start-up poster, all doing their work on StandInServer's store.
 *
 *   userservice/login             sign-in by mobile and password, or by a session (UserService.login)
 *   userservice/reg               a new account, with the code sent to its mobile (UserService.register)
 *   userservice/resetpwd          a new password, with the code sent to the mobile (UserService.resetpwd)
 *   userservice/mobileexist       whether an account has the mobile (UserService.mobileExist)
 *   userservice/checkvalidcode    whether the code is the one sent to the mobile (UserService.verifyValidCode/checkVal)
 *   userservice/checkpwd          whether the password is the signed-in user's (UserService.checkPwd)
 *   userservice/changepwd         the signed-in user's new password (npwd), given the old one (pwd)
 *                                 (UserService.changepwd)
 *   userservice/bindmobile        a mobile and password for the signed-in user (UserService.bindMobile)
 *   userservice/changemobile      another mobile for the signed-in user (UserService.changeMobile)
 *   userservice/userconfig        the signed-in user's config (UserService.userConfig)
 *   systemsevice/smssend/len4     a 4-digit code by SMS (SystemService.smssend; smssend1/len4 the same)
 *   systemsevice/voicesend/len4   a 4-digit code by voice call (SystemService.voicesend)
 *   bannerservice/list            the banners of the asked locations, e.g. the start-up poster
 *                                 (ValnevelBannerService.requestPoster and the other lists)
 *
 * Stores (keys of the data file):
 *   "userservice"    accounts: {id, mobile, pwd, name, nick, type (UserDTO types, 1 by default),
 *                    status (2: frozen), cid, courseName}; a sign-in puts its sessionId on the account
 *   "smscode"        the codes sent: {mobile, useType, code, token, channel ("sms"/"voice"),
 *                    expireTime (ms), used}; a new code for a mobile and use replaces the earlier one
 *   "userconfig"     configs (UserConfigDTO fields): {userId, ...}; one without userId is everyone's
 *   "bannerservice"  banners (BannerDTO fields): {id, name, imgUrl, actionContent, startTime,
 *                    endTime (ms), location (BannerDTO locations, 1 the start-up poster), sort}
 * Passwords are kept and compared as the app sends them (the screens send them as typed). The code
 * of an SMS is not sent anywhere: it is kept in "smscode" and written to standard output, where a
 * run or a test reads it.
 * The signed-in user is the one whose session the request carries (form field "_tid", see
 * BookActions.sessionUser()).
 */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

public class UserActions {

    static final String USERS = "userservice";
    static final String CODES = "smscode";
    static final String CONFIGS = "userconfig";
    static final String BANNERS = "bannerservice";

    /** UserDTO login types. */
    static final int LOGINTYPE_SESSIONID = 3;
    static final int LOGINTYPE_MOBILE = 4;
    /** UserDTO user types and states. */
    static final int USER_TYPE_COMMON = 1;
    static final int USER_STATUS_ACTIVATE = 1;
    static final int USER_STATUS_FROZEN = 2;
    /** SendSmsDTO uses. */
    static final int USE_TYPE_REG = 1;
    static final int USE_TYPE_RESET_PWD = 2;

    /** How long a code can be used. */
    static final long CODE_LIFETIME_MS = 10 * 60 * 1000L;

    private static final SecureRandom RANDOM = new SecureRandom();

    private UserActions() {
    }

    public static void register(final StandInServer server) {
        server.on(USERS, "login", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                return login(server, request.data());
            }
        });
        server.on(USERS, "reg", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                JSONObject data = request.data();
                String mobile = legalMobile(data.getString("mobile"));
                String pwd = requiredPwd(data.getString("pwd"));
                synchronized (server) {
                    if (userByMobile(server, mobile) != null) {
                        throw new StandInServer.Failure("该号码已注册，请直接登录或找回密码");
                    }
                    useCode(server, mobile, data.getString("validCode"), USE_TYPE_REG);
                    JSONObject user = new JSONObject();
                    user.put("mobile", mobile);
                    user.put("pwd", pwd);
                    user.put("name", mobile);
                    user.put("type", USER_TYPE_COMMON);
                    user.put("status", USER_STATUS_ACTIVATE);
                    user.put("channel", data.getString("channel"));
                    server.insert(USERS, user);
                }
                return BookActions.baseType("true");
            }
        });
        server.on(USERS, "resetpwd", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                JSONObject data = request.data();
                String mobile = legalMobile(data.getString("mobile"));
                String pwd = requiredPwd(data.getString("pwd"));
                synchronized (server) {
                    JSONObject user = userByMobile(server, mobile);
                    if (user == null) {
                        throw new StandInServer.Failure("该号码还没有注册");
                    }
                    useCode(server, mobile, data.getString("validCode"), USE_TYPE_RESET_PWD);
                    user.put("pwd", pwd);
                    // The old password's sessions end with it.
                    user.remove("sessionId");
                    user.put("gmtModified", System.currentTimeMillis());
                }
                return BookActions.baseType("true");
            }
        });
        server.on(USERS, "mobileexist", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                String mobile = legalMobile(request.data().getString("mobile"));
                return BookActions.baseType(String.valueOf(userByMobile(server, mobile) != null));
            }
        });
        server.on(USERS, "checkvalidcode", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                JSONObject data = request.data();
                String mobile = legalMobile(data.getString("mobile"));
                return BookActions.baseType(String.valueOf(
                        liveCode(server, mobile, data.getString("validCode"), null) != null));
            }
        });
        server.on(USERS, "checkpwd", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                JSONObject user = signedInUser(server, request);
                String pwd = request.data().getString("pwd");
                return BookActions.baseType(String.valueOf(pwd != null && pwd.equals(user.getString("pwd"))));
            }
        });
        server.on(USERS, "changepwd", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                JSONObject data = request.data();
                JSONObject user = signedInUser(server, request);
                String npwd = requiredPwd(data.getString("npwd"));
                synchronized (server) {
                    if (!user.getString("pwd").equals(data.getString("pwd"))) {
                        throw new StandInServer.Failure("原密码错误");
                    }
                    user.put("pwd", npwd);
                    user.put("gmtModified", System.currentTimeMillis());
                }
                return BookActions.baseType("true");
            }
        });
        server.on(USERS, "bindmobile", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                JSONObject data = request.data();
                JSONObject user = signedInUser(server, request);
                String mobile = legalMobile(data.getString("mobile"));
                String pwd = requiredPwd(data.getString("pwd"));
                synchronized (server) {
                    mobileFree(server, mobile, user);
                    useCode(server, mobile, data.getString("validCode"), null);
                    user.put("mobile", mobile);
                    user.put("pwd", pwd);
                    user.put("gmtModified", System.currentTimeMillis());
                }
                return BookActions.baseType("true");
            }
        });
        server.on(USERS, "changemobile", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                JSONObject data = request.data();
                JSONObject user = signedInUser(server, request);
                String mobile = legalMobile(data.getString("mobile"));
                synchronized (server) {
                    mobileFree(server, mobile, user);
                    useCode(server, mobile, data.getString("validCode"), null);
                    user.put("mobile", mobile);
                    user.put("gmtModified", System.currentTimeMillis());
                }
                return BookActions.baseType("true");
            }
        });
        server.on(USERS, "userconfig", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) {
                return userConfig(server, BookActions.sessionUser(request));
            }
        });
        StandInServer.Action smsSend = new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                return sendCode(server, request.data(), "sms");
            }
        };
        server.on("systemsevice", "smssend/len4", smsSend);
        server.on("systemsevice", "smssend1/len4", smsSend);
        server.on("systemsevice", "voicesend/len4", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                return sendCode(server, request.data(), "voice");
            }
        });
        server.on(BANNERS, "list", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) {
                return banners(server, request.data().getString("locations"));
            }
        });
    }

    // ----- accounts -----

    static JSONObject userByMobile(StandInServer server, String mobile) {
        JSONObject query = new JSONObject();
        query.put("mobile", mobile);
        List<JSONObject> users = server.find(USERS, query);
        return users.isEmpty() ? null : users.get(0);
    }

    static JSONObject signedInUser(StandInServer server, StandInServer.Request request) throws StandInServer.Failure {
        JSONObject user = server.byId(USERS, BookActions.sessionUser(request));
        if (user == null) {
            throw new StandInServer.Failure("请先登录");
        }
        return user;
    }

    /** Refuses a mobile that another account has. */
    static void mobileFree(StandInServer server, String mobile, JSONObject user) throws StandInServer.Failure {
        JSONObject owner = userByMobile(server, mobile);
        if (owner != null && !owner.getLong("id").equals(user.getLong("id"))) {
            throw new StandInServer.Failure("该手机号已被其他账号绑定");
        }
    }

    static String legalMobile(String mobile) throws StandInServer.Failure {
        if (mobile == null || mobile.trim().isEmpty()) {
            throw new StandInServer.Failure("请输入手机号");
        }
        mobile = mobile.trim();
        if (!mobile.matches("1\\d{10}")) {
            throw new StandInServer.Failure("手机号格式不正确");
        }
        return mobile;
    }

    static String requiredPwd(String pwd) throws StandInServer.Failure {
        if (pwd == null || pwd.isEmpty()) {
            throw new StandInServer.Failure("请输入密码");
        }
        return pwd;
    }

    // ----- sign-in -----

    static JSONObject login(StandInServer server, JSONObject data) throws StandInServer.Failure {
        int loginType = data.getIntValue("loginType");
        JSONObject user;
        synchronized (server) {
            if (loginType == LOGINTYPE_MOBILE) {
                String mobile = legalMobile(data.getString("mobile"));
                user = userByMobile(server, mobile);
                if (user == null) {
                    throw new StandInServer.Failure("该手机号还没有注册");
                }
                String pwd = data.getString("pwd");
                if (pwd == null || !pwd.equals(user.getString("pwd"))) {
                    throw new StandInServer.Failure("密码错误");
                }
                user.put("sessionId", UUID.randomUUID().toString().replace("-", ""));
            } else if (loginType == LOGINTYPE_SESSIONID) {
                JSONObject query = new JSONObject();
                query.put("sessionId", data.getString("sessionId"));
                List<JSONObject> users = data.getString("sessionId") == null
                        ? new ArrayList<JSONObject>() : server.find(USERS, query);
                if (users.isEmpty()) {
                    throw new StandInServer.Failure("登录已失效，请重新登录");
                }
                user = users.get(0);
            } else {
                throw new StandInServer.Failure("不支持的登录方式");
            }
            if (user.getIntValue("status") == USER_STATUS_FROZEN) {
                throw new StandInServer.Failure("账号已被冻结");
            }
            user.put("lastLoginTime", System.currentTimeMillis());
            if (data.get("lat") != null) {
                user.put("lat", data.get("lat"));
                user.put("lon", data.get("lon"));
            }
        }
        JSONObject answer = new JSONObject();
        answer.put("userId", user.getLong("id"));
        answer.put("name", firstOf(user.getString("nick"), user.getString("name"), user.getString("mobile")));
        answer.put("phone", user.getString("mobile"));
        answer.put("sessionId", user.getString("sessionId"));
        answer.put("type", user.getInteger("type") != null ? user.getInteger("type") : USER_TYPE_COMMON);
        answer.put("loginType", LOGINTYPE_MOBILE);
        answer.put("cid", user.getLong("cid"));
        answer.put("courseName", user.getString("courseName"));
        return answer;
    }

    private static String firstOf(String... values) {
        for (String value : values) {
            if (value != null && !value.isEmpty()) {
                return value;
            }
        }
        return null;
    }

    // ----- codes -----

    static JSONObject sendCode(StandInServer server, JSONObject data, String channel) throws StandInServer.Failure {
        String mobile = legalMobile(data.getString("mobile"));
        Integer useType = data.getInteger("useType");
        if (useType == null) {
            useType = USE_TYPE_REG;
        }
        if (useType == USE_TYPE_RESET_PWD && userByMobile(server, mobile) == null) {
            throw new StandInServer.Failure("该号码还没有注册");
        }
        String code = String.format(Locale.US, "%04d", RANDOM.nextInt(10000));
        String token = UUID.randomUUID().toString().replace("-", "");
        synchronized (server) {
            JSONObject query = new JSONObject();
            query.put("mobile", mobile);
            query.put("useType", useType);
            for (JSONObject earlier : server.find(CODES, query)) {
                server.remove(CODES, earlier.getLong("id"));
            }
            JSONObject record = new JSONObject();
            record.put("mobile", mobile);
            record.put("useType", useType);
            record.put("code", code);
            record.put("token", token);
            record.put("channel", channel);
            record.put("expireTime", System.currentTimeMillis() + CODE_LIFETIME_MS);
            record.put("used", false);
            server.insert(CODES, record);
        }
        System.out.println("stand-in " + channel + " to " + mobile + ": code " + code);
        return BookActions.baseType(token);
    }

    /** The unused, unexpired code record of the mobile (and use, when given) with this code. */
    static JSONObject liveCode(StandInServer server, String mobile, String code, Integer useType) {
        if (code == null || code.trim().isEmpty()) {
            return null;
        }
        JSONObject query = new JSONObject();
        query.put("mobile", mobile);
        query.put("code", code.trim());
        if (useType != null) {
            query.put("useType", useType);
        }
        long now = System.currentTimeMillis();
        for (JSONObject record : server.find(CODES, query)) {
            if (!record.getBooleanValue("used") && record.getLongValue("expireTime") > now) {
                return record;
            }
        }
        return null;
    }

    /** Takes the code: it must be live, and can't be used again. */
    static void useCode(StandInServer server, String mobile, String code, Integer useType) throws StandInServer.Failure {
        synchronized (server) {
            JSONObject record = liveCode(server, mobile, code, useType);
            if (record == null) {
                throw new StandInServer.Failure("验证码错误或已过期");
            }
            record.put("used", true);
        }
    }

    // ----- config -----

    static JSONObject userConfig(StandInServer server, Long userId) {
        JSONObject config = null;
        JSONObject everyone = null;
        for (JSONObject record : server.find(CONFIGS, new JSONObject())) {
            Long owner = record.getLong("userId");
            if (owner == null && everyone == null) {
                everyone = record;
            } else if (owner != null && owner.equals(userId)) {
                config = record;
            }
        }
        JSONObject answer = new JSONObject();
        if (config != null || everyone != null) {
            answer.putAll(config != null ? config : everyone);
            answer.remove("id");
            answer.remove("userId");
            answer.remove("gmtCreate");
            answer.remove("gmtModified");
        }
        answer.put("serverTime", System.currentTimeMillis());
        return answer;
    }

    // ----- banners -----

    static List<JSONObject> banners(StandInServer server, String locations) {
        Set<String> wanted = new HashSet<String>();
        if (locations != null) {
            for (String location : locations.split(",")) {
                if (!location.trim().isEmpty()) {
                    wanted.add(location.trim());
                }
            }
        }
        long now = System.currentTimeMillis();
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject banner : server.find(BANNERS, new JSONObject())) {
            if (!wanted.contains(String.valueOf(banner.get("location")))) {
                continue;
            }
            Date start = banner.getDate("startTime");
            Date end = banner.getDate("endTime");
            if ((start != null && start.getTime() > now) || (end != null && end.getTime() < now)) {
                continue;
            }
            found.add(banner);
        }
        Collections.sort(found, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int bySort = Integer.compare(a.getIntValue("sort"), b.getIntValue("sort"));
                return bySort != 0 ? bySort : Long.compare(a.getLongValue("id"), b.getLongValue("id"));
            }
        });
        return found;
    }
}
