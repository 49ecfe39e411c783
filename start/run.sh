#!/usr/bin/env bash
# The start: builds the handset and runs it in Robolectric, worked by typed lines on standard input.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
exec java -Drobolectric.usePreinstrumentedJars=false -Dhandset.reader.card="$PWD/target/reader-card.txt" \
    -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" com.oblenix.handset.start.Launcher
