// Runs in Maven's initialize phase (gmavenplus): puts each AAR's classes on the class path, compiles
// the app's and the libraries' resources with Debian's aapt (R classes and the resource APK that
// Robolectric reads), writes BuildConfig, and lays out the app's source set less left-out.txt.
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import java.util.zip.ZipEntry

def base = project.basedir
def target = new File(project.build.directory)
def work = new File(target, 'android')
def frameworkRes = '/usr/share/android-framework-res/framework-res.apk'
work.mkdirs()

def unzip = { File zip, File dir ->
    new ZipFile(zip).withCloseable { z ->
        z.entries().each { e ->
            def out = new File(dir, e.name)
            if (e.isDirectory()) { out.mkdirs(); return }
            out.parentFile.mkdirs()
            out.withOutputStream { o -> z.getInputStream(e).withCloseable { i -> o << i } }
        }
    }
}

// 1. AARs: classes.jar (merged with libs/*.jar) takes the AAR's place on every class path.
def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true
def libs = []
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(work, "aar/${a.groupId}/${a.artifactId}-${a.version}")
    def jar = new File(dir, 'classes-all.jar')
    if (!jar.exists()) {
        dir.deleteDir(); dir.mkdirs()
        unzip(a.file, dir)
        def seen = new HashSet()
        new ZipOutputStream(new FileOutputStream(jar)).withCloseable { out ->
            ([new File(dir, 'classes.jar')] + (new File(dir, 'libs').listFiles()?.toList() ?: [])).findAll { it.exists() && it.name.endsWith('.jar') }.each { j ->
                new ZipFile(j).withCloseable { z ->
                    z.entries().each { e ->
                        if (e.isDirectory() || !seen.add(e.name)) return
                        out.putNextEntry(new ZipEntry(e.name)); out << z.getInputStream(e); out.closeEntry()
                    }
                }
            }
        }
    }
    a.file = jar
    a.artifactHandler = jarHandler
    def res = new File(dir, 'res')
    def manifest = new File(dir, 'AndroidManifest.xml')
    if (manifest.exists()) {
        def pkg = (manifest.text =~ /package="([^"]+)"/).with { it.find() ? it.group(1) : null }
        libs << [name: "${a.artifactId}-${a.version}", pkg: pkg, res: res, rtxt: new File(dir, 'R.txt')]
    }
}

// The start command's class path (README, "Start").
new File(target, 'classpath.txt').text = project.artifacts.collect { it.file.path }.join(File.pathSeparator)

