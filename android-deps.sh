#!/bin/sh
# Fetches the libraries in android-deps.txt, unpacks their classes onto the class paths (test ones
# into target/test-classes) and builds the R classes and the resource package (target/app.apk).
set -e
mkdir -p target/classes target/test-classes && cd target
awk -F: 'BEGIN { s = "compile"; print "<project><modelVersion>4.0.0</modelVersion><groupId>d</groupId><artifactId>d</artifactId><version>1</version><dependencies>" }
  /^# test/ { s = "test" }
  /^[^#]/ { printf "<dependency><groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version><type>%s</type><scope>%s</scope><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>\n", $1, $2, $3, $4, s }
  END { print "</dependencies></project>" }' ../android-deps.txt > deps.xml
mvn -q -B -f deps.xml org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies \
  -Dmdep.useSubDirectoryPerScope=true -DoutputDirectory=deps
unjar() { unzip -qo "$1" -x module-info.class 'META-INF/versions/*' -d "$2" 2>/dev/null; }
rm -rf res gen && mkdir res gen
for scope in compile test; do
  out=classes; [ $scope = test ] && out=test-classes
  for f in deps/$scope/*; do
    case $f in
      *.jar) unjar $f $out ;;
      *.aar)
        n=res/$(basename $f .aar)
        unzip -qo $f classes.jar 'libs/*' R.txt 'res/*' AndroidManifest.xml -d $n 2>/dev/null || true
        for j in $n/classes.jar $n/libs/*.jar; do if [ -f $j ]; then unjar $j $out; fi; done
        if [ $scope = compile ] && [ -s $n/R.txt ]; then
          if [ -d $n/res ]; then S="$S -S $n/res"; fi
          P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $n/AndroidManifest.xml)"
        fi ;;
    esac
  done
done
# Debian's aapt (API 29) knows no <id> element and no android:lStar.
find res -path '*/res/*.xml' | xargs sed -i -e 's/<id name=/<item type="id" name=/' -e 's#</id>#</item>#' -e '/android:lStar/d'
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $S \
  --extra-packages ${P#:} -I /usr/share/android-framework-res/framework-res.apk -J gen -F app.apk
rm gen/rs/sonic/tester/R.java
javac -nowarn -d classes $(find gen -name R.java)
