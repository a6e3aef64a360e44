CREATE TABLE IF NOT EXISTS customer (
	username VARCHAR(50) PRIMARY KEY,
	password VARCHAR(100),
	email VARCHAR(100),
	realname VARCHAR(100),
	sex VARCHAR(10),
	address VARCHAR(200),
	community VARCHAR(100),
	organization VARCHAR(100),
	city VARCHAR(100),
	country VARCHAR(10),
	role VARCHAR(20)
);

CREATE TABLE IF NOT EXISTS availablecer (
	serialnumber VARCHAR(40) PRIMARY KEY,
	cerpath VARCHAR(200),
	startdate VARCHAR(20),
	enddate VARCHAR(20),
	owner VARCHAR(50)
);

CREATE TABLE IF NOT EXISTS unavailablecer LIKE availablecer;

CREATE TABLE IF NOT EXISTS paths (
	root VARCHAR(500),
	opened VARCHAR(10)
);

INSERT INTO paths SELECT '', '1' FROM DUAL WHERE NOT EXISTS (SELECT * FROM paths);
