import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Checks the layouts the app inflates against the code's lookups: each findViewById(R.id.x) /
 * findViewWithTag("t") of a source file (with its superclasses' lookups, as the file's own screen
 * runs them; files of screens nothing creates are left alone) must find the view in a layout the file or its superclasses name (R.layout.y), with
 * a class that the code's cast or declared type accepts. Each placeholder screen ("is not in this
 * tree") must have the type that its creators' findFragmentById/ByTag casts take.
 * Run after the build (the classes and the libraries on the class path, for the casts):
 *   mvn -B -q -o dependency:build-classpath -Dmdep.outputFile=target/cp.txt
 *   java -cp "target/classes:$(cat target/cp.txt)" tools/LayoutCheck.java
 */
public class LayoutCheck {
    static final Pattern VIEW = Pattern.compile("<(/?)([\\w.]+)([^>]*)>");
    static final Pattern LOOKUP = Pattern.compile("findView(?:ById(?:<([\\w.]+)>)?\\(R\\.id\\.(\\w+)|WithTag\\(\"(\\w+)\")\\)");
    static final Pattern METHOD = Pattern.compile("\n\\s*(?:(?:public|protected|private|static|final|synchronized|override|open)\\s+)*"
            + "(?:fun\\s+|[\\w<>\\[\\],.?]+\\s+)(\\w+)\\s*\\([^;{]*\\)\\s*(?:throws[^{;]*)?(?::[^{;=]*)?\\{");
    static final ClassLoader LOADER = LayoutCheck.class.getClassLoader();
    static Map<String, Map<String, List<String>>> layouts = new HashMap<>(); // layout -> id/tag -> classes
    static Map<String, String> parents = new HashMap<>(), files = new HashMap<>();

