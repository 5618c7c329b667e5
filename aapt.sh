#!/bin/sh
# Run by Maven (exec-maven-plugin) before compiling: unpacks the AARs that the dependency plugin
# copied, puts their classes on the class paths, rewrites the aapt2-only syntax of their resources
# for Debian's aapt, and links the app's resources with theirs into the R classes
# (target/generated-sources/r) and the resource package that Robolectric loads (target/resources.ap_).
set -e
res="-S src/main/res"
for a in target/aar/*.aar target/test-aar/*.aar; do
    d=${a%.aar}
    mkdir -p "$d"
    unzip -qo "$a" -d "$d"
    case $a in target/aar/*) out=target/classes ;; *) out=target/test-classes ;; esac
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -d $out; fi
    done
    if [ -d "$d/res" ]; then
        find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's/<id name="([^"]*)"\/>/<item type="id" name="\1"\/>/g; s/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
        find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's/="@id\//="@+id\//g' {} +
        res="$res -S $d/res"
    fi
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk $res -J target/generated-sources/r \
    -F target/resources.ap_ --extra-packages androidx.appcompat:androidx.appcompat.resources:androidx.cardview:androidx.constraintlayout.widget:androidx.coordinatorlayout:androidx.core:androidx.drawerlayout:androidx.fragment:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:com.google.android.material:androidx.recyclerview:androidx.savedstate:androidx.transition:androidx.viewpager2
