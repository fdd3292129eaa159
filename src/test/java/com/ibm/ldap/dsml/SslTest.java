package com.ibm.ldap.dsml;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.servlet.ServletContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.util.ssl.cert.ManageCertificates;

/**
 * A directory that speaks SSL only, with a self-signed certificate for 127.0.0.1 made here. SSLInfo
 * keeps its settings in statics and the JVM makes its default SSL context once, so the cases run
 * in one method in a fixed order: SSL on first, then the configurations that turn it off.
 */
public class SslTest extends DirectoryTestBase
{
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	private File m_store;

	@Override
	protected void configure(InMemoryDirectoryServerConfig config) throws Exception
	{
		m_store = new File(m_tmp.getRoot(), "server.p12");
		assertEquals(ResultCode.SUCCESS, ManageCertificates.main((java.io.InputStream)null, null, null, "generate-self-signed-certificate",
			"--keystore", m_store.getPath(), "--keystore-password", "storepw", "--keystore-type", "PKCS12", "--alias", "server",
			"--subject-dn", "CN=localhost", "--subject-alternative-name-dns", "localhost", "--subject-alternative-name-ip-address", "127.0.0.1"));
		// SSL contexts of its own: given no client factory, the SDK makes the JVM's default SSL
		// context here, before the batch hands it the trust store
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(KeyStore.getInstance(m_store, "storepw".toCharArray()), "storepw".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPSConfig("ldaps", InetAddress.getLoopbackAddress(), 0, ssl.getServerSocketFactory(), ssl.getSocketFactory()));
	}

	/** Writes DSMLSSLConfig.xml with the given elements into dir and returns dir. */
	private static File write(File dir, String elements) throws Exception
	{
		dir.mkdirs();
		Files.write(new File(dir, "DSMLSSLConfig.xml").toPath(), ("<sslConfig xmlns='sslConfig'>" + elements).getBytes(StandardCharsets.UTF_8));
		return dir;
	}

	/** A webapp whose WEB-INF/classes/security/DSMLSSLConfig.xml holds the elements; an unexpanded archive has no real path. */
	private ServletContext webapp(String name, String elements, boolean archive) throws Exception
	{
		File root = new File(m_tmp.getRoot(), name);
		write(new File(root, "WEB-INF/classes/security"), elements);
		return (ServletContext)Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { ServletContext.class },
			(p, m, a) -> !archive ? root.getPath() : m.getName().equals("getResourceAsStream") ? new FileInputStream(new File(root, (String)a[0])) : null);
	}

	@Test
	public void batchGoesOverSslWhenTheConfigSetsItOn() throws Exception
	{
		String batch = BATCH + "requestID='1'>" + BatchRequestTest.WHO_AM_I + "</batchRequest>";
		String trust = "<dsmlTrustStoreFile>" + m_store + "</dsmlTrustStoreFile><dsmlTrustStorePassword>storepw</dsmlTrustStorePassword>"
			+ "<dsmlTrustStoreFiletype>PKCS12</dsmlTrustStoreFiletype>";

		// on, found in the working directory by the InitSSLInfo() that the batch calls
		String dir = System.getProperty("user.dir");
		System.setProperty("user.dir", write(m_tmp.newFolder(), "<SSL>on</SSL>" + trust + "</sslConfig>").getPath());
		Element resp = run(batch, KIM, "kimpw");
		System.setProperty("user.dir", dir);
		ExtendedResponse ext = new ExtendedResponse(child(resp, "extendedResponse", 0));
		assertEquals("dn:" + KIM, new String(ext.getEncodedValue(), StandardCharsets.UTF_8));

		// malformed (unclosed) turns SSL off
		SSLInfo.InitSSLInfo(webapp("bad", "<SSL>on</SSL>" + trust, false));
		assertFalse(SSLInfo.isSSLOn());

		// an unexpanded archive's file is read through the context
		SSLInfo.InitSSLInfo(webapp("war", "<SSL>on</SSL>" + trust + "</sslConfig>", true));
		assertTrue(SSLInfo.isSSLOn());
		assertEquals(m_store.getPath(), SSLInfo.getTrustStore());

		// off: nothing else is loaded, and the plain connection to the SSL port fails
		SSLInfo.InitSSLInfo(webapp("off", "<SSL>off</SSL>" + trust + "</sslConfig>", false));
		assertFalse(SSLInfo.isSSLOn());
		assertNull(SSLInfo.getTrustStore());
		assertNull(SSLInfo.getTrustStorePassword());
		assertNull(SSLInfo.getTrustStoreFileType());
		resp = run(batch, KIM, "kimpw");
		assertNotNull(child(resp, "errorResponse", 0));
		assertNull(child(resp, "extendedResponse", 0));
	}
}
