/*
 * Starts an RMI registry inside this process on port 1234 and publishes one SendFile object under
 * the name "cergate".
 */
package server;

import def.ISendFile;

import impl.SendFile;

import java.rmi.AlreadyBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

public class Server {

	public static void main(String[] args) throws RemoteException, AlreadyBoundException {
		ISendFile sendFile = new SendFile();
		Registry reg = LocateRegistry.createRegistry(1234);
		// bind throws AlreadyBoundException if the name is already taken.
		reg.bind("cergate", sendFile);
		System.out.println("[SERVER]Binded [CerGate]");
	}
}
