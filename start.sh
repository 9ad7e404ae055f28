#!/usr/bin/env bash
# Starts one package of the app under Robolectric, its host here: bash start.sh [mother|quick] [name=value ...].
# The stand-in server comes up with those settings, then the launcher activity; then lines from standard input drive it.
set -euo pipefail
cd "$(dirname "$0")"
pkg=mother
case ${1:-} in mother|quick) pkg=$1; shift;; esac
mvn -q -B -DskipTests test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test >&2
exec java -Drobolectric.usePreinstrumentedJars=false -Dgameserver.settings="$(printf '%s\n' "$@")" \
  -cp "target/$pkg-config:target/monitor:target/test-classes:target/classes:$(cat target/cp.txt)" \
  org.junit.runner.JUnitCore com.selnolix.zw.Start
