#!/bin/sh
# Builds the app and runs every test; the tests start the stand-ins they need (prosody from
# stubs/xmpp, the HTTP stand-in in-process) inside the test JVM's own network namespace.
set -e
cd "$(dirname "$0")/.."
exec mvn -B test "$@"
