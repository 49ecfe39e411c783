#!/usr/bin/env bash
# The start: builds the handset and runs it in Robolectric, worked by typed lines on standard input.
# The school's server stand-in runs beside it on loopback, unless the first argument is --no-server.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
classpath="target/test-classes:target/classes:$(cat target/classpath.txt)"
export HANDSET_API="${HANDSET_API:-http://127.0.0.1:18723}"
export PATH="$PWD/stubs/bin:$PATH"
if [ "${1:-}" != "--no-server" ]; then
    port=${HANDSET_API##*:}
    java -cp "$classpath" server.SchoolServer "${port%%/*}" stubs/server/sample-data.json target/server-store \
        > target/server.log 2>&1 &
    trap 'kill $! 2> /dev/null' EXIT
fi
java -Drobolectric.usePreinstrumentedJars=false -Dhandset.reader.card="$PWD/target/reader-card.txt" \
    -cp "$classpath" com.oblenix.handset.start.Launcher
