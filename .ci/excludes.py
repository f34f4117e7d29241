#!/usr/bin/env python3
"""Keeps the compiler <excludes> of pom.xml: run from the repository root.
Fixpoint compile of the project in the current directory.
Compiles src/main/java + stubs/ + aapt's R against android-all, drops every file with an error,
repeats until clean. Then:
  - prints first-commit files newly brought in, and REGRESSIONS (files not excluded before that fail now),
  - prints NEW files (not in the first commit) that fail: these must be fixed,
  - with --write, rewrites the pom's <excludes> to exactly the failing first-commit files
    (never adds a file that was not excluded before: those are regressions to fix).
  --errors FILE...: show the first javac errors of the given files.
  --first: list every file with errors of its own in the first pass (all files present).
"""
import os, re, subprocess, sys, glob, shutil, tempfile
root = os.getcwd()
if not os.path.exists('target/cp.txt'):
    subprocess.run(['mvn','-q','-B','dependency:build-classpath','-Dmdep.outputFile=target/cp.txt','-Dmdep.includeScope=compile'],check=True)
cp = open('target/cp.txt').read().strip()
first = set(l for l in subprocess.run(['git','ls-tree','-r','--name-only',subprocess.run(['git','rev-list','--max-parents=0','HEAD'],capture_output=True,text=True).stdout.split()[-1]],capture_output=True,text=True).stdout.split() if l.endswith('.java') and os.path.exists(l))
tmp = tempfile.mkdtemp()
gen = os.path.join(tmp,'gen'); os.makedirs(gen)
r = subprocess.run(['aapt','package','-f','-m','--auto-add-overlay','-M','src/main/AndroidManifest.xml','-S','src/main/res','-I','/usr/share/android-framework-res/framework-res.apk','-J',gen],capture_output=True,text=True)
if r.returncode: print('AAPT FAILED\n'+r.stderr); sys.exit(2)
files = [f for f in glob.glob('src/main/java/**/*.java',recursive=True)] + glob.glob('stubs/**/*.java',recursive=True) + glob.glob(gen+'/**/*.java',recursive=True)
cur = sorted(files)
errs_by_file = {}
while True:
    out = os.path.join(tmp,'out'); shutil.rmtree(out,ignore_errors=True); os.makedirs(out)
    lst = os.path.join(tmp,'list'); open(lst,'w').write('\n'.join(cur))
    p = subprocess.run(['javac','-nowarn','-Xmaxerrs','100000','-proc:none','-implicit:none','-sourcepath','','-d',out,'-cp',cp,'@'+lst],capture_output=True,text=True)
    bad = {}
    for m in re.finditer(r'^(\S+\.java):(\d+): error: (.*)\n(?:.*\n.*\n(  symbol: .*)\n(  location: .*)\n)?', p.stdout+p.stderr, re.M):
        bad.setdefault(m.group(1),[]).append(m.group(2)+': '+m.group(3)+((' |'+m.group(4).strip()+' |'+m.group(5).strip()) if m.group(4) else ''))
    if 'first_pass' not in dir():
        first_pass = sum(len(v) for v in bad.values()); print('errors in the first pass (all files present):', first_pass)
        if '--first' in sys.argv:
            for f,e in sorted(bad.items(), key=lambda x:-len(x[1])): print('  first-pass', len(e), f)
    if not bad: break
    for f,e in bad.items(): errs_by_file.setdefault(f,e)
    cur = [f for f in cur if f not in bad]
ok = set(cur)
pom = open('pom.xml').read()
excl_before = set(re.findall(r'<exclude>(.*?\.java)</exclude>', pom.split('maven-compiler-plugin')[1].split('</excludes>')[0]))
failing_first = sorted(set(f[len('src/main/java/'):] for f in first if f not in ok) | set(f[len('src/main/java/'):] for f in files if f.startswith('src/main/java/') and f not in ok and f[len('src/main/java/'):] in excl_before))
failing_new = sorted(f for f in files if f not in ok and f[len('src/main/java/'):] not in excl_before and f not in first)
regress = [f for f in failing_first if f not in excl_before]
newly = sorted(excl_before - set(failing_first))
print(f'compiling: {len(ok)} files; first-commit files excluded: {len(failing_first)} (before {len(excl_before)})')
print('brought in:', len(newly)); [print('  +', f) for f in newly]
if regress: print('REGRESSIONS (first-commit files that compiled before and fail now):'); [print('  !', f, errs_by_file.get('src/main/java/'+f,[''])[0]) for f in regress]
if failing_new: print('NEW FILES FAILING:'); [print('  !', f, errs_by_file.get(f,[''])[0]) for f in failing_new]
want = [a for a in sys.argv[1:] if not a.startswith('--')]
if '--errors' in sys.argv:
    for f in want:
        k = f if f.startswith(('src/','stubs/')) else 'src/main/java/'+f
        print('==', k); [print('   ', e) for e in errs_by_file.get(k,['(no errors recorded)'])]
if '--write' in sys.argv and not regress:
    keep = sorted(set(failing_first) & excl_before)
    block = ''.join(f'            <exclude>{e}</exclude>\n' for e in keep)
    pom = re.sub(r'(<excludes>\n)(?:\s*<exclude>.*?</exclude>\n)*(\s*</excludes>)', lambda m: m.group(1)+block+m.group(2), pom)
    open('pom.xml','w').write(pom); print('pom excludes written:', len(keep))
shutil.rmtree(tmp)
