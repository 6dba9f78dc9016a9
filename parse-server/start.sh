#!/usr/bin/env bash
# Starts the local Parse backend (parse-server on PostgreSQL 15, localhost only) and waits until it answers.
# Run again, it finds the server running.
set -e
cd "$(dirname "$0")"
URL=http://127.0.0.1:1337/parse/health
if curl -sf "$URL" > /dev/null; then echo "Parse server already running"; exit 0; fi
if ! command -v pg_ctlcluster > /dev/null; then
	apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql > /dev/null
fi
pg_ctlcluster 15 main start 2> /dev/null || true
until pg_isready -q -h 127.0.0.1; do sleep 1; done
# the role and database of config.json's databaseURI; psql puts the values in as variables
psql_parse() { su postgres -c "psql -qtA -v name=parse -v password=parse"; }
echo "SELECT 1 FROM pg_roles WHERE rolname = :'name'" | psql_parse | grep -q 1 \
	|| echo "CREATE ROLE :\"name\" LOGIN PASSWORD :'password'" | psql_parse
echo "SELECT 1 FROM pg_database WHERE datname = :'name'" | psql_parse | grep -q 1 \
	|| su postgres -c "createdb -O parse parse"
[ -d node_modules/parse-server ] || npm ci --no-audit --no-fund
mkdir -p ../target
nohup node_modules/.bin/parse-server config.json > ../target/parse-server.log 2>&1 &
for i in $(seq 120); do
	curl -sf "$URL" > /dev/null && { echo "Parse server running at http://127.0.0.1:1337/parse/"; exit 0; }
	sleep 1
done
echo "Parse server did not start, see target/parse-server.log" >&2; exit 1
