#!/bin/bash
# The Equinox host: the Eclipse 4.27 bundles from Maven Central (target/plugins, copied by `mvn package`),
# the few plain jars wrapped as bundles with bnd, this plug-in and the stand-in bundles of stubs/.
#   host/host.sh start   builds, then starts the workbench with the plug-in on an empty workspace in a
#                        temporary folder, under Xvfb when no DISPLAY is set; it runs until the workbench is closed.
#   host/host.sh test    runs the in-host tests (src/test/java/**/*HostTest.java) inside that workbench;
#                        called by `mvn verify` (integration-test phase) after the bundles are packed.
set -e
cd "$(dirname "$0")/.."
T=$PWD/target
mode=${1:-start}
if [ -z "$DISPLAY" ]; then exec xvfb-run -a -s "-screen 0 1600x1000x24" "$0" "$mode"; fi
[ "$mode" = start ] && mvn -B -q package -DskipTests

wrap() { # wrap <jar> <bsn> <version> [bnd lines...]: a plain jar as an OSGi bundle
  local jar=$1 bsn=$2 ver=$3; shift 3
  [ -f $T/plugins-wrapped/$bsn-$ver.jar ] && return
  mkdir -p $T/plugins-wrapped $T/bnd
  { echo "Bundle-SymbolicName: $bsn"; echo "Bundle-Version: $ver"; echo "-exportcontents: *;version=$ver"; echo "-noee: true"
    for l in "$@"; do echo "$l"; done; } > $T/bnd/$bsn.bnd
  java -jar $T/tools/biz.aQute.bnd-6.4.1.jar wrap -f -p $T/bnd/$bsn.bnd -b $bsn -v $ver -o $T/plugins-wrapped/$bsn-$ver.jar $T/towrap/$jar
}
wrap jakarta.annotation-api-1.3.5.jar javax.annotation 1.3.5 "Import-Package: *"
wrap batik-css-1.16.jar org.apache.batik.css 1.16.0 "Import-Package: org.w3c.dom.smil;resolution:=optional,org.w3c.dom.svg;resolution:=optional,*"
wrap batik-util-1.16.jar org.apache.batik.util 1.16.0 "Import-Package: org.w3c.dom.smil;resolution:=optional,org.w3c.dom.svg;resolution:=optional,*"
wrap batik-constants-1.16.jar org.apache.batik.constants 1.16.0
wrap batik-i18n-1.16.jar org.apache.batik.i18n 1.16.0
wrap xmlgraphics-commons-2.8.jar org.apache.xmlgraphics 2.8.0 "Import-Package: *;resolution:=optional"
wrap commons-jxpath-1.3.jar org.apache.commons.jxpath 1.3.0 "Import-Package: javax.servlet*;resolution:=optional,org.apache.commons.beanutils*;resolution:=optional,org.jdom*;resolution:=optional,*"

RUN=${RUN:-$(mktemp -d)}
mkdir -p $RUN/config $RUN/ws
# the plug-in comes after the platform, so that its search result page and launch tab group win over the platform's
jars=$( (ls $T/plugins/*.jar $T/plugins-wrapped/*.jar; ls $T/com.raltetor.svassist-1.0.0*.jar) | grep -v -e '/org.eclipse.osgi-' -e -tests.jar)
[ "$mode" = test ] && jars="$jars $T/com.raltetor.svassist-1.0.0-tests.jar"
bundles=
for j in $jars; do
  mf=$(unzip -p $j META-INF/MANIFEST.MF | tr -d '\r')
  case "$mf" in
    *Fragment-Host:*) s= ;;
    *Bundle-SymbolicName:\ org.apache.felix.scr*) s=@2:start ;;
    *Bundle-SymbolicName:\ org.eclipse.equinox.common*|*Bundle-SymbolicName:\ org.eclipse.equinox.event*) s=@2:start ;;
    *Bundle-SymbolicName:\ org.eclipse.core.runtime*) s=@4:start ;;
    *) s= ;;
  esac
  bundles="$bundles${bundles:+,}reference:file:$j$s"
done
{ echo "osgi.framework=file:$(ls $T/plugins/org.eclipse.osgi-*.jar)"
  echo "osgi.bundles=$bundles"
  echo "osgi.bundles.defaultStartLevel=4"
  echo "eclipse.application=org.eclipse.ui.ide.workbench"
  echo "osgi.instance.area.default=file:$RUN/ws/"
} > $RUN/config/config.ini

launch() {
  ${LAUNCH_TIMEOUT:+timeout $LAUNCH_TIMEOUT} java -Dosgi.install.area=file:$RUN/install/ -Dsvassist.bin=$PWD/stubs/bin "$@" \
    -jar $T/tools/org.eclipse.equinox.launcher-1.6.400.jar \
    -configuration file:$RUN/config/ -data $RUN/ws -application org.eclipse.ui.ide.workbench \
    -perspective com.raltetor.svassist.perspective -consoleLog -nosplash
}
if [ "$mode" = test ]; then
  classes=$(cd $T/test-classes && find . -name '*HostTest.class' | sed 's|^\./||; s|\.class$||; s|/|.|g' | grep -E "${HOST_TESTS:-.}" | sort | tr '\n' ',')
  rm -f $RUN/result.txt
  LAUNCH_TIMEOUT=55m launch -Dsvassist.tests="$classes" -Dsvassist.result=$RUN/result.txt || true
  echo "workspace log: $RUN/ws/.metadata/.log"
  grep -A3 "^!ENTRY com.raltetor" $RUN/ws/.metadata/.log 2>/dev/null | cut -c1-300 | head -60 || true
  [ -f $RUN/result.txt ] || { echo "in-host tests did not run"; exit 1; }
  cat $RUN/result.txt
  grep -q '^failed=0$' $RUN/result.txt
else
  echo "workspace: $RUN/ws (log: $RUN/ws/.metadata/.log)"
  launch
fi
