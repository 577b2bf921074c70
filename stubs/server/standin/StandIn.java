/*
 * Stand-in for the company's servers, written from the app's callers (activities/StartActivity,
 * factories/TestMainFactory, async/CheckAppVersionTask, services/RemoteWebApiService, async/FTP_*,
 * services/DataExchangeService, reporting/*). Tests start it in-process; main() starts it for a
 * person. Host names resolve to 127.0.0.1 through the hosts file beside it (-Djdk.net.hosts.file).
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The whole stand-in: project config and web API on test.example:7665, FTP on ftp.example:21, the
 * report hosts on region-one/region-two.reports.example:443, metering.example:443 (HTTPS) and
 * reports.example:83. Usage in a test:
 * <pre>
 *   StandIn server = StandIn.start();          // fresh route, everything listening
 *   server.setVersionCode(30);                 // next config download asks for an update
 *   int taskId = server.addTask(1001, "ТП-102", "пр. Сатпаева", "5", "9");
 *   server.setUploadResult(false);             // uploads answer Result false
 *   server.readings(); server.photos(); ...    // what reached the server
 *   server.stop();
 * </pre>
 */
public final class StandIn {

    public static final String ADDRESS = "127.0.0.1";
    public static final String CONFIG_HOST = "test.example";
    public static final int CONFIG_PORT = 7665;
    public static final String SERVICE_API = "http://" + CONFIG_HOST + ":" + CONFIG_PORT + "/api/";
    public static final String FTP_HOST = "ftp.example";
    public static final int FTP_PORT = 21;
    /** The config's update account; FTP_APK_AAB names the same one. */
    public static final String FTP_USER = "FTP_USERNAME";
    public static final String FTP_PASSWORD = "FTP_PASSWORD";
    public static final String APPLICATION_FILE = "KREK.apk";
    public static final int REPORTS_HTTPS_PORT = 443;
    public static final int REPORTS_HTTP_PORT = 83;
    private static final String[] HTTPS_REPORT_HOSTS = {"region-one.reports.example", "region-two.reports.example", "metering.example"};

    public record Reading(int taskId, int controllerId, Double checkValue, int typicalCaseId, String checkDate, Double lat, Double lng,
                          String tcErrorTP, String deviceId, Integer houseTypeId, int photoExists, Integer dataSourceId, boolean accepted) { }

    public record Photo(int taskId, int controllerId, int accountId, String deviceId, int isFolderLoad, Double lat, Double lng,
                        byte[] jpeg, boolean accepted) { }

    public record Note(int controllerId, int accountId, String text, boolean accepted) { }

    public record Ble(int controllerId, int meterId, int bleDeviceAddr, String bleMacAddr, String factoryNumber, String deviceId,
                      boolean accepted) { }

    public record ErrorLogEntry(Integer errorLogId, String cause, String information, String stackTrace, String localTime) { }

    private static SSLContext tls;

    final List<Reading> readings = new CopyOnWriteArrayList<>();
    final List<Photo> photos = new CopyOnWriteArrayList<>();
    final List<Note> notes = new CopyOnWriteArrayList<>();
    final List<Ble> bleData = new CopyOnWriteArrayList<>();
    final List<ErrorLogEntry> errorLogs = new CopyOnWriteArrayList<>();

    private final Route route;
    private volatile int versionCode = 29;
    private volatile String version = "1.0";
    private volatile boolean uploadResult = true;
    private final Map<String, Boolean> flags = new java.util.concurrent.ConcurrentHashMap<>();
    private final Map<String, String> strings = new java.util.concurrent.ConcurrentHashMap<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private HttpServer web;
    private HttpServer reportsHttp;
    private HttpsServer reportsHttps;
    private Ftp ftp;
    private SSLSocketFactory previousSocketFactory;

    private StandIn() throws IOException {
        route = Route.load(LocalDate.now());
    }

