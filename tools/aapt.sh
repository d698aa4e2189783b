#!/usr/bin/env bash
# Makes R (app, libraries, com.onesignal) and target/resources.ap_ with Debian's aapt from
# src/main/res and the libraries' AARs, and puts the AARs' classes into target/classes.
# Usage: tools/aapt.sh <build dir> <app package>
set -euo pipefail
out=$1 pkg=$2
aars=$out/aar; gen=$out/generated-sources/r
rm -rf "$aars" "$gen"; mkdir -p "$aars" "$gen" "$out/classes"
res=() extra=com.onesignal
for f in "$out"/aars/*.aar; do
  d=$aars/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out/classes"; done
  [ -d "$d/res" ] || continue
  # aapt v1 fix-ups of resources written for aapt2.
  rm -rf "$d"/res/*-v3[0-9]* "$d"/res/*-v[4-9][0-9]*
  for f in $(grep -rl '%</dimen>' "$d/res" || true); do
    for n in $(sed -n -E 's#.*<dimen name="([^"]*)">[0-9.]+%</dimen>.*#\1#p' "$f"); do
      grep -rl "@dimen/$n\b" "$d/res" | xargs -r sed -i "s#@dimen/$n\b#@fraction/$n#g"
    done
  done
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
    -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' \
    -e 's#<dimen name="([^"]*)">([0-9.]+)%</dimen>#<item type="fraction" name="\1">\2%</item>#g' {} +
  find "$d/res" -name '*.xml' -not -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
  res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    extra+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$extra" -J "$gen" -F "$out/resources.ap_"
