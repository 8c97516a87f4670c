#!/usr/bin/env bash
# Starts Exon with its stand-ins: a socat pty pair whose near end is linked as /dev/ttyUSB<n>
# (the barrel's port), an SMTP server on 127.0.0.1:587 (Debian's python3-aiosmtpd, messages in
# smtp.log) and the program; the barrel stand-in (stubs/barrel.py) then runs in the foreground
# and takes the operator's commands. Everything it started ends with it.
# Run it from the project's root, on a desktop with a system tray.
set -u
cd "$(dirname "$0")/.."
n=0
while [ -e /dev/ttyUSB$n ]; do n=$((n + 1)); done
far=$(mktemp -u /tmp/exon-barrel.XXXXXX)
pids=()
trap 'kill "${pids[@]}" 2>/dev/null' EXIT
socat PTY,link=/dev/ttyUSB$n,raw,echo=0 PTY,link="$far",raw,echo=0 & pids+=($!)
/usr/bin/python3 -m aiosmtpd -n -l 127.0.0.1:587 > smtp.log 2>&1 & pids+=($!)
while [ ! -e "$far" ]; do sleep 0.1; done
mvn -q compile exec:java > exon.log 2>&1 & pids+=($!)
echo "Exon started on /dev/ttyUSB$n (log in exon.log, mail in smtp.log)"
python3 stubs/barrel.py "$far"
