#!/usr/bin/env python3
"""Writes the flat dependency list of pom.xml from build-tools/roots.txt.

Maven's own resolution fails on the Android libraries (AARs named without their type,
Kotlin-multiplatform roots without a file of their own, exact ranges of unserved versions,
nearest-wins versions). This walks the POMs (fetched with mvn), takes the highest version
asked for, follows multiplatform roots to their -android/-jvm variant, and writes each
artifact with its type and no transitive dependencies between the markers in pom.xml.
Run it by hand after changing roots.txt: python3 build-tools/resolve_deps.py
"""
import json, os, re, subprocess, sys, tempfile
import xml.etree.ElementTree as ET

HERE = os.path.dirname(os.path.abspath(__file__))
ROOT = os.path.dirname(HERE)
M2 = os.path.expanduser("~/.m2/repository")
SKIP_SCOPES = {"test", "provided", "system", "import"}


def path_of(g, a, v, ext):
    return os.path.join(M2, *g.split("."), a, v, f"{a}-{v}.{ext}")


MISSING = set()


def fetch(gavs, ext="pom"):
    """Downloads the files of gavs with one mvn run; those that are not served are left out and noted."""
    gavs = [x for x in dict.fromkeys(gavs) if not os.path.exists(path_of(*x, ext)) and (x, ext) not in MISSING]
    while gavs:
        deps = "".join(f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
                       f"<type>{ext}</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>"
                       f"</exclusion></exclusions></dependency>" for g, a, v in gavs)
        with tempfile.TemporaryDirectory() as d:
            with open(os.path.join(d, "pom.xml"), "w") as f:
                f.write(f"<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>x</artifactId>"
                        f"<version>1</version><dependencies>{deps}</dependencies></project>")
            r = subprocess.run(["mvn", "-B", "dependency:resolve"], cwd=d, capture_output=True, text=True)
        if r.returncode == 0:
            return
        failed = [x for x in gavs if f"{x[0]}:{x[1]}:{ext}:{x[2]}" in r.stdout]
        if not failed:
            sys.stderr.write(r.stdout[-3000:])
            sys.exit("mvn failed")
        MISSING.update((x, ext) for x in failed)
        gavs = [x for x in gavs if x not in failed]


def strip(tag):
    return tag.split("}")[-1]


def child(e, name):
    for c in e:
        if strip(c.tag) == name:
            return c
    return None


def text(e, name):
    c = child(e, name) if e is not None else None
    return c.text.strip() if c is not None and c.text else None


