/*
 * Part of the support server stand-in (see SupportServer): the receiver of diagnostic packages,
 * POST /emdiag/upload, /emdiag/continuation and /emdiag/restartUpload. Sign-in (the ML_CRD user
 * and password) is a plain stand-in: any non-empty pair passes. SRs are accepted when they have
 * the client's format (digits "." 1-3 digits). Its files, under <data>/diag:
 *
 *   srs.properties                  <SR>=<ORGID> (the first org uploading to an SR owns it) and
 *                                   <SR>.closed=true (write it by hand to close an SR)
 *   <SR>/<package>                  a completely received package
 *   <SR>/.<package>.part            the bytes received so far
 *   <SR>/.<package>.properties      size, digest, org, ML user and state (RECEIVING, COMPLETE)
 */
package supportserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Keeps a record per SR and package on disk and the upload sessions in memory. Every answer is
 * HTTP 200 text/xml: {@code <UploadResponse><SUCCESS/><SESSION ID=".."/></UploadResponse>} or
 * {@code <UploadResponse><FAILURE CODE="n"><MESSAGE>..</MESSAGE></FAILURE></UploadResponse>}.
 */
class DiagnosticReceiver implements HttpHandler
{
   /** The diagnostic protocol version the client sends. */
   static final String PROTOCOL = "2.0.0.0.0";
   private static final Pattern s_srFormat = Pattern.compile("^[0-9]+\\.[0-9]{1,3}$");
   private static final int DEFAULT_CLIENT_TIMEOUT = 150;

   private final SupportServer m_server;
   private final File m_dir;
   private final File m_srFile;
   private final Properties m_srs = new Properties();
   private final Map<String, Session> m_sessions = new HashMap<>();
   private volatile long m_timeoutMillis = -1L;

   /** A refusal answered as FAILURE CODE. */
   private static class Refusal extends Exception
   {
      private static final long serialVersionUID = 1L;
      final int m_code;

      Refusal(int code, String msg)
      {
         super(msg);
         m_code = code;
      }
   }

   /** An upload session. */
   private static class Session
   {
      String m_id;
      String m_sr;
      String m_pkg;
      long m_lastSeen = System.currentTimeMillis();
      int m_clientTimeout = DEFAULT_CLIENT_TIMEOUT;
   }

   /** The identifying headers of a first request. */
   private static class Ident
   {
      String m_sr;
      String m_org;
      String m_pkg;
      long m_size;
      String m_digest;
   }

   DiagnosticReceiver(SupportServer server, File dir)
      throws IOException
   {
      m_server = server;
      m_dir = dir;
      dir.mkdirs();
      m_srFile = new File(dir, "srs.properties");
      if (m_srFile.isFile()) {
         try (InputStream in = new FileInputStream(m_srFile)) {
            m_srs.load(in);
         }
      }
   }

   /** See {@link SupportServer#setSessionTimeout}. */
   void setSessionTimeout(long millis)
   {
      m_timeoutMillis = millis;
   }

   public void handle(HttpExchange ex)
      throws IOException
   {
      String path = ex.getRequestURI().getPath();
      byte[] body = SupportServer.readBody(ex);
      Headers h = ex.getRequestHeaders();
      String answer;
      String what;
      synchronized (this) {
         try {
            if (path.equals("/emdiag/upload"))
               answer = startUpload(h, body);
            else if (path.equals("/emdiag/continuation"))
               answer = continueUpload(h, body);
            else
               answer = restartUpload(h, body);
            what = answer;
         }
         catch (Refusal r) {
            what = "FAILURE " + r.m_code + ": " + r.getMessage();
            answer = "<FAILURE CODE=\"" + r.m_code + "\"><MESSAGE>"
               + SupportServer.xmlEscape(r.getMessage()) + "</MESSAGE></FAILURE>";
         }
         catch (IOException e) {
            what = "FAILURE 14: " + e;
            answer = "<FAILURE CODE=\"14\"><MESSAGE>" + SupportServer.xmlEscape(e.toString())
               + "</MESSAGE></FAILURE>";
         }
      }
      SupportServer.log(ex, what);
      SupportServer.reply(ex, 200, "text/xml; charset=UTF-8",
         "<?xml version=\"1.0\" encoding=\"UTF-8\"?><UploadResponse>" + answer + "</UploadResponse>");
   }

