#!/usr/bin/env python3
"""Swaps two resource type ids of package 0x7f in a linked resource file (.ap_).

Debian's aapt insists on attr being type 1, while the committed R.java gives anim type 1 and
attr type 4. public.xml pins anim to type 4 instead; this swaps 1 and 4 back everywhere a type
id stands: the type chunks and type names of resources.arsc, every reference and attribute id
in its entries, and the resource maps and values of every compiled XML file.

usage: swap-type-ids.py FILE.ap_ TYPE_A TYPE_B
"""
import struct
import sys
import zipfile

REFERENCE_TYPES = (0x01, 0x02, 0x07, 0x08)  # reference, attribute and their dynamic forms


def swap_id(ident, a, b):
    if ident >> 24 != 0x7f:
        return ident
    t = (ident >> 16) & 0xff
    if t == a:
        return (ident & 0xff00ffff) | (b << 16)
    if t == b:
        return (ident & 0xff00ffff) | (a << 16)
    return ident


def patch_u32(buf, pos, a, b):
    struct.pack_into('<I', buf, pos, swap_id(struct.unpack_from('<I', buf, pos)[0], a, b))


def patch_value(buf, pos, a, b):
    """pos is the start of a Res_value: size u16, res0 u8, dataType u8, data u32."""
    if buf[pos + 3] in REFERENCE_TYPES:
        patch_u32(buf, pos + 4, a, b)


def swap_type_names(buf, pool, a, b):
    count, _styles, flags, strings_start = struct.unpack_from('<IIII', buf, pool + 8)
    offsets = struct.unpack_from('<%dI' % count, buf, pool + struct.unpack_from('<H', buf, pool + 2)[0])
    utf8 = flags & 0x100

    def span(i):
        p = pool + strings_start + offsets[i]
        if utf8:
            p += 2 if buf[p] & 0x80 else 1
            n = buf[p] if not buf[p] & 0x80 else ((buf[p] & 0x7f) << 8) | buf[p + 1]
            p += 2 if buf[p] & 0x80 else 1
            return p, n
        n = struct.unpack_from('<H', buf, p)[0]
        return p + 2, 2 * n

    (pa, na), (pb, nb) = span(a - 1), span(b - 1)
    if na != nb:
        sys.exit('type names of %d and %d differ in length' % (a, b))
    buf[pa:pa + na], buf[pb:pb + nb] = bytes(buf[pb:pb + nb]), bytes(buf[pa:pa + na])


def patch_type_chunk(buf, start, a, b):
    header_size, size = struct.unpack_from('<HI', buf, start + 2)
    entry_count, entries_start = struct.unpack_from('<II', buf, start + 12)
    if buf[start + 9] & 0x01:
        sys.exit('sparse type chunks are not handled')
    for i in range(entry_count):
        offset = struct.unpack_from('<I', buf, start + header_size + 4 * i)[0]
        if offset == 0xffffffff:
            continue
        entry = start + entries_start + offset
        entry_size, flags = struct.unpack_from('<HH', buf, entry)
        if flags & 0x0001:
            patch_u32(buf, entry + 8, a, b)
            count = struct.unpack_from('<I', buf, entry + 12)[0]
            for m in range(count):
                item = entry + entry_size + 12 * m
                patch_u32(buf, item, a, b)
                patch_value(buf, item + 4, a, b)
        else:
            patch_value(buf, entry + entry_size, a, b)


def patch_arsc(data, a, b):
    buf = bytearray(data)
    pos = struct.unpack_from('<H', buf, 2)[0]
    while pos < len(buf):
        chunk_type, header_size, size = struct.unpack_from('<HHI', buf, pos)
        if chunk_type == 0x0200 and struct.unpack_from('<I', buf, pos + 8)[0] == 0x7f:
            swap_type_names(buf, pos + struct.unpack_from('<I', buf, pos + 268)[0], a, b)
            sub = pos + header_size
            while sub < pos + size:
                sub_type, _sub_header, sub_size = struct.unpack_from('<HHI', buf, sub)
                if sub_type in (0x0201, 0x0202):
                    if buf[sub + 8] == a:
                        buf[sub + 8] = b
                    elif buf[sub + 8] == b:
                        buf[sub + 8] = a
                    if sub_type == 0x0201:
                        patch_type_chunk(buf, sub, a, b)
                sub += sub_size
        pos += size
    return bytes(buf)


def patch_xml(data, a, b):
    buf = bytearray(data)
    pos = struct.unpack_from('<H', buf, 2)[0]
    while pos < len(buf):
        chunk_type, header_size, size = struct.unpack_from('<HHI', buf, pos)
        if chunk_type == 0x0180:
            for p in range(pos + header_size, pos + size, 4):
                patch_u32(buf, p, a, b)
        elif chunk_type == 0x0102:
            ext = pos + header_size
            attr_start, attr_size, attr_count = struct.unpack_from('<HHH', buf, ext + 8)
            for i in range(attr_count):
                patch_value(buf, ext + attr_start + i * attr_size + 12, a, b)
        elif chunk_type == 0x0104:
            patch_value(buf, pos + header_size + 4, a, b)
        pos += size
    return bytes(buf)


def main(path, a, b):
    with zipfile.ZipFile(path) as z:
        items = [(info, z.read(info)) for info in z.infolist()]
    with zipfile.ZipFile(path, 'w') as z:
        for info, data in items:
            if info.filename == 'resources.arsc':
                data = patch_arsc(data, a, b)
            elif info.filename.endswith('.xml') and data[:2] == b'\x03\x00':
                data = patch_xml(data, a, b)
            z.writestr(info, data)


if __name__ == '__main__':
    main(sys.argv[1], int(sys.argv[2], 0), int(sys.argv[3], 0))
