#!/bin/sh
# Unpacks each AAR that Maven copied into target/aar, puts its classes onto the class path and
# links the app's resources with every AAR's res through Debian's aapt, generating R for the app
# and for every AAR package. Called by maven-antrun-plugin in generate-sources.
# Arguments: <aar dir> <classes dir> <R source dir> <manifest> <app res> <framework-res.apk> <resources.ap_>
set -e
aars=$1 classes=$2 rdir=$3 manifest=$4 appres=$5 framework=$6 apk=$7
mkdir -p "$classes" "$rdir"
cd "$aars"
res='' pkgs=''
for a in *.aar; do
  d=${a%.aar}
  rm -rf "$d"; mkdir "$d"; (cd "$d" && unzip -q -o "../$a")
  if [ -f "$d/classes.jar" ]; then unzip -qq -o "$d/classes.jar" -d "$classes"; fi
  if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  if [ -n "$p" ]; then pkgs="$pkgs${pkgs:+:}$p"; fi
done
rm -rf "$classes/META-INF"
aapt package -f -m --auto-add-overlay -J "$rdir" -M "$manifest" -S "$appres" $res \
  -I "$framework" -F "$apk" --extra-packages "$pkgs"