    /** Starts every listener with a fresh route from route.json. Stop it before starting another. */
    public static StandIn start() throws Exception {
        StandIn s = new StandIn();
        try {
            Api api = new Api(s, s.route);
            s.web = HttpServer.create(new InetSocketAddress(ADDRESS, CONFIG_PORT), 0);
            s.web.createContext("/", api.web());
            s.web.setExecutor(s.executor);
            s.web.start();

            s.reportsHttp = HttpServer.create(new InetSocketAddress(ADDRESS, REPORTS_HTTP_PORT), 0);
            s.reportsHttp.createContext("/", api.reports());
            s.reportsHttp.setExecutor(s.executor);
            s.reportsHttp.start();

            s.reportsHttps = HttpsServer.create(new InetSocketAddress(ADDRESS, REPORTS_HTTPS_PORT), 0);
            s.reportsHttps.setHttpsConfigurator(new HttpsConfigurator(tls()));
            s.reportsHttps.createContext("/", api.reports());
            s.reportsHttps.setExecutor(s.executor);
            s.reportsHttps.start();
            // HTTPS clients in this JVM (the app under test) trust the stand-in's certificate.
            s.previousSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
            HttpsURLConnection.setDefaultSSLSocketFactory(tls().getSocketFactory());

            Map<String, String> users = new LinkedHashMap<>();
            users.put(FTP_USER, FTP_PASSWORD);
            users.put("<FTP_USER>", "<FTP_PASSWORD>");
            s.ftp = new Ftp(ADDRESS, FTP_PORT, users, List.of("Metering.apk", APPLICATION_FILE));
        } catch (Exception e) {
            s.stop();
            throw e;
        }
        log("started: config http://" + CONFIG_HOST + ":" + CONFIG_PORT + "/" + s.route.projectCode + ".json, API " + SERVICE_API
                + ", FTP " + FTP_HOST + ":" + FTP_PORT + " (" + s.ftp.home + "), reports :" + REPORTS_HTTPS_PORT + " and :" + REPORTS_HTTP_PORT
                + ", period " + s.route.periodId);
        return s;
    }

    public void stop() {
        if (web != null) {
            web.stop(0);
        }
        if (reportsHttp != null) {
            reportsHttp.stop(0);
        }
        if (reportsHttps != null) {
            reportsHttps.stop(0);
        }
        if (previousSocketFactory != null) {
            HttpsURLConnection.setDefaultSSLSocketFactory(previousSocketFactory);
        }
        if (ftp != null) {
            ftp.stop();
        }
        executor.shutdownNow();
        log("stopped");
    }

    /** The project code whose config is served at /<code>.json. */
    public String projectCode() {
        return route.projectCode;
    }

    /** Period_ID of the period covering today (yyyyMM). */
    public int periodId() {
        return route.periodId;
    }

    /** The config's VERSION_CODE (29 = the app's own versionCode). */
    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    /** The published version: the config's "version" and Version/Get's Version. */
    public void setVersion(String version) {
        this.version = version;
    }

    /** Overrides one boolean flag of the config (e.g. useZoneInfo) for the apps that load it after this call. */
    public void setFlag(String name, boolean value) {
        flags.put(name, value);
    }

    /** Overrides one string key of the config (e.g. getReportingRepository) for the apps that load it after this call. */
    public void setConfig(String name, String value) {
        strings.put(name, value);
    }

    /**
     * With false, CollectedData, CollectedPhoto, KpkAccountNotify and BLEData answer Result false
     * (BLEData: HasError) and change nothing on the server; the attempts are still listed with
     * accepted = false.
     */
    public void setUploadResult(boolean result) {
        this.uploadResult = result;
    }

    /** Adds a one-tariff ("D") meter task for the controller; its next exchange downloads it. Returns the Task_ID. */
    public int addTask(int controllerId, String tpName, String street, String house, String flat) {
        int taskId = route.addTask(controllerId, tpName, street, house, flat);
        log("task " + taskId + " added for controller " + controllerId + " at " + tpName + ", " + street + " " + house + ", " + flat);
        return taskId;
    }

    public List<Reading> readings() {
        return List.copyOf(readings);
    }

    public List<Photo> photos() {
        return List.copyOf(photos);
    }

    public List<Note> notes() {
        return List.copyOf(notes);
    }

    public List<Ble> bleData() {
        return List.copyOf(bleData);
    }

    public List<ErrorLogEntry> errorLogs() {
        return List.copyOf(errorLogs);
    }

    /** The FTP home: Metering.apk and KREK.apk to download, and whatever the app uploaded. */
    public Path ftpHome() {
        return ftp.home;
    }

    int versionCode() {
        return versionCode;
    }

    String version() {
        return version;
    }

    boolean uploadResult() {
        return uploadResult;
    }

