#!/usr/bin/env python3
"""The Android steps of the Maven build (run by maven-antrun-plugin at generate-sources).

1. Puts each AAR's classes.jar (and libs/*.jar) on the class path by unzipping it into
   target/classes (test-only AARs into target/test-classes).
2. Links the app's resources (src/main/res) over the AARs' with aapt2, against the framework
   resources of Debian's framework-res.apk, into target/resources.ap_ (with src/main/assets) and R.txt.
3. Writes R.java for the app's packages and for each AAR's package, BuildConfig, and the
   test_config.properties through which Robolectric finds the manifest and the resources.
4. Builds the native engine stand-in (stubs/native-lib) into target/native.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

BASE = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")
T = os.path.abspath(sys.argv[2]) if len(sys.argv) > 2 else os.path.join(BASE, "target")
WORK = os.path.join(T, "android")
GEN = os.path.join(T, "generated-sources", "android")
APP_RES = os.path.join(BASE, "src", "main", "res")
APP_ASSETS = os.path.join(BASE, "src", "main", "assets")
MANIFEST = os.path.join(BASE, "src", "main", "AndroidManifest.xml")
APP_PACKAGE = "com.evlevan.remixlive"
# The code imports R under each of these names: the same app resources.
APP_R_PACKAGES = [APP_PACKAGE, "com.evlevan.common", "com.evlevan.mvlib", "com.evlevan.mobileservices"]
AAPT2 = shutil.which("aapt2") or "/usr/bin/aapt2"
# Debian's framework resources (Android 10); public ids hold on later versions
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
# attributes of later framework versions that the libraries name (android.R.attr values)
LATER_FRAMEWORK_ATTRS = {"lStar": 0x01010647}


def run(*cmd):
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit("failed: " + " ".join(cmd[:3]))


def aars(name):
    path = os.path.join(T, name)
    if not os.path.exists(path):
        return []
    return [p for p in open(path).read().strip().split(os.pathsep) if p.endswith(".aar")]


def unpack(aar):
    """Unzips an AAR once into target/android/aars/<name>."""
    d = os.path.join(WORK, "aars", os.path.basename(aar)[:-4])
    stamp = os.path.join(d, ".done")
    if not os.path.exists(stamp):
        shutil.rmtree(d, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(d)
        open(stamp, "w").close()
    return d


def classes_into(d, out):
    stamp = os.path.join(out, ".aar-" + os.path.basename(d))
    if os.path.exists(stamp):
        return
    for jar in [os.path.join(d, "classes.jar")] + glob.glob(os.path.join(d, "libs", "*.jar")):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                for n in z.namelist():
                    if not n.startswith("META-INF/") or n.startswith("META-INF/services/") or n.endswith(".kotlin_module"):
                        z.extract(n, out)
    os.makedirs(out, exist_ok=True)
    open(stamp, "w").close()


def fit_android10(res):
    """aapt2 of Android 10 links against Android 10's framework resources: leave out the library
    resources meant for Android 11 and later (folders qualified -v30 and up, android:lStar)."""
    for d in glob.glob(os.path.join(res, "*")):
        if any(re.fullmatch(r"v(\d+)", q) and int(q[1:]) >= 30 for q in os.path.basename(d).split("-")[1:]):
            shutil.rmtree(d)
    for f in glob.glob(os.path.join(res, "*", "*.xml")):
        s = open(f, encoding="utf-8").read()
        t = re.sub(r'\s*android:lStar="[^"]*"|\s*<attr name="android:lStar"/>', "", s)
        if t != s:
            open(f, "w", encoding="utf-8").write(t)


def inline_macros(res):
    """aapt2 of Android 10 does not know <macro>: put each macro's value where it is used."""
    macros = {}
    files = glob.glob(os.path.join(res, "values*", "*.xml"))
    for f in files:
        for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding="utf-8").read()):
            macros[name] = value.strip()
    if not macros:
        return
    for f in glob.glob(os.path.join(res, "*", "*.xml")):
        s = open(f, encoding="utf-8").read()
        t = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", s)
        t = re.sub(r"@macro/([A-Za-z0-9_]+)", lambda m: macros.get(m.group(1), m.group(0)), t)
        if t != s:
            open(f, "w", encoding="utf-8").write(t)


def compile_res(res, out):
    if not os.path.exists(out):
        run(AAPT2, "compile", "--dir", res, "-o", out)
    return out


def read_symbols(path):
    """R.txt lines: 'int type name value' and 'int[] styleable name { ... }', in order."""
    out = []
    for line in open(path):
        parts = line.split(None, 3)
        if len(parts) == 4:
            out.append(parts)
    return out


def restore_later_attrs(symbols, linked):
    """Styleables of a library that name an attribute left out for Android 10 (see fit_android10) get it
    back with its id from later framework versions, so that the library's R holds every index it reads."""
    linked, groups = dict(linked), []
    for kind, typ, name, value in symbols:
        if kind == "int[]" and typ == "styleable":
            groups.append((name, []))
        elif typ == "styleable" and groups and name.startswith(groups[-1][0] + "_"):
            groups[-1][1].append(name)
    for array, children in groups:
        if ("int[]", "styleable", array) not in linked or all(("int", "styleable", c) in linked for c in children):
            continue
        ids = [int(x, 16) for x in re.findall(r"0x[0-9a-fA-F]+", linked[("int[]", "styleable", array)])]
        entries = []
        for c in children:
            attr = c[len(array) + 1:]
            if ("int", "styleable", c) in linked:
                entries.append((ids[int(linked[("int", "styleable", c)])], c))
            elif attr.startswith("android_") and attr[8:] in LATER_FRAMEWORK_ATTRS:
                entries.append((LATER_FRAMEWORK_ATTRS[attr[8:]], c))
        entries.sort()
        linked[("int[]", "styleable", array)] = "{ " + ", ".join(hex(i) for i, _ in entries) + " }"
        for index, (_, c) in enumerate(entries):
            linked[("int", "styleable", c)] = str(index)
    return linked


