package app.resolve

import client.ClassDescriptor
import request.Request
import service.ResolverService

class ResolverDelegate : Resolver {
    lateinit var resolver: ResolverService

    /**
     * resolver must be assigned before the first call; otherwise the lateinit access throws
     * UninitializedPropertyAccessException.
     */
    override fun resolve(request: Request): ClassDescriptor {
        return resolver.resolve(request)
    }
}
