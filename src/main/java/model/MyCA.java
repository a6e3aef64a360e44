/*
 * Issues, reissues and checks X.509 certificates signed with a CA private key read from a file
 * under a folder the caller passes in. createCertificate and updateCertificate read a serialized
 * PublicKey, build a version 3 certificate with the sun.security.x509 classes, sign it with
 * SHA256withRSA, write its DER encoding under cers/ and record it as active through DbFuntions.
 * verifyCertificate parses a submitted certificate, requires its serial to be active in the
 * database and compares it byte for byte with the stored copy. The remaining methods parse a
 * certificate file with the BouncyCastle provider and return the certificate or an HTML summary.
 */
package model;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import sun.security.x509.AlgorithmId;
import sun.security.x509.CertificateAlgorithmId;
import sun.security.x509.CertificateSerialNumber;
import sun.security.x509.CertificateValidity;
import sun.security.x509.CertificateVersion;
import sun.security.x509.CertificateX509Key;
import sun.security.x509.X500Name;
import sun.security.x509.X509CertImpl;
import sun.security.x509.X509CertInfo;

@SuppressWarnings("restriction")
public class MyCA {
	
	/**
	 * Relative to the root folder given to each method; the file must hold a Java-serialized
	 * PrivateKey, since it is read with ObjectInputStream.
	 */
	private static String CA_KEY = "key/3DF993FCE51.key";
	/**
	 * Folder under root that receives issued .cer files; the same prefix goes into the stored
	 * database path.
	 */
	private static String CERS_FOLDER = "cers/";
	/**
	 * Folder under root where submitted public keys wait as serialized objects until a certificate
	 * is built from them.
	 */
	private static String TEMP_FOLDER = "temp/";  

	/**
	 * Security.addProvider ignores a provider already installed under the same name, so creating
	 * many instances registers BouncyCastle once.
	 */
	public MyCA() {
		Security.addProvider(new BouncyCastleProvider());
	}

