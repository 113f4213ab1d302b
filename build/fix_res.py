"""Leaves out of the AARs' resources (unpacked under target/aar, first argument) the framework
attributes that the framework given as second argument lacks, so that Debian's aapt2, which
links against Android 10's framework, reads them."""
import glob, re, subprocess, sys

dump = subprocess.run(["aapt", "dump", "resources", sys.argv[2]], capture_output=True, text=True).stdout
framework = set(re.findall(r"android:attr/(\w+)", dump))


def known(match):
    return match.group(0) if match.group(1) in framework else ""


for path in glob.glob(sys.argv[1] + "/*/res/*/*.xml"):
    text = open(path, encoding="utf-8").read()
    fixed = re.sub(r'<attr\s+name="android:(\w+)"\s*/>', known, text)
    fixed = re.sub(r'\s+android:(\w+)="[^"]*"', known, fixed)
    fixed = re.sub(r'<item\s+name="android:(\w+)"[^>]*>[^<]*</item>', known, fixed)
    if fixed != text:
        open(path, "w", encoding="utf-8").write(fixed)
