#!/usr/bin/env bash
# Stand-in TLS material: one self-signed certificate for every host the app reaches (the SUNAT
# portal's hosts and the backend's *.example hosts), used by the in-process HttpsServer of
# stubs/standin, plus a trust store holding that certificate for the test JVM, and the same
# certificate as PEM (standin.cer, e.g. for curl --cacert).
# Usage: bash stubs/keys.sh DIR   (does nothing when DIR/standin.p12 and DIR/truststore.p12 exist)
set -euo pipefail
DIR="${1:?usage: keys.sh DIR}"
PASS=changeit
mkdir -p "$DIR"
if [ -f "$DIR/standin.p12" ] && [ -f "$DIR/truststore.p12" ]; then
  exit 0
fi
rm -f "$DIR/standin.p12" "$DIR/truststore.p12" "$DIR/standin.cer"
SAN="dns:*.sunat.gob.pe,dns:api-seguridad.sunat.gob.pe,dns:e-menu.sunat.gob.pe,dns:ww1.sunat.gob.pe"
SAN="$SAN,dns:ww3.sunat.gob.pe,dns:api-server.example,dns:app-server.example,dns:servicio.example"
SAN="$SAN,dns:servidor.example,dns:sync-server.example,dns:sync.example,dns:api.example"
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin \
  -ext "SAN=$SAN" -keystore "$DIR/standin.p12" -storetype PKCS12 \
  -storepass "$PASS" -keypass "$PASS" >/dev/null
keytool -exportcert -alias standin -keystore "$DIR/standin.p12" -storetype PKCS12 \
  -storepass "$PASS" -rfc -file "$DIR/standin.cer" >/dev/null
keytool -importcert -noprompt -alias standin -file "$DIR/standin.cer" \
  -keystore "$DIR/truststore.p12" -storetype PKCS12 -storepass "$PASS" >/dev/null 2>&1
echo "stand-in keys written to $DIR"