    public static void main(String[] args) throws Exception {
        for (File f : new File("src/main/res/layout").listFiles()) {
            Map<String, List<String>> views = new HashMap<>();
            Matcher m = VIEW.matcher(Files.readString(f.toPath()));
            Deque<String> open = new ArrayDeque<>(List.of("")); // a root's parent is where it is put
            while (m.find()) {
                if (m.group(1).equals("/")) {
                    open.pop();
                    continue;
                }
                String type = m.group(2).equals("view") ? attr(m.group(3), "class") : m.group(2);
                String id = attr(m.group(3), "android:id");
                for (String key : new String[]{id, attr(m.group(3), "android:tag"), id == null ? null : "parent of " + id}) {
                    if (key != null) views.computeIfAbsent(key.replaceAll("@(\\+|android:)?id/", ""), k -> new ArrayList<>())
                            .add(key.startsWith("parent") ? open.peek() : type);
                }
                if (open.size() == 1) views.putIfAbsent("", new ArrayList<>(List.of(type))); // the root, for the casts of what inflate returns
                if (!m.group(3).endsWith("/")) open.push(type);
            }
            layouts.put(f.getName().replace(".xml", ""), views);
        }
        List<Path> sources;
        try (var walk = Files.walk(Path.of("src/main/java"))) {
            sources = walk.filter(p -> p.toString().matches(".*\\.(java|kt)")).collect(Collectors.toList());
        }
        for (Path p : sources) {
            String text = Files.readString(p), name = p.getFileName().toString().replaceAll("\\..*", "");
            files.put(name, text);
            Matcher m = Pattern.compile("class " + Pattern.quote(name) + "\\b[^{(]*?(?:\\([^)]*\\))?[^{(]*?(?:extends|:)\\s*([\\w.]+)").matcher(text);
            if (m.find()) parents.put(name, m.group(1).replaceAll(".*\\.", ""));
        }
        int problems = 0;
        for (Path p : sources) {
            String name = p.getFileName().toString().replaceAll("\\..*", "");
            Set<String> own = new TreeSet<>();
            Set<String> overridden = new HashSet<>();
            Map<String, Set<String>> hidden = new HashMap<>(), byMethod = new HashMap<>(), byVar = new HashMap<>();
            Set<String> locals = new HashSet<>();
            for (String c : chain(name)) {
                hidden.put(c, new HashSet<>(overridden));
                // a layout named in a method that a subclass overrides is not this screen's
                String text = files.get(c);
                TreeMap<Integer, String> methods = new TreeMap<>();
                Matcher d = METHOD.matcher(text);
                while (d.find()) methods.put(d.start(), d.group(1));
                Matcher l = Pattern.compile("(?<!android\\.)R\\.layout\\.(\\w+)").matcher(text);
                while (l.find()) {
                    Map.Entry<Integer, String> in = enclosing(text, methods, l.start());
                    if (in == null || !overridden.contains(in.getValue())) own.add(l.group(1));
                    if (in != null && !overridden.contains(in.getValue())) byMethod.computeIfAbsent(in.getValue(), k -> new HashSet<>()).add(l.group(1));
                }
                // an override that calls super's method runs it too
                for (Map.Entry<Integer, String> e : methods.entrySet()) {
                    if (!text.substring(e.getKey(), end(text, methods, e.getKey())).contains("super." + e.getValue() + "(")) overridden.add(e.getValue());
                }
            }
            // what a variable holds: the layouts its assignments inflate, directly or by a method of the screen
            for (String c : chain(name)) {
                Matcher a = Pattern.compile("(\\b(?:public|protected|private|static)\\s+[\\w\\s]*)?(\\b[A-Z][\\w.<>]*\\s+)?\\b(\\w+)\\s*=\\s*([^;=][^;]*);").matcher(files.get(c));
                while (a.find()) {
                    if (a.group(1) == null && a.group(2) != null) locals.add(a.group(3)); // a local of some method: not known here
                    Set<String> held = byVar.computeIfAbsent(a.group(3), k -> new HashSet<>());
                    held.addAll(names(a.group(4), "(?<!android\\.)R\\.layout\\.(\\w+)"));
                    for (String call : names(a.group(4), "(\\w+)\\(")) held.addAll(byMethod.getOrDefault(call, Set.of()));
                }
            }
            byVar.keySet().removeAll(locals);
            Pattern made = Pattern.compile("new " + name + "\\b|\\b" + name + "(::|\\.)class|\\b" + name + "\\(");
            if (own.isEmpty() || files.get(name).contains("abstract class " + name) || files.entrySet().stream().noneMatch(f -> !f.getKey().equals(name) && made.matcher(f.getValue()).find())) continue;
            for (String c : chain(name)) problems += check(p, c, own, hidden.get(c), byVar);
        }
        for (Path p : sources) problems += placeholder(p, sources);
        for (Path p : sources) for (Matcher r = Pattern.compile("\\(([A-Z][\\w.]*)\\)\\s*[\\w.]*(?:\\([\\w.]*\\))?\\s*\\.\\s*inflate\\(\\s*R\\.layout\\.(\\w+)").matcher(files.get(p.getFileName().toString().replaceAll("\\..*", ""))); r.find(); ) {
            String root = layouts.getOrDefault(r.group(2), Map.of()).getOrDefault("", List.of("")).get(0);
            Class<?> want = load(files.get(p.getFileName().toString().replaceAll("\\..*", "")), r.group(1)), have = load(null, root);
            if (want != null && have != null && !want.isAssignableFrom(have) && ++problems > 0) System.out.println(p.getFileName() + ": " + r.group(2) + "'s root is " + root + ", cast to " + r.group(1));
        }
        System.out.println(problems + " mismatches");
        System.exit(problems == 0 ? 0 : 1);
    }

