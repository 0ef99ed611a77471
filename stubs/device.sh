#!/bin/sh
# Starts the robot STAND-IN (DeviceStandIn.java) behind a pseudo-terminal linked at /dev/ttyUSB9,
# which the program lists as the serial port ttyUSB9. It keeps running, with its state, across
# disconnects. Arguments: [link, default /dev/ttyUSB9] [firmware version] [ms between run messages]
LINK=${1:-/dev/ttyUSB9}
DIR=$(cd "$(dirname "$0")" && pwd)
exec socat PTY,link="$LINK",raw,echo=0,ignoreeof EXEC:"java $DIR/DeviceStandIn.java ${2:-5.02} ${3:-20}"
