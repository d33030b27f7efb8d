#!/bin/bash
# Builds the project's JNI libraries (libTileStorage, libdes) into $1 against the JNI headers in $2.
set -e
out="$1"; inc="$2"; src="$(cd "$(dirname "$0")" && pwd)"
mkdir -p "$out"
for lib in TileStorage des; do
  [ -f "$src/$lib.c" ] || continue
  libs=""; [ "$lib" = des ] && libs="-lcrypto"
  gcc -O2 -shared -fPIC -I"$inc" -I"$inc/linux" "$src/$lib.c" -o "$out/lib$lib.so" $libs
done
