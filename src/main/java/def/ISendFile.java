/*
 * RMI contract for a chunked file upload (setFileUp, then Upload calls, then closeOutStream) and
 * for verifying or describing an uploaded certificate by file name.
 */
package def;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface ISendFile extends Remote {
	void setFileUp(String fileName) throws RemoteException;

	void Upload(byte[] buff, int length) throws RemoteException;

	void closeOutStream() throws RemoteException;

	boolean verifyCer(String cerName) throws RemoteException;

	String getInfoCertificate(String cerName) throws RemoteException;
}