// 2. App sources less the files on left-out.txt ("path  # reason", paths under src/main/java).
def leftOut = new File(base, 'left-out.txt').readLines().collect { it.replaceAll(/#.*/, '').trim() }.findAll { it } as Set
def src = new File(base, 'src/main/java')
def appSrc = new File(target, 'app-src')
appSrc.deleteDir()
src.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    def rel = src.toPath().relativize(f.toPath()).toString()
    if (rel in leftOut) return
    def out = new File(appSrc, rel)
    out.parentFile.mkdirs()
    java.nio.file.Files.copy(f.toPath(), out.toPath())
}

// 3. BuildConfig. The WireGuard values are build secrets absent from the first commit: plain
// placeholders here: an all-zero private key, and the stand-in backend's VPN server (stubs/data.json
// "vpn": its endpoint on this machine, public key and subnet).
def gen = new File(target, 'generated-sources/r')
def bc = new File(gen, 'com/tv/qsmart/BuildConfig.java')
bc.parentFile.mkdirs()
bc.text = """package com.tv.qsmart;

public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "com.tv.qsmart";
    public static final String BUILD_TYPE = "debug";
    public static final int VERSION_CODE = 18;
    public static final String VERSION_NAME = "${project.version}";
    public static final String WIREGUARD_PRIVATE_KEY = "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA=";
    public static final String WIREGUARD_ADDRESS = "10.66.0.2";
    public static final String WIREGUARD_DNS = "127.0.0.1";
    public static final String WIREGUARD_PUBLIC_KEY = "c3R1Yi12cG4tc2VydmVyLXB1YmxpYy1rZXktMDAwMDA=";
    public static final String WIREGUARD_ENDPOINT = "127.0.0.1";
    public static final String WIREGUARD_ENDPOINT_PORT = "51820";
    public static final String WIREGUARD_ALLOWED_IPS = "0.0.0.0/0";
    /** The probe the connection screen polls once the tunnel is up (its value is not in the source). */
    public static final String INTERNET_TEST_IP = com.tv.qsmart.util.Endpoints.INSTANCE.local("https://www.google.com/generate_204");
}
"""

// 4. View binding classes for the app's layouts, as the Android build writes them
// (com.tv.qsmart.databinding.<Layout>Binding: root, one field per view id, inflate and bind).
def bindingDir = new File(gen, 'com/tv/qsmart/databinding')
bindingDir.deleteDir(); bindingDir.mkdirs()
def camel = { String s, boolean upper -> def w = s.split('_').findAll { it }.collect { it.capitalize() }.join(''); upper ? w : w[0].toLowerCase() + w.substring(1) }
def viewClass = { String tag ->
    if (tag.contains('.')) return tag
    if (tag in ['View', 'ViewStub', 'SurfaceView', 'TextureView']) return "android.view.$tag"
    if (tag == 'WebView') return 'android.webkit.WebView'
    "android.widget.$tag"
}
(new File(base, 'src/main/res/layout').listFiles()?.findAll { it.name.endsWith('.xml') } ?: []).each { f ->
    def xml = new groovy.xml.XmlSlurper(false, false).parse(f)
    if (xml.name() == 'merge' || xml.@'tools:viewBindingIgnore' == 'true') return
    def name = camel(f.name - '.xml', true) + 'Binding'
    def rootType = viewClass(xml.name() == 'view' ? xml.@class.text() : xml.name())
    def rootId = xml.@'android:id'.text().replaceAll(/^@\+?id\//, '')
    def fields = []
    xml.depthFirst().each { n ->
        def id = n.@'android:id'.text()
        if (!id) return
        id = id.replaceAll(/^@\+?id\//, '')
        def type = n.name() == 'include' ? camel(n.@layout.text().replaceAll(/^@layout\//, ''), true) + 'Binding'
                 : n.name() in ['fragment', 'androidx.fragment.app.FragmentContainerView'] ? 'android.view.View' : viewClass(n.name() == 'view' ? n.@class.text() : n.name())
        if (!fields.any { it.id == id }) fields << [id: id, field: camel(id, false), type: type, include: n.name() == 'include', root: n.is(xml)]
    }
    def sb = new StringBuilder("package com.tv.qsmart.databinding;\n\nimport android.view.LayoutInflater;\nimport android.view.View;\nimport android.view.ViewGroup;\nimport com.tv.qsmart.R;\n\n")
    sb << "public final class $name implements androidx.viewbinding.ViewBinding {\n    private final $rootType rootView;\n"
    fields.each { sb << "    public final ${it.type} ${it.field};\n" }
    sb << "\n    private $name($rootType rootView${fields.collect { ", ${it.type} ${it.field}" }.join('')}) {\n        this.rootView = rootView;\n"
    fields.each { sb << "        this.${it.field} = ${it.field};\n" }
    sb << "    }\n\n    @Override public $rootType getRoot() { return rootView; }\n\n"
    sb << "    public static $name inflate(LayoutInflater inflater) { return inflate(inflater, null, false); }\n\n"
    sb << "    public static $name inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {\n"
    sb << "        View root = inflater.inflate(R.layout.${f.name - '.xml'}, parent, false);\n        if (attachToParent) parent.addView(root);\n        return bind(root);\n    }\n\n"
    sb << "    public static $name bind(View rootView) {\n"
    fields.each {
        def find = it.id == rootId ? 'rootView' : "rootView.findViewById(R.id.${it.id})"
        sb << (it.include ? "        ${it.type} ${it.field} = ${it.type}.bind($find);\n" : "        ${it.type} ${it.field} = (${it.type}) $find;\n")
    }
    sb << "        return new $name(($rootType) rootView${fields.collect { ", ${it.field}" }.join('')});\n    }\n}\n"
    new File(bindingDir, "${name}.java").text = sb.toString()
}

// 5. Resources. Skipped when nothing changed since the last run.
def appRes = new File(base, 'src/main/res')
def manifest = new File(base, 'src/main/AndroidManifest.xml')
def apk = new File(work, 'resources.ap_')
def inputs = [manifest, new File(base, 'build/android.groovy'), new File(base, 'pom.xml')]
appRes.eachFileRecurse(groovy.io.FileType.FILES) { inputs << it }
def stamp = inputs.collect { it.path + ':' + it.lastModified() }.join('\n')
def stampFile = new File(work, 'res.stamp')
if (apk.exists() && stampFile.exists() && stampFile.text == stamp && new File(gen, 'com/tv/qsmart/R.java').exists()) {
    return
}

def run = { List cmd ->
    def p = new ProcessBuilder(cmd.collect { it.toString() }).redirectErrorStream(true).start()
    def out = p.inputStream.text
    if (p.waitFor() != 0) {
        throw new RuntimeException("${cmd[0..1].join(' ')} failed:\n" + out.readLines().findAll { !it.contains('ResourceType') && !it.contains('Package not found') }.join('\n'))
    }
    out
}

// 4a. Library res copied with AAPT2-only syntax rewritten one to one for aapt v1.
def libRes = new File(work, 'libres'); libRes.deleteDir()
def macros = [:], fractions = []
libs.each { l ->
    if (!l.res.exists()) return
    l.res.eachFileRecurse(groovy.io.FileType.FILES) { f ->
        if (f.parentFile.name.startsWith('values') && f.name.endsWith('.xml')) {
            (f.text =~ /(?s)<macro name="([^"]+)">(.*?)<\/macro>/).each { m -> macros[m[1]] = m[2].trim() }
            (f.text =~ /<dimen name="([^"]+)">-?[0-9.]+%<\/dimen>/).each { m -> fractions << m[1] }
        }
    }
}
def resDirs = []
libs.each { l ->
    if (!l.res.exists() || !l.res.list()) return
    def outDir = new File(libRes, l.name)
    l.res.eachFileRecurse(groovy.io.FileType.FILES) { f ->
        def rel = l.res.toPath().relativize(f.toPath()).toString()
        def out = new File(outDir, rel)
        out.parentFile.mkdirs()
        if (!f.name.endsWith('.xml')) { java.nio.file.Files.copy(f.toPath(), out.toPath()); return }
        def t = f.text
        t = t.replaceAll(/(?s)<macro name="[^"]+">.*?<\/macro>/, '')
        macros.each { k, v -> t = t.replace("@macro/$k", v) }
        t = t.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
        t = t.replaceAll(/<attr format="[^"]*" (name="android:[^"]+")/, '<attr $1').replaceAll(/(<attr name="android:[^"]+")\s+format="[^"]*"/, '$1')
        t = t.replaceAll(/<dimen name="([^"]+)">(-?[0-9.]+%)<\/dimen>/, '<item name="$1" type="fraction">$2</item>')
        fractions.each { t = t.replace("@dimen/$it<", "@fraction/$it<") }
        if (!f.parentFile.name.startsWith('values')) t = t.replaceAll(/"@id\//, '"@+id/')
        out.text = t
    }
    resDirs << outDir
}

// 4b. Public symbols that android-all 35 has and framework-res 29 lacks (android:lStar, ...),
// declared at their real ids in a second package named android.
def ext = new File(work, 'ext'); ext.deleteDir()
def fwNames = new HashSet(), fwTypeIds = [:]
run(['aapt', 'dump', 'resources', frameworkRes]).eachLine { line ->
    def m = line =~ /spec resource 0x01([0-9a-f]{2})[0-9a-f]{4} android:([a-z]+)\/(\S+):/
    if (m.find()) { fwNames << "${m.group(2)}/${m.group(3)}"; fwTypeIds[m.group(2)] = m.group(1) }
}
def allJar = project.artifacts.find { it.artifactId == 'android-all' }.file
def loader = new URLClassLoader([allJar.toURI().toURL()] as URL[], (ClassLoader) null)
def publics = new StringBuilder(), values = new StringBuilder()
['attr', 'color'].each { type ->
    def cls = loader.loadClass("android.R\$$type")
    cls.fields.each { fld ->
        if (fld.type != int.class) return
        int id = fld.getInt(null)
        def typeId = String.format('%02x', (id >> 16) & 0xff)
        if ("$type/${fld.name}" in fwNames || fwTypeIds[type] != typeId) return
        publics << "  <public type=\"$type\" name=\"${fld.name}\" id=\"${String.format('0x%08x', id)}\"/>\n"
        values << (type == 'attr' ? "  <attr name=\"${fld.name}\" format=\"reference|color|boolean|integer|float|dimension|fraction|string\"/>\n"
                                  : "  <color name=\"${fld.name}\">#ff000000</color>\n")
    }
}
new File(ext, 'res/values').mkdirs()
new File(ext, 'res/values/public.xml').text = "<resources>\n$publics</resources>\n"
new File(ext, 'res/values/values.xml').text = "<resources>\n$values</resources>\n"
new File(ext, 'AndroidManifest.xml').text = '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n'
def extApk = new File(work, 'ext.apk')
run(['aapt', 'package', '-f', '-x', '-M', new File(ext, 'AndroidManifest.xml'), '-S', new File(ext, 'res'), '-F', extApk])

// 4c. The app's resources with the libraries'.
def rDir = new File(work, 'r'); rDir.deleteDir(); rDir.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '--min-sdk-version', '24', '--target-sdk-version', '35',
           '-M', manifest, '-I', frameworkRes, '-I', extApk, '-S', appRes]
resDirs.each { cmd += ['-S', it] }
cmd += ['-J', rDir, '--output-text-symbols', rDir, '-F', apk]
run(cmd)
new File(gen, 'com/tv/qsmart').mkdirs()
new File(gen, 'com/tv/qsmart/R.java').text = new File(rDir, 'com/tv/qsmart/R.java').text

// 4d. Library R classes from each AAR's R.txt, with the app's final ids.
def ids = [:]
new File(rDir, 'R.txt').eachLine { line ->
    def m = line =~ /^(int(?:\[\])?) (\w+) (\w+) (.*)$/
    if (m.find()) ids["${m.group(2)}/${m.group(3)}"] = [m.group(1), m.group(4)]
}
libs.findAll { it.pkg && it.rtxt.exists() && it.rtxt.length() > 0 && it.pkg != 'com.tv.qsmart' }.unique { it.pkg }.each { l ->
    def byType = new TreeMap()
    l.rtxt.eachLine { line ->
        def m = line =~ /^(int(?:\[\])?) (\w+) (\w+) /
        if (!m.find()) return
        def v = ids["${m.group(2)}/${m.group(3)}"]
        if (v == null) return
        byType.computeIfAbsent(m.group(2)) { [] } << "        public static ${v[0]} ${m.group(3)} = ${v[0] == 'int[]' ? v[1] : v[1]};"
    }
    def sb = new StringBuilder("package ${l.pkg};\n\npublic final class R {\n")
    byType.each { t, lines -> sb << "    public static final class $t {\n" << lines.unique().join('\n') << "\n    }\n" }
    sb << "}\n"
    def f = new File(gen, l.pkg.replace('.', '/') + '/R.java')
    f.parentFile.mkdirs()
    f.text = sb.toString()
}
stampFile.text = stamp
