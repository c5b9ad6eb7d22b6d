#!/usr/bin/env python3
"""Regenerates res/values/public.xml and ids.xml: every resource the project defines whose name is in the
committed padshop/R.java is pinned to R.java's number; every view id defined in XML is declared."""
import os, re, sys
root = os.path.normpath(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..'))
rjava = open(f'{root}/src/main/java/com/xiaomi/padshop/R.java').read()
R = {}
cur = None
for line in rjava.splitlines():
    m = re.match(r'\s*public static final class (\w+)', line)
    if m: cur = m.group(1); R.setdefault(cur, {}); continue
    m = re.match(r'\s*public static final int (\w+)\s*=\s*(-?\d+);', line)
    if m and cur: R[cur][m.group(1)] = int(m.group(2))
res = f'{root}/src/main/res'
defined = set(); ids = set()
for d in sorted(os.listdir(res)):
    base = d.split('-')[0]
    for f in sorted(os.listdir(f'{res}/{d}')):
        p = f'{res}/{d}/{f}'
        text = open(p, errors='replace').read() if f.endswith('.xml') else ''
        ids.update(re.findall(r'@\+id/(\w+)', text))
        if base == 'values':
            if f in ('public.xml', 'ids.xml'): continue
            for tag, name in re.findall(r'<(string|color|dimen|style|integer|bool|string-array|integer-array|array|attr|plurals)\s+name="([\w.]+)"', text):
                t = {'string-array': 'array', 'integer-array': 'array', 'plurals': 'plurals'}.get(tag, tag)
                defined.add((t, name))
            for t, name in re.findall(r'<item\s+type="(\w+)"\s+name="(\w+)"', text):
                defined.add((t, name))
            for name in re.findall(r'<attr\s+name="(\w+)"\s+format=', text):
                defined.add(('attr', name))
        else:
            defined.add((base, f.split('.')[0]))
for i in ids: defined.add(('id', i))
pub = []
for t, name in sorted(defined):
    rname = name.replace('.', '_')
    if rname in R.get(t, {}):
        pub.append(f'    <public type="{t}" name="{name}" id="0x{R[t][rname]:08x}"/>')
open(f'{res}/values/public.xml', 'w').write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' + '\n'.join(pub) + '\n</resources>\n')
pinned_ids = sorted(i for i in ids if i in R['id'])
open(f'{res}/values/ids.xml', 'w').write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' + ''.join(f'    <item type="id" name="{i}"/>\n' for i in pinned_ids) + '</resources>\n')
missing = sorted(f'{t}/{n}' for t, n in defined if n.replace('.', '_') not in R.get(t, {}))
if missing: print('not in R.java (free numbers):', ' '.join(missing))
print(f'{len(pub)} pinned, {len(pinned_ids)} ids')
