package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the company's server, which can't be had here. It answers the calls the app
 * makes on its fixed host names (stubs/hosts points them at 127.0.0.1) over HTTPS on port 443
 * with the certificate in stubs/stub.p12, and works from the data in stubs/data.json: agents,
 * services and their prices, bills, lists, and the operations it records. The data lives in
 * memory for the life of the JVM; the file is not written back.
 */
public class StubServer {

    static final String S = "Invalied SecretKey ", N = "Invalied SecretKey", T = "tookeen not found",
            L = "Invalied Secret Key , Try Again Later ", NULLABLE = "Object Is Nullable",
            NO_CREDIT = "NotEnoughtCreditMsg";

    // method ("*" = any), path (segments in braces are variables), handler, message for a wrong
    // secret key, default ServiceId or data path, and for payments the field holding the total and
    // the word a success answers with.
    static final String[][] ROUTES = {
        {"POST", "/api/servicesapi/newLogin", "auth", "", "login"},
        {"POST", "/api/servicesapi/LoginConfirmation", "auth", "", "confirm"},
        {"POST", "/api/servicesapi/ReSendingTheActivationCode/{centerID}", "auth", "", "resend"},

        {"POST", "/api/servicesapi/ACCOUNTDATA", "account", T, "credit"},
        {"POST", "/api/servicesapi/resladata", "account", T, "data"},
        {"POST", "/api/servicesapi/updatepass", "account", T, "password"},
        {"POST", "/api/servicesapi/getserviceCost/{token}", "account", T, "cost"},
        {"POST", "/api/servicesapi/getCridet/{token}", "account", T, "check"},
        {"POST", "/api/servicesapi/addTicket", "account", T, "ticket"},
        {"POST", "/api/servicesapi/SaveDeposite", "account", T, "deposit"},
        {"POST", "/api/servicesapi/usermapapi", "account", T, "place"},
        {"POST", "/api/servicesapi/transformationCredit", "account", T, "transfer"},

        {"POST", "/api/{v}/InqueryMobServices/GetInvoce", "inquiry", S, ""},
        {"POST", "/api/InqueryMobServices/GetInvoce", "inquiry", N, ""},
        {"POST", "/api/CompanyInvoices/get", "inquiry", N, "76"},
        {"POST", "/api/EtisalatMob/GetInvoice", "inquiry", N, "71"},
        {"GET", "/api/InqueryMobServices/GetNewLineMobileNumbers/{userID}/{token}/{company}", "inquiry", N, "lines"},

        {"POST", "/api/PaymentMobServices/PayInvoice", "payment", S, "", "ActualAmount", "Success"},
        {"POST", "/api/CompanyInvoices/pay", "payment", N, "76", "", "Success"},
        {"POST", "/api/EtisalatMob/PayInvoice", "payment", N, "71", "Amount", "Done"},
        {"POST", "/api/FinancialTransactions/Add", "payment", N, "", "Amount", "Done"},
        {"POST", "/api/FinancialTransactions/MachineManager", "payment", N, "", "ActualAmount", "Done"},
        {"POST", "/api/BankEgypt/Add", "payment", N, "79", "ActualAmount", "Done"},
        {"POST", "/api/OrangeMoneyPoket/Add", "payment", N, "77", "", "Done"},
        {"POST", "/api/NewLandLine/Add", "payment", N, "78", "", "Done"},
        {"POST", "/api/Insurances/PayYanz", "payment", S, "220", "", "Success"},
        {"POST", "/api/TuitionExpenses/PayMinistryofEducation", "payment", N, "217", "", "Success"},
        {"POST", "/api/TuitionExpenses/FeesForThePreparatoryAndSecondarySchoolExams", "payment", N, "258", "", "Success"},
        {"POST", "/api/PaymentMobServices/Donations/{ServiceId}/Pay", "payment", N, "", "ActualAmount", "Success"},
        {"POST", "/api/PaymentMobServices/Advertisement/{ServiceId}/Pay", "payment", N, "", "ActualAmount", "Success"},
        {"POST", "/api/PaymentMobServices/ExtractNationalNumber", "payment", N, "21", "ActualAmount", "Success"},
        {"POST", "/api/PaymentMobServices/ExternalDocumentationOfBirthCertificates", "payment", N, "15", "ActualAmount", "Success"},
        {"POST", "/api/PaymentMobServices/ExtractMechanicalBirthCertificate", "payment", N, "20", "ActualAmount", "Success"},
        {"POST", "/api/PaymentMobServices/ExtractFirstBirthCertificate", "payment", N, "18", "ActualAmount", "Success"},
        {"POST", "/api/PaymentMobServices/ExtractPossibleDivorce", "payment", N, "14", "ActualAmount", "Success"},
        {"POST", "/api/PaymentMobServices/ExtractMechanicalDeathCertificate", "payment", N, "13", "ActualAmount", "Success"},
        {"POST", "/api/PaymentMobServices/CommercialRegistryExtraction", "payment", N, "12", "ActualAmount", "Success"},
        {"POST", "/api/PaymentMobServices/Extractsuccessstatement", "payment", N, "16", "ActualAmount", "Success"},
        {"POST", "/api/PaymentMobServices/Pay_Passport", "payment", N, "11", "ActualAmount", "Success"},
        {"POST", "/api/PaymentMobServices/OrderMobileNumber", "payment", N, "lines", "", "Success"},
        {"POST", "/api/Product/{code}/Order", "payment", N, "products", "", "Success"},
        {"POST", "/api/AddNewContract", "payment", N, "contracts", "", "Success"},
        {"POST", "/api/UpgradDowngrad/Pay", "payment", N, "34", "Amount", "Done"},

        {"POST", "/api/UpgradDowngrad/GetStep1", "updown", N, "step1"},
        {"POST", "/api/UpgradDowngrad/GetStep2", "updown", N, "step2"},

        {"GET", "/api/InqueryMobServices/Mard/Vodafone/CardType/{key}", "list", N, "mardTypes.{key}", "ServiceList"},
        {"GET", "/api/InqueryMobServices/Mard/{company}/ServiceList", "list", N, "mard.{company}", "ServiceList"},
        {"GET", "/api/InqueryMobServices/GetNewCard/{token}/{userID}/{ServiceId}/null", "list", S, "cards.{ServiceId}", ""},
        {"GET", "/api/InqueryServices/GetTeDataPackages/{token}/{userID}/{gov}/{phone}", "list", N, "tedata", "Packages"},
        {"GET", "/api/GetServicesProvider/{userID}/{token}", "list", L, "providers", "Data"},
        {"GET", "/api/GetServicePackagesInServicProvider/{speedID}/{userID}/{token}", "list", L, "speeds.{speedID}", "Data"},
        {"POST", "/api/Products/GetAll", "list", N, "products", "Products"},
        {"POST", "/api/Offers/GetAll", "list", N, "offers", "Offers"},
        {"POST", "/api/ApplicationPrivilages/new", "list", S, "privileges", "Privilages"},
        {"GET", "/api/GetCommunicationData/{userID}/{token}", "list", S, "company", "CommunicationData"},
        {"POST", "/api/AndrowidVersion/Last", "list", N, "version", "", "Done"},
        {"GET", "/api/InqueryMobServices/service/{billsID}/GetListOfBills/{token}/{userID}", "list", N, "companies.{billsID}", "List"},
        {"GET", "/api/InqueryMobServices/GetListOfElectricityBills/{token}/{userID}", "list", N, "facilities", "List"},
        {"GET", "/api/InqueryMobServices/InternetCodes/ServiceList", "list", N, "internetCodes", "ServiceList"},
        {"GET", "/api/InqueryMobServices/GetOnlinePaymentsServicesList/{ServiceID}", "list", N, "online.{ServiceID}", "ServiceList"},
        {"GET", "/api/InqueryMobServices/University/GetList", "list", N, "universities", "UniversityList"},
        {"POST", "/api/servicesapi/bindddlbanks", "list", T, "banks", ""},

        {"POST", "/api/Agents/GetAgentNewReports", "report", N, "new"},
        {"POST", "/api/MobReports/Reprinting", "report", N, "reprint"},
        {"POST", "/api/Agents/ReportAllProcessesRetrieved", "report", N, "returned"},
        {"GET", "/api/Agents/NumberReports/{userID}/{token}/{num}", "report", L, "number"},
        {"POST", "/api/Agents/GetDailyTransaction", "report", N, "daily"},
        {"POST", "/api/servicesapi/TicketsbyPerresult", "report", T, "tickets"},
        {"POST", "/api/servicesapi/benDeposit", "report", T, "deposits"},

        {"POST", "/api/Agents/Create", "agents", N, "create"},
        {"POST", "/api/Agents/Get", "agents", N, "get"},
        {"POST", "/api/Agents/GetMyAgentsCredit", "agents", N, "credits"},

        {"GET", "/DepositsPhoto/{file}", "file"},
        {"GET", "/download/{file}", "file"},
    };

