/*
 * The app's SOAP service replacement: a small stand-in for the real mobile service, which cannot
 * be had here. It listens on 127.0.0.1, speaks SOAP 1.1 as WebServiceManager sends it, keeps its
 * data in mobile-data.txt beside it (the file states the rule the figures follow) and computes
 * every answer from that data and the request. Built on the JDK alone.
 *
 * Start: java stubs/service/MobileService.java [settings file]   (default stubs/service/service.properties)
 */
package mobileservice;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class MobileService {
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String NS = "http://tempuri.org/";
    private static final String TOTAL_VALUES = "VALUES_TOTALS";

    /** A reply element: text, children, a list or nil. */
    static final class X {
        final String name;
        String text;
        final List<X> kids = new ArrayList<>();
        boolean list;

        X(String name, Object text) {
            this.name = name;
            this.text = text == null ? null : String.valueOf(text);
        }

        static X obj(String name) {
            X x = new X(name, null);
            x.text = "";
            return x;
        }

        static X list(String name) {
            X x = obj(name);
            x.list = true;
            return x;
        }

        X add(String name, Object text) {
            kids.add(new X(name, text));
            return this;
        }

        X add(X kid) {
            kids.add(kid);
            return this;
        }

        void write(StringBuilder sb) {
            sb.append('<').append(name);
            if (text == null) {
                sb.append(" i:nil=\"true\"/>");
                return;
            }
            if (list) {
                sb.append(" i:type=\"Array\"");
            }
            sb.append('>');
            for (X kid : kids) {
                kid.write(sb);
            }
            sb.append(escape(text)).append("</").append(name).append('>');
        }
    }

    /** A reply that is a soap:Fault. */
    static final class Fault extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;

        Fault(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final class Kpi {
        int id;
        String name, description, returnType;
        boolean sum;
        int numberFormat, precision, negativeTolerance, positiveTolerance;
        double base, target;
    }

    static final class Location {
        int id, parentID, currencyID;
        String code, name;
    }

    static final class Store {
        int id, locationID, currencyID;
        String code, name;
        boolean comp;
        double scale;
        String[] profile;
    }

    static final class User {
        int id;
        String userName, password, firstName, lastName, currencyID, group;
        List<String> accesses = new ArrayList<>();
    }

    private final Map<String, String> devices = new LinkedHashMap<>();
    private final List<String[]> currencies = new ArrayList<>();
    private final Map<Integer, Kpi> kpis = new LinkedHashMap<>();
    private final List<String[]> layouts = new ArrayList<>();
    private final Map<Integer, Location> locations = new LinkedHashMap<>();
    private final Map<Integer, Store> stores = new LinkedHashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final List<String[]> groups = new ArrayList<>();
    private final List<String[]> leaders = new ArrayList<>();
    private final Map<Integer, Double> hourWeights = new LinkedHashMap<>();
    private String[] systemOptions;
    private double weightSum;

    private final Map<Integer, String> sessions = new ConcurrentHashMap<>();
    private final List<String> messages = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;
    private String url;

    public MobileService(Path dataFile) throws IOException {
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            int hash = line.indexOf('#');
            line = (hash >= 0 ? line.substring(0, hash) : line).trim();
            if (line.isEmpty()) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            for (int i = 0; i < f.length; i++) {
                f[i] = f[i].trim();
            }
            switch (f[0]) {
                case "device":
                    devices.put(f[1] + "|" + f[2], f[3]);
                    break;
                case "currency":
                    currencies.add(f);
                    break;
                case "kpi": {
                    Kpi k = new Kpi();
                    k.id = Integer.parseInt(f[1]);
                    k.name = f[2];
                    k.description = f[3];
                    k.sum = f[4].equals("sum");
                    k.numberFormat = Integer.parseInt(f[5]);
                    k.precision = Integer.parseInt(f[6]);
                    k.negativeTolerance = Integer.parseInt(f[7]);
                    k.positiveTolerance = Integer.parseInt(f[8]);
                    k.returnType = f[9];
                    k.base = Double.parseDouble(f[10]);
                    k.target = Double.parseDouble(f[11]);
                    kpis.put(k.id, k);
                    break;
                }
                case "layout":
                    layouts.add(f);
                    break;
                case "location": {
                    Location l = new Location();
                    l.id = Integer.parseInt(f[1]);
                    l.code = f[2];
                    l.name = f[3];
                    l.parentID = Integer.parseInt(f[4]);
                    l.currencyID = Integer.parseInt(f[5]);
                    locations.put(l.id, l);
                    break;
                }
                case "store": {
                    Store s = new Store();
                    s.id = Integer.parseInt(f[1]);
                    s.code = f[2];
                    s.name = f[3];
                    s.locationID = Integer.parseInt(f[4]);
                    s.currencyID = Integer.parseInt(f[5]);
                    s.comp = Boolean.parseBoolean(f[6]);
                    s.scale = Double.parseDouble(f[7]);
                    s.profile = Arrays.copyOfRange(f, 8, f.length);
                    stores.put(s.id, s);
                    break;
                }
                case "user": {
                    User u = new User();
                    u.id = Integer.parseInt(f[1]);
                    u.userName = f[2];
                    u.password = f[3];
                    u.firstName = f[4];
                    u.lastName = f[5];
                    u.currencyID = f[6];
                    u.group = f[7];
                    for (String access : f[8].split(",")) {
                        if (!access.isEmpty()) {
                            u.accesses.add(access);
                        }
                    }
                    users.put(u.userName.toLowerCase(), u);
                    break;
                }
                case "group":
                    groups.add(f);
                    break;
                case "leader":
                    leaders.add(f);
                    break;
                case "hours":
                    for (String hw : f[1].split(",")) {
                        String[] p = hw.split(":");
                        hourWeights.put(Integer.parseInt(p[0]), Double.parseDouble(p[1]));
                        weightSum += Double.parseDouble(p[1]);
                    }
                    break;
                case "system":
                    systemOptions = f;
                    break;
                default:
                    throw new IOException("unknown record: " + line);
            }
        }
    }

    /** Starts listening on 127.0.0.1 at the port (0 takes a free one) and returns the service's address. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/mobileservice.svc";
        return url;
    }

    public void stop() {
        server.stop(0);
    }

    /** The messages posted so far, as the service printed them. */
    public List<String> getMessages() {
        return new ArrayList<>(messages);
    }

    public static void main(String[] args) throws Exception {
        Path settingsFile = Paths.get(args.length > 0 ? args[0] : "stubs/service/service.properties");
        Properties settings = new Properties();
        try (InputStream is = Files.newInputStream(settingsFile)) {
            settings.load(is);
        }
        Path dataFile = settingsFile.resolveSibling(settings.getProperty("data", "mobile-data.txt"));
        MobileService service = new MobileService(dataFile);
        System.out.println("Mobile service replacement at " + service.start(Integer.parseInt(settings.getProperty("port", "8089"))));
    }

    // ------------------------------------------------------------------ protocol

    private void handle(HttpExchange exchange) throws IOException {
        String reply;
        int status = 200;
        String method = "";
        try {
            Document doc;
            try (InputStream is = exchange.getRequestBody()) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(is.readAllBytes()));
            }
            Element body = first(doc.getDocumentElement(), ENV, "Body");
            Element request = body == null ? null : first(body, null, null);
            if (request == null) {
                throw new Fault("s:Client", "No request in the body");
            }
            method = request.getLocalName();
            String action = exchange.getRequestHeaders().getFirst("SOAPAction");
            if (action == null || !action.replace("\"", "").equals("http://tempuri.org/IMobileService/" + method)) {
                throw new Fault("a:ActionNotSupported", "The SOAPAction does not name " + method);
            }
            Map<String, String> p = new HashMap<>();
            for (Node n = request.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    Element e = (Element)n;
                    boolean nil = "true".equals(e.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil"));
                    p.put(e.getLocalName(), nil ? null : e.getTextContent());
                }
            }
            User user = method.equals("Init") || method.equals("LogInUser") ? null : authenticate(doc);
            Object result = call(method, p, user);
            X response = X.obj(method + "Response");
            if (result instanceof X) {
                response.add((X)result);
            } else {
                response.add(method + "Result", result);
            }
            StringBuilder sb = new StringBuilder();
            response.write(sb);
            reply = sb.toString().replaceFirst(">", " xmlns=\"" + NS + "\">");
        } catch (Fault f) {
            status = 500;
            reply = "<s:Fault><faultcode>" + escape(f.code) + "</faultcode><faultstring>" + escape(f.getMessage()) + "</faultstring></s:Fault>";
        } catch (Exception e) {
            status = 500;
            reply = "<s:Fault><faultcode>s:Server</faultcode><faultstring>" + escape(method + ": " + e) + "</faultstring></s:Fault>";
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"" + ENV
                + "\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"><s:Body>" + reply + "</s:Body></s:Envelope>")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static Element first(Element parent, String ns, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || (name.equals(n.getLocalName()) && ns.equals(n.getNamespaceURI())))) {
                return (Element)n;
            }
        }
        return null;
    }

    private User authenticate(Document doc) {
        Element header = first(doc.getDocumentElement(), ENV, "Header");
        Element auth = header == null ? null : first(header, NS, "AuthHeader");
        Element userID = auth == null ? null : first(auth, NS, "UserID");
        Element sessionKey = auth == null ? null : first(auth, NS, "SessionKey");
        if (userID != null && sessionKey != null) {
            String key = sessions.get(Integer.parseInt(userID.getTextContent().trim()));
            if (key != null && key.equals(sessionKey.getTextContent().trim())) {
                for (User u : users.values()) {
                    if (u.id == Integer.parseInt(userID.getTextContent().trim())) {
                        return u;
                    }
                }
            }
        }
        throw new Fault("s:Client", "The session is not valid. Please log in again.");
    }

    private Object call(String method, Map<String, String> p, User user) throws Exception {
        switch (method) {
            case "Init": {
                String servers = devices.get(p.get("key") + "|" + p.get("pin"));
                return servers == null ? "" : servers.replace("{url}", url);
            }
            case "LogInUser":
                return logIn(p.get("userName"), p.get("password"));
            case "GetCurrencies": {
                X list = X.list("GetCurrenciesResult");
                for (String[] c : currencies) {
                    list.add(X.obj("Currency").add("currencyCode", c[2]).add("currencyID", c[1]).add("isDefault", c[4])
                            .add("negativePattern", c[6]).add("positivePattern", c[5]).add("symbol", c[3]));
                }
                return list;
            }
            case "GetMobileDashboardLayout": {
                X list = X.list("GetMobileDashboardLayoutResult");
                for (String[] l : layouts) {
                    X ids = X.list("kpiIDs");
                    for (String id : l[4].split(",")) {
                        ids.add("int", id);
                    }
                    list.add(X.obj("MobileDashboardLayout").add("isDefault", l[3]).add(ids).add("layout", l[2])
                            .add("mobileDashboardLayoutID", l[1]).add("name", l[2]));
                }
                return list;
            }
            case "GetDashboardKPIs": {
                X list = X.list("GetDashboardKPIsResult");
                for (Kpi k : kpis.values()) {
                    list.add(X.obj("DashboardKPI").add("Description", k.description).add("Expression", k.name)
                            .add("KPIID", k.id).add("Name", k.name).add("NegativeTolerance", k.negativeTolerance)
                            .add("NumberFormatID", k.numberFormat).add("PositiveTolerance", k.positiveTolerance)
                            .add("Precision", k.precision).add("ReturnType", k.returnType));
                }
                return list;
            }
            case "GetMobileSystemOptions":
                return X.obj("GetMobileSystemOptionsResult").add("dashboardCurrentSlot", systemOptions[1])
                        .add("dashboardOffset", systemOptions[2]).add("dashboardUpdate", systemOptions[3])
                        .add("minutesPerSlot", systemOptions[4]);
            case "GetMobileEstate":
                return estate(user);
            case "GetMobileStoreGroups": {
                // The groups that hold a store the user reaches, with the groups above them.
                List<String> offered = new ArrayList<>();
                for (String[] g : groups) {
                    for (String id : g[5].split(",")) {
                        if (reaches(user, stores.get(Integer.parseInt(id)))) {
                            for (String[] up = g; up != null; up = group(up[4])) {
                                offered.add(up[1]);
                            }
                            break;
                        }
                    }
                }
                X list = X.list("GetMobileStoreGroupsResult");
                for (String[] g : groups) {
                    if (!offered.contains(g[1])) {
                        continue;
                    }
                    X ids = X.list("storeIDs");
                    for (String id : g[5].split(",")) {
                        ids.add("int", id);
                    }
                    list.add(X.obj("MobileStoreGroup").add("description", g[3]).add("name", g[2]).add("parentID", g[4])
                            .add("storeAttributeID", g[1]).add(ids));
                }
                return list;
            }
            case "GetTotalDataForDay":
            case "GetTotalDataForToday":
            case "GetTotalDataForTimePeriod":
                return totalData(method, p);
            case "GetDataForDay":
            case "GetDataForToday":
            case "GetDataForTimePeriod":
                return chartData(method, p);
            case "GetLocationDataForDay":
            case "GetLocationDataForToday":
            case "GetLocationDataForTimePeriod":
                return locationData(method, p, user);
            case "GetMobileStoreProfile":
                return storeProfile(Integer.parseInt(p.get("storeID")));
            case "PostMessage":
                return postMessage(p, user);
            default:
                throw new Fault("a:ActionNotSupported", "No operation " + method);
        }
    }

    // ------------------------------------------------------------------ users and estate

    private X logIn(String userName, String password) throws Exception {
        User u = userName == null ? null : users.get(userName.toLowerCase());
        boolean nameValid = u != null;
        // A user with no password set is told so whatever password is given, and may not log in.
        boolean noPasswordSet = nameValid && u.password.isEmpty();
        boolean passwordValid = nameValid && (noPasswordSet || u.password.equals(password));
        int count = passwordValid && !noPasswordSet ? u.accesses.size() : 0;
        X info = X.obj("LogInUserResult").add("locationAccessCount", count);
        if (count > 0) {
            String key = UUID.randomUUID().toString();
            sessions.put(u.id, key);
            String salt = Integer.toHexString(u.userName.hashCode());
            byte[] hash = MessageDigest.getInstance("SHA-256").digest((salt + u.password).getBytes(StandardCharsets.UTF_8));
            X accesses = X.list("locationAccess");
            int accessID = u.id * 100;
            for (String a : u.accesses) {
                int id = Integer.parseInt(a.substring(1));
                boolean store = a.charAt(0) == 'S';
                accesses.add(X.obj("LocationAccess").add("locationAccessID", ++accessID)
                        .add("locationID", store ? stores.get(id).locationID : id).add("storeID", store ? id : null));
            }
            info.add(X.obj("mobileUser").add("allowEditCurrencyRates", false).add("allowViewAllCurrencies", true)
                    .add("culture", "en-US").add("currencyID", u.currencyID).add("firstName", u.firstName).add("key", key)
                    .add("lastName", u.lastName).add(accesses)
                    .add(X.obj("mobileUserGroup").add("description", u.group).add("userGroupID", Math.abs(u.group.hashCode() % 1000)))
                    .add("passwordHash", hex(hash)).add("passwordSalt", salt).add("userID", u.id)
                    .add("userName", u.userName));
        } else {
            info.add("mobileUser", null);
        }
        return info.add("noPasswordSet", noPasswordSet).add("passwordValid", passwordValid).add("userNameValid", nameValid);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private boolean isUnder(Location l, int ancestorID) {
        for (Location c = l; c != null; c = locations.get(c.parentID)) {
            if (c.id == ancestorID) {
                return true;
            }
        }
        return false;
    }

    /** Whether one of the user's accesses names the store or a location above it. */
    private boolean reaches(User user, Store s) {
        for (String a : user.accesses) {
            int id = Integer.parseInt(a.substring(1));
            if (a.charAt(0) == 'S' ? s.id == id : isUnder(locations.get(s.locationID), id)) {
                return true;
            }
        }
        return false;
    }

    /** The group record of the id, or null for 0 and any id no group has. */
    private String[] group(String id) {
        for (String[] g : groups) {
            if (g[1].equals(id)) {
                return g;
            }
        }
        return null;
    }

    /** The locations and stores the user reaches; the top of each access is reported with parentID 0. */
    private X estate(User user) {
        X list = X.list("GetMobileEstateResult");
        List<Integer> seenLocations = new ArrayList<>();
        List<Integer> seenStores = new ArrayList<>();
        for (String a : user.accesses) {
            int id = Integer.parseInt(a.substring(1));
            if (a.charAt(0) == 'S') {
                Store s = stores.get(id);
                if (!seenLocations.contains(s.locationID)) {
                    seenLocations.add(s.locationID);
                    list.add(estateItem(locations.get(s.locationID), 0));
                }
                seenStores.add(s.id);
                list.add(estateItem(s));
                continue;
            }
            for (Location l : locations.values()) {
                if (isUnder(l, id) && !seenLocations.contains(l.id)) {
                    seenLocations.add(l.id);
                    list.add(estateItem(l, l.id == id ? 0 : l.parentID));
                }
            }
            for (Store s : stores.values()) {
                if (isUnder(locations.get(s.locationID), id) && !seenStores.contains(s.id)) {
                    seenStores.add(s.id);
                    list.add(estateItem(s));
                }
            }
        }
        return list;
    }

    private X estateItem(Location l, int parentID) {
        return X.obj("MobileEstateItem").add("address", null).add("city", null).add("code", l.code).add("country", null)
                .add("currencyID", l.currencyID).add("id", l.id).add("name", l.name).add("parentID", parentID)
                .add("phoneNumber", null).add("postCode", null).add("province", null).add("timeZone", null)
                .add("typeOfEstate", 0).add("weatherSiteID", 0);
    }

    private X estateItem(Store s) {
        String[] pr = s.profile;
        return X.obj("MobileEstateItem").add("address", pr[0]).add("city", pr[1]).add("code", s.code).add("country", pr[4])
                .add("currencyID", s.currencyID).add("id", s.id).add("name", s.name).add("parentID", s.locationID)
                .add("phoneNumber", pr[5]).add("postCode", pr[3]).add("province", pr[2]).add("timeZone", "UTC")
                .add("typeOfEstate", 1).add("weatherSiteID", 0);
    }

    // ------------------------------------------------------------------ figures

    private double dayFactor(Store s, LocalDate d) {
        return (90 + (7 * d.getDayOfYear() + d.getYear() + s.id) % 21) / 100.0;
    }

    private double targetFactor(Store s, LocalDate d) {
        return (95 + (3 * d.getDayOfYear() + s.id) % 11) / 100.0;
    }

    /** {value, target} of one KPI over the stores, days and opening hours from fromHour to before endHour. */
    private double[] figures(Kpi k, List<Store> over, List<LocalDate> days, int fromHour, int endHour) {
        double value = 0, target = 0;
        int n = 0;
        for (Store s : over) {
            for (LocalDate d : days) {
                for (Map.Entry<Integer, Double> hw : hourWeights.entrySet()) {
                    int h = hw.getKey();
                    if (h < fromHour || h >= endHour) {
                        continue;
                    }
                    if (k.sum) {
                        value += k.base * s.scale * dayFactor(s, d) * hw.getValue() / weightSum;
                        target += k.target * s.scale * targetFactor(s, d) * hw.getValue() / weightSum;
                    } else {
                        value += k.base * s.scale * dayFactor(s, d) * (90 + (7 * h) % 21) / 100.0;
                        target += k.target * s.scale * targetFactor(s, d);
                    }
                    n++;
                }
            }
        }
        if (!k.sum && n > 0) {
            value /= n;
            target /= n;
        }
        return new double[] {value, target};
    }

    /** {value, target} for a comparison: 1 last week's value, 2 last year's value, else the target. */
    private double[] compared(Kpi k, List<Store> over, List<LocalDate> days, int fromHour, int endHour, int comparison) {
        double[] current = figures(k, over, days, fromHour, endHour);
        if (comparison == 1 || comparison == 2) {
            List<LocalDate> earlier = new ArrayList<>();
            for (LocalDate d : days) {
                earlier.add(d.minusWeeks(comparison == 1 ? 1 : 52));
            }
            current[1] = figures(k, over, earlier, fromHour, endHour)[0];
        }
        return current;
    }

    private static String number(double v) {
        return String.valueOf(Math.round(v * 10000) / 10000.0);
    }

    private X value(Kpi k, String key, double[] vt) {
        return X.obj("MobileKPIDataValue").add("Key", key).add("NumberFormat", k.numberFormat).add("Precision", k.precision)
                .add("TargetValue", number(vt[1])).add("Value", number(vt[0]));
    }

    private X row(List<X> values) {
        X list = X.list("kpiDataValues");
        list.kids.addAll(values);
        return X.obj("MobileKPIDataRow").add("currencyNegativePattern", 1).add("currencyPositivePattern", 0)
                .add("currencySymbol", "").add(list);
    }

    private X keyValue(String key, Object text) {
        return X.obj("MobileKPIDataValue").add("Key", key).add("NumberFormat", 0).add("Precision", 0)
                .add("TargetValue", null).add("Value", text);
    }

    private List<Store> stores(String ids, boolean compOnly) {
        List<Store> result = new ArrayList<>();
        if (ids != null) {
            for (String id : ids.split(",")) {
                Store s = id.isEmpty() ? null : stores.get(Integer.parseInt(id.trim()));
                if (s != null && (!compOnly || s.comp) && !result.contains(s)) {
                    result.add(s);
                }
            }
        }
        return result;
    }

    private static LocalDate date(String text) {
        return LocalDate.parse(text.substring(0, 10));
    }

    /** The days of the period named by timeperiod (3 week, 4 month, 5 quarter, 6 season, 7 year) up to the date. */
    private static List<LocalDate> period(LocalDate date, String timeperiod) {
        LocalDate start;
        switch (timeperiod) {
            case "4": start = date.withDayOfMonth(1); break;
            case "5": start = date.withDayOfMonth(1).withMonth((date.getMonthValue() - 1) / 3 * 3 + 1); break;
            case "6": start = date.withDayOfYear(1).withMonth(date.getMonthValue() <= 6 ? 1 : 7); break;
            case "7": start = date.withDayOfYear(1); break;
            default: start = date.with(DayOfWeek.MONDAY); break;
        }
        List<LocalDate> days = new ArrayList<>();
        for (LocalDate d = start; !d.isAfter(date); d = d.plusDays(1)) {
            days.add(d);
        }
        return days;
    }

    private static int endHour(String utcEndDate) {
        LocalDateTime end = LocalDateTime.parse(utcEndDate.replace(' ', 'T'));
        return end.getHour() + (end.getMinute() > 0 ? 1 : 0);
    }

    private List<Kpi> kpiList(String ids) {
        List<Kpi> result = new ArrayList<>();
        for (String id : ids.split(",")) {
            if (!id.isEmpty()) {
                result.add(kpis.get(Integer.parseInt(id.trim())));
            }
        }
        return result;
    }

    /** Rows: current, last week and last year for a day or today; current and last year for a period. */
    private X totalData(String method, Map<String, String> p) {
        List<Store> over = stores(p.get("storeIDs"), Boolean.parseBoolean(p.get("compStoresOnly")));
        LocalDate date = date(p.get("date"));
        boolean isPeriod = method.endsWith("TimePeriod");
        List<LocalDate> days = isPeriod ? period(date, p.get("timeperiod")) : List.of(date);
        int endHour = method.endsWith("Today") ? endHour(p.get("utcEndDate")) : 24;
        X list = X.list(method + "Result");
        int[] comparisons = isPeriod ? new int[] {0, 2} : new int[] {0, 1, 2};
        for (int comparison : comparisons) {
            List<X> values = new ArrayList<>();
            for (Kpi k : kpiList(p.get("kpis"))) {
                values.add(value(k, k.name, compared(k, over, days, 0, endHour, comparison)));
            }
            list.add(row(values));
        }
        return list;
    }

    /** One row per opening hour (a day) or per day, week or month (a period), then the totals. */
    private X chartData(String method, Map<String, String> p) {
        Kpi k = kpis.get(Integer.parseInt(p.get("kpiID")));
        List<Store> over = stores(p.get("storeIDs"), Boolean.parseBoolean(p.get("compStoresOnly")));
        int comparison = Integer.parseInt(p.get("dataComparison"));
        LocalDate date = date(p.get("date"));
        int endHour = method.endsWith("Today") ? endHour(p.get("utcEndDate")) : 24;
        X list = X.list(method + "Result");
        List<LocalDate> all;
        if (method.endsWith("TimePeriod")) {
            String timeperiod = p.get("timeperiod");
            all = period(date, timeperiod);
            Map<LocalDate, List<LocalDate>> buckets = new LinkedHashMap<>();
            for (LocalDate d : all) {
                LocalDate bucket = timeperiod.equals("3") ? d
                        : timeperiod.equals("4") || timeperiod.equals("5") ? d.with(DayOfWeek.MONDAY) : d.withDayOfMonth(1);
                buckets.computeIfAbsent(bucket, b -> new ArrayList<>()).add(d);
            }
            for (Map.Entry<LocalDate, List<LocalDate>> b : buckets.entrySet()) {
                list.add(row(List.of(keyValue("Date", b.getKey().atStartOfDay().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME)),
                        value(k, k.name, compared(k, over, b.getValue(), 0, 24, comparison)))));
            }
        } else {
            all = List.of(date);
            for (int h : hourWeights.keySet()) {
                if (h < endHour) {
                    list.add(row(List.of(keyValue("TimeInterval", h), value(k, k.name, compared(k, over, all, h, h + 1, comparison)))));
                }
            }
        }
        list.add(row(List.of(value(k, k.name, compared(k, over, all, 0, endHour, comparison)))));
        return list;
    }

    /** One row per child location or store of the selection, then the totals row. */
    private X locationData(String method, Map<String, String> p, User user) {
        boolean compOnly = Boolean.parseBoolean(p.get("compStoresOnly"));
        int comparison = Integer.parseInt(p.get("what"));
        int locationID = Integer.parseInt(p.get("locationID"));
        LocalDate date = date(p.get("date"));
        List<LocalDate> days = method.endsWith("TimePeriod") ? period(date, p.get("timeperiod")) : List.of(date);
        int endHour = method.endsWith("Today") ? endHour(p.get("utcEndDate")) : 24;

        Map<String, List<Store>> children = new LinkedHashMap<>();
        List<Store> selected = stores(p.get("storeIDs"), compOnly);
        if (!selected.isEmpty()) {
            for (Store s : selected) {
                children.put(s.name, List.of(s));
            }
        } else {
            List<Integer> parents = new ArrayList<>();
            if (locationID > 0) {
                for (Location l : locations.values()) {
                    if (l.parentID == locationID) {
                        parents.add(l.id);
                    }
                }
                if (parents.isEmpty()) {
                    for (Store s : stores.values()) {
                        if (s.locationID == locationID && (!compOnly || s.comp)) {
                            children.put(s.name, List.of(s));
                        }
                    }
                }
            } else {
                for (String a : user.accesses) {
                    int id = Integer.parseInt(a.substring(1));
                    parents.add(a.charAt(0) == 'S' ? stores.get(id).locationID : id);
                }
            }
            for (int id : parents) {
                List<Store> under = new ArrayList<>();
                for (Store s : stores.values()) {
                    if (isUnder(locations.get(s.locationID), id) && (!compOnly || s.comp)) {
                        under.add(s);
                    }
                }
                children.put(locations.get(id).name, under);
            }
        }

        X list = X.list(method + "Result");
        List<Store> all = new ArrayList<>();
        List<Kpi> asked = kpiList(p.get("kpis"));
        for (Map.Entry<String, List<Store>> child : children.entrySet()) {
            all.addAll(child.getValue());
            list.add(locationRow(child.getKey(), asked, child.getValue(), days, endHour, comparison));
        }
        list.add(locationRow(TOTAL_VALUES, asked, all, days, endHour, comparison));
        return list;
    }

    private X locationRow(String name, List<Kpi> asked, List<Store> over, List<LocalDate> days, int endHour, int comparison) {
        List<X> values = new ArrayList<>();
        values.add(keyValue("Stores", name));
        for (Kpi k : asked) {
            values.add(value(k, k.name, compared(k, over, days, 0, endHour, comparison)));
        }
        return row(values);
    }

    // ------------------------------------------------------------------ store profile and messages

    private Kpi kpi(String name) {
        for (Kpi k : kpis.values()) {
            if (k.name.equals(name)) {
                return k;
            }
        }
        return null;
    }

    private String percent(double value, double of) {
        return of == 0 ? "0.0%" : String.format(java.util.Locale.US, "%.1f%%", (value / of - 1) * 100);
    }

    private String amount(double value) {
        return String.format(java.util.Locale.US, "%.2f", value);
    }

    /** The profile's figures are year to date, up to yesterday, for the store and for all stores. */
    private X storeProfile(int storeID) {
        Store s = stores.get(storeID);
        if (s == null) {
            throw new Fault("s:Client", "No store " + storeID);
        }
        String[] pr = s.profile;
        List<Store> one = List.of(s);
        List<Store> company = new ArrayList<>(stores.values());
        List<LocalDate> ytd = period(LocalDate.now().minusDays(1), "7");
        Map<String, String> f = new HashMap<>();
        for (String[] who : new String[][] {{"", "store"}, {"Company", "company"}}) {
            List<Store> over = who[1].equals("store") ? one : company;
            double[] sales = figures(kpi("NetSales"), over, ytd, 0, 24);
            double[] salesLY = compared(kpi("NetSales"), over, ytd, 0, 24, 2);
            double[] traffic = compared(kpi("TotalTraffic"), over, ytd, 0, 24, 2);
            f.put("salesPercentToTarget" + who[0], percent(sales[0], sales[1]));
            f.put("salesPercentToLY" + who[0], percent(salesLY[0], salesLY[1]));
            f.put("trafficPercentToLY" + who[0], percent(traffic[0], traffic[1]));
            f.put("conversionRate" + who[0], amount(figures(kpi("ConversionRate"), over, ytd, 0, 24)[0]));
            f.put("atv" + who[0], amount(figures(kpi("AverageTrans"), over, ytd, 0, 24)[0]));
            f.put("upt" + who[0], amount(figures(kpi("AverageUnits"), over, ytd, 0, 24)[0]));
            f.put("aur" + who[0], amount(figures(kpi("AverageUnitRetail"), over, ytd, 0, 24)[0]));
            double squareFeet = 0;
            for (Store o : over) {
                squareFeet += Double.parseDouble(o.profile[6]);
            }
            f.put("salesBySquareFeet" + who[0], amount(sales[0] / squareFeet));
        }
        X talents = X.list("talents");
        for (String[] l : leaders) {
            if (Integer.parseInt(l[1]) == storeID) {
                talents.add(X.obj("MobileStoreProfileTalent").add("date", l[4]).add("name", l[3]).add("position", l[2]));
            }
        }
        return X.obj("GetMobileStoreProfileResult")
                .add("atv", f.get("atv")).add("atvCompany", f.get("atvCompany"))
                .add("aur", f.get("aur")).add("aurCompany", f.get("aurCompany"))
                .add("address", pr[0] + ", " + pr[1] + ", " + pr[2] + " " + pr[3] + ", " + pr[4])
                .add("averageEmployeeHoursPerWeek", pr[12]).add("averageHourlyRate", pr[13]).add("averageStoreWeeklyHours", pr[14])
                .add("compDate", s.comp ? pr[10] : null)
                .add("conversionRate", f.get("conversionRate")).add("conversionRateCompany", f.get("conversionRateCompany"))
                .add("districtManager", pr[8]).add("manager", pr[7]).add("noOfEmployees", pr[11]).add("openDate", pr[9])
                .add("phoneNumber", pr[5])
                .add("sph", amount(figures(kpi("SalesPerHours"), one, ytd, 0, 24)[0]))
                .add("salesBySquareFeet", f.get("salesBySquareFeet")).add("salesBySquareFeetCompany", f.get("salesBySquareFeetCompany"))
                .add("salesPercentToLY", f.get("salesPercentToLY")).add("salesPercentToLYCompany", f.get("salesPercentToLYCompany"))
                .add("salesPercentToTarget", f.get("salesPercentToTarget")).add("salesPercentToTargetCompany", f.get("salesPercentToTargetCompany"))
                .add("squareFeet", pr[6]).add("storeGroup", groupsOf(storeID))
                .add("tplh", amount(figures(kpi("TrafficPerHours"), one, ytd, 0, 24)[0]))
                .add(talents)
                .add("trafficPercentToLY", f.get("trafficPercentToLY")).add("trafficPercentToLYCompany", f.get("trafficPercentToLYCompany"))
                .add("upt", f.get("upt")).add("uptCompany", f.get("uptCompany"))
                .add("wagePercentage", amount(figures(kpi("WagePercentage"), one, ytd, 0, 24)[0]));
    }

    private String groupsOf(int storeID) {
        StringBuilder sb = new StringBuilder();
        for (String[] g : groups) {
            if (Arrays.asList(g[5].split(",")).contains(String.valueOf(storeID))) {
                sb.append(sb.length() > 0 ? ", " : "").append(g[2]);
            }
        }
        return sb.toString();
    }

    private boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    private String postMessage(Map<String, String> p, User user) {
        if (!String.valueOf(user.id).equals(p.get("userID"))) {
            throw new Fault("s:Client", "The message's user is not the user logged in.");
        }
        if (isEmpty(p.get("description"))) {
            throw new Fault("s:Client", "The message has no description.");
        }
        if (isEmpty(p.get("locationID")) && isEmpty(p.get("storeID")) && isEmpty(p.get("storeAttributeID"))) {
            throw new Fault("s:Client", "The message names no location, store or store group.");
        }
        if (isEmpty(p.get("startDate")) || isEmpty(p.get("endDate")) || date(p.get("endDate")).isBefore(date(p.get("startDate")))) {
            throw new Fault("s:Client", "The message's dates are not in order.");
        }
        String message = String.format("message from user %s (%s): \"%s\" to location %s, store %s, store group %s, from %s to %s",
                p.get("userID"), p.get("createDate"), p.get("description"), p.get("locationID"), p.get("storeID"),
                p.get("storeAttributeID"), p.get("startDate"), p.get("endDate"));
        messages.add(message);
        System.out.println(message);
        return "true";
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
