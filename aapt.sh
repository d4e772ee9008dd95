# Run by Maven (exec plugin) from the project folder: unpacks the AARs that copy-dependencies left in
# target/dependency, puts their classes on the class path, makes R for the app and each library, and
# packs resources, manifest and assets into target/res.apk for Robolectric.
set -e
cd target
S= P=
for a in dependency/*.aar; do
  d=${a%.aar}
  unzip -qo $a -d $d
  unzip -qo $d/classes.jar -d classes
  [ -d $d/res ] && S="$S -S $d/res" && P=$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
done
sed -i 's/<id /<item type="id" /g' dependency/*/res/values*/*.xml
mkdir -p r
aapt p -fm --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $S -A ../src/main/assets \
 -I /usr/share/android-framework-res/framework-res.apk -J r -F res.apk --extra-packages ${P#:}
