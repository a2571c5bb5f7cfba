#!/usr/bin/env bash
# Host part: TLS material for the local servers and the device keystore stand-in, made with the
# JDK's keytool into the folder given (once). server.p12: the local servers' key (localhost,
# otlp.example, 127.0.0.1); trust.p12: the JVM trust store that trusts it; device.p12: the
# device's client key; clients.p12: what the mTLS server trusts.
set -euo pipefail
d=$1
[ -f "$d/clients.p12" ] && exit 0
mkdir -p "$d"
cd "$d"
kt() { keytool -noprompt -storetype PKCS12 -storepass changeit -keypass changeit "$@" 2>/dev/null; }
kt -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
   -ext SAN=dns:localhost,dns:otlp.example,ip:127.0.0.1 -keystore server.p12
kt -exportcert -alias server -keystore server.p12 -file server.cer
kt -importcert -alias server -file server.cer -keystore trust.p12
kt -genkeypair -alias device -keyalg RSA -keysize 2048 -validity 3650 -dname CN=device -keystore device.p12
kt -exportcert -alias device -keystore device.p12 -file device.cer
kt -importcert -alias device -file device.cer -keystore clients.p12
