#!/usr/bin/env bash
# Installs MariaDB from Debian's packages when missing, starts it on localhost when it is not
# running, creates the database and user named in config.properties and loads the schema.
# Safe to run twice.
set -eu
cd "$(dirname "$0")/.."
config=src/main/resources/config.properties
prop() { sed -n "s/^$1=//p" "$config"; }
url=$(prop jdbc.url); user=$(prop jdbc.username); password=$(prop jdbc.password)
db=${url##*/}; db=${db%%\?*}
sudo=""; [ "$(id -u)" = 0 ] || sudo=sudo

if ! command -v mariadbd >/dev/null && ! [ -x /usr/sbin/mariadbd ]; then
  $sudo apt-get install -y mariadb-server || { $sudo apt-get update && $sudo apt-get install -y mariadb-server; }
fi
# The module names a table in upper case when it creates it and may read it in lower case (the
# word report's data sets), so table names are compared without case, as on the servers it was made for.
cnf=/etc/mysql/mariadb.conf.d/99-dynamicform.cnf
if [ ! -f $cnf ]; then
  printf '[mysqld]\nlower_case_table_names=1\n' | $sudo tee $cnf >/dev/null
  $sudo service mariadb stop >/dev/null 2>&1 || $sudo service mysql stop >/dev/null 2>&1 || true
fi
if ! $sudo mariadb-admin ping >/dev/null 2>&1; then
  $sudo service mariadb start || $sudo service mysql start
  for _ in $(seq 30); do $sudo mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi
$sudo mariadb <<SQL
CREATE DATABASE IF NOT EXISTS \`$db\` DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS '$user'@'localhost' IDENTIFIED BY '$password';
GRANT ALL PRIVILEGES ON \`$db\`.* TO '$user'@'localhost';
SQL
mariadb -u"$user" -p"$password" "$db" < src/main/resources/sql/schema-mysql.sql
echo "MariaDB is up: database $db, user $user"
