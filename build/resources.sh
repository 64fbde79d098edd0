#!/bin/bash
# Android resource step of the Maven build (generate-sources), run from the project's root.
# Unpacks the AARs that target/aars.txt lists, puts their classes into target/classes, compiles the
# app's and the libraries' resources with Debian's aapt into target/app.ap_, writes each library's
# R class from the merged symbols, checks that the hand-written R.java matches aapt's ids, and writes
# Robolectric's test_config.properties.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/gen" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/gen/app" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

LIB_RES=()
: > "$T/aar/symbols.txt"
for aar in $(tr ':' '\n' < "$T/aars.txt" | grep '\.aar$'); do
    dir="$T/aar/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || true
    done
    if [ -d "$dir/res" ]; then
        # Library values that aapt v1 rejects
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
            -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' {} +
        LIB_RES+=(-S "$dir/res")
    fi
    package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    if [ -s "$dir/R.txt" ]; then echo "$package $dir/R.txt" >> "$T/aar/symbols.txt"; fi
done

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${LIB_RES[@]}" -I "$FRAMEWORK" \
    -J "$T/gen/app" --output-text-symbols "$T/gen" -F "$T/app.ap_"

# Each library's R class holds the names of its own R.txt with the merged values
sort -u "$T/aar/symbols.txt" | while read -r package symbols; do
    out="$T/generated-sources/r/${package//.//}/R.java"
    mkdir -p "$(dirname "$out")"
    awk -v package="$package" '
        FNR == NR { key = $2 " " $3; value[key] = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", value[key]); kind[key] = $1; next }
        { key = $2 " " $3; if (key in value && !(key in seen)) { seen[key] = 1; types[$2] = types[$2] "        public static " kind[key] " " $3 " = " value[key] ";\n" } }
        END {
            print "package " package ";\n\npublic final class R {"
            for (t in types) print "    public static final class " t " {\n" types[t] "    }"
            print "}"
        }' "$T/gen/R.txt" "$symbols" > "$out"
done

# The hand-written R.java must keep the ids that aapt gives
awk '
    FNR == NR { id[$2 " " $3] = $4; next }
    /static final class/ { type = $5 }
    /public static int/ { name = $4; value = $6; sub(/;/, "", value)
        if (id[type " " name] != value) { print "R.java: " type "." name " is " value ", aapt gives " id[type " " name]; bad = 1 } }
    END { exit bad }' "$T/gen/R.txt" src/main/java/com/belvaren/R.java

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
android_custom_package=com.belvaren
EOF
