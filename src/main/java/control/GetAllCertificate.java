/*
 * Lists all certificates one page of 14 rows at a time, with page numbers counted back from the
 * end of the table. doPost counts the rows and derives the page total. It clamps the requested
 * page and turns it into a LIMIT/OFFSET pair for DbFuntions.getAllCertificate. It then forwards
 * the list and the page total to index.jsp, and an optional username parameter also loads that
 * customer's profile for the page.
 */
package control;

import java.io.IOException;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import model.Customer;
import model.CustomerMode;
import model.DbFuntions;
import model.MyCertificate;

/**
 * Servlet implementation class GetAllCertificate
 */
public class GetAllCertificate extends HttpServlet {
	private static final long serialVersionUID = 1L;
       
    /**
     * @see HttpServlet#HttpServlet()
     */
    public GetAllCertificate() {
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
		try {
			int records = new DbFuntions().recordsNumberCertificates();
			// Ceiling division: 30 records give 30/14 = 2 plus one for the remainder 2, so 3
			// pages; 0 records give 0 pages.
			int totalPage = records/14;
			if((records%14)!=0){
				totalPage++;
			}
			String page = request.getParameter("page");
			if(page==null){
				page = "1";
			}
			int pageNumber = Integer.parseInt(page);
			// Any out-of-range page falls back to 1; with 0 pages every value is out of range. The
			// forward URL below still carries the raw page string.
			if(pageNumber<1 || pageNumber>totalPage){
				pageNumber = 1;
			}
			// With 30 records, page 1 gives offset 16 (the last 14 rows) and page 2 gives offset
			// 2. Page 3 would give -12, so it is clamped to offset 0 with limit 30-28 = 2, the
			// first two rows. With 0 records this yields offset 0, limit 0.
			int offset = records-14*pageNumber;
			int limit = 14;
			if(offset<0){
				offset = 0;
				limit = records-14*(pageNumber-1);
			}
			List<MyCertificate> certs = new DbFuntions().getAllCertificate(limit, offset);
			String username = request.getParameter("username");
			if(username!=null){
				Customer cust = new CustomerMode().getCustomerInfo(username);
				request.setAttribute("customer", cust);
			}
			request.setAttribute("certList", certs);
			request.setAttribute("totalPage", totalPage);
			RequestDispatcher rd = request.getRequestDispatcher("index.jsp?act=allcert&page="+page);
			rd.forward(request, response);
		} catch (Exception e) {
			e.printStackTrace();
			response.sendRedirect("index.jsp");
		}
		
	}

}
