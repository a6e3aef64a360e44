/*
 * Reads and writes certificate records and site settings through JDBC, opening one connection per
 * method from ConnectDb or ConnectionPool and closing it once the statements succeed. Certificates
 * live in two tables read with the same five-column layout: availablecer for active ones and
 * unavailablecer for isolated ones. activateCertificate and isolateCertificate move a row between
 * the tables by copying it and then deleting it. The paths table holds the root folder and an
 * opened flag; reads take its first row and updates hit every row. Most methods print and swallow
 * SQLException and return false or null, createCertificate prints and rethrows it, and the list
 * and count methods declare it.
 */
package model;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DbFuntions {
	/**
	 * Returns true when at least one availablecer row has this serial, so a certificate that sits
	 * only in unavailablecer counts as not available; a SQLException also yields false.
	 */
	public boolean checkAvailableCer(String serial){
		PreparedStatement sql = null;
		boolean result = false;
		Connection c = new ConnectDb().getConnection();
		try {
			sql = c.prepareStatement("SELECT * FROM availablecer WHERE serialnumber = ?");
			sql.setString(1, serial);
			ResultSet rs = sql.executeQuery();
			if(rs.next()){
				result = true;
			}
			rs.close();c.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Returns the stored cerpath of an active certificate, a path relative to the root folder such
	 * as cers/NAME.cer as MyCA writes it; null when the serial is not in availablecer or the query
	 * fails.
	 */
	public String getCertificatePath(String serial){
		PreparedStatement ps = null;
		Connection c = new ConnectDb().getConnection();
		String path = null;
		try {
			ps = c.prepareStatement("SELECT cerpath FROM availablecer WHERE serialnumber = ?");
			ps.setString(1, serial);
			ResultSet rs = ps.executeQuery();
			if(rs.next()){
				path = rs.getString("cerpath");
			}
			ps.close();c.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return path;
	}
	
	/**
	 * Searches both tables, so active and isolated certificates are both found, and builds a
	 * MyCertificate from the first row only. Columns are read by position 1 to 5, which assumes
	 * each table orders them serialnumber, cerpath, startdate, enddate, owner; null when nothing
	 * matches or on error.
	 */
	public MyCertificate getCertificateInfo(String serial){
		PreparedStatement ps = null;
		Connection c = new ConnectionPool().getConnection();
		MyCertificate cert = null;
		try {
			ps = c.prepareStatement("(SELECT * FROM availablecer WHERE serialnumber = ?) UNION (SELECT * FROM unavailablecer WHERE serialnumber = ?)");
			ps.setString(1, serial);ps.setString(2, serial);
			ResultSet rs = ps.executeQuery();
			if(rs.next()){
				String serialnumber = rs.getString(1);
				String path = rs.getString(2);
				String startDate = rs.getString(3);
				String endDate = rs.getString(4);
				String owner = rs.getString(5);
				cert = new MyCertificate(serialnumber, path, startDate, endDate, owner);
			}
			ps.close();c.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return cert;
	}
	
	/**
	 * Inserts into availablecer, so a newly issued certificate starts out active. MyCA passes the
	 * dates as epoch milliseconds in decimal text. A failed insert is printed and rethrown rather
	 * than swallowed, so MyCA's createCertificate and updateCertificate pass the failure on.
	 */
	public void createCertificate(String serial, String pathCer, String startDate, String endDate,String owner) throws SQLException{
		PreparedStatement pre = null;
		Connection con = new ConnectionPool().getConnection();
		try {
			pre = con.prepareStatement("INSERT INTO availablecer(serialnumber, cerpath, startdate, enddate, owner) VALUES(?, ?, ?, ?, ?)");
			pre.setString(1, serial);
			pre.setString(2, pathCer);
			pre.setString(3, startDate);
			pre.setString(4, endDate);
			pre.setString(5, owner);
			
			pre.executeUpdate();
			pre.close();con.close();
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Returns the root column of the first paths row, the base folder that relative paths such as
	 * cers/NAME.cer are joined to; null if the table is empty or the query fails.
	 */
	public String getRootPath(){
		PreparedStatement ps = null;
		Connection c = new ConnectDb().getConnection();
		String path = null;
		try {
			ps = c.prepareStatement("SELECT root FROM paths");
			ResultSet rs = ps.executeQuery();
			if(rs.next()){
				path = rs.getString("root");
			}
			ps.close();c.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return path;
	}
	
	public void updatePath(String path){
		PreparedStatement pre = null;
		Connection con = new ConnectDb().getConnection();
		try {
			// No WHERE clause, so every row of paths receives the new root.
			pre = con.prepareStatement("UPDATE paths SET root = ?");
			pre.setString(1, path);
			pre.executeUpdate();
			pre.close();con.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the given text into the opened column of every paths row; siteIsOpened returns it
	 * unchanged, so writers and readers must agree on the values used.
	 */
	public void setSiteOpened(String request){
		PreparedStatement pre = null;
		Connection con = new ConnectionPool().getConnection();
		try {
			pre = con.prepareStatement("UPDATE paths SET opened = ?");
			pre.setString(1, request);
			pre.executeUpdate();
			pre.close();con.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the opened text from the first paths row, or null if there is no row or the query
	 * fails.
	 */
	public String siteIsOpened(){
		PreparedStatement ps = null;
		Connection c = new ConnectionPool().getConnection();
		String result = null;
		try {
			ps = c.prepareStatement("SELECT opened FROM paths");
			ResultSet rs = ps.executeQuery();
			if(rs.next()){
				result = rs.getString("opened");
			}
			ps.close();c.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Collects every certificate of one owner into one list, active rows from availablecer first
	 * and then isolated rows from unavailablecer, using the same column positions as
	 * getCertificateInfo. An owner with none gets an empty list.
	 */
	public List<MyCertificate> getMyCers(String owner) throws SQLException{
		PreparedStatement pre = null;
		List<MyCertificate> result = new ArrayList<>();
		Connection con = new ConnectionPool().getConnection();
		pre = con.prepareStatement("SELECT * FROM availablecer WHERE owner = ?");
		pre.setString(1, owner);
		ResultSet rs = pre.executeQuery();
		while(rs.next()){
			String serialnumber = rs.getString(1);
			String path = rs.getString(2);
			String startDate = rs.getString(3);
			String endDate = rs.getString(4);
			String owners = rs.getString(5);
			MyCertificate mc = new MyCertificate(serialnumber, path, startDate, endDate, owners);
			result.add(mc);
		}
		// The first statement is closed before the variable is reused for the second query on the
		// same connection.
		pre.close();
		pre = con.prepareStatement("SELECT * FROM unavailablecer WHERE owner = ?");
		pre.setString(1, owner);
		rs = pre.executeQuery();
		while(rs.next()){
			String serialnumber = rs.getString(1);
			String path = rs.getString(2);
			String startDate = rs.getString(3);
			String endDate = rs.getString(4);
			String owners = rs.getString(5);
			MyCertificate mc = new MyCertificate(serialnumber, path, startDate, endDate, owners);
			result.add(mc);
		}
		
		
		pre.close();con.close();
		return result;
	}
	
	/**
	 * Deletes the serial from both tables, so the certificate goes whichever state it is in; an
	 * unknown serial makes both deletes affect zero rows without error.
	 */
	public void deleteCertificate(String serial){
		PreparedStatement pre = null;
		Connection con = new ConnectionPool().getConnection();
		try {
			pre = con.prepareStatement("DELETE FROM availablecer WHERE serialnumber = ?");
			pre.setString(1, serial);
			pre.executeUpdate();
			pre.close();
			
			pre = con.prepareStatement("DELETE FROM unavailablecer WHERE serialnumber = ?");
			pre.setString(1, serial);
			pre.executeUpdate();
			
			pre.close();	
			con.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public List<MyCertificate> getAllCertificate(int limit, int offset) throws SQLException{
		PreparedStatement pre = null;
		List<MyCertificate> certs = new ArrayList<>();
		Connection con = new ConnectionPool().getConnection();
		// LIMIT and OFFSET apply to the whole union, so limit 10 and offset 20 return rows 21 to
		// 30 of the combined set; UNION also merges rows that are identical in every column.
		pre = con.prepareStatement("(SELECT * FROM availablecer) UNION (SELECT * FROM unavailablecer) LIMIT ? OFFSET ?");
		pre.setInt(1, limit);pre.setInt(2, offset);
		ResultSet rs = pre.executeQuery();
		while(rs.next()){
			String serialnumber = rs.getString(1);
			String path = rs.getString(2);
			String startDate = rs.getString(3);
			String endDate = rs.getString(4);
			String owners = rs.getString(5);
			MyCertificate mc = new MyCertificate(serialnumber, path, startDate, endDate, owners);
			certs.add(mc);
		}
		pre.close();con.close();
		return certs;
	}
	
	/**
	 * Lists only availablecer rows, with no paging.
	 */
	public List<MyCertificate> getAllActiveCertificate() throws SQLException{
		PreparedStatement pre = null;
		List<MyCertificate> certs = new ArrayList<>();
		Connection con = new ConnectDb().getConnection();
		pre = con.prepareStatement("SELECT * FROM availablecer");
		ResultSet rs = pre.executeQuery();
		while(rs.next()){
			String serialnumber = rs.getString(1);
			String path = rs.getString(2);
			String startDate = rs.getString(3);
			String endDate = rs.getString(4);
			String owners = rs.getString(5);
			MyCertificate mc = new MyCertificate(serialnumber, path, startDate, endDate, owners);
			certs.add(mc);
		}
		pre.close();con.close();
		return certs;
	}
	
	public int recordsNumberCertificates() throws SQLException{
		PreparedStatement pre = null;
		int record = 0;
		Connection con = new ConnectionPool().getConnection();
		// The outer COUNT covers availablecer and the scalar subquery adds unavailablecer, so 7
		// active plus 3 isolated gives 10.
		pre = con.prepareStatement("SELECT (COUNT(serialnumber) + (SELECT COUNT(serialnumber) FROM unavailablecer)) FROM availablecer");
		ResultSet rs = pre.executeQuery();
		while(rs.next()){
			record = rs.getInt(1);
		}
		pre.close();con.close();
		return record;
	}
	
	/**
	 * Moves a certificate back into availablecer. The copy must run before the delete, or the row
	 * would be gone before it is copied. INSERT ... SELECT * matches columns by position, so both
	 * tables must share one column order; an unknown serial copies and deletes nothing.
	 */
	public void activateCertificate(String serial){
		
		PreparedStatement ps = null;
		Connection c = new ConnectionPool().getConnection();
		try {
			ps = c.prepareStatement("INSERT INTO availablecer SELECT * FROM unavailablecer WHERE serialnumber = ?");
			ps.setString(1, serial);
			
			ps.executeUpdate();
			ps.close();
			
			ps = c.prepareStatement("DELETE FROM unavailablecer WHERE serialnumber = ?");
			ps.setString(1, serial);
			ps.executeUpdate();
			
			ps.close();c.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The reverse of activateCertificate: copies the row into unavailablecer and then deletes it
	 * from availablecer, after which checkAvailableCer, and so MyCA.verifyCertificate, reject the
	 * serial.
	 */
	public void isolateCertificate(String serial){
		PreparedStatement ps = null;
		Connection c = new ConnectDb().getConnection();
		try {
		ps = c.prepareStatement("INSERT INTO unavailablecer SELECT * FROM availablecer WHERE serialnumber = ?");
		ps.setString(1, serial);
		
		ps.executeUpdate();
		ps.close();
		
		ps = c.prepareStatement("DELETE FROM availablecer WHERE serialnumber = ?");
		ps.setString(1, serial);
		ps.executeUpdate();
		
		ps.close();c.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Runs activateCertificate on one fixed serial against the configured database.
	 */
	public static void main(String[] args) throws SQLException {
		new DbFuntions().activateCertificate("1355573510");
	}
}
