#!/usr/bin/env python3
"""Unpacks every AAR copied to <target>/aar-files: its res/, R.txt and manifest go to
<target>/aars/<group.artifact-version>/, and classes.jar plus libs/*.jar are extracted into
<target>/classes, so the reactor's class path carries them (Maven puts no AAR on it)."""
import io, os, sys, zipfile

target = sys.argv[1]
src, aars, classes = (os.path.join(target, d) for d in ('aar-files', 'aars', 'classes'))
os.makedirs(classes, exist_ok=True)

def extract_jar(data):
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for entry in jar.infolist():
            name = entry.filename
            if entry.is_dir() or name == 'META-INF/MANIFEST.MF' or name.endswith('module-info.class'):
                continue
            out = os.path.join(classes, name)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with open(out, 'wb') as f:
                f.write(jar.read(entry))

for aar in sorted(os.listdir(src)):
    if not aar.endswith('.aar'):
        continue
    dest = os.path.join(aars, aar[:-len('.aar')])
    with zipfile.ZipFile(os.path.join(src, aar)) as z:
        for entry in z.infolist():
            name = entry.filename
            if name == 'classes.jar' or (name.startswith('libs/') and name.endswith('.jar')):
                extract_jar(z.read(entry))
            elif not entry.is_dir() and (name.startswith('res/') or name in ('R.txt', 'AndroidManifest.xml')):
                out = os.path.join(dest, name)
                os.makedirs(os.path.dirname(out), exist_ok=True)
                with open(out, 'wb') as f:
                    f.write(z.read(entry))
