#!/bin/bash
# Stops the stand-ins that start.sh started and removes the network namespace and the veth pair.
stubs=$(cd "$(dirname "$0")" && pwd)
pkill -f "$stubs/(fires|server).py" || true
ip netns pids fires 2>/dev/null | xargs -r kill
ip link delete fires0 2>/dev/null || true
ip netns delete fires 2>/dev/null || true
true
