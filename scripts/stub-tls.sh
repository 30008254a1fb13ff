#!/usr/bin/env bash
# Run by Maven (generate-test-resources): makes the certificate of the stand-in config server
# (stubs/.../WebStub.java) and a trust store holding only it, which the test and start JVMs trust.
set -euo pipefail
cd "$(dirname "$0")/.."
dir=target/stub-tls
[ -f "$dir/trust.p12" ] && exit 0
mkdir -p "$dir"
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=config.vendor.example" -ext "SAN=dns:config.vendor.example" \
    -keystore "$dir/server.p12" -storetype PKCS12 -storepass stubpass -keypass stubpass -noprompt
keytool -exportcert -alias stub -keystore "$dir/server.p12" -storepass stubpass -file "$dir/stub.cer"
keytool -importcert -alias stub -file "$dir/stub.cer" -keystore "$dir/trust.p12" -storetype PKCS12 \
    -storepass stubpass -noprompt
