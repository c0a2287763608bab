/*
 * Serves one temporary folder over both FTP and SFTP on localhost and checks that FtpReader
 * fetches the same text file and binary file through either protocol. The text mixes accented
 * Latin and Chinese characters and the binary holds 0 and 255, so a lossy transfer mode or charset
 * would show as a mismatch. Failed reads, for a missing file or a wrong password, must give null
 * rather than throw, and an empty SFTP port must default to 22.
 */
package cn.talbenor.framework.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.commons.io.IOUtils;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class FtpReaderTest {

	private static final String	TEXT	= "grüße, 你好\n";

	/**
	 * (byte)255 is -1 as a Java byte; together with 0 it checks that bytes outside the ASCII range
	 * survive.
	 */
	private static final byte[]	BYTES	= { 0, 1, 2, (byte)255 };

	private static FtpServer	ftpServer;

	private static SshServer	sftpServer;

	/**
	 * Read from the listener after start, since port 0 is only resolved to a real port then.
	 */
	private static int			ftpPort;

	/** An FTP server that only takes passive data connections, and an SFTP server, on one folder. */
	@BeforeClass
	public static void startServers() throws Exception {
		File home = Files.createTempDirectory("ftp").toFile();
		Files.write(new File(home, "text.txt").toPath(), TEXT.getBytes(StandardCharsets.UTF_8));
		Files.write(new File(home, "data.bin").toPath(), BYTES);

		FtpServerFactory ftp = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(0);
		DataConnectionConfigurationFactory dataConnection = new DataConnectionConfigurationFactory();
		// With active mode off, a transfer only works if FtpReader opens the data connection
		// itself.
		dataConnection.setActiveEnabled(false);
		listener.setDataConnectionConfiguration(dataConnection.createDataConnectionConfiguration());
		ftp.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("user");
		user.setPassword("secret");
		user.setHomeDirectory(home.getPath());
		ftp.setUserManager(new PropertiesUserManagerFactory().createUserManager());
		ftp.getUserManager().save(user);
		ftpServer = ftp.createServer();
		ftpServer.start();
		ftpPort = ftp.getListener("default").getPort();

		sftpServer = SshServer.setUpDefaultServer();
		sftpServer.setHost("127.0.0.1");
		// The host key is generated when the server starts, so no key file has to ship with the
		// tests.
		sftpServer.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		sftpServer.setPasswordAuthenticator((name, password, session) -> "user".equals(name) && "secret".equals(password));
		sftpServer.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		// Roots every SFTP session at the temporary folder, so both servers resolve /data.bin to
		// the same file.
		sftpServer.setFileSystemFactory(new VirtualFileSystemFactory(home.toPath()));
		sftpServer.start();
	}

	@AfterClass
	public static void stopServers() throws Exception {
		ftpServer.stop();
		sftpServer.stop();
	}

	private static FtpReader reader(boolean isSftp, String password) {
		int port = isSftp ? sftpServer.getPort() : ftpPort;
		// The port goes in as a string, the form FtpReader takes it in.
		return new FtpReader("127.0.0.1", String.valueOf(port), "user", password, isSftp);
	}

	@Test
	public void readsOverFtp() throws Exception {
		FtpReader reader = reader(false, "secret");
		assertArrayEquals(BYTES, IOUtils.toByteArray(reader.getFile("/data.bin")));
		assertEquals(TEXT, IOUtils.toString(reader.getContent("/text.txt")));
	}

	@Test
	public void readsOverSftp() throws Exception {
		FtpReader reader = reader(true, "secret");
		assertArrayEquals(BYTES, IOUtils.toByteArray(reader.getFile("/data.bin")));
		assertEquals(TEXT, IOUtils.toString(reader.getContent("/text.txt")));
	}

	@Test
	public void failedReadsGiveNothing() throws Exception {
		assertNull(reader(false, "secret").getFile("/missing.txt"));
		// A wrong password must also give null rather than an exception.
		assertNull(reader(false, "wrong").getFile("/text.txt"));
		assertNull(reader(true, "secret").getFile("/missing.txt"));
		assertNull(reader(true, "wrong").getFile("/text.txt"));
	}

	@Test
	public void sftpWithAnEmptyPortUsesPort22() {
		// Only getPort is checked, so no connection is made.
		assertEquals(22, new FtpReader("127.0.0.1", "", "user", "secret", true).getPort());
	}
}
