#!/usr/bin/env python3
# Dev tool: recomputes build/excluded-sources.txt. Compiles target/src-main with kotlinc, then javac (no annotation
# processing), adds each failing file with a reason, and repeats until it converges. --reset starts from an empty list
# (keeping the lines for classes aapt or room-compiler generate and the file that cannot compile). Run a mvn build first;
# to see whether files compile now, delete their lines and run it.
# iterate: kotlinc + javac over src minus exclusions; add failing files to build/excluded-sources.txt
import re, subprocess, os, shutil, sys
import subprocess as _s; B=_s.run(['git','rev-parse','--show-toplevel'],capture_output=True,text=True).stdout.strip(); SRC=B+'/target/src-main'
EXF=B+'/build/excluded-sources.txt'
def load():
    ex={}
    if os.path.exists(EXF):
        for l in open(EXF):
            if l.strip() and not l.startswith('#'):
                p=l.split()[0]; ex[p]=l.rstrip('\n')[len(p):].strip()
    return ex
def save(ex):
    head=[l for l in open(EXF) if l.startswith('#')] if os.path.exists(EXF) else []
    with open(EXF,'w') as f:
        f.writelines(head)
        for p in sorted(ex): f.write(f"{p}  {ex[p]}\n")
def lay(ex):
    shutil.rmtree(SRC, ignore_errors=True)
    shutil.copytree(B+'/src/main/java', SRC)
    if os.path.isdir(B+'/stubs/java'): shutil.copytree(B+'/stubs/java', SRC, dirs_exist_ok=True)
    for p in ex:
        try: os.remove(SRC+'/'+p)
        except FileNotFoundError: pass
def reason(msg):
    m=re.search(r'unresolved reference: (\S+)',msg) or re.search(r'cannot find symbol.*',msg)
    return 'waits for '+(m.group(1) if m and m.groups() else msg)[:100] if m else msg[:120]
def java_index():
    idx={}
    for root,_,fs in os.walk(SRC):
        for f in fs:
            if f.endswith('.java'):
                rel=os.path.relpath(os.path.join(root,f),SRC)
                idx[rel[:-5].replace('/','.')]=rel
    return idx
it=0
if '--reset' in sys.argv:
    save({k:v for k,v in load().items() if v.startswith(('aapt generates','room-compiler','can\'t compile'))})
while True:
    it+=1
    ex=load(); lay(ex)
    subprocess.run([B+'/build/dev/kc.sh',B+'/target/kc.log'])
    log=open(B+'/target/kc.log').read()
    new={}
    for m in re.finditer(r'^target/src-main/(\S+?):\d+:\d+: error: (.*)$',log,re.M):
        new.setdefault(m.group(1), reason(m.group(2)))
    idx=java_index()
    for m in re.finditer(r'^\s+class (\S+), unresolved supertypes: (.*)$',log,re.M):
        c=m.group(1)
        while c and c not in idx: c=c.rsplit('.',1)[0] if '.' in c else ''
        if c: new.setdefault(idx[c], 'waits for '+m.group(2))
    if not new and 'error:' in log and 'rc=' not in log:
        pass
    if not new:
        if re.search(r'^(error|exception):',log,re.M):
            print('kotlin global error'); print(log[:3000]); sys.exit(1)
        # javac
        jfiles=[os.path.join(r,f) for r,_,fs in os.walk(SRC) for f in fs if f.endswith('.java')]
        for g in ('r','apt'):
            jfiles+= [os.path.join(r,f) for r,_,fs in os.walk(B+'/target/generated-sources/'+g) for f in fs if f.endswith('.java')]
        open(B+'/target/jfiles','w').write('\n'.join(jfiles))
        cp=''+B+'/target/kc-out:'+open(B+'/target/kotlin-cp.txt').read().strip()
        shutil.rmtree(B+'/target/jc-out',ignore_errors=True); os.makedirs(B+'/target/jc-out')
        r=subprocess.run(['javac','-proc:none','-nowarn','-Xmaxerrs','100000','-encoding','UTF-8','-source','11','-target','11','-d',B+'/target/jc-out','-cp',cp,'@'+B+'/target/jfiles'],capture_output=True,text=True)
        jl=r.stdout+r.stderr; open(B+'/target/jc.log','w').write(jl)
        for m in re.finditer(r'^'+re.escape(SRC)+r'/(\S+?\.java):\d+: error: (.*)$',jl,re.M):
            msg=m.group(2)
            if msg.startswith('cannot find symbol'):
                s=re.search(r'^\s*symbol:\s+\w+ (\S+)',jl[m.end():m.end()+400],re.M)
                msg='waits for '+(s.group(1) if s else '?')
            new.setdefault(m.group(1), msg[:120])
        print('javac rc',r.returncode,'errors in',len(new))
        if not new:
            print('converged after',it); break
    print('iter',it,'new',len(new)); sys.stdout.flush()
    ex.update(new); save(ex)
