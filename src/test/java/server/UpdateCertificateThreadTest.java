/*
 * Inserts one row that expired a second ago and one that ends in a minute, starts the sweep
 * through UpdateCertificateThread.main, and waits for the expired row to stop being available. The
 * expired row must still exist, the current one must stay available, and both rows are deleted at
 * the end.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import model.DbFuntions;

/** Job T1: the sweep started by its main. */
public class UpdateCertificateThreadTest {

	@Test
	public void sweepMovesExpired() throws Exception {
		DbFuntions db = new DbFuntions();
		long now = System.currentTimeMillis();
		db.createCertificate("t1-expired", "cers/t1-expired.cer", "0", String.valueOf(now - 1000), "sweep");
		db.createCertificate("t1-current", "cers/t1-current.cer", "0", String.valueOf(now + 60000), "sweep");
		try {
			UpdateCertificateThread.main(null);
			// Polls every 100 ms for at most 50 rounds, about 5 seconds, before giving up.
			for (int i = 0; i < 50 && db.checkAvailableCer("t1-expired"); i++) {
				Thread.sleep(100);
			}
			assertFalse(db.checkAvailableCer("t1-expired"));
			// The sweep keeps the expired row and only marks it unavailable.
			assertEquals("t1-expired", db.getCertificateInfo("t1-expired").getSerialnumber());
			assertTrue(db.checkAvailableCer("t1-current"));
		} finally {
			db.deleteCertificate("t1-expired");
			db.deleteCertificate("t1-current");
		}
	}
}
