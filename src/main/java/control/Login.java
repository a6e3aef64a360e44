/*
 * Checks a posted username and password with CustomerMode.login. On success it stores a
 * UserSession for that name in the HTTP session under "usersession" and redirects to the
 * certificate form. On failure it forwards back to index.jsp with the request attribute msg set to
 * "fail". Only POST is handled.
 */
package control;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import model.CustomerMode;
import model.UserSession;

/**
 * Servlet implementation class Login
 */
public class Login extends HttpServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
	 */
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		String username = request.getParameter("username");
		if(new CustomerMode().login(username, request.getParameter("password"))){
			request.getSession().setAttribute("usersession", new UserSession(username));
			response.sendRedirect("index.jsp?act=createcer");
		}else{
			// A forward rather than a redirect, because a redirect would drop this request
			// attribute.
			request.setAttribute("msg", "fail");
			RequestDispatcher transfer = request.getRequestDispatcher("index.jsp");
			transfer.forward(request, response);
		}
	}

}
