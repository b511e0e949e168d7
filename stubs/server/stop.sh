#!/usr/bin/env bash
# Stand-in for the pool service and the MIB chain explorer, for local runs and tests.
# Stops the server that start.sh started (the pid in target/server.pid).
set -euo pipefail

DIR="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
PID_FILE="$DIR/target/server.pid"

if [[ ! -f "$PID_FILE" ]]; then
    echo "stub server not running (no $PID_FILE)"
    exit 0
fi
PID="$(cat "$PID_FILE")"
if kill "$PID" 2>/dev/null; then
    for _ in $(seq 1 50); do
        kill -0 "$PID" 2>/dev/null || break
        sleep 0.2
    done
    kill -0 "$PID" 2>/dev/null && kill -9 "$PID" 2>/dev/null || true
    echo "stub server stopped (pid $PID)"
else
    echo "stub server was not running (stale pid $PID)"
fi
rm -f "$PID_FILE"
