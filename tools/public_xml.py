#!/usr/bin/env python3
"""Writes res/values/public.xml from the checked-in R.java so aapt gives every app resource the same id."""
import re, sys
src = open(sys.argv[1]).read()
out = ['<?xml version="1.0" encoding="utf-8"?>', '<!-- generated from R.java by tools/public_xml.py: pins the checked-in ids -->', '<resources>']
for m in re.finditer(r'static final class (\w+) \{(.*?)\n\s*\}', src, re.S):
    for f, v in re.findall(r'int (\w+) = (\d+);', m.group(2)):
        # a style's R field has '_' where its resource name has '.'
        name = f.replace('_', '.') if m.group(1) == 'style' else f
        out.append('    <public type="%s" name="%s" id="0x%08x" />' % (m.group(1), name, int(v)))
out.append('</resources>')
open(sys.argv[2], 'w').write('\n'.join(out) + '\n')
