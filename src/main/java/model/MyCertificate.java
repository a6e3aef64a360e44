/*
 * Read-only record of one certificate row: the serial, the file path relative to the root
 * directory, start and end dates, and the owner's username. Dates are strings of epoch
 * milliseconds, which WebIT parses with Long.parseLong. The path has the form "cers/<name>.cer".
 */
package model;

public class MyCertificate {
	private String serialnumber;
	private String path;
	private String startDate;
	private String endDate;
	private String owner;

	public MyCertificate(String serialnumber, String path, String startDate, String endDate, String owner) {
		this.serialnumber = serialnumber;
		this.path = path;
		this.startDate = startDate;
		this.endDate = endDate;
		this.owner = owner;
	}

	public String getSerialnumber() {
		return serialnumber;
	}

	public String getPath() {
		return path;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public String getOwner() {
		return owner;
	}
}
