#!/usr/bin/env bash
# Starts the app the way its host does: the backend stand-in server on this machine, then Robolectric launches the
# manifest's launcher activity through RocketApp (pointed at that server) and saves a screenshot of the screen.
set -euo pipefail
cd "$(dirname "$0")"
shot="$PWD/target/main-screen.png"
log="$(mktemp)"
java stubs/server/RocketServer.java 0 > "$log" 2>&1 &
server=$!
trap 'kill $server 2>/dev/null || true' EXIT
for _ in $(seq 1 100); do grep -q "listening on" "$log" && break; sleep 0.2; done
url="$(grep -o 'http://127.0.0.1:[0-9]*' "$log" | head -1)"
echo "backend stand-in at $url"
mvn -B -q test -Dtest=StartTest -Dsurefire.failIfNoSpecifiedTests=false -Drocket.server="$url" -Drocket.shot="$shot"
echo "server said:"; cat "$log"
echo "screenshot of the main screen: $shot"
