/*
 * Reads and writes the customer table: registration, uniqueness checks, login, role lookup,
 * profile reads and updates, paging and deletion. Each query method takes a connection from a new
 * ConnectionPool and runs one prepared statement with parameters bound by position. On the normal
 * path it then closes the statement and connection. register, checkRegister, checkEmail, login,
 * getRole, updateInfo and deleteCustomer print any SQLException and return their default value.
 * getCustomerInfo, getAllCustomer and recordsNumberCustomer let it propagate. Rows are read by
 * column index, so the table's column order must match the Customer constructor's argument order.
 */
package model;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CustomerMode {
	
	/**
	 * Inserts one row from all ten Customer fields; an SQL error is printed and the method returns
	 * normally.
	 */
	public void register(Customer user){
		PreparedStatement pre =  null;
		Connection con = new ConnectionPool().getConnection();
		try {
			pre = con.prepareStatement("INSERT INTO customer(username, password, email, realname, sex, address, community, organization, city, country) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			pre.setString(1, user.getUsername());
			pre.setString(2, user.getPassword());
			pre.setString(3, user.getEmail());
			pre.setString(4, user.getRealname());
			pre.setString(5, user.getSex());
			pre.setString(6, user.getAddress());
			pre.setString(7, user.getCommunity());
			pre.setString(8, user.getOrganization());
			pre.setString(9, user.getCity());
			pre.setString(10, user.getCountry());
			pre.executeUpdate();
			pre.close();
			con.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * True when at least one row has this username; the loop only sets the flag for each row
	 * found.
	 */
	public boolean checkRegister(String username){
		boolean result = false;
		PreparedStatement pre =  null;
		Connection con = new ConnectionPool().getConnection();
		try {
			pre = con.prepareStatement("SELECT username FROM customer WHERE username = ?");
			pre.setString(1, username);
			ResultSet rs = pre.executeQuery();
			while(rs.next()){
				result = true;
			}
			pre.close();
			con.close();
			return result;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;		
	}
	
	/**
	 * Same existence check as checkRegister, made against the email column.
	 */
	public boolean checkEmail(String email){
		boolean result = false;
		PreparedStatement pre =  null;
		Connection con = new ConnectionPool().getConnection();
		try {
			pre = con.prepareStatement("SELECT email FROM customer WHERE email = ?");
			pre.setString(1, email);
			ResultSet rs = pre.executeQuery();
			while(rs.next()){
				result = true;
			}
			pre.close();
			con.close();
			return result;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;		
	}
	
	/**
	 * Username and password are matched together in one query, so the password passed in must be
	 * in the same form as the stored value; true if any row matches.
	 */
	public boolean login(String username, String password){
		PreparedStatement pre = null;
		boolean result = false;
		Connection c = new ConnectionPool().getConnection();
		try {
			pre = c.prepareStatement("SELECT username FROM customer WHERE username = ? AND password = ?");
			pre.setString(1, username);
			pre.setString(2, password);
			ResultSet rs = pre.executeQuery();
			if(rs.next()){
				result = true;
			}
			pre.close();
			c.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public String getRole(String username){
		PreparedStatement pre = null;
		String role = null;
		Connection c = new ConnectionPool().getConnection();
		try {
			pre = c.prepareStatement("SELECT role FROM customer WHERE username = ?");
			pre.setString(1, username);
			ResultSet rs = pre.executeQuery();
			// Expects the user to exist. With no row, next() returns false and getString throws
			// SQLException, which is caught, so null is returned.
			rs.next();
			role = rs.getString(1);
			pre.close();
			c.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return role;
	}
	
	/**
	 * Returns null when no row has this username; columns 1 to 10 are mapped in the order the
	 * Customer constructor takes them.
	 */
	public Customer getCustomerInfo(String username) throws SQLException{
		PreparedStatement pre = null;
		Customer cust =  null;
		Connection con = new ConnectionPool().getConnection();
		pre = con.prepareStatement("SELECT * FROM customer WHERE username = ?");
		pre.setString(1, username);
		ResultSet rs = pre.executeQuery();
		if(rs.next()){
			String temp = rs.getString(1);
			String password = rs.getString(2);
			String email = rs.getString(3);
			String realname = rs.getString(4);
			String sex = rs.getString(5);
			String address = rs.getString(6);
			String community = rs.getString(7);
			String organization = rs.getString(8);
			String city = rs.getString(9);
			String country = rs.getString(10);
			cust = new Customer(temp, password, email, realname, sex, address, community, organization, city, country);
		}
		pre.close();
		con.close();
		return cust;
	}
	
	/**
	 * username selects the row to change, while cust supplies every new value, including a
	 * possibly different username in the first column.
	 */
	public void updateInfo(String username,  Customer cust){
		PreparedStatement pre =null;
		Connection con = new ConnectionPool().getConnection();
		try {
			pre = con.prepareStatement("UPDATE customer SET username = ?, password = ?, email = ?, realname = ?, sex = ?, address = ?, community = ?, organization = ?, city = ?, country = ? WHERE username = ?");
			pre.setString(1, cust.getUsername());
			pre.setString(2, cust.getPassword());
			pre.setString(3, cust.getEmail());
			pre.setString(4, cust.getRealname());
			pre.setString(5, cust.getSex());
			pre.setString(6, cust.getAddress());
			pre.setString(7, cust.getCommunity());
			pre.setString(8, cust.getOrganization());
			pre.setString(9, cust.getCity());
			pre.setString(10, cust.getCountry());
			pre.setString(11, username);
			pre.executeUpdate();
			pre.close();
			con.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * LIMIT then OFFSET: limit 10 with offset 20 returns the 21st to 30th rows in the database's
	 * order, and an empty list once offset is past the end.
	 */
	public List<Customer> getAllCustomer(int limit, int offset) throws SQLException{
		PreparedStatement pre = null;
		List<Customer> customers = new ArrayList<Customer>();
		Connection con = new ConnectionPool().getConnection();
		pre = con.prepareStatement("SELECT * FROM customer LIMIT ? OFFSET ?");
		pre.setInt(1, limit);
		pre.setInt(2, offset);
		ResultSet rs = pre.executeQuery();
		while(rs.next()){
			String username = rs.getString(1);
			String password = rs.getString(2);
			String email = rs.getString(3);
			String realname = rs.getString(4);
			String sex = rs.getString(5);
			String address = rs.getString(6);
			String community = rs.getString(7);
			String organization = rs.getString(8);
			String city = rs.getString(9);
			String country = rs.getString(10);
			Customer cust = new Customer(username, password, email, realname, sex, address, community, organization, city, country);
			customers.add(cust);
		}
		pre.close();
		con.close();
		return customers;
	}
	
	/**
	 * COUNT yields a single row, so the loop runs once; the result counts non-null usernames.
	 */
	public int recordsNumberCustomer() throws SQLException{
		PreparedStatement pre = null;
		int record = 0;
		Connection con = new ConnectionPool().getConnection();
		pre = con.prepareStatement("SELECT COUNT(username) FROM customer");
		ResultSet rs = pre.executeQuery();
		while(rs.next()){
			record = rs.getInt(1);
		}
		pre.close();
		con.close();
		return record;
	}
	
	public void deleteCustomer(String username){
		PreparedStatement pre = null;
		Connection con = new ConnectionPool().getConnection();
		try {
			pre = con.prepareStatement("DELETE FROM customer WHERE username = ?");
			pre.setString(1, username);
			pre.executeUpdate();
			pre.close();
			con.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Run directly, prints the number of customers in the table.
	 */
	public static void main(String[] args) throws SQLException {
		System.out.println(new CustomerMode().recordsNumberCustomer());
	}
}
