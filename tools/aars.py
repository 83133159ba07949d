#!/usr/bin/env python3
"""Unpacks the aar dependencies that Maven copied under target/aars and runs aapt.

Maven puts no aar on a classpath, so each aar's classes.jar is unpacked into
target/classes (test-scope aars into target/test-classes). aapt then builds the R
classes of the app, of the packages that the app's code imports R from, and of every
aar that has resources, plus the resource apk and the config that Robolectric reads.
Usage: tools/aars.py <project root>
"""
import glob, os, re, shutil, subprocess, sys, zipfile

root = os.path.abspath(sys.argv[1])
target = os.path.join(root, 'target')
work = os.path.join(target, 'aars', 'unpacked')
# Packages whose R the app's code imports, beside the manifest's own.
EXTRA = ['ad.policy']


def unpack(scope, classes):
    res, packages = [], []
    os.makedirs(classes, exist_ok=True)
    for aar in sorted(glob.glob(os.path.join(target, 'aars', scope, '*.aar'))):
        name = os.path.splitext(os.path.basename(aar))[0]
        out = os.path.join(work, name)
        if not os.path.isdir(out):
            with zipfile.ZipFile(aar) as z:
                z.extractall(out)
        jar = os.path.join(out, 'classes.jar')
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                for entry in z.namelist():
                    if entry.endswith('.class') and not os.path.exists(os.path.join(classes, entry)):
                        z.extract(entry, classes)
        rtxt = os.path.join(out, 'R.txt')
        if os.path.isdir(os.path.join(out, 'res')) and os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
            res.append(os.path.join(out, 'res'))
            with open(os.path.join(out, 'AndroidManifest.xml')) as f:
                packages.append(re.search(r'package="([^"]+)"', f.read()).group(1))
    return res, packages


res, packages = unpack('main', os.path.join(target, 'classes'))
unpack('test', os.path.join(target, 'test-classes'))

gen = os.path.join(target, 'generated-sources', 'r')
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
manifest = os.path.join(root, 'src', 'main', 'AndroidManifest.xml')
apk = os.path.join(target, 'resources.ap_')
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest,
       '-S', os.path.join(root, 'src', 'main', 'res')]
for r in res:
    cmd += ['-S', r]
assets = os.path.join(root, 'src', 'main', 'assets')
if os.path.isdir(assets):
    cmd += ['-A', assets]
cmd += ['-I', '/usr/share/android-framework-res/framework-res.apk',
        '--extra-packages', ':'.join(EXTRA + packages), '-J', gen, '-F', apk]
subprocess.check_call(cmd)

config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, 'test_config.properties'), 'w') as f:
    f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.ps.theme.pro\n'
            % (manifest, apk))