	/**
	 * Issues a certificate for subject over the public key in temp/filename, valid from now for
	 * year 365-day years, writes it to cers/filename.cer and inserts an active database row for
	 * owner.
	 */
	public void createCertificate(X500Name subject, int year, String filename, String root, String owner)
			throws CertificateException, IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException,
				SignatureException, ClassNotFoundException, SQLException {
		
		
		//get public key object
		FileInputStream fis0 = new FileInputStream(root + "/" + TEMP_FOLDER + filename);
	    ObjectInputStream ois0 = new ObjectInputStream(fis0);
	    // The file must contain a serialized PublicKey; any other object fails this cast with
	    // ClassCastException.
	    PublicKey pubKeyObject = (PublicKey) ois0.readObject();
	    ois0.close();fis0.close();
	    
	    //build a certificate
		X509CertInfo certInfo = new X509CertInfo();
		certInfo.set(X509CertInfo.VERSION, new CertificateVersion(CertificateVersion.V3));
		// The serial is the current time in whole seconds cast to int, e.g. 1234567890123 ms gives
		// 1234567890.
		certInfo.set(X509CertInfo.SERIAL_NUMBER, new CertificateSerialNumber((int) (System.currentTimeMillis() / 1000) ));
		certInfo.set(X509CertInfo.ALGORITHM_ID, new CertificateAlgorithmId(AlgorithmId.get("SHA256withRSA")));
		certInfo.set(X509CertInfo.ISSUER, new X500Name("CN=ExampleAuthority, OU=JavaSoft, O=Sun Microsystems, C=US"));
		// The long cast keeps the product from overflowing int, which would already happen at year
		// 1: year 2 gives 2 * 31,536,000,000 = 63,072,000,000 ms.
		certInfo.set(X509CertInfo.VALIDITY, new CertificateValidity(new Date(), new Date(System.currentTimeMillis() + ((long) year * 365 * 24 * 60 * 60 * 1000))));
		certInfo.set(X509CertInfo.SUBJECT, subject);
		certInfo.set(X509CertInfo.KEY, new CertificateX509Key(pubKeyObject));

		X509CertImpl certImpl = new X509CertImpl(certInfo);

		//sign the certificate
		FileInputStream fis = new FileInputStream(root + "/" + CA_KEY);
	    ObjectInputStream ois = new ObjectInputStream(fis);
	    PrivateKey priKeyObject = (PrivateKey) ois.readObject();
	    ois.close();fis.close();
	    
		// Signing fills in the signature and the encoding, so it must come before getEncoded
		// below.
		certImpl.sign(priKeyObject, "SHA256withRSA");
		
		// An existing file with the same name is overwritten.
		FileOutputStream fos = new FileOutputStream(root + "/" + CERS_FOLDER + filename + ".cer");
		fos.write(certImpl.getEncoded());
		fos.close();
		
		DbFuntions func = new DbFuntions();
		// The stored path is relative, cers/filename.cer, so a reader such as verifyCertificate
		// must join it to a root folder again.
		func.createCertificate(certImpl.getSerialNumber().toString(), CERS_FOLDER + filename + ".cer", certImpl.getNotBefore().getTime() + "", certImpl.getNotAfter().getTime() + "", owner);
	}
	
	
	/**
	 * Issues a replacement certificate with a new serial and returns that serial as decimal text;
	 * no old database row is changed here. The key is tempKey unless filename is non-null, in
	 * which case the serialized key in temp/filename is used instead.
	 */
	public String updateCertificate(X500Name subject, PublicKey tempKey, int year, long remainingTime,
			String cerFilename, String filename, String root, String owner) throws CertificateException, IOException, InvalidKeyException, 
			NoSuchAlgorithmException, NoSuchProviderException, SignatureException, ClassNotFoundException, SQLException{
		
		PublicKey pubKeyObject = tempKey;
		if(filename != null){
			//get public key object
			FileInputStream fis0 = new FileInputStream(root + "/" + TEMP_FOLDER + filename);
		    ObjectInputStream ois0 = new ObjectInputStream(fis0);
		    pubKeyObject = (PublicKey) ois0.readObject();
		    ois0.close();fis0.close();
		    
		}
		
		//build a certificate
		X509CertInfo certInfo = new X509CertInfo();
		certInfo.set(X509CertInfo.VERSION, new CertificateVersion(CertificateVersion.V3));
		certInfo.set(X509CertInfo.SERIAL_NUMBER, new CertificateSerialNumber((int) (System.currentTimeMillis() / 1000) ));
		certInfo.set(X509CertInfo.ALGORITHM_ID, new CertificateAlgorithmId(AlgorithmId.get("SHA256withRSA")));
		certInfo.set(X509CertInfo.ISSUER, new X500Name("CN=ExampleAuthority, OU=JavaSoft, O=Sun Microsystems, C=US"));
		// Leftover time is carried over: remainingTime 86,400,000 ms (one day) with year 1 gives
		// 366 days of validity.
		certInfo.set(X509CertInfo.VALIDITY, new CertificateValidity(new Date(), new Date(System.currentTimeMillis() + remainingTime + ((long) year * 365 * 24 * 60 * 60 * 1000))));
		certInfo.set(X509CertInfo.SUBJECT, subject);
		certInfo.set(X509CertInfo.KEY, new CertificateX509Key(pubKeyObject));

		X509CertImpl certImpl = new X509CertImpl(certInfo);

		//sign the certificate
		FileInputStream fis = new FileInputStream(root + "/" + CA_KEY);
	    ObjectInputStream ois = new ObjectInputStream(fis);
	    PrivateKey priKeyObject = (PrivateKey) ois.readObject();
	    ois.close();fis.close();
	    
		certImpl.sign(priKeyObject, "SHA256withRSA");
		
		// The file is named after cerFilename, not after the key file, so the two names may
		// differ.
		FileOutputStream fos = new FileOutputStream(root + "/" + CERS_FOLDER + cerFilename + ".cer");
		fos.write(certImpl.getEncoded());
		fos.close();
		
		DbFuntions func = new DbFuntions();
		func.createCertificate(certImpl.getSerialNumber().toString(), CERS_FOLDER + cerFilename + ".cer", certImpl.getNotBefore().getTime() + "", certImpl.getNotAfter().getTime() + "", owner);
	
		return certImpl.getSerialNumber().toString();
	}
	
