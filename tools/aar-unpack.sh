#!/usr/bin/env bash
# Unzip every *.aar in SRC_DIR to DEST_DIR/<file name without .aar>/ (classes.jar, res/, R.txt, AndroidManifest.xml...)
# and make its res/values*/*.xml digestible for the old aapt (aapt1):
#   - <id name="x"/>  (aapt2 syntax)          -> <item type="id" name="x"/>
#   - an <attr> listed twice in one declare-styleable (aapt2 tolerates it, aapt1 fails) -> second one dropped
#   - <attr name="android:x" format="..."/> in a declare-styleable (format redefines a framework attr) -> format dropped
# and in the other xml files (layout, xml, menu...):
#   - "@id/x" used before the "@+id/x" that defines it (aapt1 cannot resolve forward ids) -> "@+id/x"
# An AAR is unpacked again only when the .aar is newer than its marker file.
# usage: aar-unpack.sh SRC_DIR DEST_DIR
set -euo pipefail
src=$1 dest=$2
mkdir -p "$dest"
[ -d "$src" ] || exit 0
for f in "$src"/*.aar; do
  [ -e "$f" ] || continue
  d="$dest/$(basename "$f" .aar)"
  if [ -f "$d/.unpacked" ] && [ ! "$f" -nt "$d/.unpacked" ]; then continue; fi
  rm -rf "$d"; mkdir -p "$d"
  (cd "$d" && jar xf "$f")
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*/*.xml' -type f | while read -r x; do
      awk '
        /<declare-styleable/ { inside = 1; delete seen }
        /<\/declare-styleable>/ { inside = 0 }
        inside && /<attr [^>]*name="android:/ { sub(/ format="[^"]*"/, "") }
        inside && /<attr [^>]*\/>/ {
          n = $0; sub(/.*name="/, "", n); sub(/".*/, "", n)
          if (n in seen) next
          seen[n] = 1
        }
        { gsub(/<id name="/, "<item type=\"id\" name=\""); print }
      ' "$x" > "$x.tmp" && mv "$x.tmp" "$x"
    done
    find "$d/res" -type f -name '*.xml' ! -path '*/values*/*' -exec sed -i 's/"@id\//"@+id\//g' {} +
  fi
  touch "$d/.unpacked"
done

