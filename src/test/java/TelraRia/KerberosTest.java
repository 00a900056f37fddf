/*
 * Starts an embedded Kerberos KDC and opens a connection whose URL has kerberosspn, checking that
 * a token is obtained as it opens. It then checks that the driver's HTTP request sends that token
 * as a Negotiate Authorization header to a local HttpServer.
 */
package TelraRia;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Base64;
import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KerberosTest {
  @Test
  void theTokenIsObtainedAsTheConnectionOpensAndSentAsNegotiate(@TempDir Path dir) throws Exception {
    SimpleKdcServer kdc = new SimpleKdcServer();
    kdc.setWorkDir(dir.toFile());
    kdc.setKdcHost("localhost");
    kdc.setKdcRealm("EXAMPLE.COM");
    kdc.setAllowUdp(false);
    // Opening and closing a socket on port 0 finds a free TCP port for the KDC; with UDP off, only
    // that port is used.
    try (ServerSocket s = new ServerSocket(0)) {
      kdc.setKdcTcpPort(s.getLocalPort());
    }
    kdc.init();
    kdc.start();
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    try {
      kdc.createPrincipal("alice@EXAMPLE.COM", "secret");
      // The service principal is HTTP/ plus the kerberosspn value, which the KDC needs in order to
      // issue the ticket.
      kdc.createPrincipal("HTTP/ads.google.com@EXAMPLE.COM", "service-secret");
      // Points the JVM's Kerberos configuration at the krb5.conf in the KDC work directory; the
      // property stays set for the rest of the JVM.
      System.setProperty("java.security.krb5.conf", dir.resolve("krb5.conf").toString());
      try (Connection c = DriverManager.getConnection(
          "jdbc:googleadsmanager:NetworkCode=123456;kerberosspn=ads.google.com;User=alice;Password=secret")) {
        ConnectionConfig settings = c.unwrap(ConnectionImpl.class).getSettings();
        String token = settings.get("kerberostoken");
        // A GSS-API initial token: the KDC issued a ticket for HTTP/ads.google.com.
        assertEquals(0x60, Base64.getDecoder().decode(token)[0]);
        String[] seen = new String[1];
        server.createContext("/", x -> {
          seen[0] = x.getRequestHeaders().getFirst("Authorization");
          x.sendResponseHeaders(200, -1);
          x.close();
        });
        server.start();
        SettingsMap h = new SettingsMap();
        // RequestInitializer fills the header map from the settings, where the token was kept.
        new RequestInitializer().init(null, settings, h);
        h.set("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        HttpTransport.forOwner(settings).open(h).disconnect();
        assertEquals("Negotiate " + token, seen[0]);
      }
    } finally {
      // Both are stopped in finally, so a failed assertion leaves no server or KDC running.
      server.stop(0);
      kdc.stop();
    }
  }
}
