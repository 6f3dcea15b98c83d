#!/usr/bin/env bash
# Start/stop the stand-in backends (stubs/server, main class standin.StandInServer) as a separate JVM.
#   build/standin.sh start   # needs target/test-classes (mvn test-compile); writes target/standin.pid, target/standin.log
#   build/standin.sh stop
# Class path: target/test-classes plus the Gson jar from the local Maven repository. Extra JVM options
# (e.g. -Dstandin.httpPort=8080) can be given in STANDIN_OPTS.
set -euo pipefail
BASE=$(cd "$(dirname "$0")/.." && pwd)
PID_FILE=$BASE/target/standin.pid
LOG=$BASE/target/standin.log
case "${1:-}" in
  start)
    [ -f "$BASE/target/test-classes/standin/StandInServer.class" ] || { echo "standin.sh: run mvn test-compile first" >&2; exit 1; }
    EXTRA=$HOME/.m2/repository/com/google/code/gson/gson/2.8.6/gson-2.8.6.jar
    # shellcheck disable=SC2086
    java ${STANDIN_OPTS:-} -Dstandin.keystore="$BASE/stubs/server/standin.p12" -Dstandin.seed="$BASE/stubs/server/seed.json" \
      -cp "$BASE/target/test-classes:$EXTRA" standin.StandInServer >"$LOG" 2>&1 &
    echo $! >"$PID_FILE"
    for _ in $(seq 1 100); do
      if grep -q '^standin ready' "$LOG"; then cat "$LOG"; exit 0; fi
      if ! kill -0 "$(cat "$PID_FILE")" 2>/dev/null; then cat "$LOG" >&2; echo "standin.sh: server exited" >&2; exit 1; fi
      sleep 0.1
    done
    echo "standin.sh: server not ready after 10 s" >&2; cat "$LOG" >&2; exit 1 ;;
  stop)
    if [ -f "$PID_FILE" ]; then kill "$(cat "$PID_FILE")" 2>/dev/null || true; rm -f "$PID_FILE"; fi ;;
  *) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
