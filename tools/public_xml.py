#!/usr/bin/env python3
"""Copies the app's res/ folder and adds values/public.xml, so that aapt gives every resource that
res/ defines the number that R.java holds. Ids are all declared, as R.java lists them.

usage: public_xml.py R.java SRC_RES OUT_RES
"""
import os, re, shutil, sys
import xml.etree.ElementTree as ET

r_java, src, out = sys.argv[1:4]
numbers = {}
kind = None
for line in open(r_java, encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r"\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+)\s*;", line)
    if m and kind != "styleable":
        numbers.setdefault(kind, {})[m.group(1)] = m.group(2)

shutil.rmtree(out, ignore_errors=True)
shutil.copytree(src, out)

defined = set()
VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style",
              "attr": "attr", "string-array": "array", "integer": "integer", "bool": "bool"}
for folder in os.listdir(out):
    kind = folder.split("-")[0]
    for name in os.listdir(os.path.join(out, folder)):
        path = os.path.join(out, folder, name)
        if kind != "values":
            defined.add((kind, name.split(".")[0]))
            continue
        for el in ET.parse(path).getroot().iter():
            tag = el.get("type") if el.tag == "item" else VALUE_TAGS.get(el.tag)
            if tag and el.get("name") and ":" not in el.get("name"):
                defined.add((tag, el.get("name")))

values = os.path.join(out, "values")
os.makedirs(values, exist_ok=True)
with open(os.path.join(values, "ids_from_r.xml"), "w", encoding="utf-8") as f:
    f.write("<resources>\n")
    for name in sorted(numbers.get("id", {})):
        f.write(f'  <item type="id" name="{name}"/>\n')
        defined.add(("id", name))
    f.write("</resources>\n")
with open(os.path.join(values, "public.xml"), "w", encoding="utf-8") as f:
    f.write("<resources>\n")
    for kind, names in sorted(numbers.items()):
        for name, number in sorted(names.items()):
            if (kind, name) in defined:
                f.write(f'  <public type="{kind}" name="{name}" id="{number}"/>\n')
    f.write("</resources>\n")
