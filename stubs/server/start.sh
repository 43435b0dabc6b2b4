#!/usr/bin/env bash
# Starts the stand-in server (Server.java beside this file) for ads.example, listings.example and
# estates.example on 127.0.0.1:443, and waits until it answers. Its key and the trust store that
# the tests use are made here with keytool, in .keys/ of the project (not committed); its PID goes
# to .keys/server.pid. Stop it with: kill "$(cat .keys/server.pid)"
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
keys=$here/../../.keys
mkdir -p "$keys"
cd "$keys"
if [ ! -f server.p12 ]; then
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stand-in \
        -ext SAN=dns:estates.example,dns:listings.example,dns:ads.example \
        -storetype PKCS12 -keystore server.p12 -storepass changeit -keypass changeit
    keytool -exportcert -alias stub -keystore server.p12 -storepass changeit -file server.cer
    rm -f trust.p12
    keytool -importcert -noprompt -alias stub -file server.cer -storetype PKCS12 -keystore trust.p12 -storepass changeit
fi
gson=$HOME/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar
[ -f "$gson" ] || mvn -B -q dependency:get -Dartifact=com.google.code.gson:gson:2.10.1
java -cp "$gson" "$here/Server.java" server.p12 changeit > server.log 2>&1 &
echo $! > server.pid
for _ in $(seq 1 120); do
    if (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; then
        exit 0
    fi
    kill -0 "$(cat server.pid)" 2>/dev/null || { cat server.log; exit 1; }
    sleep 0.5
done
echo "stand-in server did not answer" >&2
exit 1
