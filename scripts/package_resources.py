#!/usr/bin/env python3
"""Packages src/main/res with Debian's aapt so that each resource keeps the id that the committed
com/galdarix/uhome/ukong/R.java gives it.

aapt pins only what values declare: a copy of res/ gets values/public.xml (the committed id of each
resource that res/ defines) and values/ids.xml (an item for each @+id/ name). A resource that R.java
lacks is refused, since it would take a slot that another constant of R.java may point at.

Usage: package_resources.py FRAMEWORK_RES_APK OUTPUT_APK
"""
import os, re, shutil, subprocess, sys
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = os.path.join(ROOT, "src/main/res")
R_JAVA = os.path.join(ROOT, "src/main/java/com/galdarix/uhome/ukong/R.java")
MANIFEST = os.path.join(ROOT, "src/main/AndroidManifest.xml")
ASSETS = os.path.join(ROOT, "src/main/assets")
VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style",
              "attr": "attr", "string-array": "array", "integer-array": "array", "array": "array",
              "drawable": "drawable", "bool": "bool", "integer": "integer", "plurals": "plurals"}


def committed_ids():
    ids, kind = {}, None
    for line in open(R_JAVA, encoding="utf-8"):
        m = re.match(r"\s*public static final class (\w+)", line)
        if m:
            kind = m.group(1)
            continue
        m = re.match(r"\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+)", line)
        if m and kind != "styleable":
            ids[(kind, m.group(1))] = m.group(2)
    return ids


def defined_resources():
    """(type, name) of each resource that res/ defines, and the @+id/ names it uses."""
    defined, new_ids = set(), set()
    for folder in sorted(os.listdir(RES)):
        kind = folder.split("-")[0]
        path = os.path.join(RES, folder)
        for name in sorted(os.listdir(path)):
            file = os.path.join(path, name)
            if kind == "values":
                for el in ET.parse(file).getroot():
                    tag = el.tag
                    if tag == "item":
                        defined.add((el.get("type"), el.get("name")))
                    elif tag == "declare-styleable":
                        for attr in el.findall("attr"):
                            if attr.get("format") or len(attr):
                                defined.add(("attr", attr.get("name")))
                    elif tag in VALUE_TAGS:
                        defined.add((VALUE_TAGS[tag], el.get("name")))
                    elif tag is not ET.Comment:
                        sys.exit("unknown values element <%s> in %s" % (tag, file))
                continue
            defined.add((kind, name.split(".")[0]))
            if name.endswith(".xml"):
                text = open(file, encoding="utf-8").read()
                new_ids.update(re.findall(r'"@\+id/(\w+)"', text))
    return defined, new_ids


def main(framework_apk, output_apk):
    ids = committed_ids()
    defined, new_ids = defined_resources()
    declared_ids = {name for kind, name in defined if kind == "id"}
    entries, missing = [], []
    for kind, name in sorted(defined | {("id", n) for n in new_ids}):
        key = (kind, name.replace(".", "_"))
        if key in ids:
            entries.append('\t<public type="%s" name="%s" id="%s" />' % (kind, name, ids[key]))
        else:
            missing.append("%s/%s" % (kind, name))
    if missing:
        sys.exit("not in R.java, so it would take another constant's id: " + ", ".join(missing))

    work = os.path.join(os.path.dirname(output_apk), "res-pinned")
    shutil.rmtree(work, ignore_errors=True)
    shutil.copytree(RES, work)
    os.makedirs(os.path.join(work, "values"), exist_ok=True)
    with open(os.path.join(work, "values/public.xml"), "w", encoding="utf-8") as out:
        out.write("<resources>\n%s\n</resources>\n" % "\n".join(entries))
    with open(os.path.join(work, "values/ids.xml"), "w", encoding="utf-8") as out:
        items = ['\t<item type="id" name="%s" />' % n for n in sorted(new_ids - declared_ids)]
        out.write("<resources>\n%s\n</resources>\n" % "\n".join(items))

    gen = os.path.join(os.path.dirname(output_apk), "aapt-r")
    os.makedirs(gen, exist_ok=True)
    command = ["aapt", "package", "-f", "-m", "-J", gen, "-M", MANIFEST, "-S", work,
               "-I", framework_apk, "-F", output_apk]
    if os.path.isdir(ASSETS):
        command += ["-A", ASSETS]
    subprocess.run(command, check=True)


if __name__ == "__main__":
    main(sys.argv[1], sys.argv[2])
