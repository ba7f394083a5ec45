#!/bin/bash
# Installs what the app needs, starts PostgreSQL and the app's Parse server on this machine, then
# runs all tests (bash run.sh) or starts the app under Robolectric and prints its first screen
# (bash run.sh start). Stops the server it started when done.
set -e
cd "$(dirname "$0")"
if [ ! -x /usr/bin/aapt ] || [ ! -f /usr/share/android-framework-res/framework-res.apk ] || [ ! -d /usr/lib/postgresql ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res postgresql > /dev/null
fi
(cd stubs/parse-server && npm ci --no-audit --no-fund --silent)

service postgresql start > /dev/null
su postgres -c "psql -qc \"ALTER USER postgres PASSWORD 'postgres'\""
su postgres -c "dropdb --if-exists cyriro && createdb cyriro"

export PARSE_MASTER_KEY=test-only-master-key
export DATABASE_URI=postgres://postgres:postgres@localhost:5432/cyriro
export MAIL_LOG=$PWD/target/mails.log
mkdir -p target
rm -f "$MAIL_LOG"
node stubs/parse-server/index.js > target/parse-server.log 2>&1 &
server=$!
trap 'kill $server' EXIT
for i in $(seq 60); do
  curl -sf http://localhost:1337/parse/health > /dev/null && break
  sleep 1
done

if [ "$1" = start ]; then
  mvn -B -q test -Dtest='LoginActivityTest#launcherOpensLoginForNobodySignedIn' -Dsurefire.failIfNoSpecifiedTests=false
else
  mvn -B test
fi
