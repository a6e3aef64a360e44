/*
 * Handles a multipart form that issues a certificate for the logged-in customer. doPost saves the
 * upload in the temp folder and loads the customer's stored profile to build the subject name. It
 * then hands the subject, validity period, uploaded file name, web root and username to
 * MyCA.createCertificate. The temporary upload is deleted and the request is forwarded to
 * index.jsp with msg set to ok, or to fail if any step throws; GET requests take the same path.
 */
package control;

import com.oreilly.servlet.MultipartRequest;

import java.io.File;
import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import model.Customer;
import model.CustomerMode;
import model.MyCA;
import model.RandomNameUploading;
import model.UserSession;

import sun.security.x509.X500Name;

/**
 * Servlet implementation class CreateCertificate
 */
public class CreateCertificate extends HttpServlet {
	private static final long serialVersionUID = 1L;
       
    /**
     * @see HttpServlet#HttpServlet()
     */
    public CreateCertificate() {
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
		try {
			String root = getServletContext().getRealPath("");
			String folder =getServletContext().getRealPath("temp");
			// The parser writes the uploaded parts into the temp folder and rejects bodies over
			// 5*1024*1024 = 5,242,880 bytes. RandomNameUploading picks the stored name, which
			// getFilesystemName returns for the part named "filename".
			MultipartRequest mtr = new MultipartRequest(request, folder, 5*1024*1024, "UTF-8", new RandomNameUploading());
			String filename = mtr.getFilesystemName("filename");
			String period = mtr.getParameter("period_cer");
			HttpSession session = request.getSession();
			// Expects a UserSession to be in the session already; if there is none, us is null and
			// the next line throws, which lands in the catch and forwards with msg fail.
			UserSession us = (UserSession)session.getAttribute("usersession");
			Customer cust = new CustomerMode().getCustomerInfo(us.getUsername());
			MyCA mc = new MyCA();
			// period_cer must be a decimal integer; a missing or non-numeric value makes parseInt
			// throw and the request end as fail.
			mc.createCertificate(new X500Name(cust.getRealname(), cust.getCommunity(), cust.getOrganization(), cust.getCountry()), Integer.parseInt(period), filename, root, us.getUsername());
			File f = new File(folder+"/"+filename);
			// The temporary file is removed only after createCertificate has returned, since that
			// call is handed its name.
			f.delete();
			request.setAttribute("msg", "ok");
			RequestDispatcher transfer = getServletContext().getRequestDispatcher("/index.jsp?act=createcer&filename="+filename);
			transfer.forward(request, response);
			
		} catch (Exception e) {
			System.out.println(e.getMessage());
			request.setAttribute("msg", "fail");
			RequestDispatcher transfer = getServletContext().getRequestDispatcher("/index.jsp?act=createcer");
			transfer.forward(request, response);
		}
	}

}
