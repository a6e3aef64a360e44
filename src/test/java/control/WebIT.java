/*
 * Drives the servlets over HTTP against the server on localhost:8080, then checks the results in
 * the database and in files under the root path that DbFuntions reports. Two cookie-keeping
 * clients hold separate sessions for webuser and webuser2. The tests run in name order because
 * later tests rely on the sign-ins done in w1 and on the serial that w2 stores in a static field.
 * Both users are created before the class runs, and their certificate rows, files and accounts are
 * removed after it.
 */
package control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import model.Customer;
import model.CustomerMode;
import model.DbFuntions;
import model.MyCA;
import model.MyCertificate;

/** Jobs W1 to W6 through web.xml, in the Jetty that the build starts on localhost:8080. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WebIT {
	static final String BASE = "http://localhost:8080/";
	/**
	 * Each path stored in a certificate row is joined to this root with "/" to reach the file on
	 * disk.
	 */
	static final String ROOT = new DbFuntions().getRootPath();
	/**
	 * This client is signed in as webuser by w1, and its CookieManager keeps the session cookie
	 * across later tests.
	 */
	static HttpClient signedIn = client();
	/**
	 * This client is signed in as webuser2 and is used as the owner who must be refused access to
	 * webuser's certificate.
	 */
	static HttpClient other = client();
	/**
	 * Set by w2 to webuser's first serial and read by w3 and w4.
	 */
	static String serial;

	/**
	 * Each client gets its own CookieManager, so sessions never mix between clients.
	 */
	static HttpClient client() {
		return HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
	}

	/**
	 * Only the public half is returned, because that is what gets uploaded for the certificate to
	 * carry.
	 */
	static PublicKey newKey() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		return generator.generateKeyPair().getPublic();
	}

	/**
	 * Java-serialized bytes of the object, the same form CerGateTest writes into temp before
	 * calling MyCA.createCertificate.
	 */
	static byte[] serialized(Object o) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(o);
		}
		return bytes.toByteArray();
	}

	/** Posts a multipart form; a byte[] value is sent as a file. */
	static HttpResponse<String> post(HttpClient client, String path, Object... fields) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int i = 0; i < fields.length; i += 2) {
			boolean file = fields[i + 1] instanceof byte[];
			body.write(("--XyZ\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\""
					+ (file ? "; filename=\"f.bin\"\r\nContent-Type: application/octet-stream" : "") + "\r\n\r\n")
					.getBytes(StandardCharsets.UTF_8));
			body.write(file ? (byte[]) fields[i + 1] : fields[i + 1].toString().getBytes(StandardCharsets.UTF_8));
			body.write("\r\n".getBytes(StandardCharsets.UTF_8));
		}
		body.write("--XyZ--\r\n".getBytes(StandardCharsets.UTF_8));
		// HttpClient does not follow redirects by default, so callers can read the 302 status and
		// its Location header.
		return client.send(HttpRequest.newBuilder(URI.create(BASE + path))
				.header("Content-Type", "multipart/form-data; boundary=XyZ")
				.POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build(),
				HttpResponse.BodyHandlers.ofString());
	}

	static HttpResponse<String> signIn(HttpClient client, String username, String password) throws Exception {
		// Values go into the body unencoded, so they must not contain "&", "=" or "%".
		return client.send(HttpRequest.newBuilder(URI.create(BASE + "Login"))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString("username=" + username + "&password=" + password)).build(),
				HttpResponse.BodyHandlers.ofString());
	}

	/**
	 * Every GET is sent through the signed-in webuser client.
	 */
	static HttpResponse<String> get(String path) throws Exception {
		return signedIn.send(HttpRequest.newBuilder(URI.create(BASE + path)).build(), HttpResponse.BodyHandlers.ofString());
	}

	static PublicKey keyOf(String serial) throws Exception {
		// Loads the certificate file for the row and returns the public key inside it, so tests
		// can compare it with the key they uploaded.
		return new MyCA().getX509Certificate(ROOT + "/" + new DbFuntions().getCertificateInfo(serial).getPath()).getPublicKey();
	}

	@BeforeClass
	public static void addCustomer() {
		// Both users are deleted first so each run registers fresh rows. The second user's real
		// name contains a comma to exercise escaping in the certificate subject.
		for (String username : new String[] { "webuser", "webuser2" }) {
			new CustomerMode().deleteCustomer(username);
		}
		new CustomerMode().register(new Customer("webuser", "pw", "web@example.com", "Web User", "F", "1 Street", "Dev",
				"Example Org", "Hanoi", "VN"));
		new CustomerMode().register(new Customer("webuser2", "pw", "web2@example.com", "Nguyen, Van B", "M", "2 Street", "Dev",
				"Example Org", "Hanoi", "VN"));
	}

	@AfterClass
	public static void removeRows() throws Exception {
		// Each certificate's row and file are removed before its owner, covering every certificate
		// that w2 and w4 issued.
		for (String username : new String[] { "webuser", "webuser2" }) {
			for (MyCertificate cert : new DbFuntions().getMyCers(username)) {
				new DbFuntions().deleteCertificate(cert.getSerialnumber());
				new File(ROOT + "/" + cert.getPath()).delete();
			}
			new CustomerMode().deleteCustomer(username);
		}
	}

	@Test
	public void w1SignIn() throws Exception {
		HttpClient stranger = client();
		// A wrong password is forwarded back with msg set to "fail", and the same message comes
		// back from CreateCertificate for a client with no session.
		assertTrue(signIn(stranger, "webuser", "wrong").body().contains("msg: fail"));
		assertTrue(post(stranger, "CreateCertificate", "filename", serialized(newKey()), "period_cer", "1").body().contains("msg: fail"));
		// Both successful sign-ins answer 302 because Login redirects instead of forwarding.
		assertEquals(302, signIn(other, "webuser2", "pw").statusCode());
		HttpResponse<String> ok = signIn(signedIn, "webuser", "pw");
		assertEquals(302, ok.statusCode());
		assertTrue(ok.headers().firstValue("Location").get().endsWith("index.jsp?act=createcer"));
	}

	@Test
	public void w2CreateCertificate() throws Exception {
		PublicKey key = newKey();
		// Issues a two-year certificate for webuser. The page links to "cers/<name>.cer", and the
		// temp file of the same name must be gone afterwards.
		String page = post(signedIn, "CreateCertificate", "filename", serialized(key), "period_cer", "2").body();
		assertTrue(page, page.contains("msg: ok"));
		Matcher link = Pattern.compile("cers/(\\w+)\\.cer").matcher(page);
		assertTrue(link.find());
		assertFalse(new File(ROOT + "/temp/" + link.group(1)).exists());
		// webuser has exactly one certificate here, because addCustomer started from a deleted
		// account.
		MyCertificate cert = new DbFuntions().getMyCers("webuser").get(0);
		serial = cert.getSerialnumber();
		assertEquals("cers/" + link.group(1) + ".cer", cert.getPath());
		X509Certificate x509 = new MyCA().getX509Certificate(ROOT + "/" + cert.getPath());
		// The subject comes from the registered customer as CN=realname, OU=community,
		// O=organization and C=country.
		assertEquals("CN=Web User,OU=Dev,O=Example Org,C=VN", x509.getSubjectX500Principal().getName());
		assertEquals("SHA256WITHRSA", x509.getSigAlgName());
		assertEquals(key, keyOf(serial));
		// Leaving out period_cer makes the request fail.
		assertTrue(post(signedIn, "CreateCertificate", "filename", serialized(key)).body().contains("msg: fail"));

		Thread.sleep(1100);
		assertTrue(post(other, "CreateCertificate", "filename", serialized(key), "period_cer", "1").body().contains("msg: ok"));
		// The comma in "Nguyen, Van B" is escaped as "\," in the RFC 2253 form of the name.
		assertEquals("CN=Nguyen\\, Van B,OU=Dev,O=Example Org,C=VN", new MyCA().getX509Certificate(ROOT + "/"
				+ new DbFuntions().getMyCers("webuser2").get(0).getPath()).getSubjectX500Principal().getName());
	}

	@Test
	public void w3ListCertificates() throws Exception {
		// The list page links each certificate by serial, shows the owner's name and email, and
		// links page 1.
		String page = get("GetAllCertificate?page=1&username=webuser").body();
		assertTrue(page.contains("serial=" + serial));
		assertTrue(page.contains("Web User, web@example.com"));
		assertTrue(page.contains("GetAllCertificate?page=1\">1</a>"));
	}

	@Test
	public void w4RenewAndSeeDetails() throws Exception {
		MyCertificate old = new DbFuntions().getCertificateInfo(serial);
		// One year in milliseconds: 365 × 86,400,000 = 31,536,000,000.
		long year = 365L * 24 * 60 * 60 * 1000;
		Thread.sleep(1100);
		// webuser2 asking to renew webuser's certificate is redirected to index.jsp.
		HttpResponse<String> refused = post(other, "ManageCertificate", "serial", serial, "period_cer", "1");
		assertTrue(refused.headers().firstValue("Location").get().endsWith("index.jsp"));
		// An unparseable period redirects back with the serial and period=x, and it leaves the
		// certificate available and its file in place.
		String failed = post(signedIn, "ManageCertificate", "serial", serial, "period_cer", "x").headers().firstValue("Location").get();
		assertTrue(failed, failed.endsWith("serial=" + serial + "&period=x"));
		assertTrue(new DbFuntions().checkAvailableCer(serial));
		assertTrue(new File(ROOT + "/" + old.getPath()).exists());
		PublicKey key = newKey();
		// Renewing with a new key replaces the serial, keeps the file path, carries the new key,
		// and extends the end date by one year from the old end date.
		HttpResponse<String> renewed = post(signedIn, "ManageCertificate", "serial", serial, "period_cer", "1", "filename", serialized(key));
		String location = renewed.headers().firstValue("Location").get();
		Matcher next = Pattern.compile("GetCertificateInfo\\?act=getinfo&serial=(\\d+)&period=1$").matcher(location);
		assertTrue(location, next.find());
		assertNull(new DbFuntions().getCertificateInfo(serial));
		MyCertificate cert = new DbFuntions().getCertificateInfo(next.group(1));
		assertEquals(old.getPath(), cert.getPath());
		// The longs widen to doubles, so 5000 is a tolerance of 5 seconds. For example, an old end
		// of E expects E + 31,536,000,000.
		assertEquals(Long.parseLong(old.getEndDate()) + year, Long.parseLong(cert.getEndDate()), 5000);
		assertEquals(key, keyOf(cert.getSerialnumber()));
		assertTrue(get(location.substring(BASE.length())).body().contains("Serial: " + cert.getSerialnumber()));

		Thread.sleep(1100);
		// With doing=renew and page=1, and no key file, the redirect goes to the list page and the
		// renewed certificate keeps the previous key.
		renewed = post(signedIn, "ManageCertificate", "serial", cert.getSerialnumber(), "period_cer", "1", "doing", "renew", "page", "1");
		assertTrue(renewed.headers().firstValue("Location").get().endsWith("GetAllCertificate?page=1"));
		MyCertificate again = new DbFuntions().getMyCers("webuser").get(0);
		assertNotEquals(cert.getSerialnumber(), again.getSerialnumber());
		assertEquals(key, keyOf(again.getSerialnumber()));
		assertEquals(Long.parseLong(cert.getEndDate()) + year, Long.parseLong(again.getEndDate()), 5000);

		// A fresh client with no session is redirected to index.jsp, and the certificate stays
		// available.
		HttpResponse<String> stranger = post(client(), "ManageCertificate", "serial", again.getSerialnumber(), "period_cer", "1");
		assertTrue(stranger.headers().firstValue("Location").get().endsWith("index.jsp"));
		assertTrue(new DbFuntions().checkAvailableCer(again.getSerialnumber()));
	}

	@Test
	public void w6Upload() throws Exception {
		byte[] content = "a certificate".getBytes(StandardCharsets.UTF_8);
		// Counting files before and after shows that the upload added exactly one file to temp.
		File[] before = new File(ROOT + "/temp").listFiles();
		assertEquals(200, post(client(), "Upload", "cername", content, "signedOrder", "1").statusCode());
		File[] after = new File(ROOT + "/temp").listFiles();
		assertEquals(before.length + 1, after.length);
		for (File f : after) {
			// The new file is found by its content, skipping dotfiles, and then deleted so temp is
			// left as it was.
			if (!f.getName().startsWith(".") && Arrays.equals(content, Files.readAllBytes(f.toPath()))) {
				assertTrue(f.delete());
				return;
			}
		}
		throw new AssertionError("upload not in temp/");
	}
}
