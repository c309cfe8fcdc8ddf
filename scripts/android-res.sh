#!/usr/bin/env bash
# Build step run by Maven in generate-sources: unpacks the AARs that target/aars holds, puts
# their classes on the class paths, and has Debian's aapt (v1) make R and the resource apk
# that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1: folder of .aar files, $2: folder to unpack them to, $3: class folder
    local aar name
    for aar in "$1"/*.aar; do
        name=$(basename "$aar" .aar)
        rm -rf "$2/$name"
        unzip -qo "$aar" -d "$2/$name"
        for jar in "$2/$name"/classes.jar "$2/$name"/libs/*.jar; do
            [[ -f $jar ]] || continue
            unzip -qqo "$jar" -d "$3" -x 'META-INF/*' '*module-info.class' >/dev/null 2>&1 || [[ $? == 11 ]]
        done
    done
}

# Resources that aapt v1 refuses, rewritten in the unpacked copies.
rewrite_res() { # $1: res folder
    local f
    while IFS= read -r f; do
        sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g;
                   s#(<attr[^>]* name="android:[^"]*")\s+format="[^"]*"#\1#g;
                   s#(<attr) format="[^"]*"( name="android:[^"]*")#\1\2#g' "$f"
    done < <(find "$1" -path '*/values*/*.xml')
    while IFS= read -r f; do
        sed -i 's#="@id/#="@+id/#g' "$f"
    done < <(find "$1" -name '*.xml' -not -path '*/values*/*')
}

stamp=$T/.android-res.stamp
if [[ -f $stamp && -z $(find pom.xml scripts src/main/AndroidManifest.xml src/main/res -newer "$stamp" 2>/dev/null | head -1) ]]; then
    exit 0
fi

mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/aar $T/aar-test
unpack $T/aars/main $T/aar $T/classes
unpack $T/aars/test $T/aar-test $T/test-classes

res_args=(-S src/main/res)
packages=()
for dir in $T/aar/*/; do
    if [[ -d $dir/res ]]; then
        rewrite_res "$dir/res"
        res_args+=(-S "$dir/res")
    fi
    [[ -f $dir/R.txt && -s $dir/R.txt ]] && packages+=("$dir")
done

rm -rf $T/generated-sources/r/*
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml "${res_args[@]}" \
    -I "$FRAMEWORK" \
    -J $T/generated-sources/r -F $T/resources.ap_ --output-text-symbols $T

# Each library's R holds its own symbols with the ids of the merged table, as the Android build does.
for dir in "${packages[@]}"; do
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [[ -n $pkg && $pkg != id.cytenor ]] || continue
    out=$T/generated-sources/r/${pkg//.//}
    mkdir -p "$out"
    awk -v pkg="$pkg" '
        FNR == NR { key = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[key] = v; next }
        { key = $2 " " $3; if (!(key in val) || seen[key]++) next
          types[$2] = 1; lines[$2] = lines[$2] "    public static " $1 " " $3 " = " val[key] ";\n" }
        END { print "package " pkg ";\n\npublic final class R {"
              for (t in types) printf "  public static final class %s {\n%s  }\n", t, lines[t]
              print "}" }' $T/R.txt "$dir/R.txt" > "$out/R.java"
done
touch "$stamp"
