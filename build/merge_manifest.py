#!/usr/bin/env python3
"""Manifest merging, which Gradle's Android plugin does elsewhere: adds the components that the
AARs declare in their manifests (providers, services, receivers, activities, meta-data) to the
app's manifest, joining the meta-data of a component that several AARs declare, and writes the
result for Robolectric. Usage: merge_manifest.py APP_MANIFEST AAR_DIR OUT."""
import glob, sys
import xml.etree.ElementTree as ET

A = '{http://schemas.android.com/apk/res/android}'
ET.register_namespace('android', A[1:-1])
app_manifest, aar_dir, out = sys.argv[1:4]
tree = ET.parse(app_manifest)
package = tree.getroot().get('package')
application = tree.getroot().find('application')
by_name = {(e.tag, e.get(A + 'name')): e for e in application}
for path in sorted(glob.glob(aar_dir + '/*/AndroidManifest.xml')):
    lib_app = ET.parse(path).getroot().find('application')
    for element in lib_app if lib_app is not None else []:
        if element.tag not in ('provider', 'service', 'receiver', 'activity', 'meta-data'):
            continue
        for node in element.iter():
            for key, value in node.attrib.items():
                node.set(key, value.replace('${applicationId}', package))
        key = (element.tag, element.get(A + 'name'))
        if key in by_name:
            known = {child.get(A + 'name') for child in by_name[key]}
            for child in element:
                if child.tag == 'meta-data' and child.get(A + 'name') not in known:
                    by_name[key].append(child)
        else:
            application.append(element)
            by_name[key] = element
tree.write(out, encoding='utf-8', xml_declaration=True)
