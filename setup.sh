#!/usr/bin/env bash
# Installs and starts MariaDB, creates the database, its user and schema (src/main/resources/db.properties
# and schema.sql), and points paths.root at the web root. Run as root.
set -e
cd "$(dirname "$0")"
if ! command -v mariadbd >/dev/null; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
mariadb-admin ping >/dev/null 2>&1 || service mariadb start
mariadb <<SQL
CREATE DATABASE IF NOT EXISTS security;
CREATE USER IF NOT EXISTS 'security'@'localhost' IDENTIFIED BY 'security';
GRANT ALL ON security.* TO 'security'@'localhost';
SQL
mariadb security < src/main/resources/schema.sql
mariadb security -e "UPDATE paths SET root = '$PWD/src/main/webapp'"
