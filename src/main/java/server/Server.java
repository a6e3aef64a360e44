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
		// Clients reach the service as "cergate" on port 1234; bind throws if the name is taken.
		Registry reg = LocateRegistry.createRegistry(1234);
		reg.bind("cergate", sendFile);
		System.out.println("[SERVER]Binded [CerGate]");
	}
}
