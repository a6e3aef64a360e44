/*
 * Runs CustomerMode and DbFuntions operations against the real database, plus the main methods of
 * CustomerMode, DbFuntions and MyCA. Each test deletes its rows first and removes or restores what
 * it changed. printedBy captures what a main method prints so it can be compared.
 */
package model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.junit.Test;

public class DataLayerTest {

	/**
	 * Like Runnable, but run may throw checked exceptions such as those from the main methods.
	 */
	interface Main {
		void run() throws Exception;
	}

	/**
	 * Swaps System.out for an in-memory buffer and restores it in finally, even if the code
	 * throws. The output is trimmed, so a printed "5\n" comes back as "5".
	 */
	static String printedBy(Main main) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			main.run();
		} finally {
			System.setOut(out);
		}
		return buffer.toString().trim();
	}

	@Test
	public void customerRecords() throws Exception {
		CustomerMode cm = new CustomerMode();
		// Deleting first means count and register start from a state with no m1user.
		cm.deleteCustomer("m1user");
		int before = cm.recordsNumberCustomer();
		cm.register(new Customer("m1user", "pw", "m1@example.com", "M One", "M", "1 Street", "Dev", "Org", "Hanoi", "VN"));
		assertTrue(cm.checkRegister("m1user"));
		assertTrue(cm.checkEmail("m1@example.com"));
		assertTrue(cm.login("m1user", "pw"));
		assertFalse(cm.login("m1user", "wrong"));
		// Writes role straight through JDBC so getRole can be checked against a known value.
		try (Connection con = new ConnectDb().getConnection();
				PreparedStatement ps = con.prepareStatement("UPDATE customer SET role = ? WHERE username = ?")) {
			ps.setString(1, "admin");
			ps.setString(2, "m1user");
			ps.executeUpdate();
		}
		assertEquals("admin", cm.getRole("m1user"));
		// updateInfo also replaces the password, since the old login password stops being the only
		// one that works.
		cm.updateInfo("m1user", new Customer("m1user", "pw2", "m1@example.com", "M Two", "M", "1 Street", "Dev", "Org", "Hanoi", "VN"));
		assertEquals("M Two", cm.getCustomerInfo("m1user").getRealname());
		assertTrue(cm.login("m1user", "pw2"));
		assertEquals(before + 1, cm.recordsNumberCustomer());
		// Passing the full count and 0 must return a list that includes the new customer.
		assertTrue(cm.getAllCustomer(before + 1, 0).stream().anyMatch(c -> c.getUsername().equals("m1user")));
		// CustomerMode.main prints the customer count.
		assertEquals(String.valueOf(before + 1), printedBy(() -> CustomerMode.main(null)));
		cm.deleteCustomer("m1user");
		assertFalse(cm.checkRegister("m1user"));
		assertNull(cm.getCustomerInfo("m1user"));
	}

	@Test
	public void siteSettings() {
		// The current root path and open flag are saved and restored in finally, so the server and
		// other tests keep their real settings.
		DbFuntions db = new DbFuntions();
		String root = db.getRootPath();
		String opened = db.siteIsOpened();
		try {
			db.updatePath("/elsewhere");
			assertEquals("/elsewhere", db.getRootPath());
			db.setSiteOpened("0");
			assertEquals("0", db.siteIsOpened());
		} finally {
			db.updatePath(root);
			db.setSiteOpened(opened);
		}
	}

	@Test
	public void certificateRecords() throws Exception {
		DbFuntions db = new DbFuntions();
		String serial = "1355573510";
		// The fixed serial is deleted first in case an earlier failed run left it behind.
		db.deleteCertificate(serial);
		int before = db.recordsNumberCertificates();
		db.createCertificate(serial, "cers/m3.cer", "1000", "9999999999999", "m3owner");
		// Inserting the same serial twice throws SQLException, so serials are unique.
		assertThrows(SQLException.class, () -> db.createCertificate(serial, "cers/m3-again.cer", "1000", "9999999999999", "m3owner"));
		assertTrue(db.checkAvailableCer(serial));
		assertEquals("cers/m3.cer", db.getCertificatePath(serial));
		assertEquals(before + 1, db.getAllCertificate(before + 1, 0).size());

		// An isolated certificate is no longer available and has no path lookup, but its row still
		// shows up in info, owner and count queries.
		db.isolateCertificate(serial);
		assertFalse(db.checkAvailableCer(serial));
		assertNull(db.getCertificatePath(serial));
		assertEquals("m3owner", db.getCertificateInfo(serial).getOwner());
		assertEquals(1, db.getMyCers("m3owner").size());
		assertEquals(before + 1, db.recordsNumberCertificates());

		// DbFuntions.main makes the isolated certificate available again without adding a second
		// row.
		DbFuntions.main(null);
		assertTrue(db.checkAvailableCer(serial));
		assertEquals(1, db.getMyCers("m3owner").size());

		db.deleteCertificate(serial);
		assertNull(db.getCertificateInfo(serial));
		assertEquals(before, db.recordsNumberCertificates());
	}

	@Test
	public void caMainPrintsShippedSubject() throws Exception {
		// MyCA.main prints the subject of the demo certificate.
		assertEquals("CN=Demo Customer,OU=Demo,O=Demo,C=VN", printedBy(() -> MyCA.main(null)));
	}
}