def write_r(package, symbols, linked):
    linked = restore_later_attrs(symbols, linked)
    by_type = {}
    for kind, typ, name, value in symbols:
        key = (kind, typ, name)
        if key in linked:
            by_type.setdefault(typ, []).append((kind, name, linked[key]))
    lines = [f"package {package};", "", "public final class R {"]
    for typ in sorted(by_type):
        lines.append(f"  public static final class {typ} {{")
        for kind, name, value in by_type[typ]:
            value = value.strip()
            if kind == "int[]":
                lines.append(f"    public static final int[] {name} = {value.replace('{', '{ ').strip()};")
            else:
                lines.append(f"    public static final int {name} = {value};")
        lines.append("  }")
    lines.append("}")
    path = os.path.join(GEN, *package.split("."), "R.java")
    text = "\n".join(lines) + "\n"
    if not os.path.exists(path) or open(path).read() != text:
        os.makedirs(os.path.dirname(path), exist_ok=True)
        open(path, "w").write(text)


def write_if_changed(path, text):
    if not os.path.exists(path) or open(path).read() != text:
        os.makedirs(os.path.dirname(path), exist_ok=True)
        open(path, "w").write(text)


def main():
    os.makedirs(WORK, exist_ok=True)
    main_aars, test_aars = aars("aars-main.txt"), aars("aars-test.txt")
    libs = []
    for aar in main_aars:
        d = unpack(aar)
        classes_into(d, os.path.join(T, "classes"))
        libs.append(d)
    for aar in test_aars:
        if aar not in main_aars:
            classes_into(unpack(aar), os.path.join(T, "test-classes"))

    # resources: libraries first (lowest priority), the app last
    flats = []
    for d in libs:
        res = os.path.join(d, "res")
        if os.path.isdir(res) and os.listdir(res):
            inline_macros(res)
            fit_android10(res)
            flats.append(compile_res(res, os.path.join(d, "compiled-res.zip")))
    app_flat = os.path.join(WORK, "app-res.zip")
    if os.path.exists(app_flat):
        os.remove(app_flat)
    compile_res(APP_RES, app_flat)
    apk = os.path.join(T, "resources.ap_")
    rtxt = os.path.join(WORK, "R.txt")
    cmd = [AAPT2, "link", "-I", FRAMEWORK, "--manifest", MANIFEST, "--auto-add-overlay",
           "--min-sdk-version", "24", "--target-sdk-version", "34", "--output-text-symbols", rtxt, "-A", APP_ASSETS, "-o", apk]
    for f in flats + [app_flat]:
        cmd += ["-R", f]
    run(*cmd)

    symbols = read_symbols(rtxt)
    linked = {(k, t, n): v for k, t, n, v in symbols}
    for package in APP_R_PACKAGES:
        write_r(package, symbols, linked)
    for d in libs:
        lib_r = os.path.join(d, "R.txt")
        m = re.search(r'package="([^"]+)"', open(os.path.join(d, "AndroidManifest.xml")).read())
        if m and os.path.exists(lib_r) and m.group(1) not in APP_R_PACKAGES:
            write_r(m.group(1), read_symbols(lib_r), linked)

    write_if_changed(os.path.join(GEN, *APP_PACKAGE.split("."), "BuildConfig.java"),
                     f"package {APP_PACKAGE};\n\npublic final class BuildConfig {{\n"
                     f"  public static final boolean DEBUG = true;\n"
                     f"  public static final String APPLICATION_ID = \"{APP_PACKAGE}\";\n"
                     # The mark of a pad whose sample is missing: not -1, which every empty pad has.
                     f"  public static final long MISSING_SAMPLE_ID = -2L;\n}}\n")

    write_if_changed(os.path.join(T, "test-classes", "com", "android", "tools", "test_config.properties"),
                     f"android_merged_manifest={MANIFEST}\n"
                     f"android_merged_resources={APP_RES}\n"
                     f"android_merged_assets={APP_ASSETS}\n"
                     f"android_resource_apk={apk}\n"
                     f"android_custom_package={APP_PACKAGE}\n")

    native = os.path.join(BASE, "stubs", "native-lib")
    if os.path.isdir(native):
        java_home = os.environ.get("JAVA_HOME") or os.path.dirname(os.path.dirname(os.path.realpath(shutil.which("javac"))))
        os.makedirs(os.path.join(T, "native"), exist_ok=True)
        run("gcc", "-shared", "-fPIC", "-O1", f"-I{java_home}/include", f"-I{java_home}/include/linux",
            "-o", os.path.join(T, "native", "libnative-lib.so"), *sorted(glob.glob(os.path.join(native, "*.c"))), "-lm")


if __name__ == "__main__":
    main()
