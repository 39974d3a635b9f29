"""Rewrites a library's res folder into what Debian's aapt (API 29) reads: no android:lStar,
<id> as <item type="id">, @macro references replaced by the macro's value, no format on android: attrs,
fraction dimens as items, layouts' forward @id references as @+id."""
import os, re, sys

res = sys.argv[1]
files = [os.path.join(d, f) for d, _, fs in os.walk(res) for f in fs if f.endswith(".xml")]
macros = {}
for path in files:
    text = open(path, encoding="utf-8").read()
    for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text):
        macros[name] = value.strip()
for path in files:
    text = open(path, encoding="utf-8").read()
    new = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
    for _ in range(5):
        new = re.sub(r'@macro/([\w.]+)', lambda m: macros.get(m.group(1), m.group(0)), new)
    new = re.sub(r'\s+android:lStar="[^"]*"', "", new)
    new = re.sub(r'\s*<item name="android:lStar">[^<]*</item>', "", new)
    new = re.sub(r'\s*<attr name="android:lStar"[^>]*/>', "", new)
    new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
    new = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', new)
    new = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', new)
    if os.sep + "layout" in path:
        new = new.replace('"@id/', '"@+id/')
    if new != text:
        open(path, "w", encoding="utf-8").write(new)
