#!/usr/bin/env python3
"""Writes the plain placeholder resources the game loads into src/main/resources/.

Run from anywhere: python3 tools/make_resources.py   (standard library only)

Outputs
  1.pak .. 10.pak  PakLoader format, big-endian: short count, count x (int String.hashCode of
                   the entry name, int absolute offset, int size), then the data contiguous in
                   index order (pak 2 is streamed by offset, the others read back-to-back).
  multi.dat        int 6, 6 x writeUTF native language name, 6 x writeUTF text file ("en.dat").
  en.dat, en_ingame.dat
                   int count, count x writeUTF (Java modified UTF-8), from tools/texts/en.txt and
                   tools/texts/en_ingame.txt: one entry per line, index = line number - 1, the two
                   characters \\n stand for a line break. Append new entries as new lines.
  brand0.png .. brand2.png, demo.png
                   blank logos (1 and 2 shown with DevCredit: 1) and demo splash.
All images are one plain colour (PNG colour type 6), of the sizes the code cuts them into.

Menu texts (en.txt), index = line - 1
  0 unused | 1 game title | 2 first-play hint | 3 help "how to play" (%U title) | 4 help basics
  5/6 move-icon legend title/body | 7 Main menu | 8 Play | 9 Rankings | 10 Settings | 11 Help
  12 About | 13 Exit | 14 Options | 15 Paused | 16 Demo | 17 demo buy title | 18 Watch demo
  19 Continue | 20-23 play modes (20, 21 ranked; 22 practice; 23 training) | 24 fighter select
  25/26 overwrite warning body/title | 27 Game rules | 28 Options | 29 Rounds | 30 Time
  31 Unlimited | 32 sec | 33 Difficulty | 34-36 Easy/Normal/Hard | 37 Continues | 38 None
  39/40 music on/off | 41/42 unused | 43/44 vibration on/off | 45 crouch-key option label
  46/47 its values (35 is the third) | 48-50 control types EASY/NORMAL/HARD
  51/52 "<51> <type> <52>" confirm | 53-58 key-layout lines, two per control type (EASY, NORMAL,
  HARD) | 59-63 help items | 64-68 profile labels | 69-76, 77-84, 85-92, 93-100, 101-108
  profile values (8 fighters each, fields 64..68) | 109 About title | 110/111 about text with /
  without developer credit (%U title, %U version) | 112/113 unused | 114 Exit game? | 115 Quit to
  main menu? | 116 Enable sound? | 117 Yes | 118 No | 119-126 fighter names (library order)
  127 Loading... | 128 Press any key | 129 Please wait | 130 demo play info | 131/132 demo soft
  labels | 133/134 demo buy soft labels | 135/136 demo buy text with (%U URL) / without URL
  137 demo buy menu title | 138 buy entry | 139 upsell entry | 140/141 upsell text with (%U URL) /
  without URL | 142-149 move-list categories | 150 category menu title | 151-164 move notes
  165.. move names (appended later)

In-game texts (en_ingame.txt), index = line - 1
  0 Round | 1 pause text | 2 Fight! | 3 K.O. | 4 Time up | 5 Ring out | 6 You win | 7 You lose
  8 Draw | 9 Perfect | 10 Continue? | 11 Game over | 12 Enter your name | 13 New record
  14 Final round | 15 Wins | 16 training-move note | 17 Well done! | 18 Ready | 19 Please wait
  20-27 fighter names (library order, for the rankings)
"""
import os
import struct
import zlib

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
OUT = os.path.join(ROOT, 'src', 'main', 'resources')
TEXTS = os.path.join(ROOT, 'tools', 'texts')

# Library order of CharacterFigures (pak = index + 3) and its 14 part names.
FIGHTERS = ['AKIRA', 'KAGE', 'JEFRY', 'WOLF', 'JACKEY', 'SARA', 'LAU', 'PAI']
PARTS = ['HARA', 'MUNE', 'KAO', 'KATA_R', 'UDE_R', 'KATA_L', 'UDE_L',
         'KOSHI', 'MOMO_R', 'HIZA_R', 'ASHI_R', 'MOMO_L', 'HIZA_L', 'ASHI_L']


def png(w, h, argb):
    """A w x h PNG (RGBA) filled with one 0xAARRGGBB colour."""
    px = struct.pack('>BBBB', (argb >> 16) & 255, (argb >> 8) & 255, argb & 255, (argb >> 24) & 255)
    raw = (b'\0' + px * w) * h

    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def midi():
    """Silent Standard MIDI File: one track holding a one-beat rest and end-of-track."""
    track = b'\x60\xff\x2f\x00'
    return (b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96)
            + b'MTrk' + struct.pack('>I', len(track)) + track)


