#!/usr/bin/env bash
# Starts one package of the app under Robolectric, its host here: bash start.sh [mother|quick].
# The stand-in server comes up, then the launcher activity; then lines from standard input drive it.
set -euo pipefail
cd "$(dirname "$0")"
pkg=${1:-mother}
mvn -q -B -DskipTests test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test >&2
exec java -Drobolectric.usePreinstrumentedJars=false \
  -cp "target/$pkg-config:target/monitor:target/test-classes:target/classes:$(cat target/cp.txt)" \
  org.junit.runner.JUnitCore com.selnolix.zw.Start