   private static String success(String sessionId)
   {
      return "<SUCCESS/><SESSION ID=\"" + sessionId + "\"/>";
   }

   // ---- the three requests -------------------------------------------------------------------

   /** /emdiag/upload: checks the headers and the ML_CRD sign-in, resets the record, opens a session. */
   private String startUpload(Headers h, byte[] body)
      throws Refusal, IOException
   {
      Ident id = checkHeaders(h);
      Element crd = parse(body, "ML_CRD");
      String user = childText(crd, "METALINK_USER");
      String pswd = childText(crd, "METALINK_PSWD");
      if (user == null || pswd == null)
         throw new Refusal(18, "ML_CRD needs METALINK_USER and METALINK_PSWD");
      if (user.trim().isEmpty() || pswd.isEmpty())
         throw new Refusal(22, "Invalid credentials");

      Properties rec = loadRecord(id.m_sr, id.m_pkg);
      if (rec != null && "COMPLETE".equals(rec.getProperty("state"))
          && id.m_digest.equalsIgnoreCase(rec.getProperty("digest")))
         throw new Refusal(21, "Package " + id.m_pkg + " was already uploaded for SR " + id.m_sr);
      for (Session s : m_sessions.values())
         if (s.m_sr.equals(id.m_sr) && s.m_pkg.equals(id.m_pkg) && !expired(s))
            throw new Refusal(5, "An upload of " + id.m_pkg + " for SR " + id.m_sr + " is in progress");

      if (m_srs.getProperty(id.m_sr) == null) {
         m_srs.setProperty(id.m_sr, id.m_org);
         try (OutputStream out = new FileOutputStream(m_srFile)) {
            m_srs.store(out, "SR owners (org ids) and closed SRs");
         }
      }
      rec = new Properties();
      rec.setProperty("size", Long.toString(id.m_size));
      rec.setProperty("digest", id.m_digest);
      rec.setProperty("org", id.m_org);
      rec.setProperty("user", user.trim());
      rec.setProperty("state", "RECEIVING");
      saveRecord(id.m_sr, id.m_pkg, rec);
      File part = partFile(id.m_sr, id.m_pkg);
      Files.deleteIfExists(part.toPath());
      part.createNewFile();
      return success(newSession(id).m_id);
   }

   /** /emdiag/continuation: the next chunk of a session. */
   private String continueUpload(Headers h, byte[] body)
      throws Refusal, IOException
   {
      checkProtocol(h);
      String sid = h.getFirst("X-ORCL-DIAGSID");
      Session s = sid == null ? null : m_sessions.get(sid);
      if (s == null)
         throw new Refusal(9, "Unknown session " + sid);
      if (expired(s)) {
         m_sessions.remove(sid);
         throw new Refusal(6, "Session " + sid + " timed out");
      }
      return chunk(s, body, false);
   }

   /** /emdiag/restartUpload: resumes a pending record at OFFSET under a new session. */
   private String restartUpload(Headers h, byte[] body)
      throws Refusal, IOException
   {
      Ident id = checkHeaders(h);
      Properties rec = loadRecord(id.m_sr, id.m_pkg);
      if (rec == null)
         throw new Refusal(3, "No upload of " + id.m_pkg + " for SR " + id.m_sr);
      if (!Long.toString(id.m_size).equals(rec.getProperty("size"))
          || !id.m_digest.equalsIgnoreCase(rec.getProperty("digest")))
         throw new Refusal(8, "Package " + id.m_pkg + " differs from the one being uploaded");
      if ("COMPLETE".equals(rec.getProperty("state")))
         throw new Refusal(21, "Package " + id.m_pkg + " was already uploaded for SR " + id.m_sr);
      return chunk(newSession(id), body, true);
   }