    static JsonObject data;
    private static HttpsServer server;
    private static final Random random = new Random();

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start() {
        if (server != null) return;
        try (InputStreamReader in = new InputStreamReader(new FileInputStream("stubs/data.json"), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(in).getAsJsonObject();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            char[] pass = "changeit".toCharArray();
            ks.load(new FileInputStream("stubs/stub.p12"), pass);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            // Listens on the address that stubs/hosts gives the app's host names.
            String address = Files.readAllLines(Paths.get("stubs/hosts")).stream()
                    .filter(l -> !l.startsWith("#") && !l.trim().isEmpty()).findFirst().get().split(" ")[0];
            server = HttpsServer.create(new InetSocketAddress(address, 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", StubServer::serve);
            server.start();
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    /** The server's live data (agents, credit, operations…), for a test to read. */
    public static JsonObject data() {
        return data;
    }

    public static void main(String[] args) {
        start();
        System.out.println("stub server on https://127.0.0.1:443");
    }

    private static void serve(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            int code = 200;
            byte[] out;
            String type = "application/json; charset=utf-8";
            synchronized (StubServer.class) {
                Map<String, String> p = new HashMap<>();
                String[] route = match(ex.getRequestMethod(), path, p);
                if (route == null) {
                    System.err.println("stub: no route for " + ex.getRequestMethod() + " " + path);
                    code = 404;
                    out = new byte[0];
                } else if (route[2].equals("file")) {
                    Path f = Paths.get("stubs", p.get("file"));
                    if (p.get("file").contains("..") || !Files.isRegularFile(f)) {
                        code = 404;
                        out = new byte[0];
                    } else {
                        out = Files.readAllBytes(f);
                        type = f.toString().endsWith(".png") ? "image/png" : "application/vnd.android.package-archive";
                    }
                } else {
                    // A GET inquiry (the new lines) carries its data in the path instead of a body.
                    boolean hasBody = read(ex, p) || p.containsKey("userID");
                    out = handle(route, p, hasBody).toString().getBytes(StandardCharsets.UTF_8);
                }
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
            if (out.length > 0) ex.getResponseBody().write(out);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static String[] match(String method, String path, Map<String, String> vars) {
        String[] got = path.split("/");
        for (String[] r : ROUTES) {
            if (!r[0].equals("*") && !r[0].equals(method)) continue;
            String[] want = r[1].split("/");
            if (want.length != got.length) continue;
            Map<String, String> v = new HashMap<>();
            boolean ok = true;
            for (int i = 0; i < want.length && ok; i++) {
                if (want[i].startsWith("{")) v.put(want[i].substring(1, want[i].length() - 1), got[i]);
                else ok = want[i].equals(got[i]);
            }
            if (ok) {
                vars.putAll(v);
                return r;
            }
        }
        return null;
    }

    /** Puts the query, and the JSON or form body, into p; says whether a body came. */
    private static boolean read(HttpExchange ex, Map<String, String> p) throws Exception {
        form(ex.getRequestURI().getRawQuery(), p);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (body.isEmpty()) return false;
        if (body.startsWith("{") || body.startsWith("[")) {
            JsonElement e = new JsonParser().parse(body);
            if (e.isJsonArray()) e = e.getAsJsonArray().size() > 0 ? e.getAsJsonArray().get(0) : new JsonObject();
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                if (!f.getValue().isJsonNull()) p.put(f.getKey(), f.getValue().isJsonPrimitive() ? f.getValue().getAsString() : f.getValue().toString());
            }
        } else {
            form(body, p);
        }
        return true;
    }

    private static void form(String s, Map<String, String> p) throws Exception {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private static JsonElement handle(String[] r, Map<String, String> p, boolean hasBody) {
        String kind = r[2], opt = r[4];
        if (kind.equals("auth")) return auth(opt, p);
        JsonObject a = agent(p);
        if ((kind.equals("inquiry") || kind.equals("payment")) && !hasBody) return error(NULLABLE);
        if (a == null && !(kind.equals("list") && first(p, "SecretKey", "tooken", "token") == null)) {
            if (kind.equals("updown")) return state("503", N);
            String sid = first(p, "ServiceId", "ServiceID");
            JsonObject s = service(sid == null ? opt : sid);
            String msg = s.has(kind) ? s.get(kind).getAsString() : r[3];
            if (msg.equals(T)) return object("status", T);
            return error(msg);
        }
        switch (kind) {
            case "account": return account(opt, p, a);
            case "inquiry": return inquiry(opt, p, a);
            case "payment": return payment(r, p, a);
            case "updown": return updown(opt, p);
            case "list": return list(r, p);
            case "report": return report(opt, p, a);
            default: return agents(opt, p, a);
        }
    }

    // ---- login, code confirmation, resend -------------------------------------------------------

    private static JsonElement auth(String opt, Map<String, String> p) {
        JsonObject a = opt.equals("login") ? find(data.getAsJsonArray("agents"), "UserName", p.get("UserName"))
                : find(data.getAsJsonArray("agents"), "Id", first(p, "CenterId", "centerID"));
        JsonObject o;
        if (a == null) return status("Error", "Account Not Found");
        if (a.has("Suspended") && a.get("Suspended").getAsBoolean()) return status("Error", "Suspended Account");
        if (opt.equals("login")) {
            if (!a.get("Password").getAsString().equals(p.get("UserPassword"))) return status("Error", "Wrong Password");
            a.addProperty("FireBaseToken", p.getOrDefault("FireBaseToken", ""));
            a.addProperty("IpRecord", digits(8));
            boolean direct = a.has("Confirmed") && a.get("Confirmed").getAsString().equals(p.get("OldSmsCode"));
            o = status("Success", direct ? "Success" : "Code Sent");
            o.addProperty("IsDirectLogin", direct);
            if (direct) o.addProperty("SecretKey", str(a, "SecretKey"));
        } else if (opt.equals("confirm")) {
            if (!a.get("Code").getAsString().equals(p.get("Code"))) return status("Error", "Wrong Code");
            a.addProperty("Confirmed", p.get("Code"));
            o = status("Success", "Success");
            o.addProperty("SecretKey", str(a, "SecretKey"));
        } else {
            String code;
            do code = digits(4); while (code.equals(str(a, "Code")));
            a.addProperty("Code", code);
            o = status("Success", "Code Sent");
        }
        o.addProperty("CenterId", str(a, "Id"));
        o.addProperty("Name", str(a, "Name"));
        o.addProperty("IpRecord", str(a, "IpRecord"));
        return o;
    }

    // ---- the "status" calls on servicesapi (credit, profile, password, cost, tickets…) ----------

    private static JsonElement account(String opt, Map<String, String> p, JsonObject a) {
        JsonObject o = new JsonObject();
        switch (opt) {
            case "credit":
                o.addProperty("cridet1", a.get("Credit").getAsDouble());
                return o;
            case "data":
                o.addProperty("mob", str(a, "Phone"));
                o.addProperty("namen", str(a, "Name"));
                o.addProperty("namear", str(a, "Name"));
                o.addProperty("email", str(a, "Email"));
                return o;
            case "password":
                if (!str(a, "Password").equals(p.get("oldpassword"))) return object("status", "Wrong Old Password");
                if (p.getOrDefault("newpassword", "").isEmpty()) return object("status", "Empty Password");
                a.addProperty("Password", p.get("newpassword"));
                return object("status", "updated");
            case "cost": {
                double amount = number(p.get("Amount"));
                if (!(amount > 0)) return object("status", "Invalid Amount");
                JsonObject q = price(a, p.get("ServiceID"), amount);
                o.addProperty("Cost", q.get("ServiceCost").getAsDouble());
                o.addProperty("returns", q.get("Commission").getAsDouble());
                return o;
            }
            case "check":
                return new JsonPrimitive(String.valueOf(a.get("Credit").getAsDouble() >= number(p.get("Amount"))));
            case "ticket":
                o.addProperty("AgentId", str(a, "Id"));
                o.addProperty("Title", p.get("Title"));
                o.addProperty("Des", p.get("Des"));
                o.addProperty("Date", now());
                o.addProperty("Status", "Open");
                data.getAsJsonArray("tickets").add(o);
                return object("status", "saved");
            case "deposit":
                o.addProperty("AgentId", str(a, "Id"));
                o.addProperty("Name", p.get("Name"));
                o.addProperty("OrderNo", p.get("OrderNo"));
                o.addProperty("Value", p.get("Amount"));
                o.addProperty("BankId", p.get("bankid"));
                o.addProperty("Photo", p.get("image"));
                data.getAsJsonArray("deposits").add(o);
                return object("status", "saved");
            case "place":
                a.addProperty("Place", p.get("lut") + "," + p.get("lang"));
                return object("status", "saved");
            default: {
                JsonObject to = find(data.getAsJsonArray("agents"), "Id", p.get("resselerid"));
                double amount = number(p.get("amount"));
                if (to == null || !str(to, "Parent").equals(str(a, "Id"))) return object("status", "Agent Not Found");
                if (!(amount > 0)) return object("status", "Invalid Amount");
                if (a.get("Credit").getAsDouble() < amount) return object("status", NO_CREDIT);
                record(a, "transferOut", "", "تحويل رصيد", str(to, "Id"), amount, 0, amount, p.get("notes"), null);
                record(to, "transferIn", "", "تحويل رصيد", str(a, "Id"), amount, 0, -amount, p.get("notes"), null);
                return object("status", "Done");
            }
        }
    }

    // ---- inquiries: find the bill or price the amount --------------------------------------------

    private static JsonElement inquiry(String opt, Map<String, String> p, JsonObject a) {
        String sid = first(p, "ServiceId");
        if (sid == null) sid = opt;
        JsonObject s = service(sid);
        JsonObject item = null;
        double amount;
        JsonObject bills = data.getAsJsonObject("bills").getAsJsonObject(sid);
        if (bills != null) {
            String key = first(p, "Phone", "company");
            item = key == null ? null : bills.getAsJsonObject(key);
            if (item == null) return error("No Bills Found");
            amount = principal(item);
        } else if (s.has("Prices")) {
            JsonElement e = s.getAsJsonObject("Prices").get(p.getOrDefault("shhipping_val", ""));
            if (e == null) return error("Invalid Type");
            amount = e.getAsDouble();
        } else if (s.has("Price")) {
            amount = s.get("Price").getAsDouble();
        } else {
            amount = number(first(p, "shhipping_val", "Amount"));
            if (!(amount > 0)) return error("Invalid Amount");
        }
        JsonObject o = ok("Success");
        if (s.has("Reply")) merge(o, s.getAsJsonObject("Reply"));
        if (item != null) merge(o, item);
        merge(o, price(a, sid, amount));
        if (!o.get("BalancePayable").getAsBoolean()) o.addProperty("Message", NO_CREDIT);
        return o;
    }

    /** Service cost and commission of an amount, the total, and whether the credit covers it. */
    static JsonObject price(JsonObject a, String sid, double amount) {
        JsonObject s = service(sid);
        double cost = part(s, "Cost", amount), commission = part(s, "Commission", amount);
        double total = round(amount + cost), credit = a.get("Credit").getAsDouble();
        JsonObject o = new JsonObject();
        o.addProperty("AmountInServiceProvider", money(amount));
        o.addProperty("ServiceCost", money(cost));
        o.addProperty("Commission", money(commission));
        o.addProperty("EndUserPay", money(total));
        o.addProperty("WillBeDeducted", money(total));
        o.addProperty("LasttCredit", credit);
        o.addProperty("BalancePayable", credit >= total);
        return o;
    }

    private static double part(JsonObject s, String key, double amount) {
        JsonArray f = s.has(key) ? s.getAsJsonArray(key) : data.getAsJsonObject("pricing").getAsJsonArray(key);
        return round(f.get(0).getAsDouble() + f.get(1).getAsDouble() * amount / 100);
    }

    // ---- payments: check the credit, take the total off, record the operation ---------------------

    private static JsonElement payment(String[] r, Map<String, String> p, JsonObject a) {
        String sid = first(p, "ServiceId");
        if (sid == null) sid = r[4];
        JsonObject s = service(sid);
        boolean card = s.has("Card");
        String number = card ? null : first(p, "Phone", "Mobile", "DocumentId", "NationalNumber", "MachineNumber", "CustomerPhone", "cType");
        int count = first(p, "Count") == null ? 1 : Integer.parseInt(p.get("Count"));
        JsonObject bills = data.getAsJsonObject("bills").getAsJsonObject(sid);
        JsonObject item = bills != null && number != null ? bills.getAsJsonObject(number) : null;
        JsonArray lines = null;
        JsonObject line = null;
        if (p.containsKey("NumberId")) {
            for (Map.Entry<String, JsonElement> c : data.getAsJsonObject("bills").getAsJsonObject("lines").entrySet()) {
                JsonArray numbers = c.getValue().getAsJsonObject().getAsJsonArray("Data");
                if (find(numbers, "Id", p.get("NumberId")) == null) continue;
                item = c.getValue().getAsJsonObject();
                lines = numbers;
                line = find(numbers, "Id", p.get("NumberId"));
                number = str(line, "Number");
                // The order's national number and SIM serial are kept with the operation.
                p.putIfAbsent("Notes", "الرقم القومي:" + p.get("NationalNumber") + ";المسلسل:" + p.get("SerialNumber") + ";");
            }
            if (item == null) return error("Number Not Found");
        } else if (p.containsKey("code")) {
            item = find(data.getAsJsonArray("products"), "Code", p.get("code"));
        } else if (p.containsKey("ServicePackageId")) {
            for (Map.Entry<String, JsonElement> c : data.getAsJsonObject("speeds").entrySet()) {
                JsonObject pk = find(c.getValue().getAsJsonArray(), "Id", p.get("ServicePackageId"));
                if (pk != null) item = pk;
            }
        }
        double total;
        String field = r[5];
        if (!field.isEmpty() && p.containsKey(field)) {
            total = number(p.get(field));
        } else if (item != null) {
            total = price(a, sid, principal(item)).get("EndUserPay").getAsDouble();
        } else if (s.has("Price")) {
            total = price(a, sid, s.get("Price").getAsDouble()).get("EndUserPay").getAsDouble();
        } else {
            return error(bills != null ? "No Bills Found" : "Invalid Amount");
        }
        if (!(total > 0)) return error("Invalid Amount");
        if (a.get("Credit").getAsDouble() < total * count) return error(NO_CREDIT);
        if (lines != null) lines.remove(line);
        // A policy with documents loses the paid one (named by CustomerPhone), and goes with its last.
        JsonArray documents = item != null && item.has("BIL") ? item.getAsJsonArray("BIL") : null;
        if (documents != null) documents.remove(find(documents, "BillRefNumber", p.get("CustomerPhone")));
        if (bills != null && number != null && (documents == null || documents.size() == 0)) bills.remove(number);
        String amount = first(p, "AmountInServiceProvider", "ServiceAmount");
        String commission = first(p, "Commission", "AgentCommetion");
        String name = first(p, "CustomerName");
        if (name == null && item != null && item.has("CustomerName")) name = str(item, "CustomerName");
        String notes = first(p, "Note", "Notes");
        if (notes == null && item != null && item.has("InvoiceDetails")) {
            StringBuilder b = new StringBuilder();
            for (JsonElement d : item.getAsJsonArray("InvoiceDetails")) {
                b.append(str(d.getAsJsonObject(), "Key")).append(':').append(str(d.getAsJsonObject(), "Value")).append(';');
            }
            notes = b.toString();
        }
        String title = s.has("Name") ? str(s, "Name") : item != null && item.has("Name") ? str(item, "Name") : "";
        JsonObject o = ok(r[6]);
        o.addProperty("Message", r[6]);
        JsonArray cards = new JsonArray();
        for (int i = 0; i < count; i++) {
            JsonObject op = record(a, "pay", sid, title, number, amount == null ? total : number(amount),
                    commission == null ? 0 : number(commission), total, notes, name);
            JsonObject c = i == 0 ? o : ok("Success");
            c.add("InvoiceId", op.get("InvoiceId"));
            if (card) {
                op.addProperty("ChargeCode", digits(16));
                op.addProperty("CardSerial", digits(12));
                c.add("OperationNumber", op.get("InvoiceId"));
                c.addProperty("NumberOfCount", String.valueOf(i + 1));
                c.add("ChargeCode", op.get("ChargeCode"));
                c.add("CardSerial", op.get("CardSerial"));
            }
            if (i > 0) cards.add(c);
        }
        o.addProperty("BillNumber", str(o, "InvoiceId"));
        if (card) {
            o.add("CardCollection", cards);
            o.addProperty("NumberOfSuccessfulOperations", count);
            o.addProperty("NumberOfUnSuccessfulOperations", 0);
        }
        return o;
    }

    static JsonObject record(JsonObject a, String kind, String sid, String title, String number,
                             double amount, double commission, double total, String notes, String name) {
        double before = a.get("Credit").getAsDouble(), after = round(before - total);
        a.addProperty("Credit", after);
        int id = data.get("nextInvoice").getAsInt();
        data.addProperty("nextInvoice", id + 1);
        JsonObject op = new JsonObject();
        op.addProperty("InvoiceId", String.valueOf(id));
        op.addProperty("AgentId", str(a, "Id"));
        op.addProperty("Kind", kind);
        op.addProperty("Time", now());
        op.addProperty("ServiceId", sid);
        op.addProperty("ServiceName", title);
        op.addProperty("Number", number == null ? "" : number);
        op.addProperty("CustomerName", name == null ? "" : name);
        op.addProperty("Amount", money(amount));
        op.addProperty("Commission", money(commission));
        op.addProperty("Total", money(Math.abs(total)));
        op.addProperty("NetBefore", money(before));
        op.addProperty("NetAfter", money(after));
        op.addProperty("Notes", notes == null ? "" : notes);
        data.getAsJsonArray("operations").add(op);
        return op;
    }

    // ---- WE upgrade/downgrade steps (their own reply shape) ---------------------------------------

    private static JsonElement updown(String opt, Map<String, String> p) {
        JsonObject found = opt.equals("step1")
                ? data.getAsJsonObject("updown").getAsJsonObject(p.getOrDefault("CustomerPhone", ""))
                : data.getAsJsonObject("updownOptions").getAsJsonObject(p.getOrDefault("PromotionValue", ""));
        if (found == null) return state("404", opt.equals("step1") ? "Customer Not Found" : "Promotion Not Found");
        JsonObject o = state("200", "Success");
        merge(o, found);
        return o;
    }

    private static JsonObject state(String code, String message) {
        JsonObject r = object("RequestState", code);
        r.addProperty("Message", message);
        JsonObject o = new JsonObject();
        o.add("Response", r);
        return o;
    }

    // ---- lists held in the data file ------------------------------------------------------------

    private static JsonElement list(String[] r, Map<String, String> p) {
        JsonElement v = data;
        for (String k : r[4].split("\\.")) {
            if (k.startsWith("{")) k = p.get(k.substring(1, k.length() - 1));
            v = v != null && v.isJsonObject() ? v.getAsJsonObject().get(k) : null;
        }
        if (v == null) return error("Not Found");
        if (r[5].isEmpty() && v.isJsonArray()) return v;
        JsonObject o = ok(r.length > 6 ? r[6] : "Success");
        if (r[5].isEmpty()) merge(o, v.getAsJsonObject());
        else o.add(r[5], v);
        return o;
    }

    // ---- reports over the recorded operations ---------------------------------------------------

    private static JsonElement report(String opt, Map<String, String> p, JsonObject a) {
        String id = str(a, "Id");
        JsonArray list = new JsonArray();
        LocalDate from = date(first(p, "From", "from")), to = date(first(p, "To", "to"));
        if (opt.equals("tickets") || opt.equals("deposits")) {
            for (JsonElement e : data.getAsJsonArray(opt)) {
                JsonObject t = e.getAsJsonObject();
                if (str(t, "AgentId").equals(id) && (!t.has("Date") || within(str(t, "Date"), from, to))) list.add(t);
            }
            return list;
        }
        double[] sums = new double[6];
        for (JsonElement e : data.getAsJsonArray("operations")) {
            JsonObject op = e.getAsJsonObject();
            if (!str(op, "AgentId").equals(id)) continue;
            String kind = str(op, "Kind");
            if (opt.equals("reprint")) {
                if (!str(op, "InvoiceId").equals(p.get("ResellerCreditId"))) continue;
                JsonObject r = new JsonObject();
                for (String k : new String[]{"Amount", "NetAfter", "CustomerName", "ServiceName", "ServiceId", "Time", "Notes", "InvoiceId"}) {
                    r.add(k, op.get(k));
                }
                r.add("CardSerial", op.has("CardSerial") ? op.get("CardSerial") : JsonNull.INSTANCE);
                r.add("ChargeCode", op.has("ChargeCode") ? op.get("ChargeCode") : JsonNull.INSTANCE);
                r.add("CardOperationNumber", op.get("InvoiceId"));
                r.add("CustometPhone", op.get("Number"));
                JsonObject o = ok("Success");
                o.add("Report", r);
                return o;
            }
            if (opt.equals("number") ? !str(op, "Number").equals(p.get("num")) : !within(str(op, "Time"), from, to)) continue;
            if (opt.equals("returned") && !kind.equals("return")) continue;
            JsonObject r = new JsonObject();
            if (opt.equals("new")) {
                r.add("Amount", op.get("Total"));
                r.add("commission", op.get("Commission"));
                r.add("NetBefore", op.get("NetBefore"));
                r.add("NetAfter", op.get("NetAfter"));
                r.add("Time", op.get("Time"));
                r.addProperty("Notes", str(op, "Notes").isEmpty() ? str(op, "Number") : str(op, "Notes"));
                r.add("Type", op.get("ServiceName"));
                r.add("ResellerCreditId", op.get("InvoiceId"));
            } else if (opt.equals("number")) {
                r.add("Amount", op.get("Total"));
                r.add("Net", op.get("NetAfter"));
                r.add("Notes", op.get("Notes"));
                r.add("RecordId", op.get("InvoiceId"));
                r.add("Time", op.get("Time"));
                r.add("Type", op.get("ServiceName"));
            } else if (opt.equals("returned")) {
                r.add("ActionDate", op.get("Time"));
                r.add("Amount", op.get("Total"));
                r.add("Commission", op.get("Commission"));
                r.add("CustomerName", op.get("CustomerName"));
                r.add("Note", op.get("Notes"));
                r.addProperty("Status", "مرتجع");
            }
            list.add(r);
            int k = java.util.Arrays.asList("pay", "return", "add", "transferIn", "transferOut").indexOf(kind);
            if (k >= 0) sums[k] += op.get("Total").getAsDouble();
            if (kind.equals("pay")) sums[5] += op.get("Commission").getAsDouble();
        }
        if (opt.equals("reprint")) return error("Not Found");
        JsonObject o = ok(opt.equals("daily") ? "Done" : "Success");
        if (opt.equals("daily")) {
            JsonObject r = new JsonObject();
            String[] keys = {"Consumer", "TheRedux", "AddedBalance", "TransferFrom", "TransferTo", "ProfitReturn"};
            for (int i = 0; i < keys.length; i++) r.addProperty(keys[i], money(sums[i]));
            o.add("Report", r);
        } else {
            o.add(opt.equals("returned") ? "Reports" : "Report", list);
        }
        return o;
    }

    // ---- sub-agents: create, look up, their credit ----------------------------------------------

    private static JsonElement agents(String opt, Map<String, String> p, JsonObject a) {
        JsonArray all = data.getAsJsonArray("agents");
        JsonObject o = ok("Success");
        if (opt.equals("create")) {
            if (find(all, "UserName", p.get("UserName")) != null) return error("Duplicate UserName");
            if (find(all, "Phone", p.get("Mobile")) != null) return error("Duplicate Phone Number");
            if (find(all, "NationalId", p.get("NationalIdNumber")) != null) return error("Duplicate NationalId Number");
            JsonObject n = new JsonObject();
            n.addProperty("Id", String.valueOf(data.get("nextAgent").getAsInt()));
            data.addProperty("nextAgent", data.get("nextAgent").getAsInt() + 1);
            String[][] fields = {{"UserName", "UserName"}, {"Password", "Password"}, {"Name", "FullName"}, {"CenterName", "CeneterName"},
                    {"Phone", "Mobile"}, {"Email", "EmailAddress"}, {"NationalId", "NationalIdNumber"}, {"Language", "Language"},
                    {"City", "City"}, {"Governorate", "Governorate"}, {"Village", "Village"}};
            for (String[] f : fields) n.addProperty(f[0], p.getOrDefault(f[1], ""));
            n.addProperty("Parent", str(a, "Id"));
            n.addProperty("Code", digits(4));
            n.addProperty("SecretKey", "k" + digits(12));
            n.addProperty("Credit", 0.0);
            all.add(n);
        } else if (opt.equals("get")) {
            JsonObject t = find(all, "Id", p.get("userid"));
            if (t == null || !str(t, "Parent").equals(str(a, "Id"))) return error("Agent Not Found");
            JsonObject d = object("FullName", str(t, "Name"));
            d.add("Id", t.get("Id"));
            o.add("AgentData", d);
        } else {
            JsonArray list = new JsonArray();
            for (JsonElement e : all) {
                JsonObject t = e.getAsJsonObject();
                if (!t.has("Parent") || !str(t, "Parent").equals(str(a, "Id"))) continue;
                JsonObject c = object("CenterName", str(t, t.has("CenterName") ? "CenterName" : "Name"));
                c.add("CenterNumber", t.get("Id"));
                c.addProperty("creadit", money(t.get("Credit").getAsDouble()));
                list.add(c);
            }
            o.add("MyAgentsCredit", list);
        }
        return o;
    }

    // ---- helpers --------------------------------------------------------------------------------

    /** The agent whose id and secret key the request carries, or null. */
    private static JsonObject agent(Map<String, String> p) {
        String id = first(p, "AgentId", "Id", "usid", "CenterId", "userID", "UserId", "userid");
        String key = first(p, "SecretKey", "Secretkey", "tooken", "token");
        JsonObject a = find(data.getAsJsonArray("agents"), "Id", id);
        return a != null && key != null && key.equals(str(a, "SecretKey")) ? a : null;
    }

    private static JsonObject service(String sid) {
        JsonObject s = sid == null ? null : data.getAsJsonObject("services").getAsJsonObject(sid);
        return s == null ? new JsonObject() : s;
    }

    private static double principal(JsonObject item) {
        return item.has("Amount") ? item.get("Amount").getAsDouble() : item.get("Price").getAsDouble();
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        if (value == null) return null;
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && o.get(key).getAsString().equals(value)) return o;
        }
        return null;
    }

    private static String first(Map<String, String> p, String... keys) {
        for (String k : keys) {
            String v = p.get(k);
            if (v != null && !v.isEmpty()) return v;
        }
        return null;
    }

    private static void merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) into.add(e.getKey(), e.getValue().deepCopy());
    }

    private static JsonObject ok(String word) {
        JsonObject o = object("Response", word);
        o.addProperty("Message", "Success");
        return o;
    }

    private static JsonObject error(String message) {
        JsonObject o = object("Response", "Error");
        o.addProperty("Message", message);
        return o;
    }

    private static JsonObject status(String status, String message) {
        JsonObject o = object("Status", status);
        o.addProperty("Message", message);
        return o;
    }

    private static JsonObject object(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    private static double round(double d) {
        return Math.round(d * 100) / 100.0;
    }

    private static String money(double d) {
        return String.valueOf(round(d));
    }

    private static String digits(int n) {
        StringBuilder b = new StringBuilder();
        b.append(1 + random.nextInt(9));
        while (b.length() < n) b.append(random.nextInt(10));
        return b.toString();
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }

    /** Dates come as M-d-yyyy from the report screens; yyyy-MM-dd and d/M/yyyy are taken too. */
    private static LocalDate date(String s) {
        if (s == null) return null;
        for (String f : new String[]{"M-d-yyyy", "yyyy-M-d", "d/M/yyyy"}) {
            try {
                return LocalDate.parse(s.trim(), DateTimeFormatter.ofPattern(f));
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    private static boolean within(String time, LocalDate from, LocalDate to) {
        LocalDate d = LocalDate.parse(time.substring(0, 10));
        return (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to));
    }
}
