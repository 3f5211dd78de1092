/*
 * Stand-in for the support server the collector talks to: the connectivity test, registration,
 * collection upload, the update inquiry with the component download, and the diagnostic package
 * receiver (DiagnosticReceiver). Sign-in is a plain stand-in: any non-empty customer id, user and
 * password pass. Everything it issues or receives is kept under its data folder:
 *
 *   registrations.properties   issued keys (key.<KEY>=<ORGID>) and org ids per CSI (csi.<CSI>=<ORGID>)
 *   uploads/<ORGID>/           collection files received by POST /em/upload
 *   components/                component jars offered by getUpgrades; <jar>.mandatory flags one
 *   diag/                      diagnostic packages, see DiagnosticReceiver
 *
 * Built on the JDK's com.sun.net.httpserver; https when given a PKCS12 keystore.
 */
package supportserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The support server stand-in. Start it with {@link #main} or, in-process, with {@link #start}.
 */
public class SupportServer
{
   /** Path of the connectivity test (GET) and of the collection upload (POST). */
   static final String UPLOAD_PATH = "/em/upload";
   /** Path of the registration. */
   static final String REGISTER_PATH = "/emccr/registerUser";
   /** Path of the update inquiry. */
   static final String UPDATES_PATH = "/emccr/contentServer/getUpgrades";
   /** Path prefix under which the jars of components/ are served. */
   static final String COMPONENTS_PATH = "/components/";
   /** Header the client checks on an upload. */
   static final String UPLOAD_RESPONSE_HEADER = "EM_UPLOAD_NOTIF_RESPONSE";

   private static final Pattern s_version = Pattern.compile("\\d+\\.\\d+\\.\\d+\\.\\d+\\.\\d+");
   private static final SecureRandom s_random = new SecureRandom();

   private final File m_folder;
   private final File m_regFile;
   private final Properties m_registrations = new Properties();
   private final HttpServer m_server;
   private final ExecutorService m_executor;
   private final DiagnosticReceiver m_diag;
   private int m_uploadCount = 0;

   private SupportServer(int port, File folder, String keystore, String storepass)
      throws IOException
   {
      m_folder = folder;
      folder.mkdirs();
      new File(folder, "components").mkdirs();
      new File(folder, "uploads").mkdirs();
      m_regFile = new File(folder, "registrations.properties");
      if (m_regFile.isFile()) {
         try (InputStream in = new FileInputStream(m_regFile)) {
            m_registrations.load(in);
         }
      }
      m_diag = new DiagnosticReceiver(this, new File(folder, "diag"));

      InetSocketAddress addr = new InetSocketAddress(port);
      if (keystore == null)
         m_server = HttpServer.create(addr, 0);
      else {
         HttpsServer https = HttpsServer.create(addr, 0);
         https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore, storepass)));
         m_server = https;
      }
      m_server.createContext(UPLOAD_PATH, this::handleUpload);
      m_server.createContext(REGISTER_PATH, this::handleRegister);
      m_server.createContext(UPDATES_PATH, this::handleUpdates);
      m_server.createContext(COMPONENTS_PATH, this::handleDownload);
      m_server.createContext("/emdiag/", m_diag);
      m_executor = Executors.newCachedThreadPool(r -> {
         Thread t = new Thread(r, "supportserver");
         t.setDaemon(true);
         return t;
      });
      m_server.setExecutor(m_executor);
      m_server.start();
   }

   /**
    * Starts the server.
    *
    * @param port the port to listen on; 0 picks a free one (see {@link #getPort})
    * @param folder the data folder, created if missing
    * @param keystore a PKCS12 keystore holding the server key and certificate, or null for http
    * @param storepass the password of the keystore and of its key
    * @return the running server
    * @throws IOException if the port cannot be bound or the keystore cannot be read
    */
   public static SupportServer start(int port, File folder, String keystore, String storepass)
      throws IOException
   {
      return new SupportServer(port, folder, keystore, storepass);
   }

   /**
    * Command line: {@code <port> <dataFolder> [<keystore.p12> <storepass>]}. Runs until killed.
    *
    * @param args the arguments above
    * @throws IOException if the server cannot start
    */
   public static void main(String[] args)
      throws IOException
   {
      if (args.length != 2 && args.length != 4) {
         System.err.println("usage: SupportServer <port> <dataFolder> [<keystore.p12> <storepass>]");
         System.exit(2);
      }
      SupportServer server = start(Integer.parseInt(args[0]), new File(args[1]),
         args.length == 4 ? args[2] : null, args.length == 4 ? args[3] : null);
      Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
      System.out.println("SupportServer listening on " + (args.length == 4 ? "https" : "http")
         + "://localhost:" + server.getPort() + "/ with data in " + new File(args[1]).getAbsolutePath());
   }

   /**
    * Returns the port the server listens on.
    *
    * @return the bound port
    */
   public int getPort()
   {
      return m_server.getAddress().getPort();
   }

   /**
    * Stops the server at once; sessions held in memory are lost, files in the folder stay.
    */
   public void stop()
   {
      m_server.stop(0);
      m_executor.shutdownNow();
   }

   /**
    * Sets how long a diagnostic upload session may stay idle.
    *
    * @param millis the idle limit in milliseconds (0 times out every continuation); a negative
    *    value uses the SESSIONTIMEOUT the client sends, which is the default.
    */
   public void setSessionTimeout(long millis)
   {
      m_diag.setSessionTimeout(millis);
   }

   // ---- registration ------------------------------------------------------------------------

   /**
    * POST /emccr/registerUser with a form body. A missing X-ORCL-CUST, X-ORCL-META or
    * X-ORCL-CTRY (absent, empty or "null") answers status 1004. Otherwise a new key is issued,
    * under the org id of that CSI (a new one for a new CSI).
    */
   private void handleRegister(HttpExchange ex)
      throws IOException
   {
      Map<String, String> form = parseForm(new String(readBody(ex), StandardCharsets.UTF_8));
      String csi = form.get("X-ORCL-CUST");
      if (isMissing(csi) || isMissing(form.get("X-ORCL-META")) || isMissing(form.get("X-ORCL-CTRY"))) {
         log(ex, "1004 insufficient arguments");
         reply(ex, 1004, "text/plain", "Insufficient arguments specified.\n");
         return;
      }
      String key;
      String orgId;
      synchronized (m_registrations) {
         orgId = m_registrations.getProperty("csi." + csi);
         if (orgId == null) {
            orgId = Long.toString(10000000L + s_random.nextInt(90000000));
            m_registrations.setProperty("csi." + csi, orgId);
         }
         key = randomHex(16);
         m_registrations.setProperty("key." + key, orgId);
         try (OutputStream out = new FileOutputStream(m_regFile)) {
            m_registrations.store(out, "Keys and org ids issued by the support server stand-in");
         }
      }
      log(ex, "registered CSI " + csi + " host " + form.get("X-ORCL-HOST") + ": org " + orgId);
      reply(ex, 200, "text/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
         + "<ClientKey><Key VALUE=\"" + key + "\"/><Orgid VALUE=\"" + orgId + "\"/></ClientKey>");
   }

   /**
    * Returns the org id a key was issued under, or null for an unknown key.
    */
   String orgIdOfKey(String key)
   {
      if (key == null)
         return null;
      synchronized (m_registrations) {
         return m_registrations.getProperty("key." + key);
      }
   }

   // ---- test and collection upload ----------------------------------------------------------

   /**
    * GET /em/upload answers 200 (the connectivity test). POST /em/upload stores the body under
    * uploads/&lt;ORGID&gt;/ when X-ORCL-EMAK is an issued key and X-ORCL-ORGI its org id, and
    * answers EM_UPLOAD_NOTIF_RESPONSE: SUCCESS; otherwise the header starts with FAILURE.
    */
   private void handleUpload(HttpExchange ex)
      throws IOException
   {
      if ("GET".equals(ex.getRequestMethod())) {
         log(ex, "connectivity test");
         reply(ex, 200, "text/plain", "Upload receiver ready\n");
         return;
      }
      byte[] body = readBody(ex);
      String key = ex.getRequestHeaders().getFirst("X-ORCL-EMAK");
      String orgId = ex.getRequestHeaders().getFirst("X-ORCL-ORGI");
      String issuedOrg = orgIdOfKey(key);
      String result;
      if (key == null)
         result = "FAILURE: not registered (no X-ORCL-EMAK)";
      else if (issuedOrg == null)
         result = "FAILURE: unknown registration key";
      else if (!issuedOrg.equals(orgId))
         result = "FAILURE: X-ORCL-ORGI " + orgId + " does not match the registration key";
      else {
         File dir = new File(new File(m_folder, "uploads"), issuedOrg);
         dir.mkdirs();
         String name;
         synchronized (this) {
            name = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date()) + "-"
               + (++m_uploadCount) + ".xml";
         }
         Files.write(new File(dir, name).toPath(), body);
         result = "SUCCESS: stored " + issuedOrg + "/" + name + " (" + body.length + " bytes)";
      }
      log(ex, result);
      ex.getResponseHeaders().set(UPLOAD_RESPONSE_HEADER, result);
      reply(ex, 200, "text/plain", result + "\n");
   }

   // ---- updates ------------------------------------------------------------------------------

   /**
    * POST /emccr/contentServer/getUpgrades with a form body of &lt;package-header&gt;=&lt;version&gt;
    * pairs (X-ORCL-* and *-ARCH pairs are not packages). Answers the newest jar of components/
    * per package header whose package-version is newer than the posted version, compared as the
    * client's ComponentVersion.compare does. A header not posted is not installed and not
    * offered. A jar is mandatory when components/&lt;jar&gt;.mandatory exists.
    */
   private void handleUpdates(HttpExchange ex)
      throws IOException
   {
      Map<String, String> form = parseForm(new String(readBody(ex), StandardCharsets.UTF_8));
      Map<String, String[]> offers = new TreeMap<>();   // header -> {file, name, version, mandatory}
      File dir = new File(m_folder, "components");
      File[] jars = dir.listFiles((d, n) -> n.endsWith(".jar") && new File(d, n).isFile());
      if (jars == null)
         jars = new File[0];
      Arrays.sort(jars);
      for (File jar : jars) {
         String[] m = readComponent(jar);
         if (m == null)
            continue;
         String posted = form.get(m[2]);
         try {
            if (posted == null || compareVersions(m[1], posted) != 1)
               continue;
            String[] best = offers.get(m[2]);
            if (best != null && compareVersions(m[1], best[2]) != 1)
               continue;
         }
         catch (NumberFormatException e) {
            continue;
         }
         boolean mandatory = new File(dir, jar.getName() + ".mandatory").exists();
         offers.put(m[2], new String[] { COMPONENTS_PATH + jar.getName(), m[0], m[1],
            Boolean.toString(mandatory) });
      }
      StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ContentServerFiles>");
      for (String[] o : offers.values())
         sb.append("<File name=\"").append(xmlEscape(o[0])).append("\" package=\"")
            .append(xmlEscape(o[1])).append("\" version=\"").append(o[2]).append("\" mandatory=\"")
            .append(o[3]).append("\"/>");
      sb.append("</ContentServerFiles>");
      log(ex, offers.size() + " update(s) offered");
      reply(ex, 200, "text/xml; charset=UTF-8", sb.toString());
   }

   /**
    * Reads package-name, package-version and package-header from a jar's manifest, as the
    * client's Component does; null when one is missing or the version is not five numbers.
    */
   private static String[] readComponent(File jar)
   {
      try (JarFile jf = new JarFile(jar, false)) {
         Manifest mf = jf.getManifest();
         if (mf == null)
            return null;
         Attributes a = mf.getMainAttributes();
         String name = trim(a.getValue("package-name"));
         String version = trim(a.getValue("package-version"));
         String header = trim(a.getValue("package-header"));
         if (name == null || header == null || version == null || !s_version.matcher(version).matches())
            return null;
         return new String[] { name, version, header };
      }
      catch (IOException e) {
         return null;
      }
   }

   /**
    * Compares dotted versions number by number, a missing part counting as 0.
    *
    * @return 1 if v1 is newer, 0 if equal, -1 if older
    * @throws NumberFormatException if a part is not a number
    */
   static int compareVersions(String v1, String v2)
   {
      StringTokenizer st1 = new StringTokenizer(v1, ".");
      StringTokenizer st2 = new StringTokenizer(v2, ".");
      while (st1.hasMoreTokens() || st2.hasMoreTokens()) {
         int d1 = st1.hasMoreTokens() ? Integer.parseInt(st1.nextToken().trim()) : 0;
         int d2 = st2.hasMoreTokens() ? Integer.parseInt(st2.nextToken().trim()) : 0;
         if (d1 != d2)
            return d1 > d2 ? 1 : -1;
      }
      return 0;
   }

   /**
    * GET /components/&lt;jar&gt; serves that jar of components/; 404 for any other name.
    */
   private void handleDownload(HttpExchange ex)
      throws IOException
   {
      String name = ex.getRequestURI().getPath().substring(COMPONENTS_PATH.length());
      File jar = new File(new File(m_folder, "components"), name);
      if (name.isEmpty() || name.contains("/") || name.contains("\\") || !name.endsWith(".jar")
          || !jar.isFile()) {
         log(ex, "no such component");
         reply(ex, 404, "text/plain", "No such component: " + name + "\n");
         return;
      }
      log(ex, "serving " + jar.length() + " bytes");
      ex.getResponseHeaders().set("Content-Type", "application/java-archive");
      ex.sendResponseHeaders(200, jar.length());
      try (OutputStream out = ex.getResponseBody()) {
         Files.copy(jar.toPath(), out);
      }
   }

   // ---- helpers ------------------------------------------------------------------------------

   private static SSLContext sslContext(String keystore, String storepass)
      throws IOException
   {
      try (InputStream in = new FileInputStream(keystore)) {
         KeyStore ks = KeyStore.getInstance("PKCS12");
         ks.load(in, storepass.toCharArray());
         KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
         kmf.init(ks, storepass.toCharArray());
         SSLContext ctx = SSLContext.getInstance("TLS");
         ctx.init(kmf.getKeyManagers(), null, null);
         return ctx;
      }
      catch (IOException e) {
         throw e;
      }
      catch (Exception e) {
         throw new IOException("Cannot use keystore " + keystore + ": " + e, e);
      }
   }

   /** Reads the whole request body. */
   static byte[] readBody(HttpExchange ex)
      throws IOException
   {
      try (InputStream in = ex.getRequestBody()) {
         return in.readAllBytes();
      }
   }

   /** Sends a complete response with a Content-Length. */
   static void reply(HttpExchange ex, int status, String contentType, String body)
      throws IOException
   {
      byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
      ex.getResponseHeaders().set("Content-Type", contentType);
      ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
      try (OutputStream out = ex.getResponseBody()) {
         out.write(bytes);
      }
   }

   /** Prints one line about a request. */
   static void log(HttpExchange ex, String what)
   {
      System.out.println("[SupportServer] " + ex.getRequestMethod() + " "
         + ex.getRequestURI().getPath() + ": " + what);
   }

   /** Decodes an application/x-www-form-urlencoded body, keeping the order of the pairs. */
   static Map<String, String> parseForm(String body)
   {
      Map<String, String> map = new LinkedHashMap<>();
      for (String pair : body.split("&")) {
         if (pair.isEmpty())
            continue;
         int eq = pair.indexOf('=');
         String name = eq < 0 ? pair : pair.substring(0, eq);
         String value = eq < 0 ? "" : pair.substring(eq + 1);
         try {
            map.put(URLDecoder.decode(name, StandardCharsets.UTF_8).trim(),
               URLDecoder.decode(value, StandardCharsets.UTF_8));
         }
         catch (IllegalArgumentException e) {
            map.put(name, value);
         }
      }
      return map;
   }

   /** True for an absent or empty value, and for the text "null" the client sends for unset ones. */
   static boolean isMissing(String value)
   {
      return value == null || value.trim().isEmpty() || value.trim().equals("null");
   }

   private static String trim(String s)
   {
      return s == null || s.trim().isEmpty() ? null : s.trim();
   }

   /** Returns n random bytes as upper-case hex. */
   static String randomHex(int n)
   {
      byte[] b = new byte[n];
      s_random.nextBytes(b);
      StringBuilder sb = new StringBuilder();
      for (byte x : b)
         sb.append(String.format("%02X", x & 0xff));
      return sb.toString();
   }

   /** Escapes text for XML content and attribute values. */
   static String xmlEscape(String s)
   {
      StringBuilder sb = new StringBuilder();
      for (char c : s.toCharArray()) {
         switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&apos;"); break;
            default: sb.append(c);
         }
      }
      return sb.toString();
   }
}
