# Replacement for the app's servers: makes the solid-colour placeholder images they serve.
# Run in this folder: python3 mkimg.py
import struct, zlib

def png(name, w, h, rgb):
	def chunk(t, d):
		return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
	raw = (b'\0' + bytes(rgb) * w) * h
	open(name, 'wb').write(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
		+ chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))

def gif(name, w, h, rgb):
	# one-colour image, LZW with min code size 2: 4 = clear, 5 = end
	codes, table, nxt, size, cur = [(4, 3)], {}, 6, 3, 0
	for _ in range(w * h - 1):
		if (cur, 0) in table:
			cur = table[(cur, 0)]
			continue
		codes.append((cur, size))
		table[(cur, 0)] = nxt
		nxt += 1
		if nxt > 1 << size:
			size += 1
		cur = 0
	codes += [(cur, size), (5, size)]
	out, bits, nbits = bytearray(), 0, 0
	for c, s in codes:
		bits |= c << nbits
		nbits += s
		while nbits >= 8:
			out.append(bits & 255)
			bits >>= 8
			nbits -= 8
	if nbits:
		out.append(bits)
	data = b''.join(bytes([len(out[i:i + 255])]) + out[i:i + 255] for i in range(0, len(out), 255))
	open(name, 'wb').write(b'GIF89a' + struct.pack('<HHBBB', w, h, 0x80, 0, 0) + bytes(rgb) + b'\xff\xff\xff'
		+ b',' + struct.pack('<HHHHB', 0, 0, w, h, 0) + b'\x02' + data + b'\0;')

for n, c in [('red', (229, 115, 115)), ('green', (129, 199, 132)), ('blue', (100, 181, 246)), ('orange', (255, 183, 77))]:
	png(n + '.png', 240, 160, c)
png('video.png', 240, 135, (66, 66, 66))
png('head.png', 48, 48, (144, 202, 249))
png('app1.png', 64, 64, (255, 138, 101))
png('app2.png', 64, 64, (77, 182, 172))
gif('purple.gif', 240, 160, (149, 117, 205))
