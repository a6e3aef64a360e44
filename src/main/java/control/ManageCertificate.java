/*
 * Renews a certificate owned by the logged-in user. doPost reads the multipart form and loads the
 * certificate row by serial, refusing unless its owner is the session user. It reads the stored
 * certificate file and passes its subject, public key and unused validity on to
 * MyCA.updateCertificate. If that call returns, the old row is deleted by serial. The temporary
 * upload is removed either way, and the user is redirected to the new certificate's details or to
 * the paged list.
 */
package control;

import com.oreilly.servlet.MultipartRequest;

import java.io.File;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import model.DbFuntions;
import model.MyCA;
import model.MyCertificate;
import model.RandomNameUploading;
import model.UserSession;

import sun.security.x509.X500Name;

/**
 * Servlet implementation class ManageCertificate
 */
public class ManageCertificate extends HttpServlet {
	private static final long serialVersionUID = 1L;
       
    /**
     * @see HttpServlet#HttpServlet()
     */
    public ManageCertificate() {
        super();
    }

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
	 */
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/html; charset=UTF-8");
		HttpSession session = request.getSession();
		UserSession us = (UserSession) session.getAttribute("usersession");
		if(us!=null){
			String root = getServletContext().getRealPath("");
			String folder =getServletContext().getRealPath("temp");
			// Same 5 MB limit and random naming as the other upload servlets; "filename",
			// "period_cer", "serial", "doing" and "page" are all read from this parsed form, not
			// from request.getParameter.
			MultipartRequest mtr = new MultipartRequest(request, folder, 5*1024*1024, "UTF-8", new RandomNameUploading());
			String filename = mtr.getFilesystemName("filename");
			String period = mtr.getParameter("period_cer");
			String serial = mtr.getParameter("serial");
			MyCertificate cert = new DbFuntions().getCertificateInfo(serial);
			if(cert==null || !us.getUsername().equals(cert.getOwner())){
				response.sendRedirect("index.jsp");
				return;
			}
			X509Certificate x509 = null;
			MyCA ca = new MyCA();
			try {
				x509 = ca.getX509Certificate(root+"/"+cert.getPath());
			} catch (CertificateException e1) {
				e1.printStackTrace();
			}
			// Unused validity in milliseconds, zero once notAfter has passed; notAfter ten days
			// ahead gives 864,000,000.
			long time_remaining = 0;
			if(new Date().getTime()<x509.getNotAfter().getTime()){
				time_remaining = x509.getNotAfter().getTime() - new Date().getTime();
			}
			String cerFilename = cert.getPath();
			// Drops the first five and the last four characters of the stored path, so
			// "cert/abc.cer" becomes "abc". A path shorter than nine characters makes substring
			// throw here.
			cerFilename = cerFilename.substring(5, cerFilename.length()-4);
			// Keeps the old serial if updateCertificate throws, so the redirect then points back
			// at the existing certificate.
			String newSerial = cert.getSerialnumber();
			try {
				newSerial = ca.updateCertificate(new X500Name(x509.getSubjectX500Principal().getName()), x509.getPublicKey(), Integer.parseInt(period), time_remaining, cerFilename, filename, root, us.getUsername());
				// Runs only after updateCertificate returns, so a failed renewal leaves the old
				// row in place.
				new DbFuntions().deleteCertificate(cert.getSerialnumber());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			File temp = new File(folder+"/"+filename);
			temp.delete();
			String doing = mtr.getParameter("doing");
			String page = mtr.getParameter("page");
			// With no "doing" field the user goes to the new certificate's detail page; otherwise
			// back to the list page given in "page".
			if(doing==null){
				response.sendRedirect("GetCertificateInfo?act=getinfo&serial="+newSerial+"&period="+period);
			}else{
				response.sendRedirect("GetAllCertificate?page="+page);
			}
		}else{
			response.sendRedirect("index.jsp");
		}
		
	}

}
