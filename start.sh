#!/usr/bin/env bash
# Builds the web app and runs it in Jetty 10 (jetty-home from Maven Central), laid out as a cgmserver installation:
# target/cgmserver/jetty/base/webapps/security/, with the schema applied and stubs/ (the PowerShell stand-in) on PATH.
set -eu
cd "$(dirname "$0")"
mvn -B -q -DskipTests package dependency:unpack -Dartifact=org.eclipse.jetty:jetty-home:10.0.24:tar.gz -DoutputDirectory=target
createdb -h localhost -U postgres cgmserver 2>/dev/null || true
psql -q -v ON_ERROR_STOP=1 -h localhost -U postgres -d cgmserver -f src/main/resources/schema.sql
base=target/cgmserver/jetty/base
mkdir -p "$base/webapps"
rm -rf "$base/webapps/security"
cp -r target/security "$base/webapps/security"
export PATH="$PWD/stubs:$PATH" POWERSHELL_SERVICES_DIR="${POWERSHELL_SERVICES_DIR:-$PWD/target/services}"
cd "$base"
exec java -jar ../../../jetty-home-10.0.24/start.jar --module=http,deploy jetty.http.port="${PORT:-8080}"
