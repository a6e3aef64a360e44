/*
 * RMI service that takes in a file in chunks for each client and checks uploaded certificates. A
 * client calls setFileUp to open a file under temp/, then Upload any number of times, then
 * closeOutStream. Open streams live in netOut keyed by the caller's host, so each host has at most
 * one upload open at a time. verifyCer and getInfoCertificate pass a checked temp/ path to MyCA
 * and return false or an empty string on any error.
 */
package impl;

import def.ISendFile;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.server.ServerNotActiveException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import model.DbFuntions;
import model.MyCA;

public class SendFile extends UnicastRemoteObject implements ISendFile{
	
	/**
	 * One open stream per client host; a second setFileUp from the same host replaces that host's
	 * entry.
	 */
	private Map<String, BufferedOutputStream> netOut = new ConcurrentHashMap<>();
	/**
	 * Relative path, resolved against the server process's working directory rather than the web
	 * root.
	 */
	private String STATIC_PATH = "temp/";
	private String SET_PATH;
	private String ROOT_WEB_PATH = new DbFuntions().getRootPath();
	
	private static final long serialVersionUID = 1L;

	public SendFile() throws RemoteException {
		
	}

	@Override
	public void Upload(byte[] buff, int length) throws RemoteException {
		try {
			// Without an earlier setFileUp from this host the lookup is null, and write throws a
			// NullPointerException that neither catch handles.
			netOut.get(getClientHost()).write(buff, 0, length);
		} catch (IOException e) {
			throw new RemoteException("Upload failed", e);
		} catch (ServerNotActiveException e) {
			e.printStackTrace();
		}
	}

	@Override
	public synchronized void setFileUp(String fileName) throws RemoteException {
		try {
			SET_PATH = resolveInTemp(fileName);
			netOut.put(getClientHost(), new BufferedOutputStream(new FileOutputStream(SET_PATH)));
		} catch (IOException e) {
			throw new RemoteException("Cannot open " + fileName, e);
		} catch (ServerNotActiveException e) {
			e.printStackTrace();
		}
		
	}

	private String resolveInTemp(String fileName) throws IOException {
		File base = new File(STATIC_PATH).getCanonicalFile();
		File target = new File(base, fileName).getCanonicalFile();
		// Canonical paths resolve ".." and links, so a name like "../x" lands outside base and is
		// rejected, as is any name that resolves to the folder itself.
		if (target.equals(base) || !target.toPath().startsWith(base.toPath())) {
			throw new IOException("File name outside of upload folder: " + fileName);
		}
		// Returns the relative, non-canonical path; the check above only decides whether the name
		// is accepted.
		return STATIC_PATH + fileName;
	}

	@Override
	public void closeOutStream() throws RemoteException {
		try {
			// Removing the entry before close frees the host's slot even if close then throws.
			netOut.remove(getClientHost()).close();
		} catch (IOException e) {
			throw new RemoteException("Upload failed", e);
		} catch (ServerNotActiveException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean verifyCer(String cerName) throws RemoteException {
		boolean result = false;
		try {
			result = new MyCA().verifyCertificate(resolveInTemp(cerName), ROOT_WEB_PATH);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public String getInfoCertificate(String cerName) throws RemoteException {
		String data = "";
		try {
			data = new MyCA().getInfoCertificate(resolveInTemp(cerName));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
	

}
