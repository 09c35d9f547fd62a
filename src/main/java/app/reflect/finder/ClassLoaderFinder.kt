/*
 * Lets Kotlin reflection resolve Java classes through a given ClassLoader: a class id is turned
 * into a binary name and loaded, package lookups always return a package, and class-name listings
 * are unknown.
 */
package app.reflect.finder

import kotlin.reflect.jvm.internal.impl.descriptors.runtime.structure.ReflectJavaClass
import kotlin.reflect.jvm.internal.impl.descriptors.runtime.components.ReflectJavaClassFinderKt
import kotlin.reflect.jvm.internal.impl.descriptors.runtime.structure.ReflectJavaPackage
import kotlin.reflect.jvm.internal.impl.load.java.JavaClassFinder
import kotlin.reflect.jvm.internal.impl.name.FqName

public class ClassLoaderFinder(@JvmField public val classLoader: ClassLoader): JavaClassFinder {
  public override fun knownClassNamesInPackage(packageFqName: FqName): Set<String>? = null

  public override fun findClass(request: JavaClassFinder.Request): ReflectJavaClass? {
    val classId = request.classId
    val packageFqName = classId.packageFqName
    // 嵌套类名中的 '.' 替换为 '$'
    val relativeClassName = classId.relativeClassName.asString().replace('.', '$')
    // A root package gives the bare name; otherwise com.example with Outer$Inner gives
    // com.example.Outer$Inner.
    val className = if (!packageFqName.isRoot()) packageFqName.asString() + "." + relativeClassName else relativeClassName
    val topLevelClass = ReflectJavaClassFinderKt.tryLoadClass(this.classLoader, className)
    // When tryLoadClass returns null, the lookup reports no class instead of failing.
    return if (topLevelClass != null) ReflectJavaClass(topLevelClass) else null
  }

  public override fun findPackage(fqName: FqName, mayHaveAnnotations: Boolean): ReflectJavaPackage {
    return ReflectJavaPackage(fqName)
  }
}
