package app.types

import i0.n_2
import i7.e
import app.types.d0_2

class Annotated(private val annotations: e) : d0_2<Annotated>() {
    /**
     * A null other returns this unchanged; otherwise both annotation sets are combined into a new
     * instance.
     */
    override fun a(other: d0_2<Annotated>?): Annotated = other?.let { Annotated(n_2.o(this.annotations, (other as Annotated).annotations)) } ?: this

    /**
     * Returns this only for an equal instance, compared by annotations; otherwise null.
     */
    override fun c(other: d0_2<Annotated>?): Annotated? = if (other == this) this else null

    override fun equals(other: Any?): Boolean = (other as? Annotated)?.annotations == this.annotations

    override fun b() = Annotated::class

    /**
     * Hashes on annotations alone, matching equals.
     */
    override fun hashCode(): Int = this.annotations.hashCode()
}
