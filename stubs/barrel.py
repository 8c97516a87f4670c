#!/usr/bin/env python3
"""Stand-in for the barrel, the people counter that Exon reads on a serial port.

Not the device: a plain replacement written from the program's side of the line, so that the
program can run here. It opens one end of a socat pty pair (the other end is the program's
/dev/ttyUSB<n>), keeps a user and a total counter, the sensitivity and the LCD state, and answers
the program's one-character commands with the lines the program reads, each ending in "\r\n".

Usage: barrel.py PTY
On standard input it takes what the device does by itself:
  pass      a person passes: both counters up by one, then Total/User
  overflow  "overflow", then Total/User
  E10       a barrier error
  remote    the remote control's user reset: "User_remote _reset", user counter to 0
  quit      ends the stand-in
"""
import os
import select
import sys
import tty

fd = os.open(sys.argv[1], os.O_RDWR | os.O_NOCTTY)
tty.setraw(fd)
state = {"user": 0, "total": 0, "sensitivity": 1, "lcd": True}


def say(*lines):
    for line in lines:
        os.write(fd, (line + "\r\n").encode())
        print("barrel> " + line, flush=True)


def counters():
    say("Total:%d" % state["total"], "User:%d" % state["user"])


def command(char):
    if char == "q":
        counters()
    elif char in "123":
        state["sensitivity"] = int(char)
        say("sensitivity-" + char)
    elif char in "45":
        state["lcd"] = char == "5"
        say("lcd_on" if state["lcd"] else "lcd_off")
    elif char == "6":
        state["user"] = 0
        say("User_software_reset")
    elif char == "0":
        state["user"] = state["total"] = 0
        say("Master_software_reset")
    elif char == "9":
        say("*barrel stand-in", "sensitivity-%d" % state["sensitivity"], "ready")
    # "x" is the heartbeat: it has no answer.


def operator(line):
    if line == "pass":
        state["user"] += 1
        state["total"] += 1
        counters()
    elif line == "overflow":
        say("overflow")
        counters()
    elif line == "E10":
        say("E10")
    elif line == "remote":
        state["user"] = 0
        say("User_remote _reset")
    elif line == "quit":
        sys.exit(0)
    elif line:
        print("commands: pass, overflow, E10, remote, quit", flush=True)


print("barrel stand-in on %s; commands: pass, overflow, E10, remote, quit" % sys.argv[1], flush=True)
while True:
    ready, _, _ = select.select([fd, sys.stdin], [], [])
    if fd in ready:
        for byte in os.read(fd, 64).decode(errors="replace"):
            if byte != "x":
                print("barrel< " + byte, flush=True)
            command(byte)
    if sys.stdin in ready:
        text = sys.stdin.readline()
        if not text:
            sys.exit(0)
        operator(text.strip())
