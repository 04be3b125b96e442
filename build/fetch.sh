#!/bin/sh
# Fetches the support library's AARs and unpacks each into build/target/aar/<name>/
# (classes.jar and res/), then joins their classes into build/target/support-classes.jar.
# Run once before the app's Maven build.
set -e
cd "$(dirname "$0")"
mvn -q dependency:copy-dependencies
rm -rf target/aar target/classes-all
mkdir -p target/aar target/classes-all
for f in target/deps/*.aar; do
  n=$(basename "$f" .aar)
  mkdir -p "target/aar/$n"
  (cd "target/aar/$n" && jar xf "../../deps/$n.aar")
  case "$n" in
    monitor-*) ;;
    *) [ -f "target/aar/$n/classes.jar" ] && (cd target/classes-all && jar xf "../aar/$n/classes.jar") ;;
  esac
done
rm -rf target/classes-all/META-INF
jar cf target/support-classes.jar -C target/classes-all .
