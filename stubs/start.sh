#!/bin/bash
# Starts the stand-ins (README): the fires (fires.py, fires.json) in the network namespace "fires",
# joined to this host by a veth pair (this side 10.77.0.1/24), and the remote server (server.py,
# server.json) on 127.0.0.1. Run again, it starts them afresh. With a command after it, it runs the
# command with the stand-ins up, then stops them and exits with the command's status.
set -e
stubs=$(cd "$(dirname "$0")" && pwd)
bash "$stubs/stop.sh"
ip netns add fires
ip link add fires0 type veth peer name fires1 netns fires
ip addr add 10.77.0.1/24 dev fires0
ip link set fires0 up
ip netns exec fires ip link set lo up
ip netns exec fires ip link set fires1 up
for address in $(python3 -c 'import json, sys; print(*(f["ip"] for f in json.load(open(sys.argv[1]))))' "$stubs/fires.json"); do
    ip netns exec fires ip addr add "$address/24" dev fires1
done
ip netns exec fires python3 "$stubs/fires.py" "$stubs/fires.json" > /tmp/fires-stand-in.log 2>&1 &
python3 "$stubs/server.py" "$stubs/server.json" > /tmp/server-stand-in.log 2>&1 &
for log in /tmp/fires-stand-in.log /tmp/server-stand-in.log; do
    for i in $(seq 50); do grep -q ready "$log" && break; sleep 0.1; done
    grep -q ready "$log" || { cat "$log"; exit 1; }
done
if [ $# -gt 0 ]; then
    set +e
    "$@"
    status=$?
    bash "$stubs/stop.sh"
    exit $status
fi