    /** The lookups of class c's file, run by the screen of file p, against p's layouts. */
    static int check(Path p, String c, Set<String> screen, Set<String> hidden, Map<String, Set<String>> byVar) {
        String text = files.get(c);
        int problems = 0;
        TreeMap<Integer, String> methods = new TreeMap<>();
        Matcher d = METHOD.matcher(text);
        while (d.find()) methods.put(d.start(), d.group(1));
        Matcher m = LOOKUP.matcher(text);
        while (m.find()) {
            Map.Entry<Integer, String> in = enclosing(text, methods, m.start());
            if (in != null && hidden.contains(in.getValue())) continue;
            // the layouts of the variable the lookup is made on, where the screen's code names them
            Matcher r = Pattern.compile("(\\w+)\\s*\\.\\s*$").matcher(text.substring(Math.max(0, m.start() - 200), m.start()));
            Set<String> own = new TreeSet<>(r.find() ? byVar.getOrDefault(r.group(1), Set.of()) : Set.of());
            own.retainAll(screen);
            if (own.isEmpty()) own = screen;
            String key = m.group(2) != null ? m.group(2) : m.group(3), cast = m.group(1) != null ? m.group(1) : cast(text, m.start(), m.end());
            if (m.group(3) != null && text.contains("setTag(\"" + key + "\")")) continue;
            List<String> found = new ArrayList<>();
            for (String l : own) found.addAll(layouts.getOrDefault(l, Map.of()).getOrDefault(key, List.of()));
            Class<?> want = cast == null ? null : load(text, cast);
            boolean fits = found.stream().anyMatch(t -> want == null || load(null, t) == null || want.isAssignableFrom(load(null, t)));
            Matcher v = Pattern.compile("(\\w+)\\s*=[^=;]*$").matcher(text.substring(Math.max(0, text.lastIndexOf(';', m.start())), m.start()));
            Matcher params = Pattern.compile(v.find() ? "\\b" + v.group(1) + "\\.setLayoutParams\\((?:new ([\\w.]+)\\.LayoutParams|(\\w+)\\))" : "^\\b$").matcher(text);
            if (fits && params.find()) {
                Matcher decl = Pattern.compile("([\\w.]+)\\.\\w*LayoutParams\\s+" + params.group(2) + "\\s*=").matcher(text.substring(0, params.start()));
                String type = params.group(1) != null ? params.group(1) : "View";
                while (decl.find()) type = decl.group(1); // the nearest declaration before the call
                Class<?> holder = load(text, type);
                List<String> under = new ArrayList<>();
                for (String l : own) under.addAll(layouts.getOrDefault(l, Map.of()).getOrDefault("parent of " + key, List.of()));
                fits = holder == null || under.isEmpty() || under.stream().anyMatch(t -> t.isEmpty() || load(null, t) == null || holder.isAssignableFrom(load(null, t)));
                found = under;
                cast = "a child of " + (holder == null ? type : holder.getSimpleName());
            }
            if (!fits) {
                problems++;
                System.out.println(p.getFileName() + (c.equals(p.getFileName().toString().replaceAll("\\..*", "")) ? "" : " (" + c + ")")
                        + ":" + line(text, m.start()) + ": " + key + (found.isEmpty() ? " not in " + own + " as " + cast : " is " + found + ", cast to " + cast));
            }
        }
        return problems;
    }

    /** A placeholder screen against the casts of findFragmentById/ByTag in the files that create it. */
    static int placeholder(Path p, List<Path> sources) throws Exception {
        String name = p.getFileName().toString().replaceAll("\\..*", "");
        if (!files.get(name).contains("is not in this tree")) return 0;
        int problems = 0;
        for (Path q : sources) {
            String text = files.get(q.getFileName().toString().replaceAll("\\..*", ""));
            if (!text.contains("new " + name + "(")) continue;
            Matcher m = Pattern.compile("\\((\\w+)\\)\\s*[\\w.()]*findFragmentBy(?:Id|Tag)\\(").matcher(text);
            while (m.find()) {
                Class<?> want = load(text, m.group(1)), have = load(files.get(name), name);
                String created = text.substring(m.end(), text.indexOf(';', m.end()));
                boolean other = names(text, "new (\\w+)\\(").stream().anyMatch(n -> !n.equals(name) && want != null && load(text, n) != null && want.isAssignableFrom(load(text, n)));
                if (want != null && have != null && !want.isAssignableFrom(have) && fragment(want) && (!other || created.contains(name))) {
                    problems++;
                    System.out.println(q.getFileName() + ":" + line(text, m.start()) + ": placeholder " + name + " is no " + m.group(1));
                }
            }
        }
        return problems;
    }

