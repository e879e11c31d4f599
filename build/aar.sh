#!/usr/bin/env bash
# Unpacks the AndroidX/library AARs (classes into the class path), then has Debian's aapt make R
# and the resource package from the app's manifest and resources plus the AARs' resources.
set -e
out="$1"; root="$(cd "$(dirname "$0")/.." && pwd)"
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/aar" "$out/classes" "$out/generated-sources/r"
res=(); pkgs=()
for f in "$out"/aar-files/*.aar; do
  n=$(basename "$f" .aar); d="$out/aar/$n"
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qqo "$d/classes.jar" -d "$out/classes" -x 'META-INF/*'
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qqo "$j" -d "$out/classes" -x 'META-INF/*'; done
    [ -d "$d/res" ] && find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    touch "$d"
  fi
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
m2="${MAVEN_REPO:-$HOME/.m2/repository}/org/ow2/asm"
[ -d "$out/classes/com/scwang" ] && java -cp "$m2/asm/9.11.1/asm-9.11.1.jar:$m2/asm-commons/9.11.1/asm-commons-9.11.1.jar" "$root/build/Jetify.java" "$out/classes/com/scwang"
extra=$(IFS=:; echo "${pkgs[*]}")
args=(package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res[@]}"
      -I "$fw" -J "$out/generated-sources/r" -F "$out/app.ap_" --extra-packages "$extra")
[ -d "$root/src/main/assets" ] && args+=(-A "$root/src/main/assets")
aapt "${args[@]}"
