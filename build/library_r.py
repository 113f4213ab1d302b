"""Writes each AAR's R class from its own R.txt, with the values that aapt gave the app (R.txt).

Arguments: the app's R.txt, the folder of unpacked AARs, the output source folder, and the
source folder whose own R classes stay as they are."""
import os, re, sys

app_r, aar_dir, out_dir, src_dir = sys.argv[1:5]


def read(path):
    symbols = {}
    for line in open(path):
        parts = line.split(None, 3)
        if len(parts) == 4:
            symbols[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return symbols


app = read(app_r)
for name in sorted(os.listdir(aar_dir)):
    lib_r = os.path.join(aar_dir, name, "R.txt")
    manifest = os.path.join(aar_dir, name, "AndroidManifest.xml")
    if not os.path.isfile(lib_r) or not os.path.isfile(manifest):
        continue
    package = re.search(r'package="([^"]+)"', open(manifest).read()).group(1)
    path = package.replace(".", "/") + "/R.java"
    if os.path.exists(os.path.join(src_dir, path)) or package == "nl.wellaria.vlaanderen":
        continue
    types = {}
    for key in read(lib_r):
        if key in app:
            types.setdefault(key[0], []).append(key[1])
    if not types:
        continue
    lines = ["package %s;" % package, "", "public final class R {"]
    for rtype in sorted(types):
        lines.append("  public static final class %s {" % rtype)
        for field in sorted(types[rtype]):
            java_type, value = app[(rtype, field)]
            lines.append("    public static final %s %s = %s;" % (java_type, field, value if java_type == "int" else "new int[]" + value))
        lines.append("  }")
    lines.append("}")
    os.makedirs(os.path.dirname(os.path.join(out_dir, path)), exist_ok=True)
    with open(os.path.join(out_dir, path), "w") as f:
        f.write("\n".join(lines) + "\n")
