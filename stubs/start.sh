#!/usr/bin/env bash
# Starts the launcher as a user would. Builds what is missing, lays an install folder in
# target/install (rb.xml, data/rb.jar, the main-application stand-in at release 1.0 patch 1 as
# data/data.jar; what is there already stays), serves the appliance stand-in offering release 1.0
# patch 2 on the port that rb.xml names, runs `java -jar data/rb.jar ARGS` in the install folder and
# stops the appliance when the launcher ends.
set -eu
cd "$(dirname "$0")/.."
[ -f target/rb.jar ] || mvn -q -DskipTests package
stubs=target/stubs
if [ ! -f $stubs/app-2.jar ]; then
  mkdir -p $stubs/classes
  javac -d $stubs/classes stubs/MainApplication.java
  for patch in 1 2; do
    printf '1.0\n%s\n' $patch >$stubs/classes/VERSION
    jar cfe $stubs/app-$patch.jar MainApplication -C $stubs/classes .
  done
fi
mkdir -p target/install/data target/appliance/rb_patches/data
[ -f target/install/rb.xml ] || cp rb.xml target/install/
[ -f target/install/data/rb.jar ] || cp target/rb.jar target/install/data/rb.jar
[ -f target/install/data/data.jar ] || cp $stubs/app-1.jar target/install/data/data.jar
cp $stubs/app-2.jar target/appliance/rb_patches/data/data.jar

port=$(sed -n 's|.*<host>localhost:\([0-9]*\)</host>.*|\1|p' target/install/rb.xml)
bash stubs/appliance.sh target/appliance "$port" "$(cat src/main/resources/LAUNCHER_VERSION)" 1.0 2 &
appliance=$!
trap 'kill $appliance' EXIT
until (exec 3<>/dev/tcp/127.0.0.1/"$port") 2>/dev/null; do sleep 0.1; done

cd target/install
rm -f rb.log
java -jar data/rb.jar "$@"
grep -hs "Main application stand-in" rb.log || true
