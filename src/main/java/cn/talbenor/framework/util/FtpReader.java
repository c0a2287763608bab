/*
 * Reads whole files from an FTP or SFTP server into memory. The constructor fills defaults for
 * user, port and password, stores them and tries once to connect, logging rather than throwing on
 * failure. Each getFile call obtains a live client, reconnecting the SFTP session or FTP client if
 * it has dropped. It downloads the file into a byte buffer and returns it as a stream, and
 * getContent wraps that stream in a UTF-8 reader. The fields ftpClient, jsch and session hold
 * connection state that persists across calls.
 */
package cn.talbenor.framework.util;

import com.google.common.base.Preconditions;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FtpReader{
	private static Logger	logger		= LoggerFactory.getLogger(FtpReader.class);

	// 服务器名
	private String			server;
	// 端口号
	private int			port;
	// 用户名
	private String			user;
	// 密码
	private String	password;
	// 是否使用SFTP
	private boolean			isSftp;
	private FTPClient		ftpClient;
	private JSch			jsch;
	private Session		session	= null;

	public FtpReader(String server, String port, String user, String password, boolean isSftp) {
		Preconditions.checkNotNull(server, "The ftp server address is invalid.");
		
		// A blank user becomes anonymous, and a blank port becomes 22 for SFTP or 21 for FTP. The
		// anonymous user always gets an empty password, so user "" with password "x" logs in as
		// anonymous with "". A port that isn't an integer makes the constructor throw
		// NumberFormatException.
		user = StringUtils.isEmpty(user) ? "anonymous" : user;
		port = StringUtils.isEmpty(port) ? (isSftp ? "22" : "21") : port;
		password = StringUtils.isEmpty(password) ? "" : password;
		password = StringUtils.equals(user, "anonymous") ? "" : password;
		
		this.setServer(server);
		this.setPort(Integer.parseInt(port));
		this.setUser(user);
		this.setPassword(password);
		this.setIsSftp(isSftp);
		
		// A failed connection here is only logged; getSftpClient and getFtpClient retry it on
		// first use.
		try {
			this.initConnection(this.getServer(), this.getPort(), this.getUser(), this.getPassword(), isSftp);
		} catch (Exception e) {
			logger.error("Cannot setup FtpReader with server: {}, port: {}, user: {}", server, port, user, e);
		}
	}

	private ChannelSftp getSftpClient() {
		// The session is rebuilt only when it is absent or disconnected. Every call still opens a
		// fresh sftp channel, waiting up to 30000 ms, which getFile closes with exit.
		if (this.session == null || (!this.session.isConnected())) {
			try {
				this.initConnection(this.getServer(), this.getPort(), this.getUser(), this.getPassword(), this.isSftp);
			} catch (Exception e) {
				logger.error("Cannot setup FtpReader with server: {}, port: {}, user: {}", server, port, user, e);
				throw new RuntimeException("Cannot re-setup connection with SFTP server." + e);
			}
		}
		try {
			ChannelSftp sftpClient = (ChannelSftp)this.session.openChannel("sftp");
			sftpClient.connect(30000);
			return sftpClient;
		} catch (JSchException e) {
			logger.error("Cannot open ChannelSftp with server: {}, port: {}, user: {}", server, port, user, e);
			throw new RuntimeException("Cannot open ChannelSftp with SFTP server." + e);
		}

	}

	private FTPClient getFtpClient() {
		try {
			// An available client is reused. An unavailable one is disconnected first, then
			// initConnection replaces it with a newly logged-in client.
			if (null != this.ftpClient) {
				if (this.ftpClient.isAvailable()) {
					return this.ftpClient;
				} else {
					this.ftpClient.disconnect(); // 连接分配的资源释放
				}
			}
			this.initConnection(this.getServer(), this.getPort(), this.getUser(), this.getPassword(), this.isSftp());
		} catch (Exception e) {
			logger.error("Cannot re-setup connection with FTP server." + e);
			throw new RuntimeException("Cannot re-setup connection with FTP server." + e);

		}

		return this.ftpClient;
	}

	/**
	 * Buffers the entire file in memory, so the returned stream no longer depends on the
	 * connection. Any failure is logged and yields null.
	 */
	public InputStream getFile(String fileFullPath) {
		InputStream inputStream = null;

		try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream();) {
			if (this.isSftp()) {
				ChannelSftp channelSftp = this.getSftpClient();
				try {
					channelSftp.get(fileFullPath, outputStream);
				} finally {
					if (channelSftp != null)
						channelSftp.exit();
				}
			} else {
				// retrieveFile reports failure by returning false, so the client's last reply code
				// is added to the message.
				if (!this.getFtpClient().retrieveFile(fileFullPath, outputStream))
					throw new RuntimeException("Cannot retrieve file from FTP server. Server reply code: " + this.ftpClient.getReplyCode());
			}
			inputStream = new ByteArrayInputStream(outputStream.toByteArray());

		} catch (Exception e) {
			logger.error("Error happened when getFile of {}", fileFullPath, e);
		}

		return inputStream;
	}

	/**
	 * Returns null when getFile returned null, so callers must check before reading.
	 */
	public Reader getContent(String fileFullPath) {
		BufferedReader br = null;
		try {
			InputStream inputStream = this.getFile(fileFullPath);
			if (inputStream != null) {
				br = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			logger.error("Error happened when getFile of {}", fileFullPath, e);
		}
		return br;
	}

	/**
	 * The SFTP path creates JSch once and a new session per call, connecting within 30000 ms. A
	 * port of zero or less uses JSch's default port.
	 */
	private boolean initConnection(String server, int port, String user, String password, boolean isSftp) throws Exception {
		if (this.isSftp()) {
			if (null == this.jsch) {
				this.jsch = new JSch();
			}
			if (port <= 0) {
				this.session = this.jsch.getSession(user, server);
			} else {
				this.session = this.jsch.getSession(user, server, port);
			}
			if (null == this.session) {
				throw new RuntimeException("Cannot setup connection to SFTP server. ip: " + server);
			}
			this.session.setPassword(password);
			this.session.setConfig("StrictHostKeyChecking", "no");
			this.session.connect(30000);
			return true;
		} else {
			// The FTP path creates a new client, connects, switches to passive mode and requires a
			// 2xx greeting reply. It then logs in and sets binary type, so file bytes are not
			// changed by line-ending conversion.
			this.ftpClient = new FTPClient();
			this.ftpClient.connect(server, port);
			this.ftpClient.enterLocalPassiveMode();
			showServerReply(this.ftpClient);
			int replyCode = this.ftpClient.getReplyCode(); // 是否成功连接服务器
			if (!FTPReply.isPositiveCompletion(replyCode)) {
				this.ftpClient.disconnect();
				throw new RuntimeException("Setup FTP connection failed. Server reply code: " + replyCode);
			}
			boolean success = this.ftpClient.login(user, password);
			showServerReply(this.ftpClient);
			if (!success) {
				this.ftpClient.disconnect();
				throw new RuntimeException("*Could not login to the FTP server...");
			} else {
				logger.info("LOGGED IN FTP SERVER SUCCEED");
				this.ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
			}
			return success;
		}
	}

	/**
	 * Logs each line of the most recent server reply, if there is one.
	 */
	private static void showServerReply(FTPClient ftpClient) {
		String[] replies = ftpClient.getReplyStrings();
		if (replies != null && replies.length > 0) {
			for (String aReply : replies) {
				logger.info("FTP SERVER: " + aReply);
			}
		}
	}

	public String getServer() {
		return this.server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getUser() {
		return this.user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return this.password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getPort() {
		return this.port;
	}

	public boolean isSftp() {
		return this.isSftp;
	}

	public void setIsSftp(boolean isSftp) {
		this.isSftp = isSftp;
	}

}
