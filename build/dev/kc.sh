#!/bin/bash
# Dev tool: one kotlinc pass over target/src-main as the build runs it (after a mvn build has laid target/).
# Direct kotlinc over target/src-main of the repo in the current directory (after `mvn -o -q generate-sources`
# or a full build has run once there). Usage: kc.sh <log file> [out dir]
B=$(git rev-parse --show-toplevel); cd "$B"
OUT=${2:-$B/target/kc-out}
rm -rf $OUT
[ -f target/kotlin-cp.txt ] || { echo "run a mvn build here first (target/kotlin-cp.txt missing)"; exit 2; }
java -Xmx3g -cp $(sed "s#/root/.m2#$HOME/.m2#g" "$B/build/dev/kotlinc-classpath.txt") org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -d $OUT -classpath $(cat target/kotlin-cp.txt) -no-stdlib -no-reflect -Xskip-metadata-version-check -Xnullability-annotations=@android.annotation:warn -jvm-target 11 \
 -Xplugin=target/kotlin-plugins/kotlin-android-extensions.jar -Xplugin=target/kotlin-plugins/kotlin-parcelize-compiler.jar \
 -P plugin:org.jetbrains.kotlin.android:package=com.telvaro.general -P "plugin:org.jetbrains.kotlin.android:variant=main;$B/src/main/res" -P plugin:org.jetbrains.kotlin.android:features=views \
 -nowarn target/src-main target/generated-sources/r $([ -d target/generated-sources/apt ] && echo target/generated-sources/apt) > $1 2>&1
echo kotlinc rc=$?