   /**
    * Handles an UploadRequest: appends the decoded chunk at OFFSET (after cutting the received
    * bytes back to OFFSET when rewinding is allowed); an empty chunk ends the upload after the
    * size and digest check. Any refusal ends the session.
    */
   private String chunk(Session s, byte[] body, boolean allowRewind)
      throws Refusal, IOException
   {
      try {
         Element req = parse(body, "UploadRequest");
         Element chunk = null;
         for (Node n = req.getFirstChild(); n != null && chunk == null; n = n.getNextSibling())
            if (n instanceof Element && n.getNodeName().equals("Chunk"))
               chunk = (Element) n;
         if (chunk == null)
            throw new Refusal(18, "UploadRequest has no Chunk");
         int size;
         long offset;
         byte[] data;
         try {
            if (!req.getAttribute("SESSIONTIMEOUT").isEmpty())
               s.m_clientTimeout = Integer.parseInt(req.getAttribute("SESSIONTIMEOUT"));
            size = Integer.parseInt(chunk.getAttribute("SIZE"));
            offset = Long.parseLong(chunk.getAttribute("OFFSET"));
            data = Base64.getMimeDecoder().decode(chunk.getTextContent().trim());
         }
         catch (IllegalArgumentException e) {   // NumberFormatException included
            throw new Refusal(18, "Bad UploadRequest: " + e.getMessage());
         }
         if (size < 0 || offset < 0 || data.length != size)
            throw new Refusal(18, "Chunk SIZE " + size + " but " + data.length + " bytes decoded");

         Properties rec = loadRecord(s.m_sr, s.m_pkg);
         if (rec == null || !"RECEIVING".equals(rec.getProperty("state")))
            throw new Refusal(7, "No upload in progress for this session");
         long total = Long.parseLong(rec.getProperty("size"));
         File part = partFile(s.m_sr, s.m_pkg);
         long received = part.length();
         if (offset > received || (!allowRewind && offset != received))
            throw new Refusal(7, "OFFSET " + offset + " but " + received + " bytes received");
         if (offset + size > total)
            throw new Refusal(10, "Package larger than its announced size " + total);
         try (RandomAccessFile raf = new RandomAccessFile(part, "rw")) {
            raf.setLength(offset);
            raf.seek(offset);
            raf.write(data);
         }
         s.m_lastSeen = System.currentTimeMillis();
         if (size > 0)
            return success(s.m_id);

         if (part.length() != total)
            throw new Refusal(10, "Received " + part.length() + " bytes, the package has " + total);
         String digest = md5(part);
         if (!digest.equalsIgnoreCase(rec.getProperty("digest")))
            throw new Refusal(10, "Digest of the received package is " + digest);
         Files.move(part.toPath(), new File(part.getParentFile(), s.m_pkg).toPath(),
            StandardCopyOption.REPLACE_EXISTING);
         rec.setProperty("state", "COMPLETE");
         saveRecord(s.m_sr, s.m_pkg, rec);
         m_sessions.remove(s.m_id);
         return success("0");
      }
      catch (Refusal | IOException | RuntimeException e) {
         m_sessions.remove(s.m_id);
         throw e;
      }
   }

   // ---- checks -------------------------------------------------------------------------------

   private static void checkProtocol(Headers h)
      throws Refusal
   {
      String prot = h.getFirst("X-ORCL-CCRDIAGPROT");
      if (!PROTOCOL.equals(prot))
         throw new Refusal(1, "Diagnostic protocol " + prot + " is not supported; " + PROTOCOL + " is");
   }

   /** Checks protocol (1), key and org (4), SR (23, 24, 2) and the package headers (17). */
   private Ident checkHeaders(Headers h)
      throws Refusal
   {
      checkProtocol(h);
      Ident id = new Ident();
      String org = m_server.orgIdOfKey(h.getFirst("X-ORCL-REGKEY"));
      if (org == null)
         throw new Refusal(4, "Invalid registration key");
      if (!org.equals(h.getFirst("X-ORCL-ORGI")))
         throw new Refusal(4, "The registration key was not issued to org " + h.getFirst("X-ORCL-ORGI"));
      id.m_org = org;
      id.m_sr = h.getFirst("X-ORCL-SR");
      if (id.m_sr == null || !s_srFormat.matcher(id.m_sr).matches())
         throw new Refusal(23, "Service request " + id.m_sr + " not found");
      if ("true".equals(m_srs.getProperty(id.m_sr + ".closed")))
         throw new Refusal(24, "Service request " + id.m_sr + " is closed");
      String owner = m_srs.getProperty(id.m_sr);
      if (owner != null && !owner.equals(org))
         throw new Refusal(2, "Service request " + id.m_sr + " belongs to another customer");
      String name = h.getFirst("X-ORCL-PKGNAME");
      id.m_pkg = name == null ? "" : name.substring(name.lastIndexOf('/') + 1);
      if (id.m_pkg.isEmpty() || id.m_pkg.startsWith(".") || id.m_pkg.contains("\\"))
         throw new Refusal(17, "Invalid X-ORCL-PKGNAME " + name);
      try {
         id.m_size = Long.parseLong(h.getFirst("X-ORCL-PKGSIZE"));
      }
      catch (NumberFormatException e) {
         throw new Refusal(17, "Invalid X-ORCL-PKGSIZE " + h.getFirst("X-ORCL-PKGSIZE"));
      }
      id.m_digest = h.getFirst("X-ORCL-PKGDIGEST");
      if (id.m_size < 0 || id.m_digest == null || id.m_digest.trim().isEmpty())
         throw new Refusal(17, "Invalid X-ORCL-PKGSIZE or missing X-ORCL-PKGDIGEST");
      id.m_digest = id.m_digest.trim();
      return id;
   }

