#!/bin/bash
# Unpacks the AARs among Maven's dependency files into target/ and their classes into target/classes,
# then makes R with Debian's aapt and compiles it there too.
set -e
mkdir -p target/aar target/classes target/r
res=() pkgs=
for f in "$@"; do
  case $f in *.aar) ;; *) continue ;; esac
  d=target/aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d target/classes
  [ ! -d "$d/res" ] || res+=(-S "$d/res")
  pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
done
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --auto-add-overlay \
  --extra-packages "${pkgs#:}" -I /usr/share/android-framework-res/framework-res.apk -J target/r -F target/app.ap_
javac -nowarn -d target/classes $(find target/r -name R.java)
