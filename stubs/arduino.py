#!/usr/bin/env python3
# Stand-in for the Arduino board: serves the library's "key:value\n" lines on a pseudo-terminal
# linked at the path given as its one argument, until it is killed. It keeps the value of each
# "key:value" line and answers a request "key:" with "key:<kept value>"; an unknown key goes unanswered.
import os, pty, sys, tty

master, slave = pty.openpty()
tty.setraw(slave)  # the slave stays open, so the library can close and reopen the link
link = sys.argv[1]
if os.path.lexists(link):
    os.remove(link)
os.symlink(os.ttyname(slave), link)

values = {}
buffer = b""
while True:
    buffer += os.read(master, 1024)
    *lines, buffer = buffer.split(b"\n")
    for line in lines:
        key, _, value = line.partition(b":")
        if value:
            values[key] = value
        elif key in values:
            os.write(master, key + b":" + values[key] + b"\n")
