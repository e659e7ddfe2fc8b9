#!/bin/bash
# Stand-in for the outside finance services: makes the self-signed HTTPS certificate of the stand-in
# server. Usage: make-certs.sh <outdir>  ->  <outdir>/server.p12 (key, alias stub) and
# <outdir>/truststore.p12 (its certificate), both PKCS12 with password changeit; <outdir>/server.pem too.
set -e
out="${1:?usage: make-certs.sh <outdir>}"
if [ -f "$out/server.p12" ] && [ -f "$out/truststore.p12" ]; then
	exit 0
fi
mkdir -p "$out"
tmp=$(mktemp -d "$out/.certs.XXXXXX")
trap 'rm -rf "$tmp"' EXIT
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=localhost" \
	-ext "SAN=dns:fc.yahoo.com,dns:query1.finance.yahoo.com,dns:query2.finance.yahoo.com,dns:finance.yahoo.com,dns:chart.finance.yahoo.com,dns:www.google.com,dns:localhost,ip:127.0.0.1" \
	-storetype PKCS12 -keystore "$tmp/server.p12" -storepass changeit -keypass changeit
keytool -exportcert -rfc -alias stub -keystore "$tmp/server.p12" -storepass changeit -file "$tmp/server.pem"
keytool -importcert -noprompt -alias stub -file "$tmp/server.pem" -storetype PKCS12 -keystore "$tmp/truststore.p12" -storepass changeit
mv -f "$tmp/server.pem" "$tmp/truststore.p12" "$out/"
mv -f "$tmp/server.p12" "$out/"