    /** The project config for provider test_main: every key TestMainFactory, Providers and StartActivity read. */
    JsonObject config() {
        JsonObject c = new JsonObject();
        c.addProperty("version", version);
        c.addProperty("VERSION_CODE", versionCode);
        c.addProperty("providerLabels", "Тестовый проект");
        c.addProperty("getServiceApi", SERVICE_API);
        c.addProperty("getServerName", CONFIG_HOST);
        c.addProperty("getServerPort", CONFIG_PORT);
        c.addProperty("getDatabasePath", "KpkDes.sqlite");
        c.addProperty("getMiddleMonthValueMult", 3);
        c.addProperty("getApplicationFileName", APPLICATION_FILE);
        c.addProperty("getFtpServerName", FTP_HOST);
        c.addProperty("getFtpServerPort", FTP_PORT);
        c.addProperty("getFtpServerUserName", FTP_USER);
        c.addProperty("getFtpServerPassword", FTP_PASSWORD);
        c.addProperty("getLogoResourceId", "logo_egm");
        c.addProperty("createTaskRepository", "TaskRepositoryKREK");
        c.addProperty("createTaskHelper", "TaskHelperKREK");
        c.addProperty("createMeterRepository", "MeterRepositoryKREK");
        c.addProperty("createSendServiceHelper", "SendServiceHelperKREK");
        c.addProperty("createTaskInsertHelper", "TaskInsertHelperKREK");
        c.addProperty("getChecksVerificationService", "PhotoStrategyKREK");
        c.addProperty("getTypicalCaseRepository", "TypicalCaseRepository");
        c.addProperty("getRemoteService", "RemoteWebApiService");
        c.addProperty("getReportingRepository", "ReportingRepositoryKrek");
        c.addProperty("isEnabledGPS", true);
        c.addProperty("isEnabledBLE", false);
        c.addProperty("useZoneInfo", false);
        c.addProperty("inputTCErrorTP", true);
        c.addProperty("checkMobileMD5", false);
        c.addProperty("showMeterPrecision", true);
        c.addProperty("isTPZone", true);
        c.addProperty("isStreetZone", false);
        c.addProperty("isZoneByDate", false);
        c.addProperty("isSelfSorting", false);
        c.addProperty("isThemeDark", false);
        c.addProperty("isReCheckable", false);
        c.addProperty("usePhotoAPI", false);
        c.addProperty("isSendChecksBeforePhoto", false);
        c.addProperty("isDecimalChecks", true);
        c.addProperty("isSearchAgreementNumOnlyDigits", true);
        c.addProperty("isRePhotoOnTypicalCaseChange", false);
        c.addProperty("isSearchFactoryNumOnlyDigits", false);
        c.addProperty("isSearchServerAgreementNum", false);
        c.addProperty("isNotifyEditable", false);
        c.addProperty("isNotifyEditMobileNumber", true);
        c.addProperty("isCheckImageLoadEnabled", true);
        flags.forEach(c::addProperty);
        strings.forEach(c::addProperty);
        return c;
    }

    /**
     * One self-signed certificate for the HTTPS report hosts, made once per JVM with the JDK's
     * keytool; the same context serves it and, installed as the default, trusts it.
     */
    private static synchronized SSLContext tls() throws Exception {
        if (tls == null) {
            Path dir = Files.createTempDirectory("standin-tls");
            Path store = dir.resolve("reports.p12");
            char[] password = "standin".toCharArray();
            StringBuilder san = new StringBuilder();
            for (String host : HTTPS_REPORT_HOSTS) {
                san.append(san.length() == 0 ? "SAN=" : ",").append("dns:").append(host);
            }
            Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "reports", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=" + HTTPS_REPORT_HOSTS[1], "-ext", san.toString(), "-storetype", "PKCS12",
                    "-keystore", store.toString(), "-storepass", "standin", "-keypass", "standin")
                    .redirectErrorStream(true).redirectOutput(dir.resolve("keytool.log").toFile()).start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed: " + Files.readString(dir.resolve("keytool.log")));
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(store)) {
                keys.load(in, password);
            }
            KeyStore trusted = KeyStore.getInstance("PKCS12");
            trusted.load(null, null);
            trusted.setCertificateEntry("reports", keys.getCertificate("reports"));
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trusted);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            tls = context;
        }
        return tls;
    }

    static void log(String line) {
        System.out.println("standin " + LocalTime.now().withNano(0) + " " + line);
    }

    /** Starts the stand-in and serves until the process is stopped. */
    public static void main(String[] args) throws Exception {
        StandIn s = start();
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        log("project code " + s.projectCode() + "; Ctrl+C stops");
        Thread.currentThread().join();
    }
}
