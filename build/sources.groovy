// Run by gmavenplus-plugin (phase generate-sources) after aar.groovy.
// Copies src/main/java and stubs/ to target/main-src, leaving out the files that the pom's
// property build.excluded lists, and makes target/main-src the only main source root, so that
// kotlin-maven-plugin and maven-compiler-plugin (which read project.compileSourceRoots) compile it.

import java.nio.file.FileSystems
import java.nio.file.Files
import java.nio.file.StandardCopyOption

File base = project.basedir
File out = new File(project.build.directory, 'main-src')
def patterns = (session.userProperties['build.excluded'] ?: project.properties['build.excluded'] ?: '').split(',')*.trim().findAll { it }
def matchers = patterns.collect { FileSystems.default.getPathMatcher('glob:' + it) }
out.deleteDir()
int left = 0
['src/main/java', 'stubs'].each { root ->
    File dir = new File(base, root)
    if (!dir.isDirectory()) return
    dir.eachFileRecurse(groovy.io.FileType.FILES) { File f ->
        if (!(f.name.endsWith('.kt') || f.name.endsWith('.java'))) return
        def rel = dir.toPath().relativize(f.toPath())
        if (root == 'src/main/java' && matchers.any { it.matches(rel) }) { left++; return }
        File dst = new File(out, rel.toString())
        dst.parentFile.mkdirs()
        Files.copy(f.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING)
    }
}
project.compileSourceRoots.removeAll { it == new File(base, 'src/main/java').path }
project.addCompileSourceRoot(out.path)
log.info("sources.groovy: ${left} file(s) left out of the build (build.excluded)")
