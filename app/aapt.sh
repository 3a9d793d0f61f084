#!/bin/sh
# Compiles the app's resources with every library's (Debian's aapt v1, against Debian's
# framework-res.apk) into target/resources.ap_, and generates the libraries' R classes. The
# committed R.java stays the app's R: res/values/public.xml pins its ids, and aapt's own copy
# of it is dropped.
set -e
app=$(cd "$(dirname "$0")" && pwd)
root=$(dirname "$app")
libs=$root/android-libs/target/aar
gen=$app/target/generated-sources/r
framework=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
rm -rf "$gen"; mkdir -p "$gen"
set --
pkgs=
for d in "$libs"/*/; do
  [ -d "$d/res" ] || continue
  set -- "$@" -S "$d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$p" ] && pkgs="$pkgs${pkgs:+:}$p"
done
aapt package -f -m --auto-add-overlay -J "$gen" -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" "$@" --extra-packages "$pkgs" -I "$framework" \
  -F "$app/target/resources.ap_"
rm -f "$gen/org/renrotor/android/R.java"
