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


def ids(array):
    return [int(i, 16) for i in array.strip("{} ").split(",") if i.strip()]


def owner(lib, child):
    """The styleable that an index field belongs to: the longest array name that prefixes it."""
    names = [f for (r, f), (j, _) in lib.items() if j == "int[]" and child.startswith(f + "_")]
    return max(names, key=len) if names else None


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
    lib = read(lib_r)
    for key in lib:
        if key in app:
            types.setdefault(key[0], []).append(key[1])
    # Framework attributes newer than the framework that aapt links against (android:lStar, ...)
    # drop out of the app's styleables. The runtime knows them, so they go back in with the ids of
    # the library's own R.txt, and the indexes follow.
    values = {}
    for (rtype, field), (java_type, value) in lib.items():
        if java_type != "int[]" or (rtype, field) not in app:
            continue
        lib_ids, app_ids = ids(value), ids(app[(rtype, field)][1])
        extra = [i for i in lib_ids if i >> 16 == 0x0101 and i not in app_ids]
        if not extra:
            continue
        merged = sorted(app_ids + extra)
        values[(rtype, field)] = "{ %s }" % ", ".join("0x%08x" % i for i in merged)
        for (ctype, child), (java, index) in lib.items():
            if java != "int" or ctype != rtype or owner(lib, child) != field:
                continue
            if (ctype, child) in app:
                values[(ctype, child)] = str(merged.index(app_ids[int(app[(ctype, child)][1])]))
            elif lib_ids[int(index)] in extra:
                values[(ctype, child)] = str(merged.index(lib_ids[int(index)]))
                types[ctype].append(child)
    if not types:
        continue
    lines = ["package %s;" % package, "", "public final class R {"]
    for rtype in sorted(types):
        lines.append("  public static final class %s {" % rtype)
        for field in sorted(types[rtype]):
            java_type, value = app.get((rtype, field), lib[(rtype, field)])
            value = values.get((rtype, field), value)
            lines.append("    public static final %s %s = %s;" % (java_type, field, value if java_type == "int" else "new int[]" + value))
        lines.append("  }")
    lines.append("}")
    os.makedirs(os.path.dirname(os.path.join(out_dir, path)), exist_ok=True)
    with open(os.path.join(out_dir, path), "w") as f:
        f.write("\n".join(lines) + "\n")
