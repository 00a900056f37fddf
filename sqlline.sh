#!/usr/bin/env bash
# Starts sqlline (Maven Central sqlline:sqlline) with the driver on its class path, connected to
# the URL given as first argument when it starts with jdbc: (default: the stand-in's network and
# token). The other arguments go to sqlline.
# JVM settings (for example those the stand-ins in stubs/ need) come from JAVA_OPTS.
set -euo pipefail
cd "$(dirname "$0")"
URL="jdbc:googleadsmanager:NetworkCode=123456;Version=v202411;OAuthAccessToken=test-token"
case "${1:-}" in jdbc:*) URL="$1"; shift ;; esac
DEP=org.apache.maven.plugins:maven-dependency-plugin:3.8.1
mvn -B -q -DskipTests compile
mvn -B -q $DEP:copy -Dartifact=sqlline:sqlline:1.12.0:jar:jar-with-dependencies -DoutputDirectory=target/sqlline
exec java ${JAVA_OPTS:-} -cp "target/classes:target/sqlline/sqlline-1.12.0-jar-with-dependencies.jar" \
  sqlline.SqlLine -d cdata.jdbc.googleadsmanager.GoogleAdsManagerDriver -u "$URL" -n x -p x "$@"
