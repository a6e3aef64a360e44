/*
 * Accepts a multipart upload into the web app's temp folder, creating the folder first if it is
 * missing. The file is stored under the name RandomNameUploading gives it. Its name and the
 * signedOrder field are read, but their values are not used. No response body or redirect is
 * written, and failures are only printed to standard output.
 */
package control;

import com.oreilly.servlet.MultipartRequest;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import model.RandomNameUploading;

/**
 * Servlet implementation class Upload
 */
public class Upload extends HttpServlet {
	private static final long serialVersionUID = 1L;
       
    /**
     * @see HttpServlet#HttpServlet()
     */
    public Upload() {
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
			File f = new File(getServletContext().getRealPath("temp"));
			if(!f.exists()){
				// mkdir creates only the last path element, so the web root itself must already
				// exist.
				f.mkdir();
			}
			String folder =getServletContext().getRealPath("temp");
			MultipartRequest mtr = new MultipartRequest(request, folder, 5*1024*1024, "UTF-8", new RandomNameUploading());
			mtr.getFilesystemName("cername");
			mtr.getParameter("signedOrder");
			
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

}
