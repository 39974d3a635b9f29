"""Rewrites a library's res folder into what Debian's aapt (API 29) reads: no android:lStar,
<id> as <item type="id">, @macro references replaced by the macro's value, no format on android: attrs,
fraction dimens as items, layouts' forward @id references as @+id."""
import os, re, sys


def restore_lstar(gen):
    """androidx.core reads R.styleable.ColorStateListItem_android_lStar (API 31, 0x01010647), which API 29's aapt
    cannot declare: put it back into the generated R classes, in attribute-id order."""
    for d, _, fs in os.walk(gen):
        for f in fs:
            path = os.path.join(d, f)
            text = open(path, encoding="utf-8").read()
            m = re.search(r"ColorStateListItem = \{\s*0x010101a5, 0x0101031f, (0x7f\w+), (0x7f\w+)\s*\};", text)
            if f != "R.java" or not m:
                continue
            text = text.replace(m.group(0), "ColorStateListItem = {\n            0x010101a5, 0x0101031f, 0x01010647, %s, %s\n        };" % m.groups())
            text = text.replace("ColorStateListItem_alpha = 2;", "ColorStateListItem_alpha = 3;")
            text = text.replace("ColorStateListItem_lStar = 3;", "ColorStateListItem_lStar = 4;\n        public static final int ColorStateListItem_android_lStar = 2;")
            open(path, "w", encoding="utf-8").write(text)


if sys.argv[1] == "--r":
    restore_lstar(sys.argv[2])
    sys.exit(0)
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