    /** The method a position stands in (not one of the anonymous classes it holds). */
    static Map.Entry<Integer, String> enclosing(String text, TreeMap<Integer, String> methods, int at) {
        for (Map.Entry<Integer, String> e = methods.floorEntry(at); e != null; e = methods.lowerEntry(e.getKey())) {
            if (at < end(text, methods, e.getKey())) return e;
        }
        return null;
    }

    /** Where the body of the method declared at start closes (its braces counted). */
    static int end(String text, TreeMap<Integer, String> methods, int start) {
        int depth = 0;
        for (int i = text.indexOf('{', start); i >= 0 && i < text.length(); i++) {
            if (text.charAt(i) == '{') depth++;
            if (text.charAt(i) == '}' && --depth == 0) return i;
        }
        return text.length();
    }

    static Set<String> chain(String name) {
        Set<String> chain = new LinkedHashSet<>();
        for (String c = name; c != null && files.containsKey(c) && chain.add(c); c = parents.get(c)) ;
        return chain;
    }

    static boolean fragment(Class<?> c) {
        return load(null, "androidx.fragment.app.Fragment").isAssignableFrom(c);
    }

    /** The type the code takes the view as: a cast before it, or the declared type of what it is assigned to. */
    static String cast(String text, int start, int end) {
        int from = Math.max(text.lastIndexOf(';', start), Math.max(text.lastIndexOf('{', start), text.lastIndexOf('}', start)));
        String before = text.substring(from + 1, start).replaceAll("\\s+", " ");
        if (text.substring(end).matches("(?s)\\s*\\.\\w.*")) return null; // the cast takes what is called on the view
        Matcher m = Pattern.compile("\\(([A-Z][\\w.]*)\\)\\s*\\(?\\s*[\\w.\\[\\]]*(?:\\(\\))?\\s*\\.?\\s*$").matcher(before);
        if (m.find()) return m.group(1);
        m = Pattern.compile("^\\s*\\)?\\s*as\\??\\s+([\\w.]+)").matcher(text.substring(end));
        if (m.find()) return m.group(1);
        m = Pattern.compile("(?:([A-Z][\\w.]*)\\s+)?(\\w+)\\s*=\\s*[\\w.\\[\\]]*(?:\\(\\))?\\s*\\.?\\s*$").matcher(before);
        if (!m.find()) return null;
        if (m.group(1) != null) return m.group(1);
        Matcher d = Pattern.compile("\\b([A-Z][\\w.]*)\\s+(?:\\w+\\s*,\\s*)*" + m.group(2) + "\\s*[;=,]|\\b" + m.group(2) + "\\s*:\\s*([\\w.]+)").matcher(text);
        return d.find() ? (d.group(1) != null ? d.group(1) : d.group(2)) : null;
    }

    static Class<?> load(String text, String type) {
        List<String> tries = new ArrayList<>(List.of(type, "android.widget." + type, "android.view." + type, "android.webkit." + type));
        if (text != null) {
            Matcher m = Pattern.compile("import ([\\w.]+\\." + type + ");").matcher(text);
            if (m.find()) tries.add(0, m.group(1));
            m = Pattern.compile("package ([\\w.]+)").matcher(text);
            if (m.find()) tries.add(m.group(1) + "." + type);
        }
        for (String t : tries) {
            try {
                return Class.forName(t, false, LOADER);
            } catch (ClassNotFoundException | LinkageError e) {
                // next
            }
        }
        return null;
    }

    static Set<String> names(String text, String regex) {
        Set<String> found = new TreeSet<>();
        Matcher m = Pattern.compile(regex).matcher(text);
        while (m.find()) found.add(m.group(1));
        return found;
    }

    static String attr(String attrs, String name) {
        Matcher m = Pattern.compile(Pattern.quote(name) + "=\"([^\"]*)\"").matcher(attrs);
        return m.find() ? m.group(1) : null;
    }

    static int line(String text, int at) {
        return text.substring(0, at).split("\n", -1).length;
    }
}
