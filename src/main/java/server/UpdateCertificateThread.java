/*
 * Runs an endless background loop that loads the active certificates from the database and
 * isolates each one whose end date has passed.
 */
package server;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import model.DbFuntions;
import model.MyCertificate;

public class UpdateCertificateThread extends Thread {

	@Override
	public void run() {
		while (true) {
			System.out.println(":: Update Certificate Thread đã khởi động lúc: " + new Date().toString());
			System.out.println();
			
			List<MyCertificate> certs = null;
			
			// Taken once per pass, so every certificate is compared against the same instant.
			long timeNow = new Date().getTime();
			try {
				certs = new DbFuntions().getAllActiveCertificate();
				DbFuntions db = new DbFuntions();
				for (MyCertificate myCertificate : certs) {
					// End date is read as epoch milliseconds; a value equal to now already counts
					// as expired.
					if (Long.parseLong(myCertificate.getEndDate()) <= timeNow) {
						db.isolateCertificate(myCertificate.getSerialnumber());
						System.out.println("-> " + myCertificate.getPath() + " đã hết hạn.");
					}
				}

			} catch (SQLException e) {
				// A database failure only skips this pass; the loop still sleeps and retries.
				e.printStackTrace();
			}
			

			try {
				// 86400000 ms is 24 hours.
				sleep(86400000L);//check update moi ngay
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void main(String[] args) {
		new UpdateCertificateThread().start();
	}
}
