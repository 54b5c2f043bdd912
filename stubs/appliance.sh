#!/usr/bin/env bash
# Stand-in for an appliance's patch server, which this machine lacks. Writes DIR/rb_patches/patcher.xml
# from the files under DIR/rb_patches (each one a <file> whose dest is the same path in the install
# folder, with its MD5; rb.jar, the launcher's own jar, and patcher.xml are not listed), then serves DIR
# over HTTP on 127.0.0.1:PORT with python3's http.server.
# usage: bash stubs/appliance.sh DIR PORT LAUNCHER_VERSION RELEASE PATCH
set -eu
dir=$1 port=$2
cd "$dir/rb_patches"
{
  echo "<patcher>"
  echo "  <launcher>$3</launcher>"
  echo "  <release>$4</release>"
  echo "  <patch>$5</patch>"
  find . -type f ! -path ./patcher.xml ! -path ./rb.jar | sed 's|^\./||' | sort | while read -r f; do
    echo "  <file name=\"$(basename "$f")\">"
    echo "    <source>$f</source>"
    echo "    <dest>$f</dest>"
    echo "    <checksum>$(md5sum "$f" | cut -d' ' -f1)</checksum>"
    echo "  </file>"
  done
  echo "</patcher>"
} >patcher.xml
cd ..
exec python3 -m http.server "$port" --bind 127.0.0.1