   /** True when the session was idle longer than the set limit, or the client's SESSIONTIMEOUT. */
   private boolean expired(Session s)
   {
      long limit = m_timeoutMillis >= 0 ? m_timeoutMillis : s.m_clientTimeout * 1000L;
      return System.currentTimeMillis() - s.m_lastSeen >= limit;
   }

   /** Opens a session for a record, closing any other session of that record. */
   private Session newSession(Ident id)
   {
      for (Iterator<Session> it = m_sessions.values().iterator(); it.hasNext();) {
         Session old = it.next();
         if (old.m_sr.equals(id.m_sr) && old.m_pkg.equals(id.m_pkg))
            it.remove();
      }
      Session s = new Session();
      s.m_id = SupportServer.randomHex(8);
      s.m_sr = id.m_sr;
      s.m_pkg = id.m_pkg;
      m_sessions.put(s.m_id, s);
      return s;
   }

   // ---- files and XML ------------------------------------------------------------------------

   private File partFile(String sr, String pkg)
   {
      return new File(new File(m_dir, sr), "." + pkg + ".part");
   }

   private Properties loadRecord(String sr, String pkg)
      throws IOException
   {
      File f = new File(new File(m_dir, sr), "." + pkg + ".properties");
      if (!f.isFile())
         return null;
      Properties p = new Properties();
      try (InputStream in = new FileInputStream(f)) {
         p.load(in);
      }
      return p;
   }

   private void saveRecord(String sr, String pkg, Properties rec)
      throws IOException
   {
      File dir = new File(m_dir, sr);
      dir.mkdirs();
      try (OutputStream out = new FileOutputStream(new File(dir, "." + pkg + ".properties"))) {
         rec.store(out, "Diagnostic upload record");
      }
   }

   /** MD5 of a file as upper-case hex, as the client's Utils.getDigest(File). */
   private static String md5(File f)
      throws IOException
   {
      try (InputStream in = new FileInputStream(f)) {
         MessageDigest md = MessageDigest.getInstance("MD5");
         byte[] buf = new byte[65536];
         for (int n; (n = in.read(buf)) > 0;)
            md.update(buf, 0, n);
         StringBuilder sb = new StringBuilder();
         for (byte b : md.digest())
            sb.append(String.format("%02X", b & 0xff));
         return sb.toString();
      }
      catch (NoSuchAlgorithmException e) {
         throw new IOException(e);
      }
   }

   /** Parses a request body; 18 when it is not well-formed or its root is not the expected one. */
   private static Element parse(byte[] body, String root)
      throws Refusal
   {
      try {
         DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
         f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
         DocumentBuilder b = f.newDocumentBuilder();
         b.setErrorHandler(new ErrorHandler() {
            public void warning(SAXParseException e) {}
            public void error(SAXParseException e) throws SAXException { throw e; }
            public void fatalError(SAXParseException e) throws SAXException { throw e; }
         });
         Element e = b.parse(new ByteArrayInputStream(body)).getDocumentElement();
         if (!e.getNodeName().equals(root))
            throw new Refusal(18, "Expected " + root + ", got " + e.getNodeName());
         return e;
      }
      catch (Refusal r) {
         throw r;
      }
      catch (Exception e) {
         throw new Refusal(18, "Malformed " + root + ": " + e.getMessage());
      }
   }

   private static String childText(Element parent, String name)
   {
      for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
         if (n instanceof Element && n.getNodeName().equals(name))
            return n.getTextContent();
      return null;
   }
}
