#!/bin/sh
# The start command: builds the app and runs stubs/servers' com.symetor.stubs.start.Start on a script of bridge
# calls (default stubs/start-example.txt), in a JVM with the test JVM's settings (pom.xml, surefire's argLine).
cd "$(dirname "$0")/.." || exit 1
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/test.classpath || exit 1
exec java -Drobolectric.usePreinstrumentedJars=false -Djava.library.path=target/native \
    --add-opens java.base/java.lang=ALL-UNNAMED --add-opens java.base/java.io=ALL-UNNAMED -Djdk.net.hosts.file=stubs/hosts \
    -Djavax.net.ssl.trustStore=stubs/servers/com/symetor/stubs/portal/trust.p12 \
    -cp "target/test-classes:target/classes:$(cat target/test.classpath):target/monitor-classes" \
    com.symetor.stubs.start.Start "${1:-stubs/start-example.txt}"
