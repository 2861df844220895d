#!/usr/bin/env python3
"""Stand-in for the remote server (which commands fires and is not rebuilt): DLE-framed packets
over TCP on 127.0.0.1, port 8000, for the accounts and their fires in the data file given. It logs
on, lists an account's fires, reports their states and keeps what set fire state and set desired
temperature change."""
import json
import socketserver
import struct
import sys
import threading
import zlib

PORT = 8000
DLE, STX, ETX = 0x10, 0x02, 0x03
START = 0x11223344
LOG_ON, LIST_FIRES, SET_FIRE_STATE, SET_DESIRED_TEMP, GET_STATES = 1, 2, 3, 4, 5
REPLY_LOG_ON, REPLY_LIST_FIRES, REPLY_STATUS = 1, 2, 3

accounts = json.load(open(sys.argv[1]))['accounts']
lock = threading.Lock()


def read_frame(stream):
    """The unstuffed body of the next frame, or None when the connection ends."""
    if stream.read(1) != bytes([DLE]) or stream.read(1) != bytes([STX]):
        return None
    body = bytearray()
    while True:
        byte = stream.read(1)
        if not byte:
            return None
        if byte[0] == DLE:
            byte = stream.read(1)
            if byte and byte[0] == ETX:
                return bytes(body)
            if not byte or byte[0] != DLE:
                return None
        body += byte


def packet(command, data):
    body = struct.pack('<III', START, command, len(data)) + data
    body += struct.pack('<I', zlib.crc32(body))
    return bytes([DLE, STX]) + body.replace(bytes([DLE]), bytes([DLE, DLE])) + bytes([DLE, ETX])


def status(fire):
    flags = (1 if fire['connected'] else 0) | (2 if fire['on'] else 0)
    return packet(REPLY_STATUS, struct.pack('<IIHH', fire['serial'], flags, fire['desired'], fire['current']))


class Handler(socketserver.StreamRequestHandler):
    def handle(self):
        account = None
        while True:
            body = read_frame(self.rfile)
            if body is None:
                return
            if len(body) < 16 or struct.unpack('<I', body[-4:])[0] != zlib.crc32(body[:-4]):
                continue
            start, command, length = struct.unpack('<III', body[:12])
            data = body[12:12 + length]
            with lock:
                if command == LOG_ON:
                    username, password = data.split(b'\0')[:2]
                    account = next((a for a in accounts if a['username'].encode() == username
                                    and a['password'].encode() == password), None)
                    self.wfile.write(packet(REPLY_LOG_ON, bytes([1 if account else 0])))
                elif account is None:
                    continue
                elif command == LIST_FIRES:
                    self.wfile.write(packet(REPLY_LIST_FIRES, b''.join(
                        struct.pack('<I', f['serial']) + f['name'].encode() + b'\0' for f in account['fires'])))
                elif command == GET_STATES:
                    for fire in account['fires']:
                        self.wfile.write(status(fire))
                elif command in (SET_FIRE_STATE, SET_DESIRED_TEMP):
                    serial, = struct.unpack('<I', data[:4])
                    fire = next((f for f in account['fires'] if f['serial'] == serial), None)
                    if fire is None:
                        continue
                    if command == SET_FIRE_STATE:
                        fire['on'] = data[4] == 1
                    else:
                        fire['desired'], = struct.unpack('<H', data[4:6])
                    self.wfile.write(status(fire))


class Server(socketserver.ThreadingTCPServer):
    allow_reuse_address = True
    daemon_threads = True


if __name__ == '__main__':
    with Server(('127.0.0.1', PORT), Handler) as server:
        print('ready', flush=True)
        server.serve_forever()
