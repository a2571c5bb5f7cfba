#!/usr/bin/env python3
"""Builds what AGP would: the app's resources and R classes, with Debian's aapt (v1) against
framework-res (API 29), and the AIDL interfaces with Debian's aidl.
Usage: build_res.py <project root> <app target dir> <aar-deps target dir>
- each AAR's res is copied to <target>/aar-res/<name> and rewritten into what aapt v1 reads
  (BUILD.md): macros expanded, <id/> shorthand, android: attrs framework-res lacks dropped,
  qualifier dirs above v29 dropped, forward @id refs, % dimens, inline aapt:attr resources;
- aapt packages src/main/res (first, so it wins) with every AAR's res into <target>/res/resources.ap_
  and writes the app's R; then one R class per library package holds that AAR's R.txt symbols
  with the app's final values (0 where no resource is left)."""
import os, re, shutil, subprocess, sys
import xml.etree.ElementTree as ET

root, target, deps = (os.path.abspath(a) for a in sys.argv[1:4])
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
ANDROID = 'http://schemas.android.com/apk/res/android'
AAPT = 'http://schemas.android.com/aapt'
NS = {'android': ANDROID, 'app': 'http://schemas.android.com/apk/res-auto',
      'tools': 'http://schemas.android.com/tools', 'aapt': AAPT,
      'xliff': 'urn:oasis:names:tc:xliff:document:1.2'}
for prefix, uri in NS.items():
    ET.register_namespace(prefix, uri)
gen_r = os.path.join(target, 'generated-sources', 'r')
out = os.path.join(target, 'res')
main = os.path.join(root, 'src', 'main')

def newer(stamp, *trees):
    """True when any file under trees is newer than stamp (so the step must run again)."""
    if not os.path.exists(stamp):
        return True
    t = os.path.getmtime(stamp)
    for tree in trees:
        for d, _, files in os.walk(tree):
            if any(os.path.getmtime(os.path.join(d, f)) > t for f in files):
                return True
    return False

# ---- AIDL ----
aidl_src = os.path.join(main, 'aidl')
aidl_out = os.path.join(target, 'generated-sources', 'aidl')
for d, _, files in os.walk(aidl_src):
    for f in files:
        if f.endswith('.aidl'):
            subprocess.run(['aidl', '-I' + aidl_src, '-o' + aidl_out, os.path.join(d, f)], check=True)

stamp = os.path.join(out, 'resources.ap_')
if not newer(stamp, os.path.join(main, 'res'), os.path.join(main, 'assets'),
             os.path.join(main, 'AndroidManifest.xml'), os.path.join(deps, 'aars')):
    sys.exit(0)

# ---- framework symbols ----
dump = subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK], capture_output=True, text=True).stdout
fw = set(re.findall(r'spec resource 0x\w+ android:(\w+)/([\w.]+):', dump))

REF = re.compile(r'[@?]\*?android:(?:(\w+)/)?([\w.]+)')
def missing_ref(value):
    for typ, name in REF.findall(value or ''):
        if (typ or 'attr', name) not in fw:
            return True
    return False

def android_attr_missing(qname):
    if qname.startswith('{%s}' % ANDROID):
        return ('attr', qname.split('}')[1]) not in fw
    if qname.startswith('android:'):
        return ('attr', qname[8:]) not in fw
    return False

def too_new(folder):
    return any(re.fullmatch(r'v(\d+)', q) and int(q[1:]) > 29 for q in folder.split('-')[1:])

def fix_values(tree):
    res = tree.getroot()
    for el in list(res):
        tag = el.tag
        if tag in ('overlayable', 'staging-public-group', 'staging-public-group-final', 'public', 'macro'):
            res.remove(el); continue
        if tag == 'id':
            el.tag = 'item'; el.set('type', 'id')
        if tag == 'dimen' and (el.text or '').strip().endswith('%'):
            el.tag = 'item'; el.set('type', 'dimen'); el.set('format', 'fraction')
        if tag == 'declare-styleable':
            seen = set()
            for a in list(el):
                n = a.get('name', '')
                if n in seen or (n.startswith('android:') and android_attr_missing(n)):
                    el.remove(a); continue
                seen.add(n)
                if n.startswith('android:'):
                    for k in list(a.attrib):
                        if k != 'name':
                            del a.attrib[k]
                    for c in list(a):
                        a.remove(c)
            continue
        if tag == 'style':
            if missing_ref(el.get('parent')) or (el.get('parent', '').startswith('android:')
                                                  and ('style', el.get('parent')[8:]) not in fw):
                del el.attrib['parent']
            for it in list(el):
                if android_attr_missing(it.get('name', '')) or missing_ref(it.text):
                    el.remove(it)
            continue
        if tag == 'attr' and android_attr_missing(el.get('name', '')):
            res.remove(el); continue
        if missing_ref(el.text) or any(missing_ref(c.text) for c in el):
            res.remove(el)

