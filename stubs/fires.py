#!/usr/bin/env python3
"""Stand-in for the fires (a device, not rebuilt): answers the fire protocol on UDP port 3300 for
each fire in the data file given, from that fire's own address, and keeps each fire's state.
Run it in the network namespace that start.sh makes."""
import json
import select
import socket
import sys

PORT = 3300
SEARCH, STATUS, TIMERS, NEW_SET_TEMP = 0x50, 0x31, 0x35, 0x57
# command: (acknowledgement, state key, value)
SWITCHES = {
    0x39: (0x8D, 'on', 1), 0x3A: (0x8F, 'on', 0),
    0x37: (0x89, 'fan_boost', 1), 0x38: (0x8B, 'fan_boost', 0),
    0x56: (0x61, 'flame_effect', 1), 0x55: (0x60, 'flame_effect', 0),
}
TIMER_SWITCHES = {0x52: (0x63, 'timer1', 1), 0x51: (0x62, 'timer1', 0),
                  0x54: (0x65, 'timer2', 1), 0x53: (0x64, 'timer2', 0)}


def frame(kind, data=b''):
    return bytes([0x47, kind, len(data)]) + data.ljust(11, b'\0') + bytes([0x46])


def bound_socket(address):
    sock = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
    sock.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
    sock.bind((address, PORT))
    return sock


def answer(fire, kind, data):
    if kind == STATUS:
        return frame(0x80, bytes([0, fire['on'], fire['fan_boost'], fire['flame_effect'],
                                  fire['desired'], fire['current']]))
    if kind == TIMERS:
        return frame(0x86, bytes(fire['timer1'] + fire['timer2']))
    if kind == NEW_SET_TEMP:
        fire['desired'] = data[0]
        return frame(0x66)
    if kind in SWITCHES:
        ack, key, value = SWITCHES[kind]
        fire[key] = value
        return frame(ack)
    if kind in TIMER_SWITCHES:
        ack, key, value = TIMER_SWITCHES[kind]
        fire[key][0] = value
        return frame(ack)
    return None


def main():
    fires = json.load(open(sys.argv[1]))
    search = bound_socket('')
    by_socket = {bound_socket(fire['ip']): fire for fire in fires}
    print('ready', flush=True)
    while True:
        for sock in select.select([search] + list(by_socket), [], [])[0]:
            packet, sender = sock.recvfrom(1024)
            if len(packet) < 15 or packet[0] != 0x47 or packet[14] != 0x46:
                continue
            kind, data = packet[1], packet[3:3 + packet[2]]
            if sock is search:
                if kind == SEARCH:
                    for fire_socket, fire in by_socket.items():
                        reply = fire['serial'].to_bytes(4, 'big') + fire['pin'].to_bytes(2, 'big')
                        fire_socket.sendto(frame(0x90, reply), sender)
                continue
            reply = answer(by_socket[sock], kind, data)
            print(by_socket[sock]['serial'], hex(kind), 'from', sender, flush=True)
            if reply:
                sock.sendto(reply, sender)


if __name__ == '__main__':
    main()
