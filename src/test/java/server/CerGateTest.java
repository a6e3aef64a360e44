/*
 * Starts the RMI server through Server.main, looks up "cergate" in the registry on localhost:1234,
 * and issues one real certificate with MyCA. It then uploads that certificate's bytes in 100-byte
 * chunks. The tests check that uploads land in ./temp, that a name leaving temp is refused, that
 * an intact certificate verifies while tampered or isolated ones do not, and that
 * getInfoCertificate reports the subject, serial and issuer.
 */
package server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.security.KeyPairGenerator;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import def.ISendFile;
import model.DbFuntions;
import model.MyCA;
import sun.security.x509.X500Name;

/** Jobs R1 to R3 through the "cergate" registry on localhost:1234. */
public class CerGateTest {
	static final String ROOT = new DbFuntions().getRootPath();
	static final String NAME = "CERGATETEST";
	static ISendFile gate;
	static byte[] issued;
	static String serial;

	@BeforeClass
	public static void startAndIssue() throws Exception {
		// Set before the server exports its object, so the stub it hands out points at localhost.
		System.setProperty("java.rmi.server.hostname", "localhost");
		// Uploads are written to temp relative to the working directory.
		new File("temp").mkdirs();
		Server.main(null);
		gate = (ISendFile) LocateRegistry.getRegistry("localhost", 1234).lookup("cergate");

		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		// The serialized public key is placed where createCertificate is told to look, through
		// NAME and ROOT.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(ROOT + "/temp/" + NAME))) {
			out.writeObject(generator.generateKeyPair().getPublic());
		}
		new MyCA().createCertificate(new X500Name("CN=Gate User, OU=Dev, O=Example Org, C=VN"), 1, NAME, ROOT, "gateuser");
		issued = Files.readAllBytes(new File(ROOT + "/cers/" + NAME + ".cer").toPath());
		// The serial is kept so the info text can be checked against it and the row deleted
		// afterwards.
		serial = new MyCA().getX509Certificate(ROOT + "/cers/" + NAME + ".cer").getSerialNumber().toString();
	}

	@AfterClass
	public static void removeIssued() {
		new DbFuntions().deleteCertificate(serial);
		new File(ROOT + "/cers/" + NAME + ".cer").delete();
		new File(ROOT + "/temp/" + NAME).delete();
	}

	static void upload(String name, byte[] content) throws Exception {
		gate.setFileUp(name);
		// Each call sends a 100-byte buffer with the count of valid bytes. For example, 250 bytes
		// go as 100, 100 and 50, and the last buffer's 50 unused bytes are not counted.
		for (int i = 0; i < content.length; i += 100) {
			byte[] chunk = new byte[100];
			int length = Math.min(100, content.length - i);
			System.arraycopy(content, i, chunk, 0, length);
			gate.Upload(chunk, length);
		}
		gate.closeOutStream();
	}

	@Test
	public void uploadStaysInTemp() throws Exception {
		upload("r1.cer", issued);
		assertArrayEquals(issued, Files.readAllBytes(new File("temp/r1.cer").toPath()));
		// A "../" name is refused with a RemoteException, and nothing is written outside temp.
		assertThrows(RemoteException.class, () -> gate.setFileUp("../r1-escape.cer"));
		assertFalse(new File("r1-escape.cer").exists());
	}

	@Test
	public void verifyAndDetails() throws Exception {
		upload("r2.cer", issued);
		assertTrue(gate.verifyCer("r2.cer"));
		String info = gate.getInfoCertificate("r2.cer");
		assertTrue(info, info.contains("CN=Gate User,OU=Dev,O=Example Org,C=VN<br>"));
		assertTrue(info.contains("Serial: " + serial + "<br>"));
		assertTrue(info.contains("CN=ExampleAuthority,OU=JavaSoft,O=Sun Microsystems,C=US<br>"));

		byte[] forged = issued.clone();
		// Flipping one bit of the last byte breaks the signature.
		forged[forged.length - 1] ^= 1;
		upload("r2-forged.cer", forged);
		assertFalse(gate.verifyCer("r2-forged.cer"));
		byte[] altered = issued.clone();
		// ISO-8859-1 maps each byte to one char, so the string index is the byte offset of "Gate
		// User" in the DER data.
		altered[new String(issued, "ISO-8859-1").indexOf("Gate User")] = 'K';
		upload("r2-altered.cer", altered);
		assertFalse(gate.verifyCer("r2-altered.cer"));

		// Isolating the row makes an unchanged file fail verification. The finally block
		// reactivates it so later tests still see it as valid.
		new DbFuntions().isolateCertificate(serial);
		try {
			assertFalse(gate.verifyCer("r2.cer"));
		} finally {
			new DbFuntions().activateCertificate(serial);
		}
	}
}
