#!/bin/sh
# Unpacks each AAR in aars/ into aar/<name>/ and extracts its classes into classes/, so this
# module's jar holds them. Debian's aapt (v1) cannot read two things in AAR resources: <id/> tags
# (rewritten as <item type="id"/>) and folders qualified -v30 and up (dropped).
set -e
mkdir -p aar classes
for f in aars/*.aar; do
  n=$(basename "$f" .aar)
  d=aar/$n
  [ -f "$d/.done" ] && continue
  rm -rf "$d"; mkdir -p "$d"
  (cd "$d" && jar xf "../../$f")
  if [ -f "$d/classes.jar" ]; then (cd classes && jar xf "../$d/classes.jar"); fi
  if [ -d "$d/res" ]; then
    find "$d/res" -maxdepth 1 -type d | grep -E -- '-v(3[0-9]|[4-9][0-9])' | xargs rm -rf
    find "$d/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
  fi
  touch "$d/.done"
done
rm -rf classes/META-INF/*.SF classes/META-INF/*.RSA classes/META-INF/*.DSA
