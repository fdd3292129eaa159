package com.ibm.ldap.dsml;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

/**
 * Starts an in-memory directory on a free localhost port, loaded with sample.ldif, and runs
 * batches through DsmlServer.processDsmlRequest on a request file.
 */
public abstract class DirectoryTestBase
{
	static final String ADMIN = "cn=admin,dc=example,dc=com";
	static final String KIM = "uid=kim,ou=People,dc=example,dc=com";
	static final String BATCH = "<batchRequest xmlns='urn:oasis:names:tc:DSML:2:0:core' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' ";

	protected InMemoryDirectoryServer m_directory;
	protected int m_port;

	@Before
	public void startDirectory() throws Exception
	{
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		config.addAdditionalBindCredentials(ADMIN, "secret");
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", java.net.InetAddress.getLoopbackAddress(), 0, null));
		configure(config);
		m_directory = new InMemoryDirectoryServer(config);
		m_directory.importFromLDIF(true, "sample.ldif");
		m_directory.startListening();
		m_port = m_directory.getListenPort();
	}

	/** Lets a test add to the directory's configuration, such as an operation interceptor. */
	protected void configure(InMemoryDirectoryServerConfig config) throws Exception
	{
	}

	@After
	public void stopDirectory()
	{
		m_directory.shutDown(true);
	}

	protected String ldapUrl()
	{
		return "ldap://127.0.0.1:" + m_port + "/";
	}

	/** Runs the batch, written to a file, bound as user, and returns the batchResponse element. */
	protected Element run(String batch, String user, String password) throws Exception
	{
		File file = File.createTempFile("batch", ".xml");
		file.deleteOnExit();
		Files.write(file.toPath(), batch.getBytes(StandardCharsets.UTF_8));
		Document doc = new DsmlServer(ldapUrl()).processDsmlRequest(file.toURI().toString(), user, password, Locale.ENGLISH);
		return doc.getDocumentElement();
	}

	protected Element runAsAdmin(String batch) throws Exception
	{
		return run(batch, ADMIN, "secret");
	}

	/** The i-th element of the given name below elem. */
	protected static Element child(Element elem, String name, int i)
	{
		return (Element)elem.getElementsByTagName(name).item(i);
	}

	protected static String resultCode(Element response)
	{
		return child(response, "resultCode", 0).getAttribute("code");
	}
}
