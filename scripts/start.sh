#!/bin/sh
# Starts the app: the stand-ins (prosody from stubs/xmpp, the HTTP stand-in), then SoftApplication
# and the launcher activity under Robolectric, and prints what the first screens show.
set -e
cd "$(dirname "$0")/.."
exec mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false "$@"
