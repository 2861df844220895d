#!/bin/bash
# Unpacks each AAR given after the framework resources, puts its classes on the class path and
# builds the app's resources and the R classes of the libraries with aapt.
set -e
mkdir -p target/aar target/classes target/generated-sources/r
framework=$1; shift
res=(-S src/main/res)
packages=
for aar in "$@"; do
    dir=target/aar/$(basename "$aar" .aar)
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d target/classes -x 'META-INF/*'; fi
    if [ -d "$dir/res/values" ]; then
        # aapt 1 does not know the short form of an id
        find "$dir/res" -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
        res+=(-S "$dir/res")
        packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" "${res[@]}" \
    --extra-packages "${packages#:}" -J target/generated-sources/r -F target/resources.ap_
# The app's own R is src/main/java/com/alnolor/R.java
rm target/generated-sources/r/com/alnolor/R.java
