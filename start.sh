#!/usr/bin/env bash
# Starts Glog: the stand-in server, then the MIDlet jar in MicroEmulator's phone window. Closing
# the window ends the server too. The camera stand-in plays CAMERA_FRAME, CAMERA_VIDEO and
# MICROPHONE_AUDIO (files; defaults in stubs/media). Needs a display (Xvfb serves where there is none).
set -euo pipefail
cd "$(dirname "$0")"
[ -f target/glog-1.0.jar ] || mvn -B -q package -DskipTests
phone="$HOME/.microemulator"
mkdir -p "$phone/filesystem/c:" "$phone/filesystem/e:"
java -cp target/glog-1.0-stubs.jar standin.StandInServer "$phone/standin-server" &
server=$!
trap 'kill $server' EXIT
for i in $(seq 100); do
    (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && break
    sleep 0.2
done
java -Djdk.net.hosts.file=stubs/hosts \
     -Djavax.net.ssl.trustStore="$phone/standin-server/server.p12" -Djavax.net.ssl.trustStorePassword=standin \
     -Dcamera.frame="${CAMERA_FRAME:-stubs/media/frame.jpg}" -Dcamera.video="${CAMERA_VIDEO:-stubs/media/video.3gp}" \
     -Dmicrophone.audio="${MICROPHONE_AUDIO:-stubs/media/audio.wav}" \
     -cp target/glog-1.0-stubs.jar:target/lib/microemulator-2.0.4.jar:target/lib/microemu-jsr-75-2.0.4.jar \
     org.microemu.app.Main --impl org.microemu.cldc.file.FileSystem --rms file --appclasspath target/glog-1.0.jar main.Glog
