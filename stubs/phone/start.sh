#!/bin/bash
# The start: builds the app and runs it on the phone stand-in (PhoneMain), reading commands from
# standard input, with the stand-in servers up. PHONE_MEDIA names the folder of the user's photos
# and videos (default stubs/phone/media). Robolectric's own warnings go to target/phone.log.
set -e
cd "$(dirname "$0")/../.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/phone.cp -Dmdep.includeScope=test >&2
# native graphics (pictures decoded and drawn as a phone does) reads file descriptors inside java.base
exec bash stubs/server/run.sh with java -Drobolectric.usePreinstrumentedJars=false -Drobolectric.graphicsMode=NATIVE \
	--add-opens java.base/java.io=ALL-UNNAMED \
	-Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=stubs/server/tmp/trust.p12 \
	-Djavax.net.ssl.trustStorePassword=changeit -Djavax.net.ssl.trustStoreType=PKCS12 \
	-Dphone.media="${PHONE_MEDIA:-stubs/phone/media}" \
	-cp "target/test-classes:target/classes:$(cat target/phone.cp)" com.alvalix.phone.PhoneMain 2>target/phone.log