class Pom:
    def __init__(self, g, a, v):
        self.g, self.a, self.v = g, a, v
        p = path_of(g, a, v, "pom")
        self.ok = os.path.exists(p)
        self.root = ET.parse(p).getroot() if self.ok else None
        self.parent = None
        if self.ok and child(self.root, "parent") is not None:
            pe = child(self.root, "parent")
            pg, pa, pv = text(pe, "groupId"), text(pe, "artifactId"), text(pe, "version")
            fetch([(pg, pa, pv)])
            self.parent = Pom(pg, pa, pv)

    def props(self):
        out = self.parent.props() if self.parent else {}
        if self.ok:
            pe = child(self.root, "properties")
            for c in (pe if pe is not None else []):
                out[strip(c.tag)] = (c.text or "").strip()
        out.update({"project.version": self.v, "version": self.v, "project.groupId": self.g, "pom.version": self.v})
        if self.parent:
            out["project.parent.version"] = self.parent.v
        return out

    def sub(self, s, props):
        for _ in range(5):
            s = re.sub(r"\$\{([^}]+)\}", lambda m: props.get(m.group(1), m.group(0)), s)
        return s

    def managed(self):
        out = self.parent.managed() if self.parent else {}
        if not self.ok:
            return out
        props = self.props()
        dm = child(self.root, "dependencyManagement")
        ds = child(dm, "dependencies") if dm is not None else None
        for d in (ds if ds is not None else []):
            g, a, v = (self.sub(text(d, k) or "", props) for k in ("groupId", "artifactId", "version"))
            if text(d, "scope") == "import":
                fetch([(g, a, v)])
                out.update(Pom(g, a, v).managed())
            else:
                out[(g, a)] = v
        return out

    def gradle_variant(self):
        """The -android/-jvm module that a Kotlin-multiplatform root points at, if this is one."""
        if not self.ok or "published-with-gradle-metadata" not in open(path_of(self.g, self.a, self.v, "pom")).read():
            return None
        mod = path_of(self.g, self.a, self.v, "module")
        if not os.path.exists(mod):
            fetch([(self.g, self.a, self.v)], "module")
        if not os.path.exists(mod):
            return None
        found = {}
        for var in json.load(open(mod)).get("variants", []):
            at = var.get("available-at")
            kind = var.get("attributes", {}).get("org.jetbrains.kotlin.platform.type")
            if at and kind in ("androidJvm", "jvm"):
                found.setdefault(kind, (at["group"], at["module"], at["version"]))
        return found.get("androidJvm") or found.get("jvm")

    def packaging(self):
        return text(self.root, "packaging") if self.ok else None

    def deps(self):
        if not self.ok:
            return []
        props, managed, out = self.props(), None, []
        variant = self.gradle_variant()
        if variant:
            out.append(variant)
        ds = child(self.root, "dependencies")
        for d in (ds if ds is not None else []):
            if (text(d, "scope") or "compile") in SKIP_SCOPES or text(d, "optional") == "true":
                continue
            g, a = (self.sub(text(d, k) or "", props) for k in ("groupId", "artifactId"))
            v = text(d, "version")
            if v is None:
                managed = managed if managed is not None else self.managed()
                v = managed.get((g, a))
            if v is None:
                continue
            v = self.sub(v, props)
            m = re.match(r"^[\[(]([^,\])]*)", v)
            if m:
                v = m.group(1)
            out.append((g, a, v))
        return out


def vkey(v):
    parts = re.split(r"[.\-]", v)
    key = []
    for p in parts:
        if p.isdigit():
            key.append((2, int(p), ""))
        else:
            key.append((1 if p.lower() in ("final", "ga", "release") else 0, 0, p))
    return key


def main():
    roots, pins = [], {}
    for line in open(os.path.join(HERE, "roots.txt")):
        line = line.split("#")[0].strip()
        if not line:
            continue
        if line.startswith("pin "):
            g, a, v = line[4:].split(":")
            pins[(g, a)] = v
        else:
            roots.append(tuple(line.split(":")))
    best, walked, todo = {}, set(), list(roots)
    while todo:
        batch = []
        for g, a, v in todo:
            v = pins.get((g, a), v)
            if (g, a, v) not in walked and ((g, a) not in best or vkey(v) > vkey(best[(g, a)])):
                batch.append((g, a, v))
        todo = []
        fetch(batch)
        fetch([x for x in batch if os.path.exists(path_of(*x, "pom"))
               and "published-with-gradle-metadata" in open(path_of(*x, "pom")).read()], "module")
        for g, a, v in batch:
            if (g, a) in best and vkey(v) <= vkey(best[(g, a)]):
                continue
            best[(g, a)] = v
            walked.add((g, a, v))
            todo.extend(Pom(g, a, v).deps())
    lines = []
    for (g, a), v in sorted(best.items()):
        pom = Pom(g, a, v)
        if not pom.ok:
            print("no POM:", g, a, v, file=sys.stderr)
            continue
        pk = pom.packaging() or "jar"
        if pk == "pom" or pom.gradle_variant():
            continue
        kind = "aar" if pk == "aar" else "jar"
        lines.append(f"    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
                     f"<type>{kind}</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>"
                     f"</exclusion></exclusions></dependency>")
    pom_path = os.path.join(ROOT, "pom.xml")
    src = open(pom_path).read()
    start, end = "<!-- resolved:start -->", "<!-- resolved:end -->"
    i, j = src.index(start) + len(start), src.index(end)
    open(pom_path, "w").write(src[:i] + "\n" + "\n".join(lines) + "\n    " + src[j:])
    print(len(lines), "dependencies written")


if __name__ == "__main__":
    main()
