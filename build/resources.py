#!/usr/bin/env python3
"""Build step: unpacks the AARs' classes into the output folder, compiles the app's and the AARs'
resources with Debian's aapt into target/resources.ap_, writes the R classes and Robolectric's
test_config.properties.  Usage: resources.py BASEDIR TARGET EXCLUDED_LIST AAR_DIR OUTPUT_DIR"""
import os, re, shutil, subprocess, sys, zipfile

base, target, excluded_list, aar_dir, out = sys.argv[1:6]
unpacked = os.path.join(target, "aar-unpacked")
framework = "/usr/share/android-framework-res/framework-res.apk"
package = "ru.jalvatra.tapk"

# 0. the sources in the build: src/main/java less the exclusion list (one path a line, '#' comments)
excluded = {l.split("#")[0].strip() for l in open(excluded_list)} - {""}
java_root, included = os.path.join(base, "src/main/java"), os.path.join(target, "src-included")
shutil.rmtree(included, ignore_errors=True)
for d, _, fs in os.walk(java_root):
    for f in fs:
        rel = os.path.relpath(os.path.join(d, f), java_root)
        if rel not in excluded:
            os.makedirs(os.path.join(included, os.path.dirname(rel)), exist_ok=True)
            os.symlink(os.path.join(d, f), os.path.join(included, rel))

# 1. classes.jar of each AAR into the output folder; res and manifest beside it
res_dirs, packages = [], {package}
for name in sorted(os.listdir(aar_dir)):
    if not name.endswith(".aar"):
        continue
    dest = os.path.join(unpacked, name[:-4])
    if not os.path.isdir(dest):
        with zipfile.ZipFile(os.path.join(aar_dir, name)) as z:
            z.extractall(dest)
    stamp = os.path.join(out, "META-INF", "aar-" + name)
    if not os.path.exists(stamp):
        jars = [os.path.join(dest, "classes.jar")]
        libs = os.path.join(dest, "libs")
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith(".jar")]
        for jar in jars:
            if os.path.isfile(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(out)
        open(stamp, "w").close()
    manifest = open(os.path.join(dest, "AndroidManifest.xml"), encoding="utf-8").read()
    packages.add(re.search(r'package="([^"]+)"', manifest).group(1))
    if os.path.isdir(os.path.join(dest, "res")):
        res_dirs.append(dest)

# 2. this aapt (API 29) cannot read all that the AARs ship: copy their res through a filter
def clean_values(text, macros):
    text = re.sub(r"<macro\b[^>]*>.*?</macro>", "", text, flags=re.S)
    for k, v in macros.items():
        text = text.replace("@macro/" + k, v)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)"></id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'\s*android:lStar="[^"]*"', "", text)
    text = re.sub(r'<attr name="android:lStar"\s*/>', "", text)
    text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", text)
    text = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:[^"]+")', r"<attr \1", text)
    text = re.sub(r'<dimen name="([^"]+)">([-0-9.]+%)</dimen>',
                  r'<item type="dimen" format="fraction" name="\1">\2</item>', text)

    def dedupe(m):
        seen, parts = set(), []
        for attr in re.finditer(r"<attr\b[^>]*?(?:/>|>.*?</attr>)|[^<]+|<[^>]*>", m.group(0), re.S):
            s = attr.group(0)
            n = re.match(r'<attr name="([^"]+)"', s)
            if n:
                if n.group(1) in seen:
                    continue
                seen.add(n.group(1))
            parts.append(s)
        return "".join(parts)
    text = re.sub(r"<declare-styleable\b.*?</declare-styleable>", dedupe, text, flags=re.S)
    return text

filtered = os.path.join(target, "aar-res")
shutil.rmtree(filtered, ignore_errors=True)
res_args = []
for dest in res_dirs:
    src = os.path.join(dest, "res")
    dst = os.path.join(filtered, os.path.basename(dest))
    macros = {}
    for folder in os.listdir(src):
        for f in os.listdir(os.path.join(src, folder)) if folder.startswith("values") else []:
            for m in re.finditer(r'<macro name="([^"]+)">(.*?)</macro>',
                                 open(os.path.join(src, folder, f), encoding="utf-8").read(), re.S):
                macros[m.group(1)] = m.group(2).strip()
    for folder in os.listdir(src):
        quals = folder.split("-")[1:]
        if any(re.fullmatch(r"v(\d+)", q) and int(q[1:]) > 29 for q in quals):
            continue
        if any(re.fullmatch(r"[a-z]{2,3}|r[A-Z]{2}|b\+.*", q) for q in quals):
            continue
        os.makedirs(os.path.join(dst, folder), exist_ok=True)
        for f in os.listdir(os.path.join(src, folder)):
            p, q = os.path.join(src, folder, f), os.path.join(dst, folder, f)
            if f.endswith(".xml"):
                text = open(p, encoding="utf-8").read()
                text = clean_values(text, macros).replace('="@id/', '="@+id/')
                open(q, "w", encoding="utf-8").write(text)
            else:
                shutil.copy(p, q)
    if os.path.isdir(dst):
        res_args += ["-S", dst]

# 3. aapt: one resources APK and one R.java for all packages
gen = os.path.join(target, "r-java")
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
assets = os.path.join(base, "src/main/assets")
cmd = ["aapt", "package", "-f", "--auto-add-overlay", "-M", os.path.join(base, "src/main/AndroidManifest.xml"),
       "-S", os.path.join(base, "src/main/res")] + res_args + (["-A", assets] if os.path.isdir(assets) else []) + \
      ["-I", framework, "-F", os.path.join(target, "resources.ap_"), "-J", gen]
subprocess.run(cmd, check=True)
r_java = open([os.path.join(d, f) for d, _, fs in os.walk(gen) for f in fs if f == "R.java"][0],
              encoding="utf-8").read()
r_java = re.sub(r"(\n\s*)public static (final )?int ColorStateListItem_lStar\s*=\s*(\w+);",
                r"\g<0>\1public static final int ColorStateListItem_android_lStar=\3;", r_java)
r_root = os.path.join(target, "generated-sources/r")
shutil.rmtree(r_root, ignore_errors=True)
for pkg in sorted(packages):
    d = os.path.join(r_root, *pkg.split("."))
    os.makedirs(d, exist_ok=True)
    open(os.path.join(d, "R.java"), "w", encoding="utf-8").write(
        re.sub(r"^package [\w.]+;", "package %s;" % pkg, r_java, count=1, flags=re.M))

# 4. Robolectric reads the binary resources from here
conf = os.path.join(target, "test-classes/com/android/tools")
os.makedirs(conf, exist_ok=True)
with open(os.path.join(conf, "test_config.properties"), "w") as f:
    f.write("android_merged_manifest=%s\n" % os.path.join(base, "src/main/AndroidManifest.xml"))
    f.write("android_resource_apk=%s\n" % os.path.join(target, "resources.ap_"))
    f.write("android_custom_package=%s\n" % package)
