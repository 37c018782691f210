/*
 * Wraps the platform default SocketFactory so that every socket it creates, through any of the
 * four createSocket variants, gets the same options before it is returned. The most recently
 * created socket is kept in lastSocket.
 */
package com.talvevo.vcorganizer.messaging;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

import javax.net.SocketFactory;

public class SocketKeepAliveFactory extends SocketFactory
{
	private static final SocketFactory defaultFactory = SocketFactory.getDefault();
	
	private Socket lastSocket;
	
	private static void configureSocket(Socket socket) throws SocketException
    {
        socket.setKeepAlive(false);
        // 720000 ms is a 12-minute read timeout, so a blocked read throws SocketTimeoutException
        // after twelve silent minutes; keep-alive is off, and setTcpNoDelay(false) leaves Nagle's
        // algorithm on.
        socket.setSoTimeout(720000);
        socket.setTcpNoDelay(false);
    }
	
	@Override
	public Socket createSocket(String host, int port) throws IOException
    {
		lastSocket= defaultFactory.createSocket(host, port);
		configureSocket(lastSocket);
		
	    return lastSocket;
    }

	@Override
	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort)
	        throws IOException
    {
		lastSocket= defaultFactory.createSocket(host, port, localAddress, localPort);
		configureSocket(lastSocket);
		
	    return lastSocket;
    }

	@Override
	public Socket createSocket(InetAddress address, int port) throws IOException
    {
		lastSocket= defaultFactory.createSocket(address, port);
		configureSocket(lastSocket);
		
	    return lastSocket;
    }

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress,
	        int localPort) throws IOException
    {
		lastSocket= defaultFactory.createSocket(address, port, localAddress, localPort);
		configureSocket(lastSocket);
		
	    return lastSocket;
    }
}