def blob():
    """Placeholder for an MBAC figure or BMP texture (the renderer stand-in only keeps bytes)."""
    return b'\0' * 16


def java_hash(s):
    """Java String.hashCode over UTF-16 code units."""
    units = s.encode('utf-16-be')
    h = 0
    for i in range(0, len(units), 2):
        h = (31 * h + (units[i] << 8 | units[i + 1])) & 0xFFFFFFFF
    return h - (1 << 32) if h >= 1 << 31 else h


def utf(s):
    """Java DataOutputStream.writeUTF: 2-byte length, then modified UTF-8."""
    b = bytearray()
    units = s.encode('utf-16-be')
    for i in range(0, len(units), 2):
        c = (units[i] << 8) | units[i + 1]
        if 0 < c < 0x80:
            b.append(c)
        elif c < 0x800:
            b += bytes([0xC0 | c >> 6, 0x80 | c & 63])
        else:
            b += bytes([0xE0 | c >> 12, 0x80 | (c >> 6) & 63, 0x80 | c & 63])
    if len(b) > 65535:
        raise ValueError('text too long')
    return struct.pack('>H', len(b)) + bytes(b)


def pak(entries):
    """entries: list of (file name, bytes) in index order."""
    pos = 2 + 12 * len(entries)
    head = struct.pack('>h', len(entries))
    for name, data in entries:
        head += struct.pack('>iii', java_hash(name), pos, len(data))
        pos += len(data)
    hashes = [java_hash(n) for n, _ in entries]
    assert len(set(hashes)) == len(hashes), 'hash clash'
    return head + b''.join(d for _, d in entries)


def read_texts(name):
    with open(os.path.join(TEXTS, name), encoding='utf-8') as f:
        lines = f.read().split('\n')
    if lines and lines[-1] == '':
        lines.pop()
    return [l.rstrip('\r').replace('\\n', '\n') for l in lines]


def text_file(lines):
    return struct.pack('>i', len(lines)) + b''.join(utf(l) for l in lines)


def main():
    files = {}
    files['1.pak'] = pak(
        [('music%d.mid' % i, midi()) for i in range(5)] + [
            ('portraits.png', png(160, 80, 0xFF808080)),  # 4x2 cells of 40x40
            ('cursor.png', png(40, 40, 0x80FFFF00)),      # one cell, translucent
            ('names.png', png(44, 80, 0xFFC0C0C0)),       # 8 frames 44x10
            ('softkeys.png', png(60, 12, 0xFFFFFFFF)),    # 5 frames 12x12; 12x12 cut at x=36
            ('unused.png', png(1, 1, 0)),
            ('icons.png', png(288, 12, 0xFFFFFFFF)),      # 24 frames 12x12
            ('digits.png', png(80, 14, 0xFFFFFFFF)),      # 10 frames 8x14
        ])
    files['2.pak'] = pak(
        [('unused%d.png' % i, png(1, 1, 0)) for i in range(4)] + [
            ('title.png', png(176, 220, 0x00000000)),     # lies over the background
            ('background.png', png(176, 220, 0xFF202838)),
            ('stage0.mbac', blob()), ('stage1.mbac', blob()), ('stage.bmp', blob()),
            ('stage2.mbac', blob()), ('stage3.mbac', blob()), ('face.bmp', blob()),
        ])
    for i, name in enumerate(FIGHTERS):
        files['%d.pak' % (i + 3)] = pak([('%s_%s1.mbac' % (p, name), blob()) for p in PARTS])
    langs = ['English', 'Fran\u00e7ais', 'Italiano', 'Deutsch', 'Espa\u00f1ol', 'Portugu\u00eas']
    files['multi.dat'] = (struct.pack('>i', len(langs)) + b''.join(utf(l) for l in langs)
                          + b''.join(utf('en.dat') for _ in langs))
    files['en.dat'] = text_file(read_texts('en.txt'))
    files['en_ingame.dat'] = text_file(read_texts('en_ingame.txt'))
    for i in range(3):
        files['brand%d.png' % i] = png(120, 60, 0xFF606060)
    files['demo.png'] = png(100, 80, 0xFF404040)
    os.makedirs(OUT, exist_ok=True)
    for name, data in sorted(files.items()):
        with open(os.path.join(OUT, name), 'wb') as f:
            f.write(data)
        print('%-14s %6d bytes' % (name, len(data)))


if __name__ == '__main__':
    main()
