#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: pins every resource that res/ defines to the id the
first commit's hand-made R classes give it, so the numeric ids in the code keep their values.
Every id that the code looks up (R.id.x) is declared here too; layouts use them with @+id.
Run it again after adding resources: python3 tools/gen_public_xml.py
"""
import os, re, sys
from xml.etree import ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
JAVA = os.path.join(ROOT, 'src/main/java')
RES = os.path.join(ROOT, 'src/main/res')
R_FILES = ['com/wellebex/qii/R.java', 'com/wellebex/quotewidget/R.java']
OUT = os.path.join(RES, 'values/public.xml')


def pinned_ids():
    ids = {}
    for rel in R_FILES:
        kind = None
        for line in open(os.path.join(JAVA, rel), encoding='utf-8'):
            m = re.match(r'\s*public static final class (\w+)', line)
            if m:
                kind = m.group(1)
                continue
            m = re.match(r'\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+);', line)
            if m and kind != 'styleable':
                ids.setdefault((kind, m.group(1)), m.group(2))
    return ids


def defined():
    found = set()
    for folder in sorted(os.listdir(RES)):
        path = os.path.join(RES, folder)
        kind = folder.split('-')[0]
        for name in sorted(os.listdir(path)):
            if kind != 'values':
                found.add((kind, name.split('.')[0]))
                if kind == 'layout':
                    text = open(os.path.join(path, name), encoding='utf-8').read()
                    found.update(('id', i) for i in re.findall(r'@\+id/(\w+)', text))
                continue
            if name == 'public.xml':
                continue
            for el in ET.parse(os.path.join(path, name)).getroot().iter():
                tag, res_name = el.tag, el.get('name')
                if tag in ('resources', 'declare-styleable', 'skip') or not res_name:
                    continue
                if tag == 'item' and el.get('type'):
                    tag = el.get('type')
                elif tag.endswith('-array'):
                    tag = 'array'
                elif tag == 'item':
                    continue
                found.add((tag, res_name.replace('.', '_')))
    return found


def main():
    ids = pinned_ids()
    have = defined()
    used = set()
    for base, _, names in os.walk(JAVA):
        for name in names:
            if name.endswith('.java') and name != 'R.java':
                text = open(os.path.join(base, name), encoding='utf-8').read()
                used.update(re.findall(r'(?<!android\.)\bR\.id\.(\w+)', text))
    declared = sorted(used)
    have.update(('id', n) for n in declared)
    lines = ['<?xml version="1.0" encoding="utf-8"?>',
             '<!-- Written by tools/gen_public_xml.py; do not edit by hand. -->', '<resources>']
    lines += ['    <item type="id" name="%s"/>' % n for n in declared]
    for kind, name in sorted(have):
        if (kind, name) in ids:
            real = name
            if kind == 'style':
                real = STYLE_NAMES.get(name, name)
            lines.append('    <public type="%s" name="%s" id="%s"/>' % (kind, real, ids[(kind, name)]))
    lines.append('</resources>')
    with open(OUT, 'w', encoding='utf-8') as f:
        f.write('\n'.join(lines) + '\n')


STYLE_NAMES = {}

if __name__ == '__main__':
    os.makedirs(os.path.dirname(OUT), exist_ok=True)
    for folder in os.listdir(RES) if os.path.isdir(RES) else []:
        if folder.startswith('values'):
            for name in os.listdir(os.path.join(RES, folder)):
                if name != 'public.xml':
                    for el in ET.parse(os.path.join(RES, folder, name)).getroot().iter('style'):
                        STYLE_NAMES[el.get('name').replace('.', '_')] = el.get('name')
    main()
