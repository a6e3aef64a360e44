/*
 * Looks up a certificate row by the "serial" request parameter, reads the certificate file that
 * row points to under the web application's real path, and forwards both the row and the file's
 * text description to index.jsp with act=getinfo. Any exception is printed and answered with a
 * redirect to index.jsp, including the NullPointerException from cert.getPath() when no row
 * matches.
 */
package control;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import model.DbFuntions;
import model.MyCA;
import model.MyCertificate;

/**
 * Servlet implementation class GetCertificateInfo
 */
public class GetCertificateInfo extends HttpServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// The encoding is set before forwarding so the JSP writes its page as UTF-8.
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/html; charset=UTF-8");
		try {
			MyCertificate cert = new DbFuntions().getCertificateInfo(request.getParameter("serial"));
			// The stored path is relative, for example "cers/abc.cer", and is joined to the real
			// path with "/".
			String info = new MyCA().getInfoCertificate(getServletContext().getRealPath("")+"/"+cert.getPath());
			request.setAttribute("cert", cert);
			request.setAttribute("info", info);
			RequestDispatcher rd = request.getRequestDispatcher("index.jsp?act=getinfo");
			rd.forward(request, response);
		} catch (Exception e) {
			e.printStackTrace();
			response.sendRedirect("index.jsp");
		}
	}

}
