/*
 * Stand-in for the account servers (a sign-in service, not available here): the dispatch server
 * that tells each service's address, and the account server ("uss") that registers and signs in
 * users, as the app calls them. Its state lives in memory and comes from the requests alone.
 * Under /stub/ it does what a person or the phone network would do, for tests and tries only.
 *
 *   java stubs/server/AccountServer.java [port [tgtTtl stTtl]]
 *
 * listens on 127.0.0.1 (plain http); TTLs are in seconds.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Every account, ticket, captcha, key and mail lives only in this object's maps, and each request
 * is answered under one lock on it. No mail or SMS leaves the machine: the stub/ paths hand a test
 * what a person would read from a captcha image or a mailbox, or what the phone network would
 * deliver.
 */
public class AccountServer {

    /** Lifetimes of the tickets it gives, in seconds. */
    public long tgtTtl = 7 * 86400;
    public long stTtl = 30 * 86400;

    static class Account {
        String name;
        String password;
        String userId;
        String alias;
        boolean activated;
        boolean verified;
        boolean passwordSet = true;
        final Set<String> consents = new HashSet<String>();
        final Set<String> oneKeyPasses = new HashSet<String>();
    }

    /** A user of a third-party service (sina, qqsns), known by the access token it signs in with. */
    static class ThirdUser {
        String thirdName;
        String tid;
        String token;
        String screenName;
        String email;
        Account boundTo;
    }

    /** A one-key sign-in: the password a phone chose, until an SMS from that phone confirms it. */
    static class OneKey {
        String pass;
        String body;
        long expires;
        Account account;
        int status;
    }

    static class Ticket {
        final Account account;
        final String realm;
        final long expires;

        Ticket(Account account, String realm, long ttl) {
            this.account = account;
            this.realm = realm;
            this.expires = System.currentTimeMillis() + ttl * 1000;
        }
    }

    static class Reply {
        final int status;
        final String type;
        final byte[] body;
        String location;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static final String APP_PACKAGE = "com.lenovo.lsf";
    /** The number that one-key SMS are sent to, served for mainland China operators (MCC 460). */
    private static final String SMS_NUMBER = "1069000000";
    private static final long ONE_KEY_TTL = 300;
    private static final String CAPTCHA_LETTERS = "ABCDEFGHJKMNPQRSTUVWXYZ23456789";

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final List<Account> accounts = new ArrayList<Account>();
    private final Map<String, Ticket> tgts = new HashMap<String, Ticket>();
    private final Map<String, Ticket> sts = new HashMap<String, Ticket>();
    private final Map<String, String> captchas = new HashMap<String, String>();
    /**
     * Mail is never sent. Each lowercased address keeps only its latest activation or reset
     * message, which replaces any earlier one, until stub/mail reads it back.
     */
    private final Map<String, String> mails = new HashMap<String, String>();
    private final Map<String, Account> activations = new HashMap<String, Account>();
    private final Map<String, Account> resets = new HashMap<String, Account>();
    private final Map<String, ThirdUser> thirdUsers = new HashMap<String, ThirdUser>();
    private final Map<String, OneKey> oneKeys = new HashMap<String, OneKey>();
    private int nextUserId = 10001;

    public AccountServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", exchange -> handle(exchange));
    }

