#!/usr/bin/env bash
# Run by Maven (generate-sources): unzips the AARs that Maven copied to target/aar, puts their
# classes in target/classes (for javac and the tests) and target/aar-jars (for kotlinc), and
# compiles the app's resources with theirs into target/resources.ap_ and R.java with Debian's aapt.
set -euo pipefail
base=$(cd "$(dirname "$0")" && pwd)
target=$base/target
res=(-S "$base/src/main/res")
packages=()
mkdir -p "$target/aar-jars" "$target/classes" "$target/generated-sources/r"
for aar in "$target"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$target/aars/$name
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    cp "$dir/classes.jar" "$target/aar-jars/$name.jar"
    (cd "$target/classes" && jar xf "$dir/classes.jar")
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/resources.ap_"
