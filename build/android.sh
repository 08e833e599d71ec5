#!/usr/bin/env bash
# Build steps with no Maven plugin here, run by the pom before compiling: unpacks the AARs (their
# classes into target/classes, their res/ for aapt), packages all resources with Debian's aapt into
# the resource apk that Robolectric reads, and builds libfproxy for the test JVM.
set -euo pipefail
target=$1
jdk=$2
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/native"
res=()
packages=()
for aar in "$target"/aars/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir"
  unzip -q "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -e "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
  done
  if [ -d "$dir/res" ]; then
    res+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$target/generated-sources/r" -F "$target/resources.ap_"
# The hand-written R.java keeps the app's ids (pinned in res/values/public.xml).
rm -f "$target/generated-sources/r/com/jalvator/fproxy/R.java"
gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" -Istubs/tunnel \
  src/main/cpp/fproxy.c stubs/tunnel/tunnel.c -o "$target/native/libfproxy.so" -lpthread
