<%@ page contentType="text/html; charset=UTF-8" import="java.util.Date, java.util.List, model.*" %>
<%
	String act = request.getParameter("act");
	Object msg = request.getAttribute("msg");
%>
<html>
<head><title>Security</title></head>
<body>
<p><a href="index.jsp">Sign in</a> | <a href="index.jsp?act=createcer">Create a certificate</a> | <a href="GetAllCertificate">All certificates</a> | <a href="index.jsp?act=upload">Upload</a></p>
<% if (msg != null) { %><p>msg: <%= msg %></p><% } %>
<% if ("createcer".equals(act)) { %>
<form method="post" action="CreateCertificate" enctype="multipart/form-data">
	Public key file: <input type="file" name="filename">
	Years: <input name="period_cer" size="3">
	<input type="submit" value="Create">
</form>
<% if ("ok".equals(msg)) { %><p><a href="cers/<%= request.getParameter("filename") %>.cer">Your certificate</a></p><% } %>
<% } else if ("allcert".equals(act)) {
	Customer cust = (Customer) request.getAttribute("customer");
	if (cust != null) { %>
<p>Customer <%= cust.getUsername() %>: <%= cust.getRealname() %>, <%= cust.getEmail() %>, <%= cust.getSex() %>, <%= cust.getAddress() %>,
	<%= cust.getCommunity() %>, <%= cust.getOrganization() %>, <%= cust.getCity() %>, <%= cust.getCountry() %></p>
<% } %>
<table border="1">
	<tr><th>Serial</th><th>File</th><th>Start</th><th>End</th><th>Owner</th><th>Renew</th></tr>
<% for (MyCertificate c : (List<MyCertificate>) request.getAttribute("certList")) { %>
	<tr>
		<td><a href="GetCertificateInfo?act=getinfo&serial=<%= c.getSerialnumber() %>"><%= c.getSerialnumber() %></a></td>
		<td><a href="<%= c.getPath() %>"><%= c.getPath() %></a></td>
		<td><%= new Date(Long.parseLong(c.getStartDate())) %></td>
		<td><%= new Date(Long.parseLong(c.getEndDate())) %></td>
		<td><a href="GetAllCertificate?page=<%= request.getParameter("page") %>&username=<%= c.getOwner() %>"><%= c.getOwner() %></a></td>
		<td><form method="post" action="ManageCertificate" enctype="multipart/form-data">
			<input type="hidden" name="serial" value="<%= c.getSerialnumber() %>">
			<input type="hidden" name="doing" value="renew">
			<input type="hidden" name="page" value="<%= request.getParameter("page") %>">
			Years: <input name="period_cer" size="3"> <input type="submit" value="Renew">
		</form></td>
	</tr>
<% } %>
</table>
<p>Pages: <% for (int i = 1; i <= (Integer) request.getAttribute("totalPage"); i++) { %><a href="GetAllCertificate?page=<%= i %>"><%= i %></a> <% } %></p>
<% } else if ("getinfo".equals(act)) {
	MyCertificate cert = (MyCertificate) request.getAttribute("cert"); %>
<p><%= request.getAttribute("info") %></p>
<p>Owner: <%= cert.getOwner() %>, file: <a href="<%= cert.getPath() %>"><%= cert.getPath() %></a></p>
<form method="post" action="ManageCertificate" enctype="multipart/form-data">
	<input type="hidden" name="serial" value="<%= cert.getSerialnumber() %>">
	Years: <input name="period_cer" size="3">
	New public key file (optional): <input type="file" name="filename">
	<input type="submit" value="Renew">
</form>
<% } else if ("upload".equals(act)) { %>
<form method="post" action="Upload" enctype="multipart/form-data">
	Certificate: <input type="file" name="cername">
	Signed order: <input name="signedOrder">
	<input type="submit" value="Upload">
</form>
<% } else { %>
<form method="post" action="Login">
	Username: <input name="username">
	Password: <input type="password" name="password">
	<input type="submit" value="Sign in">
</form>
<% } %>
</body>
</html>
