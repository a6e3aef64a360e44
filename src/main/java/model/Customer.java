/*
 * Immutable holder for one customer's registration fields, set only through the constructor. Tests
 * pass it to CustomerMode.register and updateInfo. The realname, community, organization and
 * country fields show up as CN, OU, O and C in an issued certificate's subject, as WebIT checks.
 */
package model;

public class Customer {
	private String username;
	private String password;
	private String email;
	private String realname;
	private String sex;
	private String address;
	private String community;
	private String organization;
	private String city;
	private String country;

	/**
	 * No argument is checked, so nulls and empty strings are stored exactly as given.
	 */
	public Customer(String username, String password, String email, String realname, String sex, String address,
			String community, String organization, String city, String country) {
		this.username = username;
		this.password = password;
		this.email = email;
		this.realname = realname;
		this.sex = sex;
		this.address = address;
		this.community = community;
		this.organization = organization;
		this.city = city;
		this.country = country;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getEmail() {
		return email;
	}

	public String getRealname() {
		return realname;
	}

	public String getSex() {
		return sex;
	}

	public String getAddress() {
		return address;
	}

	public String getCommunity() {
		return community;
	}

	public String getOrganization() {
		return organization;
	}

	public String getCity() {
		return city;
	}

	public String getCountry() {
		return country;
	}
}