	/**
	 * Returns true only if the serial of the certificate at cerUser is active in availablecer and
	 * both its TBS bytes and its signature equal those of the copy stored at rootPath plus the
	 * recorded path. An isolated or unknown serial returns false without opening the stored copy.
	 */
	public boolean verifyCertificate(String cerUser, String rootPath) throws CertificateException, IOException, ClassNotFoundException,
			InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, SignatureException{
		
		boolean result = false;
		
		FileInputStream cerIn1 = new FileInputStream(cerUser);
		BouncyCastleProvider provider1 = new BouncyCastleProvider();
		CertificateFactory cf1 = CertificateFactory.getInstance("X.509", provider1);
		X509Certificate cert1 = (X509Certificate) cf1.generateCertificate(cerIn1);
		
		String cerSerial = cert1.getSerialNumber().toString();
		System.out.println("Checking: " + cerSerial);
		if(!checkSerialNumber(cerSerial)){
			cerIn1.close();
			return false;
		}else{
			String cerUserInCA = new DbFuntions().getCertificatePath(cerSerial);
			FileInputStream cerIn2 = new FileInputStream(rootPath + "/" + cerUserInCA);
			BouncyCastleProvider provider2 = new BouncyCastleProvider();
			CertificateFactory cf2 = CertificateFactory.getInstance("X.509", provider2);
			X509Certificate cert2 = (X509Certificate) cf2.generateCertificate(cerIn2);
			
			// Base64 strings are equal exactly when the raw signature bytes are equal.
			String sign1 = Base64.getEncoder().encodeToString(cert1.getSignature());
			String sign2 = Base64.getEncoder().encodeToString(cert2.getSignature());
			
			// The TBS bytes cover subject, key, serial, validity and issuer, so a certificate with
			// any other content fails even if its signature matches.
			if(sign1.equals(sign2) && Arrays.equals(cert1.getTBSCertificate(), cert2.getTBSCertificate()))
				result = true;
			else
				result = false;
			
			cerIn1.close();cerIn2.close();
			return result;
		}
	}
	
	/**
	 * Delegates to DbFuntions.checkAvailableCer, so only serials in availablecer pass, and a
	 * database error also yields false.
	 */
	public boolean checkSerialNumber(String serial) throws FileNotFoundException, CertificateException{
		DbFuntions df = new DbFuntions();
		return df.checkAvailableCer(serial);
	}
	
	/**
	 * Builds an HTML fragment, each line ending in <br>, from the subject, serial, validity bounds
	 * and issuer of the certificate file; dates are formatted by Date.toString.
	 */
	public String getInfoCertificate(String cerPath) throws FileNotFoundException,
			CertificateException, IOException {

		FileInputStream cerIn1 = new FileInputStream(cerPath);
		BouncyCastleProvider provider1 = new BouncyCastleProvider();
		CertificateFactory cf1 = CertificateFactory.getInstance("X.509",
				provider1);
		X509Certificate cert1 = (X509Certificate) cf1
				.generateCertificate(cerIn1);

		String data = "Chủ Ser: "
				+ cert1.getSubjectX500Principal().getName() + "<br>";
		data += "-------------------------------------------------------------------------------------------<br>";
		data += "Serial: " + cert1.getSerialNumber() + "<br>";
		data += "Ngày bắt đầu: " + cert1.getNotBefore().toString() + "<br>";
		data += "Ngày hết hạn: " + cert1.getNotAfter().toString() + "<br>";
		data += "Xác nhận bởi: "
				+ cert1.getIssuerX500Principal().getName() + "<br>";

		cerIn1.close();
		return data;
	}
	
	/**
	 * Parses one certificate from cerPath with the BouncyCastle provider and closes the stream
	 * before returning it.
	 */
	public X509Certificate getX509Certificate(String cerPath) throws CertificateException, IOException {
		FileInputStream cerIn = new FileInputStream(cerPath);
		BouncyCastleProvider provider = new BouncyCastleProvider();
		CertificateFactory cf = CertificateFactory.getInstance("X.509", provider);
		X509Certificate cert = (X509Certificate) cf.generateCertificate(cerIn);
		
		cerIn.close();
		return cert;
	}

	/**
	 * Reads the root folder from the database and prints the subject of one certificate file under
	 * cers/.
	 */
	public static void main(String[] args) throws CertificateException,
			KeyStoreException, NoSuchAlgorithmException, IOException,
			InvalidKeyException, NoSuchProviderException, SignatureException, ClassNotFoundException {

		String path = new DbFuntions().getRootPath();
		
		X509Certificate x = new MyCA().getX509Certificate(path + "/cers/3FEC95C08B2CA80B.cer");
		
		System.out.println(x.getSubjectX500Principal().getName());
	}
}
