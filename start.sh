#!/usr/bin/env bash
# Start command: builds, runs the backend stand-in (stubs/server) on this machine at the app's
# base_url (http://127.0.0.1:18080/), then the app in Robolectric from the manifest (AppStart):
# it prints the texts on the screen and writes target/screen.png.
set -e
cd "$(dirname "$0")"
mvn -q -B test-compile
cp=target/test-classes:$(ls ~/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2/*.jar)
java -cp "$cp" backend.BackendServer 18080 > target/backend.log 2>&1 &
server=$!
trap 'kill $server' EXIT
sleep 2
mvn -q -B surefire:test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
