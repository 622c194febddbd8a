#!/usr/bin/env bash
# Run by the pom at generate-sources: unpacks each AAR that Maven copied, puts its classes in the build output, links the
# app's and the AARs' resources with Debian's aapt2 against framework-res.apk, and generates R.
set -euo pipefail
T=$PWD/target
mkdir -p "$T/res" "$T/classes" "$T/generated-sources/r"
links=() packages=()
for file in "$T"/aar/*.aar; do
  name=$(basename "$file" .aar)
  aar=$T/aar/$name
  mkdir -p "$aar" && (cd "$aar" && jar xf "$file")
  if [ -f "$aar/classes.jar" ]; then (cd "$T/classes" && jar xf "$aar/classes.jar"); fi
  if [ -d "$aar/res" ]; then
    aapt2 compile --dir "$aar/res" -o "$T/res/$name.zip"
    links+=(-R "$T/res/$name.zip")
  fi
  if [ -s "$aar/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml")")
  fi
done
aapt2 compile --dir src/main/res -o "$T/res/app.zip"
aapt2 link -I /usr/share/android-framework-res/framework-res.apk --manifest src/main/AndroidManifest.xml \
  --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" "${links[@]}" -R "$T/res/app.zip" \
  -o "$T/resources.apk" --java "$T/generated-sources/r"