    public static void main(String[] args) throws IOException {
        AccountServer server = new AccountServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        if (args.length > 2) {
            server.tgtTtl = Long.parseLong(args[1]);
            server.stTtl = Long.parseLong(args[2]);
        }
        server.start();
        System.out.println("account server stand-in on " + server.base());
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /** The base URL, such as http://127.0.0.1:8089/ */
    public String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Map<String, String> p = new HashMap<String, String>();
            parse(exchange.getRequestURI().getRawQuery(), p);
            parse(new String(readAll(exchange.getRequestBody()), "UTF-8"), p);
            String path = exchange.getRequestURI().getPath().substring(1);
            synchronized (this) {
                reply = route(path, p, exchange.getRequestMethod());
            }
        } catch (Exception e) {
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        if (reply.location != null) {
            exchange.getResponseHeaders().set("Location", reply.location);
        }
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    private Reply route(String path, Map<String, String> p, String method) throws Exception {
        if (path.equals("addr/1.0/query")) {
            return xml("<Response><Address>" + base() + "</Address><TTL>86400</TTL></Response>");
        } else if (path.equals("capt/1.2/getimage")) {
            return captchaImage(p.get("t"));
        } else if (path.equals("accounts/1.2/user/new/alldevice")) {
            return register(p);
        } else if (path.equals("accounts/1.2/v/getinfo")) {
            return resendActivation(p);
        } else if (path.equals("accounts/1.2/v/getverificationstatus")) {
            Ticket tgt = tgt(p.get("lpsutgt"));
            return tgt == null ? fault("USS-0120") : xml("<Response><status>" + (tgt.account.verified ? 1 : 0)
                    + "</status></Response>");
        } else if (path.equals("authen/1.2/tgt/user/get")) {
            return login(p);
        } else if (path.equals("authen/1.2/tgt/user/get2")) {
            Account account = find(name(p));
            return account == null ? fault("USS-0103") : !account.oneKeyPasses.contains(p.get("onekpass"))
                    ? fault("USS-0101") : tgtInfo(account);
        } else if (path.equals("accounts/1.4/user/new/sms")) {
            return newOneKey(p);
        } else if (path.equals("accounts/1.4/user/q/sms")) {
            OneKey key = oneKeys.get(p.get("k"));
            if (key == null || key.account == null && key.expires < System.currentTimeMillis()) {
                return xml("<Response><status>-2</status></Response>");
            } else if (key.account == null) {
                return xml("<Response><status>-1</status></Response>");
            }
            return xml("<Response><username>" + key.account.name + "</username><password>"
                    + (key.status == 0 ? key.pass : "") + "</password><status>" + key.status
                    + "</status><flag>" + (key.account.passwordSet ? 1 : 0) + "</flag></Response>");
        } else if (path.equals("authen/1.4/tgt/user/get2")) {
            return bindThirdUser(p);
        } else if (path.equals("stub/sms")) {
            return receiveSms(p.get("from"), p.get("to"), p.get("body"));
        } else if (path.equals("authen/1.2/tgt/renew")) {
            Ticket tgt = tgt(p.get("lpsutgt"));
            if (tgt == null) {
                return fault("USS-0120");
            }
            tgts.remove(p.get("lpsutgt"));
            return tgtInfo(tgt.account);
        } else if (path.equals("authen/1.2/st/getbycredential")) {
            return serviceTicket(p);
        } else if (path.equals("accounts/1.2/passwd/modify")) {
            return changePassword(p);
        } else if (path.equals("accounts/1.2/passwd/forgot")) {
            return forgotPassword(p);
        } else if (path.equals("authen/1.2/clientlogout")) {
            return tgts.remove(p.get("lpsutgt")) == null ? fault("USS-0120") : xml("<Response/>");
        } else if (path.equals("autheninfo/1.2/getuserinfobytgt")
                || path.equals("interserver/authen/1.2/getuserinfobytgt")) {
            Ticket tgt = tgt(p.get("lpsutgt"));
            return tgt == null ? fault("USS-0120") : identity(tgt.account);
        } else if (path.equals("wauthen/activate")) {
            Account account = activations.remove(p.get("code"));
            if (account == null) {
                return html(404, "<p>This link is no longer valid.</p>");
            }
            account.activated = true;
            account.verified = true;
            return html(200, "<p>" + esc(account.name) + " is activated.</p>");
        } else if (path.equals("wauthen/resetpassword")) {
            return resetPassword(p, method);
        } else if (path.equals("wauthen/authorize")) {
            return consentPage(p);
        } else if (path.equals("wauthen/authorize/allow")) {
            Ticket tgt = tgt(p.get("ticket"));
            if (tgt == null) {
                return fault("USS-0120");
            }
            tgt.account.consents.add(p.get("realm") + "|" + p.get("app_pkg"));
            return stInfo(tgt.account, p.get("realm"));
        } else if (path.equals("wauthen/authorize/deny")) {
            return fault("cancel");
        } else if (path.equals("thirdparty/1.2/user3rd/getappkey")) {
            String third = p.get("thirdname");
            // The key is made up as key- plus the service name. The callback points back at this
            // server; it is not the service's own.
            return !"sina".equals(third) && !"qqsns".equals(third) ? fault("USS-0193")
                    : xml("<Response><keyvalue>key-" + third + "</keyvalue><callbackurl>" + base()
                    + "wauthen/callback</callbackurl></Response>");
        } else if (path.equals("authenthird/1.0/tgt/getTgtRegBind")) {
            // The access token is not checked with sina or qqsns. An unknown token becomes a new
            // user of that service, numbered by how many third-party users exist so far.
            ThirdUser user = thirdUser(p.get("thirdpartyname"), p.get("accesstoken"), true);
            if (user.boundTo != null) {
                return tgtInfo(user.boundTo);
            }
            return new Reply(400, "text/xml; charset=utf-8", utf8("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error>"
                    + "<Code>USS-0214</Code>" + (user.email == null ? "" : "<UserName>" + esc(user.email) + "</UserName>")
                    + "<ScreenName>" + esc(user.screenName) + "</ScreenName></Error>"));
        } else if (path.equals("wauthen/phonebinding")) {
            return bindThirdUser(p);
        } else if (path.equals("wauthen/oauth")) {
            return thirdSignInPage(p, "POST".equals(method));
        } else if (path.startsWith("wsdk/")) {
            return accountPage(path.substring(5), p, "POST".equals(method));
        } else if (path.startsWith("wauthen/serviceterms/")) {
            return html(200, "<h1>Terms of service</h1><p>Using the account means accepting these terms.</p>");
        } else if (path.equals("stub/captcha")) {
            String code = captchas.get(p.get("t"));
            return code == null ? text(404, "no such captcha") : text(200, code);
        } else if (path.equals("stub/mail")) {
            // The address is lowercased before the lookup, as in mailActivation and
            // forgotPassword, so any casing of the name finds the message.
            String mail = mails.get(lower(p.get("to")));
            return mail == null ? text(404, "no mail") : text(200, mail);
        } else if (path.equals("stub/st")) {
            Ticket st = sts.get(p.get("value"));
            return st == null ? text(404, "no such ticket") : text(200, st.account.name + " " + st.realm);
        }
        return text(404, "not found: " + path);
    }

    private Reply captchaImage(String id) throws IOException {
        if (id == null) {
            return text(400, "t is missing");
        }
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            code.append(CAPTCHA_LETTERS.charAt(random.nextInt(CAPTCHA_LETTERS.length())));
        }
        captchas.put(id, code.toString());
        // Drawing the captcha needs no display, so the image can be made on a machine without a
        // screen.
        System.setProperty("java.awt.headless", "true");
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 40);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 24));
        g.drawString(code.toString(), 8, 29);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new Reply(200, "image/png", png.toByteArray());
    }

    private boolean captchaMatches(Map<String, String> p) {
        String code = captchas.get(p.get("t"));
        if (code == null || !code.equalsIgnoreCase(p.get("c"))) {
            return false;
        }
        captchas.remove(p.get("t"));
        return true;
    }

    private Reply register(Map<String, String> p) {
        String name = name(p);
        if (!validName(name)) {
            return fault("USS-0100");
        } else if (!captchaMatches(p)) {
            return fault("USS-0140");
        } else if (find(name) != null) {
            return fault("USS-0104");
        }
        String password = p.get("password");
        if (!acceptable(name, password)) {
            return fault("USS-0170");
        }
        Account account = create(name, password);
        account.activated = !name.contains("@");
        if (!account.activated) {
            mailActivation(account);
        }
        return xml("<Response><Username>" + esc(name) + "</Username><Userid>" + account.userId
                + "</Userid></Response>");
    }

    private Reply resendActivation(Map<String, String> p) {
        Account account = find(name(p));
        if (account == null) {
            return fault("USS-0103");
        } else if (!account.password.equals(p.get("password"))) {
            return fault("USS-0101");
        }
        if (!account.activated) {
            mailActivation(account);
        }
        return xml("<Response><activated>" + (account.activated ? 1 : 0) + "</activated></Response>");
    }

    private Reply login(Map<String, String> p) {
        String name = name(p);
        if (!validName(name)) {
            return fault("USS-0100");
        }
        Account account = find(name);
        if (account == null) {
            return fault("USS-0103");
        } else if (!account.password.equals(p.get("password"))) {
            return fault("USS-0101");
        } else if (!account.activated) {
            return fault("USS-0105");
        }
        return tgtInfo(account);
    }

    private Reply serviceTicket(Map<String, String> p) {
        Ticket tgt = tgt(p.get("lpsutgt"));
        if (tgt == null) {
            return fault("USS-0120");
        }
        String realm = p.get("realm");
        String pkg = p.get("packagename");
        boolean otherApp = pkg != null && pkg.length() > 0 && !pkg.equals("null") && !pkg.equals(APP_PACKAGE);
        if (otherApp && !tgt.account.consents.contains(realm + "|" + pkg)) {
            return fault("USS-0701", base() + "wauthen/authorize");
        }
        return stInfo(tgt.account, realm);
    }

    private Reply changePassword(Map<String, String> p) {
        Account account = find(name(p));
        if (account == null) {
            return fault("USS-0103");
        } else if (!account.password.equals(p.get("password")) && !account.oneKeyPasses.contains(p.get("password"))) {
            return fault("USS-0101");
        } else if (!acceptable(account.name, p.get("newpassword"))) {
            return fault("USS-0170");
        }
        setPassword(account, p.get("newpassword"));
        return xml("<Response/>");
    }

    private Reply forgotPassword(Map<String, String> p) {
        if (!captchaMatches(p)) {
            return fault("USS-0140");
        }
        Account account = find(name(p));
        if (account == null) {
            return fault("USS-0103");
        }
        String code = token();
        resets.put(code, account);
        mails.put(lower(account.name), "To set a new password for " + account.name + ", open "
                + base() + "wauthen/resetpassword?code=" + code);
        return xml("<Response/>");
    }

    private Reply resetPassword(Map<String, String> p, String method) {
        Account account = resets.get(p.get("code"));
        if (account == null) {
            return html(404, "<p>This link is no longer valid.</p>");
        } else if (!"POST".equals(method)) {
            return html(200, "<form method=\"post\"><input type=\"hidden\" name=\"code\" value=\""
                    + esc(p.get("code")) + "\"><input type=\"password\" name=\"password\">"
                    + "<button>Set password</button></form>");
        } else if (!acceptable(account.name, p.get("password"))) {
            return html(400, "<p>This password can't be used.</p>");
        }
        resets.remove(p.get("code"));
        setPassword(account, p.get("password"));
        return html(200, "<p>The password of " + esc(account.name) + " is set.</p>");
    }

    private Reply consentPage(Map<String, String> p) {
        if (tgt(p.get("ticket")) == null) {
            return html(401, "<p>Please sign in again.</p>");
        }
        return html(200, "<p>" + esc(p.get("app_name")) + " (" + esc(p.get("app_pkg"))
                + ") asks to use your account.</p>"
                + "<button onclick=\"answer('allow')\">Allow</button>"
                + "<button onclick=\"answer('deny')\">Deny</button>"
                + "<script>function answer(a){var x=new XMLHttpRequest();"
                + "x.open('GET','authorize/'+a+location.search,false);x.send();"
                + "LenovoID.getUSTbyUserAuthorize(a=='allow'&&x.status==200?'1':'0',x.responseText);}</script>");
    }

    /** A one-key key for a phone whose operator has an SMS number here; else USS-0190. */
    private Reply newOneKey(Map<String, String> p) {
        String operator = p.containsKey("so") ? p.get("so") : p.get("no");
        if (operator == null || !operator.startsWith("460")) {
            return fault("USS-0190");
        }
        OneKey key = new OneKey();
        key.pass = p.get("password");
        key.expires = System.currentTimeMillis() + ONE_KEY_TTL * 1000;
        String k = token();
        key.body = "REG " + k;
        oneKeys.put(k, key);
        return xml("<Response><k>" + k + "</k><ttl>" + ONE_KEY_TTL + "</ttl><to>" + SMS_NUMBER
                + "</to><body>" + key.body + "</body></Response>");
    }

    /** An SMS that reached the SMS number: it confirms the key it carries for the sender's number. */
    private Reply receiveSms(String from, String to, String body) {
        for (OneKey key : oneKeys.values()) {
            if (SMS_NUMBER.equals(to) && key.body.equals(body) && key.account == null
                    && key.expires >= System.currentTimeMillis() && validName(from) && !from.contains("@")) {
                key.account = find(from);
                key.status = key.account == null ? 0 : 1;
                if (key.account == null) {
                    key.account = create(from, key.pass);
                    key.account.activated = true;
                    key.account.verified = true;
                    key.account.passwordSet = false;
                }
                key.account.oneKeyPasses.add(key.pass);
                return text(200, "delivered");
            }
        }
        return text(404, "no key waits for this message");
    }

    /** The third-party user of that token; an unknown token is a new user of that service. */
    private ThirdUser thirdUser(String thirdName, String token, boolean create) {
        ThirdUser user = thirdUsers.get(thirdName + "|" + token);
        if (user == null && create && token != null) {
            user = new ThirdUser();
            user.thirdName = thirdName;
            user.token = token;
            user.tid = String.valueOf(thirdUsers.size() + 1);
            user.screenName = thirdName + "-user-" + user.tid;
            thirdUsers.put(thirdName + "|" + token, user);
        }
        return user;
    }

    private Reply bindThirdUser(Map<String, String> p) {
        ThirdUser user = thirdUser(p.get("name"), p.get("accesstoken"), false);
        String name = name(p);
        Account account = find(name);
        if (user == null) {
            return fault("USS-0193");
        } else if (user.boundTo != null) {
            return fault("USS-0195");
        } else if ("1".equals(p.get("regist"))) {
            if (!validName(name)) {
                return fault("USS-0100");
            } else if (account != null) {
                return fault("USS-0104");
            }
            account = create(name, p.get("password"));
            account.activated = true;
            account.verified = true;
        } else if (account == null) {
            return fault("USS-0103");
        } else if (p.containsKey("onekpass") ? !account.oneKeyPasses.contains(p.get("onekpass"))
                : !account.password.equals(p.get("password"))) {
            return fault("USS-0101");
        } else if (!account.activated) {
            return fault("USS-0105");
        }
        for (ThirdUser other : thirdUsers.values()) {
            if (other.boundTo == account && other.thirdName.equals(user.thirdName)) {
                return fault("USS-0194");
            }
        }
        user.boundTo = account;
        return tgtInfo(account);
    }

    /**
     * The third-party service's sign-in page for the web sign-in: a person signs in there with the
     * service's user name (and the mail address the service knows), and is sent back to the app.
     */
    private Reply thirdSignInPage(Map<String, String> p, boolean post) {
        String third = p.get("n");
        String login = p.get("login");
        if (!post || login == null || login.length() == 0) {
            return html(200, "<form method=\"post\"><p>Sign in with " + esc(third) + "</p>"
                    + "<input name=\"login\"><input name=\"email\"><button>Sign in</button></form>");
        }
        // Any login is accepted without a password, in place of the service's own sign-in. The
        // user is keyed by web- plus the login, so the same login always gives back the same user.
        ThirdUser user = thirdUser(third, "web-" + login, true);
        String email = p.get("email");
        if (email != null && email.length() > 0) {
            user.email = email;
        }
        String reply = p.get("redirect.uri") + "://";
        if (user.boundTo != null) {
            reply += "isbd=1&un=" + user.boundTo.name + "&lpsutgt=" + newTgt(user.boundTo) + "&ttl=" + tgtTtl
                    + "&Userid=" + user.boundTo.userId;
        } else {
            reply += "isbd=0&appkey=key-" + third + "&accesstoken=" + user.token + "&name=" + third
                    + "&tid=" + user.tid + "&screenname=" + user.screenName
                    + (user.email == null ? "" : "&email=" + user.email + "&existed="
                    + (find(user.email) == null ? 0 : 1));
        }
        Reply redirect = new Reply(302, "text/plain", new byte[0]);
        redirect.location = reply;
        return redirect;
    }

    /** The account's web pages; their forms post back to the same page with the same query. */
    private Reply accountPage(String page, Map<String, String> p, boolean post) {
        Ticket tgt = tgt(p.get("ticket"));
        if (tgt == null) {
            return html(401, "<p>Please sign in again.</p>");
        }
        Account account = tgt.account;
        String form = "<form method=\"post\">%s<button>%s</button></form>";
        if (page.equals("verifyaccount.jhtml")) {
            if (post) {
                account.verified = true;
            }
            return html(200, account.verified ? "<p>" + esc(account.name) + " is verified.</p>"
                    : String.format(form, "", "Verify " + esc(account.name)));
        } else if (page.equals("addalias.jhtml")) {
            String alias = p.get("alias");
            if (!post) {
                return html(200, String.format(form, "<input name=\"alias\">", "Add"));
            } else if (!validName(alias) || find(alias) != null) {
                return html(400, "<p>" + esc(alias) + " can't be added.</p>");
            }
            account.alias = alias;
            return html(200, "<p>" + esc(alias) + " is added.</p>");
        } else if (page.equals("todelalias.jhtml")) {
            if (post) {
                account.alias = null;
            }
            return html(200, account.alias == null ? "<p>No other name.</p>"
                    : String.format(form, "", "Delete " + esc(account.alias)));
        } else if (page.equals("changeuser.jhtml")) {
            String name = p.get("newname");
            if (!post) {
                return html(200, String.format(form, "<input name=\"newname\">", "Change"));
            } else if (!validName(name) || find(name) != null) {
                return html(400, "<p>" + esc(name) + " can't be used.</p>");
            }
            account.name = name;
            return html(200, "<script>LenovoID.finishAccountNameModify('" + esc(name) + "');</script>");
        } else if (page.equals("ssostatus.jhtml") || page.equals("others.jhtml")) {
            return html(200, "<p>" + esc(account.name) + "</p>");
        }
        return html(404, "<p>No such page.</p>");
    }

    private Reply identity(Account account) {
        StringBuilder json = new StringBuilder("{\"IdentityInfo\":{\"AccountID\":\"" + account.userId
                + "\",\"Username\":\"" + json(account.name) + "\",\"verified\":\""
                + (account.verified ? 1 : 0) + "\"");
        if (account.alias != null) {
            json.append(",\"Alias\":[{\"AliasName\":\"").append(json(account.alias))
                    .append("\",\"AliasVerified\":\"1\"}]");
        }
        return new Reply(200, "application/json", utf8(json.append("}}").toString()));
    }

    private Account create(String name, String password) {
        Account account = new Account();
        account.name = name;
        account.password = password;
        account.userId = String.valueOf(nextUserId++);
        accounts.add(account);
        return account;
    }

    /** The account of that main name or alias. */
    private Account find(String name) {
        if (name == null) {
            return null;
        }
        for (Account account : accounts) {
            if (account.name.equalsIgnoreCase(name) || name.equalsIgnoreCase(account.alias)) {
                return account;
            }
        }
        return null;
    }

    private void setPassword(Account account, String password) {
        account.password = password;
        account.passwordSet = true;
        tgts.values().removeIf(t -> t.account == account);
    }

    private void mailActivation(Account account) {
        String code = token();
        activations.put(code, account);
        mails.put(lower(account.name), "To activate " + account.name + ", open " + base()
                + "wauthen/activate?code=" + code);
    }

    /** A TGT that is known and not expired, else null. */
    private Ticket tgt(String value) {
        Ticket tgt = value == null ? null : tgts.get(value);
        return tgt != null && tgt.expires > System.currentTimeMillis() ? tgt : null;
    }

    private String newTgt(Account account) {
        String value = token();
        tgts.put(value, new Ticket(account, null, tgtTtl));
        return value;
    }

    private Reply tgtInfo(Account account) {
        String value = newTgt(account);
        return xml("<TicketInfo><Name>lpstgt</Name><Value>" + value + "</Value><TTL>" + tgtTtl
                + "</TTL><Userid>" + account.userId + "</Userid><Username>" + esc(account.name)
                + "</Username></TicketInfo>");
    }

    private Reply stInfo(Account account, String realm) {
        String value = token();
        sts.put(value, new Ticket(account, realm, stTtl));
        return xml("<TicketInfos><TicketInfo><Name>lpsust</Name><Value>" + value + "</Value><TTL>"
                + stTtl + "</TTL></TicketInfo></TicketInfos>");
    }

    private static String name(Map<String, String> p) {
        return p.containsKey("email") ? p.get("email") : p.get("msisdn");
    }

    private static boolean validName(String name) {
        return name != null && (name.matches("1[0-9]{10}") || name.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"));
    }

    private static boolean acceptable(String name, String password) {
        return password != null && password.length() >= 4 && password.length() <= 20
                && !password.equalsIgnoreCase(name);
    }

    private String token() {
        return new java.math.BigInteger(130, random).toString(32).toUpperCase();
    }

    private static Reply xml(String body) {
        return new Reply(200, "text/xml; charset=utf-8", utf8("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body));
    }

    private static Reply fault(String code) {
        return fault(code, null);
    }

    private static Reply fault(String code, String url) {
        return new Reply(400, "text/xml; charset=utf-8", utf8("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>"
                + code + "</Code>" + (url == null ? "" : "<url>" + url + "</url>") + "</Error>"));
    }

    private static Reply html(int status, String body) {
        return new Reply(status, "text/html; charset=utf-8", utf8("<!DOCTYPE html><html><head>"
                + "<meta name=\"viewport\" content=\"width=device-width\"></head><body>" + body + "</body></html>"));
    }

    private static Reply text(int status, String body) {
        return new Reply(status, "text/plain; charset=utf-8", utf8(body));
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String json(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static String lower(String s) {
        return s == null ? null : s.toLowerCase();
    }

    private static byte[] utf8(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void parse(String form, Map<String, String> into) throws UnsupportedEncodingException {
        if (form == null) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
