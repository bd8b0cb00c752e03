#!/usr/bin/env python3
"""Unpacks the AAR dependencies and compiles all Android resources with Debian's aapt.
Besides the app's own R, writes the R classes the code imports for the push SDK and the old framework."""
import os, re, shutil, subprocess, zipfile

T = 'target'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
res_root = os.path.join(T, 'aar-res')
shutil.rmtree(res_root, ignore_errors=True)
os.makedirs(os.path.join(T, 'classes'), exist_ok=True)
packages = []
for aar in sorted(os.listdir(os.path.join(T, 'aars'))):
    name = aar[:-4]
    with zipfile.ZipFile(os.path.join(T, 'aars', aar)) as z:
        for entry in z.namelist():
            if entry == 'classes.jar' or (entry.startswith('libs/') and entry.endswith('.jar')):
                with z.open(entry) as jar, zipfile.ZipFile(jar) as j:
                    for c in j.namelist():
                        if c.endswith('.class') or c.endswith('.kotlin_module'):
                            j.extract(c, os.path.join(T, 'classes'))
            elif entry.startswith('res/') and not entry.endswith('/'):
                z.extract(entry, os.path.join(res_root, name))
        manifest = z.read('AndroidManifest.xml').decode()
    packages.append(re.search(r'package="([^"]+)"', manifest).group(1))

packages += ['com.velsarix.android', 'com.altero.pugpig.products.lib']

# aapt v1 reads resources as Android 10 knew them: drop or rewrite what came later.
macros = {}
xml_files = []
for dp, dirs, fs in os.walk(res_root):
    for d in list(dirs):
        m = re.search(r'-v(\d+)', d)
        if m and int(m.group(1)) > 29:
            shutil.rmtree(os.path.join(dp, d)); dirs.remove(d)
    for f in fs:
        if f.endswith('.xml'):
            p = os.path.join(dp, f)
            xml_files.append(p)
            macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(p, encoding='utf-8').read()))

def dedupe(m):
    seen, out = set(), []
    for line in m.group(0).split('\n'):
        a = re.search(r'<attr name="([^"]+)"[^>]*/>', line)
        if a:
            if a.group(1) in seen:
                continue
            seen.add(a.group(1))
        out.append(line)
    return '\n'.join(out)

for p in xml_files:
    s = t = open(p, encoding='utf-8').read()
    t = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', t)
    for _ in range(5):
        t = re.sub(r'@macro/([\w.]+)', lambda m: macros.get(m.group(1), m.group(0)).strip(), t)
    t = re.sub(r'\s*<attr name="android:lStar"/>', '', t)
    t = re.sub(r'\s+android:lStar="[^"]*"', '', t)
    t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
    t = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', t)
    t = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', t)
    t = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item name="\1" type="dimen">\2</item>', t)
    t = re.sub(r'<declare-styleable[\s\S]*?</declare-styleable>', dedupe, t)
    if '/layout' in os.path.dirname(p):
        t = t.replace('"@id/', '"@+id/')
    if t != s:
        open(p, 'w', encoding='utf-8').write(t)

gen = os.path.join(T, 'generated-sources', 'r')
os.makedirs(gen, exist_ok=True)
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-J', gen,
       '-M', 'src/main/AndroidManifest.xml', '-S', 'src/main/res']
for name in sorted(os.listdir(res_root)):
    if os.path.isdir(os.path.join(res_root, name, 'res')):
        cmd += ['-S', os.path.join(res_root, name, 'res')]
if os.path.isdir('src/main/assets'):
    cmd += ['-A', 'src/main/assets']
cmd += ['-I', FRAMEWORK, '--extra-packages', ':'.join(sorted(set(packages))), '-F', os.path.join(T, 'resources.ap_')]
subprocess.run(cmd, check=True)

# android:lStar came after Android 10; the libraries read it where it was dropped above.
for dp, _, fs in os.walk(gen):
    for f in fs:
        p = os.path.join(dp, f)
        s = open(p, encoding='utf-8').read()
        m = re.search(r'public static final int ColorStateListItem_lStar\s*=\s*(\d+);', s)
        if m and 'ColorStateListItem_android_lStar' not in s:
            s = s.replace(m.group(0), m.group(0) + '\n        public static final int ColorStateListItem_android_lStar = ' + m.group(1) + ';')
            open(p, 'w', encoding='utf-8').write(s)
