#!/usr/bin/env bash
# Usage: bash run.sh up | down | data | test [mvn args] | start
set -euo pipefail
ROOT=$(cd "$(dirname "$0")" && pwd)
T=$ROOT/target
cd "$ROOT"
PG=/usr/lib/postgresql/15/bin
PGD=/tmp/coolfm-pg${ROOT//\//-}  # outside the clone: the postgres user must reach it
HOSTS="api.instagram.com www.googleapis.com api.twitter.com www.radio-station.example"
export DEBIAN_FRONTEND=noninteractive

asPg() { runuser -u postgres -- "$@"; }
alive() { [ -f "$T/$1.pid" ] && kill -0 "$(cat "$T/$1.pid")" 2>/dev/null; }

deps() {
  local missing=""
  for p in aapt android-framework-res unzip postgresql-15 openssl curl; do
    dpkg -s "$p" >/dev/null 2>&1 || missing="$missing $p"
  done
  if [ -n "$missing" ]; then apt-get update -qq && apt-get install -y -qq $missing; fi
  [ -d "$ROOT/server/node_modules" ] || (cd "$ROOT/server" && npm ci --no-audit --no-fund)
}

tls() (
  [ ! -f "$T/tls/truststore.jks" ] || exit 0
  mkdir -p "$T/tls" && cd "$T/tls"
  local san; san=$(printf 'DNS:%s,' $HOSTS)
  openssl req -x509 -newkey rsa:2048 -nodes -sha256 -days 3650 -keyout key.pem -out cert.pem \
    -subj "/CN=api.instagram.com" -addext "subjectAltName=${san%,}" \
    -addext "basicConstraints=critical,CA:FALSE" -addext "extendedKeyUsage=serverAuth" 2>/dev/null
  keytool -importcert -noprompt -alias standin -file cert.pem -keystore truststore.jks -storetype JKS -storepass changeit
)

data() { rm -rf "$T/web-data"; mkdir -p "$T/web-data"; [ ! -d src/test/data/web ] || cp -r src/test/data/web/. "$T/web-data"; }

pg() {
  mkdir -p "$PGD" && chown postgres: "$PGD" && chmod 700 "$PGD"
  [ -f "$PGD/PG_VERSION" ] || asPg "$PG/initdb" -D "$PGD" -A trust -U postgres -E UTF8 --no-locale >/dev/null
  asPg "$PG/pg_ctl" -D "$PGD" status >/dev/null 2>&1 || asPg "$PG/pg_ctl" -D "$PGD" -l "$PGD/pg.log" -w \
    -o "-p 5433 -c listen_addresses=127.0.0.1 -c unix_socket_directories=''" start >/dev/null
  local sql="$PG/psql -h 127.0.0.1 -p 5433 -U postgres -qtA"
  [ "$($sql -c "SELECT 1 FROM pg_roles WHERE rolname='coolfm'")" = 1 ] || $sql -c "CREATE ROLE coolfm LOGIN PASSWORD 'coolfm'"
  [ "$($sql -c "SELECT 1 FROM pg_database WHERE datname='coolfm'")" = 1 ] || $sql -c "CREATE DATABASE coolfm OWNER coolfm"
}

launch() { # name, check command, command...
  local name=$1 check=$2; shift 2
  alive "$name" || ! eval "$check" >/dev/null 2>&1 || { echo "$name: another process answers already" >&2; exit 1; }
  alive "$name" || { (cd "$T" && exec "$@" </dev/null >"$T/$name.log" 2>&1) & echo $! >"$T/$name.pid"; }
  for _ in $(seq 120); do
    eval "$check" >/dev/null 2>&1 && return
    alive "$name" || { cat "$T/$name.log"; echo "$name did not start" >&2; exit 1; }
    sleep 0.5
  done
  echo "$name did not answer" >&2; exit 1
}

up() {
  deps; tls; data; mkdir -p "$T/mail"
  { echo "127.0.0.1 localhost"; echo "127.0.0.1 $HOSTS www.station.example"; } >"$T/hosts"
  pg
  launch parse "curl -sf http://localhost:1337/parse/health" env MAIL_DIR="$T/mail" node "$ROOT/server/index.js"
  launch web "curl -s --resolve www.radio-station.example:443:127.0.0.1 --cacert $T/tls/cert.pem https://www.radio-station.example/" \
    node "$ROOT/stubs/web/server.js" "$T/web-data" "$T/tls"
}

down() {
  for n in web parse; do
    if alive "$n"; then kill "$(cat "$T/$n.pid")"; while alive "$n"; do sleep 0.2; done; fi
    rm -f "$T/$n.pid"
  done
  [ ! -f "$PGD/postmaster.pid" ] || asPg "$PG/pg_ctl" -D "$PGD" -m fast -w stop >/dev/null
}

mvnRun() { trap down EXIT; up; set +e; mvn -B test "$@"; exit $?; }

case "${1:-}" in
  up|down|data) "$1" ;;
  test) shift; mvnRun "$@" ;;
  start) mvnRun -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false ;;
  *) echo "usage: bash run.sh up|down|data|test [mvn args]|start" >&2; exit 2 ;;
esac
