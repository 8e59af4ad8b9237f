/*
 * Callers use only the abstract methods, so another transport can replace TCP through a subclass.
 * SSSocket owns one java.net.Socket, unconnected when it is made. connect must come before the
 * streams are requested, and once closed that socket cannot connect again.
 */
package com.zenvania.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A client connection to the keeper or the shell server.
 */
public abstract class ASocket {

	public abstract void connect(InetSocketAddress addr) throws IOException;

	public abstract InputStream getInputStream() throws IOException;

	public abstract OutputStream getOutputStream() throws IOException;

	public abstract void close() throws IOException;

	/**
	 * Over a TCP socket.
	 */
	public static class SSSocket extends ASocket {

		private final Socket m_socket = new Socket();

		@Override
		public void connect(InetSocketAddress addr) throws IOException {
			m_socket.connect(addr);
		}

		@Override
		public InputStream getInputStream() throws IOException {
			return m_socket.getInputStream();
		}

		@Override
		public OutputStream getOutputStream() throws IOException {
			return m_socket.getOutputStream();
		}

		@Override
		public void close() throws IOException {
			m_socket.close();
		}
	}
}
