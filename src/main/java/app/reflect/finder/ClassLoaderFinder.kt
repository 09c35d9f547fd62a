package app.reflect.finder

import kotlin.reflect.jvm.internal.impl.descriptors.runtime.structure.ReflectJavaClass
import loading.PortalPathCache
import lookup.ClassFinder
import names.QualifiedName
import structure.QueueFactory

public class ClassLoaderFinder(@JvmField public val classLoader: ClassLoader): ClassFinder {
  /**
   * Nothing is prepared per package; classes load on demand.
   */
  public override fun visitPackage(packageFqName: QualifiedName) {
  }

  public override fun findClass(request: ClassFinder.Request): ReflectJavaClass? {
    val classId = request.classId
    val packageFqName = classId.packageFqName
    // 嵌套类名中的 '.' 替换为 '$'
    val relativeClassName = classId.relativeClassName.asString().replace('.', '$')
    // Classes in the root package get no leading dot.
    val className = if (!packageFqName.isRoot()) packageFqName.asString() + "." + relativeClassName else relativeClassName
    val topLevelClass = PortalPathCache.tryLoadClass(this.classLoader, className)
    // A class that cannot be loaded yields null instead of an error.
    return if (topLevelClass != null) ReflectJavaClass(topLevelClass) else null
  }

  public override fun findPackage(fqName: QualifiedName): QueueFactory {
    return QueueFactory(fqName)
  }
}