def fix_xml(tree, path, extra):
    """Layouts, drawables, colours...: drop unknown android: attributes, make @id refs @+id,
    move inline aapt:attr resources to their own files."""
    n = 0
    for parent in list(tree.iter()):
        for child in list(parent):
            if child.tag == '{%s}attr' % AAPT:
                attr = child.get('name')
                inner = list(child)[0]
                folder = 'animator' if inner.tag in ('objectAnimator', 'set', 'animator', 'propertyValuesHolder') \
                    else 'interpolator' if inner.tag.endswith('Interpolator') else 'drawable'
                n += 1
                name = '%s_inline_%d' % (os.path.splitext(os.path.basename(path))[0], n)
                extra.append((folder, name, ET.ElementTree(inner)))
                prefix, _, local = attr.partition(':')
                parent.remove(child)
                parent.set('{%s}%s' % (NS.get(prefix, prefix), local), '@%s/%s' % (folder, name))
    for el in tree.iter():
        for k, v in list(el.attrib.items()):
            if android_attr_missing(k) or missing_ref(v):
                del el.attrib[k]
            elif v.startswith('@id/'):
                el.set(k, '@+id/' + v[4:])

def copy_aar_res(src, dest):
    macros = {}
    for d in os.listdir(src):
        if d.startswith('values'):
            for f in os.listdir(os.path.join(src, d)):
                if f.endswith('.xml'):
                    for m in ET.parse(os.path.join(src, d, f)).getroot().iter('macro'):
                        macros[m.get('name')] = (m.text or '').strip()
    def expand(text):
        for _ in range(5):
            text = re.sub(r'@macro/([\w.]+)', lambda m: macros.get(m.group(1), m.group(0)), text)
        return text
    for d in os.listdir(src):
        if too_new(d):
            continue
        extra = []
        for f in os.listdir(os.path.join(src, d)):
            s = os.path.join(src, d, f)
            t = os.path.join(dest, d, f)
            os.makedirs(os.path.dirname(t), exist_ok=True)
            if not f.endswith('.xml'):
                shutil.copy(s, t); continue
            text = expand(open(s, encoding='utf-8').read())
            tree = ET.ElementTree(ET.fromstring(text))
            if d.startswith('values'):
                fix_values(tree)
            else:
                fix_xml(tree, s, extra)
            tree.write(t, encoding='utf-8', xml_declaration=True)
        for folder, name, tree in extra:
            q = d.partition('-')[2]
            fd = os.path.join(dest, folder + ('-' + q if q else ''))
            os.makedirs(fd, exist_ok=True)
            tree.write(os.path.join(fd, name + '.xml'), encoding='utf-8', xml_declaration=True)

aars = sorted(os.listdir(os.path.join(deps, 'aars')))
res_dirs, libs = [], []
shutil.rmtree(os.path.join(target, 'aar-res'), ignore_errors=True)
for a in aars:
    base = os.path.join(deps, 'aars', a)
    if os.path.isdir(os.path.join(base, 'res')) and os.listdir(os.path.join(base, 'res')):
        dest = os.path.join(target, 'aar-res', a)
        copy_aar_res(os.path.join(base, 'res'), dest)
        res_dirs.append(dest)
    manifest = os.path.join(base, 'AndroidManifest.xml')
    if os.path.exists(os.path.join(base, 'R.txt')) and os.path.exists(manifest):
        pkg = ET.parse(manifest).getroot().get('package')
        libs.append((pkg, os.path.join(base, 'R.txt')))

os.makedirs(out, exist_ok=True)
shutil.rmtree(gen_r, ignore_errors=True)
os.makedirs(gen_r)
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
       '-M', os.path.join(main, 'AndroidManifest.xml'), '-I', FRAMEWORK, '-J', gen_r,
       '-F', stamp, '--output-text-symbols', out, '-S', os.path.join(main, 'res')]
for d in res_dirs:
    cmd += ['-S', d]
if os.path.isdir(os.path.join(main, 'assets')):
    cmd += ['-A', os.path.join(main, 'assets')]
subprocess.run(cmd, check=True)

# ---- library R classes ----
app_pkg = ET.parse(os.path.join(main, 'AndroidManifest.xml')).getroot().get('package')
final = {}
for line in open(os.path.join(out, 'R.txt')):
    kind, typ, name, value = line.rstrip('\n').split(' ', 3)
    final[(typ, name)] = (kind, value)
own = {os.path.relpath(os.path.join(d, f), os.path.join(main, 'java'))
       for d, _, fs in os.walk(os.path.join(main, 'java')) for f in fs if f == 'R.java'}
symbols = {}
for pkg, rtxt in libs:
    if not pkg or pkg == app_pkg or pkg.replace('.', '/') + '/R.java' in own:
        continue
    for line in open(rtxt):
        parts = line.rstrip('\n').split(' ', 3)
        if len(parts) == 4:
            symbols.setdefault(pkg, {})[(parts[1], parts[2])] = parts[0]
for pkg, syms in symbols.items():
    by_type = {}
    for (typ, name), kind in sorted(syms.items()):
        k, v = final.get((typ, name), (kind, None))
        if v is None:
            v = '{ }' if kind == 'int[]' else '0'
        by_type.setdefault(typ, []).append('    public static %s %s = %s%s;' % (
            kind, name, 'new int[] ' if kind == 'int[]' else '', v))
    body = ''.join('  public static final class %s {\n%s\n  }\n' % (t, '\n'.join(ls)) for t, ls in by_type.items())
    d = os.path.join(gen_r, *pkg.split('.'))
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, 'R.java'), 'w') as f:
        f.write('package %s;\n\npublic final class R {\n%s}\n' % (pkg, body))
