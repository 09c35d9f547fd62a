#!/usr/bin/env python3
"""Developer tool: compiles the tree and moves each first-commit file that does not compile onto
left-out.txt with its first error as the reason, until the rest compiles (Kotlin, then javac and
kapt through `mvn compile`). Files already listed keep their reasons; nothing is taken off the list.
    build/prune.py [BUILD_DIR]"""
import os, re, subprocess, sys

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
build = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else os.path.join(root, 'target'))
listing = os.path.join(root, 'left-out.txt')
src = os.path.join(root, 'src/main/java')
env = dict(os.environ, MAVEN_OPTS=os.environ.get('MAVEN_OPTS', '-Xmx3g'))
ERR = re.compile(r'^\[ERROR\] (?:e: )?(?:file://)?\S*?/app-src/(\S+?\.(?:kt|java))(?::\s*\((\d+), ?\d+\)|:\[(\d+),\d+\])\s*(.*)$')


def read():
    out = {}
    for line in open(listing):
        path, _, why = line.partition('#')
        if path.strip():
            out[path.strip()] = why.strip()
    return out


def write(entries):
    with open(listing, 'w') as f:
        for path in sorted(entries):
            f.write(f'{path}  # {entries[path]}\n')


def compile_once(goals):
    r = subprocess.run(['mvn', '-o', '-B', '-DbuildDir=' + build] + goals, cwd=root, env=env,
                       capture_output=True, text=True)
    errors = {}
    for line in r.stdout.splitlines():
        m = ERR.match(line)
        if m and os.path.exists(os.path.join(src, m.group(1))):
            errors.setdefault(m.group(1), f'line {m.group(2) or m.group(3)}: {m.group(4).strip()}')
    return r.returncode == 0, errors, r.stdout


for goals in (['initialize', 'kotlin:compile@compile'], ['compile']):
    while True:
        ok, errors, out = compile_once(goals)
        if ok:
            break
        if not errors:
            sys.stdout.write('\n'.join(l for l in out.splitlines() if 'ERROR' in l)[:6000] + '\n')
            sys.exit('build fails outside the first-commit files: see above')
        entries = read()
        for path, why in errors.items():
            entries.setdefault(path, 'does not compile yet: ' + why.replace('#', ''))
        write(entries)
        print(f'{" ".join(goals)}: {len(errors)} more left out, {len(entries)} in all')
print('compiles; left out:', len(read()))
