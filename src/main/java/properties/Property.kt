/*
 * A callable that yields a property's value, with const and lateinit flags and a getter accessor
 * type.
 */
package properties

public interface Property<out V> : Callable<V> {
    public val isConst: kotlin.Boolean

    public val isLateinit: kotlin.Boolean

    public interface Accessor<out V> : Getter<V>
}
