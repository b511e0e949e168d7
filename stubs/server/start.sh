#!/usr/bin/env bash
# Stand-in for the pool service and the MIB chain explorer, for local runs and tests.
# Builds the server if needed, makes its TLS key pair and trust store, starts it in the
# background with the given options (see `java -jar target/stub-server.jar --help`), and waits
# until its port answers. Example:
#   stubs/server/start.sh --pool 0xPOOL --fund 0xPOOL=1000000000000000000000 --app-version 1.0.0
set -euo pipefail

DIR="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
TARGET="$DIR/target"
JAR="$TARGET/stub-server.jar"
PID_FILE="$TARGET/server.pid"
LOG="$TARGET/server.log"
P12="$TARGET/server.p12"
TRUST="$TARGET/truststore.jks"
PASS=changeit

if [[ -f "$PID_FILE" ]] && kill -0 "$(cat "$PID_FILE")" 2>/dev/null; then
    echo "stub server already running (pid $(cat "$PID_FILE")); run $DIR/stop.sh first" >&2
    exit 1
fi

# Build when the jar is missing or older than its sources.
if [[ ! -f "$JAR" || ! -d "$TARGET/lib" || -n "$(find "$DIR/pom.xml" "$DIR/src" -newer "$JAR" -print -quit)" ]]; then
    mvn -q -B -f "$DIR/pom.xml" package -DskipTests
fi

# Self-signed key pair for both host names, and a trust store holding its certificate.
if [[ ! -f "$P12" || ! -f "$TRUST" ]]; then
    rm -f "$P12" "$TRUST" "$TARGET/server.crt"
    keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 \
        -dname "CN=api.pool-service.example" \
        -ext "SAN=dns:api.pool-service.example,dns:api.chain-explorer.example,ip:127.0.0.1" \
        -storetype PKCS12 -keystore "$P12" -storepass "$PASS" -keypass "$PASS" 2>/dev/null
    keytool -exportcert -rfc -alias server -storetype PKCS12 -keystore "$P12" -storepass "$PASS" \
        -file "$TARGET/server.crt" 2>/dev/null
    keytool -importcert -noprompt -alias server -file "$TARGET/server.crt" \
        -storetype JKS -keystore "$TRUST" -storepass "$PASS" 2>/dev/null
fi

# The port to wait for: --port if given, else 443.
PORT=443
args=("$@")
for ((i = 0; i < ${#args[@]}; i++)); do
    [[ "${args[$i]}" == "--port" && $((i + 1)) -lt ${#args[@]} ]] && PORT="${args[$((i + 1))]}"
done

if (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null; then
    echo "port $PORT is already in use by another process" >&2
    exit 1
fi

nohup java -jar "$JAR" --keystore "$P12" --keystore-password "$PASS" "$@" >"$LOG" 2>&1 </dev/null &
echo $! >"$PID_FILE"

for _ in $(seq 1 150); do
    if ! kill -0 "$(cat "$PID_FILE")" 2>/dev/null; then
        echo "stub server exited; its log ($LOG):" >&2
        cat "$LOG" >&2
        rm -f "$PID_FILE"
        exit 1
    fi
    if (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null; then
        echo "stub server running (pid $(cat "$PID_FILE")) on port $PORT; log $LOG"
        exit 0
    fi
    sleep 0.2
done
echo "stub server did not answer on port $PORT in 30 s; log $LOG" >&2
exit 1
